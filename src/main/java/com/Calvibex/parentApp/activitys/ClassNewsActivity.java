/*
 * Shows the news list for the logged-in user's class, first from rows cached in the local database
 * under that user's uid, then from the server. Loading happens on first open when the cache is
 * empty, on pull-down refresh, and on load-more when scrolling stops at the list's end. Each load
 * runs on a new thread and posts classid, page size 10, the shared page counter and synnum. The
 * reply is cut down to its JSON array and parsed by Gson into News objects, which replace or
 * extend the shared newss list and are saved to the database on further threads. A REFRESH message
 * to the handler then updates the placeholder, the adapter and the pull header, and tapping a row
 * opens ClassNewsItemActivity with that row's fields.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.News;
import com.Calvibex.parentApp.utils.Timeutil;
import com.Calvibex.parentApp.utils.Util;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级公告界面
 */
public class ClassNewsActivity extends Activity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "ClassNews";
	private YouAnTongApp application;
	private ListView newslist;
	private classAdapter adapter;
	private List<News> newss;
	private TextView footerTextView;
	private Bitmap bm;
	private TextView tx;
	private LinearLayout pl;
	private ProgressBar bar;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DbUtils db;
	/**
	 * LOADMORE, LOADDOWN and FIRST_LOAD are load modes passed to startAccessInternet; REFRESH is a
	 * handler message code, so sharing the value 1 with LOADDOWN does not clash.
	 */
	private static final int LOADMORE = 2; // 上拉加载更多
	private static final int LOADDOWN = 1; // 下拉刷新首页
	private static final int FIRST_LOAD = 0; // 打开界面首次加载页面
	private static final int REFRESH = 1; // 刷新列表
	/**
	 * One-based page last requested; set to 1 by first load and pull-down, raised by load-more and
	 * lowered again when a load-more fails.
	 */
	private int page = 1;
	private PtrClassicFrameLayout ptrFrame; // 下拉刷新
	/**
	 * Fallback row images; getView picks one by position modulo 11.
	 */
	TypedArray arrImg;

	/**
	 * Scroll position recorded each time scrolling stops and restored in onResume.
	 */
	int mFirstItem = 0, mFirstItemTop = 0;

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views after a background
	 * load.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				// With rows present the placeholder panel is hidden; with none the spinner is
				// hidden and the panel shows the no-content image instead.
				if (newss.size() > 0)
					pl.setVisibility(View.GONE);
				else {
					bar.setVisibility(View.GONE);
					bm = Util.readBitMap(ClassNewsActivity.this,
							R.drawable.nocontent);
					BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
					pl.setBackgroundDrawable(bd);
					tx.setText("");
				}
				adapter.notifyDataSetChanged();

				// Ends the pull header animation for every mode, including first load and
				// load-more.
				ptrFrame.refreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_classnews);

        YouAnTongApp app = (YouAnTongApp) getApplication();
        app.addActivity(this);

		// Makes the shared database on first use so db is non-null for the queries below.
		if (app.db == null)
			app.createDbUtil();
		db = app.db;
		try {
			// Creates the News table before init queries it.
			db.createTableIfNotExist(News.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		init();
		LinearLayout footerview = setfooterView();
        newslist.addFooterView(footerview);
        
        // A non-empty cache is shown as is; the server is only asked once the user pulls down or
        // scrolls to the end.
        if(newss.size()==0)
        	startAccessInternet(FIRST_LOAD);
	}


	@Override
	protected void onResume() {		
		// Sets the adapter on each resume and puts the list back at the saved row and pixel
		// offset.
		if (adapter == null) {
			adapter = new classAdapter();
		}
        newslist.setAdapter(adapter);
        
		newslist.setSelectionFromTop(mFirstItem, mFirstItemTop);
		super.onResume();
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void init() {
		application = (YouAnTongApp) getApplication();
		pl = (LinearLayout) findViewById(R.id.classnews_pl);
		bar = (ProgressBar) findViewById(R.id.classnews_pb);
		tx = (TextView) findViewById(R.id.classnews_tx);
		newslist = (ListView) findViewById(R.id.classnewslistview);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.classnews_ptrlayout);
		arrImg =  getResources().obtainTypedArray(R.array.newsImageIds);       
		setptr();

		newslist.setOnScrollListener(this);
		initImageLoader();

		try {
			// Loads only rows tagged with the current user's uid; findAll may return null, handled
			// below.
			newss = db.findAll(Selector.from(News.class).where("uid", "=",
					application.getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}

		// An empty or null result becomes a new list so the adapter and handler always have a list
		// to read; cached rows mean the placeholder panel can go.
		if (newss == null || newss.size() == 0) {
			newss = new ArrayList<News>();
		} else {
			pl.setVisibility(View.GONE);
		}

		newslist.setOnItemClickListener(this);

	}

	// 下拉列表头设置
	private void setptr() {
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startAccessInternet(LOADDOWN);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		// The remaining settings tune how far and how hard the header must be pulled and how long
		// it takes to close.
		ptrFrame.setLastUpdateTimeRelateObject(this);

		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	/**
	 * 访问网络获取内容 LOADDOWN 下拉刷新 FIRST_LOAD 首次加载 LOADMORE上拉加载更多
	 * 
	 * @param mode
	 */
	private synchronized void startAccessInternet(final int mode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("classid",
						application.getClassid());
				// Example: first load sets page 1, two load-mores then ask for pages 2 and 3.
				if (mode == FIRST_LOAD || mode == LOADDOWN)
					page = 1;
				if (mode == LOADMORE)
					page++;
				params.addBodyParameter("num", "10");
				params.addBodyParameter("page", page + "");
				params.addBodyParameter("synnum", application.getPassword());
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(
						HttpRequest.HttpMethod.POST,
						"https://service.example/NewsService.asmx/GetNewsByClassid1",
						params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String json = responseInfo.result;
								Log.i("--------", "----" + json.toString());
                                try {
                                	// 截取最外两个大括号之间的内容
                                	String n = json.substring(json.indexOf("{") + 1, json
                                			.lastIndexOf("}"));
                                	
                                	// Example: {"x":[{"a":1}]} becomes "x":[{"a":1}] and then
                                	// [{"a":1}]; with no "[" nothing is parsed.
                                	int bracketIndex = n.indexOf("[");
                                	if(bracketIndex != -1){
                                		json = n.substring(n.indexOf("["));
                                		System.out.println("jjjjjj"+json);
                                		// An array text of 9 characters or fewer, such as "[]", is
                                		// taken as holding no news.
                                		if (json.length() > 9) {
                                			Gson gson = new Gson();
                                			Type type = new TypeToken<ArrayList<News>>() {
                                			}.getType();
                                			final ArrayList<News> result = gson.fromJson(
                                					json, type);
                                			
                                			//向每个News对象设置uid 为当前登录账号
                                			for (News n1 : result) {
                                				n1.setUid(application.getUid());
                                			}
                                			
                                			// First load runs only when the list was empty, so the
                                			// new page replaces it and is saved without deleting
                                			// older rows.
                                			if(mode==FIRST_LOAD){//首次加载								
                                				newss.clear();
                                				newss.addAll(result);
                                				
                                				// 更新数据库
                                				new Thread(new Runnable() {
                                					@Override
                                					public void run() {
                                						try {
                                							db.saveAll(result);
                                						} catch (DbException e) {
                                							e.printStackTrace();
                                						}
                                					}
                                				}).start();
                                			}
                                			
                                			// 下拉刷新 有新数据加入
                                			if (mode == LOADDOWN && result.size() > 0
                                					&& (newss.isEmpty() || !(result.get(0).getId()
                                							.equals(newss.get(0).getId())))) {
                                				// 更新列表
                                				newss.clear();
                                				newss.addAll(result);
                                				
                                				// 更新数据库
                                				new Thread(new Runnable() {
                                					@Override
                                					public void run() {
                                						try {
                                                            //删除uid当前用户的全部数据
                                							 db.delete(
                                									 News.class, WhereBuilder
                                									 .b("uid", "=",
                                											 application.getUid()));
                                							db.saveAll(result);
                                						} catch (Exception e) {
                                							e.printStackTrace();
                                						}
                                					}
                                				}).start();
                                			}
                                			
                                			// Load-more appends the page; an empty page means the
                                			// end was reached.
                                			if (mode == LOADMORE) {
                                				newss.addAll(result);
                                				if (result != null && result.size() == 0) {
                                					footerTextView.setText("没有更多了");
                                				}
                                			}
                                		} else if (mode == LOADMORE) {
                                			footerTextView.setText("没有更多了");
                                		}
                                	}else{
                                		if (mode == LOADMORE)
                                			footerTextView.setText("没有更多了");
                                	}
                                    // Sent after every parse path so the list redraws and the pull
                                    // header closes.
                                    handler.sendEmptyMessage(REFRESH);
                                } catch (Exception e) {
                                    // Any parse error takes the failure path, which also rolls
                                    // back the page counter for load-more.
                                    onFailure(null, "");
                                }
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								if (mode == LOADMORE) {
									// Example: a failed request for page 3 sets page back to 2, so
									// the next load-more asks for page 3 again.
									page--;
									footerTextView.setText("无法加载，请检查网络");
								}
								handler.sendEmptyMessage(REFRESH);
								print("访问网络失败");

							}
						});
			}
		}).start();
	}

	private void print(String s) {
		Log.i(TAG, s);
	}

	public void back(View v) { // 返回主界面
		stopActivity();

	}

	// 结束活动
	private void stopActivity() {
		this.finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	// 跳转到公告详情并传递数据
	private void startActivity(int position) {
		// Overloads Activity.startActivity with a row position; it copies that row's fields into
		// extras, with "where" set to 0.
		Intent it = new Intent(this, ClassNewsItemActivity.class);
		it.putExtra("id", newss.get(position).getId());
		it.putExtra("title", newss.get(position).getTitle());
		it.putExtra("content", newss.get(position).getCentent());
		it.putExtra("time", newss.get(position).getLasttime());
		it.putExtra("teaname", newss.get(position).getTeaname());
		it.putExtra("where", 0);
		it.putExtra("zid", newss.get(position).getTeaid());
		startActivity(it);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);// 切换效果

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the last news row belong to the footer view and are ignored.
		if (position <= newss.size() - 1) { // 跳转到具体的内容(排除footerview)
			startActivity(position);
		}

	}

	// 按下返回键响应事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the slide animation, then still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);

	}

	// 列表adapter
	class classAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The footer is added to the ListView itself, not counted here.
			return newss.size();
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
			ViewHolder viewholder = null;
			// Inflates a row only when no recycled view is offered and caches its child views in
			// the tag for reuse.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = View
						.inflate(getApplicationContext(),
								R.layout.item_newnews, null);
				viewholder.title = (TextView) convertView.findViewById(R.id.title);
				viewholder.teachername = (TextView) convertView
						.findViewById(R.id.author);
				viewholder.lasttiem = (TextView) convertView.findViewById(R.id.time);
				viewholder.img_src = (ImageView) convertView.findViewById(R.id.img_src);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			viewholder.title.setText(newss.get(position).getTitle());
			viewholder.teachername.setText("作者：" + newss.get(position).getTeaname());
			viewholder.lasttiem.setText(Timeutil.parseTime(newss.get(position)
					.getLasttime()));
			// 显示图片
			if (!TextUtils.isEmpty(newss.get(position).getImgsrc())) {
				imageLoader.displayImage(newss.get(position).getImgsrc(),
						viewholder.img_src);
			} else {
				viewholder.img_src.setImageDrawable(arrImg.getDrawable(position%11));							
			}

			return convertView;

		}
		
		class ViewHolder {
			TextView title;
			TextView teachername;
			TextView lasttiem;
			ImageView img_src;
			TextView content;
		}

	}

	private LinearLayout setfooterView() {
		LinearLayout ll = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);
		ll.setGravity(Gravity.CENTER);
		// The footer text stays hidden until the first load-more makes it visible.
		footerTextView = new TextView(this);
		footerTextView.setText("加载中...");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		ll.addView(footerTextView);
		return ll;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bm != null)
			bm.recycle();

		// Drops pending REFRESH messages so none reaches views of the destroyed activity.
		handler.removeCallbacksAndMessages(null);
        YouAnTongApp app = (YouAnTongApp) getApplication();
        app.removeActivity(this);

		db = null;
		application = null;
	}

	boolean isBottom;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling has stopped with the last row, which counts the footer,
		// on screen.
		if (scrollState == SCROLL_STATE_IDLE && isBottom) {
			footerTextView.setVisibility(View.VISIBLE);
			startAccessInternet(LOADMORE);
		}

		if (scrollState == SCROLL_STATE_IDLE) {
			this.mFirstItem = view.getFirstVisiblePosition();
			// Stores the first visible row and its top offset for onResume to restore.
			this.mFirstItemTop = view.getChildAt(0).getTop();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 5, 6 visible, 11 total gives 5 + 6 = 11, so the end is reached.
		isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
	}

	// 判断listview是否铺满
	private boolean isFullScreen() {
		// Sums the heights of the rows currently laid out; for example three 100-pixel rows in a
		// 250-pixel list give 300 ≥ 250, so true.
		int allItemHeight = 0;
		for (int i = 0; i < newslist.getChildCount(); i++)
			allItemHeight += newslist.getChildAt(i).getHeight();
		return allItemHeight >= newslist.getHeight();
	}
}
