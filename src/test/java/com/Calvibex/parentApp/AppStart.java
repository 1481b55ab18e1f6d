/*
 * Walks the app from its launcher screen under Robolectric. start builds the launcher activity,
 * then keeps running the main looper until the current screen starts another, builds that screen,
 * and prints it. show lets a new screen settle and prints the texts that collect gathers from its
 * view tree. classOf turns a started component's class name into an activity class. The test
 * server started by AppTest answers the screens' requests.
 */
package com.Calvibex.parentApp;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Calvibex.parentApp.activitys.LoginActivity;

/**
 * The start (README): Robolectric launches the manifest's launcher with the server stand-in running, lets the
 * splash pass and prints each screen reached with its visible texts. With -Dlogin=account/password it also logs
 * in on the login screen. Not a test: run it with mvn test -Dtest=AppStart.
 */
public class AppStart extends AppTest {

	@Test
	public void start() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		// The first match of the MAIN/LAUNCHER query in this package is taken as the starting
		// screen.
		ResolveInfo launcher = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		Activity screen = show(Robolectric.buildActivity(classOf(launcher.activityInfo.name), main).setup().get());
		String login = System.getProperty("login");
		// At most five rounds; a login attempt uses up one of them.
		for (int i = 0; i < 5; i++) {
			Intent next = null;
			// Each try advances the looper clock by 100 ms and sleeps 10 ms of real time for
			// background threads, so a screen gets up to 10 s of looper time to start the next
			// one.
			for (int t = 0; t < 100 && next == null; t++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				sleep(10);
				next = shadowOf(screen).getNextStartedActivity();
			}
			if (next == null) {
				// With no new screen, the walk ends unless a login is still pending and the
				// current screen is the login screen.
				if (login == null || !(screen instanceof LoginActivity)) {
					return;
				}
				// The property is split at its first '/', so "a/b/c" gives account "a" and
				// password "b/c".
				type(screen, R.id.username, login.substring(0, login.indexOf('/')));
				type(screen, R.id.pwd, login.substring(login.indexOf('/') + 1));
				((LoginActivity) screen).doLogin(null);
				// Cleared so login is tried only once; the next round waits for the screen that
				// login starts.
				login = null;
				continue;
			}
			screen = show(Robolectric.buildActivity(classOf(next.getComponent().getClassName()), next).setup().get());
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Activity show(Activity a) {
		// Twenty 100 ms steps (2 s of looper time), with short real sleeps, let the new screen's
		// requests answer before its texts are read.
		for (int t = 0; t < 20; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
		List<String> texts = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), texts);
		System.out.println("== screen: " + a.getClass().getSimpleName() + " " + texts);
		return a;
	}

	private static void collect(View v, List<String> texts) {
		// An invisible view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView text = (TextView) v;
			// An empty field shows its hint instead, so input boxes are listed by their hints.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.add(shown.toString());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
