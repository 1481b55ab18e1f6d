/*
 * Checks the course home built by openHome: four course types, two banner dots, a live grid of two
 * and a video grid of three. Tapping a course in either grid must start the detail screen with
 * that course's SeedVideo. The intent must also carry livetype 1 for live or 2 for recorded, which
 * assertCourse checks. The "more" link opens the full recorded list, whose rows start the same
 * detail screen.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.SeedVideo;

public class ClassicHomePageTest extends CourseTest {

	@Test
	public void browseTheCourseHomeAndOpenCourses() {
		ClassicHomePageActivity home = openHome();
		LinearLayout types = (LinearLayout) home.findViewById(R.id.typesGroup);
		assertEquals(4, types.getChildCount());
		// Each type shows its full name in the label and a one-character mark inside its circle.
		assertEquals("语言表达", text(types.getChildAt(0), R.id.msg_littlecurcle));
		assertEquals("语", text(types.getChildAt(0), R.id.tv_innertext));
		assertEquals(2, ((LinearLayout) home.findViewById(R.id.viewGroup)).getChildCount());
		GridView live = (GridView) home.findViewById(R.id.gridView_live);
		GridView videos = (GridView) home.findViewById(R.id.gridView);
		assertEquals(2, live.getCount());
		assertEquals("小小科学家直播课", text(live.getChildAt(0), R.id.classicname));
		assertEquals(3, videos.getCount());
		assertEquals("趣味手工", text(videos.getChildAt(0), R.id.classicname));
		assertEquals("30", text(videos.getChildAt(0), R.id.newprice));

		// The click position picks the course, here the second live course, id 11.
		live.performItemClick(live.getChildAt(1), 1, 1);
		assertCourse(nextStarted(home), "11", 1);
		videos.performItemClick(videos.getChildAt(2), 2, 2);
		assertCourse(nextStarted(home), "23", 2);

		// 更多：全部录播课程
		click(home, R.id.livevideo_more);
		Intent more = nextStarted(home);
		assertEquals(2, more.getIntExtra("livetype", 0));
		// The intent from "more" is launched so its list can be checked; that screen loads its own
		// data, hence the wait for three rows.
		LiveClassicListActivity all = launch(LiveClassicListActivity.class, more);
		ListView list = (ListView) all.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("课程视频", text(all, R.id.tv_title));
		assertEquals("儿歌律动", text(list.getChildAt(1), R.id.classicname));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertCourse(nextStarted(all), "21", 2);
		// The classicInfo link asks for the live courses, livetype 1.
		click(home, R.id.classicInfo);
		assertEquals(1, nextStarted(home).getIntExtra("livetype", 0));
	}

	/**
	 * Checks that an intent starts CourseDetailActivity and carries the given course id and
	 * livetype; a missing livetype reads as 0 and fails.
	 */
	static void assertCourse(Intent course, String id, int livetype) {
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(id, ((SeedVideo) course.getSerializableExtra("video")).getId());
		assertEquals(livetype, course.getIntExtra("livetype", 0));
	}
}
