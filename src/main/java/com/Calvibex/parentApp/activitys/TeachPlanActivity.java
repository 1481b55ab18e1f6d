/*
 * Shows a pull-to-refresh, paged list of teaching plans for the current class, fetched by POST
 * from a web service and cached in the local database per uid. startload runs one of three modes
 * on a new thread: first load and refresh ask for page 1, and load-more asks for the page after
 * the last one merged. The callback changes the shared plans list and page counter, then sends
 * DOWN to the handler. The handler updates the placeholder, notifies the adapter and closes the
 * refresh header. onResume starts the first load only while plans is empty, and stopping a scroll
 * at the list bottom starts load-more.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.TypedValue;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.entrys.Plan;
import com.Calvibex.parentApp.utils.ImageDownUtil;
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

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TeachPlanActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private PtrClassicFrameLayout ptrFrame;
	private ListView teachPlan;
	private DbUtils db;
	private MyAdapter adapter;
	private List<Plan> plans;
	private YouAnTongApp app;
	/**
	 * Last page merged into plans; a first load or a changed refresh resets it to 1, and each
	 * non-empty load-more result raises it by one.
	 */
	private int page = 1;
	private ListView teachPlanListView;
	private LinearLayout pl;
	private ProgressBar bar;
	private TextView tx;
	private Bitmap bm;
	private Context c;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Load modes passed to startload; they decide which page is requested and how the result is
	 * merged.
	 */
	private static final int FIRST_LOAD = 0;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	private TextView footerTextView;
	private static final String TAG = "TeachPlan";
	/**
	 * Message code sent to the handler after every load, whether it succeeded, failed or threw.
	 */
	private static final int DOWN = 0;
	/** 加载结束后更新界面 */
	private Handler handler = new Handler() {
		// Built during construction, so it handles messages on the main thread, where views and
		// the adapter may be touched.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN:
				// A non-empty list hides the placeholder overlay; an empty one stops the spinner
				// and shows the no-content image, falling back to a text message if the bitmap
				// can't be read.
				if (plans.size() > 0) {
					pl.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.GONE);
					try {
						// Kept in a field so onDestroy can recycle it.
						bm = Util.readBitMap(TeachPlanActivity.this, R.drawable.nocontent);
						BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
						pl.setBackgroundDrawable(bd);
						tx.setText("");
					} catch (Exception e) {
						tx.setText("暂无内容");
					}
				}
				// 刷新适配器
				adapter.notifyDataSetChanged();
				// Called after every load, including first load and load-more, when the pull
				// header may not be showing.
				ptrFrame.refreshComplete();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_teachplan);
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		// The shared database is created on first use, and the Plan table must exist before the
		// cache is written or read.
		if (app.db == null)
			app.createDbUtil();
		db = app.db;
		try {
			db.createTableIfNotExist(Plan.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		init();
		initImageLoader();
		// 添加底部刷新布局
		LinearLayout layout = setfooterView();
		// Added here in onCreate, before onResume calls setAdapter; older Android releases require
		// footers to be added before the adapter is set.
		teachPlanListView.addFooterView(layout);
	}

	@Override
	protected void onResume() {
		// Only an empty list starts a first load, so returning to this screen keeps pages already
		// loaded; the adapter is built once and attached again on each resume.
		if (plans.size() == 0) {
			startload(FIRST_LOAD);
		}
		if (adapter == null) {
			adapter = new MyAdapter(c, plans, imageLoader, options);
		}
		teachPlanListView.setAdapter(adapter);
		super.onResume();
	}

	/**
	 * 初始化
	 */
	private void init() {
		ptrFrame = ((PtrClassicFrameLayout) findViewById(R.id.teachplan_ptrlayout));
		teachPlanListView = ((ListView) findViewById(R.id.teachplanlistview));
		pl = ((LinearLayout) findViewById(R.id.teachplan_pl));
		bar = ((ProgressBar) findViewById(R.id.teachplan_pb));
		tx = ((TextView) findViewById(R.id.teachplan_tx));
		setptr();
		plans = new ArrayList<Plan>();
		teachPlanListView.setOnItemClickListener(this);
		teachPlanListView.setOnScrollListener(this);
	}

	/**
	 * 刷新设置
	 */
	private void setptr() {
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startload(REFRESH);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

		});

		// The last-update time shown in the header is keyed to this activity.
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// 阻尼系数
		ptrFrame.setResistance(1.7f);
		// 触发刷新时移动的位置比例
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		// 回弹延时
		ptrFrame.setDurationToClose(100);
		// 头部回弹时间
		ptrFrame.setDurationToCloseHeader(500);
		// 松手后才刷新
		ptrFrame.setPullToRefresh(false);
		// 刷新时保持头部
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	/**
	 * 
	 * 下载数据
	 * 
	 * @param mode 首次加载、刷新或加载更多
	 */
	private synchronized void startload(final int mode) {
		// synchronized only covers starting the thread; the request and its callback run after
		// startload returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("classid", app.getClassid());
				params.addBodyParameter("num", "10");
				// num fixes the page size at 10. First load and refresh always ask for page 1;
				// load-more asks for page + 1, e.g. page 3 when page is 2.
				if (mode == FIRST_LOAD || mode == REFRESH) {
					params.addBodyParameter("page", "1");
				}
				if (mode == LOADMORE) {
					params.addBodyParameter("page", "" + (page + 1));
				}
				params.addBodyParameter("type", "2");
				// The stored password is sent as the synnum field.
				params.addBodyParameter("synnum", app.getPassword());
 
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.school.example/Service.asmx/GetJiaoxueByClassid1",
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								try {
									// The JSON array is wrapped in other text, so only the slice
									// from the first '[' to the last ']' is parsed; a reply with
									// no '[' is treated as no data.
									if (result.indexOf("[") != -1) {

										String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
										System.out.println(json);
										Gson gson = new Gson();
										// json转实体类
										Type lt = new TypeToken<List<Plan>>() {
										}.getType();
										final ArrayList<Plan> list = gson.fromJson(json, lt);
										for (Plan plan : list) {
											// Tagging each plan with the current uid lets the
											// cache be read and cleared per user.
											plan.setUid(app.getUid());
										}
										// A first load replaces the list and saves the rows on a
										// separate thread, so the database write doesn't delay the
										// DOWN message.
										if (mode == FIRST_LOAD) {
											plans.clear();
											plans.addAll(list);
											page = 1;
											new Thread(new Runnable() {

												@Override
												public void run() {
													try {
														db.saveOrUpdateAll(list);
													} catch (DbException e) {
														e.printStackTrace();
													}
												}
											}).start();
										}
										// 不同数据才刷新
										if (mode == REFRESH && list.size() > 0
												&& (plans.size() == 0 || !list.get(0).getId().equals(plans.get(0).getId()))) {
											plans.clear();
											plans.addAll(list);
											page = 1;
											new Thread(new Runnable() {

												@Override
												public void run() {
													try {
														db.delete(Plan.class, WhereBuilder.b("uid", "=", app.getUid()));
														db.saveAll(list);
													} catch (DbException e) {
														e.printStackTrace();
													}
												}
											}).start();
										}
										// 加载更多
										if (mode == LOADMORE) {
											// Load-more appends the rows; an empty page shows the
											// no-more text and leaves page unchanged, otherwise
											// page rises by one and the footer is hidden.
											plans.addAll(list);
											if (list != null && list.size() == 0) {
												footerTextView.setText("没有更多了");
											} else {
												page += 1;
												footerTextView.setVisibility(View.GONE);
											}
										}
									} else {
										// A reply without an array during load-more is also shown
										// as no more items.
										if (mode == LOADMORE) {
											footerTextView.setText("没有更多了");
										}
									}
								} catch (Exception e) {
									// On a parse or processing error, a first load falls back to
									// this user's cached rows, and load-more shows a network error
									// in the footer.
									e.printStackTrace();
									if (mode == FIRST_LOAD) {
										try {
											plans = db.findAll(Selector.from(Plan.class).where("uid", "=", app.getUid()));
										} catch (DbException e1) {
											e1.printStackTrace();
										}
									}
									if (mode == LOADMORE) {
										footerTextView.setText("无法加载，请检查网络");
									}
								}
								// Sent on every path so the spinner and pull header are always
								// closed.
								handler.sendEmptyMessage(DOWN);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// A failed request uses the same fallback as a parse error: cached
								// rows for a first load, an error footer for load-more.
								if (mode == FIRST_LOAD) {
									try {
										plans = db.findAll(Selector.from(Plan.class).where("uid", "=", app.getUid()));
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
								if (mode == LOADMORE) {
									footerTextView.setText("无法加载，请检查网络");
								}
								handler.sendEmptyMessage(DOWN);
							}
						});

			}
		}).start();

	}

	/**
	 * 初始化图片加载器
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// A default image shows while loading, and another shows for an empty or failed address;
		// images are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of
		// four.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.no).showImageOnFail(R.drawable.no).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row has position plans.size(), so this check ignores taps on it and opens
		// only real plan rows.
		if (position <= plans.size() - 1) {
			Intent intent = new Intent(getApplicationContext(), ClassNewsItemActivity.class);
			intent.putExtra("id", plans.get(position).getId());
			intent.putExtra("title", plans.get(position).getTitle());
			intent.putExtra("content", plans.get(position).getContent());
			intent.putExtra("time", plans.get(position).getLasttime());
			intent.putExtra("teaname", plans.get(position).getTeaname());
			intent.putExtra("where", 1);
			intent.putExtra("zid", plans.get(position).getTeaid());
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with a slide-out animation before default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void back(View v) {
		stopActivity();
	}

	private void stopActivity() {
		this.finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}

	/**
	 * 设置底部视图
	 */
	private LinearLayout setfooterView() {
		// The footer text starts hidden; the scroll listener shows it when load-more begins.
		LinearLayout layout = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		footerTextView = new TextView(this);
		footerTextView.setText("加载中...");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(dp2px(10), dp2px(10), dp2px(10), dp2px(10));
		footerTextView.setTextSize(16f);
		layout.addView(footerTextView);
		return layout;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the no-content bitmap, if one was read.
		if (bm != null)
			bm.recycle();
		app.removeActivity(this);
	}

	/**
	 * dp转px
	 */
	private int dp2px(int dp) {
		// Scales by screen density and truncates, e.g. 10dp at density 2.0 gives 20px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * ListView的适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {
		public MyAdapter(Context c, List<Plan> palns, ImageLoader imageLoader, DisplayImageOptions options) {
			TeachPlanActivity.this.plans = plans;
		}

		@Override
		public int getCount() {
			return plans.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.layout_dynamic_teachplan_listitem, null);
				holder.title = ((TextView) convertView.findViewById(R.id.plan_title));
				holder.content = ((TextView) convertView.findViewById(R.id.plan_content));
				holder.teachname = (TextView) convertView.findViewById(R.id.plan_author_name);
				holder.lasttime = (TextView) convertView.findViewById(R.id.plan_addtime);
				holder.header = ((CircleImageView) convertView.findViewById(R.id.plan_author_header));
				YouAnTongApp app = (YouAnTongApp) getApplication();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.header.getLayoutParams();
				params.width = app.gethWidth();
				params.height = app.gethWidth();
				holder.header.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(plans.get(position).getTitle());
			holder.teachname.setText(plans.get(position).getTeaname());
			// The content field holds Base64 text; it is decoded and all spaces are removed before
			// display.
			holder.content.setText(new String(Base64.decode(plans.get(position).getContent().getBytes(), Base64.DEFAULT))
					.replaceAll(" ", ""));
			// Cuts the time text at its last space, so "a b c" becomes "a b".
			holder.lasttime.setText(plans.get(position).getLasttime().substring(0,
					plans.get(position).getLasttime().lastIndexOf(" ")));

			// 加载头像
			imageLoader.displayImage(plans.get(position).getImageurl(), holder.header, options);
			return convertView;

		}

		/**
		 * 定义控件类
		 * 
		 * 
		 */
		private class ViewHolder {
			TextView title, content, teachname, lasttime;
			CircleImageView header;
		}

		/**
		 * 设置头像
		 * 
		 * @param header
		 * @param position
		 */
		private void setHeader(ImageView header, int position) {
			// Finds the plan's teacher in the app's teacher list and loads the avatar from a local
			// file. The file is named by teacher id plus the image extension, e.g. id 7 with a
			// ".png" image gives "7.png"; one fixed default image address maps to "no.jpg".
			String teachid = plans.get(position).getTeaid();
			File path = new File("mnt/sdcard/parentapp/img/portrait");
			// 一级保存路径
			if (!path.exists()) {
				path.mkdirs();
			}
			for (int i = 0; i < TeachPlanActivity.this.app.getTeachers().size(); i++) {
				if (TeachPlanActivity.this.app.getTeachers().get(i).getUid().equals(plans.get(position).getTeaid())) {
					// 二级保存路径
					String imgUrl = TeachPlanActivity.this.app.getTeachers().get(i).getImageurl().trim();
					String fileName;
					if (imgUrl.equals("http://oa.school.example/Images/no.gif")) {
						fileName = "no.jpg";
					} else {
						fileName = teachid + imgUrl.substring(imgUrl.lastIndexOf("."));
					}
					File hfile = new File(path, fileName);
					ImageDownUtil util = new ImageDownUtil();
					Bitmap bitmap = util.findFile(getApplicationContext(), hfile.getAbsolutePath(), header, imgUrl);
					header.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Set by onScroll when the last visible row is the last row, footer included.
	 */
	boolean isBottom;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Load-more starts only when scrolling stops at the bottom; the footer shows the loading
		// text first.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (isBottom) {
				footerTextView.setText("加载中...");
				footerTextView.setVisibility(View.VISIBLE);
				startload(LOADMORE);

			}
		}
	}

	/**
	 * 判断是否占满全屏
	 * 
	 * @return 列表项总高度是否不小于列表高度
	 */
	private boolean isFullScreen() {
		// Sums the heights of the rows currently attached, which are only the visible ones, and
		// compares the total with the list height.
		int allItemHeight = 0;
		for (int i = 0; i < teachPlanListView.getChildCount(); i++) {
			allItemHeight += teachPlanListView.getChildAt(i).getHeight();
		}
		if (allItemHeight >= teachPlanListView.getHeight()) {
			return true;
		}
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// E.g. first visible 5 plus 6 visible equals 11 total rows, so the bottom is reached.
		isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);

	}
}
