/*
 * Settings screen with four switches for new-message and dynamic alerts. Each switch state lives
 * in a static boolean on YouAnTongApp and is shown as an open or close image. The message, sound
 * and vibrate switches are also pushed to the settings model from DemoHelper. Turning off
 * new-message alerts hides the sound and vibrate row. All four flags are written to shared
 * preferences in onPause, so changes are saved whenever the screen leaves the foreground.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.hyphenate.DemoHelper;
import com.Calvibex.parentApp.hyphenate.DemoModel;

/**
 * 设置新消息屏蔽
 */
public class WarnSetActivity extends Activity implements View.OnClickListener {
	/**
	 * Each image works as a switch; its drawable is the only visual sign of the flag's state.
	 */
	private ImageView newMessageSet, soundSet, shakeSet,back,dynamicSet; 
	private YouAnTongApp app;
	private LinearLayout soundshake;
	private SharedPreferences preferences;
	private DemoModel settingsModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authority);
		initView();
		initButton();
		// Assigned after the click listeners are attached; clicks cannot be delivered before
		// onCreate returns, so the model is ready when onClick uses it.
		settingsModel = DemoHelper.getInstance().getModel();
	}

	private void initView() {
		app = (YouAnTongApp) getApplication();
		newMessageSet = (ImageView) findViewById(R.id.newMessageSet);
		soundSet = (ImageView) findViewById(R.id.soundSet);
		shakeSet = (ImageView) findViewById(R.id.shakeSet);
		dynamicSet = (ImageView) findViewById(R.id.dynamicSet);
		soundshake = (LinearLayout) findViewById(R.id.soundshake);
		back = (ImageView) findViewById(R.id.aaback);
		newMessageSet.setOnClickListener(this);
		soundSet.setOnClickListener(this);
		dynamicSet.setOnClickListener(this);
		shakeSet.setOnClickListener(this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
						overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			}
		});
	}
	

	/**
	 * Draws the switches from the static flags, so the screen shows the values held by the app
	 * object, not defaults.
	 */
	private void initButton() {
		if (YouAnTongApp.NewMessageWarn) {
			newMessageSet.setImageResource(R.drawable.open);
			// The sound and vibrate row shows only while new-message alerts are on; hiding it
			// leaves their flags unchanged.
			soundshake.setVisibility(View.VISIBLE);
		} else {
			newMessageSet.setImageResource(R.drawable.close);
			soundshake.setVisibility(View.GONE);
		}
		if (YouAnTongApp.NewMessageSound) {
			soundSet.setImageResource(R.drawable.open);
		} else {
			soundSet.setImageResource(R.drawable.close);
		}
		if (YouAnTongApp.NewMessageShake) {
			shakeSet.setImageResource(R.drawable.open);
		} else {
			shakeSet.setImageResource(R.drawable.close);
		}
		if (YouAnTongApp.NewDynamicWarn) {
			dynamicSet.setImageResource(R.drawable.open);
		} else {
			dynamicSet.setImageResource(R.drawable.close);
		}
	}

	/**
	 * Each case flips its static flag, swaps the image and, except for dynamics, passes the new
	 * value to the settings model.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newMessageSet:
			if (YouAnTongApp.NewMessageWarn) {
				newMessageSet.setImageResource(R.drawable.close);
				YouAnTongApp.NewMessageWarn = false;
				soundshake.setVisibility(View.GONE);
				settingsModel.setSettingMsgNotification(false);
			} else {
				newMessageSet.setImageResource(R.drawable.open);
				YouAnTongApp.NewMessageWarn = true;
				soundshake.setVisibility(View.VISIBLE);
				settingsModel.setSettingMsgNotification(true);
			}
			break;
		case R.id.soundSet:
			if (YouAnTongApp.NewMessageSound) {
				soundSet.setImageResource(R.drawable.close);
				YouAnTongApp.NewMessageSound = false;
				settingsModel.setSettingMsgSound(false);
			} else {
				soundSet.setImageResource(R.drawable.open);
				YouAnTongApp.NewMessageSound = true;
				settingsModel.setSettingMsgSound(true);
			}
			break;
		case R.id.shakeSet:
			if (YouAnTongApp.NewMessageShake) {
				shakeSet.setImageResource(R.drawable.close);
				YouAnTongApp.NewMessageShake = false;
				settingsModel.setSettingMsgVibrate(false);
			} else {
				shakeSet.setImageResource(R.drawable.open);
				YouAnTongApp.NewMessageShake = true;
				settingsModel.setSettingMsgVibrate(true);
			}
			break;
		// This flag has no setting in the model; it is kept only in the static field and in
		// preferences.
		case R.id.dynamicSet:
			if (YouAnTongApp.NewDynamicWarn) {
				dynamicSet.setImageResource(R.drawable.close);
				YouAnTongApp.NewDynamicWarn = false;
			} else {
				dynamicSet.setImageResource(R.drawable.open);
				YouAnTongApp.NewDynamicWarn = true;
			}
			break;
		}
	}

	/**
	 * type must be 1 (slide in) or 2 (slide out); any other value leaves animation null before it
	 * is used.
	 */
	public void doAnim(int type, View v) {
		Animation animation = null;
		if (type == 1) {
			animation = AnimationUtils.loadAnimation(this, R.anim.in_lefttoright);
		} else if (type == 2) {
			animation = AnimationUtils.loadAnimation(this, R.anim.out_righttoleft);
		}
		v.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	/**
	 * Saves on every pause, which covers the back button and leaving the screen in any other way.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		writePreference();
	}

	private void writePreference() {
		// The keys match the static field names, so a reader of this preference file can restore
		// the same four flags.
		preferences = getSharedPreferences("LoginActivity", Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("NewMessageWarn", YouAnTongApp.NewMessageWarn);
		editor.putBoolean("NewMessageSound", YouAnTongApp.NewMessageSound);
		editor.putBoolean("NewMessageShake", YouAnTongApp.NewMessageShake);
		editor.putBoolean("NewDynamicWarn", YouAnTongApp.NewDynamicWarn);
		// commit writes to storage synchronously on the calling thread before onPause returns.
		editor.commit();
	}

}
