/*
 * Loads QingJia records for one month from a web service and shows them newest first in a ListView
 * with pull-to-refresh and a text footer for paging. onCreateView builds a "year-month" string
 * from the "month" argument, wires the views and runs the first load. startload posts the request;
 * its callback pulls a JSON array out of the reply, merges it into qiangJia by mode, sorts it and
 * sends a message whose code is the mode, or 0 on error. The handler then hides the progress bar,
 * ends the refresh gesture or shows an error toast. The adapter renders qiangJia directly, so that
 * list is the single shared state.
 */
package com.Calvibex.parentApp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.QingJia;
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

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 请假
 * 
 */
public class QingJiaFragment extends Fragment implements OnScrollListener {

	/**
	 * Filled by the Context constructor, or from getActivity in onCreateView when the no-argument
	 * constructor was used; the adapter inflates rows through mActivity.
	 */
	private Context mContext;
	private Activity mActivity;
	private View view;
	private PtrClassicFrameLayout ptrFrameLayout;
	private LinearLayout progressBar;
	private LinearLayout linerLayout;
	/** 上啦加载控件 */
	private TextView footerTextView;

	/**
	 * These codes are both the load modes passed to startload and the handler's message codes, and
	 * 0 is kept for the error path, so they must stay distinct and nonzero.
	 */
	public static final int CMODE_REFRESH = 7;
	public static final int CMODE_LOADMORE = 8;
	public static final int CMODE_FIRST = 6;
	private int month;
	private String monthText;

	/**
	 * Backing list of the adapter; it is changed only in the request callback and re-sorted after
	 * every change.
	 */
	private List<QingJia> qiangJia;
	private ListAdapter adapter;
	private ListView jiaListView;
	private String qingJiaUrl = "http://app.example/LBBService.asmx/GetBabyLeaveBybid";
	/**
	 * Written by onScroll when the last row is visible and read by onScrollStateChanged to decide
	 * on paging.
	 */
	private boolean isbottom;
	private YouAnTongApp app;

	public QingJiaFragment() {
	};

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException
	 * here.
	 */
	public QingJiaFragment(Context context) {
		this.mContext = context;
		mActivity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.layout_qingjia, null);

		if (mContext == null) {
			mContext = getActivity();
			mActivity = getActivity();
		}

		// The application object supplies the id, password and name used in requests and row
		// titles.
		app = (YouAnTongApp) mActivity.getApplication();
		ptrFrameLayout = (PtrClassicFrameLayout) view
				.findViewById(R.id.refreshlayout);
		jiaListView = (ListView) view.findViewById(R.id.qingJialistview);
		progressBar = (LinearLayout) view.findViewById(R.id.jiapb);

		// Must run before startload can reach a footer update, because setfooterView is what
		// assigns footerTextView.
		linerLayout = setfooterView();

		//获取fragment参数
		Bundle bundle = getArguments();

		
		Log.i("--------", "-----" + month);

		// The fragment needs arguments with a "month" entry; if getArguments returns null this
		// line throws NullPointerException.
		month = bundle.getInt("month");
		
		String yearBegin= "" ; 
		int year = Calendar.getInstance().get(Calendar.YEAR);
		
		
		// Only months 1 to 9 get a leading zero: month 3 gives "<year>-03", month 11 gives
		// "<year>-11", and month 0 gives "<year>-0". The year is always the current one.
		if (month>0&&month<10){
			yearBegin = (year)+"-"+ "0"+month;
		}else{
			yearBegin = (year)+"-"+ month;
		}
		

		monthText = yearBegin ;

		qiangJia = new ArrayList<QingJia>();
		adapter = new ListAdapter();

		jiaListView.addFooterView(linerLayout);
		jiaListView.setAdapter(adapter);

		setptr();
		startload(CMODE_FIRST);
		return view;
	}

	private void setptr() {
		// A pull gesture starts a CMODE_REFRESH load; the default check lets the pull begin only
		// when the list content is scrolled to its top.
		ptrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				startload(CMODE_REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {

				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		ptrFrameLayout.setLastUpdateTimeRelateObject(mContext);

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Error path, sent on a malformed reply, a parse failure or a network failure outside
			// load-more: it clears both loading indicators and shows a toast.
			case 0:

				progressBar.setVisibility(View.GONE);
				ptrFrameLayout.refreshComplete();
				Toast.makeText(mContext, "当前网络环境较差", Toast.LENGTH_SHORT)
						.show();

				break;
			case CMODE_FIRST:
				progressBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;

			case CMODE_REFRESH:
				ptrFrameLayout.refreshComplete();
				adapter.notifyDataSetChanged();
				break;
			case CMODE_LOADMORE:

				adapter.notifyDataSetChanged();
				break;

			}

		}
	};

	/**
	 * Each call starts a new asynchronous POST with the same bid, month and synnum values,
	 * whatever the mode. The mode decides only how results are merged and which handler case runs.
	 */
	private void startload(final int mode) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("bid", app.getUid());
		params.addBodyParameter("mouth", monthText);
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, qingJiaUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;

						// The reply is cut to what lies inside its outermost braces, then from the
						// first '[' on. For example, `{"d":[{...}]}` becomes `"d":[{...}]` and
						// then `[{...}]`, which Gson reads as a list.
						int start = result.indexOf("{");
						int end = result.lastIndexOf("}");
						if (start == -1 || end <= start) {
							handler.sendEmptyMessage(0);
							return;
						}
						result = result.substring(start + 1, end);

						// A reply without '[' leaves qiangJia unchanged; only a load-more then
						// sets the footer to its "no more" text.
						if (result.indexOf("[") != -1) {
							String donationRecord = result.substring(result
									.indexOf("["));

							System.out.println(donationRecord);

							Gson gson = new Gson();
							Type type = new TypeToken<List<QingJia>>() {
							}.getType();
							ArrayList<QingJia> jiaRecord = new ArrayList<QingJia>();

							// A parse failure takes the error path and leaves the list as it was.
							try {
								jiaRecord = gson.fromJson(donationRecord, type);
							} catch (Exception e) {
								handler.sendEmptyMessage(0);
								return;
							}

							// First and load-more results are appended, while a refresh replaces
							// the whole list.
							if (mode == CMODE_FIRST) {
								qiangJia.addAll(jiaRecord);
							}

							if (mode == CMODE_REFRESH) {
								qiangJia.clear();
								qiangJia.addAll(jiaRecord);
							}

							if (mode == CMODE_LOADMORE) {
								qiangJia.addAll(jiaRecord);
							}

							// Sorting after each merge keeps the order independent of the server's
							// order and of how pages were appended.
							sortHistorys();
							adapter.notifyDataSetChanged();
						} else if (mode == CMODE_LOADMORE) {
							footerTextView.setText("没有更多了");
                              }
						// Sent even when the reply held no array, so the progress bar or the
						// refresh header is still cleared.
						handler.sendEmptyMessage(mode);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failed load-more only changes the footer text; other modes report
						// through message 0.
						if (mode == CMODE_LOADMORE) {
							footerTextView.setText("无法加载，请检查网络");
						} else {
							handler.sendEmptyMessage(0);
						}

					}
				});

	}

	/** 请假记录按时间排序 */
	private void sortHistorys() {
		// Orders by addtime descending, so the newest record is first, and records whose time does
		// not parse go last.
		Collections.sort(qiangJia, new Comparator<QingJia>() {

			@Override
			public int compare(QingJia lhs, QingJia rhs) {

				Long r = dateParseToSeconds(rhs.getAddtime());
				Long l = dateParseToSeconds(lhs.getAddtime());
				if (r == null || l == null) {
					// If only rhs fails to parse this returns -1, so lhs, which has a time, sorts
					// ahead; if only lhs fails it returns 1; if both fail they count as equal.
					return r == null ? (l == null ? 0 : -1) : 1;
				}
				return r.compareTo(l);
			}
		});
	}

	/**
	 * 日期转换成毫秒数用于排序
	 */

	public Long dateParseToSeconds(String date) {
		// Returns the epoch milliseconds from Date.getTime, or null when the text does not match
		// "yyyy-MM-dd HH:mm:ss". A new formatter is built on each call.
		Long seconds = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d = sdf.parse(date);
			seconds = d.getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return seconds;
	}

	/** 上啦加载 */
	private LinearLayout setfooterView() {

		// The footer holds one centred, initially empty text view whose text the load callbacks
		// change to report the end of data or a network error.
		LinearLayout linearlayout = new LinearLayout(mContext);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		linearlayout.setLayoutParams(params);
		linearlayout.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);

		footerTextView = new TextView(mContext);
		footerTextView.setText("");

		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		footerTextView.setTextColor(Color.BLACK);
		linearlayout.addView(footerTextView);

		return linearlayout;
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return qiangJia.size();
		}

		@Override
		public Object getItem(int position) {

			return qiangJia.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when no convertView is given.
			if (convertView == null) {

				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.item_qingjia, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.fangkuai = (ImageView) convertView
						.findViewById(R.id.fangkuai);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_title.setText(app.getUname()+"请假");
			holder.tv_time.setText("时间:" + qiangJia.get(position).getAddtime());
			holder.tv_content.setText(qiangJia.get(position).getContent());

			// Rows alternate between the pink and green images by position parity.
			if (position % 2 == 0) {
				holder.fangkuai.setImageResource(R.drawable.pink);
			} else {
				holder.fangkuai.setImageResource(R.drawable.green);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_time;
			TextView tv_content;
			ImageView fangkuai;

		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets Fragment's private mChildFragmentManager field to null through reflection; if that
		// field is missing or cannot be set, the exception is ignored and nothing changes.
		try {
			// 通过反射清空子FragmentManager的引用
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}

	/** 判断ListView是否满屏 */
	private boolean isFullScreen() {
		// Sums the heights of the visible children only and compares the total with the list's own
		// height.
		int allItemHeight = 0;
		for (int i = 0; i < jiaListView.getChildCount(); i++) {
			allItemHeight += jiaListView.getChildAt(i).getHeight();
		}
		if (allItemHeight >= jiaListView.getHeight()) {
			return true;
		} else {
			return false;
		}
	}

	/** 分页加载 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		isbottom = (firstVisibleItem + visibleItemCount == totalItemCount);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Paging starts only when scrolling has stopped at the bottom and the rows fill the list,
		// so a short list that fits on screen never asks for more.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isbottom) {
			if (isFullScreen()) {

				footerTextView.setVisibility(View.VISIBLE);
				startload(CMODE_LOADMORE);
			}

		}

	}

}
