/*
 * Plays the bundled R.raw.weixin sound once for each start request, ignoring requests while it is
 * still playing.
 */
package com.Calvibex.parentApp.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.Calvibex.parentApp.R;

public class VoiceService extends Service {
	private MediaPlayer voice = null;

	
	@Override
	public void onCreate() {
		super.onCreate();
		if (voice==null){
			voice = MediaPlayer.create(this, R.raw.weixin);
		}
		voice.setLooping(false);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("--------", "-----服务执行了");
		// A null intent comes from the system restarting this sticky service, so a restart plays
		// nothing.
		if (intent!=null){
			startMusic();
		}
		return START_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (voice!=null){
			voice.stop();
			voice.release();
		}
	}
	
	public void startMusic(){
		if (voice!=null && !voice.isPlaying()){
		voice.start();
		}
	}

}
