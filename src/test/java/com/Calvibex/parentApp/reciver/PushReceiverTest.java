/*
 * Sends push broadcasts carrying a group message and checks how they are handled in the foreground
 * and in the background. push builds the intent, with a payload holding one message for group 2001
 * from sender 1101. With TableActivity as the top task, the message is stored as an OutlineRecord,
 * an AC broadcast goes out, and the groups screen and the group's screen show it. With no tasks it
 * gives a notification and is written to outline.txt in the files dir. The chat tab later reads
 * that file back into the database and removes it.
 */
package com.Calvibex.parentApp.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.GroupActivity;
import com.Calvibex.parentApp.activitys.TableActivity;
import com.Calvibex.parentApp.entrys.OutlineRecord;
import com.Calvibex.parentApp.hyphenate.chatui.ui.GroupsActivity;
import com.lidroid.xutils.db.sqlite.Selector;

public class PushReceiverTest extends AppTest {

	@Test
	public void storesAndShowsPushedGroupMessages() throws Exception {
		login();
		TableActivity main = launch(TableActivity.class, null);
		click(main, R.id.dynamic_image);
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// the app is in front: the group message is stored
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), TableActivity.class);
		// The shadow ActivityManager's task list sets foreground or background here: TableActivity
		// on top now, an empty list later.
		shadowOf(am).setTasks(List.of(task));
		app().sendBroadcast(push("明天上午九点开家长会。"));
		// The receiver runs on the main looper, so the looper is idled before the database is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Rows are found by the payload's group field, stored as q_id.
		List<OutlineRecord> stored = app().db.findAll(Selector.from(OutlineRecord.class).where("q_id", "=", "2001"));
		assertEquals("明天上午九点开家长会。", stored.get(0).getContent());
		assertEquals("陈老师", stored.get(0).getRName());
		// All broadcasts sent so far are searched, so any AC broadcast satisfies the check.
		assertTrue(shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.example.lebaobeiapp.services.AC".equals(i.getAction())));

		// the chat tab's group row lists the user's groups; the group's screen shows it
		click(main, R.id.layout_group);
		GroupsActivity groups = launch(GroupsActivity.class, nextStarted(main));
		waitForRequest("GetMyGroup");
		ListView list = (ListView) groups.findViewById(R.id.group_list);
		// The adapter's item is the group id as a string.
		assertEquals("2001", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		GroupActivity screen = launch(GroupActivity.class, nextStarted(groups));
		list = (ListView) screen.findViewById(R.id.group_list);
		String row = ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
		// Only the row's start (the sender's name) and its end (the message) are checked; the row
		// itself is the failure message.
		assertTrue(row, row.startsWith("陈老师") && row.endsWith("明天上午九点开家长会。"));

		// in the background: a notification, and the message kept for later
		shadowOf(am).setTasks(List.of());
		app().sendBroadcast(push("请带好雨具。"));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The first posted notification carries the message as EXTRA_TEXT.
		assertEquals("请带好雨具。", n.extras.getString(Notification.EXTRA_TEXT));
		// The file is decoded as UTF-8 so the Chinese text compares correctly.
		String kept = new String(Files.readAllBytes(new File(app().getFilesDir(), "outline.txt").toPath()), "UTF-8");
		assertTrue(kept, kept.contains("请带好雨具。"));

		// back in the app, the chat tab takes the kept message in
		TableActivity again = launch(TableActivity.class, null);
		click(again, R.id.dynamic_image);
		// The file disappearing shows the chat tab has taken it in; the rows are read only after
		// that.
		waitFor(() -> !new File(app().getFilesDir(), "outline.txt").exists());
		stored = app().db.findAll(Selector.from(OutlineRecord.class).where("q_id", "=", "2001"));
		assertTrue(stored.stream().anyMatch(r -> "请带好雨具。".equals(r.getContent()) && "陈老师".equals(r.getRName())));
	}

	/** What the push service delivers: a JSON array of group messages as the payload. */
	private static Intent push(String text) {
		// text goes into the JSON without escaping, so it must hold no double quote or backslash.
		String payload = "[{\"sc\":\"" + text + "\",\"imgurl\":\"\",\"group\":\"2001\",\"type\":\"text\",\"sid\":\"1101\","
				+ "\"st\":\"2025-11-12 09:00:00\",\"sn\":\"陈老师\"}]";
		// The payload is put as a byte array, not a String, next to the int action 10001.
		return new Intent("com.igexin.sdk.action.parentApp").putExtra("action", 10001).putExtra("payload", payload.getBytes());
	}
}
