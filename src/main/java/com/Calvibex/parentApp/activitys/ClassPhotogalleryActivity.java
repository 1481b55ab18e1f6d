/*
 * Shows a full-screen pager of class photos passed in the launching Intent, and lets the user page
 * through them, like or unlike each one, post a comment, or open a separate comment screen. init
 * reads the "position", "photos" and "photosize" extras and binds views, then initShowView
 * inflates one page per photo into the images list that ImageAdapter serves. Each selected page
 * updates currentPosition and the title, hides the like checkbox and calls getZan, which shows it
 * again with the user's like state once the server answers. Like and comment requests post form
 * fields with xUtils for the photo at currentPosition.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.PhotoDetail;
import com.Calvibex.parentApp.entrys.Zan;
import com.Calvibex.parentApp.utils.FileUtils;
import com.Calvibex.parentApp.utils.ToastUtil;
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

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassPhotogalleryActivity extends Activity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Index into photos of the page on screen; seeded from the "position" extra, updated in
	 * onPageSelected, and read by the comment, like and comment-screen actions.
	 */
	private int currentPosition = 0;
	private Animation enterAnimation, exitAnimation;
	private EditText commentEdittext;
	private Button sendComment;
	private ArrayList<PhotoDetail> photos;
	/**
	 * Total shown in the title; taken as a String from the "photosize" extra, not computed from
	 * photos.size().
	 */
	private String photoSize; // 图片数量

	private TextView topTitle; // 标题
	private LinearLayout mLayoutEdit; // 评论与输入框布局
	/**
	 * Comment endpoint used by sendReplay; success is a "1" found between the first "\">" and the
	 * next "</" of the response.
	 */
	private static final String SaveComment = "http://app.service.example/AppService.asmx/SaveCommentInfo3";// 保存评论接口
	private static final String TAG = "ClassPhotogalleryActivity";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String[] picUrl;
	/**
	 * Message code sent to handler after a successful comment; it closes the input panel and
	 * clears the text.
	 */
	protected static final int SENDSUCCESS = 1;
	private YouAnTongApp app;
	private ViewPager viewpager;
	private CheckBox cbZan;
	private ProgressBar bar;
	/**
	 * Overlay shown while the comment panel is open; tapping it (the view_get_edit_click case)
	 * closes the panel and keyboard.
	 */
	private View getEditClickView;// 获取点击评论的那个view
	/**
	 * GetZan is read by getZan; InsertZan is posted when the checkbox becomes checked and DelZan
	 * when it becomes unchecked.
	 */
	public static final String GetZan = "http://app.service.example/AppService.asmx/GetBabyZan1";// 获取点赞接口
	public static final String DelZan = "http://app.service.example/AppService.asmx/DelBabyZan1";// 删除点赞接口
	public static final String InsertZan = "http://app.service.example/AppService.asmx/InserBabyZan0804";// 保存点赞接口
	/**
	 * Page images use these options: disk cache only, no memory cache, and ic_error on failure.
	 */
	private DisplayImageOptions optionsBig; // 大图显示参数
	private RelativeLayout bottomView; // 底部
	private RelativeLayout topView;// 顶部布局
	private ImageView back;// 返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_classphoto_photo);
		// init must run first, because the key listener and initShowView use the views and the
		// photos list it fills in.
		init();
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.addActivity(this);

		commentEdittext.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key in the comment field closes the panel, keyboard and overlay;
				// returning false leaves the event unconsumed.
				if (keyCode == event.KEYCODE_BACK) {
					mLayoutEdit.setVisibility(View.GONE);
					hideSoft();
					getEditClickView.setVisibility(View.GONE);
				}
				return false;
			}
		});

		initShowView();// 初始化显示view
		// Fetches like state for the starting photo; later photos are fetched from onPageSelected.
		getZan(currentPosition);// 获取该图片的点赞信息

	}

	/**
	 * One inflated page per photo, in the same order as photos; ImageAdapter indexes it by pager
	 * position, so the two lists must stay aligned.
	 */
	public List<View> images;

	/**
	 * 初始化显示view
	 */
	private void initShowView() {
		setViewLayout(viewpager);
		images = new ArrayList<View>();
		for (PhotoDetail photoDetail : photos) {
			View v = LayoutInflater.from(this).inflate(
					R.layout.item_image_show, null);
			ImageView img = (ImageView) v.findViewById(R.id.img_item_show);
			imageLoader
					.displayImage(photoDetail.getPhotourl(), img, optionsBig);
			images.add(v);
		}
		// All pages are built and their images requested up front, so the adapter only attaches
		// and detaches existing views.
		viewpager.setAdapter(new ImageAdapter());
	}

	@Override
	protected void onResume() {
		// The listener is registered before jumping to the starting photo taken from the Intent.
		viewpager.setOnPageChangeListener(this);
		viewpager.setCurrentItem(currentPosition);
		super.onResume();
	}

	private void init() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		optionsBig = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		app = (YouAnTongApp) getApplication();
		// Defaults to the first photo. A missing "photos" extra leaves photos null, and the
		// for-each in initShowView then throws NullPointerException.
		currentPosition = getIntent().getIntExtra("position", 0);
		photos = (ArrayList<PhotoDetail>) getIntent().getSerializableExtra(
				"photos");
		back = (ImageView) findViewById(R.id.back);
		topTitle = (TextView) findViewById(R.id.tv_title);
		photoSize = getIntent().getStringExtra("photosize");
		// Title uses a 1-based index; for example, position 2 with photosize "10" formats with the
		// arguments 3 and "10".
		topTitle.setText(String.format(getText(R.string.photosize).toString(),
				currentPosition + 1, photoSize));
		commentEdittext = (EditText) findViewById(R.id.photo_comment_edittext);
		sendComment = (Button) findViewById(R.id.photo_replay);
		mLayoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
		viewpager = (ViewPager) findViewById(R.id.photoview);
		cbZan = (CheckBox) findViewById(R.id.cb_zan);
		bar = (ProgressBar) findViewById(R.id.photo_g_p);
		getEditClickView = findViewById(R.id.view_get_edit_click);
		bottomView = (RelativeLayout) findViewById(R.id.bottomView);// 底部布局
		topView = (RelativeLayout) findViewById(R.id.topView);// 顶部布局
		enterAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.windowenter);
		exitAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.windowexit);

		setPicUrl();
	}

	private void setPicUrl() {
		FileUtils fileUtils = new FileUtils(getApplicationContext());
		picUrl = fileUtils.getPicUrl(photos);
	}

	/**
	 * 设置ViewLayout
	 */
	private void setViewLayout(View v) {
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		// Width and height get the same value, so the pager is square; if gethWidth() returns 90,
		// both become 90 * 8 - 20 = 700 px.
		layoutParams.width = app.gethWidth() * 8 - 20;
		layoutParams.height = app.gethWidth() * 8 - 20;
		v.setLayoutParams(layoutParams);
	}

	/**
	 * 评论
	 * 
	 */
	public void sendComment(View view) {
		// Toggles the comment panel. When it is hidden, it shows the panel and overlay, focuses
		// the field and opens the keyboard; otherwise it closes all three.
		if (mLayoutEdit.getVisibility() == View.GONE) {
			mLayoutEdit.setVisibility(View.VISIBLE);
			getEditClickView.setVisibility(View.VISIBLE);
			commentEdittext.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) commentEdittext
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentEdittext, 0);
		} else {
			mLayoutEdit.setVisibility(View.GONE);
			hideSoft();
			getEditClickView.setVisibility(View.GONE);
		}
	}

	/**
	 * 发送回复
	 * 
	 */
	public void sendReplay(View view) {
		String s = commentEdittext.getText().toString().trim();
		// Text must be non-empty after trimming and also after its first colon. "Re Tom:" is
		// rejected, and text with no colon is checked whole, since indexOf gives -1 and
		// substring(0) returns the full string.
		if (!TextUtils.isEmpty(s)
				&& !TextUtils.isEmpty(s.substring(s.indexOf(":") + 1))) {
			// Disabled to block duplicate posts until either callback enables it again.
			sendComment.setEnabled(false);
			YouAnTongApp app = (YouAnTongApp) getApplication();
			RequestParams params = new RequestParams();
			params.addBodyParameter("comid", app.getComid());
			// The photo id is read at send time, so it belongs to the page shown when the user
			// pressed send.
			params.addBodyParameter("infoid", photos.get(currentPosition)
					.getNid());
			params.addBodyParameter("infotype", "BabyFrist");
			params.addBodyParameter("content", commentEdittext.getText()
					.toString().trim());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(System.currentTimeMillis());
			// Comment time is the device's local clock, formatted as yyyy-MM-dd HH:mm:ss.
			params.addBodyParameter("commenttime", sdf.format(date));
			params.addBodyParameter("commentuid", app.getUid());
			params.addBodyParameter("commentuname", app.getUname());
			params.addBodyParameter("commentutype", app.getUserflag() + "");
			params.addBodyParameter("synnum", app.getPassword());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, SaveComment, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							sendComment.setEnabled(true);
							// If "\">" is missing, start is -1 + 2 = 1. If no "</" follows, s is
							// empty. For <string xmlns="x">1</string>, s is "1".
							int start = responseInfo.result.indexOf("\">") + 2;
							int end = responseInfo.result.indexOf("</", start);
							String s = end < 0 ? "" : responseInfo.result.substring(start, end);
							System.out.println("=====点击发表按钮====" + s);
							// Any other result leaves the panel open with the text kept, and shows
							// no message.
							if ("1".equals(s)) {
								Toast.makeText(getApplicationContext(), "评论成功",
										Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessage(SENDSUCCESS);
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							print("返回的信息" + msg);
							sendComment.setEnabled(true);
						}
					});
		} else {
			// Blank text, or text with nothing after its first colon, only shows a toast.
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 点击事件处理
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_item_show:
			// 显示顶部和底部
			topView.setBackgroundColor(Color.parseColor("#42bd41"));
			bottomView.setVisibility(View.VISIBLE);
			back.setAlpha(255);
			topTitle.setAlpha(255);
			break;
		case R.id.tv_num:
			// 打开评论页
			Intent intent = new Intent(this, ClassPhotoCommentActivity.class);
			intent.putExtra("currentPosition", currentPosition);
			intent.putExtra("photoNid", photos.get(currentPosition).getNid());
			intent.putExtra("zid", photos.get(currentPosition).getTeaid());
			intent.putExtra("photoUrl", photos.get(currentPosition)
					.getPhotourl());
			startActivityForResult(intent, 1000);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		case R.id.cb_zan:
			// 点赞
			String url = "";
			RequestParams params = new RequestParams();
			// The checkbox has already toggled from this click, so isChecked gives the new state.
			// The label changes at once, and the box stays disabled until a callback answers.
			cbZan.setEnabled(false);
			if (cbZan.isChecked()) {
				cbZan.setText("已赞");
				url = InsertZan;

			} else {
				cbZan.setText("赞  ");
				url = DelZan;

			}
			params.addBodyParameter("id", photos.get(currentPosition).getNid());
			params.addBodyParameter("zid", photos.get(currentPosition)
					.getTeaid());
			params.addBodyParameter("uid", app.getUid());
			params.addBodyParameter("uname", app.getUname());
			params.addBodyParameter("type", "2");
			params.addBodyParameter("synnum", app.getPassword());
			// The action and page are captured so that the callbacks know which photo they belong
			// to, even after the user has paged away.
			final boolean isZan = cbZan.isChecked();
			final int zanPos = currentPosition;
			// Uses a 5000 ms timeout, where the other requests use the HttpUtils default.
			HttpUtils utils = new HttpUtils(5000);
			// 点赞（取消点赞）接口
			utils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.i(getClass().getSimpleName(), "操作失败" + msg);
							// Acts only if the pager still shows zanPos; otherwise onPageSelected
							// has already enabled the checkbox and getZan sets its state. On
							// failure the checked state is reverted.
							if (zanPos == viewpager.getCurrentItem()) {
								cbZan.setEnabled(true);
								ToastUtil.showText(getApplicationContext(),
										isZan ? "赞失败" : "取消赞失败");
								cbZan.setChecked(!isZan);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i(getClass().getSimpleName(),
									"操作成功" + responseInfo.result);
							if (zanPos == viewpager.getCurrentItem()) {
								cbZan.setEnabled(true);
								ToastUtil.showText(getApplicationContext(),
										isZan ? "赞成功" : "取消赞成功");
							}
						}
					});
			break;
		// A tap on the overlay closes the panel, keyboard and overlay together.
		case R.id.view_get_edit_click:
			mLayoutEdit.setVisibility(View.GONE);
			hideSoft();
			getEditClickView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 获取点赞信息
	 */
	private void getZan(final int position) {
		System.out.println("=========获取赞========");
		RequestParams params = new RequestParams();
		// The photo's nid is sent as the id whose likes are listed.
		String classid = photos.get(position).getNid();
		params.addBodyParameter("id", classid);
		params.addBodyParameter("type", "2");
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetZan, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showText(getApplicationContext(), "获取点赞信息失败");
						// The checkbox is shown even on failure, so a page change never leaves it
						// hidden.
						cbZan.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						cbZan.setVisibility(View.VISIBLE);
						System.out.println(responseInfo.result);
						String s = responseInfo.result;
						System.out.println("==结果集==" + s);
						// Takes the text from the first "[" to the last "]" inclusive and parses
						// it with Gson as a Zan list; a response with no "[" counts as not liked.
						if (s.indexOf("[") != -1) {
							String json = responseInfo.result.substring(responseInfo.result
									.indexOf("["),
									responseInfo.result.lastIndexOf("]") + 1);
							Type type = new TypeToken<ArrayList<Zan>>() {
							}.getType();
							Gson gson = new Gson();
							List<Zan> zans = gson.fromJson(json, type);
							boolean isZan = false;// 判断是否赞过
							for (int i = 0; i < zans.size(); i++) {
								// The user counts as having liked only if an entry matches both
								// uid and uname.
								if (app.getUid().equals(zans.get(i).getUid())
										&& app.getUname().equals(
												zans.get(i).getUname())) {
									isZan = true;
									break;
								}
							}
							// Responses for earlier pages can arrive late, so the state is applied
							// only if that page is still on screen.
							if (position == viewpager.getCurrentItem()) {
								// 设置当前点赞信息
								if (isZan) {
									cbZan.setChecked(true);
									cbZan.setText("已赞");
								} else {
									cbZan.setChecked(false);
									cbZan.setText("赞  ");
								}
							}

						} else {
							if (position == viewpager.getCurrentItem()) {
								cbZan.setChecked(false);
								cbZan.setText("赞  ");
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refetches only when the comment screen returns result code 1000 with isChange set to
		// true.
		if (requestCode == 1000
				&& resultCode == 1000
				&& data.getBooleanExtra("isChange", false)) {
			getZan(currentPosition);
		}
	}

	/**
	 * 关闭软键盘
	 */
	private void hideSoft() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
		manager.hideSoftInputFromWindow(commentEdittext.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 显示到logcat
	 * 
	 * @param s
	 */
	private void print(String s) {
		Log.i(TAG, s);
	}

	/**返回键
	 * @param view
	 */
	public void back(View view) {
		// The back button and the hardware back key both go through stopActivity, so the exit
		// plays the same slide.
		stopActivity();
	}

	/**
	 * 退出
	 */
	private void stopActivity() {
		// The slide animation runs in the opposite direction to the one used when opening the
		// comment screen.
		finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Exits with the slide animation, then still passes the event to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YouAnTongApp app = (YouAnTongApp) getApplication();
		// Removes the entry that onCreate registered with the application.
		app.removeActivity(this);
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Serves the prebuilt views from images; each page view is also its key object, so
	 * isViewFromObject compares identity.
	 */
	class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in images and is attached again when the pager
			// returns to that page.
			container.removeView(images.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(images.get(position));
			return images.get(position);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// 滚动的时候隐藏
		bottomView.setVisibility(View.GONE);
		topView.setBackgroundColor(Color.BLACK);
		back.setAlpha(0);
		topTitle.setAlpha(0);
	}

	@Override
	public void onPageSelected(int position) {
		Log.i(TAG, position + "position");
		currentPosition = position;
		topTitle
				.setText(String.format(getText(R.string.photosize).toString(),
						currentPosition + 1, photoSize));
		// The checkbox is hidden until getZan answers. It is enabled again in case a pending like
		// on the previous page left it disabled.
		cbZan.setVisibility(CheckBox.INVISIBLE);
		cbZan.setEnabled(true);
		getZan(position);
	}

	/**
	 * The Handler has no explicit Looper, so it binds to the thread that creates the activity.
	 * Every message hides the progress bar, and SENDSUCCESS also resets the comment UI.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDSUCCESS:
				mLayoutEdit.setVisibility(View.GONE);
				commentEdittext.setText("");
				getEditClickView.setVisibility(View.GONE);
				hideSoft();
				break;
			}
			bar.setVisibility(View.GONE);
		}
	};
}
