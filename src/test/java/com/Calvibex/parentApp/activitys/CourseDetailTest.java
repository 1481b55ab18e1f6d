/*
 * Runs the course detail screen on an xhdpi phone screen, opened from the course home through
 * CourseTest. It covers the ten-second trial for non-members and full viewing for members until
 * their end time. It also covers buying a membership at checkout, downloading a recorded course to
 * external storage, and a live course's contents and introduction tabs. The last tests post
 * comments and go full screen with a rotation and a recreated screen. Membership is set by editing
 * the fake server's user row before login.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.Calvibex.parentApp.R;

/** On a phone screen: the player takes its 360 pixels, the tabs the rest. */
@Config(qualifiers = "xhdpi")
public class CourseDetailTest extends CourseTest {

	@Test
	public void aNonMemberWatchesATenSecondTrial() {
		login();
		CourseDetailActivity screen = openCourse(false, 0);
		View trial = screen.findViewById(R.id.trySeeCourse);
		assertEquals(View.VISIBLE, trial.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.buyCourse).getVisibility());
		click(screen, R.id.trySeeCourse);
		waitFor(() -> trial.getVisibility() == View.GONE && screen.findViewById(R.id.loading1).getVisibility() == View.GONE);
		// Moving the main looper's clock 11 seconds runs past the ten-second trial, so the trial
		// button must show again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(View.VISIBLE, trial.getVisibility());
	}

	@Test
	public void aMemberWatchesTheWholeCourseUntilTheMembershipEnds() {
		// The user row is edited in place before login so the server reports a membership; an end
		// time far ahead keeps it valid.
		Map<String, String> me = server.first("users", "uid", "3001");
		me.put("huiyuan", "1");
		me.put("huiyuanendtime", "2099-12-31 23:59:59");
		login();
		CourseDetailActivity screen = openCourse(false, 0);
		View trial = screen.findViewById(R.id.trySeeCourse);
		// Membership is judged against the time the server returns, so the GetTime request must be
		// answered before the buttons settle.
		waitForRequest("GetTime");
		waitFor(() -> trial.getVisibility() == View.GONE && screen.findViewById(R.id.buyCourse).getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(View.GONE, trial.getVisibility());

		// Moving the end time into the past and logging in again makes the next opened course
		// report an expired membership.
		me.put("huiyuanendtime", "2020-01-01 00:00:00");
		login();
		CourseDetailActivity expired = openCourse(false, 0);
		waitFor(() -> "您的会员已到期".equals(toast()));
		assertEquals(View.VISIBLE, expired.findViewById(R.id.trySeeCourse).getVisibility());
	}

	@Test
	public void buyAMembershipAtTheCheckout() {
		login();
		CourseDetailActivity screen = openCourse(false, 0);
		click(screen, R.id.buyCourse);
		View plans = popup();
		// Choosing the term plan shows its price of 90, which the pay button passes on together
		// with plan id 5.
		plans.findViewById(R.id.rl_term).performClick();
		assertEquals("￥90", text(plans, R.id.money));
		plans.findViewById(R.id.toPay).performClick();
		Intent pay = nextStarted(screen);
		assertEquals("90", pay.getStringExtra("money"));
		assertEquals("5", pay.getStringExtra("spid"));

		CheckstandActivity checkout = launch(CheckstandActivity.class, pay);
		assertEquals("学期会员、", text(checkout, R.id.checkName));
		click(checkout, R.id.checkPay);
		waitFor(() -> nextStarted(checkout) != null);
		// The order row holds the price and uid the checkout sent, and its ddid links to a bill
		// row with the same amount.
		Map<String, String> order = server.first("orders", "spid", "5");
		assertEquals("90", order.get("price"));
		assertEquals("5001", order.get("uid"));
		assertEquals("90", server.first("bills", "s_DdID", order.get("ddid")).get("n_SpMoney"));
	}

	@Test
	public void downloadARecordedCourse() throws Exception {
		login();
		CourseDetailActivity screen = openCourse(false, 0);
		click(screen, R.id.downLoad);
		File video = new File(Environment.getExternalStorageDirectory(), "demoappvideo/course22.mp4");
		// The download is complete when the file reaches the 1024 bytes the fake server serves;
		// its bytes must then match exactly.
		waitFor(() -> video.length() == 1024);
		assertArrayEquals(server.files.get("course22.mp4"), Files.readAllBytes(video.toPath()));
		// The progress bar sits in a popup and must reach 100 once the file is complete.
		waitFor(() -> ((ProgressBar) popup().findViewById(R.id.id_progressbar02)).getProgress() == 100);
	}

	@Test
	public void readContentsAndIntroductionOfALiveCourse() {
		login();
		CourseDetailActivity screen = openCourse(true, 0);
		// Live courses offer no download.
		assertEquals(View.GONE, screen.findViewById(R.id.downLoad).getVisibility());
		ListView contents = (ListView) screen.findViewById(R.id.lv_contents);
		waitFor(() -> contents.getChildCount() == 1);
		assertEquals("小小科学家直播课", text(contents.getChildAt(0), R.id.itemcourseName));
		click(screen, R.id.introdution);
		assertEquals("在家就能做的趣味小实验。", text(screen, R.id.intro_course));
		assertEquals("刘老师", text(screen, R.id.teacher_name));
		assertEquals("科学启蒙课程教研组长。", text(screen, R.id.teacher_intro));
	}

	@Test
	public void readAndPostComments() {
		login();
		// Position 1 in the video grid is the course with id 21, which the new comment row must
		// carry as seedingid.
		CourseDetailActivity screen = openCourse(false, 1);
		click(screen, R.id.comment);
		ListView comments = (ListView) screen.findViewById(R.id.lv_comment);
		waitFor(() -> comments.getChildCount() > 1);
		assertEquals("孩子很喜欢，每天都要跳一遍。", text(comments.getChildAt(0), R.id.classnews_comment_content));

		type(screen, R.id.chat_edit_edittext, "跟着跳了三遍");
		click(screen, R.id.chat_send);
		// The new comment appears at the top of the list.
		waitFor(() -> "跟着跳了三遍".equals(text(comments.getChildAt(0), R.id.classnews_comment_content)));
		Map<String, String> mine = server.first("coursecomments", "cname", "王小明");
		assertEquals("21", mine.get("seedingid"));
		assertEquals("0", mine.get("type"));
		// The input box is cleared after a successful send.
		assertEquals("", text(screen, R.id.chat_edit_edittext));
	}

	/** Full screen turns the phone and the player fills it; a screen made anew (as after the app was put away) shows its comments. */
	@Test
	public void fullScreenAndAScreenMadeAnew() {
		login();
		ClassicHomePageActivity home = openHome();
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Built with a controller rather than launch so the test can drive a configuration change
		// and a recreate.
		ActivityController<CourseDetailActivity> c = Robolectric.buildActivity(CourseDetailActivity.class, nextStarted(home)).setup();
		CourseDetailActivity screen = c.get();
		click(screen, R.id.changeScreen);
		Configuration turned = new Configuration(screen.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The rotation arrives as a configuration change; assertSame shows the same activity
		// handles it instead of being rebuilt.
		c.configurationChange(turned);
		assertSame(screen, c.get());
		// In landscape the player container fills its parent's height.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.findViewById(R.id.liveRl).getLayoutParams().height);

		// Recreating builds a new activity instance, so later steps use c.get() rather than
		// screen.
		c.recreate();
		click(c.get(), R.id.comment);
		ListView comments = (ListView) c.get().findViewById(R.id.lv_comment);
		waitFor(() -> comments.getChildCount() > 1);
	}
}
