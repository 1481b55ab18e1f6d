/*
 * Shows a class feed of posts as an expandable list with a header (cover picture, avatar, class
 * and user name) and a footer used as the load-more status line. onCreateView wires the views,
 * builds the adapter and asks the server for the first page. Later pages come from
 * pull-to-refresh, the refresh broadcast or scrolling to the bottom. Every server reply goes
 * through one Handler, whose message codes reuse the load-mode numbers. The diarys list is shared
 * by the adapter and all callbacks. listposition carries the tapped row from the adapter callbacks
 * to sendReply and delDynamic.
 */
package com.Calvibex.parentApp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.DynamicBgActivity;
import com.Calvibex.parentApp.activitys.PersonalActivity;
import com.Calvibex.parentApp.activitys.TableActivity;
import com.Calvibex.parentApp.activitys.NewMovieActivity;
import com.Calvibex.parentApp.adapter.MyDynamicAdapter;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.customer.CustomDialog;
import com.Calvibex.parentApp.dynamic.activity.BabyIndexItem;
import com.Calvibex.parentApp.entrys.BBSComment;
import com.Calvibex.parentApp.entrys.Background;
import com.Calvibex.parentApp.entrys.Diary;
import com.Calvibex.parentApp.sendspeech.PublishedActivity;
import com.Calvibex.parentApp.utils.Base64Util;
import com.Calvibex.parentApp.utils.DisplayUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own scroll listener (bottom detection and load more), click listener for every
 * button in the page and popup, and group click listener that opens a post's detail screen.
 */
public class DynamicFragment extends Fragment implements AbsListView.OnScrollListener,View.OnClickListener,ExpandableListView.OnGroupClickListener{
	private static final String TAG = "babyIndex";
	private static final String URL = "http://api.service.example/LBBService.asmx/GetBabyAllContent1";
	/**
	 * These three modes double as Handler message codes, so they must stay distinct from the
	 * result codes 1 to 4 declared next.
	 */
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_LOADMORE = 8;
	public static final int CMODE_REFRESH = 7;
	private static final int FAIL = 1, SENDSUCCESS = 2, DELETESUCCESS = 3, DELETEFail=4;
	public static final String  DeleteDynamic="http://api.service.example/LBBService.asmx/DelContent";
	private LinearLayout progressBar;
	public static final String SaveComment = "http://api.service.example/LBBService.asmx/SaveBabyCommentInfo2";
	private Button popButton ;
	private TextView sendSpeechView,uploadPhotoView,uploadVideo;
	private PopupWindow popupWindow;
	private View popView;
	/**
	 * The page last requested; load more increments it before sending and rolls it back on
	 * failure.
	 */
	private int currentPage = 1;
	private PtrClassicFrameLayout ptrFrame;
	public LinearLayout mLayoutEdit;
	private EditText editText;
	private List<Diary> diarys;
	private CircleImageView portritedview;
	private Button btnSend;
	private View getEditClickView;
	private ImageView back,bg;
	private Bitmap bm;
	private Animation enterAnimation;
	/**
	 * Keyboard height in pixels used to work out the scroll offset when the comment bar opens; 560
	 * is only used until the global-layout listener measures a real value.
	 */
	private int mVisibleHeight = 560;
	/**
	 * Ensures the keyboard-measuring layout listener is attached at most once, however many times
	 * the comment bar is opened.
	 */
	private boolean keyboardListenerAdded = false;
	private RelativeLayout classCircle ;
	/**
	 * Index into diarys of the post last tapped for comment or delete; sendReply and the delete
	 * dialog read it later, after the user acts.
	 */
	private int listposition;
	private YouAnTongApp app;
	private ExpandableListView pulldynamic;
	private MyDynamicAdapter myadapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private RelativeLayout tabtop;
	private int screenHeight=0;//屏幕高度
	private int pinglunheight=0;//评论页面的高度
	private int topheight=0;//顶部的高度
	private LinearLayout top,layout;
	private LinearLayout grow;
	TextView line;
	private Activity mActivity;
	private Context mContext;
	private Intent hide;
	public DynamicFragment() {

	}

	/**
	 * Takes the hosting Activity directly; when the framework recreates the fragment through the
	 * no-argument constructor, onCreateView fills mContext and mActivity from getActivity instead.
	 */
	@SuppressLint("ValidFragment")
	public DynamicFragment(Context context) {
		this.mContext = context;
		this.mActivity = (Activity) context;
	}

    private SharedPreferences preferences;
	private boolean isCreated;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_dynamic_baobaozhuye, null);
		// Covers the no-argument construction path, where neither context field was set.
		if (mContext == null) {
			mContext = getActivity();
			mActivity = getActivity();
		}
		preferences =  mActivity.getSharedPreferences("LoginActivity", Context.MODE_APPEND);
		try {
			app = (YouAnTongApp) mActivity.getApplication();
		} catch (Exception e) {
			app = (YouAnTongApp) getActivity().getApplication();
		}
		// The cover lookup in getCover queries app.db, so the database helper must exist before
		// the header is built.
		if(app.db==null){
		    app.createDbUtil();
		}
            
		// init must run first: it finds the list, edit bar and popup views and creates diarys, all
		// used by the header, footer and adapter set up below.
		init();

		// The header is a separate layout added to the list, so it scrolls with the posts; its
		// background is the cover bitmap that onDestroy later recycles.
		View v = View.inflate(mContext, R.layout.top_headlayout, null);
		top = (LinearLayout) v.findViewById(R.id.topLayout);
		Bitmap bm = getCover();
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		top.setBackgroundDrawable(bd);
		// Long-pressing the cover opens the context menu whose only handled item lets the user
		// change the cover.
		registerForContextMenu(top);
		portritedview = (CircleImageView) v.findViewById(R.id.top_portrait);
		portritedview.setImageResource(R.drawable.jihuipic);
		portritedview.setOnClickListener(this);
		TextView name = (TextView) v.findViewById(R.id.top_name);
		name.setText(app.getClassname() +"  "+app.getUname());
		grow = (LinearLayout) v.findViewById(R.id.grow);
		line = (TextView)v.findViewById(R.id.line);
		grow.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		// Header and footer must be added before setAdapter in initAdapter, which runs at the end
		// of this method.
		pulldynamic.addHeaderView(v);
		// 这段代码能够将圆形视图根据分辨率计算出来直径，能保证在任何手机上都显示悦耳边
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) portritedview.getLayoutParams();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = mActivity.getWindowManager()
				.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		// Converts 90 dp to pixels for the current density so the round avatar keeps the same
		// physical size on every screen.
		params.width = DisplayUtil.dip2px(90, displayMetrics.density);
		params.height = DisplayUtil.dip2px(90, displayMetrics.density);
		portritedview.setLayoutParams(params);
		imageLoader.displayImage(app.getImageUrl(), portritedview, options);
		// Built while diarys is still empty, so the footer starts with the empty-feed text until
		// the first load replaces it.
		layout = setfooterView();
		pulldynamic.addFooterView(layout);
		// Pressing Back in the comment box closes the bar and keyboard, but returning false still
		// lets the key reach the Activity.
		editText.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							mLayoutEdit.setVisibility(View.GONE);
							hideSoft(mLayoutEdit);
							getEditClickView.setVisibility(View.GONE);
						}
						return false;
					}
				});
		// The request returns asynchronously after this method finishes, so the adapter created by
		// initAdapter below exists when its callback calls notifyDataSetChanged.
		startload(CMODE_FIRST);
		isCreated = true;
		// Any sender of this action triggers an automatic pull-to-refresh; the receiver is
		// unregistered in onDestroy.
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.example.lebaobeiapp.services.refresh");
		mActivity.registerReceiver(receiver, filter);
		hide = new Intent();
		hide.setAction("hideFindCurcle");
		initAdapter();
		return view;
	}
	public void onCreateContextMenu(ContextMenu menu,View v, android.view.ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		mActivity.getMenuInflater().inflate(R.menu.dynamicmenu, menu);
		
	}

	/**
	 * Only the change-cover item is handled; the cover is reloaded in onActivityResult when the
	 * result code is 2.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_change:
			Intent i = new Intent(mActivity,DynamicBgActivity.class);
			i.putExtra("where", 0);
			startActivityForResult(i, 2);
			break;
		}
		return super.onContextItemSelected(item);
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	
	
	/**
	 * 初始化adapter
	 */
	private void initAdapter() {
		// Reloads the avatar each time; the adapter and its callbacks are created only once
		// because of the null check.
		app = (YouAnTongApp) mActivity.getApplication();
		imageLoader.displayImage(app.getImageUrl(), portritedview, options);
		if (myadapter == null) {
			myadapter = new MyDynamicAdapter(mContext, diarys,
					pulldynamic, imageLoader, options, mActivity, 1);
			pulldynamic.setAdapter(myadapter);
			myadapter.setmOnPubComment(new MyDynamicAdapter.OnPubComment() {

				@Override
				public void pubComment(final int position) {
					// Stored for sendReply, which reads the target post when the send button is
					// pressed.
					listposition = position;
					 int newposition = 0;
					// The comment action toggles: the first tap opens the bar and keyboard, a tap
					// while it is open closes both.
					if (mLayoutEdit.getVisibility() == View.GONE) {
						mLayoutEdit.setVisibility(View.VISIBLE);
						getEditClickView.setVisibility(View.VISIBLE);
						editText.requestFocus();
						showSoft();
						// For the row at diarys.size() - 2 the list is neither scrolled nor
						// measured for the keyboard.
						if (position != diarys.size() - 2) {
							if (!keyboardListenerAdded) {
							keyboardListenerAdded = true;
							view.getViewTreeObserver().addOnGlobalLayoutListener(
									new ViewTreeObserver.OnGlobalLayoutListener() {

										@Override
										public void onGlobalLayout() {

											Rect r = new Rect();
											// r will be populated with the coordinates of
											// your view that area still visible.
											view.getWindowVisibleDisplayFrame(r);
											int screenHeight = view.getRootView()
													.getHeight();
											// Keyboard height is the root view height minus the
											// visible frame; for example 1920 minus a 1200-pixel
											// visible area gives 720.
											int heightDifference = screenHeight
													- (r.bottom - r.top);
											// Differences of 100 pixels or less, and exactly 50,
											// are ignored so that a status or navigation bar is
											// not taken for the keyboard; mVisibleHeight keeps its
											// last value.
											if (heightDifference != 50) {
												if (heightDifference > 100) {
													mVisibleHeight = heightDifference;
												}
											}

										}
									});
							}
							// Counts the flat list rows taken by the comments of each post up to
							// the tapped one: a post with more than two comments adds 4 rows,
							// otherwise one row per comment. With post 0 having 1 comment and post
							// 1 having 5, newposition is 1 + 4 = 5.
							for (int i = 0; i < position + 1; i++) {
								if (diarys.get(i).getPinglun().size() > 2) {
									newposition += 1 + 3;
								} else
									newposition += diarys.get(i).getPinglun().size();
							}
							// Continuing that example, position 1 scrolls to flat row 1 + 2 + 5 =
							// 8, placed far enough from the top that the comment bar and keyboard
							// do not cover it.
							pulldynamic.smoothScrollToPositionFromTop(position + 2
									+ newposition, screenHeight - pinglunheight
									- topheight - mVisibleHeight);

						}
					} 
					else {
						// Second tap: close the bar, the keyboard and the transparent
						// click-catching overlay.
						mLayoutEdit.setVisibility(View.GONE);
						hideSoft(mLayoutEdit);
						getEditClickView.setVisibility(View.GONE);
					}
				}
			});
			myadapter
					.setmOnDeleteDynamic(new MyDynamicAdapter.OnDeleteDynamic() {

						@Override
						public void deleteDynamic(final int position) {
							listposition = position;
							// Only a post whose babyid matches the logged-in uid can be deleted;
							// any other post shows a toast and no dialog.
							if(app.getUid().equals(diarys.get(listposition).getBabyid()))
							new CustomDialog.Builder(mContext)
									.setTitle("提示")
									.setMessage("确定要删除这条动态吗？")
									.setNegativeButton(R.string.cancel,
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											})
									.setPositiveButton(R.string.ok,
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// listposition is read again when OK is pressed, so
													// it names the post most recently passed to
													// deleteDynamic.
													delDynamic(diarys.get(listposition).getNid());
													dialog.dismiss();
												}
											}).create().show();
											else Toast.makeText(mContext
													, "无法删除", 0).show();

						}
					});
		}
	}
	
	/**
	 * 封面：在 DynamicBgActivity 换过的图，没换过用默认图
	 */
	private Bitmap getCover() {
		try {
			// The cover is stored in the database as raw image bytes, keyed by the user's uid and
			// the key "dynamic".
			Background cover = app.db.findFirst(Selector.from(Background.class).where("uid", "=", app.getUid()).and("key", "=", "dynamic"));
			if (cover != null) {
				return BitmapFactory.decodeByteArray(cover.getPicture(), 0, cover.getPicture().length);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Reached when no stored cover exists or the query throws; falls back to the bundled
		// default picture.
		return BitmapFactory.decodeResource(getResources(), R.drawable.dy1);
	}

	/**
	 * 删除 条动态
	 * @param nid 动态id
	 */
	private void delDynamic(String nid) {
		// synnum carries the value of app.getPassword with the post id; the same parameter goes
		// with every request in this class.
		RequestParams params = new RequestParams();
		params.addBodyParameter("nid", nid);
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, DeleteDynamic ,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("BabyIndex", "删除失败");
						btnSend.setEnabled(true);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("BabyIndex", responseInfo.result);
						 String result = responseInfo.result;
						 System.out.println("======："+result);
						 // Takes the text between the second '>' and the next '<'. For a reply
						 // such as <?xml ...?><string>1</string>, the first '>' closes the
						 // declaration, the second closes <string>, and flag becomes "1".
						 String s1 = result.substring(result.indexOf(">",result.indexOf(">")+1)+1);
						 String flag = s1.substring(0, s1.indexOf("<"));
						 // Any flag other than "1" or "0" sends no message, so neither toast
						 // appears.
						 if(flag.equals("1")){
						    handler.sendEmptyMessage(DELETESUCCESS);
						 }
						 else if (flag.equals("0")){
						    handler.sendEmptyMessage(DELETEFail);
						 }
					}
				});
	}

	/**
	 * 显示软件盘
	 */
	private void showSoft() {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The toggle call forces the keyboard open even when the EditText was just made visible
		// and may not yet have focus in the window.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(editText, 0);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoft(View v) {
		InputMethodManager manager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Also hides the comment bar, so callers setting it GONE again have no further effect.
		manager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mLayoutEdit.setVisibility(View.GONE);
				
	}

	/**
	 * 初始化一些组建或获取xml中个组件
	 * */
	private void init() {
		// The image options and popup must exist before the lookups below, which read popView and
		// are used by the header built later.
		initImageLoader();
		initPopView();
		classCircle = (RelativeLayout) view.findViewById(R.id.classCircle);
		editText = (EditText) view.findViewById(R.id.et_comment);
		btnSend = (Button) view.findViewById(R.id.btn_send);
		mLayoutEdit = (LinearLayout) view.findViewById(R.id.layout_edit);
		getEditClickView = view.findViewById(R.id.view_get_edit_click);
		back = (ImageView) view.findViewById(R.id.back);
		sendSpeechView = (TextView) popView.findViewById(R.id.dynamic_uploadphoto);
		uploadPhotoView = (TextView) popView.findViewById(R.id.dynamic_sendspeech);
		uploadVideo = (TextView) popView.findViewById(R.id.dynamic_uploadvideo);			
		pulldynamic = (ExpandableListView) view.findViewById(R.id.dynamiclistview);
		pulldynamic.setOnScrollListener(this);
		ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refreshtextframelayout);
        popButton = (Button) view.findViewById(R.id.topmenubt);
        tabtop=(RelativeLayout) view.findViewById(R.id.baobaozhuyeRL);
        // Screen height and the measured heights of the edit bar and top bar feed the
        // scroll-offset formula in the comment callback.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        // UNSPECIFIED specs measure each view at its natural size even though it has not been laid
        // out yet.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);     
        mLayoutEdit.measure(w, h); 
        tabtop.measure(w, h); 
        pinglunheight = mLayoutEdit.getMeasuredHeight(); 
        topheight=tabtop.getMeasuredHeight();
		popButton.setOnClickListener(this);
		sendSpeechView.setOnClickListener(this);
		uploadPhotoView.setOnClickListener(this);
		pulldynamic.setOnGroupClickListener(this);
		getEditClickView.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		back.setOnClickListener(this);
		uploadVideo.setOnClickListener(this);
		// setprogress creates the diarys list, which setfooterView and initAdapter rely on.
		setptr();
		setprogress();
		
	}

	
	/**
	* 新建加载框
	**/
	private void setprogress() {
		progressBar = (LinearLayout) view.findViewById(R.id.baopb);
		diarys = new ArrayList<Diary>();
		if (diarys.size() == 0) {
			diarys = new ArrayList<Diary>();
		} 
		else {
			progressBar.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 设置下拉刷新框架
	 */
	private void setptr() {
		// A pull-to-refresh, or an autoRefresh call from the broadcast, delete or result paths,
		// reloads page 1 through startload.
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startload(CMODE_REFRESH);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// The default check allows the pull only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
	}

	/**
	 * 初始化imageLoader
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// One shared option set is used for the avatar and passed to the adapter for the feed
		// images; RGB_565 uses half the memory per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				// 加载图片时间显示的图片
				.showImageForEmptyUri(R.drawable.no)
				// 空URIdu显示的图片
				.showImageOnFail(R.drawable.no)
				// 加载失败时显示的图片
				.cacheInMemory(true)
				// 设置图片下载后是否缓存在内存中
				.cacheOnDisk(true)
				// 设置图片下载后是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 图片配置
				.delayBeforeLoading(100)
				// 通过Uri下载之前停留毫秒数
				.build();
	}

	/**
	 * 初始化弹出层
	 */
	private void initPopView() {
		popView = View.inflate(getActivity(), R.layout.poplayout, null);
		// Width is two thirds of the screen, computed with integer division first: a 1000-pixel
		// screen gives 333 * 2 = 666. The popup is not focusable.
		popupWindow = new PopupWindow(popView, DisplayUtil.GetDisplayMetrics(mContext).widthPixels/3*2, ViewGroup.LayoutParams.WRAP_CONTENT, false);
	}
	
	
	/**
	* 加载更多加载视图的视图
	**/
	private LinearLayout setfooterView() {
		
		LinearLayout layout=new LinearLayout(mContext);
		AbsListView.LayoutParams params=new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		// The footer text is the load-more status: loading, empty feed, no more or network
		// failure.
		footerTextView = new TextView(mContext);
		if (diarys.size() == 0) {
			footerTextView.setText("还没有人分享内容哦");
		}
		else 
			footerTextView.setText("加载中...");
		footerTextView.setTextColor(getResources().getColor(R.color.grey2));
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		footerTextView.setTextColor(Color.BLACK);
		layout.addView(footerTextView);
		return layout;
	}

	/**
	 * 数据加载方法
	 *
	 * @param mode 模式
	 */
	private void startload(final int mode) {
		// Each page asks for 10 posts; ppage and pnum are sent fixed as 1 and 3 in every mode.
		RequestParams params = new RequestParams();
		params.addBodyParameter("classid", app.getClassid());
		params.addBodyParameter("babyid", app.getUid());
		params.addBodyParameter("num", "10");
		params.addBodyParameter("ppage", "1");
		params.addBodyParameter("pnum", "3");
		// First load and refresh both restart at page 1, so later load-more pages count up from
		// there.
		if (mode == CMODE_FIRST || mode == CMODE_REFRESH) {
			currentPage = 1;
			params.addBodyParameter("page", "1");
		}
		// Load more asks for the next page; for example, after page 1 it sends page 2 and
		// currentPage is 2 until a failure rolls it back.
		if (mode == CMODE_LOADMORE) {
			currentPage += 1;
			params.addBodyParameter("page", currentPage + "");
		}
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils(60 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.POST, URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						Log.i(TAG, "babyindex_result:" + result);
						String s1 = "";
						try {
							// Keeps the text between the first '{' and the last '}'; if either is
							// missing the exception is swallowed and s1 stays empty, which goes to
							// the no-data branch below.
							s1 = result
									.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
						} catch (Exception e) {
						}
						// A payload with no '[' means no list; in load-more mode this is treated
						// as the end of the feed.
						if (s1.indexOf("[") != -1) {
							try {
								String json = s1.substring(s1.indexOf("["));
								System.out.println(json);
								// Payloads of 9 characters or fewer, such as an empty "[]", are
								// not parsed and leave diarys and the footer unchanged.
								if (json.length() > 9) {
									Gson gson = new Gson();
									Type lt = new TypeToken<List<Diary>>() {
									}.getType();
									ArrayList<Diary> list = gson.fromJson(
											json, lt);
									// Each post is tagged with the current user's uid before it
									// reaches the adapter.
									for (Diary diary : list) 
										diary.setUid(app.getUid());
									// First load and refresh replace the whole list; load more
									// appends. The same list object is kept because the adapter
									// holds a reference to it.
									if (mode == CMODE_FIRST) {
										diarys.clear();
										diarys.addAll(list);
									} else if (mode == CMODE_REFRESH) {
										diarys.clear();
										diarys.addAll(list);
									} else if (mode == CMODE_LOADMORE) {
										diarys.addAll(list);
									}
									myadapter.notifyDataSetChanged();
									// After a successful parse the footer reads loading if any
									// posts exist, otherwise the empty-feed text.
									footerTextView.setText(diarys.size() == 0 ? "还没有人分享内容哦" : "加载中...");
								}

							} catch (Exception e) {
							}

						} else {
							// First load and refresh with no list keep whatever posts were already
							// shown.
							if (mode == CMODE_LOADMORE) {
								footerTextView.setText("没有更多了");
							}
						}
						// Sent whatever the parse outcome, so the progress bar, refresh header or
						// isLoadingMore flag for this mode is always reset.
						handler.sendEmptyMessage(mode);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i(TAG,"访问"+URL+"出错: "+msg);
						// Ends the pull-to-refresh animation here directly, as well as through
						// FAIL for the other modes.
						ptrFrame.refreshComplete();
						if (mode == CMODE_LOADMORE) {
							// Rolls the page back so the next scroll to the bottom asks for the
							// same page again; clearing isLoadingMore allows that retry.
							currentPage -= 1;
							isLoadingMore = false;
							footerTextView.setText("无法加载，请检查网络");
						} else {
							handler.sendEmptyMessage(FAIL);
						}
					}
				});
	}

	/**
	 * Runs on the main thread, where every reply above ends; each case restores the UI state of
	 * one request kind.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only the first load hides the full-screen progress view; refresh and load more have
			// their own indicators.
			case CMODE_FIRST:
				progressBar.setVisibility(View.GONE);
				break;
			case CMODE_REFRESH:
				ptrFrame.refreshComplete();
				break;

			case CMODE_LOADMORE:
				isLoadingMore = false;
				break;

			// Used when a first load or refresh request fails outright; clears both loading
			// indicators.
			case FAIL:
				 progressBar.setVisibility(View.GONE);
				ptrFrame.refreshComplete();
				Toast.makeText(mContext, "当前网络环境较差", 0).show();
				break;

			// Arrives after the comment was inserted locally; resets the input, restores the tab
			// bar and re-enables the send button disabled in onClick.
			case SENDSUCCESS:
				mDataIsChange =  true;
				editText.setText("");
				TableActivity.showTab();
				mLayoutEdit.setVisibility(View.GONE);
				hideSoft(mLayoutEdit);
				getEditClickView.setVisibility(View.GONE);

				Toast.makeText(mContext, "评论成功", 0)
						.show();
				btnSend.setEnabled(true);

				break;
			// The deleted post disappears only after the automatic refresh reloads page 1.
			case DELETESUCCESS:
				//刷新数据
				 mDataIsChange =  true;
				ptrFrame.autoRefresh(true);
				myadapter.notifyDataSetChanged();
				Toast.makeText(mContext, "删除成功", 0).show();
				break;
			case DELETEFail:
				 mDataIsChange =  false;
				Toast.makeText(mContext, "删除失败", 0).show();
				break;
		     default:
				break;
			}
		}
	};
	private TextView footerTextView;

	/**
	 * Closes the hosting Activity with the slide-back animation, the same as the back button case
	 * in onClick.
	 */
	public void back(View v) {
		mActivity.finish();
		mActivity.overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
	}

	/**
	 * 收到刷新广播时自动刷新列表
	 */
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the refresh action registered in onCreateView is handled.
			if(intent.getAction().equals("com.example.lebaobeiapp.services.refresh")){
				ptrFrame.autoRefresh(true);
			}
			
		}
	};
	private boolean mDataIsChange = false;

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps the popup window from staying on screen over another page.
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		// Broadcasts the "hideFindCurcle" action each time this fragment pauses.
		mActivity.sendBroadcast(hide);
		writePreference();						
	}
	public void writePreference(){
		// Saves the app-wide OldDynamicNumber under "oldDynamic" in the same preferences file
		// opened in onCreateView.
		SharedPreferences.Editor editor=preferences.edit();
		editor.putInt("oldDynamic", YouAnTongApp.OldDynamicNumber);
		editor.commit();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Only hiding is handled: the popup is closed, and nothing is done when the fragment is
		// shown again.
		if(hidden){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
		}else{
			
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);		
		// This can be called before onCreateView, when popupWindow is still null; isCreated guards
		// that case.
		if(isCreated){
			if (!isVisibleToUser) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
			else {
			}		
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Any exception here is swallowed so that teardown continues, for example when the
		// receiver was never registered.
		try {
			mActivity.unregisterReceiver(receiver);		
			if(popupWindow.isShowing()){
			    popupWindow.dismiss();
			}
			// The background is cleared before its bitmap is recycled so the header never draws a
			// recycled bitmap.
			BitmapDrawable bd = (BitmapDrawable)top.getBackground();
			if(bd!=null){
				top.setBackgroundResource(0);
			    bd.setCallback(null);
			    bd.getBitmap().recycle();}
		} catch (Exception e) {}
	}
	
	/**
	 * 判断listview是否到底部，显示加载中提示
	 */
	private boolean mLastItemVisible;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 // Load more starts only when scrolling stops at the bottom, the rows fill the list, and
		 // no load is already running.
		 if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
             // 判断滚动到底部
		    if (isBottom && isFullScreen() && !isLoadingMore) {
                   // 正在加载中
		    	isLoadingMore = true;
		    	footerTextView.setText("加载中...");
		    	footerTextView.setVisibility(View.VISIBLE);
                   // 加载最多数据
		    	startload(CMODE_LOADMORE);
		    }
		 }
	}
	/**
	 * Set by onScroll and read by onScrollStateChanged; isLoadingMore is cleared by the handler or
	 * the failure callback.
	 */
	boolean isBottom;
	boolean isLoadingMore;
	/**
	 * 判断listview是否到底部的方法
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	   // True when the last adapter row, the footer included, is on screen; for example rows 5 to
	   // 9 visible out of 10.
	   if  (firstVisibleItem +  visibleItemCount == totalItemCount)
		   isBottom = true;
	   else 
		   isBottom = false;
	}
	
	/**
	 * 判断listview是否布满屏幕
	 */
	private boolean isFullScreen(){
		// Sums the heights of the visible child rows only; without this check a short feed would
		// trigger load more whenever it stops scrolling.
		int totalheight = 0;
		
		for (int i = 0; i < pulldynamic.getChildCount(); i++) {
			totalheight+=pulldynamic.getChildAt(i).getHeight();
		}
		return totalheight>= pulldynamic.getHeight();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same exit as back(View).
		case R.id.back:
			mActivity.finish();
			mActivity.overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
			break;
		case R.id.view_get_edit_click:
			mLayoutEdit.setVisibility(View.GONE);
			hideSoft(mLayoutEdit);
			getEditClickView.setVisibility(View.GONE);
			TableActivity.showTab();
			if(popupWindow.isShowing())
				popupWindow.dismiss();
			break;
		case R.id.top_portrait:
			Intent i = new Intent(mActivity, PersonalActivity.class);
			startActivity(i);
			mActivity.overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_left_out);
			break;
		case R.id.btn_send:
			String content = editText.getText().toString();
			// Text after the first ':'; with no ':' indexOf gives -1 and the whole text is kept. A
			// box holding only "reply to someone:" leaves content1 empty and is rejected.
			String content1 = content.substring(content.indexOf(":") + 1);
			if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content1)) {
				Toast.makeText(mContext,"发送内容不能为空",Toast.LENGTH_SHORT).show();
			} else {
				// Disabled until the handler reports success or the request fails, so a double tap
				// cannot post twice.
				btnSend.setEnabled(false);
				sendReply();
			}
			break;
		case R.id.topmenubt:
			// The transparent overlay is shown with the popup so a tap outside it reaches the
			// view_get_edit_click case and closes it.
			if(!popupWindow.isShowing()){
				getEditClickView.setVisibility(View.VISIBLE);
				popupWindow.showAtLocation(classCircle, Gravity.CENTER, 0, 0);
			}else{
				getEditClickView.setVisibility(View.GONE);
				popupWindow.dismiss();
			}			
			break;
		// Opens the publish screen with request code 1; the feed reloads in onActivityResult when
		// it returns result code 5.
		case R.id.dynamic_uploadphoto:
			Intent uintent = new Intent(mActivity,PublishedActivity.class);
			uintent.putExtra("where", "uploadpic");
			startActivityForResult(uintent, 1);
			mActivity.overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_left_out);
			getEditClickView.setVisibility(View.GONE);
			popupWindow.dismiss();
			break;
		case R.id.dynamic_uploadvideo:
			Intent rintent = new Intent(mActivity,NewMovieActivity.class);
			rintent.putExtra("where", "uploadvideo");
			startActivityForResult(rintent, 3);
			mActivity.overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_left_out);
			getEditClickView.setVisibility(View.GONE);
			popupWindow.dismiss();
			break;
		case R.id.dynamic_sendspeech:
			Intent sintent = new Intent(mActivity,PublishedActivity.class);
			sintent.putExtra("where", "sendspech");
			startActivityForResult(sintent, 1);
			mActivity.overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_left_out);
			getEditClickView.setVisibility(View.GONE);
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * 发送评论
	 */
	private void sendReply()
    {
      // Builds a local copy of the comment, which is shown at once on success without reloading
      // the feed.
      YouAnTongApp application = (YouAnTongApp)mActivity.getApplication();
      BBSComment addComment = new BBSComment();
      // The comment time is sent as a string and also stored on the local copy.
      addComment.setCommenttime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
      addComment.setCommentuid(application.getUid());
      addComment.setCommentuname(application.getUname());
      addComment.setCommentutype(application.getUserflag() + "");
      // The local copy stores the text Base64-encoded, while the request below sends the plain
      // text.
      addComment.setContent(Base64Util.getBase64(editText.getText().toString().trim()));
      addComment.setDynamiID(diarys.get(listposition).getId());
      RequestParams requestParams = new RequestParams();
      requestParams.addBodyParameter("comid", application.getComid());
      requestParams.addBodyParameter("infoid", diarys.get(listposition).getId());
      requestParams.addBodyParameter("infotype", diarys.get(listposition).getN_Type());
      requestParams.addBodyParameter("babyid", diarys.get(listposition).getBabyid());
      requestParams.addBodyParameter("content", editText.getText().toString());
      requestParams.addBodyParameter("commenttime", addComment.getCommenttime());
      requestParams.addBodyParameter("commentuid", application.getUid() );
      requestParams.addBodyParameter("commentuname", application.getUname());
      requestParams.addBodyParameter("commentutype",  application.getUserflag() + "");
      requestParams.addBodyParameter("synnum", app.getPassword());
      // Any successful HTTP reply counts as saved; the response body is logged but not checked.
      new HttpUtils().send(HttpRequest.HttpMethod.POST,SaveComment,requestParams, new RequestCallBack<String>()
              {
                public void onFailure(HttpException error, String msg)
                {
                  Log.i("BabyIndexItem", "发送失败");
                  btnSend.setEnabled(true);
                }
      
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                  Log.i("BabyIndexItem", responseInfo.result);
                  // Uses listposition as it stands when the reply arrives.
                  Diary diary = diarys.get(listposition);
                  List<BBSComment> commentList = diarys.get(listposition).getPinglun();
                  // Index 0 puts the new comment first in the post's list, so the adapter shows it
                  // at the top.
                  commentList.add(0,addComment);
                  diary.setPinglun(commentList);
                  diarys.set(listposition,diary);
                  myadapter.notifyDataSetChanged();
                  handler.sendEmptyMessage(SENDSUCCESS);
                }
              });
    }

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 is checked whatever the request code; the cover is read again from the
		// database.
		if (resultCode == 2) {
			top.setBackgroundDrawable(new BitmapDrawable(getResources(), getCover()));
		}
		// Result code 5 refreshes the feed and jumps back to the first row.
		if (resultCode == 5) {
			ptrFrame.autoRefresh(true);
			if(myadapter!=null){
				myadapter.notifyDataSetChanged();}
			pulldynamic.setSelection(0);
		}
	}

	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
			// groupPosition is used directly as an index into diarys.
			Intent intentc = new Intent(mActivity, BabyIndexItem.class);
			intentc.putExtra("diary", diarys.get(groupPosition));
			intentc.putExtra("whattodo", "to_view_comments");
			startActivityForResult(intentc, 1);
			mActivity.overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_left_out);
		// Returning true consumes the click, so the group never expands or collapses.
		return true;
	}
}
