/*
 * Runs BackgroundServices against the test server with the app in the background and checks three
 * alerts. First, a notice and a pick-up card are stored as ChatKeng rows, acknowledged to the
 * server and notified with sound as id 2. Second, a new-post broadcast fires, because oldDynamic
 * is set to the class's post count before one more post is inserted. Third, after sound is turned
 * off in the alert settings, a chat message from a ChatPeer is notified as id 1 with vibrate only,
 * and kept as an OutlineRecord until ChatActivity opens and clears it.
 */
package com.Calvibex.parentApp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.ChatPeer;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.ChatActivity;
import com.Calvibex.parentApp.activitys.MySettings;
import com.Calvibex.parentApp.activitys.TableActivity;
import com.Calvibex.parentApp.activitys.WarnSetActivity;
import com.Calvibex.parentApp.activitys.WelcomeActivity;
import com.Calvibex.parentApp.entrys.ChatKeng;
import com.Calvibex.parentApp.entrys.OutlineRecord;
import com.lidroid.xutils.db.sqlite.Selector;

public class BackgroundServicesTest extends AppTest {

	@Test
	public void notifiesNoticesNewPostsAndChatMessagesAsTheAlertSettingsSay() throws Exception {
		// the user last saw all the class's posts; a classmate posts one more
		long seen = server.table("diaries").stream().filter(d -> server.first("users", "uid", d.get("babyid")) != null
				&& "2001".equals(server.first("users", "uid", d.get("babyid")).get("classid"))).count();
		// Saved as oldDynamic before login, so the one post inserted next puts the server's count
		// one above it.
		app().getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit().putInt("oldDynamic", (int) seen).commit();
		server.insert("diaries", "babyid", "3002", "type", "BabyText", "title", "", "content", "今天画了一只小猫。",
				"lasttime", "2025-11-11 10:00:00");
		login();
		// Checks that login started this service; the test then builds its own instance.
		assertEquals(BackgroundServices.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// the app is in the background
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
		// IMPORTANCE_CACHED marks the app's process as not in front, and is set before the service
		// is created.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
		Robolectric.buildService(BackgroundServices.class).create();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

		// the school's notice and the child's pick-up card arrive: stored, acknowledged, notified with sound
		waitFor(() -> shadowOf(nm).getNotification(2) != null && server.find("notice_deliveries", "uid", "3001").size() == server.table("notices").size());
		Notification notice = shadowOf(nm).getNotification(2);
		assertEquals("通知", notice.tickerText);
		assertTrue((notice.defaults & Notification.DEFAULT_SOUND) != 0);
		// The false argument sorts noticeType ascending, so the last row has the highest type, 4.
		List<ChatKeng> notices = app().db.findAll(Selector.from(ChatKeng.class).orderBy("noticeType", false));
		assertTrue(notices.stream().anyMatch(n -> n.getNoticeType() == 3 && "秋季运动会|本周五上午九点在操场举行秋季运动会，请家长准时参加。".equals(n.getScontent())));
		assertEquals(4, notices.get(notices.size() - 1).getNoticeType());

		// the class has a new post
		waitFor(() -> shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.example.lebaobeiapp.services.youhavenewdynamicmessage".equals(i.getAction())));

		// 我 → 设置 → 新消息提醒: sound off
		TableActivity main = launch(TableActivity.class, null);
		click(main, R.id.me_image);
		waitFor(() -> main.findViewById(R.id.me_settings) != null);
		click(main, R.id.me_settings);
		MySettings settings = launch(MySettings.class, nextStarted(main));
		click(settings, R.id.warningtone);
		// Built through a controller so the screen can be paused after the tap, going through
		// onPause as when the user leaves it.
		ActivityController<WarnSetActivity> warn = Robolectric.buildActivity(WarnSetActivity.class, nextStarted(settings)).setup();
		click(warn.get(), R.id.soundSet);
		warn.pause();

		// a chat message while no chat is open reaches the service: kept as unread, notified without sound;
		// the notification opens the app
		try (ChatPeer teacher = new ChatPeer(server, "5101")) {
			// Waits until user 3001 is online on the chat server before the teacher sends.
			waitFor(() -> server.chat.isOnline("3001"));
			// Sender id and name, receiver id and name, content, an empty token and the type, in
			// the chat server's field layout.
			teacher.send("sid:1101sn:陈老师rid:3001rn:王小明c:小明的外套落在教室了。token:type:text");
			waitFor(() -> shadowOf(nm).getNotification(1) != null);
		}
		Notification message = shadowOf(nm).getNotification(1);
		assertEquals("新消息", message.tickerText);
		// defaults is exactly DEFAULT_VIBRATE, so the sound turned off above is left out.
		assertEquals(Notification.DEFAULT_VIBRATE, message.defaults);
		assertEquals(WelcomeActivity.class.getName(), shadowOf(message.contentIntent).getSavedIntent().getComponent().getClassName());
		List<OutlineRecord> unread = app().db.findAll(Selector.from(OutlineRecord.class));
		assertEquals("小明的外套落在教室了。", unread.get(0).getContent());
		assertEquals("1101", unread.get(0).getRId());
		Map<String, String> sent = server.first("chat_messages", "scontent", "小明的外套落在教室了。");
		// The server's delivered flag changes after sending, so it is waited for.
		waitFor(() -> "1".equals(sent.get("delivered")));
		// opening the chat shows it and clears the unread
		ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("rid", "1101").putExtra("rn", "陈老师"));
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Opening the chat for rid 1101 lists the one message and leaves no OutlineRecord behind.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, app().db.findAll(Selector.from(OutlineRecord.class)).size());
	}
}
