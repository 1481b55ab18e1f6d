// Stand-in for CameraPlayer of the Qihoo 360 camera SDK (com.qihoo.jiasdk, not served by any registry): startPlay() reports PlayStatus.Playing on the main looper (there is no
// camera stream here); stopPlay()/onDestroy() drop a report not yet made.
package com.qihoo.jiasdk.play;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.entity.Camera;

public class CameraPlayer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Camera camera;
	private final PlayerCallback callback;
	private CameraVideoView videoView;

	private final Runnable playing = new Runnable() {
		@Override
		public void run() {
			callback.updatePlayStatus(PlayEnums.PlayStatus.Playing, "");
		}
	};

	public CameraPlayer(Camera camera, PlayerCallback callback) {
		this.camera = camera;
		this.callback = callback;
	}

	public void setVideoView(CameraVideoView videoView) {
		this.videoView = videoView;
	}

	public void startPlay() {
		handler.post(playing);
	}

	public void stopPlay() {
		handler.removeCallbacks(playing);
	}

	public void onDestroy() {
		handler.removeCallbacks(playing);
		videoView = null;
	}
}
