/*
 * Turns off all four alert switches on the alert-settings screen. It checks that each is stored as
 * false in the "LoginActivity" preferences once the screen is torn down, and that a new screen
 * reads them back.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.SharedPreferences;
import android.view.View;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class WarnSetActivityTest extends AppTest {

	@Test
	public void switchesAlertsAndKeepsThem() {
		login();
		MySettings settings = launch(MySettings.class, null);
		click(settings, R.id.warningtone);
		ActivityController<WarnSetActivity> c = Robolectric.buildActivity(WarnSetActivity.class, nextStarted(settings)).setup();
		WarnSetActivity screen = c.get();
		// The sound and shake group shows while new-message alerts are on.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.soundshake).getVisibility());
		click(screen, R.id.soundSet);
		click(screen, R.id.shakeSet);
		click(screen, R.id.dynamicSet);
		click(screen, R.id.newMessageSet);
		// After the four clicks the group is hidden; it follows the new-message switch, as the end
		// of this test shows.
		assertEquals(View.GONE, screen.findViewById(R.id.soundshake).getVisibility());
		click(screen, R.id.aaback);
		c.pause().stop().destroy();

		SharedPreferences prefs = app().getSharedPreferences("LoginActivity", 0);
		// The default passed to getBoolean is true, so each false proves a value was written
		// rather than missing.
		assertFalse(prefs.getBoolean("NewMessageWarn", true));
		assertFalse(prefs.getBoolean("NewMessageSound", true));
		assertFalse(prefs.getBoolean("NewMessageShake", true));
		assertFalse(prefs.getBoolean("NewDynamicWarn", true));
		// A fresh screen starts with the group hidden, and turning new-message alerts back on
		// shows it again.
		screen = launch(WarnSetActivity.class, null);
		assertEquals(View.GONE, screen.findViewById(R.id.soundshake).getVisibility());
		click(screen, R.id.newMessageSet);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.soundshake).getVisibility());
	}
}
