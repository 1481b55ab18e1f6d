/*
 * Covers app start: the splash screen with the server's ad and its skip button, the login screen's
 * checks and the session it fills, and the main screen's tab switching, contact storage and
 * version prompt. Timed steps run by advancing the main looper's clock instead of waiting in real
 * time.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.Classmate;
import com.Calvibex.parentApp.entrys.Friend;
import com.Calvibex.parentApp.entrys.Teacher;
import com.Calvibex.parentApp.fragments.DynamicFragment;
import com.Calvibex.parentApp.fragments.MeFragment;
import com.Calvibex.parentApp.fragments.NewChatFragment;
import com.Calvibex.parentApp.fragments.YouerFragment;
import com.lidroid.xutils.db.sqlite.Selector;

public class StartTest extends AppTest {

	/**
	 * Runs every task posted to the main looper that falls due within the given seconds, moving
	 * Robolectric's clock forward by that amount.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void theSplashShowsTheServersAdForItsTimeThenTheLoginScreen() {
		// The ad's display time is set to 5 seconds before launch so the splash reads the new
		// value.
		server.first("ads", "type", "2").put("stoptime", "5");
		WelcomeActivity splash = launch(WelcomeActivity.class, null);
		waitFor(() -> splash.findViewById(R.id.pase).getVisibility() == View.VISIBLE);
		assertNotNull(((ImageView) splash.findViewById(R.id.welcomeup)).getDrawable());
		// After 2 of the 5 seconds no screen has started; after 3 more, the login screen starts.
		idle(2);
		assertNull(nextStarted(splash));
		idle(3);
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void theSkipButtonOpensTheLoginScreenAtOnce() {
		WelcomeActivity splash = launch(WelcomeActivity.class, null);
		waitFor(() -> splash.findViewById(R.id.pase).getVisibility() == View.VISIBLE);
		// Skipping starts the login screen at once and finishes the splash.
		click(splash, R.id.pase);
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void loginFillsTheSessionFromTheServersReply() {
		// The asserted session values are those the fake server returns for the default account.
		login();
		YouAnTongApp app = app();
		assertEquals("3001", app.getUid());
		assertEquals("5001", app.getN_id());
		assertEquals("2001", app.getClassid());
		assertEquals("大一班", app.getClassname());
		assertEquals("1001", app.getComid());
		assertEquals("1001,k3001", app.getPassword());
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordsAndOtherAccounts() {
		LoginActivity screen = launch(LoginActivity.class, null);
		// Empty fields are refused locally. The server log then confirms that no login request was
		// sent.
		click(screen, R.id.login_button);
		assertEquals("用户名不能为空", toast());
		type(screen, R.id.username, "13800000001");
		click(screen, R.id.login_button);
		assertEquals("密码不能为空", toast());
		assertTrue(server.log().stream().noneMatch(l -> l.startsWith("CheckLogin1208 ")));

		type(screen, R.id.pwd, "654321");
		click(screen, R.id.login_button);
		// The wrong-password toast comes only after the server replies, hence the wait.
		waitFor(() -> "账号或密码错误,请重新输入1".equals(toast()));

		// An account of another kind is refused even with a correct password.
		type(screen, R.id.username, "13900000001");
		type(screen, R.id.pwd, "123456");
		click(screen, R.id.login_button);
		waitFor(() -> "请使用家长账号登录".equals(toast()));
		// Even after 2 more seconds, nothing has started and no user ID has been stored.
		idle(2);
		assertNull(nextStarted(screen));
		assertNull(app().getUid());
	}

	@Test
	public void theMainScreenSwitchesItsFourTabs() {
		login();
		TableActivity main = Robolectric.buildActivity(TableActivity.class).setup().get();
		// tabs[i] is expected to show shown[i]; the pairing is by index, not by the ids' names.
		int[] tabs = { R.id.chat_image, R.id.dynamic_image, R.id.explore_image, R.id.me_image };
		Class<?>[] shown = { YouerFragment.class, NewChatFragment.class, DynamicFragment.class, MeFragment.class };
		for (int i = 3; i >= 0; i--) {
			click(main, tabs[i]);
			// Idling lets the fragment transaction from the click commit before the fragments are
			// inspected.
			shadowOf(Looper.getMainLooper()).idle();
			Fragment visible = null;
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				// Only fragments in the content container count, and at most one of them may be
				// showing.
				if (!f.isHidden() && f.getId() == R.id.content) {
					assertNull("one tab at a time", visible);
					visible = f;
				}
			}
			assertEquals(shown[i], visible.getClass());
		}
	}

	@Test
	public void theMainScreenStoresTeachersClassmatesAndFriends() throws Exception {
		login();
		Robolectric.buildActivity(TableActivity.class).setup();
		// First waits for the app's in-memory lists to fill from the server replies, then checks
		// that the same people were written to the local database.
		waitFor(() -> app().getTeachers().size() == 2 && app().getClassmates().size() == 1 && app().getFriends().size() == 1);
		List<Teacher> teachers = app().db.findAll(Selector.from(Teacher.class).where("curruid", "=", "3001"));
		assertEquals(2, teachers.size());
		List<Classmate> classmates = app().db.findAll(Selector.from(Classmate.class).where("curruid", "=", "3001"));
		assertEquals("李朵朵", classmates.get(0).getBabyname());
		// Friends are keyed by the uid column, while teachers and classmates use curruid.
		List<Friend> friends = app().db.findAll(Selector.from(Friend.class).where("uid", "=", "3001"));
		assertEquals("张乐乐", friends.get(0).getBabyname());
	}

	@Test
	public void theVersionCheckOffersAnUpdateOnlyForANewerVersion() {
		login();
		Robolectric.buildActivity(TableActivity.class).setup();
		// After the version reply the server's version is not newer, so no dialog may be showing.
		waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith("GetVersion ")));
		idle(1);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertFalse(offer != null && offer.isShowing());

		// Raises the server's version and sets the static flag before building a second main
		// screen; this time the prompt must show.
		server.first("versions", "type", "1").put("version", "1.1");
		YouAnTongApp.checkVersion = true;
		Robolectric.buildActivity(TableActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}
}
