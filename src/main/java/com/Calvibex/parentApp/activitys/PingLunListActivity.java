/*
 * Shows either the comments on one post or the people who liked it, chosen by the "typeintent"
 * extra. Mode "2" loads comments page by page from the server; mode "1" lists the Likepeople
 * passed in the intent. In comment mode, getComment POSTs the post id, a page size of 12 and the
 * page number, parses the JSON array, merges it into mCommentList by mode and posts the mode as a
 * Handler message. The handler then attaches or refreshes MyAdapter. Paging is driven by the
 * scroll callbacks, with isscroll acting as a gate that blocks a new page request while one is
 * pending or after a short page.
 */
package com.Calvibex.parentApp.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.Calvibex.parentApp.entrys.BBSComment;
import com.Calvibex.parentApp.entrys.Likepeople;
import com.Calvibex.parentApp.utils.Base64Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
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

public class PingLunListActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private ListView pinglunlv;
	/**
	 * MyAdapter serves comment mode and MyGvAdapter serves liker mode; both inflate the same row
	 * layout.
	 */
	private MyAdapter adapter = new MyAdapter();
	private MyGvAdapter gvadapter = new MyGvAdapter();
	private ImageView back;
	private String typeid = "";
	private TextView title;
	private String typeintent = "";
	private List<BBSComment> mCommentList = new ArrayList<BBSComment>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * The likers list from the "zanlist" parcelable extra, set only in mode "1".
	 */
	private ArrayList<Likepeople> zansList;
	/**
	 * The page last requested; it starts at 1, is moved by getComment and is rolled back when a
	 * load-more fails.
	 */
	private int page = 1;
	private YouAnTongApp app;
	private PtrClassicFrameLayout ptrFrame;
	/**
	 * True when the next load-more may start; it is set false while a load-more is pending and
	 * after a page shorter than 12.
	 */
	private boolean isscroll = true;
	
	/**
	 * The CMODE values serve both as the getComment mode and as the Handler message code, so the
	 * handler switches on the mode directly.
	 */
	protected static final int CHECKNET = 5;
	protected static final int CMODE_FIRST = 6;
	protected static final int CMODE_REFRESH = 7;
	protected static final int CMODE_LOADMORE = 8;
	protected static final int PINGLUN = 4;
	protected static final int LOADFAILURE = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ping_lun_list);
		app = (YouAnTongApp) getApplication();
		pinglunlv = (ListView) findViewById(R.id.pinglunlv);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.refreshtextframelayout);
		back = (ImageView) findViewById(R.id.childhappyback1);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out); 
				
			}
		});
		title = (TextView) findViewById(R.id.childhappytitle1);
		// typeintent must be present, because equals is called on it below.
		typeid = getIntent().getStringExtra("typeid");
		typeintent = getIntent().getStringExtra("typeintent");
		imageLoader = ImageLoader.getInstance();
		// Shows a placeholder while loading and ic_empty for empty or failed URLs, with caching in
		// memory and on disk; RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		if (typeintent.equals("2")) {
			LinearLayout layout = setfooterView1();
			pinglunlv.addFooterView(layout);
			
			// Only comment mode pages on scroll, so footerTextView exists whenever the scroll and
			// load callbacks touch it.
			pinglunlv.setOnScrollListener(this);
		
			// Dismissed by the handler on any message, or by onFailure.
			showProgressDialog("");
			ptrFrame.setPtrHandler(new PtrHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					
					getComment(CMODE_REFRESH);
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				}
			});
			// CMODE_FIRST leaves page at 1 and, on success, attaches the adapter.
			getComment(CMODE_FIRST);
		
		} else if (typeintent.equals("1")) {
			title.setText("点赞的人");
			zansList = getIntent().getParcelableArrayListExtra("zanlist");
			
			// With an empty likers list no adapter is set, and the list stays blank.
			if(zansList.size()>0){
				pinglunlv.setAdapter(gvadapter);
			}
		}
	}
	private TextView footerTextView;
	/**
	 * Builds the footer that shows load-more progress; it starts hidden and is made visible by
	 * onScrollStateChanged.
	 */
	private LinearLayout setfooterView1() {
		LinearLayout layout = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		footerTextView = new TextView(this);
		footerTextView.setText("加载中...");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		layout.addView(footerTextView);
		return layout;
	}
	private void getComment(final int mode) {
		// Load-more advances page, refresh resets it to 1, and the first load leaves it alone.
		// After two load-mores page is 3; a refresh then asks for page 1 again.
		if(CMODE_LOADMORE == mode)
			page++;
		else if(CMODE_REFRESH == mode)
			page = 1;
		RequestParams params = new RequestParams();
		params.addBodyParameter("infoid", typeid);
		params.addBodyParameter("num", "12");
		params.addBodyParameter("page", page+"");
		// synnum joins comid and password with "|".
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app.service.example/LBBService.asmx/GetCommentInfoByInfoid1", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (result.indexOf("[")!=-1) {
					// Slices from the first "[" to the last "]" inclusive, so any text around the
					// array is dropped before Gson parses it.
					String json = result.substring(result.indexOf("["),result.lastIndexOf("]")+1);
					Type type = new TypeToken<ArrayList<BBSComment>>(){}.getType();
					Gson gson = new Gson();
					List<BBSComment> list = gson.fromJson(json, type);
					switch(mode){
					case CMODE_FIRST:
						mCommentList.clear();
						mCommentList.addAll(list);
						break;
					case CMODE_REFRESH:
						mCommentList.clear();
						
						mCommentList.addAll(list);
						break;
					case CMODE_LOADMORE:
						mCommentList.addAll(list);
						break;
					}
					
					// A page of fewer than 12 items (the "num" sent) marks the end: isscroll stays
					// false, so scrolling no longer requests pages. Exactly 12 items keeps paging
					// on, so a last full page is followed by one more request.
					if (list.size()<12) {
						isscroll = false;
						footerTextView.setText("");
					}else {
						isscroll = true;
					}
					mHandler.sendEmptyMessage(mode);
				} else if(mode == CMODE_FIRST||mode == CMODE_REFRESH){
					if(mode == CMODE_REFRESH)
						ptrFrame.refreshComplete();
					mHandler.sendEmptyMessage(LOADFAILURE);
				} else if(mode == CMODE_LOADMORE){
					footerTextView.setText("没有更多了");
					mHandler.sendEmptyMessage(CHECKNET);
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				dismissProgressDialog();
				if(mode == CMODE_LOADMORE){
					// Undoes the page advance so the next scroll to the bottom retries the same
					// page, and reopens the gate.
					page--;
					isscroll = true;
					footerTextView.setVisibility(View.GONE);
				} else if(mode == CMODE_REFRESH){
					ptrFrame.refreshComplete();
				}
					mHandler.sendEmptyMessage(LOADFAILURE);
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog opened for the first load.
			dismissProgressDialog();
			switch (msg.what) {
			case CMODE_FIRST:
				// The footer was added before this setAdapter call, the order that older Android
				// versions require for addFooterView.
				pinglunlv.setAdapter(adapter);
				break;
			case CMODE_REFRESH:
				// There is no break here, so refresh falls through and the list is also notified.
				ptrFrame.refreshComplete();
			case CMODE_LOADMORE:
				adapter.notifyDataSetChanged();
				break;
			case CHECKNET:
				Toast.makeText(PingLunListActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				break;
			case LOADFAILURE:
				Toast.makeText(PingLunListActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private class MyGvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// zansList is read only when this adapter is set, which needs a non-empty list.
			return zansList.size();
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.happy_listview_item, null);
				holder.happy_tv = (TextView) convertView.findViewById(R.id.happy_tv);
				holder.happy_circle = (CircleImageView) convertView.findViewById(R.id.happy_circle);
				holder.ll_pinglun = (LinearLayout) convertView.findViewById(R.id.ll_pinglun);
				holder.happy_name = (TextView) convertView.findViewById(R.id.happy_name);
				holder.more_pinglun = (TextView) convertView.findViewById(R.id.more_pinglun);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Liker rows reuse the comment layout: the name goes in more_pinglun and the comment
			// block is hidden.
			holder.more_pinglun.setVisibility(View.VISIBLE);
			holder.ll_pinglun.setVisibility(View.GONE);
			holder.more_pinglun.setText(zansList.get(position).getUname());
			imageLoader.displayImage(zansList.get(position).getImageurl(), holder.happy_circle, options);
			return convertView;
		}

		class ViewHolder {
			TextView happy_tv, more_pinglun, happy_name;
			CircleImageView happy_circle;
			LinearLayout ll_pinglun;
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mCommentList.size();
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.happy_listview_item, null);
				holder.happy_tv = (TextView) convertView.findViewById(R.id.happy_tv);
				holder.happy_circle = (CircleImageView) convertView.findViewById(R.id.happy_circle);
				holder.ll_pinglun = (LinearLayout) convertView.findViewById(R.id.ll_pinglun);
				holder.happy_name = (TextView) convertView.findViewById(R.id.happy_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.happy_name.setText(mCommentList.get(position).getCommentuname());
			// The content is Base64-decoded and then rendered as HTML.
			holder.happy_tv.setText(Html.fromHtml(Base64Util.decodeBase64(mCommentList.get(position).getContent())));
			
			return convertView;
		}

		class ViewHolder {
			TextView happy_tv, happy_name;
			CircleImageView happy_circle;
			LinearLayout ll_pinglun;
		}
	}
	boolean isBottom;
	@Override
	public void onScroll(AbsListView view, int firstVisibleIt, int visibleItemCount, int totalItemCount) {
		// True when the last visible row, footer included, is the last item.
		isBottom = ((firstVisibleIt + visibleItemCount) == totalItemCount );
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Load-more starts only when scrolling stops at the bottom with the gate open. Closing the
		// gate first prevents a second request before the response arrives.
		if (scrollState == SCROLL_STATE_IDLE && isBottom &&isscroll) {
			isscroll = false;
			
			footerTextView.setVisibility(View.VISIBLE);
			footerTextView.setText("加载中······");
			getComment(CMODE_LOADMORE);
		}
	}
}
