/*
 * Loads QingJia records for one month from a web service and lists them newest first, with a month
 * label that steps backward and forward across year boundaries. onCreate sets the month, builds
 * the views and starts the first load. startload posts the account id, the month text and synnum,
 * parses the reply with Gson and fills the shared qiangJia list, then posts the mode to handler,
 * which updates the adapter, the pull-to-refresh header and the empty-state view. Pull-to-refresh,
 * the month buttons and a result from QingjiaDetailActivity all reload through the same path with
 * CMODE_REFRESH.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.entrys.QingJia;
import com.Calvibex.parentApp.fragments.QingJiaFragment;
import com.Calvibex.parentApp.utils.DisplayUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QingJiaActivity extends BaseActivity implements OnScrollListener{

	/**
	 * Load modes. Each is also sent as the Message.what value that handler reads, and each differs
	 * from 0, which handler treats as a failed load.
	 */
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_REFRESH = 7;
	public static final int CMODE_LOADMORE = 8;
	private TextView tv_month;
	private String[] months;
	private int curMonth;
	private ListView jiaListView;
	private LinearLayout linerLayout;
	private ImageView jiaBack;
	private QingJiaFragment qingJiaFragment;
	/**
	 * Backing list for ListAdapter. It is replaced on first load and refresh, appended to on
	 * load-more, and re-sorted after every successful parse.
	 */
	private List<QingJia> qiangJia;
	private TextView tv_nocontent;
	private String qingJiaUrl="http://app.service.example/Service.asmx/GetBabyLeaveBybid";
	private ListAdapter adapter;
	private LinearLayout progressBar;
	private String monthText;
	private PtrClassicFrameLayout ptrFrameLayout;
	private View v;
	private LinearLayout layout_qiangJia;
	private ImageLoader imageLoader;
	private int curYear;
	/**
	 * Runs on the main thread, so the list and view updates that follow startload's callback
	 * happen here after the mode or 0 is posted.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Failure path: stops the refresh animation so the header does not stay pulled
				// down, then shows the poor-network toast.
				ptrFrameLayout.refreshComplete();
				Toast.makeText(QingJiaActivity.this, "当前网络环境较差", Toast.LENGTH_SHORT).show();
				break;

			case CMODE_FIRST:
				adapter.notifyDataSetChanged();
				// An empty result keeps the jiapb layout visible and puts the no-data text in
				// tv_nocontent; any rows hide it.
				if(qiangJia.size()==0){
					progressBar.setVisibility(View.VISIBLE);
					tv_nocontent.setText("暂无数据");
				}else{
					progressBar.setVisibility(View.GONE);
				}
				break;
			case CMODE_LOADMORE:
				adapter.notifyDataSetChanged();
				if(qiangJia.size()==0){
					progressBar.setVisibility(View.VISIBLE);
					tv_nocontent.setText("暂无数据");
				}else{
					progressBar.setVisibility(View.GONE);
				}
				break;
			case CMODE_REFRESH:
				// Refresh also has to end the pull-to-refresh header before the list is updated.
				ptrFrameLayout.refreshComplete();
				adapter.notifyDataSetChanged();
				if(qiangJia.size()==0){
					progressBar.setVisibility(View.VISIBLE);
					tv_nocontent.setText("暂无数据");
				}else{
					progressBar.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		};
	};
	private TextView footerTextView;
	private boolean isbottom;
	private TextView name;
	private CircleImageView portrit;
	private DisplayImageOptions options;
	private YouAnTongApp app;
	private int oldMonth;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qingjia);
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		initViews();
		initMonth();
		// Runs after initMonth, so a saved month and year replace the current calendar month after
		// a rotation or a process restore.
		if(savedInstanceState!=null){
			curMonth = savedInstanceState.getInt("monthSelect", curMonth);
			curYear = savedInstanceState.getInt("yearSelect", curYear);
		}
		tv_nocontent = (TextView) findViewById(R.id.tv_nocontent);
		portrit = (CircleImageView) findViewById(R.id.portrait);
		name = (TextView) findViewById(R.id.top_name);
		name.setText(app.getClassname()+"  "+app.getUname());
		LayoutParams linearParams = portrit.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The portrait is fixed at 90dp, converted to pixels with the screen density; for example,
		// a density of 2.0 gives 180 px per side.
		linearParams.width = DisplayUtil.dip2px(90, dm.density);
		linearParams.height = DisplayUtil.dip2px(90, dm.density);
		portrit.setLayoutParams(linearParams);
		imageLoader.displayImage(app.getImageUrl(), portrit,options);
		// months is indexed from 0, so month 1 reads element 0.
		tv_month.setText(months[curMonth-1]);
		// The list must exist before startload runs, because its callback clears and fills it.
		qiangJia = new ArrayList<QingJia>();
		setptr();
		startload(CMODE_FIRST, curMonth, curYear);

	}
	private void initImageLoader() {  
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_default)
		.showImageOnFail(R.drawable.ic_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	private void initMonth() {

		months = getResources().getStringArray(R.array.months);
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 range that curMonth and the
		// month buttons use.
		int month = c.get(Calendar.MONTH);
		curMonth = month+1;
		curYear = c.get(Calendar.YEAR);
		Log.i("-----", "-----curmonth"+curMonth);
	}

	private void initViews() {
		app = (YouAnTongApp) getApplication();
		initImageLoader();
		tv_month = (TextView) findViewById(R.id.tv_month);
		ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.refreshlayout1);
		jiaListView = (ListView) findViewById(R.id.qingJialistview);
		progressBar=(LinearLayout) findViewById(R.id.jiapb);
	}

	private void setptr() {
		ptrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startload(CMODE_REFRESH, curMonth, curYear);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh only starts when the list content cannot scroll any further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// Lets the classic header keep a last-update time tied to this activity.
		ptrFrameLayout.setLastUpdateTimeRelateObject(this);
	}
	
	private void startload(final int mode,int month,int year) {
		showProgressDialog("加载中...");
		// Pads one-digit months with a zero: month 3 gives the year followed by -03, and month 11
		// gives the year followed by -11.
		if(month>0&&month<10){
			monthText = year+"-0"+month;
		}else{
			monthText = year+"-"+month;
		}
		RequestParams rparams = new RequestParams();
		rparams.addBodyParameter("bid", app.getUid());
		rparams.addBodyParameter("mouth", monthText);
		rparams.addBodyParameter("synnum",app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, qingJiaUrl, rparams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A reply with no '{', or whose last '}' does not come after the first
						// '{', is handed to onFailure with the raw text.
						if(result.indexOf("{")==-1||result.lastIndexOf("}")<=result.indexOf("{")){
							onFailure(null, result);
							return;
						}
						// strip the outer wrapper and take the JSON array inside it
						String sss = result.substring(result.indexOf("{")+1, result.lastIndexOf("}"));
						if(sss.indexOf("[")!=-1){
							// Takes everything from the first '[' up to just before the outer last
							// '}', so a body like {"d":[...]} yields the bare array [...] for
							// Gson.
							String substring = sss.substring(sss.indexOf("["));
							System.out.println(substring);
							Gson gson = new Gson();
							Type type = new TypeToken<List<QingJia>>(){}.getType();
							ArrayList<QingJia> qingJiaList = new ArrayList<QingJia>();
							try {
								qingJiaList = gson.fromJson(substring, type);
							} catch (Exception e) {
								// Malformed JSON goes down the failure path without touching the
								// list.
								onFailure(null, e.getMessage());
								return;
							}
							// First load and refresh replace the list; load-more appends to it.
							if(mode==CMODE_FIRST){
								qiangJia.clear();
								qiangJia.addAll(qingJiaList);
							}else if(mode==CMODE_REFRESH){
								qiangJia.clear();
								qiangJia.addAll(qingJiaList);
							}else if(mode==CMODE_LOADMORE){
								qiangJia.addAll(qingJiaList);
							}
							sortHistorys();
							adapter.notifyDataSetChanged();
						}else{
							// With no array in the reply the month has no records, so the list is
							// emptied; for load-more the footer also reports that there is nothing
							// more.
							qiangJia.clear();
							if(mode==CMODE_LOADMORE){
								footerTextView.setText("没有更多了");
							}
						}
						dismissProgressDialog();
						// The mode doubles as the message code, so handler picks the matching UI
						// update.
						handler.sendEmptyMessage(mode);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						// Load-more failures only change the footer text; the other modes post 0
						// so that handler ends the refresh and shows the toast.
						if(mode==CMODE_LOADMORE){
							footerTextView.setText("无法加载，请检查网络");
						}else{
							handler.sendEmptyMessage(0);
						}
					}
				});

	}
	private void sortHistorys() {
		// Comparing rhs to lhs orders the records by addtime, newest first. If either time fails
		// to parse, dateParseToSeconds returns null, the call throws, and the catch leaves 0, so
		// the pair counts as equal.
		Collections.sort(qiangJia, new Comparator<QingJia>() {

			@Override
			public int compare(QingJia lhs, QingJia rhs) {
				int c=0;
				try {
					System.out.println("aaaaaaa"+rhs.getAddtime());
					c= dateParseToSeconds(rhs.getAddtime()).compareTo(dateParseToSeconds(lhs.getAddtime()));
				} catch (Exception e) {
				}
				return c;
			}
		});
	}
	/**
	 * Parses a yyyy-MM-dd HH:mm:ss string into epoch milliseconds, or returns null when the text
	 * does not match the pattern.
	 */
	public Long dateParseToSeconds(String date) {
		SimpleDateFormat timeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long aa = null;
		try {
			aa = timeSdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return aa;
	}
	/**
	 * Builds a centered footer row and stores its TextView in footerTextView, where startload
	 * writes the load-more status.
	 */
	private LinearLayout setfooterViews() {
		LinearLayout tmpPadding = new LinearLayout(this);
		AbsListView.LayoutParams paddingLayoutParams = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tmpPadding.setLayoutParams(paddingLayoutParams);
		tmpPadding.setGravity(Gravity.CENTER);

		footerTextView = new TextView(this);
		footerTextView.setText("");
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		footerTextView.setTextColor(Color.BLACK);
		tmpPadding.addView(footerTextView);
		return tmpPadding;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys match the ones read back in onCreate.
		outState.putInt("monthSelect", curMonth);
		outState.putInt("yearSelect", curYear);
		super.onSaveInstanceState(outState);
	}
	public void click(View view) {
		oldMonth = curMonth;
		switch (view.getId()) {
		case R.id.jiaBack:
			// 返回
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;

		case R.id.jiaButton:
			// 切换到请假详情页面
			Intent detailIntent = new Intent(QingJiaActivity.this,QingjiaDetailActivity.class);
			startActivityForResult(detailIntent, 1);
			break;
		// Steps one month back. From January it wraps to December and moves curYear back by one,
		// then reloads that month.
		case R.id.monthForward:
			if(curMonth>1){
				curMonth--;
				tv_month.setText(months[curMonth-1]);
				startload(CMODE_REFRESH, curMonth, curYear);
			}else if(curMonth==1){
				curMonth=12;
				tv_month.setText(months[curMonth-1]);
				curYear--;
				startload(CMODE_REFRESH, curMonth, curYear);
			}
			break;
		// Steps one month ahead. From December it wraps to January of the next year, then reloads.
		case R.id.monthBack:
			if(curMonth < 12){
				curMonth++;
				tv_month.setText(months[curMonth-1]);
				startload(CMODE_REFRESH, curMonth, curYear);
			}else if(curMonth==12){
				curMonth=1;
				tv_month.setText(months[curMonth-1]);
				curYear++;
				startload(CMODE_REFRESH, curMonth, curYear);
			}
			break;
		case R.id.portrait:
			startActivity(new Intent(this,MeInformation.class));
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the detail screen started in click. Result code 2 triggers
		// autoRefresh, which calls onRefreshBegin and reloads the current month.
		if(requestCode==1&&resultCode==2){
			ptrFrameLayout.autoRefresh(true);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is kept across resumes, so it keeps pointing at the same qiangJia list.
		if(adapter==null){
			adapter = new ListAdapter();
		}
		jiaListView.setAdapter(adapter);
		// A new footer view, and with it a new footerTextView, is built on each resume.
		linerLayout = setfooterViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.removeActivity(this);
	}
	class ListAdapter extends BaseAdapter{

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Each row is inflated once and its child views are cached in a ViewHolder tag;
			// recycled rows reuse them.
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.item_qingjia, null);
				vh= new ViewHolder();
				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				vh.fangkuai = (ImageView) convertView.findViewById(R.id.fangkuai);
				convertView.setTag(vh);
			}else{
				vh= (ViewHolder) convertView.getTag();
			}
			// Every row's title uses the account name from the app object, not a field of the
			// record.
			vh.tv_title.setText(app.getUname()+"请假");
			vh.tv_time.setText("时间："+qiangJia.get(position).getAddtime());
			vh.tv_content.setText(qiangJia.get(position).getContent());
			// Even positions get the pink marker and odd ones the green, so the colours follow row
			// order after sorting.
			if(position%2==0){
				vh.fangkuai.setImageResource(R.drawable.pink);
			}else{
				vh.fangkuai.setImageResource(R.drawable.green);
			}
			return convertView;
		}
		class ViewHolder{
			TextView tv_title;
			TextView tv_time;
			TextView tv_content;
			ImageView fangkuai;
		}
	}
	/**
	 * Sums the heights of the visible child rows and returns true when they fill the list's
	 * height, so a short list that fits on screen does not trigger load-more.
	 */
	private boolean isFullScreen() {
		int allItemHeight = 0;
		for (int i = 0; i < jiaListView.getChildCount(); i++) {
			allItemHeight += jiaListView.getChildAt(i).getHeight();
		}
		return allItemHeight >= jiaListView.getHeight();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// True when the last visible row is the last item in the adapter.
		isbottom = firstVisibleItem + visibleItemCount == totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more starts only when scrolling has stopped at the bottom and the rows fill the
		// list.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& isbottom
				&& isFullScreen()) {
			footerTextView.setVisibility(View.VISIBLE);
			startload(CMODE_LOADMORE, curMonth, curYear);
		}
	}
}
