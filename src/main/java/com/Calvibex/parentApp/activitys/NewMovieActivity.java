/*
 * Video recording screen with one button that first starts recording and then sends the clip. The
 * first tap starts MovieRecorderView with the handler; when the recorder posts the timeout
 * message, fifteen is set to 1 and the button text changes. The next tap stops recording only if
 * that timeout has not arrived, then opens RecordVideoActivity with the file path and name. A
 * result code of 5 from that screen is passed back to this screen's caller.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.customer.MovieRecorderView;

import java.io.File;

/**
 * 新版视频录制
 * 
 */
public class NewMovieActivity extends BaseActivity {

	private MovieRecorderView movieRV;
	/**
	 * false means the next tap starts recording; true means the next tap sends the clip.
	 */
	private Boolean transcribeOrSend = false;// false 录制，true 发送
	private TextView pushMovie;
	private MediaPlayer player;
	/**
	 * Stays 0 until the recorder's timeout message arrives; 1 skips the stop call before sending.
	 */
	private int fifteen = 0;
	public static final int timeout = 11;
	int position;
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case timeout:
				pushMovie.setText("点击上传");
				fifteen = 1;
			break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_movie);
		initViews();
		initEvents();
		init();
	}

	private void init() {
		player = new MediaPlayer();

	}

	private void initViews() {
		movieRV = (MovieRecorderView) findViewById(R.id.moive_rv);
		pushMovie = (TextView) findViewById(R.id.pushMovie);
	}

	private void initEvents() {
		pushMovie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (transcribeOrSend) {
					if (fifteen == 0) {
						movieRV.stop();
					}
					Intent intent = new Intent(NewMovieActivity.this,
							RecordVideoActivity.class);
					String path = movieRV.getmVecordFile().getAbsolutePath();
					String[] newpath = path.split("/");
					String Mpath = "";
					for (int i = 0; i < newpath.length; i++) {
						if (i==0) {
							Mpath += newpath[i];
						}else{
							Mpath +=File.separator+newpath[i];
						}
					}
					// The file name is the last path segment: "/sdcard/v/a.mp4" gives "a.mp4".
					intent.putExtra("moviename", newpath[newpath.length - 1]);
					intent.putExtra("path", path);
					startActivityForResult(intent, 3);
					overridePendingTransition(R.anim.base_slide_right_in,
							R.anim.base_slide_left_out);
				} else {
					transcribeOrSend = true;
					pushMovie.setText("点击停止");
					// If record returns false, the button returns to its start state so the next
					// tap tries recording again.
					if (!movieRV.record(new MovieRecorderView.OnRecordFinishListener() {
						@Override
						public void onRecordFinish() {
						}
					},handler)) {
						transcribeOrSend = false;
						pushMovie.setText(R.string.feed_record);
						Toast.makeText(NewMovieActivity.this, "录制失败，请检查摄像头和录音权限", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// Saves the playback position and stops the player when the screen leaves the foreground.
		if (player.isPlaying()) {
			position = player.getCurrentPosition();
			player.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		player.release();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 5 is forwarded with setResult and closes this screen as well.
		if (resultCode == 5) {
			setResult(5);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
