/*
 * Shows one chat image in its own screen. onCreate reads the file path from the "path" intent
 * extra, asks ImageDownUtil for a bitmap fitted to the display width minus 100 pixels, and puts it
 * in the chat_image view. onDestroy recycles that bitmap and takes the activity back off the
 * application's activity list that onCreate added it to.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.utils.ImageDownUtil;

public class ChatImage extends Activity {

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat_image);
		
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.addActivity(this);

		String path = getIntent().getStringExtra("path");

		WindowManager wm = getWindowManager();
		ImageDownUtil imageUtil = new ImageDownUtil();
		// For example, a 720-pixel-wide display asks for a bitmap 620 pixels wide.
		int width = wm.getDefaultDisplay().getWidth() - 100;
		int height = wm.getDefaultDisplay().getHeight() - 100;
		bitmap = imageUtil.getSuitableBitmap(path, width);
		int bmpwidth = bitmap.getWidth();
		int bmpheight = bitmap.getHeight();
		ImageView image = (ImageView) findViewById(R.id.chat_image);
		image.setImageBitmap(bitmap);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees the pixel memory decoded in onCreate; nulling the field keeps a repeated call from
		// touching the recycled bitmap.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.removeActivity(this);
	}
}
