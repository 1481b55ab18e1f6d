package com.Calvibex.parentApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.activitys.LoginActivity;
import com.Calvibex.parentApp.activitys.TableActivity;
import com.Calvibex.parentApp.entrys.ChatKeng;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.db.sqlite.Selector;
import com.nostra13.universalimageloader.core.ImageLoader;

import server.Server;

/** The shared test helper: a fresh server stand-in for each test, and waiting for the app's callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Server server;

	@Before
	public void startServer() throws Exception {
		server = Server.start();
	}

	/**
	 * Robolectric's clock starts in 1970 and stands still while a test works, but the app's own code reads the real
	 * time. As on a phone, where the two agree, the framework's clock is given the real time before the app runs and
	 * again before each tap (click); it never goes back, so the time waitFor runs ahead stays.
	 */
	@Before
	public void setClock() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/**
	 * Lets the requests and picture loads still under way (HttpUtils' and the image loader's threads) answer and their
	 * callbacks run before the server stops: a callback that came after the test would run while Robolectric sets up the
	 * next one. It waits 5 s at most, as a list that is still scrolling keeps loading pictures, and then drops the loads
	 * not yet begun.
	 */
	@After
	public void stopServer() throws ReflectiveOperationException {
		cancelTimers();
		endCountdowns();
		List<ThreadPoolExecutor> pools = pools();
		long end = System.currentTimeMillis() + 5000;
		for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end;
				quiet = pools.stream().allMatch(p -> p.getActiveCount() == 0 && p.getQueue().isEmpty()) ? quiet + 1 : 0) {
			runDue();
			sleep(20);
		}
		pools.forEach(p -> p.getQueue().clear());
		server.stop();
	}

	/** The thread pools of HttpUtils and of the image loader's engine (those it has begun). */
	private static List<ThreadPoolExecutor> pools() throws ReflectiveOperationException {
		List<Object> pools = new ArrayList<Object>();
		pools.add(field(HttpUtils.class, "EXECUTOR", null));
		Object engine = field(ImageLoader.class, "engine", ImageLoader.getInstance());
		for (String name : new String[] {"taskExecutor", "taskExecutorForCachedImages", "taskDistributor"}) {
			pools.add(engine == null ? null : field(engine.getClass(), name, engine));
		}
		return pools.stream().filter(p -> p instanceof ThreadPoolExecutor).map(p -> (ThreadPoolExecutor) p)
				.collect(Collectors.toList());
	}

	private static Object field(Class<?> c, String name, Object of) throws ReflectiveOperationException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}

	/**
	 * Ends the app's countdowns (the code buttons' 60 s timers, Threads of the app's own that send a message each
	 * second), which would go on into the next tests: each is woken until it has counted down, and its messages run
	 * while the test's screens are still there. Each wake prints its InterruptedException, so System.err is silenced.
	 */
	private static void endCountdowns() {
		PrintStream err = System.err;
		System.setErr(new PrintStream(OutputStream.nullOutputStream()));
		try {
			long end = System.currentTimeMillis() + 5000;
			for (boolean counting = true; counting && System.currentTimeMillis() < end;) {
				counting = false;
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t.getClass().getName().startsWith("com.Calvibex.parentApp.") && t.getName().startsWith("Thread-")) {
						t.interrupt();
						counting = true;
					}
				}
				runDue();
			}
		} finally {
			System.setErr(err);
		}
	}

	/**
	 * Cancels the app's java.util.Timers still running, as Timer.cancel() does: the app never cancels the background
	 * service's pollers, which would take the next test's notices from its server.
	 */
	private static void cancelTimers() throws ReflectiveOperationException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-") && t.getClass().getName().equals("java.util.TimerThread")) {
				Field queue = t.getClass().getDeclaredField("queue");
				Field mayBeScheduled = t.getClass().getDeclaredField("newTasksMayBeScheduled");
				queue.setAccessible(true);
				mayBeScheduled.setAccessible(true);
				Object q = queue.get(t);
				Method clear = q.getClass().getDeclaredMethod("clear");
				clear.setAccessible(true);
				synchronized (q) {
					mayBeScheduled.setBoolean(t, false);
					clear.invoke(q);
					q.notify();
				}
			}
		}
	}

	protected YouAnTongApp app() {
		return (YouAnTongApp) RuntimeEnvironment.getApplication();
	}

	/** Rows of the entity in the app's database, where the screens keep their offline copy. */
	protected long cached(Class<?> entity) {
		try {
			return app().db.count(entity);
		} catch (DbException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Scrolls the list to its last row and lets it come to rest, as the screen's scroll listener sees it. */
	protected static void scrollToTheEnd(AbsListView.OnScrollListener screen, AbsListView list) {
		screen.onScroll(list, 0, list.getCount(), list.getCount());
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Runs the main looper (and its clock, 100 ms a step) until the condition holds; fails after 10 s. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			runDue();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			runDue();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Runs the main looper's tasks that are due now, at most 2000 of them: a view that posts itself again at the
	 * same moment (a scroller, as in the pull-to-refresh frame) would hold idleMainLooper() for ever.
	 */
	private static void runDue() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 2000 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
	}

	/** Waits until the server has had a request to the endpoint, then lets its callback run. */
	protected void waitForRequest(String endpoint) {
		waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith(endpoint + " ")));
		for (int i = 0; i < 5; i++) {
			runDue();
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

	/** Logs in as the data file's first parent (王小明) through the login screen, as a user does. */
	protected void login() {
		login("13800000001", "123456");
	}

	/** Types the account and password on the login screen, taps login and waits until the main screen is opened. */
	protected void login(String account, String password) {
		LoginActivity screen = launch(LoginActivity.class, null);
		type(screen, R.id.username, account);
		type(screen, R.id.pwd, password);
		click(screen, R.id.login_button);
		waitFor(() -> {
			Intent next = nextStarted(screen);
			return next != null && TableActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	/** How many notices of the type (3 the school's, 4 pick-up cards) the logged-in parent has stored. */
	protected long count(int noticeType) {
		try {
			return app().db.count(Selector.from(ChatKeng.class).where("uid", "=", "3001").and("noticeType", "=", noticeType));
		} catch (Exception e) {
			return 0;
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

	/** The text of the latest toast, also when it is shown in the app's own toast view (ToastUtil). */
	protected String toast() {
		Toast t = ShadowToast.getLatestToast();
		View own = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.tv_message);
		return own != null ? ((TextView) own).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** The text a view of the screen shows. */
	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text a view inside v (a part of a screen, a list row) shows. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		assertTrue("not clickable: " + a.getResources().getResourceEntryName(id), v.performClick());
	}

	/** The view showing the text in the latest dialog, if it is open (the app builds some dialogs in code, without ids). */
	protected static View inDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : withText(d.getWindow().getDecorView(), text);
	}

	protected static void clickInDialog(String text) {
		View v = inDialog(text);
		assertTrue("no dialog showing " + text, v != null && v.performClick());
		ShadowLooper.idleMainLooper();
	}

	/** Taps the view with the id in the popup window that is open (the app's photo menu). */
	protected static void clickInPopup(int id) {
		assertTrue(popup().findViewById(id).performClick());
	}

	/** The content of the popup window that is open. */
	protected static View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("no popup", w != null && w.isShowing());
		return w.getContentView();
	}

	/** Plays the camera the activity asked for: writes a picture where its request says and returns OK. */
	protected byte[] takePhoto(Activity a) throws IOException {
		Intent capture = nextStarted(a);
		assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
		byte[] photo = server.files.get("ad.png");
		try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			out.write(photo);
		}
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		return photo;
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
