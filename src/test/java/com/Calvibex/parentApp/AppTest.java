package com.Calvibex.parentApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import server.Server;

/** The shared test helper: a fresh server stand-in for each test, and waiting for the app's callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Server server;

	@Before
	public void startServer() throws Exception {
		server = Server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected YouAnTongApp app() {
		return (YouAnTongApp) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (and its clock, 100 ms a step) until the condition holds; fails after 10 s. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the server has had a request to the endpoint, then lets its callback run. */
	protected void waitForRequest(String endpoint) {
		waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith(endpoint + " ")));
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper();
			sleep(20);
		}
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent == null ? new Intent(app(), screen)
				: intent.setClass(app(), screen));
		return c.setup().get();
	}

	/** The screen the activity asked to open next (null when none). */
	protected Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** The latest toast's text, also of a toast made with its own view (ToastUtil's tv_message). */
	protected String toast() {
		Toast t = ShadowToast.getLatestToast();
		TextView v = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.tv_message);
		return v != null ? v.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("not clickable: " + a.getResources().getResourceEntryName(id), v.performClick());
	}

	/** The text a TextView of the screen shows. */
	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text a TextView inside the view (e.g. a list row) shows. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
