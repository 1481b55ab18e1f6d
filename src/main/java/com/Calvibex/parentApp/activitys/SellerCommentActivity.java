/*
 * Shows paged comments for a seller item, with pull-to-refresh at the top and automatic loading
 * when the list is scrolled to the bottom. Every request goes through getSellerComment with a
 * mode. The mode decides how the shared page counter moves and whether new rows replace or extend
 * the comments list that the adapter displays. Every reply or failure ends by posting
 * GET_SELLERCOMMENT. The handler then toggles the empty-state layout, refreshes the adapter and
 * closes the refresh header. onResume loads page 1 again every time the activity returns to the
 * foreground.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.adapter.SellerCommentAdapter;
import com.Calvibex.parentApp.entrys.SellerBranch;
import com.Calvibex.parentApp.entrys.SellerComment;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SellerCommentActivity extends Activity implements AbsListView.OnScrollListener {
	/**
	 * Request modes: FIRST_LOAD and REFRESH reset to page 1 and replace the rows, while LOADMORE
	 * moves to the next page and appends.
	 */
	private static final int FIRST_LOAD = 0;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	private static final int GET_SELLERCOMMENT = 6;
	private SellerItem item;
	private LinearLayout pl;
	private ProgressBar bar;
	private TextView tx;
	private ListView clist;
	private PtrClassicFrameLayout ptrFrame;
	private SellerCommentAdapter adapter;
	private List<SellerComment> comments;
	private TextView footerTextView;
	/**
	 * Recomputed on every onScroll call, and read when scrolling stops.
	 */
	boolean isBottom;
	private ImageView back;
	private YouAnTongApp app;
	private Bitmap bm;
	/**
	 * The 1-based page sent to the server. It goes back down by one whenever a load-more brings no
	 * rows, so the same page is asked for next time.
	 */
	private int page = 1;
	/**
	 * True from the moment a load-more starts until its reply or failure, which stops a second
	 * load-more from overlapping it.
	 */
	private boolean loadingMore;
	private String businessid;
	private SellerBranch good;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SELLERCOMMENT:
				// With rows, the whole placeholder layout is hidden. Without rows, only the
				// spinner is hidden and the nocontent image becomes the layout background.
				// inSampleSize 2 halves each side of the image, so it has a quarter of the pixels.
				if (comments.size() > 0) {
					pl.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.GONE);
					InputStream is = getResources().openRawResource(
							R.drawable.nocontent);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 2;
					bm = BitmapFactory.decodeStream(is, null, options);
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
					pl.setBackgroundDrawable(bd);
					tx.setText("");
				}
				// Runs on both branches. refreshComplete also closes the header for loads that
				// were not started by a pull.
				adapter.notifyDataSetChanged();
				ptrFrame.refreshComplete();

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellercomment);
		item = getIntent().getParcelableExtra("item");
		good = getIntent().getParcelableExtra("good");
		// Without an item extra, businessid falls back to "5".
		if (item == null) {
			businessid = "5";
		} else {
			businessid = item.getId();
		}
		initView();
	}

	private void initView() {
		app = (YouAnTongApp) getApplication();
		pl = (LinearLayout) findViewById(R.id.c_pl);
		bar = (ProgressBar) findViewById(R.id.c_pb);
		tx = (TextView) findViewById(R.id.c_tx);
		clist = (ListView) findViewById(R.id.clistview);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.c_ptrlayout);
		back = (ImageView) findViewById(R.id.cBack);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SellerCommentActivity.this.finish();
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
			}
		});
		setptr();
		clist.setOnScrollListener(this);
		comments = new ArrayList<SellerComment>();
		app.addActivity(this);
		// The footer is added here, before onResume sets the adapter, because older ListView
		// versions accept footers only before setAdapter.
		LinearLayout layout = setfooterView();
		clist.addFooterView(layout);
	}

	private void setptr() {
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getSellerComment(REFRESH);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(SellerCommentActivity.this);
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	private LinearLayout setfooterView() {

		LinearLayout layout = new LinearLayout(SellerCommentActivity.this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);

		// Hidden until a load-more starts. Its text becomes "没有更多了" when a load-more reply
		// contains no array.
		footerTextView = new TextView(SellerCommentActivity.this);
		footerTextView.setText("加载中...");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(14);
		layout.addView(footerTextView);
		return layout;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is created once and wraps the same comments list, so notifyDataSetChanged
		// picks up changes made in the callbacks.
		if (adapter == null) {
			adapter = new SellerCommentAdapter(SellerCommentActivity.this,
					comments);
		}
		clist.setAdapter(adapter);

		getSellerComment(FIRST_LOAD);

	}

	private void getSellerComment(final int mode) {
		RequestParams params = new RequestParams();

		params.addBodyParameter("businessid", businessid);
		params.addBodyParameter("num", "10");// 每次读取的条数
		// spid comes from good when that extra exists, and from item otherwise.
		if (good == null) {
			params.addBodyParameter("spid", item.getId());// 项目产品id
		} else {
			params.addBodyParameter("spid", good.getSpid());// 项目产品id
		}

		// Example: after two load-mores page is 3, and a refresh sends page 1 again.
		if (mode == FIRST_LOAD || mode == REFRESH) {
			page = 1;
		}

		if (mode == LOADMORE) {
			page++;
		}
		params.addBodyParameter("page", "" + page);// 读取的页数
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app.parentservice.example/LBBService.asmx/GetComment_Business0215",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Cleared first, so later scrolling can start another load-more whatever
						// the outcome of this reply.
						if (mode == LOADMORE) {
							loadingMore = false;
						}
						String result = response.result;
						try {
							// the JSON array sits between the outermost braces of the response
							result = result.substring(
									result.indexOf("{") + 1,
									result.lastIndexOf("}"));
							if (result.indexOf("[") != -1) {
								// Keeps the text from the first '[' through the last ']'
								// inclusive, which is the array Gson expects.
								result = result.substring(
										result.indexOf("["),
										result.lastIndexOf("]") + 1);

								Gson gson = new Gson();
								List<SellerComment> list;

								Type type = new TypeToken<ArrayList<SellerComment>>() {
								}.getType();
								list = gson.fromJson(result, type);

								if (mode == FIRST_LOAD) {

									comments.clear();
									comments.addAll(list);
								}
								// An empty refresh result leaves the old rows in place instead of
								// blanking the list.
								if (mode == REFRESH) {
									if (list.size() > 0) {
										comments.clear();
										comments.addAll(list);
									}
								}

								if (mode == LOADMORE) {

									comments.addAll(list);
									// Example: page goes from 2 to 3, the server returns [], and
									// page goes back to 2.
									if (list.size() == 0) {
										page--;
									}
								}
							} else {

								// A reply with no array ends load-more. The page is rolled back,
								// and the footer stays visible with its end-of-list text.
								if (mode == LOADMORE) {

									page--;
									footerTextView.setText("没有更多了");
								}

							}
							handler.sendEmptyMessage(GET_SELLERCOMMENT);
						} catch (Exception e) {
							e.printStackTrace();
							if (mode == LOADMORE) {
								page--;
							}
							handler.sendEmptyMessage(GET_SELLERCOMMENT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the footer is hidden as well as the page rolled back, because
						// the load did not happen.
						if (mode == LOADMORE) {
							loadingMore = false;
							page--;
							footerTextView.setVisibility(View.GONE);
						}
						Toast.makeText(SellerCommentActivity.this, "网络异常，请稍后重试",
								Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(GET_SELLERCOMMENT);

					}

				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Load-more fires only when scrolling stops at the bottom, the rows fill the ListView, and
		// no load-more is running. Without the fill check, a short list would trigger it as soon
		// as scrolling stopped.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom
				&& isFullScreen() && !loadingMore) {

			footerTextView.setVisibility(View.VISIBLE);
			loadingMore = true;

			getSellerComment(LOADMORE);

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// totalItemCount includes the footer, so this is true only once the footer row is on
		// screen.
		isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
	}

	/**
	 * Sums the heights of the attached child views, which are the visible rows only, and compares
	 * the sum with the ListView's own height.
	 */
	private boolean isFullScreen() {
		int allItemHeight = 0;
		for (int i = 0; i < clist.getChildCount(); i++) {
			allItemHeight += clist.getChildAt(i).getHeight();

		}

		if (allItemHeight >= clist.getHeight()) {
			return true;

		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bm != null) {
			bm.recycle();
		}
		// Dropping queued messages keeps the handler from touching views after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		app.removeActivity(this);
		app = null;
	}

}
