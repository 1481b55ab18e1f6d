/*
 * Builds a course home screen from four independent POST requests: category types, banner images,
 * a live-room list and a video list. Each success callback cuts the reply down to its JSON array,
 * fills one list field and posts a numbered message to myHandler. The handler then builds the
 * matching section on the main thread, so sections appear in whatever order the replies arrive.
 * The banner ViewPager imitates an endless loop with a huge page count and modulo indexing. A
 * Timer posts message 5 every three seconds to advance it, and onDestroy stops both the timer and
 * any pending advances. Taps on categories, grid cells and the header links open other activities
 * with the chosen data.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.customer.MyGridView;
import com.Calvibex.parentApp.entrys.GetAllSeedTypeEntity;
import com.Calvibex.parentApp.entrys.GetRoomBannerEntity;
import com.Calvibex.parentApp.entrys.SeedVideo;
import com.Calvibex.parentApp.utils.Util;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 课程-名师
 * 
 */
public class ClassicHomePageActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private HorizontalScrollView horizontalScrollView1;
	private ViewPager viewPager;
	private ViewGroup group;
	private LinearLayout typesGroup;
	private int width;
	private int height;
	private MyGridView gridView;
	private MyGridView gridView_live;
	private ImageView back;
	private TextView classInfo;
	private TextView livevideo_more;
	/**
	 * Filled once per banner reply; its size fixes the lengths of tips and mImageViews and the
	 * modulus used for every page index.
	 */
	private List<GetRoomBannerEntity> bannerList = new ArrayList<GetRoomBannerEntity>();
	/**
	 * One dot per banner; the dot whose index equals page % banner count gets icon01 and the rest
	 * get icon02.
	 */
	private ImageView[] tips;
	private ImageView[] mImageViews;
	/**
	 * The starting value is replaced by banner count × 100 in initViewPager, and by the next page
	 * on each auto-slide tick.
	 */
	private int currentItem = 100;
	/**
	 * Both the delay before the first auto-slide and the period between slides, in milliseconds.
	 */
	private int autoSlideInterval = 3000;
	private Timer slideTimer;
	private List<GetAllSeedTypeEntity> typesNameList = new ArrayList<GetAllSeedTypeEntity>();
	/**
	 * Palette cycled by category index: item i is filled with entry i % 4 and its initial is drawn
	 * in entry (i + 1) % 4, so the two never match.
	 */
	private String[] typesColors = { "#FFCE44", "#9AC7D5", "#C7EDCC", "#FF0000" };
	private WindowManager windowManager;
	private List<SeedVideo> gridViewList_live = new ArrayList<SeedVideo>();
	private List<SeedVideo> gridViewList = new ArrayList<SeedVideo>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private HttpUtils httpUtils = new HttpUtils();;
	/**
	 * Created on the main thread, so UI work triggered from HTTP callbacks and from the Timer
	 * thread runs there. Codes 1 to 4 each build one section once its list is filled; code 5
	 * advances the banner by one page.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				initTypesGroup();
				break;
			case 2:
				initViewPager();
				break;
			case 3:
				initGridView();
				break;
			case 4:
				initGridView_live();
				break;

			case 5:

				// Reads the pager's real position rather than the field, so a manual swipe between
				// ticks is kept: from page 502 the next tick goes to 503.
				currentItem = viewPager.getCurrentItem() + 1;
				viewPager.setCurrentItem(currentItem);
				break;

			default:
				break;
			}
		};
	};

	private String id;

	private Gson gson = new Gson();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classichomepage);

		// 计算屏幕宽度
		width = (getResources().getDisplayMetrics().widthPixels);
		height = (Util.getPhoneHeight_DP(this));

		horizontalScrollView1 = (HorizontalScrollView) this
				.findViewById(R.id.horizontalScrollView1);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		typesGroup = (LinearLayout) findViewById(R.id.typesGroup);
		gridView = (MyGridView) findViewById(R.id.gridView);
		gridView_live = (MyGridView) findViewById(R.id.gridView_live);

		classInfo = (TextView) findViewById(R.id.classicInfo);
		livevideo_more = (TextView) findViewById(R.id.livevideo_more);
		back = (ImageView) findViewById(R.id.lBack);
		back.setOnClickListener(this);
		classInfo.setOnClickListener(this);
		livevideo_more.setOnClickListener(this);
		initImageLoader();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// slideTimer is only created once banners arrive, so it can still be null here.
		if (slideTimer != null) {
			slideTimer.cancel();
		}
		// Cancelling the timer stops future ticks, but a tick already queued could still move the
		// pager, so pending code-5 messages are dropped as well.
		myHandler.removeMessages(5);
	}

	/**
	 * All four requests go out at once on the same HttpUtils, and none waits for another; failures
	 * are ignored, leaving that section empty.
	 */
	private void initData() {
		httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/LBBService.asmx/GetAllSeedType",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Drops the outer braces, then everything before the first '[':
						// {"d":[{"a":1}]} becomes "d":[{"a":1}] and then [{"a":1}], which Gson
						// reads as a list. A reply without '[' sends no message.
						result = result.substring(
								result.indexOf("{") + 1, result.lastIndexOf("}"));
						if (result.contains("[")) {
							result = result.substring(result.indexOf("["));
							ArrayList<GetAllSeedTypeEntity> list = gson
									.fromJson(
											result,
											new TypeToken<List<GetAllSeedTypeEntity>>() {
											}.getType());
							typesNameList.addAll(list);
							// Message 1 makes the handler inflate one category item per entry now
							// in typesNameList.
							myHandler.sendEmptyMessage(1);
						}
					}
				});

		//初始化轮播图
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/LBBService.asmx/GetRoomBanner",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						result = result.substring(
								result.indexOf("{") + 1, result.lastIndexOf("}"));
						if (result.contains("[")) {
							result = result.substring(result.indexOf("["));
							ArrayList<GetRoomBannerEntity> list = gson
									.fromJson(
											result,
											new TypeToken<List<GetRoomBannerEntity>>() {
											}.getType());
							// Banners are appended without clearing first, unlike the two grid
							// lists below.
							bannerList.addAll(list);
							myHandler.sendEmptyMessage(2);
						}
					}
				});

		//初始化直播课堂
		RequestParams params2 = new RequestParams();
		// Requests the first page with four items; the live grid shows whatever this returns.
		params2.addBodyParameter("typeid", "0");
		params2.addBodyParameter("page", "1");
		params2.addBodyParameter("num", "4");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/LBBService.asmx/GetSeedingRoom",
				params2,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						result = result.substring(
								result.indexOf("{") + 1, result.lastIndexOf("}"));
						if (result.contains("[")) {
							result = result.substring(result.indexOf("["));
							ArrayList<SeedVideo> list = gson
									.fromJson(
											result,
											new TypeToken<List<SeedVideo>>() {
											}.getType());
							// Clearing before adding means the list holds only this reply's items.
							gridViewList_live.clear();
							gridViewList_live.addAll(list);
							myHandler.sendEmptyMessage(4);
						}
					}
				});

		//初始化课程视频
		RequestParams params = new RequestParams();
		params.addBodyParameter("typeid", "0");
		params.addBodyParameter("page", "1");
		params.addBodyParameter("num", "4");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/LBBService.asmx/GetSeedVideo",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						result = result.substring(
								result.indexOf("{") + 1, result.lastIndexOf("}"));
						if (result.contains("[")) {
							result = result.substring(result.indexOf("["));
							ArrayList<SeedVideo> list = gson
									.fromJson(
											result,
											new TypeToken<List<SeedVideo>>() {
											}.getType());
							gridViewList.clear();
							gridViewList.addAll(list);
							myHandler.sendEmptyMessage(3);
						}
					}
				});

	}

	private void initGridView_live() {
		gridView_live.setAdapter(new MyGridViewAdapter(gridViewList_live));
		gridView_live.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(ClassicHomePageActivity.this,
						CourseDetailActivity.class);
				// The tapped room goes to the detail screen as a Serializable extra with livetype
				// 1; the video grid sends livetype 2 to the same activity.
				i.putExtra("video", (Serializable) gridViewList_live.get(position));
				i.putExtra("livetype", 1);
				startActivity(i);
			}
		});

	}

	private void initGridView() {
		// The adapter holds this same list object, and the click listener indexes it by position,
		// so cell positions and click targets stay aligned.
		gridView.setAdapter(new MyGridViewAdapter(gridViewList));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(ClassicHomePageActivity.this,
						CourseDetailActivity.class);
				i.putExtra("video", (Serializable) gridViewList.get(position));
				i.putExtra("livetype", 2);
				startActivity(i);
			}
		});
	}

	private void initViewPager() {
		// Without banners there is nothing to page through; returning here also means no dots,
		// page listener or timer are set up.
		if (bannerList.isEmpty()) {
			return;
		}
		// 将点点加入到ViewGroup中
		tips = new ImageView[bannerList.size()];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(this);
			// These 10x10 params are replaced by the 15x15 ones passed to addView below.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.icon01);
			} else {
				tips[i].setBackgroundResource(R.drawable.icon02);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(15, 15));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			group.addView(imageView, layoutParams);
		}

		// 将图片装载到数组中
		mImageViews = new ImageView[bannerList.size()];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView;
			// Images load asynchronously; ic_default shows until each one arrives or fails.
			imageLoader.displayImage(bannerList.get(i).getUrl(), imageView, options);
		}
		// 设置Adapter
		viewPager.setAdapter(new MyAdapter());
		// 设置监听，主要是设置点点的背景
		viewPager.setOnPageChangeListener(this);
		// 设置ViewPager的默认项, 设置为长度的100倍，这样子开始就能往左滑动
		currentItem = mImageViews.length * 100;
		// With 5 banners currentItem becomes 500, and 500 % 5 = 0, so the first banner shows with
		// 500 pages available to the left.
		viewPager.setCurrentItem(currentItem);

		slideTimer = new Timer();
		// The TimerTask runs on a background thread, so it only posts message 5 and leaves the
		// page change to the handler; the first tick comes after 3000 ms, then one every 3000 ms.
		slideTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				myHandler.sendEmptyMessage(5);
			}
		}, autoSlideInterval, autoSlideInterval);

	}

	private void initTypesGroup() {
		// Items are appended to typesGroup, so each category reply adds to the row rather than
		// replacing it.
		for (int i = 0; i < typesNameList.size(); i++) {
			final View typesItem = getLayoutInflater().inflate(
					R.layout.item_classichomepage, null);
			CircleImageView im = (CircleImageView) typesItem
					.findViewById(R.id.image);
			// Fills a square bitmap of side width/4 - 20 for the circular image: on a
			// 1080-pixel-wide screen that is 250 pixels inside a 270-pixel item, so four items
			// span the screen width.
			Bitmap bitmap = Bitmap.createBitmap(width / 4 - 20, width / 4 - 20,
					Bitmap.Config.ARGB_8888); // 建立一个空的BItMap
			Canvas canvas = new Canvas(bitmap);// 初始化画布绘制的图像到icon上

			ColorDrawable drawable = new ColorDrawable(Color.parseColor(typesColors[(i)%typesColors.length]));// 建立drawable颜色图
			drawable.setBounds(0, 0, width / 4 - 20, width / 4 - 20);// 设置边界
			drawable.draw(canvas);// 将drawable 内容画到画布中
			im.setImageBitmap(bitmap);

			TextView tv = (TextView) typesItem
					.findViewById(R.id.msg_littlecurcle);
			tv.setText(typesNameList.get(i).getName());

			TextView tv_innertext = (TextView) typesItem
					.findViewById(R.id.tv_innertext);
			tv_innertext.setTextColor(Color.parseColor(typesColors[(i+1)%typesColors.length]));
			// Shows the first character of the name; a name with no characters would make
			// substring throw.
			tv_innertext.setText(typesNameList.get(i).getName().substring(0, 1));

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 4,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			typesItem.setLayoutParams(layoutParams);
			// The tag holds the item's index so the click listener can find its entry; typesItem
			// is final so the inner class can read it.
			typesItem.setTag(i);
			typesItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ClassicHomePageActivity.this,
							LiveClassicTypesListActivity.class);
					i.putExtra("id", typesNameList.get((Integer) typesItem
							.getTag()).getId());
					// The cast holds because typesNameList is created as an ArrayList; the whole
					// category list goes along with the chosen id.
					i.putParcelableArrayListExtra("typeList",
							(ArrayList<GetAllSeedTypeEntity>) typesNameList);
					
					startActivity(i);
				}
			});

			typesGroup.addView(typesItem);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reports every touch that reaches the activity itself, after no child took it, as
		// consumed.
		return true;
	}

	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A practically endless count lets the pager scroll either way; every position maps
			// back to a banner through position % banner count.
			return Integer.MAX_VALUE;
		}

		/**
		 * 来判断显示的是否是同一张图片，这里是为了将当前的图片与需要加载过得图片融合在一起
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough.
			return arg0 == arg1;
		}

		/**
		 * 将图片显示的问题进行移除操作
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			// With 1, 2 or 3 banners, the pages kept alive around the current one map to the same
			// ImageView. For example, with 2 banners, pages 401 and 403 both use view 1. Removing
			// a view here would detach one that another live page still shows, so views are left
			// attached.
			if (mImageViews.length == 1 || mImageViews.length == 2 || mImageViews.length == 3) {
			} else {
				((ViewPager) container).removeView(mImageViews[position
						% mImageViews.length]);
			}
		}

		/**
		 * 加载图片的操作
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			// Adding a view that already has a parent throws; this happens when a page maps to a
			// view that is still attached, and the swallowed exception lets that attached view be
			// reused.
			try {
				((ViewPager) container).addView(mImageViews[position
						% mImageViews.length], 0);
			} catch (Exception e) {

			}
			// Returned for both new and reused views so isViewFromObject can match the page.
			return mImageViews[position % mImageViews.length];
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Turns the virtual page into a banner index: page 503 with 5 banners lights dot 3. tips
		// is set by then, because this listener is only added after the dots are built.
		setImageBackground(arg0 % mImageViews.length);
	}

	/**
	 * 设置选中的tip的背景
	 * 
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.icon01);
			} else {
				tips[i].setBackgroundResource(R.drawable.icon02);
			}
		}
	}

	/**
	 * getCount and getItem use the list passed in, while getView reads names and prices from
	 * gridViewList_live by position.
	 */
	private class MyGridViewAdapter2 extends BaseAdapter {
		Context context;
		List<SeedVideo> list;

		public MyGridViewAdapter2() {

		}
		
		public MyGridViewAdapter2(List<SeedVideo> slist) {
			list=slist;
		}

		public MyGridViewAdapter2(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Needs the List constructor; the other two constructors leave list null.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			// A recycled view is reused only if it carries a Holder; otherwise a new cell is
			// inflated and its child views are looked up once.
			if (convertView != null && convertView.getTag() != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				convertView = LayoutInflater.from(
						ClassicHomePageActivity.this.getApplicationContext())
						.inflate(R.layout.item_classichomepage_gridview, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				holder.classicName = (TextView) convertView
						.findViewById(R.id.classicname);
				holder.newprice = (TextView) convertView
						.findViewById(R.id.newprice);
				holder.oldprice = (TextView) convertView
						.findViewById(R.id.oldprice);
				// The strike-through is set once, at inflation, and stays on the view when the
				// holder is reused.
				holder.oldprice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				convertView.setTag(holder);
			}
			holder.imageView.setImageResource(R.drawable.adfirst);
			holder.classicName.setText(gridViewList_live.get(position)
					.getRoomname());
			holder.newprice.setText(gridViewList_live.get(position).getMoney());
			holder.oldprice.setText(gridViewList_live.get(position).getMoney());

			return convertView;
		}

		class Holder {
			private ImageView imageView;
			private TextView classicName;
			private TextView newprice;
			private TextView oldprice;
		}

	}

	/**
	 * Binds each SeedVideo to a grid cell: the room name, and its money value in both price
	 * fields. The image is always the fixed adfirst drawable.
	 */
	public class MyGridViewAdapter extends BaseAdapter {
		Context context;
		List<SeedVideo> list;

		public MyGridViewAdapter() {

		}
		
		public MyGridViewAdapter(List<SeedVideo> slist) {
			list=slist;
		}

		public MyGridViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			if (convertView != null && convertView.getTag() != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				convertView = LayoutInflater.from(
						ClassicHomePageActivity.this.getApplicationContext())
						.inflate(R.layout.item_classichomepage_gridview, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				holder.classicName = (TextView) convertView
						.findViewById(R.id.classicname);
				holder.newprice = (TextView) convertView
						.findViewById(R.id.newprice);
				holder.oldprice = (TextView) convertView
						.findViewById(R.id.oldprice);
				holder.oldprice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				convertView.setTag(holder);
			}
			holder.imageView.setImageResource(R.drawable.adfirst);
			holder.classicName.setText(list.get(position)
					.getRoomname());
			holder.newprice.setText(list.get(position).getMoney());
			holder.oldprice.setText(list.get(position).getMoney());

			return convertView;
		}

		class Holder {
			private ImageView imageView;
			private TextView classicName;
			private TextView newprice;
			private TextView oldprice;
		}

	}
	/**
	 * Uses the shared ImageLoader singleton. ic_default shows while loading, for empty URIs and on
	 * failure, and images are cached in memory and on disk as RGB_565.
	 */
	private void initImageLoader() {
		imageLoader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_default)
		.showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	@Override
	public void onClick(View v) {
		// Back finishes with a slide animation. The two header links open the same list activity
		// with livetype 1 or 2, the same values the two grids pass on item clicks.
		switch (v.getId()) {
		case R.id.lBack:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;
		case R.id.classicInfo:
			Intent i = new Intent(ClassicHomePageActivity.this,
					LiveClassicListActivity.class);
			i.putExtra("livetype", 1);
			startActivity(i);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		case R.id.livevideo_more:
			Intent in = new Intent(ClassicHomePageActivity.this,
					LiveClassicListActivity.class);
			in.putExtra("livetype", 2);
			startActivity(in);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		default:
			break;
		}
	}
}
