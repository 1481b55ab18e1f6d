/*
 * Shows a class discussion list for the current user: rows come first from a local database cache
 * filtered by uid, and only when that is empty from a POST request to a web service.
 * startAccessInternet is the one fetch path for first load, pull-to-refresh and load-more. Its
 * callback merges results into the shared bbs list and the cache, then posts LOADDOWN to the
 * handler, which hides the progress layout, ends the refresh and redraws the adapter.
 * dispatchTouchEvent tracks the drag angle to decide whether pull-to-refresh may start, and scroll
 * callbacks trigger paging when the list rests at its end. Swipe-deleting a row calls a delete
 * service and, on success, drops the row from the cache and the list.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.BBS;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BbsActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "BBS";

	/**
	 * Set in init; supplies the uid, class id and password used by every request and query here.
	 */
	private YouAnTongApp application;
	// 刷新加载更多的标志
	private static final int REFRESH = 0x10010;
	private static final int LOADMORE = 0x10011;
	private static final int ONCREATE = 0x10012;
	/**
	 * Handler message codes; they share one switch with LOADDOWN (0), so all three values must
	 * stay distinct.
	 */
	private static final int DELETESUCCESS = 1;
	private static final int NONET = 2;

	private static final String DeleteBBS = "http://school.example/LBBService.asmx/deleteBBSbyId";

	private LinearLayout pblayout;
	private PtrClassicFrameLayout ptrFrame;
	private SwipeMenuListView listView;
	private BbsAdapter adapter;
	/**
	 * Backs the adapter row for row. It is filled from the database in init, then changed by the
	 * fetch callback and by a successful delete.
	 */
	private List<BBS> bbs;
	private Button sendSpeech;
	private TextView footerTextView;
	/**
	 * Last page number requested. Load-more bumps it before sending and rolls it back on failure;
	 * a refresh that replaces the list resets it to 1.
	 */
	private int page = 1;
	private int MODEL;
	/**
	 * Written by dispatchTouchEvent from the drag angle and read by checkCanDoRefresh to allow or
	 * block a pull.
	 */
	private boolean canDoRefreash;

	private DbUtils db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_bbs);
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		// The database helper must exist before init, which reads the cache through db.
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;

		// init must run first because it looks up listView. The footer is added here, once, rather
		// than in onResume.
		init();
		LinearLayout footerView = setfooterView();
		listView.addFooterView(footerView);
	}

	@Override
	protected void onResume() {

		// The adapter is built once and reused, but it, the swipe menu creator and the menu
		// listener are reattached on every resume.
		if (adapter == null) {
			adapter = new BbsAdapter();
		}
		listView.setAdapter(adapter);
		SwipeMenuCreator cr = createSwipeMenu();
		listView.setMenuCreator(cr);
		listView.setOnMenuItemClickListener(this);
		super.onResume();
	}

	private void init() {

		application = (YouAnTongApp) getApplication();
		pblayout = (LinearLayout) findViewById(R.id.bbs_pblayout);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.bbs_ptrlayout);
		listView = (SwipeMenuListView) findViewById(R.id.bbs_listview);
		sendSpeech = (Button) findViewById(R.id.bbs_send_speech);
		sendSpeech.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		setptr();
		try {
			// Loads only this user's cached rows, matched by uid.
			db.createTableIfNotExist(BBS.class);
			bbs = db.findAll(Selector.from(BBS.class).where(
					WhereBuilder.b("uid", "=", application.getUid())));
		} catch (DbException e) {
			e.printStackTrace();
		}

		// An empty cache starts the first fetch and keeps the progress layout up until LOADDOWN
		// arrives. Otherwise cached rows show at once and no request is made.
		if (bbs.size() == 0) {
			startAccessInternet(ONCREATE);
		} else {
			pblayout.setVisibility(View.GONE);
		}

	}

	private void setptr() {
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startAccessInternet(REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// If the last move was mostly horizontal, the pull is refused so swiping a row
				// cannot start a refresh. Otherwise the library's check applies, which allows a
				// pull only when the content is scrolled to its top.
				if (!canDoRefreash) {
					return canDoRefreash;
				}
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		ptrFrame.setLastUpdateTimeRelateObject(this);
	}

	private void startAccessInternet(int refresh) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("classid", application.getClassid());
		params.addBodyParameter("num", "10");
		params.addBodyParameter("synnum", application.getPassword());
		// First load and refresh always ask for page 1. Load-more increments first, so with page
		// at 1 it sends "2".
		if (refresh == ONCREATE || refresh == REFRESH) {
			params.addBodyParameter("page", 1 + "");
		}
		if (refresh == LOADMORE) {
			page++;
			params.addBodyParameter("page", page + "");
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://school.example/LBBService.asmx/GetClassBBSByClassid1", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The reply is text that wraps JSON. The code keeps what lies between the
						// first '{' and the last '}', then from the first '[' on. For example,
						// {"d":[…]} gives "d":[…] and then […], which is parsed as the list.
						String temp = result.substring(result.indexOf("{") + 1,
								result.lastIndexOf("}"));
						if (temp.indexOf("[") != -1) {
							String tempDate2 = temp.substring(temp.indexOf("["));
							// Only array text longer than nine characters is parsed. Shorter text
							// leaves the list unchanged, but LOADDOWN is still posted.
							if (tempDate2.length() > 9) {
								Gson gson = new Gson();
								TypeToken<ArrayList<BBS>> typeToken = new TypeToken<ArrayList<BBS>>() {
								};
								Type type = typeToken.getType();
								ArrayList<BBS> bbsTemp = gson.fromJson(
										tempDate2, type);
								// Each row is stamped with the current uid so the uid-filtered
								// cache queries and deletes match it.
								for (BBS b : bbsTemp) {
									b.setUid(application.getUid());
								}
								// On first load the list came from an empty cache, so the fetched
								// rows become the whole list and are saved.
								if (refresh == ONCREATE) {
									bbs.addAll(bbsTemp);
									try {
										db.saveAll(bbs);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
								if (refresh == REFRESH) {
									// If the first fetched id equals the first shown id, nothing
									// new has been posted and the list and cache stay as they are.
									// Otherwise the list is replaced, paging restarts and this
									// user's cached rows are rewritten.
									BBS newId = bbsTemp.get(0);
									if (bbs.isEmpty() || !newId.getId().equals(bbs.get(0).getId())) {
										bbs.clear();
										bbs.addAll(bbsTemp);
										page = 1;
										try {
											db.delete(
													BBS.class,
													WhereBuilder.b("uid", "=",
															application.getUid()));
											db.saveAll(bbs);
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
								}
								// Load-more pages are appended in memory only; the cache keeps
								// just the first page.
								if (refresh == LOADMORE) {
									bbs.addAll(bbsTemp);
								}
							}

						} else {
                            // A reply with no '[' marks the end of paging, and the footer says so.
                            if (refresh == LOADMORE){
                                footerTextView.setText("没有更多了");
                            }
						}

						// UI updates go through the handler. arg1 carries the mode, but
						// handleMessage reads only what.
						Message msg = new Message();
						msg.arg1 = refresh;
						msg.what = LOADDOWN;
						handler.sendMessage(msg);

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Undoing the increment makes the next load-more retry the same page.
						if (refresh == LOADMORE) {
							page--;
							footerTextView.setText("无法加载，请检查网络");
						}
						handler.sendEmptyMessage(LOADDOWN);
						print("访问网络失败");
						pblayout.setVisibility(View.GONE);
					}
				});
	}

	// 加载完成的标志
	private static final int LOADDOWN = 0;

	/**
	 * Created on the thread that builds the activity. The fetch and delete callbacks post here so
	 * all adapter redraws happen in one place.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADDOWN:
				pblayout.setVisibility(View.GONE);
				ptrFrame.refreshComplete();
				adapter.notifyDataSetChanged();
				break;
			case DELETESUCCESS:
				Toast.makeText(getApplicationContext(), "删除主题成功",
						Toast.LENGTH_SHORT).show();
				// The row was already removed from bbs in the delete callback; this redraw shows
				// that.
				adapter.notifyDataSetChanged();
				break;
			case NONET:
				Toast.makeText(getApplicationContext(), "无法连接网络，删除失败",
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	private void print(String data) {
		Log.i(TAG, data);
	}

	public void back(View view) {
		stopActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with a slide animation and the menu key is swallowed. Every other
		// key goes to the default handling.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			stopActivity();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void stopActivity() {
		finish();
		this.overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer occupies position bbs.size(), so this check keeps footer clicks from opening
		// a detail screen.
		if (position <= bbs.size() - 1) {
			startActivity(position);
		}
	}

	/**
	 * Sends the row's id, title, last time and Base64-decoded content to the detail screen.
	 */
	private void startActivity(int id) {
		Intent intent = new Intent(this, BbsItemActivity.class);
		intent.putExtra("parentid", bbs.get(id).getId());
		intent.putExtra("title", bbs.get(id).getTitle());
		intent.putExtra("addtime", bbs.get(id).getLasttime());
		intent.putExtra("content", new String(Base64.decode(bbs.get(id).getContent(), Base64.DEFAULT)));
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bbs_send_speech: {
			Intent intent = new Intent(this, BBSSendActivity.class);
			startActivityForResult(intent, 1);
			this.overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the compose screen. A result code of 1 triggers a refresh so the new
		// post appears.
		if (requestCode == 1) {
			if (resultCode == 1) {
				startAccessInternet(REFRESH);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class BbsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count covers data rows only; the ListView adds the footer itself.
			return bbs.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only for newly
			// inflated rows.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.layout_dynamic_bbs_listitem, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.bbs_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.bbs_content);
				holder.addname = (TextView) convertView
						.findViewById(R.id.bbs_addname);
				holder.lasttime = (TextView) convertView
						.findViewById(R.id.bbs_lasttime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(bbs.get(position).getTitle());
			String conTentDecode = new String(Base64.decode(bbs.get(position)
					.getContent(), Base64.DEFAULT));
			holder.content.setText(conTentDecode);
			holder.addname.setText(bbs.get(position).getAdduname());
			// The time text is split on spaces, and its first two parts are shown on separate
			// lines; "a b" becomes "a", a newline, then "b".
			String addtime = bbs.get(position).getLasttime().trim();
			String[] arr = addtime.split(" ");
			addtime = arr[0] + "\n" + arr[1];
			holder.lasttime.setText(addtime);
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView content;
			TextView addname;
			TextView lasttime;
		}
	}

	/**
	 * Built in code: centered white 16sp text with 10dp padding. The fetch callbacks later change
	 * its text to the end-of-list or error message.
	 */
	private LinearLayout setfooterView() {
		LinearLayout footerView = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		footerView.setLayoutParams(params);
		footerView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		footerTextView = new TextView(this);
		footerTextView.setText("加载中。。。");
		footerTextView.setPadding(dp2px(10), dp2px(10), dp2px(10), dp2px(10));
		footerTextView.setTextSize(16);
		footerTextView.setTextColor(Color.WHITE);
		footerView.addView(footerTextView);

		return footerView;
	}

	/**
	 * The menu has one delete item, 90dp wide, at index 0, which matches case 0 in
	 * onMenuItemClick.
	 */
	private SwipeMenuCreator createSwipeMenu() {
		SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
								0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		return swipeMenuCreator;
	}

	/**
	 * Scales by screen density; at density 2, for example, 90dp becomes 180px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * index is the list position at swipe time. On success the row with this id and uid leaves the
	 * cache and the list. On failure nothing changes and a toast is shown.
	 */
	private void deleteComment(final int index, final String id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("synnum", application.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, DeleteBBS, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(NONET);

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							db.delete(
									BBS.class,
									WhereBuilder.b("id", "=", id).and("uid",
											"=", application.getUid()));
						} catch (DbException e) {
							e.printStackTrace();
						}
						bbs.remove(index);
						handler.sendEmptyMessage(DELETESUCCESS);
					}
				});
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0: // 删除
			YouAnTongApp app = (YouAnTongApp) getApplication();
			// Only the author, whose adduid equals the current uid, may delete; anyone else gets a
			// toast.
			if (bbs.get(position).getAdduid().equals(app.getUid())) {
				deleteComment(position, bbs.get(position).getId());
			} else {
				Toast.makeText(getApplication(), "无法删除", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		// Returning false lets the swipe list close the open menu.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YouAnTongApp app = (YouAnTongApp) getApplication();
		// Removes the activity from the application's list, where onCreate added it.
		app.removeActivity(this);
	}

	// 按下时的坐标，用于判断滑动方向以决定能否刷新
	float downx = 0;
	float downy = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A drag of dx=10, dy=50 gives atan2 of about 78.7°, which falls in 45–135, so it counts
		// as vertical and refresh is allowed. A drag of dx=50, dy=10 gives about 11.3°, which
		// counts as horizontal, so refresh is blocked.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downx = ev.getRawX();
			downy = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			double degrees = Math.toDegrees((Math.atan2(ev.getRawY() - downy,
					ev.getRawX() - downx)));
			if (degrees >= 0 && degrees <= 45 || degrees <= 0
					&& degrees >= -45) {
				canDoRefreash = false;
			} else if (degrees > 45 && degrees < 135) {
				canDoRefreash = true;
			} else if (degrees >= 135 && degrees <= 180 || degrees <= -135
					&& degrees >= -180) {
				canDoRefreash = false;
			} else if (degrees > -135 && degrees < -45) {
				canDoRefreash = true;
			}
			break;
		}

		// The method only records gesture state; every event still goes on to normal dispatch.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Set by onScroll. It is true when the last visible row is the last item, which includes the
	 * footer.
	 */
	boolean isBottom;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only when scrolling stops at the end and the rows fill the list. For
		// example, 10 rows plus the footer with first=5 and visible=6 gives 11 = total.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& isBottom == true && isFullScreen()) {
			footerTextView.setVisibility(View.VISIBLE);
			startAccessInternet(LOADMORE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);

	}

	/**
	 * Adds the heights of the currently attached children; reaching the list's own height means
	 * the rows fill the screen.
	 */
	private boolean isFullScreen() {
		int h = 0;
		for (int i = 0; i < listView.getChildCount(); i++) {
			h += listView.getChildAt(i).getHeight();
		}

		return h >= listView.getHeight();
	}
}
