package com.Calvibex.parentApp.uploadpic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册列表：封面（相册里第一张图）、相册名、图片张数。
 */
public class ImageBucketAdapter extends BaseAdapter {
	private Activity act;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		dataList = list;
	}

	@Override
	public int getCount() {
		// A null list reads as empty rather than failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.item_image_bucket, null);
		}
		ImageBucket bucket = dataList.get(position);
		((TextView) convertView.findViewById(R.id.bucket_name)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.bucket_count)).setText("" + bucket.count);
		ImageView image = (ImageView) convertView.findViewById(R.id.bucket_image);
		// An empty album clears the image, so a reused row does not keep the previous cover.
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).thumbnailPath, image);
		} else {
			image.setImageDrawable(null);
		}
		return convertView;
	}
}
