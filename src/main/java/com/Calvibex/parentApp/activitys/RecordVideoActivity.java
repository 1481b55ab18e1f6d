/*
 * Shows a thumbnail of a recorded video given by its path and, on send, uploads it to the server
 * in two chained POSTs followed by a diary record. The click handler uploads the PNG-encoded
 * thumbnail first. Its success callback parses the returned URL and then uploads the Base64 video
 * bytes. The two URLs collect in newmoviename in that order, and circle limits the chain to one
 * follow-up upload. Outcomes reach the UI only through handler messages; on full success these
 * delete the local files, post the diary record and finish with result code 5.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.uploadpic.FileUtils;
import com.Calvibex.parentApp.utils.SdcardUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/** 
 *录制视频上传页 
 */
public class RecordVideoActivity extends BaseActivity {
	private  ImageView videopic;
	private  TextView sendvideo;
	private  EditText video_name;
	private  String moviename;//视频名称
	private  Bitmap bitmap;

	/**
	 * Local video file from the launching intent; it is read again for the video upload and
	 * deleted once both uploads succeed.
	 */
	private String path=null;
	
	
	//存储上传后返回的图片和视频地址
	private List<String> newmoviename=new ArrayList<>();
	
	/**
	 * Message codes for handler; each network callback reports through one of these so that
	 * toasts, the dialog and finish() run in handleMessage.
	 */
	protected static final int UPLOADSUCCESS = 3;
	
	protected static final int INSERTBABYPHOTOOK = 4;

	protected static final int INSERTTEACHERROWDIARYFAIL = 5;
	
	protected static final int UPLOADFAIL = 7;
	
	/**
	 * Counts follow-up uploads started from getResultImageUrl: 0 means only the thumbnail has been
	 * sent, 1 means the video upload has started and no further upload is chained.
	 */
	private int circle=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_video);
		videopic=(ImageView) findViewById(R.id.videopic);
		sendvideo=(TextView) findViewById(R.id.sendvideo);
		video_name=(EditText) findViewById(R.id.video_name);
		moviename=getIntent().getStringExtra("moviename");
		Intent  intent=getIntent();
		path=intent.getStringExtra("path");
		// The upload name is derived from the path, replacing any name read from the extra above.
		moviename=SdcardUtil.fileName(path);
		// Kept in a field because the send click re-encodes this same bitmap as the thumbnail
		// upload.
		bitmap=ThumbnailUtils.createVideoThumbnail(path, 1);
		videopic.setImageBitmap(bitmap);
		videopic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		sendvideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showProgressDialog("上传中...");
				// Reset before each attempt so a retry after a failure starts the chain again with
				// an empty URL list.
				circle=0;
				newmoviename.clear();
				try {  
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
                    // PNG is lossless, so the quality value 100 has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
                    byte[] byteArray = baos.toByteArray();  
                    final String content = new String(Base64.encode(byteArray,  
                            Base64.DEFAULT));  
                    // Handertype 0 marks the thumbnail upload; its success only starts the video
                    // upload and never reaches the diary step.
                    uploadImage(null, content,0);
                } catch (Exception e) { 
                    handler.sendEmptyMessage(UPLOADFAIL);
                    e.printStackTrace();  
                } 
			}

		});
	
	}
	/**
	 * Reads the whole video file at path into memory and returns it Base64-encoded, with the line
	 * breaks that Base64.DEFAULT adds; the input stream is closed even when reading throws.
	 */
	private  String getbytefileStream() throws Exception {
		StringBuffer bytefileStream = new StringBuffer();
		InputStream is = new FileInputStream(path);
		try {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int i;
		while ((i = is.read(b)) != -1) {
			baos.write(b,0, i);			
		}
		b=Base64.encode(baos.toByteArray(), Base64.DEFAULT);
		final String content=new String(b);
		bytefileStream.append(content);  
		baos.close();
		} finally {
			is.close();
		}
		return bytefileStream.toString();
	}
	/**
	 * 上传图片接口
	 * 
	 */
	private void uploadImage(String pic, final String bytefileStream,final int handertype) {
		// Callers passing null, as the thumbnail upload does, get the fixed name 123.png.
		if(pic==null){
			pic="123.png";
		}
		final String fpic=pic;
		YouAnTongApp app = (YouAnTongApp) getApplication();
		long timeStamp = System.currentTimeMillis();

		RequestParams params = new RequestParams("https://app2016.example/LBBService.asmx/DynamicUploadImage");
		params.addBodyParameter("ImagefileName", fpic);
		params.addBodyParameter("byteFileStream", bytefileStream);
		params.addBodyParameter("synnum", app.getPassword());
		x.http().post(params,new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				getResultImageUrl(result);
				// After the video upload (type 1) succeeds, the list holds the thumbnail and video
				// URLs, so its size is 2 and the diary insert may run; if parsing failed,
				// getResultImageUrl has already sent UPLOADFAIL and the size stays below 2.
				if(handertype==1 && newmoviename.size()>1){
					handler.sendEmptyMessage(UPLOADSUCCESS);
				}	
			
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();

				handler.sendEmptyMessage(UPLOADFAIL);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}

		});

	}

	/**
	 * Takes the text between the first [ and the last ] of the response, reads its imageurl field
	 * and appends it to newmoviename; for a response like [{"imageurl":"a.png"}] it adds a.png.
	 */
	protected void getResultImageUrl(String s) {
		String result = "";
		result = s.substring(s.indexOf("[") + 1, s.lastIndexOf("]"));
		try {
			JSONObject object = new JSONObject(result);
			String url = object.getString("imageurl");
			newmoviename.add(url);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(UPLOADFAIL);
			return;
		}
		// Only the first successful parse chains the video upload, moving circle from 0 to 1; a
		// JSON error returns before this point, so the chain stops after UPLOADFAIL.
		if (circle < 1) {
			circle++;
			try {
				uploadImage(moviename, getbytefileStream(),1);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(UPLOADFAIL);
			}
		}
	}
	/**
	 * Posts the diary record with type 3, the trimmed title and content url0|url1; index 0 is the
	 * thumbnail URL and index 1 the video URL, and the size check in uploadImage ensures both are
	 * present.
	 */
	private void insertTeacherGrowdiary() {
		YouAnTongApp app = (YouAnTongApp) getApplication();
		long timeStamp = System.currentTimeMillis();
		RequestParams params = new RequestParams(
				"https://app2016.example/LBBService.asmx/InsertBabyGrowdiary0415");
		params.addBodyParameter("babyid", app.getUid());
		params.addBodyParameter("type", "3");
		params.addBodyParameter("title", video_name.getText().toString().trim());
		params.addBodyParameter("content", newmoviename.get(0)+"|"+newmoviename.get(1));
		
		params.addBodyParameter("synnum", app.getPassword());
		x.http().post(params,new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				handler.sendEmptyMessage(INSERTBABYPHOTOOK);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handler.sendEmptyMessage(INSERTTEACHERROWDIARYFAIL);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}

		});
	}






	
	
	
	/**
	 * Created with the activity, so its messages are handled on the main thread where the views,
	 * dialog and finish() may be touched.
	 */
	Handler handler=new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOADSUCCESS:
				// Cleanup runs as soon as both uploads succeed, before the diary insert is
				// attempted.
				FileUtils.deleteDir();
				//删除视频文件
				FileUtils.deleteFile(path);
				insertTeacherGrowdiary();
				break;
			case INSERTBABYPHOTOOK:
				//显示结果
				YouAnTongApp.OldDynamicNumber++;
				Toast.makeText(RecordVideoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				dismissProgressDialog();//dismiss
				// Result code 5 tells the caller the upload completed; this is the only place in
				// this class that sets a result.
				setResult(5);
				finish();
				break;
			case INSERTTEACHERROWDIARYFAIL:
				Toast.makeText(RecordVideoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				dismissProgressDialog();//dismiss
				break;
			case UPLOADFAIL:
				Toast.makeText(RecordVideoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				dismissProgressDialog();//dismiss
				break;
			}
		};
	};

	  @Override  
	  protected void onDestroy() {  
	    
	    super.onDestroy();  
	    System.out.println("onDestory()");  

	  }  
}
