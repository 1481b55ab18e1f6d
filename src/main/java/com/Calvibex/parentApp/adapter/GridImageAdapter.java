/*
 * Supplies square ImageViews for a grid, one per entry of imageUrls, each a quarter of the screen
 * width wide and high. Each cell loads the matching slUrls entry when that array is long enough
 * and otherwise the full image, through the ImageLoader passed in. A tap starts ShowImageActivity
 * with the whole imageUrls array and the tapped position, then plays the zoomin transition on the
 * given activity.
 */
package com.Calvibex.parentApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.ShowImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 动态里的多图九宫格：显示缩略图（没有缩略图时显示原图），点击后全屏查看原图
 */
public class GridImageAdapter extends BaseAdapter {
	private Context c;
	private String[] imageUrls;
	private String[] slUrls;
	private ImageLoader imageLoader;
	private Activity activity;

	public GridImageAdapter(Context c, String[] imageUrls, String[] slUrls, ImageLoader imageLoader, Activity activity) {
		this.c = c;
		this.imageUrls = imageUrls;
		this.slUrls = slUrls;
		this.imageLoader = imageLoader;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return imageUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return imageUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every view this adapter returns is an ImageView, so the cast holds for recycled cells.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(c);
			// A quarter of the screen width: 1080 px gives 270 px cells; size and crop are set
			// only when the view is first created.
			int size = c.getResources().getDisplayMetrics().widthPixels / 4;
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Falls back per position: with 3 images and 2 thumbnail URLs, cell 2 loads imageUrls[2].
		String url = slUrls != null && slUrls.length > position ? slUrls[position] : imageUrls[position];
		imageLoader.displayImage(url, image);
		// Set on every call so that a recycled cell opens the viewer at its current position, not
		// the one it showed before.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting an activity from a non-Activity Context requires
				// FLAG_ACTIVITY_NEW_TASK, and c is typed only as Context.
				c.startActivity(new Intent(activity, ShowImageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("photoUrl", imageUrls).putExtra("index", position));
				activity.overridePendingTransition(R.anim.zoomin, 0);
			}
		});
		return image;
	}
}
