/*
 * Shows a dialog-style screen with the user's name, company and avatar over a QR code built from
 * the user id and the current hour. The code is drawn once with whatever the avatar view holds
 * right away, and again when the avatar image finishes loading. Each time the result becomes the
 * background of the code layout. Tapping that layout or pressing back closes the screen with a
 * zoom-out animation, and onDestroy recycles the last code bitmap.
 */
package com.Calvibex.parentApp.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.utils.CreateQRImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CodeDialogActivity extends Activity{

	private Display display;
	private YouAnTongApp app;
	/**
	 * Text encoded in the QR code: the uid, a '|' and the hour stamp from dateParseToSeconds.
	 */
	private String s;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private TextView tv_name;
	private CircleImageView topHead;
	private CircleImageView iv_code;
	private RelativeLayout code;
	/**
	 * Latest QR bitmap; it is reassigned when the avatar finishes loading, and the one held at the
	 * end is recycled in onDestroy.
	 */
	private Bitmap bitmap;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mycode);
		
		app = (YouAnTongApp) getApplication();
		display = this.getWindowManager().getDefaultDisplay();
		code = (RelativeLayout) findViewById(R.id.code);
		tv_name = (TextView) findViewById(R.id.tv_name);
		topHead = (CircleImageView) findViewById(R.id.header);
		iv_code = (CircleImageView) findViewById(R.id.iv_code);
		initImageLoader();
		initData();
	}

	
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.no)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@SuppressLint("NewApi")
	private void initData() {
		s = app.getUid() + "|" + dateParseToSeconds(new Date(System.currentTimeMillis()));
		imageLoader.displayImage(app.getImageUrl(), topHead, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Draws the code again with the avatar once it has loaded.
				bitmap = CreateQRImage.createQRCode(s, display.getWidth() - 20, loadedImage);
				code.setBackground(new BitmapDrawable(bitmap));
			}
		});
		// The same avatar also appears in iv_code, with the same fallback images.
		imageLoader.displayImage(app.getImageUrl(), iv_code, options);

		// Uses whatever bitmap topHead holds right after displayImage is called, which can still
		// be the loading image until the avatar has loaded. That drawable must be a BitmapDrawable
		// or the cast throws. The QR side is the display width minus 20.
		bitmap = CreateQRImage.createQRCode(s, display.getWidth() - 20,  ((BitmapDrawable)topHead.getDrawable()).getBitmap());
		
		code.setBackground(new BitmapDrawable(bitmap));
		
		code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CodeDialogActivity.this.finish();
				CodeDialogActivity.this.overridePendingTransition(0,
						R.anim.zoomout);
			}
		});
		tv_name.setText(app.getUname() + "\n\n" + app.getComName());

	}

	/**
	 * Formats to the hour, as ten digits for year, month, day and hour, so the encoded text stays
	 * the same within one clock hour.
	 */
	public String dateParseToSeconds(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
		return format.format(date);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			this.overridePendingTransition(0, R.anim.zoomout);
			break;
		default:
			break;
		}
		// After finishing on back, the event still goes on to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check keeps the bitmap from being recycled a second time.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
}
