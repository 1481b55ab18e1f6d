/*
 * Binds a list of Adver items to item_ad rows. Each row shows the title, the note followed by an
 * ellipsis, and an image loaded through the shared Universal Image Loader instance. A line gives
 * whole days left until the item's end time, reads as ended when less than a day remains, and is
 * hidden when a year or more remains.
 */
package com.Calvibex.parentApp.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.Adver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

class YouerAdapter extends BaseAdapter{
	final  int  TYPE_1 = 0;
	final  int  TYPE_2 = 1;
	final int  TYPE_3 = 2;
	List<Adver> adList;
	Activity activity;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	public YouerAdapter(List<Adver> ads,Activity act){
		adList = ads;
		activity = act;
		initImageLoader();
	}
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// The same default drawable is shown while loading, for an empty URI and on failure.
		// Images are cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
			    .showImageOnFail(R.drawable.ic_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	/**
	 * Despite its name, this returns epoch milliseconds from a "yyyy-MM-dd H:mm:ss" string, and
	 * null when parsing fails.
	 */
	public Long dateParseToSeconds(String times) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");

		Long start = null;
		try {
			start = sdf.parse(times).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return start;
	}
	@Override
	public int getCount() {
		return adList.size();
	}

	@Override
	public Object getItem(int position) {
		return adList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
		    if (convertView == null) {
		    	convertView = activity.getLayoutInflater().inflate(R.layout.item_ad, null);
		      vh = new ViewHolder();
		      vh.img = (ImageView) convertView.findViewById(R.id.img);
		      vh.tv_title = (TextView) convertView.findViewById(R.id.title);
			  vh.tv_time = (TextView) convertView.findViewById(R.id.time);
			  vh.note = (TextView) convertView.findViewById(R.id.note);
              convertView.setTag(vh);
		    } else {
		      vh = (ViewHolder) convertView.getTag();
		    }
		    vh.tv_title.setText(adList.get(position).getS_Advertisingtitle());
		long nowtime = System.currentTimeMillis();
			long st = 0;
			try {
				// A null from dateParseToSeconds throws on unboxing; the empty catch then leaves
				// st at 0, so the row reads as ended.
				st = dateParseToSeconds(adList.get(position).getDt_Endtime()) - nowtime;
			}catch (Exception e){

			}
		// Integer division truncates: 1.5 days left shows 1 day, and anything under one day gives
		// 0 and the ended message.
		if(st / (1000 * 60 * 60 * 24)<=0 ){
			vh.tv_time.setText("活动已结束，敬请期待");
		}else {
			vh.tv_time.setText("距离活动结束还有" + (st / (1000 * 60 * 60 * 24)) + "天");
		}
		// With 365 or more days left, the time line is hidden entirely.
		if(st / (1000 * 60 * 60 * 24)>=365){
			vh.tv_time.setVisibility(View.GONE);
		}else{
			vh.tv_time.setVisibility(View.VISIBLE);
		}
			vh.note.setText(adList.get(position).getS_AdvertisingNote()+"......");
			imageLoader.displayImage(adList.get(position).getS_Advertisingurl(), vh.img, options);
		    return convertView;
	}
	
	class ViewHolder {
		ImageView img;
	    TextView tv_title;
		TextView tv_time;
        TextView note;

	  }
	 class ViewHolder2{
		WebView webview;
	}
}
