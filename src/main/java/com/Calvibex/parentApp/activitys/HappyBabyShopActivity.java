/*
 * An Android shop screen that lists goods in a grid, with a header holding an auto-scrolling ad
 * carousel and a list of special goods that show live countdowns. onResume posts the goods
 * request, and its callback sends the load mode to mHandler. On the UI thread, mHandler runs
 * initSpecial, which moves every goods item whose isVIP is "1" out of shop into specialGoodList,
 * and then refreshes the grid. Separately, initViews requests the ad pictures and builds one
 * ImageView and one dot per ad; message 0 then runs initViewPager, which starts a thread that
 * posts message 11 every five seconds to advance the pager. shop, specialGoodList, timerList,
 * viewList, dots and curPosition are shared by the network callbacks, the handler, the adapters
 * and the lifecycle methods.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.MyListView;
import com.Calvibex.parentApp.customer.MyViewPager;
import com.Calvibex.parentApp.entrys.AdPicture;
import com.Calvibex.parentApp.entrys.SellerBranch;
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
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Owns every list and view that the adapters, network callbacks and mHandler read, so all of them
 * run against this one instance's state.
 */
public class HappyBabyShopActivity extends BaseActivity implements View.OnClickListener
{
	private PtrClassicFrameLayout ptrFrame;
	private GridViewWithHeaderAndFooter gridview;
	private TextView tx;
	private Bitmap bm;
	private ProgressBar bar;
	private LinearLayout pl;
	private View headview;
	private View footview;
	private MyListView lv_specialGood;
	// 适配器
	private Adapter mAdapter;
	// 数据加载需要当前的模式
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_LOADMORE = 8;
	/**
	 * These mode values double as Handler message codes in mHandler, next to the literal codes 0
	 * (set up the carousel) and 11 (advance the carousel), so all of them must stay distinct.
	 */
	public static final int REFRESH = 16;
	protected static final int LOADFAILURE = 9;
	protected static final int LOADNULL = 7;
	// 数据源
	private List<SellerBranch> shop;
	// 数据源
	private List<SellerBranch> specialGoodList;
	private TextView nowPrice;
	private TextView oldPrice;
	private TextView goodspecial_everynum;
	private ImageView good_special;
	// 优惠广告位图片
	private List<AdPicture> adPicture;

	private YouAnTongApp app;

	private DisplayImageOptions options;// 显示图片的设置
	private ImageLoader imageLoader;// Universal ImageLoader 核心类 对图片的缓存 载


	private LinearLayout layout_container;// 广告位小圆点
	/**
	 * Holds one dot per ad view, in page order; an enabled dot is grey, and the single disabled
	 * dot marks the ad currently shown.
	 */
	private ImageView[] dots = null;
	private MyViewPager mall_viewpager;
	private TextView happy_baby_shop_gv_footview;
	private ImageView toCart;
	private View popBottom;
	/**
	 * Read by the carousel thread before each five-second sleep; onDestroy clears it to end that
	 * loop.
	 */
	private boolean isLoop = true;
	private PopupWindow popupWindow;
	private View popView;
	private SharedPreferences preference;
	private boolean hasShown;
	private RelativeLayout rl_specialgood;
	private RelativeLayout rl2_specialgood;



	private TextView goodspecial_name;
	// 广告位轮播的图片
	private List<ImageView> viewList;

	/**
	 * Index into adPicture of the ad now on screen, derived from the pager position modulo the ad
	 * count; the single-tap handler uses it to choose the link.
	 */
	private int curPosition;
	
	/**
	 * Every countdown started by SpecialAdapter is kept here so initSpecial and onPause can cancel
	 * them in one pass.
	 */
	private List<CountDownTimer> timerList;





	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_happy_baby_shop);
		// The stored "shopIsShown" flag is read from this preference file in onResume.
		preference = getSharedPreferences("LoginActivity", MODE_APPEND);
		initImageLoader();
		// The image loader must be built first, because initViews hands imageLoader to the grid's
		// PauseOnScrollListener, and the adapters use options when they bind rows.
		initViews();
	}

	private void initImageLoader()
	{
		// 通过工具方法得到ImageLoader实例对象
		imageLoader = ImageLoader.getInstance();
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				// 图片是正在下载时显示的图片
				.showImageOnLoading(R.drawable.ic_default)
				// 图片地址为空时显示的图片
				.showImageForEmptyUri(R.drawable.ic_default)
				// 图片加载失败是显示的图片
				.showImageOnFail(R.drawable.ic_default)
				// 设置图片缓存到内存的缓存
				.cacheInMemory(true)
				// 设置图片缓存到硬盘的缓存
				.cacheOnDisk(true)
				// 考虑图片的EXIF参数
				.considerExifParams(true)
				// 设置显示格式RGB565
				.bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(100)
				.build();// 创建配置过得DisplayImageOption对象

	}

	private void initViews()
	{
		// The lists are created before any request is sent, because the network callbacks and
		// adapters read them without null checks.
		timerList = new ArrayList<CountDownTimer>();
		specialGoodList = new ArrayList<SellerBranch>();
		adPicture = new ArrayList<>();
		viewList = new ArrayList<>();
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		toCart = (ImageView) findViewById(R.id.toCart);
		gridview = (GridViewWithHeaderAndFooter) findViewById(R.id.happy_baby_shop_gv1);
		popBottom = findViewById(R.id.popBottom);
		popBottom.setVisibility(View.GONE);
		pl = (LinearLayout) this.findViewById(R.id.mall_pl);
		// 显示 加载框
		bar = (ProgressBar) this.findViewById(R.id.mall_pb);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.refreshtextframelayout1);
		tx = (TextView) this.findViewById(R.id.mall_tx);
		gridview.setSelector(R.color.white);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Reports the click to the server without waiting for the result, then opens the
				// details screen with the tapped goods item as a Parcelable.
				countClickNumber(shop.get(position));
				Intent intent = new Intent(HappyBabyShopActivity.this, HappyBabyShopDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("shop", shop.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		setptr();

		headview = View.inflate(this, R.layout.happy_baby_shop_gv_headview, null);
		footview = View.inflate(this, R.layout.happy_baby_shop_gv_footview, null);

		lv_specialGood = (MyListView) headview.findViewById(R.id.lv_specialGood);
		layout_container = (LinearLayout) headview.findViewById(R.id.layout_container);
		mall_viewpager = (MyViewPager) headview.findViewById(R.id.mall_viewPager);
		happy_baby_shop_gv_footview = (TextView) footview.findViewById(R.id.happy_baby_shop_gv_footview);


		toCart.setOnClickListener(this);

		shop = new ArrayList<SellerBranch>();
		mAdapter = new Adapter();
		// The header and footer are attached before setAdapter so the grid's wrapping adapter
		// includes them; the footer is added as not selectable.
		gridview.addHeaderView(headview);
		gridview.addFooterView(footview, null, false);
		// The ad request is sent here, but its callback runs later on the main thread and reaches
		// the carousel through message 0.
		getAdPictureFromNet();
		gridview.setAdapter(mAdapter);
		// With both flags true, image loading pauses while the grid is scrolled or flung and
		// resumes when it stops.
		gridview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}

	/**
	 * Sends a fire-and-forget POST that records which goods item the user opened; both callbacks
	 * are empty, so a failed report is silent and never blocks navigation.
	 */
	private void countClickNumber(SellerBranch sellerBranch)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", app.getUname());
		params.addBodyParameter("spid", sellerBranch.getId());
		params.addBodyParameter("spname", sellerBranch.getB_title());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/LBBService.asmx/InsertShopReadDetails",
				params, new RequestCallBack<String>()
				{
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{

					}
				});
	}

	// 把VIP商品从商品列表移到特价列表
	private void initSpecial()
	{
		// Empties the previous special list and cancels every running countdown before the split
		// is redone, so no old timer keeps writing into rows that get recycled.
		if(specialGoodList.size()>0){
			specialGoodList.clear();
		}
		for (int i = 0; i < timerList.size(); i++)
		{
			timerList.get(i).cancel();
		}
		timerList.clear();
		// Removes items in place; i-- after each removal re-checks the slot the next item just
		// moved into. Example: [A(VIP), B(VIP), C] removes A at 0, then B, which has shifted to 0,
		// and leaves C.
		for (int i = 0; i < shop.size(); i++)
		{
			if (shop.get(i).getIsVIP().equals("1"))
			{
				specialGoodList.add(shop.get(i));
				shop.remove(i);
				i--;
			}
		}

		// A new SpecialAdapter is created on each call, so the header list always binds to the
		// current specialGoodList.
		lv_specialGood.setAdapter(new SpecialAdapter());
		lv_specialGood.setSelector(getResources().getDrawable(R.drawable.bgbt_white));
		lv_specialGood.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(HappyBabyShopActivity.this, HappyBabyShopDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("shop", specialGoodList.get(position));
				// The type passed here was set by SpecialAdapter while binding the row: 1 while
				// the sale runs, 2 before it starts, 3 after it ends.
				bundle.putInt("type",specialGoodList.get(position).getType());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	// 优惠广告
	private void getAdPictureFromNet()
	{
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, YouAnTongApp.GetGoodsGG, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				// The reply wraps the JSON. The text between the first "{" and the last "}" is
				// taken, and then everything from the first "[" on is parsed as the list; for
				// example, x{"d":[...]} gives [...].
				String str = responseInfo.result;
				String jsonString = "";
				try
				{
					int indexOf = str.indexOf("{");
					jsonString = str.substring(indexOf + 1, str.lastIndexOf("}"));
				}
				catch (Exception e)
				{

				}
				// If the cut above threw, jsonString is still empty and holds no "[", so the lists
				// are left as they were.
				if (jsonString.indexOf("[") != -1)
				{
					String substring = jsonString.substring(jsonString.indexOf("["));
					System.out.println(substring);
					// Gson解析json
					Gson gson = new Gson();
					Type lt = new TypeToken<List<AdPicture>>()
					{
					}.getType();// 优惠图片列表
					ArrayList<AdPicture> biangenkuan = gson.fromJson(substring, lt);
					adPicture.clear();
					adPicture.addAll(biangenkuan);
					if (viewList.size() > 0)
					{
						viewList.clear();
					}
					// Builds one full-size ImageView per ad, stretched to fit, with its picture
					// loaded asynchronously into it.
					for (int i = 0; i < adPicture.size(); i++)
					{
						ImageView iv = new ImageView(HappyBabyShopActivity.this);
						// 设置图片路径根据编号
						imageLoader.displayImage(adPicture.get(i).getGg_imgurl(), iv, options);
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
						iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
						viewList.add(iv);
					}
					// 确定底部的广告点的数量
					initDots();
				}
				// Sent even when no array was found, so initViewPager still runs with whatever
				// viewList holds.
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{

			}
		});
	}

	private void initDots()
	{
		// Each dot is 35×35 px with 20 px right padding. Its tag is its index, and a click jumps
		// the pager to that absolute page, which the modulo mapping shows as the same ad.
		dots = new ImageView[viewList.size()];

		for (int i = 0; i < dots.length; i++)
		{
			ImageView iView = new ImageView(this);
			iView.setLayoutParams(new ViewGroup.LayoutParams(35, 35));
			iView.setPadding(0, 0, 20, 0);
			iView.setImageResource(R.drawable.dot);
			layout_container.addView(iView);
			dots[i] = iView;
			dots[i].setEnabled(true);// 都设为灰色
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
			dots[i].setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// 传入位置刷新viewpager
					mall_viewpager.setCurrentItem((Integer) v.getTag(), false);// 第一次传过去TAG值为0
				}
			});
		}
		// The first dot starts out marked as current, since the pager opens on page 0; the guard
		// covers a reply with no ads.
		if (dots.length > 0)
		{
			dots[0].setEnabled(false);
		}
	}

	/**
	 * 第一次进入的时候初始化
	 */
	private void initViewPager()
	{
		// The adapter is built only once and keeps a reference to viewList, so later changes to
		// that list are what the pager shows.
		if (pageAdapter == null)
		{
			pageAdapter = new MyAdapter(viewList);
		}
		mall_viewpager.setAdapter(pageAdapter);
		/**
		 * 单击点击事件
		 */
		mall_viewpager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener()
		{

			@Override
			public void onSingleTouch()
			{
				// gg_url is compared with goods ids. The special list is searched first, then the
				// grid list, and the first match opens its details; if none matches, the progress
				// dialog is simply dismissed.
				if (curPosition < adPicture.size() && !TextUtils.isEmpty(adPicture.get(curPosition).getGg_url()))
				{

					showProgressDialog("");
					for (int i = 0; i < specialGoodList.size(); i++)
					{
						if (specialGoodList.get(i).getId().equals(adPicture.get(curPosition).getGg_url()))
						{
							Intent intent = new Intent(HappyBabyShopActivity.this, HappyBabyShopDetailsActivity.class);
							dismissProgressDialog();
							intent.putExtra("type", specialGoodList.get(i).getType());
							intent.putExtra("shop", specialGoodList.get(i));
							startActivity(intent);
							return;
						}
					}
					for (int i = 0; i < shop.size(); i++)
					{
						if (shop.get(i).getId().equals(adPicture.get(curPosition).getGg_url()))
						{
							Intent intent = new Intent(HappyBabyShopActivity.this, HappyBabyShopDetailsActivity.class);
							dismissProgressDialog();
							intent.putExtra("shop", shop.get(i));
							startActivity(intent);
							return;
						}
					}
					dismissProgressDialog();
				}
			}
		});
		mall_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				try
				{
					// Maps the virtual page to an ad index; with three ads, page 7 becomes 1. An
					// empty viewList makes the modulo throw, and the catch below absorbs it.
					int newPostion = position % viewList.size();
					for (int i = 0; i < dots.length; i++)
					{
						dots[i].setEnabled(true);
					}
					dots[newPostion].setEnabled(false);
					curPosition = newPostion;
				}
				catch (Exception e)
				{
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		// Each call starts its own thread. isLoop is checked before each sleep, so after onDestroy
		// clears it, one more message 11 can still arrive.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				while (true)
				{
					if (isLoop)
					{
						SystemClock.sleep(5000);
						mHandler.sendEmptyMessage(11);
					}
					else
					{
						break;
					}
				}
			}
		}).start();// 启动

	}
	private MyAdapter pageAdapter;

	// 商家广告位轮播图的适配器
	class MyAdapter extends PagerAdapter
	{
		private List<ImageView> list;

		public MyAdapter(List<ImageView> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			// A huge count makes the carousel look endless in both directions; instantiateItem
			// folds each position back onto the real list.
			return Integer.MAX_VALUE;// 设置最大值为整数的最大值
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ImageView view = null;// 声明一个组建：图片

			if (list.size() > 0)
			{
				// With 6 ads, position 13 maps to 1.
				int newPosition = position % list.size();// 得到下标：0，1，2，3,4,5(已按照viewpager滑动的次数增长,下标为比list.size()得到的余数)

				if (newPosition < 0)
				{// 防止向左刷时，出现负数的情况
					newPosition = list.size() + newPosition;
				}
				view = list.get(newPosition);

				// One ImageView serves many positions (1, 7, 13… with 6 ads), so it is detached
				// from its current parent before being added again, which avoids the "child
				// already has a parent" error.
				ViewParent vp = view.getParent();
				if (vp != null)
				{
					ViewGroup parent = (ViewGroup) vp;
					parent.removeView(view);

				}
				container.addView(view);// 在运行时动态增加内容
			}
			// Returns null when there are no ads, which isViewFromObject then never matches.
			return view;// 把view对象返回给框架，适配器
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
		}

	}

	private void setptr()
	{
		// A pull triggers a full reload in REFRESH mode, and a pull is only allowed while the grid
		// is scrolled to its top.
		ptrFrame.setPtrHandler(new PtrHandler()
		{
			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				startAccessInternet(REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
			{
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Needs a drag of 1.7× the finger distance, fires at 1.2× the header height, and starts on
		// release rather than mid-pull; the header stays visible until refreshComplete, and
		// durations are in milliseconds.
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	/**
	 * Parses in the device's default time zone and returns Date.getTime, which is milliseconds
	 * since the epoch, or null when the text does not match the pattern.
	 */
	public Long dateParseToSeconds(String str)
	{
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		Long time = null;
		try
		{
			d = sf.parse(str);

			time = d.getTime();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return time;
	}

	public static Spanned dealTime(long date)
	{
		StringBuffer returnString = new StringBuffer();
		// date is in seconds. Example: 93784 gives 1 day, 7384 s left, 2 hours, 184 s left, 3
		// minutes, 4 seconds, which renders as "1天02小时03分钟04秒".
		long day = date / (60 * 60 * 24);
		long hours = date % (60 * 60 * 24) / (60 * 60);
		long minutes = date % (60 * 60 * 24) % (60 * 60) / 60;
		long second = date % (60 * 60 * 24) % (60 * 60) % (60);
		String dayStr = String.valueOf(day);
		String hoursStr = timeStrFormat(String.valueOf(hours));
		String minutesStr = timeStrFormat(String.valueOf(minutes));
		String secondStr = timeStrFormat(String.valueOf(second));
		returnString.append(dayStr).append("天").append(hoursStr).append("小时").append(minutesStr).append("分钟")
				.append(secondStr).append("秒");
		Spanned str = Html.fromHtml(returnString.toString());
		// Each span covers a unit label and sets its size to 16. For a one-digit day count, 天 is
		// at 1–2, 小时 at 4–6, 分钟 at 8–10 and 秒 at 12–13; a two-digit count shifts each by one, so
		// these offsets fit day counts below 100.
		if (day >= 10)
		{
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 13, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else
		{
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 12, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return str;
	}
	/**
	 * Pads a one-character value with a leading zero ("5" becomes "05"); longer strings pass
	 * through unchanged.
	 */
	private static String timeStrFormat(String timeStr)
	{
		switch (timeStr.length())
		{
		case 1:
			timeStr = "0" + timeStr;
			break;
		}
		return timeStr;

	}




	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads the whole list on every resume, so coming back from the details screen shows
		// fresh stock and countdowns.
		hasShown = preference.getBoolean("shopIsShown", false);
		startAccessInternet(CMODE_FIRST);

	}
	public void startAccessInternet(final int mode)
	{
		RequestParams params = new RequestParams();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/LBBService.asmx/GetLbbGoods",
				params, new RequestCallBack<String>()
				{
					@Override
					public void onSuccess(ResponseInfo<String> info)
					{
						String result = info.result;
						int start = result.indexOf("{");
						int end = result.lastIndexOf("}");
						// If there is no "}" after the first "{", the text becomes empty and the
						// reply is treated as holding no list.
						String jsonString = end > start ? result.substring(start + 1, end) : "";
						if (jsonString.indexOf("[") != -1)
						{
							String json = jsonString.substring(jsonString.indexOf("["));
							Gson gson = new Gson();
							Type t = new TypeToken<ArrayList<SellerBranch>>()
							{
							}.getType();
							ArrayList<SellerBranch> list = gson.fromJson(json, t);
							// Both REFRESH and CMODE_FIRST replace the list, while CMODE_LOADMORE
							// appends to it; the mode is then forwarded as the handler code.
							switch (mode)
							{
								// 下拉刷新
								case REFRESH:
									shop.clear();
									shop.addAll(list);
									break;
								// 第一次加载
								case CMODE_FIRST:
									shop.clear();
									shop.addAll(list);
									break;
								// 第n次（n >= 2）加载
								case CMODE_LOADMORE:
									shop.addAll(list);
									break;
							}
							mHandler.sendEmptyMessage(mode);
						}
						else
						{
							// A reply with no list shows "no data" on the first load, re-renders
							// the current list on load-more, and only closes the pull header on
							// refresh.
							if (mode == CMODE_FIRST)
								mHandler.sendEmptyMessage(LOADFAILURE);
							else if (mode == CMODE_LOADMORE)
								mHandler.sendEmptyMessage(mode);
							else if (mode == REFRESH)
								ptrFrame.refreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						Toast.makeText(HappyBabyShopActivity.this, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
						// Only REFRESH has a header to close; the other modes leave the loading
						// panel as it was after the toast.
						if (mode == REFRESH)
							ptrFrame.refreshComplete();
					}
				});
	}


	/**
	 * Built on the main thread as a field, so network results and carousel ticks from the
	 * background thread are all handled on the UI thread.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					initViewPager();
					break;
				/* 第一次加载成功 */
				case CMODE_FIRST:
					// The size is checked before initSpecial moves the VIP goods out, so a reply
					// holding only VIP goods still hides the loading panel. An empty reply
					// replaces the spinner with a no-content picture.
					if (shop.size() > 0)
					{
						pl.setVisibility(View.GONE);
					}
					else
					{
						bar.setVisibility(View.GONE);
						bm = Util.readBitMap(HappyBabyShopActivity.this, R.drawable.nocontent);
						@SuppressWarnings("deprecation")
						BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
						pl.setBackgroundDrawable(bd);
						tx.setText("");
					}
					// initSpecial must run before notifyDataSetChanged so the grid counts shop
					// after the VIP goods have left it.
					initSpecial();
					mAdapter.notifyDataSetChanged();
					happy_baby_shop_gv_footview.setText("更多商品，敬请期待");
					break;
				/* 没有更多的时候加载 */
				case LOADNULL:
					Toast.makeText(HappyBabyShopActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
					break;
				/* 加载更多时 */
				case CMODE_LOADMORE:
					if (shop.size() > 0)
					{
						pl.setVisibility(View.GONE);
					}
					else
					{
						bar.setVisibility(View.GONE);
						bm = Util.readBitMap(HappyBabyShopActivity.this, R.drawable.nocontent);
						@SuppressWarnings("deprecation")
						BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
						pl.setBackgroundDrawable(bd);
						tx.setText("");
					}
					initSpecial();
					mAdapter.notifyDataSetChanged();
					// 继续执行下拉刷新完成的处理
				/* 下拉刷新完成后 */
				case REFRESH:
					if (shop.size() > 0)
					{
						pl.setVisibility(View.GONE);
					}
					else
					{
						bar.setVisibility(View.GONE);
						bm = Util.readBitMap(HappyBabyShopActivity.this, R.drawable.nocontent);
						@SuppressWarnings("deprecation")
						BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
						pl.setBackgroundDrawable(bd);
						tx.setText("");
					}
					initSpecial();
					// Closes the pull header that onRefreshBegin left open.
					ptrFrame.refreshComplete();
					mAdapter.notifyDataSetChanged();
					break;
				case LOADFAILURE:
					Toast.makeText(HappyBabyShopActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					break;
				case 11:
					// Moves to the next virtual page; it never runs past the end because the page
					// count is Integer.MAX_VALUE.
					mall_viewpager.setCurrentItem(mall_viewpager.getCurrentItem() + 1);

					break;
			}
		};
	};
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.toCart:
				Intent i = new Intent(this, ShoppingCart.class);
				this.startActivity(i);
				// Opens the cart with a slide animation: the cart comes in from the right and this
				// screen leaves to the left.
				this.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
				break;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops every countdown while the screen is hidden; the timers stay in timerList until
		// initSpecial clears them on the next load.
		for (int i = 0; i < timerList.size(); i++)
		{
			if(timerList.get(i)!=null)
			{
			 timerList.get(i).cancel();
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		app.removeActivity(this);

		// Ends the carousel loop; the thread exits after its current sleep.
		isLoop = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back first dismisses a popup if one exists; otherwise stopActivity runs. In both
			// cases super.onKeyDown still receives the event.
			if (popupWindow != null)
			{
				if (popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
			}
			else
			{
				stopActivity();
			}

			break;
		}
		return super.onKeyDown(keyCode, event);
	}




	// 商家适配器
	class Adapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Counts shop after initSpecial, so the grid shows only the goods that are not VIP.
			return shop.size();
		}

		@Override
		public Object getItem(int position)
		{
			return shop.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = View.inflate(HappyBabyShopActivity.this, R.layout.happy_baby_shop_item, null);
				(holder).shop_item_image = (ImageView) convertView.findViewById(R.id.shop_item_image1);
				(holder).shop_item_name = (TextView) convertView.findViewById(R.id.shop_item_name);
				(holder).shop_heart_bean_price = (TextView) convertView.findViewById(R.id.shop_heart_bean_price);
				(holder).shop_heart_bean_sellnumber = (TextView) convertView
						.findViewById(R.id.shop_heart_bean_sellnumber);
				(holder).ll_shopitem = (LinearLayout) convertView.findViewById(R.id.ll_shopitem);
				holder.left = convertView.findViewById(R.id.left);
				holder.right = convertView.findViewById(R.id.right);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			try
			{

			// The image view can be missing from the layout, so it is loaded only when the lookup
			// found it.
			if ((holder).shop_item_image != null)
			{
				imageLoader.displayImage(shop.get(position).getB_imgurl(), (holder).shop_item_image, options);
			}
			(holder).shop_item_name.setText(shop.get(position).getB_title());
			(holder).shop_heart_bean_price.setText("￥" + shop.get(position).getX_price());
			if (!TextUtils.isEmpty(shop.get(position).getYs()))
			{
				(holder).shop_heart_bean_sellnumber.setText("销量" + shop.get(position).getYs());
			}
			// Even positions show the left view and hide the right, and odd positions do the
			// reverse.
			if (position % 2 == 0)
			{
				holder.left.setVisibility(View.VISIBLE);
				holder.right.setVisibility(View.GONE);
			}
			else
			{
				holder.left.setVisibility(View.GONE);
				holder.right.setVisibility(View.VISIBLE);
			}
			}
			catch (Exception e)
			{
				// Any error while binding a row closes the screen.
				finish();
			}

			return convertView;
		}

		class ViewHolder
		{
			TextView shop_item_name;
			TextView shop_heart_bean_price;
			TextView shop_heart_bean_sellnumber;
			LinearLayout ll_shopitem;
			ImageView shop_item_image;
			View left;
			View right;

		}
	}

	class SpecialAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return specialGoodList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return specialGoodList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			if (convertView == null)
			{

				holder = new ViewHolder();
				convertView = View.inflate(HappyBabyShopActivity.this, R.layout.item_specialgood, null);
				(holder).good_special = (ImageView) convertView.findViewById(R.id.good_special);
				(holder).time = (TextView) convertView.findViewById(R.id.time);
				(holder).specialgood_name = (TextView) convertView.findViewById(R.id.specialgood_name);
				(holder).goodspecial_everyNum = (TextView) convertView.findViewById(R.id.goodspecial_everyNum);
				holder.ll_shopitem = (LinearLayout) convertView.findViewById(R.id.ll_shopitem);
				(holder).nowPrice = (TextView) convertView.findViewById(R.id.nowPrice);
				(holder).oldPrice = (TextView) convertView.findViewById(R.id.oldPrice);
				(holder).timeType = (TextView) convertView.findViewById(R.id.timeType);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row that now shows a different goods item cancels its old countdown and
			// drops it from timerList, so that timer stops writing into this row.
			if (holder.timer != null && holder.good != specialGoodList.get(position))
			{
				holder.timer.cancel();
				timerList.remove(holder.timer);
				holder.timer = null;
			}
			// Records which goods item this row belongs to, so the check above can detect a change
			// on the next rebind.
			holder.good = specialGoodList.get(position);

				try
				{

				final SellerBranch specialGood = specialGoodList.get(position);

				imageLoader.displayImage(specialGood.getB_imgurl(), (holder).good_special, options);
				(holder).specialgood_name.setText(specialGood.getB_title());
				// When the per-order limit is the string "99999", only the minimum purchase is
				// shown; otherwise the limit follows it, in the same unit.
				if ("99999".equals(specialGood.getLimitNum()))
					(holder).goodspecial_everyNum.setText(specialGood.getBuynum() + specialGood.getUnit() + "起售");
				else
					(holder).goodspecial_everyNum.setText("" + specialGood.getBuynum() + specialGood.getUnit()
							+ "起售,每单限购" + specialGood.getLimitNum() + specialGood.getUnit());
				(holder).nowPrice.setText("￥" + specialGood.getX_price());
				(holder).oldPrice.setText("￥" + specialGood.getY_price());
				(holder).oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
				// Both time fields hold seconds. If the start count is zero or less, the sale has
				// begun and is type 1; if the stop count is also zero or less, it has ended and is
				// type 3.
				if (Long.parseLong(specialGood.getStarttimenum()) <= 0)
				{
					specialGood.setType(1);
					if (Long.parseLong(specialGood.getStoptimenum()) <= 0)
					{
						(holder).timeType.setText("");
						(holder).time.setText("活动已结束");
						specialGood.setStoptimenum("0");
						specialGood.setType(3);
					}
					else
					{
						// Converts seconds to milliseconds; the timer ticks once per second.
						long s = Long.parseLong(specialGood.getStoptimenum()) * 1000;
						(holder).timeType.setText("距活动结束还有");
						final CountDownTimer timer = new CountDownTimer(s, 1000)
						{

							@Override
							public void onTick(long millisUntilFinished)
							{
								// Writes the remaining seconds back into the goods item, so a
								// later rebind builds its timer from the current remaining time,
								// not the original value.
								specialGood.setStoptimenum("" + millisUntilFinished / 1000);
								(holder).time.setText(dealTime(millisUntilFinished / 1000));
							}

							@Override
							public void onFinish()
							{
								specialGood.setStoptimenum("0");
								specialGood.setType(3);
								(holder).timeType.setText("");
								(holder).time.setText("活动已结束");

							}
						};
						// A new timer starts only if the row has none. When the row already runs a
						// timer for this same goods item, the new one is discarded and the
						// existing countdown continues.
						if (holder.timer == null)
						{
							timerList.add(timer);
							holder.timer = timer;
							timer.start();
						}

					}
				}
				else
				{
					// Type 2 marks a sale that has not started yet; its timer counts down to the
					// start time.
					specialGood.setType(2);
					long s = Long.parseLong(specialGood.getStarttimenum()) * 1000;
					(holder).timeType.setText("距活动开始还有");
					final CountDownTimer timer = new CountDownTimer(s, 1000)
					{

						@Override
						public void onTick(long millisUntilFinished)
						{
							specialGood.setStarttimenum("" + millisUntilFinished / 1000);
							(holder).time.setText(dealTime(millisUntilFinished / 1000));
						}

						@Override
						public void onFinish()
						{
							// Only the stored start count is zeroed, and the row text is not
							// changed; the next bind of this row shows the sale as running.
							specialGood.setStarttimenum("0");
						}
					};
					if (holder.timer == null)
					{
						timerList.add(timer);
						holder.timer = timer;
						timer.start();
					}
				}

				}
				catch (Exception e)
				{
					// A time string that is not a number stops binding here, and the row keeps
					// whatever it showed before.
					e.printStackTrace();
				}
			return convertView;
		}

		class ViewHolder
		{
			ImageView good_special;
			TextView oldPrice;
			TextView nowPrice;
			TextView goodspecial_everyNum;
			TextView specialgood_name;
			TextView time;
			TextView timeType;
			LinearLayout ll_shopitem;
			/**
			 * The countdown currently writing into this row, or null; good is the goods item that
			 * timer belongs to.
			 */
			CountDownTimer timer;
			SellerBranch good;

		}
	}

}
