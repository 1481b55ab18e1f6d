/*
 * Tests one-to-one chat over the test server's chat socket, with a ChatPeer created with id 5101
 * playing the other side. Text sent from the app is stored on the server and read by the peer. A
 * reply from the peer shows in the list, is saved to the local Chat table, and is marked
 * delivered. Voice messages run on Robolectric shadows: a fake microphone feeds AudioRecord,
 * MediaPlayer reports a fixed length, and the upload endpoint is held open so a second recording
 * starts while the first is uploading. Recorded files are removed afterwards.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.ChatPeer;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.Chat;
import com.lidroid.xutils.db.sqlite.Selector;

import server.Server;

public class ChatActivityTest extends AppTest {

	@Test
	public void sendsATextAndShowsTheAnswer() throws Exception {
		login();
		ChatPeer teacher = new ChatPeer(server, "5101");
		// Waits until both 3001 and 1101 are online on the chat server before anything is sent.
		waitFor(() -> server.chat.isOnline("3001") && server.chat.isOnline("1101"));

		ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("rid", "1101").putExtra("rn", "陈老师"));
		type(chat, R.id.chat_input, "陈老师好，明天小明请假一天。");
		click(chat, R.id.chat_send);
		waitFor(() -> !server.find("chat_messages", "scontent", "陈老师好，明天小明请假一天。").isEmpty());
		Map<String, String> sent = server.find("chat_messages", "scontent", "陈老师好，明天小明请假一天。").get(0);
		assertEquals("3001", sent.get("sendid"));
		assertEquals("1101", sent.get("receiveid"));
		// The frame the peer reads for this content must start with the sender's id and name
		// fields.
		assertTrue(teacher.read("sc:陈老师好，明天小明请假一天。").startsWith("sid:3001sn:王小明"));

		// The incoming frame is built from tagged fields, addresses user 3001, and is of type
		// text.
		teacher.send("sid:1101sn:陈老师rid:3001rn:王小明c:好的，收到。token:type:text");
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Received text renders in other_text; the sent message is at position 0 and the answer at
		// 1.
		TextView answer = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.other_text);
		assertEquals("好的，收到。", answer.getText().toString());
		// Both the sent and the received message are stored locally under rId 1101.
		List<Chat> stored = app().db.findAll(Selector.from(Chat.class).where("rId", "=", "1101"));
		assertEquals(2, stored.size());
		// the app acknowledged it, so the server counts it delivered
		waitFor(() -> "1".equals(server.first("chat_messages", "scontent", "好的，收到。").get("delivered")));
		teacher.close();
	}

	@Test
	public void refusesAnEmptyMessage() {
		login();
		ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("rid", "1101").putExtra("rn", "陈老师"));
		click(chat, R.id.chat_send);
		assertEquals("不能发送空消息", toast());
		assertEquals(0, ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount());
	}

	@Test
	public void recordsSendsAndPlaysVoice() throws Exception {
		// Every media source reports 3000 ms, which the list shows as 3''.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects each player's shadow so the test can see one of them reach STARTED.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// the microphone delivers 2 KB of sound every 64 ms
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				// Sleeping makes capture run at roughly real time, and returning sizeInBytes
				// reports a full buffer on each read.
				sleep(64);
				return sizeInBytes;
			}
		});
		File dir = new File("/sdcard/MyVoiceForder/Record/");
		// Records whether /sdcard existed beforehand, so cleanup removes only directories this
		// test created.
		boolean sdcard = new File("/sdcard").exists();
		// The teacher's voice file is served by the test server under this name.
		server.files.put("teacher.mp3", new byte[] { 1, 2, 3, 4 });
		login();
		try (ChatPeer teacher = new ChatPeer(server, "5101")) {
			waitFor(() -> server.chat.isOnline("3001") && server.chat.isOnline("1101"));
			ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("rid", "1101").putExtra("rn", "陈老师"));
			ListView list = (ListView) chat.findViewById(R.id.chat_list);

			// the teacher's voice message, before this phone has recorded any: shown with its length, fetched and played
			teacher.send("sid:1101sn:陈老师rid:3001rn:王小明c:" + server.base() + "/files/teacher.mp3token:type:record");
			waitFor(() -> list.getAdapter().getCount() == 1);
			TextView received = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.other_text);
			assertEquals("3''", received.getText().toString());
			received.performClick();
			waitFor(() -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));

			// two voice messages in a row: the second is recorded while the first is still uploading
			CountDownLatch uploading = new CountDownLatch(1), pressedAgain = new CountDownLatch(1);
			// Keeps the current upload handler so the wrapper can delegate to it.
			Server.Endpoint upload = server.route("UploadImage", null);
			// The wrapper signals that an upload has begun, then blocks for up to ten seconds
			// until the second press has started recording. This keeps the first upload in flight.
			server.route("UploadImage", p -> {
				uploading.countDown();
				pressedAgain.await(10, TimeUnit.SECONDS);
				return upload.reply(p);
			});
			Button voice = (Button) chat.findViewById(R.id.chat_voice);
			// The DOWN event starts recording, and the button text changes while it is held.
			voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			waitFor(() -> "松开 结束".equals(voice.getText().toString()));
			// Holding for half a second gives the fake microphone about seven 64 ms reads.
			sleep(500);
			voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// The second press happens only once the first upload is blocked in the handler.
			waitFor(() -> uploading.getCount() == 0);
			voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			waitFor(() -> "松开 结束".equals(voice.getText().toString()));
			// Releasing the latch lets the first upload finish while the second recording is still
			// running.
			pressedAgain.countDown();
			sleep(500);
			voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// each uploaded, then sent over the chat socket
			waitFor(() -> server.find("chat_messages", "sendid", "3001", "type", "record").size() == 2);
			List<Map<String, String>> sent = server.find("chat_messages", "sendid", "3001", "type", "record");
			// Two different URLs show that the second recording did not reuse or overwrite the
			// first.
			assertNotEquals(sent.get(0).get("scontent"), sent.get(1).get("scontent"));
			for (Map<String, String> m : sent) {
				String url = m.get("scontent");
				assertTrue(url, url.startsWith(server.base() + "/files/") && url.endsWith(".mp3"));
				// The file name after the last slash must be among the files the server received.
				assertTrue(server.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));
				assertTrue(teacher.read("sc:" + url).contains("type:record"));
			}
			// One received row plus two sent rows.
			waitFor(() -> list.getAdapter().getCount() == 3);
			// Sent voice rows render in send_chat_text and show the same 3'' length.
			assertEquals("3''", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.send_chat_text)).getText().toString());
		} finally {
			// listFiles returns null when the directory is missing, so an empty array is used
			// instead.
			for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
				f.delete();
			}
			// Removes the directory chain only when /sdcard did not exist before the test.
			if (!sdcard) {
				dir.delete();
				dir.getParentFile().delete();
				new File("/sdcard").delete();
			}
		}
	}
}
