/*
 * Lets the user pick images from one album passed in as an ImageItem list, with ImageGridAdapter
 * holding the selected paths in map and reporting the count to the button. In "uploadphoto" mode
 * the button copies those paths into picurls and uploads them one at a time. Each file is read,
 * compressed first if large, Base64-encoded and posted, and each successful response starts the
 * next file, tracked by sendCount. mHandler turns the outcome into dialog, toast and finish steps.
 * In "publishspeech" mode the paths go into Bimp.drr and result 3 is returned without uploading.
 */
package com.Calvibex.parentApp.uploadpic;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.utils.FileSizeUtil;
import com.Calvibex.parentApp.utils.ImageCompressUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class ImageGridActivity extends BaseActivity {
	List<ImageItem> dataList;
	AlbumHelper helper;
	GridView gridView;
	ImageGridAdapter adapter;// 自定义的适配器
	Button bt;
	private Dialog dialog;
	private ProgressBar bar;
	private TextView tip;
	/**
	 * Paths queued for upload; sendCount indexes the one being sent, and both are reset after a
	 * completed or failed run.
	 */
	private ArrayList<String> picurls = new ArrayList<String>();
	private StringBuffer bytefileStream;
	private String title;
	private String photoAlubmId;
	private String lastman;
	private String where;//发布说说和上传相片公用标识
	public static final int UPLOADSUCCESS = 16;
	public static final int UPLOADSUCCESSANDDISMISSDIALOG = 17;
	public static final int UPLOADFAIL = 18;
	/**
	 * UPLOADSUCCESS shows completion, then after 1 s posts UPLOADSUCCESSANDDISMISSDIALOG, which
	 * closes the dialog, clears selections and finishes. UPLOADFAIL closes the dialog and empties
	 * the list to send, so the selection can be sent again. Message 0 shows the six-photo limit
	 * toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOADSUCCESS:   //上传完成
				bar.setVisibility(View.INVISIBLE);
				tip.setText("上传完成");
				picurls.clear(); 
				// The one-second pause runs on its own thread so the UI thread stays free while
				// the completion text is shown.
				new Thread(){
					public void run() {
						try {
							sleep(1000);
							mHandler.sendEmptyMessage(UPLOADSUCCESSANDDISMISSDIALOG);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
				break;
			case   UPLOADSUCCESSANDDISMISSDIALOG://上传完成并隐藏dialog
            	dialog.dismiss();
            	clearSelect();
				adapter.notifyDataSetChanged();
				//这句话是用来给跳转过来的上一个界面的返回数据
				setResult(5,null);
				finish();
				break;
			case UPLOADFAIL://上传失败
				dialog.dismiss();
				sendCount = 0;
				picurls.clear();
				Toast.makeText(ImageGridActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(ImageGridActivity.this, "最多只能选6张相片", Toast.LENGTH_SHORT).show();
			break;
			}
		}
	};
	private int sendCount =0;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		where = getIntent().getStringExtra("where");
		title = getIntent().getStringExtra("title");
		photoAlubmId = getIntent().getStringExtra("photoAlubmId");
		lastman =  getIntent().getStringExtra("lastman");
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);
		initView();
		mTvTitle.setText("相册");
		mBtnSend.setVisibility(View.GONE);
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Map values are file paths. They are appended to picurls, and the upload starts
				// at index sendCount, which is 0 after a completed or failed run.
				if(where.equals("uploadphoto") && adapter.map.size()>0){
				for(Iterator<Entry<String, String>> it = adapter.map.entrySet().iterator(); it.hasNext(); ){
					Entry<String, String> entry = it.next();
					picurls.add(entry.getValue());
				}
				 bar.setVisibility(View.VISIBLE);
	                tip.setText("数据上传中");
				 dialog.show();
				// Reading and encoding a file is blocking I/O, so it runs off the UI thread; only
				// the first file starts here, and the rest are chained from onSuccess.
				new Thread() {
					public void run() {
							try {
								uploadImage(
										getfile(sendCount),
										getbytefileStream(sendCount));
							} catch (IOException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(UPLOADFAIL);
							}

					};
				}.start();
				}
				if(where.equals("publishspeech") && adapter.map.size()>0){
					// Result 3 matches BucketPicActivity's check for request 2; the result Intent
					// is null, so the selection travels only through Bimp.drr.
					setdrr();
					setResult(3, null);
					finish();
				}
			}
		});
	}
 /**
  * Appends the selected paths to the shared Bimp.drr without clearing it, so entries already there
  * stay ahead of them.
  */
 protected void setdrr(){
	 for(Iterator<Entry<String, String>> it = adapter.map.entrySet().iterator(); it.hasNext(); ){
			Entry<String, String> entry = it.next();
			Bimp.drr.add(entry.getValue());
		}
 }
	@Override
	protected void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(ImageGridActivity.this, dataList,mHandler);
		dialog = new Dialog(this);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("数据上传");
		View view = View.inflate(this, R.layout.customerdialogcheckroll, null);
		bar = (ProgressBar) view.findViewById(R.id.customerdialog_pb);
		tip = (TextView) view.findViewById(R.id.customerdialog_tv);
		dialog.setContentView(view);

		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				bt.setText("完成" + "(" + count + ")");
			}
		});

		super.initView();
	}
	/**
	 * For each selected path, unflags the first adapter item with that imagePath. It then resets
	 * the adapter count, the selection map and Bimp.drr, so the grid redraws with nothing chosen.
	 */
	private void clearSelect(){
		for(Iterator<Entry<String, String>> it = adapter.map.entrySet().iterator(); it.hasNext(); ){
			Entry<String, String> entry = it.next();
			for(ImageItem item : adapter.dataList){
				if(item.imagePath.equals(entry.getKey())){
					item.isSelected = false;
				     break;		
				}
			}
		}
		adapter.setSelectTotal(0);
		adapter.map.clear();
		Bimp.drr.clear();
}
	/**
	 * Returns the text after the last '/': "/sdcard/DCIM/a.jpg" gives "a.jpg", and a path with no
	 * slash is returned whole, since lastIndexOf gives -1 and -1 + 1 is 0.
	 */
	private String getfile(int position){
    	return picurls.get(position).substring(picurls.get(position).lastIndexOf("/")+1);
	}
	private String getbytefileStream(int position) throws IOException {
		bytefileStream = new StringBuffer();
		boolean iscompress= false; 
		// Files over 1.0, in the unit FileSizeUtil uses for type 3, are compressed by
		// ImageCompressUtils with 512.0 before encoding; smaller ones are sent as they are.
		if(FileSizeUtil.getFileOrFilesSize(picurls.get(
				position),3)>1.0){
			//长宽不变 压缩大小
			ImageCompressUtils util = new ImageCompressUtils();  //压缩工具类
		if(Environment.getExternalStorageState() != "mounted"){ //判断sdcard是否存在
			util.setFilename(getFilesDir()+"/imagecompress"+getfile(position));
		}	
			util.compressImage(picurls.get(
					position),512.0, false);
			iscompress = true;
		}
		
	InputStream	is;
	// A compressed file is read from the internal-storage path built the same way as the one given
	// to setFilename; other files are read from the original path.
	if(iscompress)
		 is = new FileInputStream(getFilesDir()+"/imagecompress"+getfile(position));
		else 
	     is = new FileInputStream(picurls.get(
			position));// 定义一个特备好的输入流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();// 定义一个特备好的输出流，处理byte数组
		byte[] b = new byte[4096];
		// Copies the whole file into memory in 4096-byte reads until read returns -1.
		while (true) { // 开始接收文件
			int i = is.read(b);
			if (i == -1) {
				break;
			}
			baos.write(b, 0, i); // 将读取到的数据append到里面
		}
		// Flag 0 is Base64.DEFAULT, which also breaks lines every 76 characters: 3,000 bytes
		// become 4,000 characters plus the line breaks.
		byte[] b1 = Base64.encode(baos.toByteArray(), 0); // 将你要发送的byte数组转换为Base64编码的字符串形式
		Log.i(getClass().getSimpleName(), "" + b1.length); // 此时字符串形式的长度大概会是byte数组的1.3倍
		String content = new String(b1);
		bytefileStream.append(content);
		is.close();
		baos.close();
		return bytefileStream.toString();
	}

	/**
	 * 上传照片 到webservice
	 * @param pic
	 * @param bytefileStream
	 */
	private void uploadImage(String pic, String bytefileStream) {
			// The class id, company id and password come from the application object at the time
			// of each request.
			YouAnTongApp app = (YouAnTongApp) getApplication();

	        long oldtime = System.currentTimeMillis();
		String url = "https://service.example/AppService.asmx/FileUploadImage";
		RequestParams params = new RequestParams();
		params.addBodyParameter("ImagefileName", pic);
		params.addBodyParameter("byteFileStream", bytefileStream);
		params.addBodyParameter("classid", app.getClassid());//向webservice请求发送班级id号
		params.addBodyParameter("comid", app.getComid());//向webservice请求发送园所id号
		params.addBodyParameter("title", title);
		params.addBodyParameter("type", photoAlubmId); //区别上传图片给哪个相册
		params.addBodyParameter("lastman",lastman);
     	params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils = new HttpUtils();

		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			public void onFailure(HttpException error, String msg) {
				Log.i("ImageGridActivity", "上传失败" + msg);
				mHandler.sendEmptyMessage(UPLOADFAIL);
			}

			public void onSuccess(ResponseInfo<String> arg0) {
				// With three paths, successes move sendCount from 0 to 1 to 2; at 2, equal to size
				// - 1, it resets to 0 and completion is posted. Otherwise the next file is read
				// and encoded here and posted in turn.
				if (sendCount == picurls.size() - 1) {
					sendCount = 0;
					mHandler.sendEmptyMessage(UPLOADSUCCESS);
				} else {
					sendCount++;
					try {
						ImageGridActivity.this.bytefileStream = null;
						uploadImage(getfile(sendCount),
								getbytefileStream(sendCount));
					} catch (IOException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(UPLOADFAIL);
					}

				}
				// Measured from the start of this uploadImage call, after the next file has been
				// read and encoded when there is one.
				Log.i("ImageGridActivity", "上传时间：" + (System.currentTimeMillis() -oldtime));

			}
		});
	}

	@Override
	protected void onPause() {
		// Leaving the screen in upload mode empties Bimp.drr; an exception here, such as where
		// being null, is ignored.
		try {if(where.equals("uploadphoto"))
		     Bimp.drr.clear();
		}catch(Exception e){
			
		}
		Log.i("ImageGridActivity", "onpause");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.i("ImageGridActivity", "onstop");

		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.i("ImageGridActivity", "ondestroy");

		super.onDestroy();
	}
}
