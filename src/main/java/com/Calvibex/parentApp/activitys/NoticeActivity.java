/*
 * Shows a list of notices of one kind for the current user, loaded either from the local xUtils
 * database or by a POST to the notice service, with pull-to-refresh and long-press deletion. The
 * intent's "type" picks noticeType (4 for "2", else 3), which chooses the row layout and filters
 * database queries along with the user id. Network results are parsed into ChatKeng objects,
 * sorted newest first and written to the database on a worker thread. The handler then refreshes
 * the list and progress views on the main thread. Leaving the screen marks stored notices of this
 * kind as read.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.MyTextView2;
import com.Calvibex.parentApp.entrys.ChatKeng;
import com.Calvibex.parentApp.utils.VeDate;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {
	private ListView noticelistview;
	private List<ChatKeng> notices;
	private MyNoticeAdapter adapter;
	private PtrClassicFrameLayout ptrFrame;
	private LinearLayout pblayout;
	private ProgressBar bar;
	private TextView text, topTitle;
	private YouAnTongApp app;
	private DbUtils db;
	private ImageView noticeBack, record;
	private LinearLayout ll_notice;
	/**
	 * Endpoint posted to by getNoticeFromNet; its response is unwrapped with fixed character
	 * offsets in onSuccess before JSON parsing.
	 */
	private String url = "http://app.school-service.example/LBBService.asmx/GetAllNoticeByRid0129";
	private int page = 0;
	private boolean recentWeek = true;
	private BitmapUtils bitmaputils;
	BitmapDisplayConfig config;
	/**
	 * Intent extra "where": 1, the default, loads from the database; any other value loads from
	 * the network with mode 7.
	 */
	private int where = 1;
	private String type;
	private String title;
	/**
	 * 4 when the intent type is "2", otherwise 3. It chooses the row layout, is stored on each
	 * parsed notice, and scopes the queries, the delete and the read-flag update.
	 */
	private int noticeType;
	ImageLoader imageloader;
	DisplayImageOptions options;
	/**
	 * Runs UI updates on the main thread for messages sent by the network callback, the save
	 * thread and checkURL. Codes 6 and 7 end loading and refresh the list, 7 also closes the
	 * pull-to-refresh header, and 4115 and 4118 show error or empty texts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by checkURL after a 200 response, carrying the row's holder so its image view
			// is shown from the main thread.
			case 20:
				MyNoticeAdapter.ViewHolder hodler = (MyNoticeAdapter.ViewHolder) msg.obj;
				hodler.img.setVisibility(View.VISIBLE);
				break;
			case 6:
				// With nothing loaded, the progress bar hides and the text becomes a reload
				// prompt; tapping that text calls getNoticeFromNet(7).
				if (notices.size() == 0) {
					bar.setVisibility(View.GONE);
					text.setText("啥也没有,点击重新加载");
				} else {
					pblayout.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				dismissProgressDialog();
				break;
			case 7:
				ptrFrame.refreshComplete();
				if (notices.size() > 0) {
					pblayout.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				dismissProgressDialog();

				break;
			case 4115:
				bar.setVisibility(View.GONE);
				text.setText("网络异常");
				ptrFrame.refreshComplete();
				break;
			case 4118:
				if (notices.size() == 0) {
					bar.setVisibility(View.GONE);
					text.setText("啥也没有");

				} else {
					pblayout.setVisibility(View.GONE);
				}
				ptrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "没有新的通知",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_notice);

		notices = new ArrayList<ChatKeng>();

		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		// The shared DbUtils is created lazily on the application object. The table must exist
		// before getdateFromDB and the save thread query ChatKeng.
		if (app.db == null) {
			app.createDbUtil();
		}

		db = app.db;
		try {
			db.createTableIfNotExist(ChatKeng.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		bitmaputils = new BitmapUtils(this);
		config = new BitmapDisplayConfig();
		// Rows whose image URL fails to load through BitmapUtils show the nophoto resource
		// instead.
		config.setLoadFailedDrawable(new BitmapDrawable(
				getBitmapFromResources(NoticeActivity.this, R.drawable.nophoto)));
		where = getIntent().getIntExtra("where", 1);
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");

		initView();

		// noticeType has to be set here, before the load below, because the queries and the
		// adapter's branch depend on it.
		if (type.equals("2")) {
			noticeType = 4;
			ll_notice.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			noticeType = 3;
			ll_notice.setBackgroundColor(getResources().getColor(
					R.color.divider_color));
		}
		initImageLoader();

		topTitle.setText("" + title);
		if (notices == null) {
			notices = new ArrayList<ChatKeng>();
		}

		if (where == 1)
			getdateFromDB();
		else {
			getNoticeFromNet(7);// 网络加载
		}
		registerForContextMenu(noticelistview);
		noticelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// hintShown is static on the application class, so the long-press hint appears
				// once per process rather than once per screen.
				if (YouAnTongApp.hintShown == 0) {
					Toast.makeText(NoticeActivity.this, "长按可以删除单条通知", 0).show();
					YouAnTongApp.hintShown = 1;
				}
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		noticelistview = (ListView) findViewById(R.id.noticelistview);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.notice_ptrlayout);
		pblayout = (LinearLayout) findViewById(R.id.progress_layout);
		bar = (ProgressBar) findViewById(R.id.progress_bar);
		text = (TextView) findViewById(R.id.progress_text);
		ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
		noticeBack = (ImageView) findViewById(R.id.noticeBack);
		topTitle = (TextView) findViewById(R.id.noticeTitle);
		record = (ImageView) findViewById(R.id.record);
		record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(NoticeActivity.this,
						NoticeRecordActivity.class);
				i.putExtra("type", type);
				Log.d("哈哈666", type);
				startActivity(i);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);

			}
		});
		noticeBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
			}
		});
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getNoticeFromNet(7);// 网络加载
			}
		});
		if (adapter == null) {
			adapter = new MyNoticeAdapter();
		}
		noticelistview.setAdapter(adapter);
		setptr();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.noticemenu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		// The row is deleted from the database before it leaves the list, because info.position
		// indexes the same object only until the removal. Message 6 then refreshes the adapter and
		// shows the empty prompt if this was the last item.
		case R.id.action_delete:
			try {
				db.delete(notices.get(info.position));
			} catch (DbException e) {
				e.printStackTrace();
			}
			notices.remove(info.position);
			handler.sendEmptyMessage(6);
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void initImageLoader() {
		imageloader = ImageLoader.getInstance();

		// One default drawable covers loading, empty URI and failure. Images are cached in memory
		// and on disk and decoded as RGB_565, which uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	// 设置ptr参数
	private void setptr() {
		// Every pull that passes checkCanDoRefresh reloads with mode 7, which replaces the whole
		// list.
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getNoticeFromNet(7);// 网络加载
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Resistance 1.7 makes the header move slower than the finger. A pull past 1.2 times the
		// header height triggers the refresh, and setPullToRefresh(false) makes it fire on release
		// rather than as soon as that distance is crossed.
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 从网络获取数据列表
	private void getNoticeFromNet(final int mode) {

		// This dialog is closed by handler messages 6 or 7, which the callbacks below send when
		// they finish.
		showProgressDialog("加载中,请稍后...");
		RequestParams params = new RequestParams();
		// Body fields: the user id as rid, the company id, the notice type from the intent and the
		// stored password as synnum.
		params.addBodyParameter("rid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("type", type);
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						recentWeek = false;
						String result = responseInfo.result;
						String s1 = "";
						// 截取响应外层包裹中的JSON数组
						try {
							// Keeps the text from four characters after the first '{' up to, but
							// not including, the last '}'. Any exception, such as a missing brace
							// giving a bad index, leaves s1 empty, so the check below sends mode
							// without parsing.
							s1 = result.substring(result.indexOf("{") + 4,
									result.lastIndexOf("}"));
						} catch (Exception e) {
						}
						// Only text containing '[' reaches the JSON parser; anything else just
						// ends the loading state.
						if (s1.indexOf("[") != -1) {
							parseJson(s1, mode);
						} else {
							handler.sendEmptyMessage(mode);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(mode);
						Toast.makeText(NoticeActivity.this, "获取通知列表失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 将下载的JSON转化为实体类
	private void parseJson(String s, final int mode) {
		// Mode 7 is a full reload: the in-memory list is cleared here, and the stored rows of this
		// type and user are deleted in the save thread.
		if (mode == 7) {
			notices.clear();
		}
		try {
			JSONArray array = new JSONArray(s);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ChatKeng nn = new ChatKeng();
				// getString throws JSONException on any missing key, which abandons the rest of
				// the batch at the catch below while keeping the items already added.
				nn.setAddtime(object.getString("addtime"));
				nn.setId(object.getString("id"));
				nn.setSendid(object.getString("sendid"));
				nn.setImageurl(object.getString("imageurl"));
				nn.setScontent(object.getString("scontent"));
				nn.setSendname(object.getString("sendname"));
				nn.setType(object.getString("type"));
				nn.setSendtime(object.getString("sendtime"));
				// Each notice is tagged with the current user id and noticeType, so the filters in
				// getdateFromDB and the save thread match it later.
				nn.setUid(app.getUid());

				nn.setNoticeType(noticeType);
				notices.add(nn);
			}
			Log.d("哈哈", "" + notices.size());
			for (int j = 0; j < notices.size(); j++) {
				Log.d("哈哈", notices.get(j).getSendtime());
				Log.d("哈哈666", notices.get(j).getAddtime());
			}
			sortNotices();
			// The worker thread iterates its own copy, so later changes to notices on the main
			// thread, such as a delete or another reload, do not affect it.
			final List<ChatKeng> toSave = new ArrayList<ChatKeng>(notices);
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						if (mode == 7) {
							db.delete(ChatKeng.class,
									WhereBuilder.b("noticeType", "=",
											noticeType).and("uid", "=",
											app.getUid()));
						}

						for (ChatKeng chatKeng : toSave) {
							List<ChatKeng> list = new ArrayList<ChatKeng>();
							// A notice is skipped when a stored row already has the same sendtime,
							// noticeType and uid. Sendtime therefore acts as the duplicate key:
							// two notices sent in the same second keep only the first.
							list = db.findAll(Selector.from(ChatKeng.class)
									.where("sendtime", "=",
											chatKeng.getSendtime())
									.and("noticeType", "=", noticeType)
									.and("uid", "=", app.getUid()));
							if (!(list.size() == 0 || list == null)) {
								continue;
							}
							db.saveOrUpdate(chatKeng);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					handler.sendEmptyMessage(7);
				}
			}).start();

		} catch (JSONException e) {
			e.printStackTrace();
			// On bad JSON the handler gets mode; with mode 7 the list may already be cleared and
			// partly refilled.
			handler.sendEmptyMessage(mode);
		}

	}

	// 从数据库获取数据
	private void getdateFromDB() {
		try {
			// Rows are appended, not replaced; this runs once from onCreate, right after the list
			// is created empty.
			List<ChatKeng> tmp = db.findAll(Selector.from(ChatKeng.class)
					.where("uid", "=", app.getUid())
					.and("noticeType", "=", noticeType));
			notices.addAll(tmp);
			sortNotices();
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Message 6 shows the empty prompt; with data, the progress layout is hidden directly.
		if (notices.size() == 0) {
			handler.sendEmptyMessage(6);
		} else {
			pblayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void sortNotices() {

		// Sorts by sendtime, newest first. With left at 2000 ms and right at 1000 ms the
		// difference is positive, compare returns -1, and left goes first. A sendtime that fails
		// to parse counts as 0 and so sorts after parseable ones.
		Collections.sort(notices, new Comparator<ChatKeng>() {

			@Override
			public int compare(ChatKeng lhs, ChatKeng rhs) {
				int result = 0;
				try {
					long leftLong = dateParseToSeconds(lhs.getSendtime());
					long rightLong = dateParseToSeconds(rhs.getSendtime());
					if (leftLong - rightLong < 0)
						result = 1;
					else if (leftLong - rightLong > 0)
						result = -1;

				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

		});
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" with a new formatter on each call and returns milliseconds
	 * since the epoch from Date.getTime. Unparseable text logs the error and yields 0.
	 */
	public long dateParseToSeconds(String date) {
		SimpleDateFormat fomatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long Time = 0;
		try {
			Time = fomatter.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Time;
	}

	/**
	 * Builds rows straight from notices; getCount is its size, so the list and
	 * notifyDataSetChanged go together.
	 */
	class MyNoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// noticeType is fixed for the activity, so recycled convertViews always come from the
			// same branch and their ViewHolder tag matches the layout.
			if (noticeType == 4) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = View.inflate(getApplicationContext(),
							R.layout.item_notices, null);
					holder = new ViewHolder();
					holder.layout_notice = (LinearLayout) convertView
							.findViewById(R.id.layout_notice);
					holder.noticeauthor = (TextView) convertView
							.findViewById(R.id.notice_author);
					holder.noticetitle = (TextView) convertView
							.findViewById(R.id.notice_title);
					holder.noticetime = (TextView) convertView
							.findViewById(R.id.notice_time);
					holder.img = (ImageView) convertView
							.findViewById(R.id.img_src_notice);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Exceptions in this block are swallowed, so a bad notice leaves its row partly
				// filled instead of stopping the list.
				try {
					// Rows without an image URL hide the image view; otherwise BitmapUtils loads
					// it, falling back to nophoto through config.
					if (!TextUtils.isEmpty(notices.get(position).getImageurl())) {
						holder.img.setVisibility(View.VISIBLE);

						bitmaputils.display(holder.img,
								notices.get(position).getImageurl(), config);
					} else {
						holder.img.setVisibility(View.GONE);
					}
					holder.noticeauthor.setText(" 接送人 :"
							+ notices.get(position).getSendname());
					// scontent is split on '|'. For "A|B" this layout shows "B" as the title; with
					// no '|' the title is blank.
					final String[] s = notices.get(position).getScontent()
							.split("\\|");
					if (s.length > 1) {
						holder.noticetitle.setText(s[1]);
					} else {
						holder.noticetitle.setText("");

					}

					// Tapping the row opens ShowImageActivity with that title text and a
					// one-element URL array starting at index 0.
					holder.layout_notice
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String[] imageUrls = { notices
											.get(position).getImageurl() };
									startActivity(new Intent(
											NoticeActivity.this,
											ShowImageActivity.class)
											.setFlags(
													Intent.FLAG_ACTIVITY_NEW_TASK)
											.putExtra("content", s.length > 1 ? s[1] : "")
											.putExtra("photoUrl", imageUrls)
											.putExtra("index", 0));
									overridePendingTransition(R.anim.zoomin, 0);
								}
							});
					String timeString = notices.get(position).getSendtime()
							.trim();
					holder.noticetime.setText(notices.get(position)
							.getSendtime());
					String[] date = VeDate.dateToStrLong(
							VeDate.strToDateLong(timeString)).split(" ")[0]
							.split("-");
					date[0] = date[0].substring(2, 4);

				} catch (Exception e) {
				}

			} else if (noticeType == 3) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = View.inflate(getApplicationContext(),
							R.layout.layout_dynamic_classnews_listitem, null);
					holder = new ViewHolder();

					holder.noticeauthor = (TextView) convertView
							.findViewById(R.id.news_teachername);
					holder.noticetitle = (TextView) convertView
							.findViewById(R.id.news_title);
					holder.noticecontent = (TextView) convertView
							.findViewById(R.id.news_content);
					holder.noticetime = (TextView) convertView
							.findViewById(R.id.news_lasttiem);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				try {
					holder.noticeauthor.setText("发布人  "
							+ notices.get(position).getSendname());
					// Here "A|B" gives title A and content B, while a single part goes into the
					// content with an empty title.
					String[] s = notices.get(position).getScontent()
							.split("\\|");
					if (s.length > 1) {
						holder.noticetitle.setText(s[0]);
						holder.noticecontent.setText(s[1]);

					} else {
						holder.noticetitle.setText("");
						holder.noticecontent.setText(s[0]);
					}
					String timeString = notices.get(position).getSendtime()
							.trim();
					holder.noticetime.setText(notices.get(position)
							.getSendtime());
					// The sendtime is parsed by VeDate, reformatted and its date part split on
					// '-', so parts [yyyy, MM, dd] display as MM/dd after the time label,
					// replacing the raw time set just above.
					String[] date = VeDate.dateToStrLong(
							VeDate.strToDateLong(timeString)).split(" ")[0]
							.split("-");
					date[0] = date[0].substring(2, 4);
					holder.noticetime.setText("时间：" + date[1] + "/" + date[2]);
				} catch (Exception e) {
				}

			}
			return convertView;
		}

		/**
		 * One holder class serves both layouts; only the fields the branch looked up are set, and
		 * the rest stay null.
		 */
		class ViewHolder {
			TextView noticeauthor, noticetime, noticetitle;
			TextView noticecontent;
			MyTextView2 noticetitle2;
			ImageView img;
			LinearLayout layout_notice;
		}

	}

	// 从资源文件中获取图片
	private Bitmap getBitmapFromResources(Activity act, int resId) {
		Resources res = act.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}

	/**
	 * Requests the URL on a new thread and, only on HTTP 200, posts message 20 with the holder so
	 * the image view is shown on the main thread. It returns false at once, before the request
	 * completes. Errors print the last code, which stays 1111111 if no response code was read.
	 */
	public boolean checkURL(final String url, final MyNoticeAdapter.ViewHolder hodler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection conn;
				int code = 1111111;
				try {
					URL uu = new URL(url);
					conn = (HttpURLConnection) uu.openConnection();
					code = conn.getResponseCode();
					Message msg = Message.obtain();
					if (code == 200) {
						msg.what = 20;
						msg.obj = hodler;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					System.out.println(code);
					e.printStackTrace();
				}
			}
		}).start();
		return false;
	}

	@Override
	protected void onPause() {
		// 将通知标记为已读
		try {
			// Each pause marks every unread stored notice of this noticeType as read through raw
			// SQL on the notice table. A failure is logged and onPause still completes.
			db.execNonQuery("update notice set readFlag = 1 where readFlag = 0 and noticeType = "
					+ noticeType);
		} catch (DbException e) {
			Log.i("NoticeActivity", "更新数据库失败" + e.getMessage());
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the app.addActivity registration made in onCreate.
		app.removeActivity(this);
	}

}
