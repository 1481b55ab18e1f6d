/*
 * Runs as a sticky background service that keeps a parent account's chats, notices and counters in
 * step with the server. On creation it opens the shared DbUtils database, registers a receiver for
 * socket responses and starts four timers that call PushUtil to pull notices, card notices, an
 * unread dynamic count and a comma-separated state list. Pushed socket strings are parsed into
 * OutlineRecord or ChatKeng rows, saved, acknowledged through SocketThreadManager and then
 * signalled to the handler. The handler, also fed by PushUtil results, either raises a status-bar
 * notification when the app's process is not in the foreground or sends broadcasts that open
 * screens listen for.
 */
package com.Calvibex.parentApp.services;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.ChatActivity;
import com.Calvibex.parentApp.activitys.LoginActivity;
import com.Calvibex.parentApp.activitys.WelcomeActivity;
import com.Calvibex.parentApp.entrys.Chat;
import com.Calvibex.parentApp.entrys.ChatKeng;
import com.Calvibex.parentApp.entrys.OutlineRecord;
import com.Calvibex.parentApp.socket.SocketThreadManager;
import com.Calvibex.parentApp.utils.PushUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BackgroundServices extends Service {
	private int count = 0;
	public static final int PULLSUCCESS = 4114;
	private static final int PULLEND = 4113;
	public static final int OUTLAIN = 4115;
	/**
	 * Used both as the id argument of createInform and as the NotificationManager id, so a new
	 * notification replaces the previous one of the same kind.
	 */
	private static final int NOTIFY_CHAT = 0x1;
	private static final int NOTIFY_NOTICE = 0x2;
	private Dialog dialog;
	/**
	 * Set to the application context in onCreate; the handler reads it for the package name in
	 * every foreground check.
	 */
	public static Context context;
	/**
	 * Received chat records grouped by sender id (rid), appended to as each pushed chat message
	 * arrives.
	 */
	private HashMap<String, ArrayList<OutlineRecord>> outlist;
	private YouAnTongApp app;
	private SharedPreferences preferences;
	private String number;
	private SharedPreferences preferences2;
	/**
	 * Preview of the latest incoming item: the text itself for text messages and notices, a fixed
	 * label for images and voice.
	 */
	private String lastInfo;
	private Timer heartTimer;
	/**
	 * Stored values of a record's type; the pushed type words text, image and record map to them
	 * in getRecieveMessage.
	 */
	private static final int TYPE_TEXT = 0x0,TYPE_IMG = 0x1,TYPE_RECORD = 0x2;
	public static final int PULLNOTHING = 0x1014;
	public static final int PULLNOTICESUCCESS = 0x1015;
	public static final int PULLNOTICENOTHING = 0x1016;
	public static final int FIRSTSTATE = 0x1019;
	public static final int DYNAMICNUMBER = 0x1018;
	public static final int RECIEVENOTICE = 0x1017;
	private static final int RECIEVENEWMESSAGE = 0x101A;
	private String classid;
	private String uid;
	private DbUtils db;
	/**
	 * The part after "rm:" in the last pushed message that carried one; it is echoed in every
	 * acknowledgement, so a message without "rm:" reuses the earlier value, or null before any.
	 */
	private String returnRandom;
	private Timer timer, timer2, timerOutlineDt, timerOutlineFd;

	/**
	 * An unknown type leaves lastInfo unchanged.
	 */
	protected void setLastInfo(OutlineRecord record) {
		switch (record.getType()) {
		case TYPE_TEXT:
			lastInfo = record.getContent();
			break;
		case TYPE_IMG:
			lastInfo = "图片";
			break;
		case TYPE_RECORD:
			lastInfo = "录音";
			break;
		default:
			break;
		}

	}

	/**
	 * Built while the service is constructed on the main thread, so messages posted from timer
	 * threads and PushUtil callbacks are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Posted by getRecieveMessage after a chat is saved: notify when in the background,
			// otherwise tell open screens to refresh.
			case RECIEVENEWMESSAGE:
				if (!isTopActivity(context.getPackageName())) {
					createInform(1);
				}else{
					Intent intent = new Intent();
					intent.setAction("com.example.lebaobeiapp.services.youhavenewmessage");
					System.out.println("bbbbbbbbbb收到消息");
					sendBroadcast(intent);
				}
				break;
			case 0:
				print("发送失败");
				break;
			case 1:
				print(msg.obj.toString());
				break;
			case PULLEND:
				if (!isTopActivity(context.getPackageName())) {
					// 弹出通知
					createInform(1);
				}
				break;
			// PushUtil result carrying pulled chats under "chats"; the general refresh broadcast
			// goes out first, whatever follows.
			case PULLSUCCESS:
				Intent intent1 = new Intent();
				intent1.setAction("com.example.lebaobeiapp.services.youhavenewmessage");
				System.out.println("bbbbbbbbbb收到消息");
				sendBroadcast(intent1);
				ArrayList<OutlineRecord> outs = msg.getData().getParcelableArrayList("chats");
				
				ArrayList<String> list = new ArrayList<String>();

				for (OutlineRecord s : outs) {

					if (list.size() == 0) {
						list.add(s.getRId());
					}
					for (int i = 0; i < list.size(); i++) {
						if (!s.getRId().equals(list.get(i))) {
							list.add(s.getRId());
							break;
						}
					}

				}
				// With the app in front and the chat screen on top, records from the open
				// conversation are copied to Chat rows, saved, appended to YouAnTongApp.chatlist
				// and sent as a list; if the open conversation is not among the senders, only a
				// refresh broadcast is sent. With another screen on top nothing more happens.
				if (isTopActivity(context.getPackageName())) {
					if (ChatActivity.isTopActivity) {
						if (list.contains(ChatActivity.rid)) {
							ArrayList<Chat> chats = new ArrayList<Chat>();
							for (OutlineRecord s : outs) {
								if (s.getRId().equals(ChatActivity.rid)) {
									Chat chat = new Chat();
									chat.setContent(s.getContent());
									chat.set_id(s.get_id() + "");
									chat.setRId(s.getRId());
									chat.setRName(s.getRName());
									chat.setType(s.getType());
									chat.setUid(s.getUid());
									chat.setSId(s.getSId());
									chat.setSendOrRecieve(s.getSendOrRecieve());
									chat.setTime(s.getTime());
									try {
										db.save(chat);
									} catch (DbException e) {

										e.printStackTrace();
									}
									YouAnTongApp.chatlist.add(chat);
									chats.add(chat);
								}
							}
							Intent intent = new Intent();
							intent.setAction("com.example.lebaobeiapp.services.GetNewMessageFromBackground");
							intent.putParcelableArrayListExtra("chats", chats);
							sendBroadcast(intent);
						} else {
							Intent intent = new Intent();
							intent.setAction("com.example.lebaobeiapp.services.youhavenewmessage");
							sendBroadcast(intent);
						}

					}
				} else {
					try {
						// An empty outs makes outs.get(-1) throw and the empty catch drops the
						// notification; otherwise the newest record sets lastInfo, and a list of
						// one sender id gives a notification carrying that sender's rid and name.
						setLastInfo(outs.get(outs.size() - 1));
						// 弹出通知
						if (list.size() > 1) {
							createInform(1);
						} else {
							createInform(outs.get(0).getRId(), outs.get(0)
									.getRName(), 1);
						}
					} catch (Exception e) {

					}

				}
				break;
			case RECIEVENOTICE:
				if (!isTopActivity(context.getPackageName())) {
					createInform(2);
				} else {
					Intent intent2 = new Intent();
					intent2.setAction("com.example.lebaobeiapp.services.youhavenewmessage");
					sendBroadcast(intent2);
				}
				break;
			case PULLNOTICESUCCESS:
				if (!isTopActivity(context.getPackageName())) {
					createInform(2);
				} else {
					Intent intent2 = new Intent();
					intent2.setAction("com.example.lebaobeiapp.services.youhavenewmessage");
					sendBroadcast(intent2);
				}
				break;
			case FIRSTSTATE:
				try {
					// Example: "a,b,c,d,e,f,g" becomes a,b,0,c,d,e,f,g,0, since the second insert
					// at 8 lands at the end. Fewer than seven parts leave the list too short for
					// add(8), which throws, so the catch skips the broadcast and allnumbers stays
					// partly filled.
					YouAnTongApp.allnumbers.clear();
					String[] numbers = msg.obj.toString().split(",");
					for (int i = 0; i < numbers.length; i++) {
						YouAnTongApp.allnumbers.add(numbers[i]);

					}
					YouAnTongApp.allnumbers.add(2, "0");
					YouAnTongApp.allnumbers.add(8, "0");
					Intent intent3 = new Intent();
					intent3.setAction("com.example.lebaobeiapp.services.GetFdFromBackground");
					sendBroadcast(intent3);
				} catch (Exception e) {

				}
				break;
			case DYNAMICNUMBER:
				try {
					// A value that is not an integer throws and is swallowed, keeping
					// NowDynamicNumber unchanged and sending nothing.
					YouAnTongApp.NowDynamicNumber = Integer.valueOf(msg.obj
							.toString());

					if (YouAnTongApp.NowDynamicNumber > YouAnTongApp.OldDynamicNumber) {
						Intent intent4 = new Intent();
						intent4.setAction("com.example.lebaobeiapp.services.youhavenewdynamicmessage");
						sendBroadcast(intent4);
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Handles socket responses relayed as broadcasts; each "response" extra is either the "send:
	 * ok" reply or a pushed message starting with "sid:".
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// 广播接收器
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also registers "unlogin", which falls through here without any action.
			if (intent.getAction().equals("com.example.lebaobeiapp.services.BC")) {
				String s = intent.getStringExtra("response");
				if (s.equals("send: ok")) {
					// 登录成功或心跳连接正常
					print("登录成功，或心跳连接正常");
				} else if (s.indexOf("sid:") != -1) {
					// 接收到消息
					String sid = s
							.substring(4, s.indexOf("sn:"));
					
					//判断消息是否为当前会话消息
					if (sid.equals(ChatActivity.rid)
							&& ChatActivity.isTopActivity) {
						// 是当前会话消息
						print(s);
					} else {
						// 非当前会话消息，或在其他界面
						getRecieveMessage(s);
					}
				}
			}
		}
	};

	/**
	 * Parses a pushed string laid out as sid:…sn:…sc:…st:…type:…[rm:…]. Example:
	 * "sid:12sn:Tsc:hi^a.pngst:5type:textrm:9" gives rid 12, name T, content hi, image url a.png,
	 * time 5, type text and returnRandom 9. The rid and name lookups are outside any try, so a
	 * string without "sn:" or "sc:" throws out of this method.
	 */
	private void getRecieveMessage(String s) {
		Log.i("xxxxxxxx", "xxxxxxxxx"+s);
		OutlineRecord chat = new OutlineRecord();
		chat.set_id(System.currentTimeMillis()+"");
		chat.setRId(s.substring(4, s.indexOf("sn:")));
		chat.setRName(s.substring(s.indexOf("sn:") + 3,
				s.indexOf("sc:")));
		String content = "";
		try {
			content = s.substring(s
					.indexOf("sc:") + 3, s.indexOf("st:"));
		} catch (Exception e) {
		
		}
		// A "^" separates message text from an attached image url; without one the image url is
		// set empty.
		if (content.contains("^")){
			try{
				//有消息夹带 图片时
					chat.setContent(content.substring(0,content.indexOf("^")));
					chat.setImgurl(content.substring(content.indexOf("^")+1));
			}catch(Exception e){
				
			}
			
		}else{
			chat.setContent(content);
			chat.setImgurl("");
		}
		
		String type = "";
		// If "st:" or "type:" is missing, substring throws, type stays empty and the item is filed
		// as a chat with no type set.
		try {
			
			chat.setTime(s.substring(
					s.indexOf("st:") + 3,
					s.indexOf("type:")));
			if (s.contains("rm:")){
				type = s.substring(s.indexOf("type:") + 5, s.indexOf("rm:"));
				returnRandom = s.substring(s.indexOf("rm:")+3);
			}else{
				type = s.substring(s.indexOf("type:") + 5);
			}
				
		} catch (Exception e) {
			
		}
		YouAnTongApp app = (YouAnTongApp) getApplication();
		uid = app.getUid();
		classid = app.getClassid();
		if (app.getUid() != null) {
			chat.setSId(app.getUid());
			chat.setUid(app.getUid());
		}
		chat.setSendOrRecieve(1);
		chat.setFlag(0);
		// A voice record gets its content prefixed with the duration from PushUtil.getDuration,
		// e.g. 7 gives "7,<content>".
		if (type.equals("text")) {
			chat.setType(TYPE_TEXT);
		}
		if (type.equals("record")) {
			chat.setType(TYPE_RECORD);
			int d = PushUtil.getDuration(chat.getContent());
			chat.setContent(d + "," + chat.getContent());
		}
		if (type.equals("image")) {
			chat.setType(TYPE_IMG);
		}
		// Notices and cards go to their own tables and send their own acknowledgement; only other
		// types are kept as chat records here.
		if (type.equals("notice")){
			recieveNotice(chat);
		}else if (type.equals("card")){
			recieveCardNotice(chat);
		}else{
		if (outlist.get(chat.getRId()) != null) {
			outlist.get(chat.getRId()).add(chat);
		} else {
			ArrayList<OutlineRecord> chats = new ArrayList<OutlineRecord>();
			chats.add(chat);
			outlist.put(chat.getRId(), chats);
		}
		if (chat.getType() == TYPE_IMG){
			lastInfo = "图片";
		}
		if (chat.getType() == TYPE_RECORD){
			lastInfo = "语音信息";
		}
		if (chat.getType() == TYPE_TEXT){
			lastInfo = chat.getContent();
		}
		
		
		try {
			db.save(chat);
		} catch (DbException e) {
			e.printStackTrace();
		}
		//发送已接收 返回消息
		String sendString = "sid:0sn:0rid:0rn:0c:"+ returnRandom + "token:type:ran^dom"
				+ "1comid:"+app.getComid();
		// Acknowledges receipt by echoing returnRandom and the app's comid; chats use 1 in the
		// suffix, notices and cards 2.
		SocketThreadManager.sharedInstance().sendMsg(sendString.getBytes(), handler);

		handler.sendEmptyMessage(RECIEVENEWMESSAGE);
		}
	}
	
	/**
	 * 作为一条聊天记录，将收到的通知保存到数据库
	 * @param chat
	 */
	private void recieveNotice(OutlineRecord chat) {
		// Stored as notice type 3 and saved unconditionally, so a repeated delivery is stored
		// again.
		ChatKeng notice = new ChatKeng();
		notice.setId(System.currentTimeMillis()+"");
		notice.setSendid(chat.getRId());
		notice.setSendname(chat.getRName());
		notice.setSendtime(chat.getTime()+"");
		notice.setScontent(chat.getContent());
		notice.setType("notice");
		notice.setReadFlag(0);
		notice.setUid(app.getUid());
		notice.setNoticeType(3);
		notice.setImageurl(chat.getImgurl());
		
		try {
			db.save(notice);
		} catch (DbException e) {
			e.printStackTrace();
		}
		lastInfo = notice.getScontent();
		//发送已接收 返回消息
				String sendString = "sid:0sn:0rid:0rn:0c:"+ returnRandom + "token:type:ran^dom"
						+ "2comid:"+app.getComid();
				SocketThreadManager.sharedInstance().sendMsg(sendString.getBytes(), handler);

		handler.sendEmptyMessage(RECIEVENOTICE);
		
	}
	/**
	 * 作为一条聊天记录，将收到的通知保存到数据库
	 * @param chat
	 */
	private void recieveCardNotice(OutlineRecord chat) {
		ChatKeng notice = new ChatKeng();
		notice.setId(System.currentTimeMillis()+"");
		notice.setSendid(chat.getRId());
		notice.setSendname(chat.getRName());
		notice.setSendtime(chat.getTime()+"");
		notice.setScontent(chat.getContent());
		notice.setType("card");
		notice.setNoticeType(4);
		notice.setReadFlag(0);
		notice.setUid(app.getUid());
		notice.setImageurl(chat.getImgurl());
		
		try {
			// A card is saved only if no ChatKeng row has the same sendtime, which keeps repeated
			// deliveries from being stored twice.
			if (db.findAll(Selector.from(ChatKeng.class).where("sendtime", "=",notice.getSendtime())).size()==0){
				db.save(notice);
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		lastInfo = notice.getScontent();
		//发送已接收 返回消息
				String sendString = "sid:0sn:0rid:0rn:0c:"+ returnRandom + "token:type:ran^dom"
						+ "2comid:"+app.getComid();
				SocketThreadManager.sharedInstance().sendMsg(sendString.getBytes(), handler);

		handler.sendEmptyMessage(RECIEVENOTICE);
		
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getApplicationContext());
		builder.setTitle("提醒：");
		builder.setMessage("您的帐号在其他机器登录，已被迫下线!");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				unLogin();
				stopActivity();
			}
		});
		dialog = builder.create();
		// The service has no activity window, so the dialog needs the system alert window type to
		// appear; this requires the overlay permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * Clears the saved password and auto-login flag in the same "LoginActivity" preferences that
	 * onCreate reads.
	 */
	private void unLogin() {
		SharedPreferences preferences = getApplicationContext()
				.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pwd", "");
		editor.putBoolean("autoLoginSuccess", false);
		editor.commit();
	}

	/**
	 * Needs showDialog to have run first, since it dismisses the dialog field.
	 */
	private void stopActivity() {
		dialog.dismiss();
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.setTeachers(null);
		app.setClassmates(null);
		app.setFriends(null);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		sendBroadcast(new Intent("unlogin"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void print(String msg) {
		Log.i("BackgroundServices", msg);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		preferences = getSharedPreferences("Exit", Context.MODE_PRIVATE);
		preferences2 = getSharedPreferences("LoginActivity", Context.MODE_APPEND);
		
		app = (YouAnTongApp) getApplication();
		// The database must exist before table creation and the first pulls, which all use db.
		if (app.db==null){
			app.createDbUtil();
		}
		db = app.db;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.lebaobeiapp.services.BC");
		filter.addAction("unlogin");
		registerReceiver(receiver, filter);
		// Set before the pulls start because their results reach the handler, which reads context.
		context = getApplicationContext();
		outlist = new HashMap<String, ArrayList<OutlineRecord>>();
		try {
			db.createTableIfNotExist(OutlineRecord.class);
			db.createTableIfNotExist(ChatKeng.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		//开始拉取通知
		PushUtil.getCardNotices(handler, db, app);
		PushUtil.getNotices(handler, db, app);
		// Each timestamp is read under the user id plus a fixed suffix, with "2008-8-8" when none
		// is stored; the timer in pullOutLine repeats this call.
		PushUtil.getFirstState(app, handler, preferences2.getString(app.getUid()+"jxnrtime", "2008-8-8"),preferences2.getString(app.getUid()+"bjzptime","2008-8-8"),
				preferences2.getString(app.getUid()+"spxxtime","2008-8-8"),preferences2.getString(app.getUid()+"ysdttime","2008-8-8"),
				preferences2.getString(app.getUid()+"ysjjtime","2008-8-8"),preferences2.getString(app.getUid()+"ysjftime","2008-8-8"),
				preferences2.getString(app.getUid()+"shpttime","2008-8-8"));
		pullOutLine();

		number = preferences.getString("exit", "123");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		print("service已启动");
		// START_STICKY makes the system recreate the service after killing it, running onCreate
		// again.
		return START_STICKY;
	}
	
	public void createInform( int id) {
		createInform(null,null,id);
	}
	/**
	 * Every branch opens WelcomeActivity; the rid and rn extras are added only for chats when this
	 * is not the first login and both are non-null.
	 */
	public void createInform(String rid,String rn, int id) {
		
		Intent intent = new Intent();

		if (id == NOTIFY_CHAT) {
			if (!YouAnTongApp.isFirstLogin){
				if (rid!=null&&rn!=null){
					intent.setClass(getApplicationContext(), WelcomeActivity.class);
					intent.putExtra("rid", rid);
					intent.putExtra("rn", rn);
				}else{
					intent.setClass(getApplicationContext(), WelcomeActivity.class);
				}
			}else{
				intent.setClass(getApplicationContext(), WelcomeActivity.class);
			}
			
		} else if (id == NOTIFY_NOTICE) {
			intent.setClass(getApplicationContext(), WelcomeActivity.class);
		}
		// Request code 0 is shared by all these notifications; FLAG_CANCEL_CURRENT replaces any
		// earlier pending intent so the new extras take effect.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		Notification n;
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		n = new Notification();
		SharedPreferences prefs = getSharedPreferences("LoginActivity", 0);
		// Sound and vibration are on unless the user stored false for these keys.
		if (prefs.getBoolean("NewMessageSound", true))
			n.defaults |= Notification.DEFAULT_SOUND;
		if (prefs.getBoolean("NewMessageShake", true))
			n.defaults |= Notification.DEFAULT_VIBRATE;
		n.icon = R.drawable.push;
		if (id == NOTIFY_CHAT)
			n.tickerText = "新消息";
		if (id == NOTIFY_NOTICE)
			n.tickerText = "通知";
		n.when = System.currentTimeMillis();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.contentIntent = pendingIntent;
		nm.notify(id, n);

	}

	@Override
	public void onDestroy() {
		print("服务已销毁");
		unregisterReceiver(receiver);
		if (heartTimer != null) {
			heartTimer.cancel();
		}
		// All four timers are created together in pullOutLine, so checking timer alone is enough.
		if (timer != null) {
			timer.cancel();
			timer2.cancel();
			timerOutlineDt.cancel();
			timerOutlineFd.cancel();
		}
		super.onDestroy();
	}

	// 判断应用进程是否处于前台
	private boolean isTopActivity(String packageName) {
		ActivityManager manager = (ActivityManager) getApplicationContext()
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningTaskInfo = manager
				.getRunningAppProcesses();
		if (runningTaskInfo.size() != 0) {
			for (ActivityManager.RunningAppProcessInfo activity : runningTaskInfo) {
				// 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND, so true only when this
				// package's process is in the foreground.
				if (activity.importance == 100
						&& activity.processName.equals(packageName)) {
					print("actiity 处于前台");
					return true;
				}
				print("activity 不处于前台");
			}
		}
		return false;
	}
	
	
	/**
	 * 定时拉取 通知、卡片通知、未读动态数量、未读记录
	 */

	private void pullOutLine() {
		// Each pull runs on its own Timer thread and hands results to handler, which moves the
		// work back to the main thread.
		timer = new Timer();
		TimerTask PullNoticeTask = new TimerTask() {

			@Override
			public void run() {
				Log.i("BackgroundServices", "拉取通知");
				PushUtil.getNotices(handler, db, app);
			}
		};
		// First run after 5 seconds, then every 30 seconds; the card notice timer uses the same
		// timing.
		timer.schedule(PullNoticeTask, 5*1000,30*1000);
		
		timer2 = new Timer();
		TimerTask PullCardNoticeTask = new TimerTask() {

			@Override
			public void run() {
				Log.i("BackgroundServices", "拉取通知");
				PushUtil.getCardNotices(handler, db, app);
			}
		};
		timer2.schedule(PullCardNoticeTask, 5*1000,30*1000);
		
		timerOutlineDt = new Timer();
		TimerTask PullOutLineDt = new TimerTask() {

			@Override
			public void run() {
				Log.i("BackgroundServices", "拉取动态未读数量");
				PushUtil.getDynamicNumber(app,handler);
			}
		};
		// Unread dynamic count: first after 1 second, then every 2 minutes.
		timerOutlineDt.schedule(PullOutLineDt,1*1000, 120*1000);
		
		timerOutlineFd = new Timer();
		TimerTask PullOutLineFd = new TimerTask() {

			@Override
			public void run() {
				PushUtil.getFirstState(app, handler, preferences2.getString(app.getUid()+"jxnrtime", "2008-8-8"),preferences2.getString(app.getUid()+"bjzptime","2008-8-8"),
						preferences2.getString(app.getUid()+"spxxtime","2008-8-8"),preferences2.getString(app.getUid()+"ysdttime","2008-8-8"),
						preferences2.getString(app.getUid()+"ysjjtime","2008-8-8"),preferences2.getString(app.getUid()+"ysjftime","2008-8-8"),
						preferences2.getString(app.getUid()+"shpttime","2008-8-8"));
			}
		};
		// The state list: first after 1 second, then every minute, with the same stored timestamps
		// as in onCreate.
		timerOutlineFd.schedule(PullOutLineFd,1*1000, 1*60*1000);
	}

	public interface postHandler {
		public void getHandler(Handler handler);
	}

}
