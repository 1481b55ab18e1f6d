/*
 * Records video from the camera into a timestamped MP4 while showing a preview on its own
 * SurfaceView. The camera is opened when the surface is created and released when it is destroyed.
 * record reuses that camera through a MediaRecorder and starts a one-second Timer that ends
 * recording after a fixed count. stop tears everything down and is called from both the UI thread
 * and the timer thread.
 */
package com.Calvibex.parentApp.customer;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录像控件：预览摄像头，record 开始录制，到最长时间或 stop 时结束，视频存在 getmVecordFile()
 */
public class MovieRecorderView extends LinearLayout {
	/** 录满最长时间时发给 handler 的消息 */
	public static final int TIMEOUT = 11;
	/**
	 * Number of one-second ticks before recording stops, so 15 ticks is about 15 seconds.
	 */
	private static final int RECORD_MAX_TIME = 15;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private Timer mTimer;
	/**
	 * Seconds recorded so far. It is reset on each record call and only incremented on the timer
	 * thread.
	 */
	private int mTimeCount;
	private File mVecordFile;

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceView surfaceView = new SurfaceView(context);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSurfaceHolder = surfaceView.getHolder();
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				initCamera();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				stop();
			}
		});
	}

	private void initCamera() {
		// Does nothing while a camera is held, so surfaceCreated and record can both call it.
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			// Errors are only printed, so callers are not told whether the camera opened.
			e.printStackTrace();
		}
	}

	public File getmVecordFile() {
		return mVecordFile;
	}

	public boolean record(final OnRecordFinishListener listener, final Handler handler) {
		initCamera();
		// Files go in a "video" folder under the app's external files directory, named by the
		// current time in milliseconds.
		File dir = new File(getContext().getExternalFilesDir(null), "video");
		dir.mkdirs();
		mVecordFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
		try {
			mVecordFile.createNewFile();
			mMediaRecorder = new MediaRecorder();
			if (mCamera != null) {
				// The camera must be unlocked before MediaRecorder can take it over.
				mCamera.unlock();
				mMediaRecorder.setCamera(mCamera);
			}
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			// MediaRecorder needs this order: sources, then output format, then encoders and size,
			// then output file, prepare and start.
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setVideoSize(640, 480);
			mMediaRecorder.setOrientationHint(90);
			mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Any setup failure releases the recorder and camera through stop and returns false.
			stop();
			return false;
		}
		mTimeCount = 0;
		mTimer = new Timer();
		// The first tick comes after one second, then one every second. The task runs on the Timer
		// thread, so the listener is called off the UI thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (++mTimeCount == RECORD_MAX_TIME) {
					stop();
					// handler is used here without a null check, so record must be given a
					// non-null one.
					handler.sendEmptyMessage(TIMEOUT);
					if (listener != null) {
						listener.onRecordFinish();
					}
				}
			}
		}, 1000, 1000);
		return true;
	}

	/**
	 * Synchronized because the timer thread and the UI thread can both call it. Each resource is
	 * nulled after release, so a second call does nothing.
	 */
	public synchronized void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mMediaRecorder != null) {
			try {
				// MediaRecorder.stop throws when no valid data was recorded. The error is caught
				// so that release still runs.
				mMediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
