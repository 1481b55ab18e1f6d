/*
 * Shows one class photo album as a grid of thumbnails, fetched in pages of 21 from a web service
 * by POST and saved to a local database through xUtils DbUtils. onCreate finds the views and
 * starts the first load. startAccessInternet sends the request, and its callback fills the shared
 * photos list, rebuilds the URL arrays with getUrl, saves the rows and posts LOAD or LOADMORE to
 * the handler, which updates the grid. When the list length is a nonzero multiple of 21, the
 * adapter adds one extra cell from getLoadMoreLayout; tapping it, or pulling the footer, asks for
 * the next page. If a full load fails, the photos stored for this album id are shown instead.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.PullToRefreshView;
import com.Calvibex.parentApp.entrys.PhotoDetail;
import com.Calvibex.parentApp.uploadpic.BucketPicActivity;
import com.Calvibex.parentApp.utils.DisplayUtil;
import com.Calvibex.parentApp.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own grid click listener and as both refresh listeners of the PullToRefreshView.
 */
public class ClassPhotoListActivity extends Activity implements
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private static final String TAG = "ClassPhotoListActivity";
	PullToRefreshView refreshView;
	private RelativeLayout loadmoreLayout;
	private DbUtils db;
	private TextView title;
	private ImageLoader imageLoader;
	private String titlename;
	private LinearLayout ll;
	private String[] picNetUrl;
	private String[] picSlUrl;
	private String photoid;
	private List<PhotoDetail> photos;
	private GridView photosG;
	private GridAdapter adapter;
	private static final int LOAD = 1;
	private static final int LOADMORE = 2;
	private DisplayImageOptions options;
	private int page;
	private ProgressBar pp;
	private TextView tt;
	YouAnTongApp app;
	private boolean canloadmore;// 是否可以更多了
	/**
	 * Callbacks post here so that grid and footer updates happen in one place; msg.what is the
	 * same LOAD or LOADMORE mode that started the request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD:
				photosG.setAdapter(adapter);
				ll.setVisibility(View.GONE);
				// An empty album keeps the placeholder visible, with its spinner hidden and a
				// message shown, instead of an empty grid.
				if (photos != null && photos.size() == 0) {
					ll.setVisibility(View.VISIBLE);
					pp.setVisibility(View.GONE);
					tt.setText("还没有上传照片哦");
				}
				break;
			case LOADMORE:
				// loadmoreLayout stays null until the adapter has asked for the extra cell, so
				// there may be no footer cell to update yet.
				if (loadmoreLayout != null) {
					((TextView) loadmoreLayout.getChildAt(0)).setText(canloadmore ? "更多" : "没了!");
					// Child 0 is the text and child 1 the progress bar, in the order
					// getLoadMoreLayout adds them.
					loadmoreLayout.getChildAt(0).setVisibility(View.VISIBLE);
					loadmoreLayout.getChildAt(1).setVisibility(View.INVISIBLE);
				}
				adapter.notifyDataSetChanged();
				refreshView.onFooterRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_classphoto_photolist);
		init();
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		// The shared database helper is created on demand, so this screen works even if no earlier
		// screen has opened it.
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
		photoid = getIntent().getStringExtra("photoid");
		titlename = getIntent().getStringExtra("photoname");
		canloadmore = true;
		photos = new ArrayList<PhotoDetail>();
		if (photos.size() == 0) {
			startAccessInternet(LOAD);
		} else {
			getUrl();
			handler.sendEmptyMessage(LOAD);

		}
		title.setText(titlename);

	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void onResume() {
		// Created once and reused across resumes; the handler's LOAD case attaches it to the grid.
		if (adapter == null) {
			adapter = new GridAdapter();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void back(View v) {
		stopActivity();
	}

	/** 从手机相册选照片上传到这个相册 */
	public void upload(View v) {
		Intent intent = new Intent(this, BucketPicActivity.class);
		intent.putExtra("where", BaseActivity.UPLOADPFOTO);
		intent.putExtra("title", titlename);
		intent.putExtra("photoAlubmId", photoid);
		intent.putExtra("lastman", app.getUname());
		// The picker's result comes back through onActivityResult, which reloads page one when the
		// upload result code matches.
		startActivityForResult(intent, BaseActivity.UPLOADPHOTOFROMABLUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == BaseActivity.UPLOADPHOTOFROMABLUM_RESULTCODE) {
			startAccessInternet(LOAD);
		}
	}

	private void stopActivity() {
		finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	private void init() {
		photosG = (GridView) findViewById(R.id.classphoto_gridview);
		title = (TextView) findViewById(R.id.photow_title);
		refreshView = (PullToRefreshView) findViewById(R.id.classphoto_refresh2);
		ll = (LinearLayout) findViewById(R.id.classphotoItem_pl);
		tt = (TextView) findViewById(R.id.classphotoItem_tx);
		pp = (ProgressBar) findViewById(R.id.classphotoItem_pb);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		photosG.setOnItemClickListener(this);
		photos = new ArrayList<PhotoDetail>();
		initImageLoader();
	}

	/**
	 * Builds two arrays from photos, looked up by grid position; getView reads picSlUrl[position],
	 * so this must run again after every change to photos.
	 */
	private void getUrl() {
		FileUtils f = new FileUtils(getApplicationContext());
		picNetUrl = f.getPicNetUrl(photos);
		picSlUrl = f.getSlUrl(photos);
	}

	/**
	 * LOAD resets page to 1 and LOADMORE adds one before sending. The failure callback takes that
	 * step back, so a retry asks for the same page: after page 2, a failed LOADMORE sends page 3
	 * and then leaves page at 2.
	 */
	private synchronized void startAccessInternet(final int model) {
		YouAnTongApp app = (YouAnTongApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("photoid", photoid);
		params.addBodyParameter("num", "21");
		if (model == LOAD) {// load
			page = 1;
		}
		if (model == LOADMORE) {
			page++;
		}
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/LBBService.asmx/GetClassPhotoByPhotoid",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						print("result : " + result);
						// The reply wraps the data, so the text from the first '[' to the last ']'
						// is taken as the JSON array; a reply with no '[' is treated as having no
						// more pages.
						if (result.indexOf("[") != -1) {
							String json = result.substring(
									result.indexOf("["),
									result.lastIndexOf("]") + 1);
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<PhotoDetail>>() {
							}.getType();
							// Only a full load clears the list; LOADMORE appends the new page
							// after the photos already shown.
							if (model == LOAD) {
								photos.clear();
							}
							List<PhotoDetail> ps = gson.fromJson(json, type);
							// An empty page turns the extra cell's text to its final label and
							// stops taps on it from loading.
							if (ps.isEmpty()) {
								canloadmore = false;
							}
							photos.addAll(ps);
							getUrl();
							try {
								// Each row is stamped with this album's id so that the offline
								// query on photoid in onFailure can find them; save errors are
								// only logged.
								for (int i = 0; i < photos.size(); i++) {
									photos.get(i).setPhotoid(photoid);
								}
								db.saveOrUpdateAll(photos);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							canloadmore = false;
						}
						handler.sendEmptyMessage(model);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (model == LOADMORE) {
							page--;
						}
						// load model
						if (model == LOAD) {
							try {
								// Replaces the list with the stored rows for this album; the
								// adapter reads the photos field on each call, so it sees the new
								// list.
								photos = db
										.findAll(Selector
												.from(PhotoDetail.class)
												.where("photoid",
														"=",
														ClassPhotoListActivity.this.photoid));

							} catch (DbException e) {
								e.printStackTrace();
							}
							// Keeps photos non-null for getCount, the handler and getUrl.
							if (photos == null) {
								photos = new ArrayList<PhotoDetail>();
							}
							getUrl();
						}
						Toast.makeText(getApplicationContext(),
								"加载失败,请检查网络", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(model);
					}
				});
	}

	/**
	 * Built once and cached, so the handler and onItemClick always reach the same cell. The cell
	 * is a square of gethWidth()*8/3-30 pixels; for a width value of 120 that is 320-30 = 290.
	 */
	private RelativeLayout getLoadMoreLayout() {
		if (loadmoreLayout != null) return loadmoreLayout;
		YouAnTongApp app = (YouAnTongApp) getApplication();
		RelativeLayout.LayoutParams params;
		loadmoreLayout = new RelativeLayout(this);
		loadmoreLayout.setLayoutParams(new AbsListView.LayoutParams(
				app.gethWidth() * 8 / 3 - 30, app.gethWidth() * 8 / 3 - 30));

		TextView xx = new TextView(this);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		xx.setLayoutParams(params);
		xx.setGravity(Gravity.CENTER);
		xx.setTextColor(Color.BLACK);

		DisplayMetrics dm = DisplayUtil.GetDisplayMetrics(YouAnTongApp.s_context);
		// Converts 20 sp to pixels with the screen's scaled density, because the size is set in
		// pixel units.
		xx.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(20, dm.scaledDensity));
		if (canloadmore)
			xx.setText("更多");
		else
			xx.setText("没了!");
		loadmoreLayout.addView(xx, 0);

		ProgressBar p = new ProgressBar(this);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		p.setLayoutParams(params);
		p.setVisibility(View.INVISIBLE);
		loadmoreLayout.addView(p, 1);
		return loadmoreLayout;
	}

	private class GridAdapter extends BaseAdapter {
		ViewHolder holder;

		@Override
		public int getCount() {
			// Under 21 photos the count is exact. A nonzero multiple of 21 adds one cell for
			// loading more: 42 photos give 43 cells, while 30 photos give 30, since a short page
			// means nothing follows.
			if (photos.size() < 21)
				return photos.size();
			else if (photos.size() == 21 || photos.size() % 21 == 0)
				return (photos.size() + 1);
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// The load-more cell has no tag, so it is never reused as a photo cell; a null tag
			// forces a fresh view of the right type.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				switch (type) {

				case 0:
					convertView = View
							.inflate(getApplicationContext(),
									R.layout.layout_dynamic_classphoto_photo_item,
									null);
					YouAnTongApp app = (YouAnTongApp) getApplication();
					// Photo cells are squares of gethWidth()*7/3-30 pixels.
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(
							app.gethWidth() * 7 / 3 - 30, app.gethWidth() * 7 / 3 - 30);
					convertView.setLayoutParams(params);
					holder.image = (ImageView) convertView
							.findViewById(R.id.photo_image);
					holder.tv_time = (TextView) convertView.findViewById(R.id.photoItemuploadTime);
					convertView.setTag(holder);
					break;
				case 1:
					convertView = getLoadMoreLayout();
					break;
				}
			} else {
				if (convertView.getTag() != null) {
					holder = (ViewHolder) convertView.getTag();
				}
			}
			// For the load-more cell the holder is new with a null image, so this block is
			// skipped. It is also skipped until getUrl has filled the thumbnail URLs.
			if (holder.image != null && picSlUrl != null) {
				imageLoader.displayImage(picSlUrl[position], holder.image,
						options);
				if(photos.get(position).getLasttime()!=null){
					// Keeps only the text before the first space, so a value of the form "day
					// time" shows only its day part.
					holder.tv_time.setText(photos.get(position).getLasttime().split(" ")[0]);
					holder.tv_time.setVisibility(View.VISIBLE);
				} else {
					holder.tv_time.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {

			// Type 0 is a photo cell and type 1 is the load-more cell, as chosen by
			// getItemViewType.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position > photos.size() - 1)
				return 1;
			else
				return 0;
		}

		private class ViewHolder {
			ImageView image;
			TextView tv_time;
		}
	}

	private void print(String msg) {
		Log.i(TAG, msg);
	}

	@Override
	public void onItemClick(AdapterView<?> par, View v, int position, long id) {
		// Photo positions open the gallery at that index. The extra cell swaps its text for the
		// spinner and loads the next page; the handler's LOADMORE case swaps them back.
		if (position <= (photos.size() - 1)) {
			Intent intent = new Intent(this, ClassPhotogalleryActivity.class);
			intent.putExtra("photos", (Serializable) photos);
			intent.putExtra("position", position);
			intent.putExtra("photoname", titlename);
			intent.putExtra("photosize", getIntent().getStringExtra("photosize"));
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		} else {
			if (canloadmore) {
				loadmoreLayout.getChildAt(0).setVisibility(View.INVISIBLE);
				loadmoreLayout.getChildAt(1).setVisibility(View.VISIBLE);
				startAccessInternet(LOADMORE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key still reaches super after the slide-out finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending LOAD and LOADMORE messages so the handler no longer touches this
		// activity's views after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		app.removeActivity(this);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Unlike a tap on the extra cell, this does not check canloadmore; the handler's LOADMORE
		// case ends the footer refresh when the reply arrives.
		startAccessInternet(LOADMORE);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// After 1000 ms this starts a page-one reload and ends the header refresh at once, without
		// waiting for the reply; the handler's LOAD case later re-attaches the adapter.
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				startAccessInternet(LOAD);
				adapter.notifyDataSetChanged();

				refreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
}
