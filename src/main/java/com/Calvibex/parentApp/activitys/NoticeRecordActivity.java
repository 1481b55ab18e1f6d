/*
 * Shows a paged list of notices fetched from a web service for the current user, using one of two
 * row layouts chosen by the "type" intent extra. Loading runs in three modes: a first load on
 * every resume, pull-to-refresh, and load-more when a screen-filling list is scrolled to the
 * bottom. Each mode resets or advances the shared page counter before the request. The network
 * callback trims the response to its JSON array, and parseJson fills noticeList. Unless app is
 * already null, each callback path ends by sending message 6 to the handler, which updates the
 * empty-state panel, notifies the adapter and closes the refresh and footer indicators.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.MyTextView2;
import com.Calvibex.parentApp.entrys.ChatKeng;
import com.Calvibex.parentApp.utils.VeDate;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeRecordActivity extends Activity implements OnScrollListener {
	/**
	 * Load modes passed to getMoreNoticeFromNet; they decide whether page resets, advances, or is
	 * rolled back, and whether parseJson clears or appends.
	 */
	private static final int FIRST_LOAD = 0;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	private TextView tx;
	private String type;
	
	private LinearLayout ll_notice;
	private ImageView back;
	private PtrClassicFrameLayout ptrFrame;
	private ProgressBar bar;
	private Bitmap bm;
	private LinearLayout pl;

	private ListView lv_notice;
	private List<ChatKeng> noticeList;

	private YouAnTongApp app;
	private MyNoticeAdapter adapter;
	private TextView footerTextView;
	/**
	 * Set on every onScroll and read in onScrollStateChanged, so it reflects the last scroll
	 * position when scrolling stops.
	 */
	boolean isBottom;

	/**
	 * One-based page number shared by all requests; a load-more that fails or returns nothing
	 * decrements it again so the same page is requested next time.
	 */
	private int page = 1;// 当前页
	/**
	 * Set to 4 when type is "2", otherwise 3; it selects the row layout in the adapter and is
	 * stamped on every parsed ChatKeng.
	 */
	private int noticeType;
	private BitmapUtils bitmaputils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticerecord);
		type = getIntent().getStringExtra("type");

		initViews();
	}

	private void initViews() {
		app = (YouAnTongApp) getApplication();
		pl = (LinearLayout) findViewById(R.id.notice_pl);
		bar = (ProgressBar) findViewById(R.id.notice_pb);
		tx = (TextView) findViewById(R.id.notice_tx);
		lv_notice = (ListView) findViewById(R.id.noticelistview);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.notice_ptrlayout);
		ll_notice = (LinearLayout) findViewById(R.id.ll_noticeredord);
		back = (ImageView) findViewById(R.id.back);
		
		// The intent must carry a "type" extra, since equals is called on it directly.
		if (type.equals("2")) {
			noticeType = 4;
			ll_notice.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			noticeType = 3;
			ll_notice.setBackgroundColor(getResources().getColor(R.color.divider_color));
		}
		

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
			}
		});

		bitmaputils = new BitmapUtils(this);
		setptr();
		lv_notice.setOnScrollListener(this);
		noticeList = new ArrayList<ChatKeng>();
		// Registered with the application here and removed in onDestroy.
		app.addActivity(this);
		LinearLayout layout = setfooterView();
		// The footer is attached here, before onResume sets the adapter, and is shown only while a
		// load-more request is running.
		lv_notice.addFooterView(layout);
	}

	private void setptr() {
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The value 1 equals REFRESH, so a pull resets page to 1 and parseJson replaces
				// the list instead of appending.
				getMoreNoticeFromNet(1);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler
						.checkContentCanBePulledDown(frame, content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		// With this false, the refresh starts when the finger is released past the threshold, not
		// as soon as the threshold is crossed.
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter == null) {
			adapter = new MyNoticeAdapter();
		}
		// onResume runs on every return to this screen, so each return reloads page 1 and replaces
		// the current list.
		lv_notice.setAdapter(adapter);
		getMoreNoticeFromNet(FIRST_LOAD);
	}

	private LinearLayout setfooterView() {
		LinearLayout layout = new LinearLayout(this);
		LayoutParams params = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);

		footerTextView = new TextView(this);
		footerTextView.setText("加载中...");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(14);
		layout.addView(footerTextView);
		return layout;
	}

	private void getMoreNoticeFromNet(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("type", type);
		params.addBodyParameter("num", "10");
		if (mode == FIRST_LOAD || mode == REFRESH) {// 初次加载或者下拉刷新
			page = 1;
		}
		// Example: after two load-mores page is 3; if the third response is empty or fails, page
		// goes back to 2.
		if (mode == LOADMORE) {// 加载更多
			page = page + 1;
		}
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app.service.example/LBBService.asmx/GetAllOldNoticeByRid",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (app == null) {
							return;
						}
						String result = responseInfo.result;
						String s1 = "";
						try {
							 // Keeps the text from four characters after the first '{' up to the
							 // last '}'. If those bounds are invalid, the exception is swallowed
							 // and s1 stays empty, which sends the code to the no-data branch
							 // below.
							 s1 = result.substring(
									result.indexOf("{") + 4,
									result.lastIndexOf("}"));
						} catch (Exception e) {
						}
						// Only text containing '[' is treated as a JSON array; anything else
						// counts as no data.
						if (s1.indexOf("[") != -1) {
							parseJson(s1, mode);
						} else {
							if (mode == LOADMORE) {
								page = page - 1;
							}
							handler.sendEmptyMessage(6);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mode == LOADMORE) {
							page = page - 1;
						}
						handler.sendEmptyMessage(6);
						Toast.makeText(NoticeRecordActivity.this, "获取通知列表失败", 0)
								.show();
					}
				});

	}

	private void parseJson(String s, int mode) {
		// First load and refresh replace the list; load-more appends the new page to the existing
		// entries.
		if (mode == REFRESH || mode == FIRST_LOAD) {
			noticeList.clear();
		}
		try {
			JSONArray array = new JSONArray(s);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ChatKeng nn = new ChatKeng();
				nn.setAddtime(object.getString("addtime"));
				nn.setId(object.getString("id"));
				nn.setSendid(object.getString("sendid"));
				nn.setImageurl(object.getString("imageurl"));
				nn.setScontent(object.getString("scontent"));
				nn.setSendname(object.getString("sendname"));
				nn.setType(object.getString("type"));
				nn.setSendtime(object.getString("sendtime"));
				// The uid and noticeType come from the app and activity, not from the JSON.
				nn.setUid(app.getUid());
				nn.setNoticeType(noticeType);
				noticeList.add(nn);
			}
			// An empty page on load-more undoes the increment, so a later scroll to the bottom
			// asks for the same page again.
			if (mode == LOADMORE && array.length() == 0) {
				page = page - 1;
			}
			handler.sendEmptyMessage(6);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * Runs on the main thread, so network and parsing results reach the views through message 6,
	 * the only code it handles.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				// A non-empty list hides the placeholder panel; an empty one hides the spinner and
				// shows the placeholder image instead.
				if (noticeList.size() > 0) {
					pl.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.GONE);
					// The placeholder is decoded only once and cached in bm, which onDestroy
					// recycles.
					if (bm == null) {
						InputStream is = getResources().openRawResource(
								R.drawable.nocontent);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						// inSampleSize 2 halves width and height, so the bitmap holds a quarter of
						// the full pixel count.
						options.inSampleSize = 2; // 宽高缩小为原来的二分之一
						bm = BitmapFactory.decodeStream(is, null, options);
						try {
							is.close();
						} catch (IOException e) {
						}
					}
					BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
					pl.setBackgroundDrawable(bd);
					tx.setText("");
				}
				adapter.notifyDataSetChanged();
				ptrFrame.refreshComplete();
				footerTextView.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More pages are requested only when scrolling stops at the bottom and the rows fill the
		// list, so a short first page never triggers paging.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
			if (isFullScreen()) {
				footerTextView.setVisibility(View.VISIBLE);
				getMoreNoticeFromNet(LOADMORE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer. Example: first 5, visible 6, total 11 gives true,
		// because the footer row is on screen.
		isBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);
	}

	// 判断listview是否满屏
	private boolean isFullScreen() {
		// Only the child views currently laid out are summed, not every adapter row.
		int allItemHeight = 0;
		for (int i = 0; i < lv_notice.getChildCount(); i++) {
			allItemHeight += lv_notice.getChildAt(i).getHeight();
		}
		if (allItemHeight >= lv_notice.getHeight()) {
			return true;
		} else {
			return false;
		}

	}

	class MyNoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// noticeType is fixed for the life of the activity, so a recycled convertView always
			// has the layout this branch expects.
			if (noticeType == 4) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = View.inflate(getApplicationContext(),
							R.layout.item_notices, null);
					holder = new ViewHolder();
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
				try {
					// The image is shown only for a non-empty URL; tapping it opens
					// ShowImageActivity with a one-element URL array and index 0.
					if (!noticeList.get(position).getImageurl().equals("")
							&& noticeList.get(position).getImageurl() != null) {
						holder.img.setVisibility(View.VISIBLE);
						bitmaputils.display(holder.img, noticeList
								.get(position).getImageurl());
						holder.img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String[] imageUrls = { noticeList
										.get(position).getImageurl() };
								startActivity(new Intent(
										NoticeRecordActivity.this,
										ShowImageActivity.class)
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
										.putExtra("photoUrl", imageUrls)
										.putExtra("index", 0));
								overridePendingTransition(R.anim.zoomin, 0);

							}
						});
					} else {
						holder.img.setVisibility(View.GONE);
					}
					holder.noticeauthor.setText(" 接送人 :"
							+ noticeList.get(position).getSendname());
					// scontent is split on '|'. Example "A|B": this layout shows "B" as the title,
					// and a single segment leaves the title empty.
					String[] s = noticeList.get(position).getScontent()
							.split("\\|");
					if (s.length > 1) {
						holder.noticetitle.setText(s[1]);
					} else {
						holder.noticetitle.setText("");

					}
					String timeString = noticeList.get(position).getSendtime()
							.trim();
					// The raw time is set first, so it stays visible if the reformatting below
					// throws and the exception is swallowed.
					holder.noticetime.setText(timeString);

					// The time is parsed and re-formatted by VeDate, the part before the first
					// space is split on '-', and elements 1 and 2 are shown as "x/y".
					String[] date = VeDate
							.dateToStrLong(VeDate.strToDateLong(timeString))
							.split(" ")[0].split("-");
					date[0] = date[0].substring(2, 4);
					holder.noticetime.setText(date[1] + "/" + date[2]);
				} catch (Exception e) {
				}

			} else if (noticeType == 3) {

				ViewHolder holder;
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
							+ noticeList.get(position).getSendname());
					String[] s = noticeList.get(position).getScontent()
							.split("\\|");
					// Example "A|B": title "A", content "B"; without a '|', the whole text goes to
					// content and the title is empty.
					if (s.length > 1) {
						holder.noticetitle.setText(s[0]);
						holder.noticecontent.setText(s[1]);
					} else {
						holder.noticetitle.setText("");
						holder.noticecontent.setText(s[0]);
					}
					String timeString = noticeList.get(position).getSendtime()
							.trim();
					holder.noticetime.setText(timeString);
					String[] date = VeDate
							.dateToStrLong(VeDate.strToDateLong(timeString))
							.split(" ")[0].split("-");
					date[0] = date[0].substring(2, 4);
					// Same reformatting as the other layout, with a label prefix; the raw time
					// remains if it fails.
					holder.noticetime.setText("时间：" + date[1] + "/" + date[2]);
				} catch (Exception e) {
					
				}
			}

			return convertView;
		}

		/**
		 * Holds view references for one row, shared by both layouts; fields a layout does not fill
		 * stay null.
		 */
		class ViewHolder {
			TextView noticetitle;
			MyTextView2 noticetitle2;
			TextView noticeauthor;
			ImageView img;
			TextView noticetime;
			TextView noticecontent;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the cached placeholder bitmap created by the handler.
		if (bm != null) {
			bm.recycle();
		}
		// Drops any pending message 6 so the handler does not touch views after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		app.removeActivity(this);
		// A response arriving after this sees app as null and returns at the start of onSuccess.
		app = null;
	}

}
