/*
 * Lets the user preview and choose a chat text size, saved as an int under "textsize" in the
 * "chatSetting" preferences. onCreate reads the saved size (default 14), turns it into a seekbar
 * step from 0 to 4 and applies it to three preview text views. Seekbar changes turn the step back
 * into a size and resize the previews, while horizontal flings on the bar move it one step at a
 * time. Radio buttons save a size at once, onPause saves the current size, and leaving returns the
 * checked button's label as the result.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingTextSizeActivity extends Activity {

	// 三个按钮对应字体大中小
	private RadioButton textSizeBig;
	private RadioButton textSizeNormal;
	private RadioButton TextSizeSmale;
	private TextView sendText;
	private TextView receiveText1;
	private TextView receiveText2;
	private CircleImageView sendPro;
	private SeekBar seekBar;
	private RadioGroup group;
	private YouAnTongApp app;
	// seekbar的进度
	private int progress;

	// 设置字体大小
	private int textSize;

	// ImageLoader
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_me_setings_textsize);
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		initImageLoader();
		gestureDetector = new GestureDetector(this,
				onGestureListener);
		YouAnTongApp youApp = ((YouAnTongApp) getApplication());
		group = (RadioGroup) findViewById(R.id.setting_group);
		textSizeBig = (RadioButton) findViewById(R.id.textsizeBig);
		textSizeNormal = (RadioButton) findViewById(R.id.textsizenormal);
		TextSizeSmale = (RadioButton) findViewById(R.id.textsizelittle);
		sendText = (TextView) findViewById(R.id.send_text_text);
		receiveText1 = (TextView) findViewById(R.id.other_text);
		receiveText2 = (TextView) findViewById(R.id.other_text2);
		sendPro = (CircleImageView) findViewById(R.id.send_sext_pro);

		// The avatar shows a default drawable while loading and a fallback picture for an empty
		// URL or a failed load.
		imageLoader.displayImage(youApp.getImageUrl(), sendPro, options);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		SharedPreferences preferences = getSharedPreferences("chatSetting", 0);
		// 字体大小，默认14
		textSize = preferences.getInt("textsize", 14);
		// Maps a saved size to a step, e.g. 16 gives 2. Any other value leaves progress at its
		// field default of 0, but the odd size is still applied to the previews below.
		switch (textSize) {
		case 12:
			progress = 0;
			break;
		case 14:
			progress = 1;
			break;
		case 16:
			progress = 2;
			break;
		case 18:
			progress = 3;
			break;
		case 20:
			progress = 4;
			break;
		default:
			break;
		}
		// 设置seekbar的进度
		seekBar.setProgress(progress);

		// The previews use the saved size directly, not the value the step maps back to.
		sendText.setTextSize(textSize);
		receiveText1.setTextSize(textSize);
		receiveText2.setTextSize(textSize);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The radio buttons save 12, 16 or 20 at once, and textSize follows so that onPause
				// saves the same size.
				switch (checkedId) {
				// Checking a button changes only the saved value and textSize; it neither moves
				// the seekbar nor resizes the previews.
				case R.id.textsizelittle:
					writePreaference(textSize = 12);
					break;
				case R.id.textsizenormal:
					writePreaference(textSize = 16);
					break;
				case R.id.textsizeBig:
					writePreaference(textSize = 20);
					break;
				default:
					break;
				}
			}
		});

		seekBar.setOnDragListener(new View.OnDragListener() {

			@Override
			public boolean onDrag(View view, DragEvent event) {
				return false;
			}
		});
		// Returning true consumes every touch, so the SeekBar's own dragging never runs. Its
		// progress then changes only through setProgress in the fling handler.
		seekBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {
				// The step maps to size = 12 + 2 × step, e.g. step 3 gives 18. The parameter hides
				// the field, so the field progress is not updated here; the fling handler keeps
				// it.
				switch (progress) {
				case 0:
					textSize = 12;
					break;
				case 1:
					textSize = 14;
					break;
				case 2:
					textSize = 16;
					break;
				case 3:
					textSize = 18;
					break;
				case 4:
					textSize = 20;
					break;
				default:
					break;
				}
				sendText.setTextSize(textSize);
				receiveText1.setTextSize(textSize);
				receiveText2.setTextSize(textSize);
			}
		});
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// RGB_565 stores two bytes per pixel and has no alpha channel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.touxiangpic_047).showImageOnFail(R.drawable.touxiangpic_047).cacheInMemory(true) // 允许在内存中缓冲
				.cacheOnDisk(true) // 允许把图片存到本地sdcard
				.considerExifParams(true)
				// 考虑图片的EXIF信息
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * commit writes synchronously, so the size is stored before this returns.
	 */
	private void writePreaference(int textsize) {
		SharedPreferences preferences = getSharedPreferences("chatSetting",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("textsize", textsize);
		editor.commit();
	}

	public void back(View v) {
		stopActivity();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves whichever size was set last, whether by the seekbar or by a radio button.
		writePreaference(textSize);
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first finishes with a result, and the key is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The label comes from the checked button. If none is checked, no "size" extra is added, but
	 * RESULT_OK is still returned.
	 */
	private void stopActivity() {
		// 成功设置，并返回值
		Intent intent = getIntent();
		if (textSizeBig.isChecked()) {
			getIntent().putExtra("size", "大");
		} else if (textSizeNormal.isChecked()) {
			getIntent().putExtra("size", "中");
		} else if (TextSizeSmale.isChecked()) {
			getIntent().putExtra("size", "小");
		}
		setResult(RESULT_OK, intent);
		finish();
		// The slide animation is set right after finish so that it applies to this closing
		// transition.
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Only the sign of the horizontal distance counts. A rightward fling adds one step up
			// to the bar's max, and a leftward one removes one down to 0; e.g. at step 4 with max
			// 4 it stays at 4. setProgress then resizes the previews through the change listener.
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();
			// 横向滑动
			if (x > 0 && progress < seekBar.getMax()) {
				++progress;
			} else if (x < 0 && progress > 0) {
				--progress;
			}
			seekBar.setProgress(progress);
			return true;
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YouAnTongApp app = (YouAnTongApp) getApplication();
		// Undoes the addActivity registration made in onCreate.
		app.removeActivity(this);
	}
}
