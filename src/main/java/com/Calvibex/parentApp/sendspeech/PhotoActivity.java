/*
 * Previews one bitmap from the shared Bimp.bmp list, picked by the "ID" extra (default 0), and
 * lets the user delete it or go back.
 */
package com.Calvibex.parentApp.sendspeech;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.uploadpic.Bimp;

//已选图片的预览：可以删除这一张
public class PhotoActivity extends Activity {
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);
		id = getIntent().getIntExtra("ID", 0);
		((ImageView) findViewById(R.id.photo_preview)).setImageBitmap(Bimp.bmp.get(id));
		findViewById(R.id.photo_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the same index from both lists so that bmp and drr stay aligned, then
				// lowers max by one before closing.
				Bimp.bmp.remove(id);
				Bimp.drr.remove(id);
				Bimp.max--;
				finish();
			}
		});
		findViewById(R.id.photo_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
