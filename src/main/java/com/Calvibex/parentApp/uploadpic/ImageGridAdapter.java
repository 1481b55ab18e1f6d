/*
 * Adapter for the images of one album with tap-to-select. Each tap flips the item's isSelected
 * flag, adjusts selectTotal, adds or removes the path in the insertion-ordered map, and reports
 * the new total through the TextCallback. selectTotal starts at 0 or at the value given to
 * setSelectTotal, so images already picked elsewhere count toward the limit of 6.
 */
package com.Calvibex.parentApp.uploadpic;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Calvibex.parentApp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个相册里的图片，点一下选中/取消。map 按选中的先后存着选中的图片（键、值都是图片路径）；
 * 最多选 6 张，再选时给 handler 发消息 0。
 */
public class ImageGridAdapter extends BaseAdapter {
	public interface TextCallback {
		void onListen(int count);
	}

	private static final int MAX = 6;
	private Activity act;
	List<ImageItem> dataList;
	/**
	 * LinkedHashMap keeps picks in tap order, and removing a path leaves the order of the others
	 * unchanged.
	 */
	Map<String, String> map = new LinkedHashMap<String, String>();
	private Handler mHandler;
	private int selectTotal = 0;
	private TextCallback textcallback;

	public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler) {
		this.act = act;
		dataList = list;
		this.mHandler = mHandler;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public void setSelectTotal(int selectTotal) {
		this.selectTotal = selectTotal;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.item_image_grid, null);
		}
		final ImageItem item = dataList.get(position);
		final ImageView selected = (ImageView) convertView.findViewById(R.id.isselected);
		ImageLoader.getInstance().displayImage("file://" + item.thumbnailPath,
				(ImageView) convertView.findViewById(R.id.image));
		// Visibility is reset on each bind because convertView may have shown another item.
		selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting past the limit is refused and only handler message 0 is sent;
				// deselecting is always allowed. Example: at total 6, tapping an unselected image
				// sends message 0, tapping a selected one lowers the total to 5.
				if (!item.isSelected && selectTotal >= MAX) {
					mHandler.sendEmptyMessage(0);
					return;
				}
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					selectTotal++;
					map.put(item.imagePath, item.imagePath);
				} else {
					selectTotal--;
					map.remove(item.imagePath);
				}
				selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
				if (textcallback != null) {
					textcallback.onListen(selectTotal);
				}
			}
		});
		return convertView;
	}
}
