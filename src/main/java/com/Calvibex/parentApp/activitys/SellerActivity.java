/*
 * Shows a pull-to-refresh, paged list of nearby merchants, filtered by a category grid loaded from
 * the server and by a fixed list of three sort options. onCreate sets up the views, starts the
 * image loader and the location client, and requests the categories. The first location fix posts
 * message 4, which starts the first merchant request. Each completed merchant request posts
 * LOADDOWN to the main-thread Handler, which redraws the list, ends the pull-to-refresh and hides
 * the progress dialog. getBusiness reads category, sort and page from fields on every call, so the
 * filter taps set those fields before calling it; each merchant row nests a SellerItemAdapter that
 * collapses branch lists longer than two entries until the user expands them.
 */
package com.Calvibex.parentApp.activitys;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.MyListView;
import com.Calvibex.parentApp.entrys.SellerBranch;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.Calvibex.parentApp.entrys.SellerType;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.Calvibex.parentApp.utils.Util;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @function 商户列表页
 */
public class SellerActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, Animator.AnimatorListener {
	/**
	 * Started in initLoction and stopped and unregistered in onDestroy. It keeps delivering fixes
	 * until then, though the listener uses only the first.
	 */
	private LocationClient mLocClient;
	private LocationListenner myListener;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	// 参数定义
	private LinearLayout downTitle, multiple, type;
	private YouAnTongApp app;
	private TextView footerTextView, tv_type, tv_mutliple;
	/**
	 * Bitmap shown in noContent when a load returns no merchants; it is kept here so onDestroy can
	 * recycle it.
	 */
	private Bitmap bm;
	private RelativeLayout rl_grid, title;
	private View hide, multiple_line, type_line;
	private ImageView back, iv_multiple, iv_type, noContent;
	private ListView seller_listview, lv_choice;
	private GridView choice_grid;
	private TypeAdapter typeAdapter;
	/**
	 * choiceList holds the server categories for the grid and is filled by getType;
	 * choiceList_mutilple holds the three sort entries built in initViews. The click handlers
	 * clear every flag before setting one, so after a tap one entry is checked.
	 */
	private List<SellerType> choiceList, choiceList_mutilple;
	private ChoiceAdapter adapter;
	private SellerAdapter sellerAdapter;
	private List<SellerItem> sellerList;
	private PtrClassicFrameLayout ptrFrame;
	/**
	 * Load modes for getBusiness: FIRST_LOAD and REFRESH reset page to 1 and LOADMORE advances it.
	 * LOADDOWN is also the Handler message that each merchant response ends with; messages 4 and 5
	 * are used as literals.
	 */
	private static final int FIRST_LOAD = 0;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	private static final int LOADDOWN = 3;
	/**
	 * One-based page number sent with each request. A failed LOADMORE steps it back so the next
	 * load-more asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Boxed so that null means there is no location fix yet; getBusiness sends no request while
	 * either coordinate is null.
	 */
	private Double longitude;
	private Double latitude;
	/**
	 * Guards the location listener so only the first fix sets the coordinates and starts loading.
	 */
	private boolean isFirst = true;
	/**
	 * Set by onScroll when the last adapter row, footer included, is on screen; read when
	 * scrolling stops.
	 */
	boolean isBottom;
	/**
	 * Pointer position from the previous touch event in dispathTouchEvent1. It is updated on every
	 * move, so the gesture thresholds compare consecutive events, not the whole swipe.
	 */
	private float lastX = 0, lastY = 0;
	/**
	 * Measured height of the title bar, used in the list's top margin when the title is toggled.
	 */
	private int height2;
	private boolean mIsTitleHide = false;
	private boolean mIsAnim = false;
	/**
	 * Category id sent as the type parameter; it stays "0" until a grid entry is tapped. sort is
	 * sent as "0", "1" or "2", mapped from the sort entry names.
	 */
	private String SellerT = "0";
	private String sort = "0";

	/**
	 * Handler:跟新UI
	 */
	private Handler handler = new Handler() {
		// LOADDOWN finishes every merchant response. With no merchants it shows the no-content
		// image, otherwise it reveals the downTitle bar; both paths end the pull-to-refresh and
		// dismiss the dialog. Message 4 comes from the first location fix and starts a FIRST_LOAD
		// (0). Message 5 comes from getType and redraws the category grid.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADDOWN:
				if (sellerList.size() == 0) {
					sellerAdapter.notifyDataSetChanged();
					ptrFrame.refreshComplete();
					noContent.setVisibility(View.VISIBLE);
					bm = Util.readBitMap(SellerActivity.this, R.drawable.notopen);
					noContent.setImageBitmap(bm);
					dismissProgressDialog();
				} else {
					downTitle.setVisibility(View.VISIBLE);
					sellerAdapter.notifyDataSetChanged();
					ptrFrame.refreshComplete();
					dismissProgressDialog();
				}
				break;
			case 4:
				// 定位成功后获取商家信息
				getBusiness(0);
				break;
			case 5:
				typeAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The adapters are attached before getType runs, so the grid redraw triggered by message 5
	 * shows the categories it puts into choiceList.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller);
		initViews();
		initImageLoader();
		initLoction();
		adapter = new ChoiceAdapter();
		typeAdapter = new TypeAdapter();
		choice_grid.setAdapter(typeAdapter);
		lv_choice.setAdapter(adapter);
		//获取类型
		getType();
		choice_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing every flag first means the toggle below always sets the tapped entry to
				// true. A category change reloads from page 1 with FIRST_LOAD, so an empty result
				// clears the list.
				for (int i = 0; i < choiceList.size(); i++) {
					choiceList.get(i).setCheck(false);
				}
				choiceList.get(position).setCheck(!choiceList.get(position).isCheck());
				typeAdapter.notifyDataSetChanged();
				tv_type.setText(choiceList.get(position).getName());
				SellerT = choiceList.get(position).getId();
				getBusiness(FIRST_LOAD);
				dismissAll();
			}
		});
		lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < choiceList_mutilple.size(); i++) {
					choiceList_mutilple.get(i).setCheck(false);
				}
				choiceList_mutilple.get(position).setCheck(!choiceList_mutilple.get(position).isCheck());
				adapter.notifyDataSetChanged();
				// Maps the displayed name to a sort code; a name that matches none of the three
				// keeps the previous code. This path uses REFRESH, which replaces the list only
				// when the server returns entries, so an empty result keeps the old rows.
				if ("综合排序".equals(choiceList_mutilple.get(position).getName())) {
					sort = "0";
				} else if ("距离优先".equals(choiceList_mutilple.get(position).getName())) {
					sort = "1";
				} else if ("折扣优先".equals(choiceList_mutilple.get(position).getName())) {
					sort = "2";
				}
				tv_mutliple.setText(choiceList_mutilple.get(position).getName());
				getBusiness(REFRESH);
				dismissAll();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 平移动画：获取默认高度
	 */
	private void initheight() {
		// Measures both bars with UNSPECIFIED specs so their natural heights are known before
		// layout. For example, a 48 px title and a 40 px downTitle give the list a top margin of
		// 88.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		downTitle.measure(w, h);
		title.measure(w, h);
		int height1 = downTitle.getMeasuredHeight();

		height2 = title.getMeasuredHeight();
		setMarginTop(height2 + height1);
	}

	/**
	 * 平移动画：动画方式为ListView填充剩余的空间
	 * 
	 * @param page
	 */
	public void setMarginTop(int page) {
		// Replaces the list's layout params outright: both dimensions become FILL_PARENT and only
		// the top margin is set, so any RelativeLayout rules from the layout file stop applying to
		// the list. The parameter is a pixel offset, not a page number.
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParam.setMargins(0, page, 0, 0);

		seller_listview.setLayoutParams(layoutParam);
		seller_listview.invalidate();
	}

	/**
	 * 平移动画：根据手势显示或隐藏标题
	 * 
	 * @param event
	 * @return
	 */
	private boolean dispathTouchEvent1(MotionEvent event) {
		// 利用手势进行动画的处理
		if (!mIsAnim) {
			// The whole method is skipped while mIsAnim is set. It always returns false, so it
			// never consumes the event.
			int action = event.getAction();
			final float x = event.getX(); // 这个是一个相对控件位置的值
			final float y = event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				lastX = x;
				break;

			case MotionEvent.ACTION_MOVE:
				// 暂时不考虑划出去
				// 如果遇到控件自身有移动处理 就不要用ACTION_MOVE方式（控件自身一移动位置就不是稳定的了）
				float dY = Math.abs(y - lastY); // 保证y坐标移动范围大
				// A move counts only if it is mostly vertical: under 8 px sideways and over 8 px
				// up or down since the previous event. Example: going from (100, 300) to (103,
				// 285) gives dX 3, dY 15 and down false, so isUp holds while the title is shown.
				float dX = Math.abs(x - lastX);
				boolean down = y > lastY; // 下滑手势true 上滑手势false
				lastY = y;
				lastX = x;
				isUp = (dX < 8 && dY > 8 && !mIsTitleHide && !down) ? true : false;
				isDown = (dX < 8 && dY > 8 && mIsTitleHide && down) ? true : false;

				// Both branches toggle mIsTitleHide and set mIsAnim; a move that matches neither
				// breaks out before the toggle. Only the upward case also resets the list's top
				// margin to the downTitle height plus the title height.
				if (isUp) {// 上划
							// 向上移动的动画

					ObjectAnimator animator1 = ObjectAnimator.ofFloat(downTitle, "translationY", 0, 0);
					animator1.setInterpolator(new AccelerateDecelerateInterpolator());
					animator1.setDuration(200);
					animator1.start();
					animator1.addListener(this);
					setMarginTop(downTitle.getHeight() + height2);

				} else if (isDown) {
					ObjectAnimator animator1 = ObjectAnimator.ofFloat(downTitle, "translationY", 0, 0);

					animator1.setDuration(200);
					animator1.setInterpolator(new AccelerateDecelerateInterpolator());
					animator1.start();
					animator1.addListener(this);

				} else {
					break;
				}
				mIsTitleHide = !mIsTitleHide;
				mIsAnim = true;// 执行动画
				break;
			default:
				break;
			}

		}
		return false;

	}

	/**
	 * Registers this activity with the application (removeActivity undoes this in onDestroy) and
	 * sets the shared SELLERTYPE to "otherseller".
	 */
	private void initViews() {
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		YouAnTongApp.SELLERTYPE = "otherseller";
		myListener = new LocationListenner();

		seller_listview = (ListView) findViewById(R.id.seller_listview);
		multiple = (LinearLayout) findViewById(R.id.multiple);
		type = (LinearLayout) findViewById(R.id.type);
		hide = findViewById(R.id.hide);
		rl_grid = (RelativeLayout) findViewById(R.id.rl_grid);
		lv_choice = (ListView) findViewById(R.id.lv_choice);
		choice_grid = (GridView) findViewById(R.id.choice);

		multiple_line = findViewById(R.id.multiple_line);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_mutliple = (TextView) findViewById(R.id.tv_mutiple);
		back = (ImageView) findViewById(R.id.back);
		type_line = findViewById(R.id.type_line);

		downTitle = (LinearLayout) findViewById(R.id.downTitle);
		title = (RelativeLayout) findViewById(R.id.title);

		iv_multiple = (ImageView) findViewById(R.id.iv_multiple);
		iv_type = (ImageView) findViewById(R.id.iv_type);
		noContent = (ImageView) findViewById(R.id.noContent);

		choiceList = new ArrayList<>();

		multiple.setOnClickListener(this);
		type.setOnClickListener(this);
		hide.setOnClickListener(this);
		back.setOnClickListener(this);

		// 创建综合排序列表
		choiceList_mutilple = new ArrayList<>();
		// From here to the end of the method, the local SellerType named type hides the
		// LinearLayout field of the same name. The field's click listener is already set above.
		SellerType type = new SellerType();
		type.setName("综合排序");
		type.setCheck(false);
		choiceList_mutilple.add(type);

		SellerType type2 = new SellerType();
		type2.setName("距离优先");
		type2.setCheck(false);
		choiceList_mutilple.add(type2);

		SellerType type3 = new SellerType();
		type3.setName("折扣优先");
		type3.setCheck(false);
		choiceList_mutilple.add(type3);

		// 商家适配器设置
		sellerList = new ArrayList<>();
		sellerAdapter = new SellerAdapter();
		seller_listview.setAdapter(sellerAdapter);

		// The footer view added below sits at position sellerList.size(), so the bounds check
		// ignores taps on it instead of indexing past the list. The coordinates are passed along
		// so the detail screen uses the same location.
		seller_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//商家详情
				if (position >= sellerList.size()) {
					return;
				}
				Intent i = new Intent(SellerActivity.this, SellerDetailActivity.class);
				i.putExtra("longitude", longitude);
				i.putExtra("latitude", latitude);
				i.putExtra("item", (Parcelable) sellerList.get(position));
				startActivity(i);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}
		});
		// 设置foot
		LinearLayout layout = setfooterView1();
		// The footer holds footerTextView, which stays GONE until a load-more starts and then
		// shows the loading, no-more or network-error text.
		seller_listview.addFooterView(layout);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.seller_ptrlayout);
		// 下拉刷新
		setptr();
		seller_listview.setOnScrollListener(this);
	}

	/**
	 * 图片加载器初始化
	 */
	private void initImageLoader() {
		// Sets up the shared ImageLoader singleton with default settings. The options show
		// ic_default while loading, for an empty URI and on failure, cache images in memory and on
		// disk, and decode as RGB_565, which uses half the memory per pixel of ARGB_8888.
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
		imageLoader.init(config);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 定位
	 */
	private void initLoction() {
		// Nothing in this class dismisses this dialog until a merchant request finishes or is
		// refused. The client uses GPS, returns bd09ll coordinates and repeats every 1000 ms until
		// onDestroy stops it.
		showProgressDialog("正在获取位置信息...");
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		int span = 1000;
		option.setScanSpan(span);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	// 选项动画
	public void doAnim(int type, View v) {
		// Type 1 plays the slide-in animation and type 2 the slide-out. Callers set the view's
		// visibility before calling, so the final state does not depend on the empty listener
		// below.
		Animation animation = null;
		if (type == 1) {
			animation = AnimationUtils.loadAnimation(this, R.anim.in_lefttoright);
		} else if (type == 2) {
			animation = AnimationUtils.loadAnimation(this, R.anim.out_righttoleft);
		}
		v.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	/**
	 * The sure, hide and cancle ids all close whichever filter panel is open; back finishes the
	 * activity with the reverse slide transition.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			dismissAll();
			break;
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case R.id.multiple://选择综合选项
			showMutiple();
			break;
		case R.id.type://选择类型选项
			showType();
			break;
		case R.id.hide:
			dismissAll();
			break;
		case R.id.cancle:
			dismissAll();
			break;
		default:
			break;
		}
	}

	// 下拉刷新
	private void setptr() {
		// A pull can start only when the list is scrolled to its top. setPullToRefresh(false)
		// makes the refresh fire on release, once the header is pulled 1.2 times its height. The
		// header stays until the LOADDOWN handler calls refreshComplete.
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getBusiness(REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	// 显示类型
	private void showType() {
		// Three cases: if the sort list is open, swap it for the grid; if the grid is hidden, open
		// it; if the grid is open, close it. The hide overlay is shown whenever a panel is open,
		// so a tap outside the panel closes it. A grid set to GONE matches no case.
		if (lv_choice.getVisibility() == View.VISIBLE) {
			lv_choice.setVisibility(View.INVISIBLE);
			doAnim(2, lv_choice);
			rl_grid.setVisibility(View.VISIBLE);
			doAnim(1, rl_grid);

			iv_type.setImageResource(R.drawable.down_arrow);
			iv_multiple.setImageResource(R.drawable.arrow_dowm_blue);

			hide.setVisibility(View.VISIBLE);
		} else if (rl_grid.getVisibility() == View.INVISIBLE) {
			iv_type.setImageResource(R.drawable.down_arrow);
			iv_multiple.setImageResource(R.drawable.arrow_dowm_blue);
			rl_grid.setVisibility(View.VISIBLE);
			doAnim(1, rl_grid);

			hide.setVisibility(View.VISIBLE);
		} else if (rl_grid.getVisibility() == View.VISIBLE) {
			iv_multiple.setImageResource(R.drawable.arrow_dowm_blue);
			iv_type.setImageResource(R.drawable.arrow_dowm_blue);
			rl_grid.setVisibility(View.INVISIBLE);
			doAnim(2, rl_grid);

			hide.setVisibility(View.INVISIBLE);
		}
	}

	// 显示综合
	private void showMutiple() {
		// Works like showType for the sort list: close the grid and open the list, open the list,
		// or close it. Only the open panel's arrow gets down_arrow; closing a panel restores
		// arrow_dowm_blue on both.
		if (rl_grid.getVisibility() == View.VISIBLE) {
			rl_grid.setVisibility(View.INVISIBLE);
			doAnim(2, rl_grid);
			lv_choice.setVisibility(View.VISIBLE);
			doAnim(1, lv_choice);

			iv_multiple.setImageResource(R.drawable.down_arrow);
			iv_type.setImageResource(R.drawable.arrow_dowm_blue);
			hide.setVisibility(View.VISIBLE);
		} else if (lv_choice.getVisibility() == View.INVISIBLE) {
			iv_multiple.setImageResource(R.drawable.down_arrow);
			iv_type.setImageResource(R.drawable.arrow_dowm_blue);
			lv_choice.setVisibility(View.VISIBLE);
			doAnim(1, lv_choice);
			hide.setVisibility(View.VISIBLE);
		} else if (lv_choice.getVisibility() == View.VISIBLE) {
			iv_type.setImageResource(R.drawable.arrow_dowm_blue);
			iv_multiple.setImageResource(R.drawable.arrow_dowm_blue);
			lv_choice.setVisibility(View.INVISIBLE);
			doAnim(2, lv_choice);

			hide.setVisibility(View.INVISIBLE);
		}

	}

	// 清除动画
	private void dismissAll() {
		// Only one panel is animated out, with the grid checked first. The show methods keep at
		// most one panel visible, so this closes whichever is open.
		hide.setVisibility(View.INVISIBLE);
		if (rl_grid.getVisibility() == View.VISIBLE) {
			rl_grid.setVisibility(View.INVISIBLE);
			doAnim(2, rl_grid);
		} else if (lv_choice.getVisibility() == View.VISIBLE) {
			lv_choice.setVisibility(View.INVISIBLE);
			doAnim(2, lv_choice);
		}
		iv_type.setImageResource(R.drawable.arrow_dowm_blue);
		iv_multiple.setImageResource(R.drawable.arrow_dowm_blue);
	}

	/**
	 * 
	 * @function 获取商家信息
	 * @param mode
	 *            0:第一次 1：下拉刷新 2：加载更多
	 */
	private void getBusiness(final int mode) {
		// The filters and coordinates are read from fields at call time. page is reset or advanced
		// before it is sent: FIRST_LOAD and REFRESH send page 1, LOADMORE sends the next page, and
		// each page asks for 10 merchants.
		showProgressDialog("正在获取商家信息...");
		if (longitude != null && latitude != null) {

			RequestParams params = new RequestParams();
			params.addBodyParameter("bid", "0");
			params.addBodyParameter("longitude", "" + longitude);
			params.addBodyParameter("latitude", "" + latitude);
			params.addBodyParameter("type", SellerT);
			params.addBodyParameter("sort", sort);
			if (mode == FIRST_LOAD || mode == REFRESH) {
				page = 1;
			}
			if (mode == LOADMORE) {
				page++;
			}
			params.addBodyParameter("num", "10");
			params.addBodyParameter("page", page + "");
			params.addBodyParameter("synnum", app.getPassword());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://service.example/AppService.asmx/GetBusiness", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try {
						// The payload is cut out by position: first the text between the first {
						// and the last }, then everything from the first [ to the end. Example:
						// the body x{"k":[{"a":1}]}y gives s1 "k":[{"a":1}] and json [{"a":1}]. A
						// body with no } makes substring throw, and the catch reports it as a
						// parse failure.
						String s1 = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
						if (s1.indexOf("[") != -1) {
							String json = s1.substring(s1.indexOf("["));
							// A JSON tail of 9 characters or fewer, such as [], is treated as no
							// data. Merchants with more than two SellerBranch entries are flagged
							// so their nested list starts collapsed; null or shorter lists are not
							// flagged.
							if (json.length() > 9) {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<SellerItem>>() {
								}.getType();
								ArrayList<SellerItem> list = gson.fromJson(json, type);

								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).getB_list() != null && list.get(i).getB_list().size() > 2) {
										list.get(i).setAddFootView(true);
									} else if (list.get(i).getB_list() == null || list.get(i).getB_list().size() <= 2) {
										list.get(i).setAddFootView(false);
									}
								}
								// FIRST_LOAD replaces the list even with an empty page, REFRESH
								// replaces it only when the page has entries, and LOADMORE appends
								// to it.
								if (mode == FIRST_LOAD) {
									sellerList.clear();
									sellerList.addAll(list);
								}
								if (mode == REFRESH && list.size() > 0) {
									sellerList.clear();
									sellerList.addAll(list);
								}
								if (mode == LOADMORE) {
									sellerList.addAll(list);
								}
							} else if (mode == FIRST_LOAD) {
								sellerList.clear();
							}
						} else {
							// If the payload has no [, FIRST_LOAD empties the list and LOADMORE
							// shows the no-more text in the footer.
							if (mode == FIRST_LOAD) {
								sellerList.clear();
							}
							if (mode == LOADMORE) {
								footerTextView.setText("没有更多了");
							}
						}
					} catch (Exception e) {
						ToastUtil.showText(getApplicationContext(), "数据解析失败");

					}
					// Sent after success, empty data and parse failure alike, so the dialog and
					// refresh header are cleared on every response.
					handler.sendEmptyMessage(LOADDOWN);
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// Steps page back so the next load-more requests the failed page again; in the
					// other modes a failure only triggers the UI reset.
					if (mode == LOADMORE) {
						page--;
						footerTextView.setText("无法加载，请检查网络");
					}
					handler.sendEmptyMessage(LOADDOWN);
				}
			});
		} else {
			// Without coordinates no request is sent and no LOADDOWN follows, so the dialog is
			// closed here directly.
			ToastUtil.showText(getApplicationContext(), "获取定位信息失败");
			dismissProgressDialog();
		}

	}
	/**
	 * 
	 * @function 获取类型
	 */
	private void getType() {
		// Uses the same brace-and-bracket slicing as getBusiness, but without the length check. On
		// success the categories replace choiceList with all flags cleared. Message 5 is sent even
		// after a parse failure, while a network failure only shows a toast and leaves the grid
		// unchanged.
		RequestParams Params = new RequestParams();
		Params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://service.example/AppService.asmx/GetBusiness_type", Params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showText(getApplicationContext(), "网络异常，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					String str2 = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
					if (str2.indexOf("[") != -1) {
						String json = str2.substring(str2.indexOf("["));

						Gson gson = new Gson();
						Type lt = new TypeToken<ArrayList<SellerType>>() {
						}.getType();
						List<SellerType> list = gson.fromJson(json, lt);
						choiceList.clear();
						choiceList.addAll(list);
						for (int i = 0; i < choiceList.size(); i++) {
							choiceList.get(i).setCheck(false);
						}
					}
				} catch (Exception e) {
					ToastUtil.showText(getApplicationContext(), "数据解析失败");
				}
				handler.sendEmptyMessage(5);
			}
		});
	}

	// 创建footView
	private LinearLayout setfooterView1() {
		// 最底部
		LinearLayout layout = new LinearLayout(this);
		// Built in code rather than inflated: a centred, full-width row whose only child is
		// footerTextView, created hidden with the loading text.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);

		footerTextView = new TextView(this);
		footerTextView.setText("加载中...");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(14);
		footerTextView.setTextColor(getResources().getColor(R.color.grey4));

		layout.addView(footerTextView);
		return layout;
	}

	/**
	 * 商家适配器
	 */
	class SellerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sellerList.size();
		}

		@Override
		public Object getItem(int position) {
			return sellerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// 加载布局和对布局进行初始化
			ViewHolder holder;
			// Row views are recycled, so every field below is set on each bind, including the
			// visibility of the pay area and the divider. This clears whatever a previous merchant
			// left behind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_seller2, null);
				holder.title = (TextView) convertView.findViewById(R.id.title2);
				holder.address = (TextView) convertView.findViewById(R.id.address2);
				holder.discount = (TextView) convertView.findViewById(R.id.discount2);
				holder.price = (TextView) convertView.findViewById(R.id.price2);
				holder.pay_arrive = (ImageView) convertView.findViewById(R.id.pay_arrive);
				holder.ll_payarrive = (RelativeLayout) convertView.findViewById(R.id.ll_payarrive);
				holder.seller_ratingbar = (RatingBar) convertView.findViewById(R.id.seller_ratingbar);
				holder.noStar = (TextView) convertView.findViewById(R.id.noStar);
				holder.line = convertView.findViewById(R.id.line);
				holder.itemlv_seller = (MyListView) convertView.findViewById(R.id.itemlv_seller);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(sellerList.get(position).getName());
			holder.address.setText(sellerList.get(position).getCity() + " " + sellerList.get(position).getDistance() + "米");
			// The pay area appears only when getDaodianfu returns "1". Its listener captures this
			// position, so it opens SellerPayActicity for the merchant bound now.
			if (sellerList.get(position).getDaodianfu().equals("1")) {
				holder.ll_payarrive.setVisibility(View.VISIBLE);
				holder.ll_payarrive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(SellerActivity.this, SellerPayActicity.class);
						i.putExtra("item", (Parcelable) sellerList.get(position));
						startActivity(i);
						overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
					}
				});
			} else {
				holder.ll_payarrive.setVisibility(View.GONE);
			}

			if (sellerList.get(position).getB_list() != null && sellerList.get(position).getB_list().size() > 0) {
				holder.line.setVisibility(View.VISIBLE);
			} else {
				holder.line.setVisibility(View.GONE);
			}
			// The rating arrives as a string and is parsed to a float on every bind.
			holder.seller_ratingbar.setRating(Float.parseFloat(sellerList.get(position).getPingxing()));
			//折扣
			holder.discount.setText("进店消费即享" + sellerList.get(position).getDiscount() + "折优惠");
			//给list设置适配器
			holder.itemlv_seller.setAdapter(new SellerItemAdapter(sellerList.get(position).getB_list(), sellerList.get(position).isAddFootView(), position));
			//点击相应的item进入商品详情
			holder.itemlv_seller.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// A new SellerItemAdapter is built on each bind from the merchant's branch list
				// and its expand flag. position2 indexes that same branch list, so while the
				// nested list is collapsed only its first two entries can be opened.
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
					Intent i = new Intent(SellerActivity.this, GoodDetailActivity.class);
					SellerBranch s = sellerList.get(position).getB_list().get(position2);
					i.putExtra("good", s);
					i.putExtra("item", (Parcelable) sellerList.get(position));
					i.putExtra("longitude", longitude);
					i.putExtra("latitude", latitude);
					startActivity(i);
					overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView title, address, discount, price, noStar;
			MyListView itemlv_seller;
			RatingBar seller_ratingbar;
			ImageView pay_arrive;
			RelativeLayout ll_payarrive;
			View line;
		}
	}

	/**
	 * 自定义item显示商家列表Folder中的每一项
	 */
	class SellerItemAdapter extends BaseAdapter {
		/**
		 * Shows one merchant's SellerBranch entries inside its row. listposition links the adapter
		 * back to its SellerItem so that expanding is remembered.
		 */
		private boolean isFootVisable = false;
		private List<SellerBranch> list;
		private int listposition;

		public SellerItemAdapter(List<SellerBranch> list, boolean isFootVisable, int position) {
			this.listposition = position;
			this.isFootVisable = isFootVisable;
			// A null list becomes an empty one, so getCount and the bind code never see null.
			this.list = list != null ? list : new ArrayList<SellerBranch>();
		}

		@Override
		public int getCount() {
			// While collapsed it reports two rows whatever the list size. getBusiness sets the
			// flag only for lists of three or more, so both indexes exist.
			return isFootVisable ? 2 : list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_seller, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.hasSelled = (TextView) convertView.findViewById(R.id.hasSelled);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.oldPrice = (TextView) convertView.findViewById(R.id.oldPrice);
				holder.head = (ImageView) convertView.findViewById(R.id.head);
				holder.line = (ImageView) convertView.findViewById(R.id.line);
				holder.ll_foot = (LinearLayout) convertView.findViewById(R.id.ll_foot1);
				holder.tv_other = (TextView) convertView.findViewById(R.id.tv_other1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				SellerBranch b = list.get(position);
				holder.title.setText(b.getB_title());
				holder.price.setText("￥" + b.getX_price());
				holder.oldPrice.setText("￥" + b.getY_price());
				holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
				if (!TextUtils.isEmpty(b.getYs())) {
					holder.hasSelled.setText("已售" + b.getYs());
				} else {
					holder.hasSelled.setText("");
				}
				imageLoader.displayImage(b.getB_imgurl(), holder.head, options);

				// The footer appears on the last reported row, and only while collapsed. Example:
				// 5 entries collapsed give 2 rows, and row 1 shows 其他3个商品. Tapping it clears the
				// flag both here and on the SellerItem, so a later rebind of the merchant row
				// stays expanded; the list then redraws with all 5 entries.
				if (position == getCount() - 1) {
					if (isFootVisable) {
						holder.ll_foot.setVisibility(View.VISIBLE);
						holder.tv_other.setText("其他" + (list.size() - 2) + "个商品");
						holder.ll_foot.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								isFootVisable = false;
								sellerList.get(listposition).setAddFootView(false);
								notifyDataSetChanged();
							}
						});
					} else {
						holder.ll_foot.setVisibility(View.GONE);
					}
				} else {
					holder.ll_foot.setVisibility(View.GONE);
				}
				// The divider is hidden only under the true last entry. In the collapsed example,
				// row 1 is not index 4, so its divider stays visible.
				if (position == list.size() - 1) {
					holder.line.setVisibility(View.INVISIBLE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {

			}
			return convertView;
		}

		class ViewHolder {
			TextView title, hasSelled, price, tv_other, oldPrice;
			ImageView head, line;
			LinearLayout ll_foot;
		}

	}

	/**
	 * 综合排序
	 */
	class ChoiceAdapter extends BaseAdapter {

		/**
		 * Rows for the fixed sort options. The checked one is drawn green and the others
		 * lightblack, so notifyDataSetChanged after a tap moves the highlight.
		 */
		@Override
		public int getCount() {
			return choiceList_mutilple.size();
		}

		@Override
		public Object getItem(int position) {
			return choiceList_mutilple.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_sellerchoice, null);
				holder.item = (TextView) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item.setText(choiceList_mutilple.get(position).getName());
			holder.item.setPadding(14, 8, 14, 8);
			if (choiceList_mutilple.get(position).isCheck()) {
				holder.item.setTextColor(getResources().getColor(R.color.theme_color_green));
			} else {
				holder.item.setTextColor(getResources().getColor(R.color.lightblack));
			}
			return convertView;
		}

		class ViewHolder {
			TextView item;
		}

	}

	/**
	 * 商家分类
	 */
	class TypeAdapter extends BaseAdapter {

		/**
		 * Category grid cells. The checked one uses white text on the pressed background and the
		 * rest use the normal background.
		 */
		@Override
		public int getCount() {
			return choiceList.size();
		}

		@Override
		public Object getItem(int position) {
			return choiceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_sellerchoice, null);
				holder.item = (TextView) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item.setText(choiceList.get(position).getName());
			if (choiceList.get(position).isCheck()) {
				holder.item.setTextColor(getResources().getColor(R.color.white));
				holder.item.setBackgroundResource(R.drawable.hayyptypepress);
			} else {
				holder.item.setTextColor(getResources().getColor(R.color.lightblack));
				holder.item.setBackgroundResource(R.drawable.happytype);
			}
			return convertView;
		}

		class ViewHolder {
			TextView item;
		}

	}

	/**
	 * 定位SDK监听函数
	 */
	public class LocationListenner implements BDLocationListener {

		/**
		 * Null fixes are ignored. The first real fix stores the coordinates and posts message 4,
		 * which loads merchants; later fixes from the repeating client change nothing.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 只处理第一次定位结果
			if (location == null)
				return;
			if (isFirst) {
				isFirst = false;
				latitude = location.getLatitude();
				longitude = location.getLongitude();

				handler.sendEmptyMessage(4);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Load-more fires when scrolling stops at the bottom and the rows fill the list, so a short
	 * first page that fits on screen does not page by itself. Each such stop at the bottom starts
	 * another request.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断是否滚动到底部
			if (isBottom & isFullScreen()) {
				footerTextView.setVisibility(View.VISIBLE);
				getBusiness(LOADMORE);
			}
		}
	}

	/**
	 * totalItemCount includes the footer, so the bottom counts as reached once the footer is
	 * visible. Example: first 5, visible 6 and total 11 give 5 + 6 = 11, so isBottom is true.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			isBottom = true;
		} else {
			isBottom = false;
		}
	}

	/**
	 * 判断ListView是否填充屏幕
	 * 
	 * @return true：填充屏幕
	 */
	private boolean isFullScreen() {
		// Sums only the attached child views, which are the rows on screen. If they add up to less
		// than the list's height, the content does not fill the list.
		int allItemHeight = 0;
		for (int i = 0; i < seller_listview.getChildCount(); i++) {
			allItemHeight += seller_listview.getChildAt(i).getHeight();
		}
		return allItemHeight >= seller_listview.getHeight();
	}

	/**
	 * Results of the last move in dispathTouchEvent1. Each move recomputes both, so neither
	 * carries over between events.
	 */
	private boolean isUp = false;
	private boolean isDown = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/*********** Animation interface ************************************************************************************************/
	@Override
	public void onAnimationStart(Animator animation) {

	}

	/**
	 * All four animator callbacks are empty, so animators that register this activity trigger no
	 * follow-up work.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}
	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	/**
	 * Releases what the screen acquired: recycles the no-content bitmap, unregisters from the
	 * application, and detaches and stops the location client so its repeating fixes end.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bm != null) {
			bm.recycle();
		}
		app.removeActivity(this);
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
	}
}
