/*
 * Runs a one-to-one chat screen over a long-lived socket connection, keyed by the rid extra.
 * onCreate loads stored history and folds in offline messages. Sending saves a Chat row, queues it
 * in sending and hands the encoded text to SocketThreadManager, whose result comes back to the
 * handler as what 0 or 1 and is matched to the oldest queued message. Incoming messages arrive as
 * broadcasts only between onResume and onPause, and receive parses, saves and acknowledges each
 * one. Voice notes go through RecordUtil, which reports recording, upload and download steps to
 * the same handler.
 */
package com.Calvibex.parentApp.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.chatRecord.RecordUtil;
import com.Calvibex.parentApp.chatface.FaceConversionUtil;
import com.Calvibex.parentApp.entrys.Chat;
import com.Calvibex.parentApp.entrys.OutlineRecord;
import com.Calvibex.parentApp.socket.Const;
import com.Calvibex.parentApp.socket.SocketThreadManager;
import com.Calvibex.parentApp.utils.PushUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * 聊天界面（长连接）：和 rid（对方 uid）、rn（对方名字）聊天。
 * 文字和语音由 SocketThreadManager 发出；对方的消息由长连接广播 Const.BC 送来，本界面在前台时由它保存和显示，
 * 否则由 BackgroundServices 存为离线消息，下次打开本界面时并入会话。消息存在本地 chat 表。
 */
public class ChatActivity extends Activity {

	/** 本界面是否在前台、正在和谁聊天（BackgroundServices、PushUtil 据此决定是否自己处理消息） */
	public static boolean isTopActivity;
	/**
	 * Set from chatId in onResume and not cleared in onPause, so it holds the last conversation
	 * shown in front.
	 */
	public static String rid;

	private static final int TYPE_TEXT = 0, TYPE_IMG = 1, TYPE_RECORD = 2;
	/**
	 * Indexed by the TYPE_ constants to name the type on the wire, so TYPE_RECORD (2) is sent as
	 * "record"; the order must match those constants.
	 */
	private static final String[] TYPES = { "text", "image", "record" };

	private YouAnTongApp app;
	private DbUtils db;
	private String chatId, rn;
	private final List<Chat> chatList = new ArrayList<Chat>();
	/** 已交给长连接、还没有结果的消息，按发出顺序 */
	private final LinkedList<Chat> sending = new LinkedList<Chat>();
	private ChatAdapter adapter;
	private ListView listView;
	private EditText input;
	private Button voice;
	private RecordUtil recordUtil;
	private MediaPlayer player;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 发送失败
			case 1:// 已发出
				// Results are matched first in, first out, so this relies on the socket reporting
				// results in the order the messages were queued; an empty queue is ignored.
				Chat chat = sending.poll();
				if (chat != null) {
					// what 1 marks the message sent and what 0 marks it failed; once it has left
					// the queue with isSend false, its row shows the unsent mark.
					chat.setIsSend(msg.what == 1);
					try {
						db.update(chat, "isSend");
					} catch (DbException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:// 语音已上传：本地路径,秒数,网址
				// Splits "path,seconds,url": only the url (s[2]) goes to the partner, while the
				// whole string is stored locally so the row can later play the local file and show
				// the length.
				String[] s = msg.obj.toString().split(",");
				send(TYPE_RECORD, s[2], msg.obj.toString());
				break;
			case 4:// 收到的语音已下载：本地路径,秒数...
				play(msg.obj.toString().split(",")[0]);
				break;
			case 7:// 开始录音
				voice.setText(R.string.chat_voice_release);
				break;
			case 8:// 空录音
				voice.setText(R.string.chat_voice_press);
				Toast.makeText(ChatActivity.this, R.string.chat_record_short, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Keeps only messages from this partner: for "sid:42sn:..." the text from index 4 up
			// to "sn:" is "42", which is compared with chatId.
			if (Const.BC.equals(intent.getAction())) {
				String s = intent.getStringExtra("response");
				if (s.startsWith("sid:") && s.indexOf("sn:") != -1
						&& chatId.equals(s.substring(4, s.indexOf("sn:")))) {
					receive(s);
				}
			} else {// 后台服务已保存的本会话消息
				ArrayList<Chat> chats = intent.getParcelableArrayListExtra("chats");
				// Messages the background service already stored are appended as they arrive,
				// without reading the database again.
				chatList.addAll(chats);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
		chatId = getIntent().getStringExtra("rid");
		rn = getIntent().getStringExtra("rn");
		recordUtil = new RecordUtil(app);
		FaceConversionUtil.getInstace().getFileText(this);

		((TextView) findViewById(R.id.chat_title)).setText(rn);
		listView = (ListView) findViewById(R.id.chat_list);
		input = (EditText) findViewById(R.id.chat_input);
		voice = (Button) findViewById(R.id.chat_voice);
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					Toast.makeText(ChatActivity.this, R.string.chat_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				input.setText("");
				send(TYPE_TEXT, text, text);
			}
		});
		findViewById(R.id.chat_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChatActivity.this, ChatHistoryActivity.class).putExtra("rid", chatId));
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}
		});
		voice.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						// Recording starts on press; any exception is turned into what 8, which
						// resets the button label and shows a toast.
						recordUtil.startReco(chatId, app.getUid(), app.getUname(), handler);
					} catch (Exception e) {
						handler.sendEmptyMessage(8);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					// Release and cancel both end the recording, so sliding a finger off the
					// button still stops it.
					voice.setText(R.string.chat_voice_press);
					recordUtil.stopReco();
				}
				return true;
			}
		});
		loadLocal();
	}

	/** 读出本会话的记录，并把对方的离线消息并入会话 */
	private void loadLocal() {
		try {
			db.createTableIfNotExist(Chat.class);
			db.createTableIfNotExist(OutlineRecord.class);
			List<OutlineRecord> outs = db.findAll(Selector.from(OutlineRecord.class)
					.where("uid", "=", app.getUid()).and("rId", "=", chatId));
			// Each offline record becomes a received Chat with a fresh id and both sId and rId set
			// to the partner; the records are deleted afterwards so they are merged only once.
			for (OutlineRecord o : outs) {
				Chat chat = new Chat();
				chat.set_id(UUID.randomUUID().toString());
				chat.setSId(chatId);
				chat.setRId(chatId);
				chat.setRName(o.getRName());
				chat.setUid(app.getUid());
				chat.setSendOrRecieve(Chat.RECIEVE);
				chat.setType(o.getType());
				chat.setContent(o.getContent());
				chat.setTime(o.getTime());
				db.save(chat);
			}
			db.delete(OutlineRecord.class, WhereBuilder.b("uid", "=", app.getUid()).and("rId", "=", chatId));
			// Sent and received rows both have rId equal to the partner, so this one query returns
			// the whole conversation, ordered by time with false meaning ascending.
			chatList.addAll(db.<Chat> findAll(Selector.from(Chat.class).where("uid", "=", app.getUid())
					.and("rId", "=", chatId).orderBy("time", false)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only while this screen is in front does it listen for broadcasts and mark itself as the
		// top activity.
		isTopActivity = true;
		rid = chatId;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Const.BC);
		filter.addAction("com.example.lebaobeiapp.services.GetNewMessageFromBackground");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		isTopActivity = false;
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		recordUtil.stopReco();
		if (player != null) {
			player.release();
		}
		app.removeActivity(this);
		super.onDestroy();
	}

	public void back(View view) {
		finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}

	/**
	 * 发出一条消息：content 是发给对方的内容，local 是本地保存、显示的内容
	 */
	private void send(int type, String content, String local) {
		Chat chat = new Chat();
		chat.set_id(UUID.randomUUID().toString());
		chat.setSId(app.getUid());
		chat.setRId(chatId);
		chat.setRName(rn);
		chat.setUid(app.getUid());
		chat.setSendOrRecieve(Chat.SEND);
		chat.setType(type);
		// local may differ from content: for a voice note content is only the url, while local
		// keeps path, seconds and url.
		chat.setContent(local);
		chat.setTime(System.currentTimeMillis());
		try {
			db.save(chat);
		} catch (DbException e) {
			e.printStackTrace();
		}
		chatList.add(chat);
		// Queued after being saved and listed; the next what 0 or 1 result on the handler consumes
		// it.
		sending.add(chat);
		adapter.notifyDataSetChanged();
		// Fields are joined by their tags with no separator, for example
		// "sid:7sn:Arid:42rn:Bc:hitoken:type:text".
		String msg = "sid:" + app.getUid() + "sn:" + app.getUname() + "rid:" + chatId + "rn:" + rn + "c:" + content
				+ "token:type:" + TYPES[type];
		SocketThreadManager.sharedInstance().sendMsg(msg.getBytes(), handler);
	}

	/**
	 * 收到对方的消息：sid:…sn:…sc:内容st:时间type:类型rm:回执号
	 */
	private void receive(String s) {
		Chat chat = new Chat();
		chat.set_id(UUID.randomUUID().toString());
		chat.setSId(chatId);
		chat.setRId(chatId);
		// Each field is cut between its tag and the next one, so the tags must come in the order
		// sid, sn, sc, st, type and then the optional rm.
		chat.setRName(s.substring(s.indexOf("sn:") + 3, s.indexOf("sc:")));
		chat.setUid(app.getUid());
		chat.setSendOrRecieve(Chat.RECIEVE);
		String content = s.substring(s.indexOf("sc:") + 3, s.indexOf("st:"));
		chat.setTime(s.substring(s.indexOf("st:") + 3, s.indexOf("type:")));
		String type;
		String random = "";
		// Without a receipt number the type runs to the end of the string and random stays empty,
		// so the acknowledgement then carries no receipt.
		if (s.contains("rm:")) {
			type = s.substring(s.indexOf("type:") + 5, s.indexOf("rm:"));
			random = s.substring(s.indexOf("rm:") + 3);
		} else {
			type = s.substring(s.indexOf("type:") + 5);
		}
		if ("record".equals(type)) {
			chat.setType(TYPE_RECORD);
			// A received voice note is stored as "seconds,url", with the seconds from
			// PushUtil.getDuration, which is the layout the adapter expects for the partner's
			// voice rows.
			content = PushUtil.getDuration(content) + "," + content;
		} else if ("image".equals(type)) {
			chat.setType(TYPE_IMG);
		} else {
			chat.setType(TYPE_TEXT);
		}
		chat.setContent(content);
		try {
			db.save(chat);
		} catch (DbException e) {
			e.printStackTrace();
		}
		chatList.add(chat);
		adapter.notifyDataSetChanged();
		// 发送已接收 返回消息
		String sendString = "sid:0sn:0rid:0rn:0c:" + random + "token:type:ran^dom1comid:" + app.getComid();
		SocketThreadManager.sharedInstance().sendMsg(sendString.getBytes(), null);
	}

	private void play(String path) {
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Chat chat = chatList.get(position);
			// A fresh view is inflated for every row because sent and received rows use different
			// layouts and the adapter declares no view types.
			final boolean self = chat.getSendOrRecieve() == Chat.SEND;
			View view = View.inflate(ChatActivity.this,
					self ? R.layout.layout_chat_item_self : R.layout.layout_chat_item_other, null);
			TextView text = (TextView) view.findViewById(self ? R.id.send_chat_text : R.id.other_text);
			ImageView image = (ImageView) view.findViewById(self ? R.id.send_chat_image : R.id.other_image);
			TextView time = (TextView) view.findViewById(R.id.tv_chat_time_show);
			// The first row and rows with a null time always show the stamp; any other row hides
			// it when its first 16 characters equal the previous row's.
			time.setText(chat.getTime());
			// 同一分钟内的消息只显示第一条的时间
			time.setVisibility(position > 0 && chat.getTime() != null && chatList.get(position - 1).getTime() != null
					&& chat.getTime().regionMatches(0, chatList.get(position - 1).getTime(), 0, 16) ? View.GONE
					: View.VISIBLE);
			if (self) {
				// The unsent mark shows only on own messages that are neither confirmed sent nor
				// still waiting in the sending queue.
				view.findViewById(R.id.img_un_send).setVisibility(
						chat.getIsSend() || sending.contains(chat) ? View.GONE : View.VISIBLE);
			}
			if (chat.getType() == TYPE_RECORD) {
				// 自己的：本地路径,秒数,网址；对方的：秒数,网址
				final String[] s = chat.getContent().split(",");
				// Own rows hold "path,seconds,url" and partner rows "seconds,url", so the seconds
				// are s[1] or s[0]; for example "/a.amr,5,u" shows 5''.
				text.setText((self ? s[1] : s[0]) + "''");
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (self) {
							play(s[0]);
						} else {
							// Partner clips are downloaded first with "url,position"; what 4 on
							// the handler then plays the downloaded file.
							recordUtil.downloadByXutil(s[1] + "," + position, handler);
						}
					}
				});
			} else if (chat.getType() == TYPE_IMG) {
				ImageLoader.getInstance().displayImage(chat.getContent(), image);
			} else {
				text.setText(FaceConversionUtil.getInstace().getExpressionString(ChatActivity.this,
						chat.getContent()));
			}
			return view;
		}
	}
}
