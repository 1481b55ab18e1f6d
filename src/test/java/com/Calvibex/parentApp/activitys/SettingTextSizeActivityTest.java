/*
 * Opens the text-size screen from settings, picks the large size and checks three things: the
 * choice comes back as the activity result, it is stored in the "chatSetting" preferences, and it
 * is applied to the preview when the screen opens again.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class SettingTextSizeActivityTest extends AppTest {

	@Test
	public void setsChatTextSizeAndKeepsIt() {
		login();
		MySettings settings = launch(MySettings.class, null);
		click(settings, R.id.setting_textsize);
		Intent next = nextStarted(settings);
		// Built through a Robolectric controller instead of launch so the test can drive pause,
		// stop and destroy itself.
		ActivityController<SettingTextSizeActivity> c = Robolectric.buildActivity(SettingTextSizeActivity.class, next).setup();
		c.get().findViewById(R.id.textsizeBig).performClick();
		click(c.get(), R.id.back);
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		assertEquals("大", shadowOf(c.get()).getResultIntent().getStringExtra("size"));
		// The stored size is read only after the full teardown, so a write made at any point up to
		// destroy is counted.
		c.pause().stop().destroy();
		assertEquals(20, app().getSharedPreferences("chatSetting", 0).getInt("textsize", 0));

		SettingTextSizeActivity again = launch(SettingTextSizeActivity.class, null);
		TextView preview = (TextView) again.findViewById(R.id.send_text_text);
		// getTextSize returns pixels, and dividing by scaledDensity converts to sp: 40 px at a
		// scaled density of 2 gives the stored 20.
		assertEquals(20f, preview.getTextSize() / again.getResources().getDisplayMetrics().scaledDensity, 0.01f);
	}
}
