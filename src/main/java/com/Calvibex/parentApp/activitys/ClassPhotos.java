/*
 * Shows a class's photo albums in a grid, fetched ten at a time by POST and cached in the local
 * database for each user. onCreate prepares the tables and image loader, then init fires the first
 * request. Each request callback fills or extends the shared photos list and posts LOADDOWN to the
 * handler, which hides the loading panel or shows a no-content background, then refreshes the
 * adapter. Pulling the header reloads page one, while pulling the footer or scrolling to the
 * bottom of a full grid asks for the next page. Tapping an album opens ClassPhotoListActivity with
 * its id, title and count.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.PullToRefreshView;
import com.Calvibex.parentApp.entrys.Photo;
import com.Calvibex.parentApp.entrys.PhotoDetail;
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

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClassPhotos extends Activity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private static final String TAG ="ClassPhotos" ;
	private GridView photoslist;
	private List<Photo> photos;
	private ProgressBar bar;
	private LinearLayout pl;
	private TextView tx;
	/**
	 * Last page requested: reset to 1 on first load and refresh, raised before a load-more request
	 * and lowered again if that request fails.
	 */
	private int page = 1;
	private TextView footerTextView;

	private DbUtils db;
	/**
	 * Modes passed to startAccessInternet; LOADDOWN is the only message the handler acts on, sent
	 * after every response or failure.
	 */
	private static final int FIRST_LOAD = 0;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	private static final int LOADDOWN = 4;
	private YouAnTongApp app;

	/**
	 * Updated on every scroll callback; isBottom gates load-more in onScrollStateChanged, while
	 * isTop is only logged.
	 */
	private boolean isTop;
	private boolean isBottom;
	PullToRefreshView refreshView;
	/**
	 * Empty-state background bitmap; the previous one is recycled when it is replaced, and the
	 * last one in onDestroy.
	 */
	private Bitmap bm;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_dynamic_classphoto);
		app = (YouAnTongApp) this.getApplication();
		app.addActivity(this);
		// The DbUtils instance lives on the application object and is created lazily, so this
		// activity reuses it if it already exists.
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
		try {
			// The tables are created before any request, so the cache writes and reads in the
			// callbacks find them; a failure here is only printed.
			db.createTableIfNotExist(Photo.class);
			db.createTableIfNotExist(PhotoDetail.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		initImageLoader();
		// init starts the first request, so the image loader is set up before it; the footer
		// exists before any load-more can write to it.
		init();
		setfooterView();
		photoslist.setOnScrollListener(this);

	}

	private MyAdapter adapter;

	@Override
	protected void onResume() {
		// The adapter is created once and reattached on each resume; it reads the photos field
		// directly, so it follows whatever list that field holds.
		if (adapter == null)
			adapter = new MyAdapter();
		photoslist.setAdapter(adapter);
		super.onResume();
	}

	private void init() {
		pl = (LinearLayout) this.findViewById(R.id.classphoto_pl);
		bar = (ProgressBar) this.findViewById(R.id.classphoto_pb);
		tx = (TextView) this.findViewById(R.id.classphoto_tx);
		photoslist = (GridView) this.findViewById(R.id.classphoto_listview);
		refreshView = (PullToRefreshView) this.findViewById(R.id.classphoto_refresh);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		photos = new ArrayList<Photo>();
		// photos was just created empty, so this branch always starts the first load.
		if (photos.size() == 0) {
			startAccessInternet(FIRST_LOAD);
		} else {
			pl.setVisibility(View.GONE);
		}
		photoslist.setOnItemClickListener(this);
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
		// pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Builds the POST body from the class id, a page size of 10, the page number and the app
	 * password, then handles the reply asynchronously; every outcome ends by posting LOADDOWN.
	 */
	private void startAccessInternet(final int mode) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("classid", app.getClassid());
		params.addBodyParameter("num", "10");
		// Only LOADMORE advances the page: after two successful load-mores page is 3, and the next
		// one asks for page 4.
		if (mode == FIRST_LOAD || mode ==REFRESH) {
			page = 1;
			params.addBodyParameter("page", "1");
		} else if(mode == LOADMORE){
			page++;
			params.addBodyParameter("page", page + "");
		}
		params.addBodyParameter("synnum", app.getPassword());
		// 10000 is the connection timeout in milliseconds.
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST,"https://app.parent-service.example/LBBService.asmx/GetPhotoAlbumByClassID",
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								// The JSON array sits inside other text, so everything from the
								// first '[' to the last ']' is cut out; if the cut throws, json
								// stays empty and the length check skips parsing.
								if (result.indexOf("[") != -1) {
									String json = "";
									try {
										json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
									} catch (Exception e) {
									}
									// Short results are not parsed; for example, an empty array
									// "[]" has length 2 and leaves photos unchanged.
									if (json.length() > 9) {
										Gson gson = new Gson();
										Type type = new TypeToken<ArrayList<Photo>>() {}.getType();
										ArrayList<Photo> list = gson.fromJson(json, type);
										// Each album is stamped with the current user id, the key
										// that both the cache delete and the offline lookup filter
										// on.
										for(Photo dy : list){
											dy.setUid(app.getUid());
										}
										// First load and refresh replace the list and the user's
										// cached rows with page one; load-more only appends
										// without touching the cache, so the cache holds page one
										// only.
										if(mode==FIRST_LOAD){
											photos.clear();
											photos.addAll(list);
											try {
												db.delete(Photo.class, WhereBuilder.b("uid","=",app.getUid()));
												db.saveAll(photos);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
										if(mode==REFRESH){
											photos.clear();
											photos.addAll(list);
											try {
												db.delete(Photo.class, WhereBuilder.b("uid","=",app.getUid()));
												db.saveAll(photos);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
										if(mode==LOADMORE){
											photos.addAll(list);
										}
									}
								} else {
									// A reply with no '[' is taken during load-more as the end of
									// the data, and the footer text is set to a no-more message.
									if(mode == LOADMORE){
										footerTextView.setText("没有更多了");
									}
								}
								handler.sendEmptyMessage(LOADDOWN);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// When the first request fails, the list is replaced by the user's
								// cached albums, so the last saved page can still be shown.
								if(mode == FIRST_LOAD){
									try {
										photos = db.findAll(Selector.from(Photo.class).where("uid", "=", app.getUid()));
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
								if(mode == LOADMORE){
									// Undoes the increment made for this request, so the same page
									// is asked for again next time.
									page--;
									footerTextView.setText("无法加载，请检查网络");
								}
								handler.sendEmptyMessage(LOADDOWN);
							}
						});
	}

	public void back(View v) {
		stopActivity();
	}

	private void stopActivity() {
		this.finish();
		this.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}

	/**
	 * Created on the main thread, so the view changes after each request run there; the callbacks
	 * reach it through sendEmptyMessage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOADDOWN:
				if(photos.size()>0){
					pl.setVisibility(View.GONE);
				}else{
					bar.setVisibility(View.GONE);
					// With no albums, the panel stays up with its progress bar hidden and the
					// no-content image as its background. The image is decoded at half width and
					// height (inSampleSize 2) to save memory.
					InputStream is =getResources().openRawResource(R.drawable.nocontent);
				    BitmapFactory.Options options = new BitmapFactory.Options();
				    options.inJustDecodeBounds = false;
				    options.inSampleSize=2;
				    // The old bitmap is recycled only after the new drawable is set, so the panel
				    // never draws a recycled bitmap.
				    Bitmap old = bm;
				    bm = BitmapFactory.decodeStream(is, null,options);
				    try {
				    	is.close();
				    } catch (IOException e) {
				    	e.printStackTrace();
				    }
				    BitmapDrawable bd = new BitmapDrawable(getResources(),bm);
				    pl.setBackgroundDrawable(bd);
				    if (old != null) {
				    	old.recycle();
				    }
					tx.setText("");
				}
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * Back finishes with the slide-out animation, and the event is still passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Grid cells are filled straight from photos by position, and inflated views are reused
	 * through the ViewHolder stored as their tag.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),R.layout.classphoto_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.classphoto_item_title);
				holder.imagep = (ImageView) convertView.findViewById(R.id.classphoto_item_image);
				holder.count = (TextView) convertView.findViewById(R.id.classphoto_item_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// If setting the title or count throws, only the title is cleared; the image is still
			// requested for the position.
			try {
				holder.title.setText(photos.get(position).getTitle());
				holder.count.setText(photos.get(position).getSumcount()+"张");
			} catch (Exception e) {
				holder.title.setText("");
			}
			// Loading is asynchronous; the loader shows the loading, empty-URL or failure drawable
			// set in initImageLoader.
			imageLoader.displayImage(photos.get(position).getPhotourl(), holder.imagep, options);
			return convertView;
		}

		class ViewHolder {
			TextView title;
			ImageView imagep;
			TextView count;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions past the end of photos, for example position 5 when only five albums
		// are held.
		if (position > photos.size() - 1) {
			return;
		}
		Intent intent = new Intent(getApplicationContext(),
				ClassPhotoListActivity.class);
		intent.putExtra("photoid", photos.get(position).getId());
		intent.putExtra("photoname", photos.get(position).getTitle());
		intent.putExtra("photosize", photos.get(position).getSumcount());
		
		startActivity(intent);
		this.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}

	/**
	 * Builds the label that load-more results write to; it starts hidden and is made visible when
	 * a scroll-triggered load-more begins.
	 */
	private void setfooterView() {
		footerTextView = new TextView(this);
		footerTextView.setText("加载中...");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		footerTextView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		footerTextView.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued handler messages are dropped before the empty-state bitmap is recycled, so a
		// pending LOADDOWN cannot run after destruction.
		handler.removeCallbacksAndMessages(null);
		if (bm != null) {
			bm.recycle();
		}
		app.removeActivity(this);
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 到达底部
			if (isBottom) {
				// A scroll-triggered load-more fires only when the rows fill the grid; with a
				// short list the last item is visible at rest and isBottom is already true.
				if(isFullScreen()){
					footerTextView.setVisibility(View.VISIBLE);
					startAccessInternet(LOADMORE);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last item is on screen; for example, first item 6 plus 4 visible equals 10
		// in total.
		isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
		isTop = (view.getChildAt(0) != null && view.getChildAt(0).getTop() == view.getTop());
		Log.i(TAG, "istop?"+isTop);
	}

	// Adds up the heights of the visible rows to see whether they fill the grid
	private boolean isFullScreen() {
		int allItemHeight = 0;
		int line = -1;
		int columns = photoslist.getNumColumns();

		// A row's first-child height is added when i enters a new row; with 3 columns and 7
		// children, children 0, 3 and 6 are counted.
		for (int i = 0; i < photoslist.getChildCount(); i++) {
			if (line != i / columns) {
				line = i / columns;
				allItemHeight += photoslist.getChildAt(line * columns)
						.getHeight();
			}
		}
		// The grid counts as full when the summed row heights reach its own height.
		return allItemHeight >= photoslist.getHeight() ? true : false;
	}
	
	/**
	 * Both pull handlers wait one second, start the request and end the pull at once; the grid
	 * changes later, when the reply posts LOADDOWN.
	 */
	public void onFooterRefresh(final PullToRefreshView view) {
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				startAccessInternet(LOADMORE);
				adapter.notifyDataSetChanged();
				view.onFooterRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * A header pull reloads page one, replacing both the list and the user's cached rows.
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				startAccessInternet(REFRESH);
				adapter.notifyDataSetChanged();
				view.onHeaderRefreshComplete();
			}
		}, 1000);
	}
}
