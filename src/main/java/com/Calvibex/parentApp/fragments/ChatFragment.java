/*
 * Builds the parent's conversation list: one ListView whose rows all come from the shared list
 * historys, filled from the local xUtils database. onResume and the broadcast receiver rebuild
 * that list in a fixed order. First getHistory loads private chat rows and merges offline records
 * into them, then sortHistorys orders them newest first, then getNotice pins the notice row at
 * index 0 and the attendance row at index 1. Two HTTP requests run alongside, one for groups and
 * one for school cars, and post results to the handler, which adds or drops the car row at index 2
 * or 3. Clicks, context-menu deletes and swipe deletes all index into historys, so indexes 0 and 1
 * are treated as the two notice rows.
 */
package com.Calvibex.parentApp.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.CarLocationActivity;
import com.Calvibex.parentApp.activitys.GroupActivity;
import com.Calvibex.parentApp.activitys.NoticeActivity;
import com.Calvibex.parentApp.chatface.FaceConversionUtil;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.db.ContactsListDB;
import com.Calvibex.parentApp.entrys.ChatHistory;
import com.Calvibex.parentApp.entrys.ChatKeng;
import com.Calvibex.parentApp.entrys.Classmate;
import com.Calvibex.parentApp.entrys.Friend;
import com.Calvibex.parentApp.entrys.Group;
import com.Calvibex.parentApp.entrys.OutlineRecord;
import com.Calvibex.parentApp.entrys.SchoolCar;
import com.Calvibex.parentApp.entrys.Teacher;
import com.Calvibex.parentApp.utils.Timeutil;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话列表界面
 */
public class ChatFragment extends Fragment implements AdapterView.OnItemClickListener,
		SwipeMenuListView.OnMenuItemClickListener {

	/**
	 * Set in initView before any database or HTTP call, because app supplies the user id, company
	 * id, shared DbUtils and cached contact lists; getImageUrl2 re-reads it when a lookup throws.
	 */
	private YouAnTongApp app; // 储存用户信息
	/**
	 * Backing list for ChatAdapter. getHistory may swap in a new list object, which works because
	 * the adapter reads this field on every call rather than keeping its own reference.
	 */
	private List<ChatHistory> historys; // 聊天记录
	/**
	 * Attendance notices for the current user (noticeType 4), rebuilt by each getNotice call and
	 * sorted newest first; element 0 supplies the preview and time of the row at index 1.
	 */
	private List<ChatKeng> cardNotice; // 考勤通知
	private Intent intent;
	private List<Group> groupList;
	private DisplayImageOptions options = null;
	/**
	 * Ordinary notices for the current user (noticeType 3), rebuilt by getNotice; element 0
	 * supplies the preview and time of the row at index 0.
	 */
	private ArrayList<ChatKeng> notices = null; // 通知
	/**
	 * Shown as the badge number on the type-3 row whenever it is not zero.
	 */
	private int unReadNoticeCount = 0; // 未读通知数目
	/**
	 * Shown as the badge number on the type-4 row whenever it is not zero.
	 */
	private int unReadCardNoticeCount = 0; // 未读考勤信息数目
	private ListView chatListView;
	private View chatLayout; // 当前界面视图
	private ChatAdapter adapter;
	/**
	 * Copied from the first car's type only when that type is "0", "1" or "2", and handed to
	 * CarLocationActivity under the extra "sorx".
	 */
	private String sorx; // sorx用于标识班车的类型
	/**
	 * Fallback title and preview pair used when the user has no notices; getNotice shows element 1
	 * as the preview.
	 */
	private String[] str = { "通知助手", "暂无信息" };
	private String[] str2 = { "接送助手", "暂无信息" };

	/**
	 * Scratch value reused by getView for each row's avatar address.
	 */
	private String img;

	/**
	 * Offline records for the user that have no group id. It stays null until getHistory finds
	 * one, and getView uses it to decide which chat rows get an unread badge.
	 */
	private List<OutlineRecord> outHistories;

	// 离线消息数
	private int outcount;

	// 该家长是否有对应的班车
	private boolean canLoction = false;

	/**
	 * Shared Universal Image Loader instance. It displays chat avatars using the options built in
	 * initImageLoader.
	 */
	private ImageLoader imageLoader;

	/**
	 * 用于接受消息的广播接受器
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		// The "AC" action only recomputes the group dot: groupvisable is set when any group has
		// offline records and is never cleared here, so only onResume and onPause reset it. Any
		// other registered action rebuilds the whole list.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.example.lebaobeiapp.services.AC")) {
				for (int i = 0; i < groupList.size(); i++) {
					if (getUnReadGroupMsg(groupList.get(i).getQ_id()) > 0) {
						groupvisable = true;
					}
				}
				adapter.notifyDataSetChanged();
			} else {

				// This order is required. getNotice inserts the pinned rows after sorting, so if
				// the list were sorted again afterwards, rows with a blank time would move away
				// from indexes 0 and 1.
				getHistory();
				sortHistorys();

				getNotice();
				Log.i("ChatFragment", "fragment 收到新消息");

				adapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * The layout is inflated first because initView looks up the ListView in it. initView sets
	 * app, which initDB then needs for app.db. The receiver registered here is unregistered in
	 * onDestroyView, so registration follows the view's lifetime.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		chatLayout = inflater.inflate(R.layout.layout_chathistorylist,
				container, false);

		initImageLoader();

		initView();

		initDB();

		// Listens for three actions: two that mean new messages have arrived and one ("AC") that
		// only asks for the group unread dot to be refreshed.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.lebaobeiapp.services.GetNewMessageFromBackground");
		filter.addAction("com.example.lebaobeiapp.services.youhavenewmessage");
		filter.addAction("com.example.lebaobeiapp.services.AC");

		getActivity().registerReceiver(receiver, filter);

		// 长按点击事件
		registerForContextMenu(chatListView);

		// 离线消息
		String s = readOutLine();
		// The file holds concatenated JSON objects. The last character is dropped and the rest is
		// wrapped in brackets to form an array, so "{A},{B}," becomes "[{A},{B}]". An empty string
		// skips parsing altogether.
		if (s != null && !"".equals(s)) {
			s = "[" + s.substring(0, s.length() - 1) + "]";

			parseJson(s);
		}

		return chatLayout;
	}

	/**
	 * Turns each array element into an OutlineRecord marked as received (sendOrRecieve 1, flag 0)
	 * for the current user and saves it. Because the JSONException catch sits outside the loop, a
	 * missing key stops the remaining elements; a failed save skips only that element.
	 */
	private void parseJson(String str) {
		try {
			JSONArray jsonArray = new JSONArray(str);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				OutlineRecord nn = new OutlineRecord();
				// The id is the current milliseconds followed by the index, so elements of one
				// batch get different ids; at 1700000000000 ms, element 2 gets "17000000000002".
				nn.set_id(System.currentTimeMillis() + "" + i);
				nn.setFlag(0);
				nn.setContent(jsonObject.getString("sc"));
				nn.setImgurl(jsonObject.getString("imgurl"));
				nn.setQ_id(jsonObject.getString("group"));

				// "text" maps to 0, "image" to 1 and "record" to 2, the same codes getView reads.
				// Any other value leaves the record's default type.
				if (jsonObject.getString("type").equals("text")) {
					nn.setType(0);
				}
				if (jsonObject.getString("type").equals("record")) {
					nn.setType(2);
				}
				if (jsonObject.getString("type").equals("image")) {
					nn.setType(1);
				}

				nn.setSendOrRecieve(1);
				nn.setSId(jsonObject.getString("sid"));
				nn.setRId(null);
				nn.setTime(jsonObject.getString("st"));
				nn.setRName(jsonObject.getString("sn"));
				String s = app.getUid();
				nn.setUid(s);
				try {
					db.save(nn);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads outline.txt from the app's files directory and joins its lines with no separator. The
	 * file is deleted once read, so the same offline messages are imported only once. It returns
	 * "" when the file is absent and null on a read error; the reader is closed in the finally
	 * block either way.
	 */
	private String readOutLine() {
		File f = new File(getActivity().getFilesDir(), "outline.txt");

		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				br = new BufferedReader(new InputStreamReader(
						fis));
				String type = null;
				while ((type = br.readLine()) != null) {
					sb.append(type);
				}

				// Deleting only after a full read means a read that fails partway leaves the file
				// for the next onCreateView.
				f.delete();
			}

			return sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Shared handle to app.db, assigned in initDB; every query, save and delete in this fragment
	 * goes through it.
	 */
	private DbUtils db;

	/**
	 * 初始化数据库
	 */
	private void initDB() {
		// Creates the application-wide database lazily, so this fragment and other screens share
		// one DbUtils.
		if (app.db == null) {
			app.createDbUtil();// 创建数据库
		}
		db = app.db;

		try {
			db.createTableIfNotExist(ChatHistory.class);

		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * 刷新
	 */
	@Override
	public void onResume() {

		// The adapter is created only once and kept across resumes. groupvisable is reset before
		// the group request starts.
		if (adapter == null) {
			adapter = new ChatAdapter();
		}
		// 每次刷新重新计算群组的状态
		groupvisable = false;
		// Asynchronous: the result arrives later as handler message 1 or 2, after the list below
		// has been rebuilt.
		getGroup();

		getHistory();
		sortHistorys();

		getNotice();

		// Also asynchronous. Its handler message 3 adds or removes the car row once the response
		// is in, so the row may appear after the first draw.
		getSchoolCarList();

		// Setting the adapter again on every resume makes the ListView rebind to the freshly
		// rebuilt historys.
		chatListView.setAdapter(adapter);

		// 为消息条添加监听
		chatListView.setOnItemClickListener(this);

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cleared so the group dot is computed again from scratch on the next resume.
		groupvisable = false;
	}

	/**
	 * 长按点击事件
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		getActivity().getMenuInflater().inflate(R.menu.chatmenu, menu);
	}

	/**
	 * 长按及点击事件绑定
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Position 0 clears all notices and position 1 clears all attendance records, each after a
		// confirmation dialog. Any higher position deletes that single row from the database and
		// the list straight away.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.action_delete:// 删除
			if (info.position > 1) {
				try {
					db.delete(historys.get(info.position));
					historys.remove(info.position);
					adapter.notifyDataSetChanged();
				} catch (DbException e) {
					Log.e("ChatFragment", e.getMessage());
					e.printStackTrace();
				}
			} else if (info.position == 0) {// 对于通知的删除：将所有通知清空
				deleteNotice(3);
			} else if (info.position == 1) {// 对于考勤信息：将所有信息清空
				deleteNotice(4);
			}
			break;
		default:

			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Example of the ordering: with lhs at 1000 ms and rhs at 2000 ms, compare returns 1, so lhs
	 * is placed after the newer rhs.
	 */
	private void sortHistorys() {
		Collections.sort(historys, new Comparator<ChatHistory>() {
			public int compare(ChatHistory lhs, ChatHistory rhs) {
				// Sorts newest first by comparing rhs against lhs. A null or unparseable time
				// counts as the oldest.
				int result = 1;
				try {
					Long date1 = timeOrZero(rhs.getLastTime());
					Long date2 = timeOrZero(lhs.getLastTime());
					result = date1.compareTo(date2);
				} catch (Exception e) {
				}
				return result;
			}
		});
	}

	/**
	 * Maps both a null time and an unparseable time to 0. The null check comes before parsing
	 * because dateParseToSeconds does not guard against null.
	 */
	private long timeOrZero(String date) {
		if (date == null) {
			return 0;
		}
		Long t = dateParseToSeconds(date);
		return t == null ? 0 : t;
	}

	/**
	 * 对通知进行排序
	 * 
	 * @param list
	 *            :通知的数据集合
	 */
	private void sortnotices(List<ChatKeng> list) {
		// Same newest-first ordering as sortHistorys, keyed on sendtime. It is applied in memory
		// after the database query returns.
		Collections.sort(list, new Comparator<ChatKeng>() {

			@Override
			public int compare(ChatKeng lhs, ChatKeng rhs) {
				int result = 1;
				
				try {
					Long date1 = timeOrZero(rhs.getSendtime());
					Long date2 = timeOrZero(lhs.getSendtime());
					result = date1.compareTo(date2);
				} catch (Exception e) {
				}

				return result;
			}
		});
	}

	/**
	 * Returns epoch milliseconds for a "yyyy-MM-dd HH:mm:ss" string, or null when parsing fails. A
	 * new formatter is built on each call.
	 */
	public Long dateParseToSeconds(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long millSeconds = null;
		try {
			millSeconds = sdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millSeconds;
	}

	/*
	 * 获取通知
	 */
	private void getNotice() {

		// Reloads both notice lists and the unread counts, then rewrites the pinned rows at the
		// head of historys. It must run after getHistory and sortHistorys, because it inserts rows
		// at fixed indexes.
		try {
			db.createTableIfNotExist(ChatKeng.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		cardNotice = new ArrayList<ChatKeng>();
		notices = new ArrayList<ChatKeng>();

		// This local variable shadows the field; both refer to the same Application object.
		YouAnTongApp app = (YouAnTongApp) this.getActivity().getApplication();
		int noticeCount = 0;
		try {

			// 从数据库中得到通知
			List<ChatKeng> noticeList = db.findAll(Selector.from(ChatKeng.class)
					.where("uid", "=", app.getUid())
					.and("noticeType", "=", 3).orderBy("sendtime", true));
			notices.addAll(noticeList);
			
			 sortnotices(notices);
			// 从数据库中得到考勤通知
			List<ChatKeng> cardList = db.findAll(Selector.from(ChatKeng.class)
					.where("uid", "=", app.getUid()).and("noticeType", "=", 4)
					.orderBy("sendtime", true));
			cardNotice.addAll(cardList);
			// After this sort, the total count below covers every ChatKeng row, whatever its uid
			// or noticeType. That total only decides whether real previews or the placeholder rows
			// are inserted.
			sortnotices(cardNotice);
			// 获得所有通知的数量
			noticeCount = (int) (db.count(Selector.from(ChatKeng.class)));

			// 获得未读通知的数量
			unReadNoticeCount = (int) db.count(Selector.from(ChatKeng.class)
					.where("readFlag", "=", 0).and("uid", "=", app.getUid())
					.and("noticeType", "=", 3));

			// 获得未读考勤卡通知数目
			unReadCardNoticeCount = (int) db.count(Selector
					.from(ChatKeng.class).where("readFlag", "=", 0)
					.and("uid", "=", app.getUid())
					.and("noticeType", "=", 4));

		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}
		// 分别将获得的通知和考勤内容分割成标题和内容
		String[] noticeParts = { " " };
		String[] cardParts = { " " };

		try {

			// With no notices, the fallback pair is used, so the preview shows its second element.
			if (notices.size() > 0) {
				if (notices.get(0).getScontent() != null)
					noticeParts = notices.get(0).getScontent().split("\\|");
			} else {
				noticeParts = str;

			}

			if (cardNotice.size() > 0) {
				if (cardNotice.get(0).getScontent() != null) {
					cardParts = cardNotice.get(0).getScontent().split("\\|");
				}
			} else {
				cardParts = str2;

			}

		} catch (Exception e) {

		}

		// 将通知添加到历史中去
		if (historys.size() > 0) {
			// When historys still holds rows from an earlier pass, each slot is dropped only if it
			// has the type expected there (3, 4, 5 or 6). This stops the pinned rows from stacking
			// up on repeated calls.
			if (historys.get(0).getType() == 3)
				historys.remove(0);
		}
		if (historys.size() > 1) {
			if (historys.get(1).getType() == 4)
				historys.remove(1);
		}

		if (historys.size() > 2) {
			if (historys.get(2).getType() == 5)
				historys.remove(2);
		}
		if (historys.size() > 3) {
			if (historys.get(3).getType() == 6)
				historys.remove(3);
		}

		// 将通知内容加入到会话列表中
		if (noticeCount != 0) {

			// 通知
			ChatHistory ch = new ChatHistory();
			// Type 3 marks the notice row, which onItemClick and getView handle apart from chat
			// rows.
			ch.setType(3);
			if (noticeParts.length > 1) {
				ch.setRname("通知助手");
				ch.setLastContent(noticeParts[1]);
			} else {
				ch.setRname("通知助手");
				ch.setLastContent(noticeParts[0]);
			}
			
			if(notices.size()>0){
			ChatKeng chatKeng = notices.get(0);
			if (chatKeng != null) {
				// When the newest notice belongs to another user, the time is set to a single
				// space. That is not an empty string, so getView still passes it to
				// Timeutil.parseTime.
				if (chatKeng.getUid().equals(app.getUid())) {
					ch.setLastTime(chatKeng.getSendtime());
				} else {
					ch.setLastTime(" ");
				}
			}
			}
			// Always index 0, so the delete handlers can treat position 0 as "all notices".
			historys.add(0, ch);

			// 考勤卡通知
			ChatHistory ch2 = new ChatHistory();
			ch2.setType(4);
			if (cardParts.length > 1) {
				ch2.setRname("接送助手");
				ch2.setLastContent(cardParts[1]);
			} else {
				ch2.setRname("接送助手");
				ch2.setLastContent(cardParts[0]);
			}

			if(cardNotice.size()>0){
			ChatKeng chatKeng = cardNotice.get(0);
			if (chatKeng != null) {
				if (chatKeng.getUid().equals(app.getUid())) {
					ch2.setLastTime(chatKeng.getSendtime());
				} else {
					ch2.setLastTime(" ");
				}
			}
			}
			// Always index 1, matching the delete handlers' meaning of position 1 as "all
			// attendance records".
			historys.add(1, ch2);
		} else {

			// With no notice rows in the database at all, both pinned rows show placeholder text
			// and no time, which getView displays as an empty time label.
			ChatHistory ch = new ChatHistory();
			ch.setType(3);
			ch.setRname("通知助手");
			ch.setLastContent("暂无信息");

			historys.add(0, ch);

			ChatHistory ch2 = new ChatHistory();
			ch2.setType(4);
			ch2.setRname("接送助手");
			ch2.setLastContent("暂无信息");

			historys.add(1, ch2);
		}

		// canLoction comes from the last car query. The row goes to index 3 when
		// YouAnTongApp.group is set and to index 2 otherwise, the same slots the handler checks,
		// so the handler replaces this row rather than adding a second one.
		if (canLoction) {
			ChatHistory ch3 = new ChatHistory();
			ch3.setType(6);
			ch3.setRname("校车定位");
			ch3.setLastContent("点击查看校车位置信息");
			if (YouAnTongApp.group) {
				historys.add(3, ch3);
			} else {
				historys.add(2, ch3);
			}
		}
	}

	/**
	 * historys is created only when null, so an existing list survives a recreated view. groupList
	 * is always new here, and getGroup fills it in place. The emoticon text is loaded up front so
	 * getView can convert message text.
	 */
	private void initView() {
		chatListView = (ListView) chatLayout.findViewById(R.id.chat_list);
		chatListView.setSelector(R.drawable.bgbt);

		app = (YouAnTongApp) this.getActivity().getApplication();

		groupList = new ArrayList<Group>();
		if (historys == null) {
			historys = new ArrayList<ChatHistory>();
		}

		// 表情加载工具类
		FaceConversionUtil.getInstace().getFileText(getActivity());
	}

	/**
	 * 获取班车的列表
	 */
	private void getSchoolCarList() {

		// Requests every car for the user's company id, with car id 0.
		String url2 = "http://kaoqinapp.service.example/LBBService.asmx/GetAllCarByComid?comid="
				+ app.getComid() + "&carid=0";

		HttpUtils httpUtils2 = new HttpUtils();

		httpUtils2.send(HttpRequest.HttpMethod.GET, url2, null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failed request hides the car row; the handler message still goes out
						// so any existing row is removed.
						canLoction = false;
						handler.sendEmptyMessage(3);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {

							String result = responseInfo.result;

							// Keeps the text between the first '{' and the last '}', then the part
							// from the first '[' as a JSON array. For x{a:[b]}y that gives
							// "a:[b]", then "[b]".
							int start = result.indexOf("{");
							int end = result.lastIndexOf("}");
							result = result.substring(start + 1, end);

							if (result.contains("[")) {
								int st = result.indexOf("[");
								String json = result.substring(st);

								Gson gson2 = new Gson();
								Type lt2 = new TypeToken<List<SchoolCar>>() {
								}.getType();
								ArrayList<SchoolCar> schoolcarlist = gson2
										.fromJson(json, lt2);
								// Only the first car's type decides. "0", "1" and "2" enable the
								// car row and record the type; "3" or an empty type disables it;
								// any other value leaves canLoction as it was. An empty array
								// throws here, and the catch then disables the row.
								String s = schoolcarlist.get(0).getCartype();
								if ("0".equals(s) || "1".equals(s)
										|| "2".equals(s)) {
									canLoction = true;
									sorx = s;
								} else if("3".equals(s)||"".equals(s)){
									canLoction = false;
								}
							} else {
								canLoction = false;
							}
						} catch (Exception e) {
							canLoction = false;
						}

						// Sent on every success path so the handler always reconciles the car row
						// with the final canLoction.
						handler.sendEmptyMessage(3);
					}

				});

	}

	/**
	 * 获取对应联系人未读消息数量
	 * 
	 * @param id
	 * @return
	 */
	public int getUnReadMsg(String id) {

		// Counts offline records whose rId equals id. The count is not limited to the current uid.
		// Both tables are created first so the count works on a fresh database; a DbException
		// yields 0.
		if (app.db == null) {
			app.createDbUtil();
		}
		DbUtils unReadMsgDb = app.db;

		try {
			unReadMsgDb.createTableIfNotExist(OutlineRecord.class);
			unReadMsgDb.createTableIfNotExist(ChatKeng.class);
			return (int) unReadMsgDb.count(Selector
					.from(OutlineRecord.class).where("rId", "=", id));

		} catch (DbException e) {

			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 从数据库中得到会话历史
	 */
	private void getHistory() {
		// Loads the user's private chats (rows with a null group id) and folds offline records
		// into them. A record whose rId matches a row updates that row's preview, type, time and
		// avatar and saves it. A record with no match becomes a new saved row appended to the
		// list. The outer catch swallows any failure, so historys keeps whatever it last held.
		try {
			try {
				db.createTableIfNotExist(OutlineRecord.class);
			} catch (DbException e) {
				Log.e("ChatFragment", e.getMessage());
				e.printStackTrace();
			}

			long s1 = System.currentTimeMillis();

			try {
				// Checks for at least one row first; otherwise historys becomes a fresh empty list
				// rather than keeping the previous one.
				if (db.findFirst(Selector.from(ChatHistory.class).where("uid",
						"=", app.getUid())) != null) {

					// 查找数据库中的会话列表信息
					historys = db.findAll(Selector.from(ChatHistory.class)
							.where("uid", "=", app.getUid())
							.and("q_id","is",null));

					// 将会话列表信息按照时间顺序排列
					if (historys.size() != 0)
						sortHistorys();
				} else {
					historys = new ArrayList<ChatHistory>();
				}

			} catch (DbException e) {
				Log.e("ChatFragment", e.getMessage());
				e.printStackTrace();
			}

			// 从数据库中查找离线消息表
			outHistories = null;
			OutlineRecord outlineRecord = null;
			try {
				outlineRecord = db.findFirst(Selector.from(OutlineRecord.class)
						.where("uid", "=", app.getUid())
						.and("q_id","is",null));

			} catch (DbException e1) {
				Log.e("ChatFragment", e1.getMessage());
				e1.printStackTrace();
			}

			// 将离线消息加入到会话列表中
			if (outlineRecord != null) {

				try {
					outHistories = db.findAll(Selector
							.from(OutlineRecord.class).where("uid", "=",
									app.getUid()).and("q_id","is",null));
				} catch (DbException e1) {
					Log.e("ChatFragment", e1.getMessage());
					e1.printStackTrace();
				}

				// Example: rows A and B exist, offline records are for B and C. Record B updates
				// row B and stops scanning; record C matches nothing and is appended when the scan
				// reaches the last row.
				for (int i = 0; i < outHistories.size(); i++) {

					for (int j = 0; j < historys.size(); j++) {

						if (outHistories.get(i).getRId()
								.equals(historys.get(j).getRid())
								&& outHistories.get(i) != null
								&& historys.get(j) != null) {
							ChatHistory ch = historys.get(j);
							ch.setImgurl(getImageUrl(outHistories.get(i)
									.getRId()));
							ch.setLastContent(outHistories.get(i).getContent());
							ch.setType(outHistories.get(i).getType());
							ch.setLastTime(outHistories.get(i).getTime());
							ch.setUid(app.getUid());

							try {
								db.update(ch);
							} catch (DbException e) {
								e.printStackTrace();
							}
							break;
						} else {
							// This branch is reached only on the last index after every earlier
							// row failed to match, so each unmatched record is appended once.
							if (j == historys.size() - 1) {
								if (outHistories.get(i).getRId() != null) {
									ChatHistory newch = new ChatHistory();
									newch.setImgurl(getImageUrl(outHistories
											.get(i).getRId()));
									newch.setLastContent(outHistories.get(i)
											.getContent());
									newch.setType(outHistories.get(i).getType());
									newch.setLastTime(outHistories.get(i)
											.getTime());
									newch.setRid(outHistories.get(i).getRId());
									newch.setRname(outHistories.get(i)
											.getRName());
									newch.setUid(app.getUid());
									try {
										db.save(newch);
									} catch (DbException e) {
										Log.e("ChatFragment", e.getMessage());
										e.printStackTrace();
									}

									historys.add(newch);
								}
							}
						}
					}
					// When historys was empty the inner loop never ran, so the first record
					// creates a row here; later records then go through the normal scan.
					if (historys.size() == 0) {
						ChatHistory newch = new ChatHistory();
						newch.setImgurl(getImageUrl(outHistories.get(i)
								.getRId()));
						newch.setLastContent(outHistories.get(i).getContent());
						newch.setType(outHistories.get(i).getType());
						newch.setLastTime(outHistories.get(i).getTime());
						newch.setRid(outHistories.get(i).getRId());
						newch.setRname(outHistories.get(i).getRName());
						newch.setUid(app.getUid());
						try {
							db.save(newch);
						} catch (DbException e) {
							Log.e("ChatFragment", e.getMessage());
							e.printStackTrace();
						}

						historys.add(newch);
					}
				}

			}
		} catch (Exception e) {

		}

	}

	/**
	 * 获取群组对应的未读消息
	 * 
	 * @param q_id
	 * @return
	 */
	public int getUnReadGroupMsg(String q_id) {

		// Counts offline records for one group and the current user. The receiver uses this count
		// to light the group dot.
		if (app.db == null) {
			app.createDbUtil();
		}
		DbUtils unReadMsgDb = app.db;

		try {
			unReadMsgDb.createTableIfNotExist(OutlineRecord.class);
			return (int) unReadMsgDb.count(Selector.from(OutlineRecord.class)
					.where("q_id", "=", q_id).and("uid", "=", app.getUid()));
		} catch (DbException e) {

			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取联系人头像的地址
	 * 
	 * @param rid
	 * @return
	 */
	private String getImageUrl2(String rid) {

		// Looks for the avatar in memory: the user's own image first, then teachers, classmates
		// and friends in that order, returning the first uid match. It returns null when nothing
		// matches. On any exception, app is re-read from the activity and null is returned.
		String imgurl = null;

		try {

			if (app.getUid().equals(rid)) {
				imgurl = app.getImageUrl();
			} else {
				if (app.getTeachers() != null) {
					for (Teacher teacher : app.getTeachers()) {
						if (teacher.getUid().equals(rid))
							return teacher.getImageurl();
					}
				}
				if (app.getClassmates() != null) {
					for (Classmate classmate : app.getClassmates()) {
						if (classmate.getUid().equals(rid))
							return classmate.getImageurl();
					}
				}
				if (app.getFriends() != null) {
					for (Friend friend : app.getFriends()) {
						if (friend.getFriendID().equals(rid))
							return friend.getImageurl();
					}
				}
			}
		} catch (Exception e) {
			app = (YouAnTongApp) this.getActivity().getApplication();
		}
		return imgurl;
	}

	/**
	 * Sets a placeholder for loading, empty and failed images, and caches in memory and on disk.
	 * RGB_565 halves bitmap memory compared with ARGB_8888.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no) // 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.touxiangpic_047) // image连接地址为空时
				.showImageOnFail(R.drawable.no) // image加载失败
				.cacheInMemory(true) // 加载图片时会在内存中加载缓存
				.cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 获取联系人的头像地址
	 * 
	 * @param rid
	 * @return
	 */
	private String getImageUrl(String rid) {

		// Used when building rows from offline records; it reads the avatar address stored in the
		// contacts database for this user and contact.
		ContactsListDB cDb = new ContactsListDB(getActivity());

		return cDb.getImgurlByRid(app.getUid(), rid);
	}

	/**
	 * 获取家长参与的群组
	 */
	private void getGroup() {
		// Sends the user's id and, on a response containing an array, replaces groupList's
		// contents in place so the list later passed to GroupActivity is current. Message 1
		// reports success; message 2 (failure or no array) clears YouAnTongApp.group.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getUid());
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				"http://app2016.service.example/LBBService.asmx/GetMyGroup", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error,
							String msg) {

						handler.sendEmptyMessage(2);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						String s = "";

						try {
							// If no braces are found, substring throws and s stays empty.
							// indexOf("[") is then -1, which takes the message-2 path.
							int begin = result.indexOf("{");
							int end = result.lastIndexOf("}");

							s = result.substring(begin + 1, end);
						} catch (Exception e) {

						}

						if (s.indexOf("[") != -1) {

							int start = s.indexOf("[");
							String json = s.substring(start);
							Gson gson = new Gson();
							Type lt = new TypeToken<List<Group>>() {
							}.getType();
							ArrayList<Group> list = gson.fromJson(json, lt);

							groupList.clear();
							groupList.addAll(list);

							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);

						}

					}
				});
	}

	/**
	 * 设置消息时间的显示长度
	 */
	private void setTime() {
		for (int i = 0; i < historys.size(); i++) {
			if (historys.get(i).getLastTime() != null)
				historys.get(i).setLastTime(
						Timeutil.parseTime(historys.get(i).getLastTime()));
		}
	}

	/**
	 * 设置圆点的padding
	 * 
	 * @param v
	 */
	private void setDot(TextView v) {
		if (outcount < 10) {
			v.setPadding(2, 0, 2, 0);
		} else if (outcount < 100) {
			v.setPadding(0, 0, 0, 0);
		} else {
			v.setPadding(0, 1, 0, 1);
		}
	}

	/**
	 * 根据信息的类型跳转到对应界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Routes by row type: 3 and 4 open NoticeActivity, 5 opens GroupActivity with the groups
		// and 6 opens CarLocationActivity with sorx. Chat rows (types 0 to 2) do nothing here.
		if (historys.get(position).getType() == 3) {
			Intent intent = new Intent(this.getActivity(), NoticeActivity.class);
			intent.putExtra("type", "3");
			intent.putExtra("title", "通知列表");
			startActivity(intent);

			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		} else if (historys.get(position).getType() == 4) {
			Intent intent = new Intent(this.getActivity(), NoticeActivity.class);
			// The attendance row passes type "2" to NoticeActivity even though the row's own type
			// is 4.
			intent.putExtra("type", "2");
			intent.putExtra("title", "考勤信息列表");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		} else if (historys.get(position).getType() == 5) {
			Intent intent = new Intent(this.getActivity(), GroupActivity.class);
			// groupList is created as an ArrayList in initView, so this cast holds;
			// putParcelableArrayListExtra needs each Group to be Parcelable.
			intent.putParcelableArrayListExtra("group",
					(ArrayList) groupList);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		} else if (historys.get(position).getType() == 6) {
			Intent intent = new Intent(this.getActivity(), CarLocationActivity.class);
			intent.putExtra("sorx", sorx);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		}

	}

	/**
	 * 释放资源
	 */
	@Override
	public void onDestroyView() {
		// Matches the registration in onCreateView, so the receiver does not outlive the view it
		// updates.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	/**
	 * 向Fragment添加创建左滑菜单项的方法
	 */
	private SwipeMenuCreator createSwipeMenu() {
		SwipeMenuCreator creator;
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Create "Delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());

				// Set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0xF9, 0x3F, 0x25)));

				// Set item width
				deleteItem.setWidth(dp2px(90));

				// Set item icon
				deleteItem.setIcon(R.drawable.ic_delete);

				// Add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		return creator;

	}

	/**
	 * 将点设置为像素
	 * 
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		// Converts dp to pixels with the screen density; 90 dp at density 2.0 gives 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 设置fragment中左滑删除的点击事件
	 */
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Index 0 is the only swipe item, the delete button, and it uses the same position rules
		// as the context menu: positions 0 and 1 clear whole notice groups, higher positions
		// delete one row.
		switch (index) {
		case 0:
			if (position > 1) {
				try {
					db.delete(historys.get(position));
					historys.remove(position);
					adapter.notifyDataSetChanged();
				} catch (DbException e) {
					Log.e("ChatFragment", e.getMessage());
					e.printStackTrace();
				}
			} else if (position == 0) {
				deleteNotice(3);
			} else if (position == 1) {
				deleteNotice(4);
			}
		default:
			break;
		}
		return false;
	}

	/**
	 * 删除通知或者考勤信息
	 * 
	 * @param type
	 *            用于区别通知和考勤信息的标识（3/4）
	 */
	private void deleteNotice(final int type) {
		// Asks for confirmation before deleting every ChatKeng row of the given type for the
		// current user. On success the list is rebuilt in the usual order; on a DbException the
		// dialog message is changed and nothing else is refreshed.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		if (type == 3) {
			builder.setMessage("是否删除所有通知");
		} else if (type == 4) {
			builder.setMessage("是否删除所有考勤信息");
		}
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					db.delete(ChatKeng.class, WhereBuilder.b("uid", "=",
							app.getUid()).and("noticeType", "=", type));
				} catch (DbException e) {
					Log.e("ChatFragment", e.getMessage());
					((AlertDialog) dialog).setMessage("删除失败，请重试");
					e.printStackTrace();
					return;
				}

				((AlertDialog) dialog).setMessage("删除完成");
				// Same rebuild order as onResume, so the pinned rows come back at indexes 0 and 1
				// with updated previews.
				getHistory();
				sortHistorys();
				getNotice();
				adapter.notifyDataSetChanged();

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 群组是否有未读消息
	 */
	private boolean groupvisable = false;

	/**
	 * 处理群组和班车的查询结果
	 */
	private Handler handler = new Handler() {
		// Bound to the looper of the thread that created the fragment, so list changes from HTTP
		// results run there. Message 1 does nothing, message 2 clears the group flag and message 3
		// reconciles the car row.
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				break;
			case 2:

				// With the flag cleared, later car rows go to index 2 instead of 3.
				YouAnTongApp.group = false;

				break;
			case 3:
				// The car row is inserted only when canLoction is set. Any type-6 row already at
				// the target slot is removed first, so repeated results do not stack.
				ChatHistory ch = new ChatHistory();
				ch.setType(6);
				ch.setRname("校车定位");
				ch.setLastContent("点击查看校车位置信息");

				if (YouAnTongApp.group) {

					// Example: with the group flag set and rows notice, attendance, X, car, the
					// car row at index 3 is removed and re-added there only if canLoction still
					// holds.
					if (historys.size() > 3) {
						if (historys.get(3).getType() == 6)
							historys.remove(3);
					}
					if (canLoction)
						historys.add(3, ch);

				} else {
					if (historys.size() > 2) {
						if (historys.get(2).getType() == 6)
							historys.remove(2);
					}
					if (canLoction)
						historys.add(2, ch);
				}
				adapter.notifyDataSetChanged();
				break;

			}

		};

	};

	/**
	 * adapter，实现会话列表中各历史信息的显示
	 *
	 */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the field on every call, so a list swapped in by getHistory shows up after
			// notifyDataSetChanged.
			return historys.size();
		}

		@Override
		public Object getItem(int position) {
			return historys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the row's views only for new rows. The avatar is made square
			// at app.gethWidth() once per inflated view; recycled views reuse the holder from the
			// tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.layout_chatlist_listitem, null);

				holder = new ViewHolder();
				holder.pro = (CircleImageView) convertView
						.findViewById(R.id.chatlist_pro);
				holder.name = (TextView) convertView.findViewById(R.id.chatlits_name);
				holder.lt = (TextView) convertView.findViewById(R.id.chatlist_lt);
				holder.lc = (TextView) convertView
						.findViewById(R.id.chatlist_lastinfo);
				holder.xiaodian = (TextView) convertView
						.findViewById(R.id.chatlist_littlecurcle);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_med);
				holder.right = (ImageView) convertView
						.findViewById(R.id.chatlist_arrow);

				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) holder.pro
						.getLayoutParams();
				params.height = app.gethWidth();
				params.width = app.gethWidth();// 根据不同屏幕设置不同的头像大小（宽度等于高度）
				holder.pro.setLayoutParams(params);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Resets the avatar so a recycled view does not show the previous row's picture while
			// the new one loads.
			holder.pro.setImageResource(R.drawable.ic_empty);

			// Only chat rows (types 0 to 2) load a contact avatar; a null address shows the
			// default image. Notice and car rows set their own icons further down.
			if (historys.get(position).getType() == 0
					|| historys.get(position).getType() == 1
					|| historys.get(position).getType() == 2) {
				img = getImageUrl2(historys.get(position).getRid());
				if (img == null) {
					holder.pro.setImageResource(R.drawable.no);
				} else {
					imageLoader.displayImage(img, holder.pro, options);
				}
			}
			holder.name.setText(historys.get(position).getRname());

			// An empty time shows nothing; any other value, including a single space, goes through
			// Timeutil.parseTime.
			if (historys.get(position).getLastTime() != null
					&& !historys.get(position).getLastTime().equals("")) {
				holder.lt.setText(Timeutil.parseTime(historys.get(position)
						.getLastTime()));
			} else {
				holder.lt.setText("");
			}

			// The badge is hidden first and re-shown only where a row needs it, otherwise a
			// recycled view would keep another row's badge.
			holder.xiaodian.setVisibility(View.GONE);
			// Text messages have emoticon codes turned into images; image and voice messages show
			// a fixed label instead of their content.
			if (historys.get(position).getType() == 0) {
				SpannableString stringsend = FaceConversionUtil.getInstace()
						.getExpressionString(getActivity(),
								historys.get(position).getLastContent());
				holder.lc.setText(stringsend);
			}
			if (historys.get(position).getType() == 1) {
				holder.lc.setText("图片");

			}
			if (historys.get(position).getType() == 2) {
				holder.lc.setText("语音");
			}
			if (historys.get(position).getType() == 3) {
				holder.pro.setImageResource(R.drawable.chattongzhi);

				holder.lc.setText(historys.get(position).getLastContent());
				if (unReadNoticeCount != 0) {// 未读信息不为0时，标红点
					holder.xiaodian.setVisibility(View.VISIBLE);
					holder.xiaodian.setText(unReadNoticeCount + "");
				}
			} else if (historys.get(position).getType() == 4) {
				holder.pro.setImageResource(R.drawable.kaoqin);

				holder.lc.setText(historys.get(position).getLastContent());
				if (unReadCardNoticeCount != 0) {// 未读信息不为0时，标红点
					holder.xiaodian.setVisibility(View.VISIBLE);
					holder.xiaodian.setText(unReadCardNoticeCount + "");
				}
			} else if (historys.get(position).getType() == 5) {

				// The group row shows a dot with no number, driven by groupvisable.
				if (groupvisable) {
					holder.xiaodian.setVisibility(View.VISIBLE);
				} else {
					holder.xiaodian.setVisibility(View.GONE);
				}

			} else if (historys.get(position).getType() == 6) {
				holder.pro.setImageResource(R.drawable.carlocation);

				holder.lc.setText(historys.get(position).getLastContent());

			} else if (historys.get(position).getType() != 3) {
				if (outHistories != null) {
					for (OutlineRecord outHistory : outHistories) {

						if (outHistory.getRId().equals(
								historys.get(position).getRid())) {
							holder.xiaodian.setVisibility(View.VISIBLE);
							holder.xiaodian.setText(getUnReadMsg(outHistory
									.getRId()) + "");
							Log.i("ChatFragment","outhistory的内容："
											+ outHistory.getContent() + ";"
											+ outHistory.getRId() + ";"
											+ outHistory.getSId());
							break;
						}
					}
				}
			}
			return convertView;
		}

		/**
		 * 根据头像地址获取本地缓存路径，地址为空时返回默认的“no.gif”图片路径
		 * 
		 * @param position
		 * @return
		 */
		private String getlocal(int position) {
			String img = historys.get(position).getImgurl();
			if (img != null) {

				// The file name is taken from the last "/" of the URL, so a/b/c.png maps to
				// mnt/sdcard/calvibex/img/portrait/c.png.
				return "mnt/sdcard/calvibex/img/portrait"
						+ img.substring(img.lastIndexOf("/"));// 头像地址存在，则取对应的本地路径
			}
			return "mnt/sdcard/calvibex/img/portrait/no.gif";// 地址为空
		}

		/**
		 * 将待显示的控件填入holder以便复用
		 *
		 */
		class ViewHolder {
			CircleImageView pro;
			TextView name;
			TextView lt;
			TextView lc;
			TextView xiaodian;
			TextView tv;
			ImageView right;
		}

	}

	@Override
	public void onDestroy() {

		// Only logs; the receiver has already been released in onDestroyView.
		Log.i(this.getTag(), "ChatFragment destroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {

		Log.i(this.getTag(), "ChatFragment detach");
		super.onDetach();
	}

}
