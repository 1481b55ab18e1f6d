/*
 * Lets the user pick a cover picture from a grid of bundled drawables and stores its bytes as the
 * current user's Background record. The "where" intent extra, default 0, selects the mode. In mode
 * 0, onResume builds GAdapter over dynamicBgs, and a tap opens the chosen raw resource and passes
 * the stream to saveIntoDb. saveIntoDb reads the whole stream into memory and closes it. It then
 * updates or inserts the Background row keyed by user id and "dynamic" (mode 0) or "chat" (mode 1)
 * in the application's DbUtils database. Mode 0 ends with result code 3, mode 1 broadcasts "change
 * chat background", and both finish.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.Background;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BackgroundActivity extends Activity{
	private GridView gridview_bg;
	private GAdapter adapter;
	/**
	 * Grid positions map one to one onto this array, so onItemClick indexes it directly by
	 * position.
	 */
	private int[] dynamicBgs = {R.drawable.dy1, R.drawable.bigphoto};// 推荐的动态封面
	/**
	 * Mode taken from the "where" extra; only 0 and 1 are acted on below.
	 */
	private int where;
	private DbUtils db;
	private YouAnTongApp app;
	
	private ImageView bgback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (YouAnTongApp) getApplication();
		where = getIntent().getIntExtra("where", 0);
		setContentView(R.layout.activity_background);
		db = app.db;
		gridview_bg = (GridView) findViewById(R.id.gridview_bg);
		bgback = (ImageView) findViewById(R.id.bgback);
		bgback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is built once and reused on later resumes. Only mode 0 creates one, so in
		// other modes the grid is given a null adapter.
		if(adapter==null){
		    switch (where) {
			case 0:
				adapter = new GAdapter(dynamicBgs);
				break;
			default:
						break;
			}
		}
		gridview_bg.setAdapter(adapter);
		gridview_bg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InputStream is = null;
				switch (where) {
				case 0:
					is = getResources().openRawResource(dynamicBgs[position]);
					break;
				default:
					break;
				}
				
				saveIntoDb(is);
			}
		});
	}
	private void saveIntoDb(InputStream is){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads in 4 KB chunks and copies the temp bytes each read returns until read gives -1.
		// For example, a 10,000-byte file takes reads of 4096, 4096 and 1808.
		byte[] buffer = new byte[4*1024];
		int temp=0;
		try {
			while((temp=is.read(buffer)) != -1){
				baos.write(buffer,0,temp);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// Closed in finally so the stream is released even if a read throws; any bytes already
			// buffered are still saved.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
		switch (where) {
		case 0:
			try {
				// findFirst returns an existing row for this user and key to overwrite; otherwise
				// a new row is inserted, keeping one row per user and key.
				Background bb = db.findFirst(Selector.from(Background.class).where("uid","=",app.getUid()).where("key","=","dynamic"));
				if(bb !=null){
					bb.setKey("dynamic");
					bb.setPicture(baos.toByteArray());
					bb.setUid(app.getUid());
					db.update(bb);
				}else{
					Background bbb = new Background();
					// A new row's id is the current time in milliseconds, as a string.
					bbb.setId(System.currentTimeMillis()+"");
					bbb.setKey("dynamic");
					bbb.setPicture(baos.toByteArray());
					bbb.setUid(app.getUid());
					db.save(bbb);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Result code 3 tells the caller the dynamic cover changed. It is set even if the
			// database step threw, since that exception is only printed.
			setResult(3);
			finish();
			
			break;
		case 1:
			try {
				Background bb = db.findFirst(Selector.from(Background.class).where("uid","=",app.getUid()).where("key","=","chat"));
				if(bb !=null){
					bb.setKey("chat");
					bb.setPicture(baos.toByteArray());
					bb.setUid(app.getUid());
					db.update(bb);
				}else{
					Background bbb = new Background();
					bbb.setId(System.currentTimeMillis()+"");
					bbb.setKey("chat");
					bbb.setPicture(baos.toByteArray());
					bbb.setUid(app.getUid());
					db.save(bbb);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Mode 1 notifies listeners through a broadcast instead of a result code.
			sendBroadcast(new Intent("change chat background"));
			finish();
			break;
		default:
			break;
		}

	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	class GAdapter extends BaseAdapter{
		private int[] imgs;
		
		public GAdapter(int[] img) {
			this.imgs = img;
		}
		
		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return imgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.item_bggrid, null);
				vh = new ViewHolder();
				vh.img = (ImageView) convertView.findViewById(R.id.bgimage);
				convertView.setTag(vh);
			}else{
				// A recycled view carries its ViewHolder in its tag, so findViewById runs only
				// when a view is first inflated.
				vh = (ViewHolder) convertView.getTag();
			}
			if(vh.img!=null){
				vh.img.setImageResource(imgs[position]);
			}
			return convertView;
		}
		
		class ViewHolder{
			ImageView img;
		}
		
	}
	
	
	
}
