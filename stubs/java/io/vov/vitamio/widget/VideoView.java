// Stand-in for VideoView of Vitamio (io.vov.vitamio.widget): no picture is drawn. start() (with a path set) reports
// onPrepared on the main looper, then onInfo(MEDIA_INFO_DOWNLOAD_RATE_CHANGED) once a second while playing, as a
// streaming player does; stopPlayback() stops both.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String path;
	private MediaPlayer mediaPlayer;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private MediaPlayer.OnInfoListener onInfoListener;
	private MediaPlayer.OnErrorListener onErrorListener;

	private final Runnable prepared = new Runnable() {
		@Override
		public void run() {
			mediaPlayer.start();
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared(mediaPlayer);
			}
			handler.postDelayed(tick, 1000);
		}
	};

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
				return;
			}
			if (onInfoListener != null) {
				onInfoListener.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 0);
			}
			handler.postDelayed(this, 1000);
		}
	};

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Nothing is prepared here until start(), unlike Vitamio, whose setVideoPath opens the video
	 * and reports onPrepared without start().
	 */
	public void setVideoPath(String path) {
		stopPlayback();
		this.path = path;
	}

	public void start() {
		if (path == null || mediaPlayer != null) {
			return;
		}
		mediaPlayer = new MediaPlayer(getContext());
		handler.post(prepared);
	}

	public void stopPlayback() {
		handler.removeCallbacks(prepared);
		handler.removeCallbacks(tick);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer = null;
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	/**
	 * Kept but never called in this stub, unlike Vitamio, which reports buffering progress.
	 */
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		onBufferingUpdateListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}

	/**
	 * Kept but never called in this stub, unlike Vitamio, which reports playback errors.
	 */
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}
}
