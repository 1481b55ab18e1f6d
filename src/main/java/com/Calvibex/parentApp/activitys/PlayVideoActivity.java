/*
 * Plays the video whose path arrives in the VIDEO_PATH extra. A loading dialog stays up until the
 * player reports it is prepared, and the activity closes itself when playback completes.
 */
package com.Calvibex.parentApp.activitys;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.customer.MyVideo;

public class PlayVideoActivity extends BaseActivity{
	private MyVideo vView = null;
	protected static final int RESULT_CODE = 0x02;
	private Boolean isBoolean = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);
		
		showProgressDialog("加载中,请稍后...");
		String video_path=getIntent().getStringExtra("VIDEO_PATH");
		// 路径可能带有 "前缀|地址" 的形式，取 "|" 后面的部分
		if(video_path!=null&&video_path.contains("|")){
		   String[] paths=	video_path.split("\\|");
		   // When there is more than one "|", only the second piece is kept, so "a|b|c" plays "b".
		   video_path=paths[1];
		}
		vView = ((MyVideo) this.findViewById(R.id.video));
		vView.setVideoPath(video_path);
		vView.start();
		// Finishing on completion returns the user to the previous screen once the video ends.
		vView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		
		// This is the only place the loading dialog opened in onCreate is dismissed.
		vView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			
			@Override
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				dismissProgressDialog();
			}
		});
	}
}
