// Stand-in for MediaPlayer of Vitamio (io.vov.vitamio): no decoder here; it only keeps the play state and the play
// position (time elapsed while playing), and holds the listener interfaces.
package io.vov.vitamio;

import android.content.Context;
import android.os.SystemClock;

public class MediaPlayer {

	/** onInfo what: 下载速率变化（播放中每秒一次） */
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	private boolean playing;
	private long startedAt;
	private long position;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public MediaPlayer(Context context) {
	}

	public void start() {
		if (!playing) {
			playing = true;
			startedAt = SystemClock.uptimeMillis() - position;
		}
	}

	public void stop() {
		if (playing) {
			position = SystemClock.uptimeMillis() - startedAt;
			playing = false;
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	/** 毫秒 */
	public long getCurrentPosition() {
		return playing ? SystemClock.uptimeMillis() - startedAt : position;
	}
}
