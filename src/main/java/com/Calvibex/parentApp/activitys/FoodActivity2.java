/*
 * Shows a paged list of text items fetched by POST from a web service, with pull-to-refresh and
 * loading of further pages at the bottom. loadData is the single entry point: it picks the page
 * from its mode, posts it with the app's comid and password values, and parses a successful
 * response into Food2 items merged into foodList. The callback then sends message 6 to the
 * handler, which toggles the placeholder panel, notifies the adapter and closes the refresh
 * header. The scroll callbacks share the isBottom and loadingMore flags to decide when another
 * page is requested.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.Food2;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.Calvibex.parentApp.utils.Util;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FoodActivity2 extends Activity implements OnScrollListener {
	private TextView tx;
	private ListView foodlist;
	private List<Food2> foodList;
	private LinearLayout pl;
	private ImageView back;
	private YouAnTongApp app;
	/**
	 * Page number of the last request, counted from 1; first load and refresh reset it to 1.
	 */
	private int page=1;
	private FoodAdapter adapter;
	private PtrClassicFrameLayout ptrFrame;
	private Bitmap bm;
	private static final int FIRST_LOAD = 0;
	private ProgressBar bar;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	private TextView footerTextView;
	/**
	 * Set by onScroll when the last adapter row, including the footer, is on screen.
	 */
	boolean isBottom;
	/**
	 * True while a next-page request is pending, so further idle scroll events do not send a
	 * second one.
	 */
	boolean loadingMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food2);
		initView();
	}
	private void initView() {
		app=(YouAnTongApp)getApplication();
		pl=(LinearLayout)findViewById(R.id.food_pl);
		bar=(ProgressBar)findViewById(R.id.food_pb);
		tx=(TextView)findViewById(R.id.food_tx);
		foodlist=(ListView)findViewById(R.id.foodlistview);
		ptrFrame=(PtrClassicFrameLayout)findViewById(R.id.food_ptrlayout);
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			}});
		setptr();
		foodlist.setOnScrollListener(this);
		foodList=new ArrayList<Food2>();
		// Paired with removeActivity in onDestroy.
		app.addActivity(this);
		
		LinearLayout layout = setfooterView();
		// The footer is added here, before setAdapter in onResume, because older Android versions
		// only accept footers added before an adapter is set.
		foodlist.addFooterView(layout, null, false);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is built once, but every resume reloads page 1 from the server.
		if (adapter==null) {
			adapter=new FoodAdapter();
		}
		foodlist.setAdapter(adapter);
		loadData(FIRST_LOAD);
		
	}
	private void setptr() {
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData(REFRESH);
				}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}});
        // Refresh starts on release once the header is pulled past 1.2 times its height, and the
        // header stays open until refreshComplete is called.
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setResistance(1.7f);  
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);  
        ptrFrame.setDurationToClose(100);  
        ptrFrame.setDurationToCloseHeader(500);  
        ptrFrame.setPullToRefresh(false);  
        ptrFrame.setKeepHeaderWhenRefresh(true);
	}
	
	private LinearLayout setfooterView() {
		LinearLayout layout = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);

		footerTextView = new TextView(this);
		footerTextView.setText("加载中...");
		// Hidden until onScrollStateChanged starts a load-more.
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(14);
		layout.addView(footerTextView);
		return layout;
	}
	
    
		private void loadData( final int mode) {
		RequestParams params = new RequestParams();
		// For example, page 3 becomes 1 on refresh, and 3 becomes 4 on load-more.
		if( mode == FIRST_LOAD || mode == REFRESH ){
			page = 1;
		}
		if( mode == LOADMORE ){
			page++;
			loadingMore = true;
		}
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("num", "10");
		params.addBodyParameter("comid",app.getComid());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"http://api.school.example/Service.asmx/GetSmsRecipe",params,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtil.showText(FoodActivity2.this, "网络异常，请检查网络");
				if( mode == LOADMORE ){
					// Rolls back the increment, so a failed request for page 4 leaves page at 3
					// and the same page is asked for next time.
					page--;
					loadingMore = false;
				}
				ptrFrame.refreshComplete();
			}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if( mode == LOADMORE )
						loadingMore = false;
					String responseText = responseInfo.result;
					String json = "";
					// keep only the text between the outermost braces
					try{  
						// For "x{a:[1]}y" this keeps "a:[1]"; if no braces are found the exception
						// leaves json empty and it is treated as having no items.
						json = responseText.substring(responseText.indexOf("{")+1,responseText.lastIndexOf("}"));
					}catch(Exception e){
						e.printStackTrace();
					}
					if (json.indexOf("[")!=-1){
						 // Drops any key text before the array, so "a:[1]" becomes "[1]" for Gson.
						 json = json.substring(json.indexOf("["));
						Gson gson=new Gson();
						Type lt = new TypeToken<List<Food2>>(){}.getType();
						ArrayList<Food2> list= gson.fromJson(json,lt); 
					if (mode==FIRST_LOAD){
						foodList.clear();
						foodList.addAll(list);
						}
					// A refresh that returns no items keeps the current list, while a first load
					// with no items empties it.
					if( mode == REFRESH && list.size()>0){
						foodList.clear();
						foodList.addAll(list);
					}
					if(mode == LOADMORE){
						foodList.addAll(list);
						}
					} else {if (mode == LOADMORE) footerTextView.setText("没有更多了");}
					// Sent on every success path; the failure path skips it and only closes the
					// header.
					handler.sendEmptyMessage(6);
				}
		});
		
	}
		
		// message 6: data loaded, refresh the list or show the empty state
		private Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 6:
					// With items the placeholder panel is hidden; when empty, its progress bar
					// goes and the nocontent image becomes its background.
					if (foodList.size()>0) {
						pl.setVisibility(View.GONE);
					} else {
						bar.setVisibility(View.GONE);
						// Kept in a field so onDestroy can recycle it.
						bm=Util.readBitMap(FoodActivity2.this, R.drawable.nocontent);
						BitmapDrawable bd=new BitmapDrawable(getResources(),bm);
						pl.setBackgroundDrawable(bd);
						tx.setText("");
				}	
					adapter.notifyDataSetChanged();
					ptrFrame.refreshComplete();
					break;
				}
			};
		};
		
	class FoodAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return foodList.size();
		}

		@Override
		public Object getItem(int position) {
			return foodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in the view's tag, so findViewById runs only when a row is
			// first inflated.
			ViewHolder holder=null;
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=View.inflate(getApplicationContext(), R.layout.item_food2,null);
				holder.date=(TextView)convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
				holder.date.setText(foodList.get(position).getContent());
			return convertView;
		}
		class ViewHolder{
			TextView date;}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Needs all three: the last row visible, rows filling the list height, and no request
			// already pending.
			if (isBottom && isFullScreen() && !loadingMore) {
				footerTextView.setVisibility(View.VISIBLE);
				loadData(LOADMORE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, 5 + 6 == 11 rows including the footer means the bottom is reached.
		isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
	}

	/**
	 * Sums the heights of the rows laid out now; a list shorter than its own height never triggers
	 * load-more.
	 */
	private boolean isFullScreen() {
		int allItemHeight = 0;
		for (int i = 0; i < foodlist.getChildCount(); i++) {
			allItemHeight += foodlist.getChildAt(i).getHeight();
		}
		if (allItemHeight >= foodlist.getHeight())
			return true;
		else
			return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bm!=null) {
			bm.recycle();
		}
		// Drops a pending message 6, so the handler does not touch views after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		app.removeActivity(this);
		app=null;
	}
}
