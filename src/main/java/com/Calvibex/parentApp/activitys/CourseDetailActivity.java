/*
 * Shows one course video with three tabbed pages below it (contents, introduction, comments) and
 * gates playback behind a membership check. onCreate reads the video, a live-type flag and an
 * optional camera from the intent. It then builds the views, the fragment pager, the membership
 * popup and finally the player, in that order, because later steps use fields set by earlier ones.
 * With a camera extra, the camera SDK player streams it. Otherwise a Vitamio VideoView plays the
 * course URL after a server-time request compares the time with the member end date to set isBuy.
 * Non-members get a trial of maxTime seconds through the try-see button, and the popup hands a
 * chosen plan to CheckstandActivity.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.HorizontalProgressBarWithNumber;
import com.Calvibex.parentApp.entrys.SeedVideo;
import com.Calvibex.parentApp.entrys.SellerBranch;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.Calvibex.parentApp.fragments.CommentFragment;
import com.Calvibex.parentApp.fragments.ContentsFragment;
import com.Calvibex.parentApp.fragments.IntroductionFragment;
import com.Calvibex.parentApp.utils.DisplayUtil;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.Calvibex.parentApp.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.Qihoo360Camera;
import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.play.CameraPlayer;
import com.qihoo.jiasdk.play.PlayEnums;
import com.qihoo.jiasdk.play.PlayerCallback;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseDetailActivity extends FragmentActivity implements OnClickListener {
	private ViewGroup.LayoutParams layoutParams;
	private RelativeLayout.LayoutParams pagerLayoutParams;
	private RelativeLayout liveRl;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private View viewBar;
	private TextView contents, introduction, comment, percent1;
	private ViewPager viewPagerContent;
	private ImageView courseback, back2;
	private RelativeLayout topbar, oply;
	private LinearLayout mLoadingPb;
	private Button playBtn;
	private SeekBar seekBar;
	private ProgressBar progress_bar;
	private HorizontalProgressBarWithNumber download_percent;
	private int progress;
	private int currentIndex; // 当前页卡编号
	private int screenWidth; // 屏幕宽度的一半
	private VideoView rtspVideoView;
	private CameraVideoView mVideoView;
	private TextView trySeeCourse, buyCourse, downLoad, changeScreen;
	/**
	 * 1, the default when the extra is absent, selects the live RTMP address and hides download.
	 * Any other value plays the plain URL, shows download and passes 0 instead of 1 to
	 * CommentFragment.
	 */
	private int livetype;
	private TextView money;
	private CheckBox year, term, month;
	private YouAnTongApp app;
	private long severTime;
	/**
	 * Trial limit in seconds. The info listener stops playback for non-members once the position,
	 * in whole seconds, reaches this value.
	 */
	private long maxTime = 10;
	/**
	 * False until the server-time check in handler finds the membership still running. It decides
	 * whether the trial limit applies and whether the buy bar and its 50dp pager margin are shown.
	 */
	private boolean isBuy;
	private SeedVideo video;
	private View popView, popView_download;
	/**
	 * Plan prices. The same number is shown after ￥ in the popup and sent to checkout as both the
	 * price and the money extra.
	 */
	private static int YearMy = 120, TermMy = 90, MonthMy = 30;
	private Camera camera;
	private CameraPlayer mCameraPlayer;
	private View mRetryBtn;
	PopupWindow window;
	/**
	 * Replaced in initRtmpVideoView by the video's RTMP or plain URL. Playback and the download's
	 * file name both read it at click time.
	 */
	private String url = "rtmp://rtmp.live.jia.360.cn/live_camera_v2/sn";
	/**
	 * Holds the single plan chosen in the popup. It is created as an ArrayList, so the cast in the
	 * pay handler succeeds.
	 */
	private List<SellerBranch> goodsBuy;
	private PopupWindow popupWindow, popupWindow_download;

	// 课程详情，简介，评论。
	private ContentsFragment contentFragment;
	private IntroductionFragment introFragment;
	private CommentFragment commentFragment;
	private List<Fragment> fragList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved state stops FragmentActivity from restoring old
		// fragments, so the pager always holds the three built in initFragList.
		super.onCreate(null);
		setContentView(R.layout.activity_coursedetail);
		video = (SeedVideo) getIntent().getSerializableExtra("video");
		livetype = getIntent().getIntExtra("livetype", 1);
		goodsBuy = new ArrayList<SellerBranch>();
		// Order matters: initViews sets app, imageLoader, options and the pager that initFragList
		// hands to the fragments. The player set-up runs last because it shows, hides or starts
		// views found earlier.
		this.initViews();
		this.initFragList();
		this.initPopView();
		this.iniVideoView();

	}

	private void initViews() {
		app = (YouAnTongApp) getApplication();
		percent1 = (TextView) findViewById(R.id.precent);
		contents = (TextView) findViewById(R.id.contents);
		introduction = (TextView) findViewById(R.id.introdution);
		comment = (TextView) findViewById(R.id.comment);
		viewBar = findViewById(R.id.viewBar);
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		downLoad = (TextView) findViewById(R.id.downLoad);
		trySeeCourse = (TextView) findViewById(R.id.trySeeCourse);
		courseback = (ImageView) findViewById(R.id.courseBack);
		viewPagerContent = (ViewPager) findViewById(R.id.viewPagerContent);
		// The pager starts with a 50dp bottom margin so it clears the buy bar. setTabSelection and
		// handler later set it to 0 for members or for the comment tab.
		pagerLayoutParams = (RelativeLayout.LayoutParams) viewPagerContent.getLayoutParams();
		pagerLayoutParams.bottomMargin = DisplayUtil.dip2px(50, DisplayUtil.GetDisplayMetrics(this).density);
		viewPagerContent.setLayoutParams(pagerLayoutParams);
		courseback = (ImageView) findViewById(R.id.courseBack);
		changeScreen = (TextView) findViewById(R.id.changeScreen);
		back2 = (ImageView) findViewById(R.id.back2);
		topbar = (RelativeLayout) findViewById(R.id.topBar);
		buyCourse = (TextView) findViewById(R.id.buyCourse);
		oply = (RelativeLayout) findViewById(R.id.opLy);
		playBtn = (Button) findViewById(R.id.playBtn);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		topbar.setVisibility(View.GONE);
		back2.setVisibility(View.VISIBLE);
		contents.setOnClickListener(this);
		comment.setOnClickListener(this);
		introduction.setOnClickListener(this);
		courseback.setOnClickListener(this);
		downLoad.setOnClickListener(this);
		trySeeCourse.setOnClickListener(this);
		changeScreen.setOnClickListener(this);
		buyCourse.setOnClickListener(this);
		back2.setOnClickListener(this);
		// Needs viewBar to be found already; it sizes the tab indicator from the screen width.
		initTabLineWidth();
		initImageLoader();
	}

	private void initImageLoader() {
		app = (YouAnTongApp) getApplication();
		// Registers this activity in two lists kept by the application object.
		app.addActivity(this);
		app.addSellerActivity(this);
		imageLoader = ImageLoader.getInstance();
		// Uses a placeholder while loading and a fallback image for an empty URI or a failure.
		// Images are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of
		// the four of ARGB_8888. The fragments share these options.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.no)
				.showImageOnFail(R.drawable.no).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	private void initPopDownLoad() {
		popView_download = View.inflate(this, R.layout.pop_download, null);
		// Width is four fifths of the screen width, divided before multiplying: a 1080px screen
		// gives 1080/5 = 216, times 4 = 864px. Height is a fixed 150px.
		popupWindow_download = new PopupWindow(popView_download,
				(DisplayUtil.GetDisplayMetrics(getApplicationContext()).widthPixels / 5) * 4, 150);
		download_percent = (HorizontalProgressBarWithNumber) popView_download.findViewById(R.id.id_progressbar02);
		popupWindow_download.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow_download.showAtLocation((View) findViewById(R.id.courseDetail), Gravity.CENTER, 0, 0);
		Util.backgroundAlpha(0.5f, this);
		// Starts the download as soon as the popup is shown. The file name is the text after the
		// last separator in url, so a URL ending in /clip.mp4 saves as clip.mp4.
		this.downLoadVideo(url, url.substring(url.lastIndexOf(File.separator) + 1));
		// Any dismissal, including the one after a failed download, passes 1.0 to
		// Util.backgroundAlpha, undoing the 0.5 set on show.
		popupWindow_download.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Util.backgroundAlpha(1.0f, CourseDetailActivity.this);
			}
		});
	}

	private void initPopView() {
		popView = View.inflate(this, R.layout.pop_videovip, null);
		// Full-screen popup listing three plans. It is focusable so it takes input while shown.
		popupWindow = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		RelativeLayout rl_year, rl_term, rl_month;
		rl_year = (RelativeLayout) popView.findViewById(R.id.rl_year);
		rl_term = (RelativeLayout) popView.findViewById(R.id.rl_term);
		rl_month = (RelativeLayout) popView.findViewById(R.id.rl_month);
		year = (CheckBox) popView.findViewById(R.id.year);
		term = (CheckBox) popView.findViewById(R.id.term);
		month = (CheckBox) popView.findViewById(R.id.month);
		money = (TextView) popView.findViewById(R.id.money);
		TextView toPay = (TextView) popView.findViewById(R.id.toPay);
		View hide = popView.findViewById(R.id.hide);
		// The rows route to onClick, which keeps exactly one plan box checked and updates the
		// price.
		rl_year.setOnClickListener(this);
		rl_term.setOnClickListener(this);
		rl_month.setOnClickListener(this);
		popupWindow.setAnimationStyle(R.style.popshopDetail_anim_style);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		hide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		toPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a one-item order for CheckstandActivity from whichever box is checked,
				// testing year first. The spid and item id values are passed on as given.
				popupWindow.dismiss();
				SellerItem item = new SellerItem();
				item.setId("5");
				SellerBranch good = new SellerBranch();
				Intent i = new Intent(CourseDetailActivity.this, CheckstandActivity.class);
				good.setGoodType(SellerBranch.VideoVip);
				if (year.isChecked()) {
					good.setX_price(YearMy + "");
					good.setB_title("年费会员");
					i.putExtra("money", YearMy + "");
					i.putExtra("spid", "6");
				} else if (term.isChecked()) {
					good.setX_price(TermMy + "");
					good.setB_title("学期会员");
					i.putExtra("money", TermMy + "");
					i.putExtra("spid", "5");
				} else if (month.isChecked()) {
					good.setX_price(MonthMy + "");
					good.setB_title("月会员");
					i.putExtra("money", MonthMy + "");
					i.putExtra("spid", "4");
				}
				// Cleared first so the list never carries a plan from an earlier pay tap.
				goodsBuy.clear();
				goodsBuy.add(good);
				i.putExtra("item", item);
				// names is the plan title followed by the separator 、.
				i.putExtra("names", good.getB_title() + "、");
				i.putParcelableArrayListExtra("goodsbuy", (ArrayList<? extends Parcelable>) goodsBuy);
				startActivity(i);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}
		});
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Util.backgroundAlpha(1.0f, CourseDetailActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initFragList() {
		fragList = new ArrayList<Fragment>();
		if (contentFragment == null) {
			// Each fragment is created only while its field is still null. All three receive the
			// video, and the last two also get the shared image loader and options from initViews.
			contentFragment = new ContentsFragment(this, video);
		}
		if (introFragment == null) {
			introFragment = new IntroductionFragment(this, this.video, this.imageLoader, this.options);
		}
		if (commentFragment == null) {
			commentFragment = new CommentFragment(this, video, app, livetype == 1 ? 1 : 0, this.imageLoader, this.options);
		}
		fragList.add(contentFragment);
		fragList.add(introFragment);
		fragList.add(commentFragment);
		viewPagerContent.setAdapter(new pagerAdapter(getSupportFragmentManager(), fragList));
		// A limit of 2 keeps all three pages alive, so switching tabs never recreates a fragment.
		viewPagerContent.setOffscreenPageLimit(2);
		viewPagerContent.setCurrentItem(0);
		viewPagerContent.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(final int arg0) {
				// Keeps tab colours and the buy bar in step with swipes. currentIndex is set
				// afterwards, and onPageScrolled uses it as the page the scroll started from.
				setTabSelection(arg0);
				currentIndex = arg0;
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				// Slides the indicator from the start page's slot by offset times one tab width
				// (screenWidth/3). With screenWidth 540, the tab width is 180. Dragging from page
				// 0 with offset 0.5 gives 0.5*180 + 0 = 90. Going from page 1 back toward 0,
				// position 0 and offset 0.25 give -(0.75)*180 + 180 = 45. Pairs not listed leave
				// the margin unchanged.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewBar.getLayoutParams();
				if (currentIndex == 0 && position == 0) {
					lp.leftMargin = (int) (offset * ((screenWidth * 1.0) / 3) + currentIndex * (screenWidth / 3));
				} else if (currentIndex == 1 && position == 0) {
					lp.leftMargin = (int) (-(1 - offset) * ((screenWidth * 1.0) / 3) + currentIndex * (screenWidth / 3));
				} else if (currentIndex == 1 && position == 1) {
					lp.leftMargin = (int) (offset * ((screenWidth * 1.0) / 3) + currentIndex * (screenWidth / 3));
				} else if (currentIndex == 2 && position == 1) {
					lp.leftMargin = (int) (-(1 - offset) * ((screenWidth * 1.0) / 3) + currentIndex * (screenWidth / 3));
				}
				viewBar.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void iniVideoView() {
		// A camera extra selects the camera SDK player. Without it, the Vitamio view plays the
		// course URL.
		camera = (Camera) getIntent().getSerializableExtra("camera");
		try {
			final FrameLayout fl = (FrameLayout) findViewById(R.id.video_layout1);
			liveRl = (RelativeLayout) findViewById(R.id.liveRl);
			layoutParams = liveRl.getLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			// The player area is fixed at 360px tall in portrait; onConfigurationChanged applies
			// the same value again.
			layoutParams.height = 360;
			liveRl.setLayoutParams(layoutParams);
			mLoadingPb = (LinearLayout) findViewById(R.id.loading1);
			mRetryBtn = (View) findViewById(R.id.retry1);
			if (camera == null) {
				this.initRtmpVideoView();
			} else {
				// 摄像头的
				mCameraPlayer = Qihoo360Camera.createCameraPlayer(camera, new VideoPlayCallback());
				// The view is created in code and added to the frame below, because the camera
				// player draws into its own CameraVideoView.
				mVideoView = new CameraVideoView(this, null);
				mCameraPlayer.setVideoView(mVideoView);
				// Retry repeats the start sequence. VideoPlayCallback shows this button only after
				// a failure status.
				mRetryBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mVideoView.setVisibility(View.VISIBLE);
						mVideoView.onResume();
						mCameraPlayer.startPlay();
					}
				});
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				fl.addView(mVideoView, lp);
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.onResume();
				mCameraPlayer.startPlay();
			}
		} catch (Exception e) {
			// Any exception reaching here ends the screen after a toast saying the phone cannot
			// play this video.
			e.printStackTrace();
			ToastUtil.showText(getApplicationContext(), "手机暂不支持播放此视频");
			finish();
		}

	
	}

	private void initRtmpVideoView() {
		try {
			// 1 picks the live RTMP stream and hides download. Otherwise the plain URL is played
			// and the download button is shown.
			if (livetype == 1) {
				url = video.getRtmpurl();
				downLoad.setVisibility(View.GONE);
			} else {
				url = video.getUrl();
				downLoad.setVisibility(View.VISIBLE);
			}
			Vitamio.isInitialized(this);
			rtspVideoView = (VideoView) findViewById(R.id.surface_view);
			rtspVideoView.requestFocus();
			// A non-empty member value triggers the server-time check, whose handler may start
			// playback. With none, the user must tap try-see, which plays under the trial limit.
			if (!TextUtils.isEmpty(app.getHuiyuan())) {
				getNowTime();
			} else {
				isBuy = false;
			}
			// The buffering and info listeners are attached only once preparation succeeds, and
			// preparation also hides the spinner and try-see button.
			rtspVideoView.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mLoadingPb.setVisibility(View.GONE);
					trySeeCourse.setVisibility(View.GONE);
					rtspVideoView.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp, int percent) {
							// Any value under 100 shows the spinner; it hides only at a full
							// buffer.
							if (percent < 100) {
								mLoadingPb.setVisibility(View.VISIBLE);
							} else {
								mLoadingPb.setVisibility(View.GONE);
							}
						}
					});
					rtspVideoView.setOnInfoListener(new OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mp, int what, int extra) {
							// Checked only when the player reports an info event. Positions are in
							// milliseconds and use integer division: 9999 gives 9 and playback
							// goes on, 10000 gives 10 and playback stops. The try-see button then
							// reappears.
							if (!isBuy && mp.getCurrentPosition() / 1000 >= maxTime) {
								if (mp.isPlaying()) {
									mp.stop();
									rtspVideoView.stopPlayback();
									trySeeCourse.setVisibility(View.VISIBLE);
								}
							}
							return true;
						}

					});
				}
			});
			rtspVideoView.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true tells the view the error is handled. The loading area stays
					// visible and shows the could-not-play text.
					progress_bar.setVisibility(View.GONE);
					mLoadingPb.setVisibility(View.VISIBLE);
					percent1.setText("视频无法播放");
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves pages straight from the fixed list. FragmentPagerAdapter calls getItem only when the
	 * manager has no fragment for that position yet.
	 */
	class pagerAdapter extends FragmentPagerAdapter {
		List<Fragment> list;

		public pagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait restores the 360px player height; landscape stretches it to fill the parent.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = 360;
			liveRl.setLayoutParams(layoutParams);
		} else {
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			liveRl.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void onDestroy() {
		// Only the camera path creates this player, so it is null on the Vitamio path.
		if (mCameraPlayer != null)
			mCameraPlayer.onDestroy();
		super.onDestroy();
	}

	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		// With a 1080px display, screenWidth is 540 and the indicator width is 540/3 = 180px, one
		// sixth of the display.
		screenWidth = dpMetrics.widthPixels / 2;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewBar.getLayoutParams();
		lp.width = screenWidth / 3;
		viewBar.setLayoutParams(lp);
	}

	/**
	 * Returns all three tab titles to black before setTabSelection colours the chosen one green.
	 */
	private void resetTextView() {
		contents.setTextColor(this.getResources().getColor(R.color.mblack));
		introduction.setTextColor(this.getResources().getColor(R.color.mblack));
		comment.setTextColor(this.getResources().getColor(R.color.mblack));
	}

	private void setTabSelection(int index) {
		resetTextView();
		try {
			switch (index) {
			case 0:
				// The contents and introduction tabs reserve 50dp under the pager for the buy bar
				// unless isBuy is true. The comment tab always hides the bar.
				if (!isBuy) {
					pagerLayoutParams.bottomMargin = DisplayUtil.dip2px(50, DisplayUtil.GetDisplayMetrics(this).density);
					viewPagerContent.setLayoutParams(pagerLayoutParams);
					buyCourse.setVisibility(View.VISIBLE);
				} else {
					pagerLayoutParams.bottomMargin = 0;
					viewPagerContent.setLayoutParams(pagerLayoutParams);
					buyCourse.setVisibility(View.GONE);
				}
				contents.setTextColor(this.getResources().getColor(R.color.theme_color_green));
				// A tab click reaches onPageSelected through this call, which keeps currentIndex
				// and the indicator in step.
				viewPagerContent.setCurrentItem(index);
				break;
			case 1:
				if (!isBuy) {
					pagerLayoutParams.bottomMargin = DisplayUtil.dip2px(50, DisplayUtil.GetDisplayMetrics(this).density);
					viewPagerContent.setLayoutParams(pagerLayoutParams);
					buyCourse.setVisibility(View.VISIBLE);
				} else {
					pagerLayoutParams.bottomMargin = 0;
					viewPagerContent.setLayoutParams(pagerLayoutParams);
					buyCourse.setVisibility(View.GONE);
				}
				introduction.setTextColor(this.getResources().getColor(R.color.theme_color_green));
				viewPagerContent.setCurrentItem(index);
				break;
			case 2:
				pagerLayoutParams.bottomMargin = 0;
				viewPagerContent.setLayoutParams(pagerLayoutParams);
				buyCourse.setVisibility(View.GONE);
				comment.setTextColor(this.getResources().getColor(R.color.theme_color_green));
				viewPagerContent.setCurrentItem(index);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取服务器时间
	private void getNowTime() {
		// Membership is judged against the server's time rather than the device clock.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/LBBService.asmx/GetTime", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure only a toast appears. isBuy keeps its value, so playback waits for
				// try-see.
				Toast.makeText(CourseDetailActivity.this, "服务器繁忙，请稍后重试", 0).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					// For a body shaped like <?xml ...?><tag ...>value</tag>, the first cut drops
					// the declaration. The second keeps the text between the tag's > and the last
					// <, which is value.
					result = result.substring(result.indexOf(">") + 1);
					String netString = result.substring(result.indexOf(">") + 1, result.lastIndexOf("<"));
					// Separators are stripped so the digits parse as one long. A parse failure is
					// only logged, and handler is never told.
					severTime = Long.parseLong(repairs(netString));
					// Message 1 makes handler compare severTime with the member end time.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void downLoadVideo(final String url, String fileName) {
		// Files go to a demoappvideo folder on external storage, created with its parents if
		// missing.
		String path = Environment.getExternalStorageDirectory().toString() + File.separator + "demoappvideo" + File.separator;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		final File fileENDX = new File(path + fileName);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, fileENDX.getAbsolutePath(), true, false, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// The percentage is multiplied before dividing so integer division keeps
				// precision: 512 of 2048 bytes gives 51200/2048 = 25.
				download_percent.setProgress((int) (100 * (current) / (total)));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Closing the popup also restores the backdrop through its dismiss listener; then
				// the error text is shown.
				popupWindow_download.dismiss();
				ToastUtil.showText(getApplicationContext(), error.toString());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.courseBack:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case R.id.trySeeCourse:
			// Without a camera, this restarts the Vitamio stream from url. isBuy is unchanged, so
			// a non-member is stopped again at maxTime.
			if (camera == null) {
				trySeeCourse.setVisibility(View.GONE);
				mLoadingPb.setVisibility(View.VISIBLE);
				rtspVideoView.setVisibility(View.VISIBLE);
				rtspVideoView.setVideoPath(url);
				rtspVideoView.start();
			} else {
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.onResume();
				mCameraPlayer.startPlay();
			}
			break;
		case R.id.changeScreen:
			try {
				// Toggles on the requested orientation. Only an exact portrait request switches to
				// landscape; any other value, including the unspecified start, requests portrait.
				if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.back2:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case R.id.contents:
			setTabSelection(0);
			break;
		case R.id.introdution:
			setTabSelection(1);
			break;
		case R.id.comment:
			setTabSelection(2);
			break;
		case R.id.downLoad:
			// A new download popup and download start only when none is showing.
			if (popupWindow_download == null || !popupWindow_download.isShowing()) {
				this.initPopDownLoad();
			}
			break;
		case R.id.buyCourse:
			// Shows the plan popup at the bottom and dims the backdrop; the popup's dismiss
			// listener undoes the dimming.
			popupWindow.showAtLocation((View) findViewById(R.id.courseDetail), Gravity.BOTTOM, 0, 0);
			Util.backgroundAlpha(0.5f, this);
			break;
		case R.id.rl_year:
			// Each plan row checks its own box, clears the other two and shows its price, so the
			// pay handler sees at most one checked box.
			year.setChecked(true);
			term.setChecked(false);
			month.setChecked(false);
			money.setText("￥" + YearMy);
			break;
		case R.id.rl_term:
			year.setChecked(false);
			term.setChecked(true);
			month.setChecked(false);
			money.setText("￥" + TermMy);
			break;
		case R.id.rl_month:
			year.setChecked(false);
			term.setChecked(false);
			month.setChecked(true);
			money.setText("￥" + MonthMy);
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may change views.
	 */
	final private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Both strings lose their separators, so yyyy-MM-dd HH:mm:ss becomes
				// yyyyMMddHHmmss, and numeric order matches time order when both use that layout.
				// If the server time is not after the end time, the membership counts as active:
				// the buy bar goes and the stream starts at once.
				long endTime = Long.parseLong(repairs(app.getHuiyuanendtime()));
				if (severTime <= endTime) {
					isBuy = true;
					pagerLayoutParams.bottomMargin = 0;
					viewPagerContent.setLayoutParams(pagerLayoutParams);
					buyCourse.setVisibility(View.GONE);
					trySeeCourse.setVisibility(View.GONE);
					mLoadingPb.setVisibility(View.VISIBLE);
					rtspVideoView.setVisibility(View.VISIBLE);
					rtspVideoView.setVideoPath(url);
					rtspVideoView.start();
				} else {
					isBuy = false;
					ToastUtil.showText(getApplicationContext(), "您的会员已到期");
				}
				break;
			case 6:
				// Shows the message object's text in the percent label.
				percent1.setText(msg.obj.toString());
				break;
			}
		}
	};

	// 去掉日期中的分隔符，便于比较
	private String repairs(String s) {
		// Removes every hyphen, colon and space. replaceAll takes regexes, but none of these three
		// characters is special.
		return s.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-out animation, and the key then still goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives status and stream data from the camera SDK player. Only updatePlayStatus changes
	 * the UI; the other methods log or do nothing.
	 */
	class VideoPlayCallback implements PlayerCallback {

		public VideoPlayCallback() {
		}

		@Override
		public void updatePlayStatus(PlayEnums.PlayStatus playStatus, String msg) {
			// Maps the camera player's status to the spinner and the retry button.
			Log.d("PlayerCallback", "PlayerCallback updatePlayStatus:" + playStatus + " msg:" + msg);

			switch (playStatus) {
			case PlayerWaiting:
			case PlayerConnecting:
			case Unknown:
			case MasterConnecting:
				mLoadingPb.setVisibility(View.VISIBLE);
				mRetryBtn.setVisibility(View.INVISIBLE);
				break;
			// Playing also hides the try-see button, since the stream is already running.
			case Playing:
				trySeeCourse.setVisibility(View.INVISIBLE);
				mLoadingPb.setVisibility(View.INVISIBLE);
				mRetryBtn.setVisibility(View.INVISIBLE);
				break;
			// CameraOffline shows a toast and then falls through with no break, so it also gets
			// the failure handling that shows retry.
			case CameraOffline:
				ToastUtil.showText(CourseDetailActivity.this, "摄像机离线了");
			case SoftSwitchOff:
			case PlayerFailed:
			case MasterFailed:
				mLoadingPb.setVisibility(View.INVISIBLE);
				mRetryBtn.setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		public void updateQualityMode(int reso) {
			Log.d("PlayerCallback", "PlayerCallback updateQualityMode:" + reso);
		}

		@Override
		public void updateStreamFlow(int dkbps, int dvfps) {
			Log.d("PlayerCallback", "PlayerCallback updateStreamFlow dkbps:" + dkbps + " dvfps:" + dvfps);
		}

		@Override
		public void updatePlayTime(long time) {

		}

		@Override
		public void updateRecordStatus(boolean isRecord, int code, String msg, String filePath) {
			Log.d("PlayerCallback", "PlayerCallback updateCmdResult isRecord:" + isRecord + " code:" + code + " msg:" + msg + " filePath:" + filePath);
		}

		@Override
		public void updateRecordTime(int time) {
			Log.d("updateRecordTime", "PlayerCallback updateRecordTime:" + time);
		}

		@Override
		public void updateVolume(float volume) {
			Log.d("PlayerCallback", "PlayerCallback updateVolume:" + volume);
		}

		@Override
		public void notifyStreamBrake() {
			Log.d("PlayerCallback", "PlayerCallback notifyStreamBrake");

		}

		@Override
		public void updateSnapShot(int errorCode, String errorMsg, String filePath) {
			Log.d("PlayerCallback", "PlayerCallback errorCode:" + errorCode + " errorMsg:" + errorMsg + "updateSnapShot:" + filePath);
		}
	}
}
