/*
 * Shows avatars of people who liked an item, capped at a number set by type: 7 for type 1, 30 for
 * type 2 and 10 for any other value. When the list is longer than the cap, the last visible cell
 * shows a more button instead of an avatar. Tapping that button opens PingLunListActivity with the
 * whole list. The context must be an Activity, because both inflation and the screen transition
 * cast it to one.
 */
package com.Calvibex.parentApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.PingLunListActivity;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.entrys.Likepeople;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ZanAdapter extends BaseAdapter {

	private List<Likepeople>zans;
	private Context c;
	private  int type;
	ImageLoader imageLoader ;
	DisplayImageOptions options;
	public ZanAdapter(List<Likepeople> zans, Context c,int type) {
		super();
		this.zans = zans;
		this.c = c;
		this.type=type;
		initImageLoader();
	}
	/**
	 * Loading waits 100 ms, and the same drawable is shown while loading, for an empty URL and on
	 * failure. This class never calls init on the shared loader.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
	    options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no) // resource or drawable
		.showImageForEmptyUri(R.drawable.no) // resource or drawable
		.showImageOnFail(R.drawable.no) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(100)
		.build();
		
	}
	public int getCount() {
		
		if (type==1) {
			return zans.size()>7? 7:zans.size();
		} else {
			
			// In this nested ternary, type 2 caps at 30 and any other type at 10. For example,
			// type 3 with 12 likes gives 10 cells, and the count never exceeds the list size.
			return type==2?	zans.size()>30? 30:zans.size(): zans.size()>10? 10:zans.size();
		}
			
	}

	@Override
	public Object getItem(int position) {
		
		return zans.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView==null) {
			convertView=((Activity)c).getLayoutInflater().inflate(R.layout.item_zanpro, null);
			vh = new ViewHolder();
			vh.img = (CircleImageView) convertView.findViewById(R.id.pro_zan);
		    vh.otherZan=(ImageView) convertView.findViewById(R.id.otherZan);
			convertView.setTag(vh);
		}else {
			
			vh = (ViewHolder) convertView.getTag();
			
		}
		
		// Visibility is reset before the branches because rows are recycled. The avatar is still
		// requested even for the cell that is then hidden.
		vh.img.setVisibility(View.VISIBLE);
		vh.otherZan.setVisibility(View.GONE);
		
		imageLoader.displayImage(zans.get(position).getImageurl(), vh.img, options);
		
		if (type==1) {
			// For example, 9 likes with type 1 give a count of 7, and position 6, the last cell,
			// becomes the button. With exactly 7 likes, no button appears.
			if (zans.size()>7) {
				
				if (position==6) {
					vh.img.setVisibility(View.GONE);
					vh.otherZan.setVisibility(View.VISIBLE);
				}else {
					
					vh.img.setVisibility(View.VISIBLE);
					vh.otherZan.setVisibility(View.GONE);
				}
			}
			
		} else if(type==2){
			if (zans.size()>30) {
				
				if (position==29) {
					vh.img.setVisibility(View.GONE);
					vh.otherZan.setVisibility(View.VISIBLE);
				}else {
					
					vh.img.setVisibility(View.VISIBLE);
					vh.otherZan.setVisibility(View.GONE);
				}
			}
			
			
		}else {
			
			if (zans.size()>10) {
				
				if (position==9) {
					vh.img.setVisibility(View.GONE);
					vh.otherZan.setVisibility(View.VISIBLE);
				}else {
					
					vh.img.setVisibility(View.VISIBLE);
					vh.otherZan.setVisibility(View.GONE);
				}
			}
			
			
		}
		
		// A new listener is set on every bind, and it only receives taps while the button is
		// visible.
		vh.otherZan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			//弹出赞列表页面
				startActivity();
			}
			
		});
		
		return convertView;
	}
	
	private void startActivity() {
		Intent intent=new Intent();
		intent.setClass(c, PingLunListActivity.class);
		// The cast needs the list passed to the constructor to be an ArrayList of Parcelable
		// items. The whole list is sent, not just the capped cells.
		intent.putParcelableArrayListExtra("zanlist", (ArrayList<? extends Parcelable>) zans);
		intent.putExtra("typeintent", "1");
		c.startActivity(intent);
		((Activity)c).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
	}

	class ViewHolder{
		
		CircleImageView img;
		ImageView otherZan;
	}
}
