/*
 * Shows the device's image albums in a grid and forwards a tapped album to ImageGridActivity with
 * the same where, title, photoAlubmId and lastman extras it received. The where value picks
 * request code 4 for "uploadphoto" and 2 for "publishspeech". When the child returns the matching
 * result, 5 or 3, this activity passes that result and data on and finishes too.
 */
package com.Calvibex.parentApp.uploadpic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class BucketPicActivity extends BaseActivity {
	ArrayList<ImageBucket> dataList;
	AlbumHelper helper;
	GridView gridView;
	ImageBucketAdapter adapter;// 自定义的适配器
	private String photoAlubmId;
	private String lastman;
	private String title;
	private String where;//发布说说和上传相片公用标识
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_image_bucket);
		super.onCreate(savedInstanceState);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		where = getIntent().getStringExtra("where");
		title = getIntent().getStringExtra("title");
		photoAlubmId = getIntent().getStringExtra("photoAlubmId");
		lastman =  getIntent().getStringExtra("lastman");
		initData();
		initView();
		mBtnSend.setVisibility(View.GONE);
		mTvTitle.setText("相册");
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		dataList =  ImagePathUtil.getImageAlbumList(
				getApplicationContext());
		// Reverses each album's image list in place, so the grid shows images in the opposite
		// order to the one getImageAlbumList returned.
		for (int i = 0; i < dataList.size(); i++) {
			Collections.reverse(dataList.get(i).imageList);
		}
	}

	/**
	 * 初始化view视图
	 */
	@Override
	protected void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageBucketAdapter(BucketPicActivity.this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(BucketPicActivity.this,
						ImageGridActivity.class);
				// The list goes as a Serializable extra; ImageItem implements Serializable for
				// this.
				intent.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(position).imageList);
				intent.putExtra("where", where);
				intent.putExtra("title", title);
				intent.putExtra("photoAlubmId", photoAlubmId);
				intent.putExtra("lastman", lastman);
				// Any other where value opens nothing.
				if(where.equals("uploadphoto"))
				startActivityForResult(intent, 4);
				if(where.equals("publishspeech"))
				startActivityForResult(intent, 2);
			}
		});

		super.initView();
	}
	/**
	 * 用于上传相片后返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than 3 for request 2 and 5 for request 4 leave this screen open so another
		// album can be picked.
		if(requestCode == 2){
			if(resultCode == 3){
				setResult(resultCode,data);
				finish();
			}
	}
		if(requestCode == 4){
			if(resultCode == 5){
				setResult(resultCode,data);
				finish();
			}
	}
	}

}
