/*
 * Plays a live stream from the camera passed in the launching intent, and closes itself when a
 * closing time arrives. onCreate builds the player with a MyPlayCallback, attaches a full-size
 * CameraVideoView to the video_layout frame and starts playback. It then schedules a runnable that
 * finishes the activity after getDelayed milliseconds, worked out from the "endtime" and
 * "normaltime" extras. MyPlayCallback switches the loading indicator and retry button as the play
 * status changes, and the retry button restarts playback. onPause and onResume stop and restart
 * the stream through mStoppedOnPause, while onDestroy releases the player and cancels the pending
 * close.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.Qihoo360Camera;
import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.play.CameraPlayer;
import com.qihoo.jiasdk.play.PlayEnums;
import com.qihoo.jiasdk.play.PlayerCallback;

import java.text.SimpleDateFormat;

/**
 * 360摄像机
 *
 */
public class SanLiuLingActivity extends Activity {
    private CameraPlayer mCameraPlayer;
    private CameraVideoView mVideoView;
    private View mLoadingPb;
    private View mRetryBtn;
    private Camera camera;
    private Handler handler;
    /**
     * Closing time as a digit string of five or six characters (HmmSS or HHmmss), parsed by
     * getDelayed.
     */
    private String endtime;
    /**
     * Current time as "HH:mm:ss", subtracted from endtime in getDelayed.
     */
    private String nowTime;
    /**
     * Set only when onPause stopped the stream, so onResume restarts only a stream it stopped.
     * Without it, the first onResume would start the stream again right after onCreate started it.
     */
    private boolean mStoppedOnPause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qihu);
		this.camera = (Camera) getIntent().getSerializableExtra("camera");
		
		this.endtime= getIntent().getStringExtra("endtime");
		this.nowTime = getIntent().getStringExtra("normaltime");
		
		// If the player cannot be created, the activity closes before any view or handler is set
		// up. mCameraPlayer then stays null, which is why onResume, onPause and onDestroy check
		// for null.
		try {
	    	mCameraPlayer = Qihoo360Camera.createCameraPlayer(this.camera, new MyPlayCallback());
		} catch (Exception e) {
			ToastUtil.showText(getApplicationContext(), "手机暂不支持播放此视频");
			finish();
			return;
		}      	      
		
	    FrameLayout fl = (FrameLayout) findViewById(R.id.video_layout);
	    show = (LinearLayout) findViewById(R.id.show);
		
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
			}
		});

		mLoadingPb = (View) findViewById(R.id.loading);
		mRetryBtn = (View) findViewById(R.id.retry);
		mRetryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Makes the view visible and resumes it before playback restarts after a failure
				// status showed this button, matching the start-up order in onCreate.
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.onResume();
				mCameraPlayer.startPlay();
			}
		});
		
		// The view is attached to the player first, then added to fill the frame and resumed, and
		// only then does startPlay run.
		mVideoView = new CameraVideoView(this, null);
		mCameraPlayer.setVideoView(mVideoView);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT);
		fl.addView(mVideoView, lp);
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.onResume();

		mCameraPlayer.startPlay();
		// The runnable finishes the activity once the closing time is reached. If getDelayed
		// returns zero or a negative value, it runs as soon as the message queue reaches it.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ToastUtil.showText(SanLiuLingActivity.this, "已过开放时间");
				finish();
			}
		}, getDelayed());
	}

	@Override
    public void onResume() {
        super.onResume();
        if(mCameraPlayer != null && mStoppedOnPause) {
            mStoppedOnPause = false;
            mCameraPlayer.startPlay();
        }
    }

    @Override
    public void onPause() {
        if(mCameraPlayer != null) {
        	mCameraPlayer.stopPlay();
        	mStoppedOnPause = true;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(mCameraPlayer != null)
            mCameraPlayer.onDestroy();
        // Drops the pending close runnable, so it cannot fire after the activity is destroyed.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    
    class MyPlayCallback implements PlayerCallback{

		@Override
		public void updatePlayStatus(PlayEnums.PlayStatus playStatus, String msg) {
            Log.d("PlayerCallback", "PlayerCallback updatePlayStatus:" + playStatus + " msg:" + msg);
            // Connecting and waiting states show the spinner, Playing hides both controls, and
            // failure states hide the spinner and show the retry button.
            switch (playStatus){
				case PlayerConnecting:
				case MasterConnecting:
				case PlayerWaiting:
				case Unknown:
					mLoadingPb.setVisibility(View.VISIBLE);
					mRetryBtn.setVisibility(View.INVISIBLE);
					break;
				case Playing:
					mLoadingPb.setVisibility(View.INVISIBLE);
					mRetryBtn.setVisibility(View.INVISIBLE);
					break;
				case CameraOffline:
					// CameraOffline adds a toast and then falls through to the failure handling
					// below, so it also shows the retry button.
					ToastUtil.showText(SanLiuLingActivity.this, "摄像机离线了");
				case MasterFailed:
				case SoftSwitchOff:
				case PlayerFailed:
					mLoadingPb.setVisibility(View.INVISIBLE);
					mRetryBtn.setVisibility(View.VISIBLE);
					break;
            }			
		}

		@Override
		public void updateQualityMode(int quality) {	
            Log.d("PlayerCallback", "PlayerCallback updateQualityMode:" + quality);
		}

		@Override
		public void updateStreamFlow(int dkbps, int dvfps) {          
            Log.d("PlayerCallback", "PlayerCallback updateStreamFlow dkbps:" + dkbps + " dvfps:" + dvfps);
        }

		@Override
		public void updateRecordStatus(boolean isRecord, int errorno, String errorMsg, String filePath) {
			  Log.d("PlayerCallback", "PlayerCallback updateCmdResult isRecord:"
	                    + isRecord + " code:" + errorno + " msg:" + errorMsg + " filePath:" + filePath );

		}

		@Override
		public void updateRecordTime(int time) {
			 Log.d("updateRecordTime", "PlayerCallback updateRecordTime:" + time);
		}

		@Override
		public void updateVolume(float value) {
			Log.d("PlayerCallback", "PlayerCallback updateVolume:" + value);			
		}

		@Override
		public void updatePlayTime(long playTime) {
		}

		@Override
		public void notifyStreamBrake() {
			Log.d("PlayerCallback", "PlayerCallback notifyStreamBrake");
		}

		@Override
		public void updateSnapShot(int errorNo, String errorMsg, String imagePath) {
            Log.d("PlayerCallback", "PlayerCallback errorCode:" + errorNo + " errorMsg:" + errorMsg + "updateSnapShot:" + imagePath );

		}	
    }

    private ImageView back;
    private LinearLayout show;
    View popupView;
    PopupWindow window;

    /**
     * Builds a title-bar popup from toplayout with the title "云视频", a back icon that closes the
     * activity, and the send button hidden. The popup does not take focus and can be dismissed by
     * an outside touch.
     */
    private void initPopWindow() {
    	  popupView = View.inflate(this, R.layout.toplayout, null);
    	  ImageView back = (ImageView) popupView.findViewById(R.id.back);
  		  back.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				finish();
  			}
  		  });
		  TextView tv_title = (TextView) popupView.findViewById(R.id.tv_title);
		  tv_title.setText("云视频");
		  Button btn_send = (Button) popupView.findViewById(R.id.btn_send);
		  btn_send.setVisibility(View.GONE);
		 
		  window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		  // 动画
		  window.setAnimationStyle(R.style.AnimationFade);
		  window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
	      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		  window.setTouchable(true);
		  window.setOutsideTouchable(true);
    }
    
    
    /**
     * 获取延迟时间
     */
    private long getDelayed(){
    	// Stays 0 if any parse step throws, for example when either extra is missing. The closing
    	// runnable then runs at once.
    	long delayedTime = 0;
    	long rdT=0;
    	
    	// Both times are parsed by the same "HH:mm:ss" format onto the same base day, so their
    	// difference is just the gap in milliseconds between the two times of day.
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
    	try {
    		
    		// A six-digit value is split into two-digit fields, so "173000" becomes "17:30:00".
    		if (endtime.length()==6) {
    			String h= endtime.substring(0,2);
    			String m= endtime.substring(2,4);
    			String s= endtime.substring(4,6);
    			String nowendt = h+":"+m+":"+s;
    			rdT = simpleDateFormat.parse(nowendt).getTime();
			}else {
				// For any other length, the hour is taken as a single digit and padded with a
				// leading zero. For example, "93000" becomes "09:30:00", and with nowTime
				// "09:00:00" the delay is 1800000 ms (30 minutes).
				String h= endtime.substring(0,1);
    			String m= endtime.substring(1,3);
    			String s= endtime.substring(3,5);
    			String nowendt = "0"+h+":"+m+":"+s;
    			rdT = simpleDateFormat.parse(nowendt).getTime();
			}
    	
    		
			long rdC = simpleDateFormat.parse(this.nowTime).getTime();
			delayedTime = rdT - rdC;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return delayedTime;
    }
}
