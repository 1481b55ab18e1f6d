/*
 * Shows a full-screen splash screen, asks the server for an advertisement image, then moves on to
 * the next screen after a delay. init sets up the views, image loader options and preferences,
 * then getGgImg posts a request; both success and failure send message 1 to the handler. The
 * handler turns the returned stop time into a delay, shows the ad with a skip button and an
 * optional link, then schedules a move to TableActivity (when a saved LoginInfo matches the stored
 * uid) or to LoginActivity. The skip button and onDestroy both clear pending handler callbacks so
 * that a delayed start cannot fire afterwards.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.LoginInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	private LinearLayout welcome;
	private ImageView welcomeup,welcomedown;
	private SharedPreferences preferences;
	private Intent postIntent;
	private String username,pwd,uid;
	private DbUtils db;
	private int stoptime;
	private int isNewMessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window myWindow = this.getWindow();
        myWindow.setFlags(flag, flag);
        setContentView(R.layout.layout_welcome);
       getDefaultDisplayScreenSize();
        init();
    }
    private Handler handler = new Handler()
  	{
  		@Override
  		public void handleMessage(Message msg) {
  			switch (msg.what) {
  			case 1:
				

			// An empty time means the server sent no entry, so the delay falls back to 3000 ms; a
			// stop time of "5" gives 5000 ms.
			if(!time.equals(""))
			{
				stoptime = Integer.parseInt(time)*1000;
			}else
			{
				stoptime = 3000;
			}
			if(!imageUrl.equals(""))
			{
				
				// The skip button becomes visible only once the ad image has loaded. Tapping the
				// image then opens httpurl with a VIEW intent, but only when a link was supplied.
				loader.displayImage(imageUrl, welcomeup, options,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
			
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						pase.setVisibility(View.VISIBLE);	
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(!httpurl.equals(""))
								{
									Intent mIntent = new Intent();
									mIntent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(httpurl);
									mIntent.setData(content_url);
									WelcomeActivity.this.startActivity(mIntent);
								}
								
							}
						});
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
			 username = "";
				if(!TextUtils.isEmpty(username))
				{
					// The uid is read from preferences under a key equal to the username, with ""
					// when none is stored.
					uid = preferences.getString(username, "");
		    try {
				// The shared DbUtils lives on the application object and is created there on first
				// use.
				db = ((YouAnTongApp)getApplication()).db;
				if(db==null)
				{
					((YouAnTongApp)getApplication()).createDbUtil();
					db = ((YouAnTongApp)getApplication()).db;
				}
				System.out.println(getFilesDir()+"/"+uid);
				// A matching LoginInfo row restores the session through setApplication and leads
				// to TableActivity. With no match, postIntent (LoginActivity) is started after
				// stoptime.
				LoginInfo info = db.findFirst(Selector.from(LoginInfo.class).where("uid", "=", uid));
				if(info!=null)
				{
					setApplication(info);
				}else
				{
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// postIntent is null once the skip button was pressed, so a second
							// LoginActivity is not started.
							if(postIntent!=null)
							{
								startActivity(postIntent);
								WelcomeActivity.this.finish();
								overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
							}
							
						}
					}, stoptime);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
				}else
				{
	               handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
							startActivity(intent);
							WelcomeActivity.this.finish();
							overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
						}
					}, stoptime);
				}
				
				break;
  			}
  		}
  	};
    
  	@Override
    protected void onResume() {
    	super.onResume();
    	
  	}
    private void init(){
    	// Crash reporting is started before anything else in the screen runs.
    	CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);  
    	  
		// Only the value 1 sets YouAnTongApp.b to 1. A missing extra, or any other value such as
		// 2, sets it to 0.
		isNewMessage = getIntent().getIntExtra("touchuan", 0);
		if(isNewMessage == 1)
		{
			YouAnTongApp.b = 1;
		}else
		{
			YouAnTongApp.b = 0;
		}
		
    	welcomeup = (ImageView) findViewById(R.id.welcomeup);
    	welcomedown = (ImageView) findViewById(R.id.welcomedown);
    	try {
    		// Any exception from loading the lower image is swallowed, so init still reaches the
    		// request below.
    		welcomedown.setImageResource(R.drawable.welcomedwon);
		} catch (Exception e) {
		}
    	
    	pase = (ImageView) findViewById(R.id.pase);
    	pase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postIntent = null;
				 // This cancels the delayed navigation that is already queued, so the login screen
				 // opens only once.
				 handler.removeCallbacksAndMessages(null);
				Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}
		});
    	initImageLoader();
    	 postIntent = new Intent(WelcomeActivity.this,LoginActivity.class);
    	 setHeaderWidth();
    	 // preferences must be assigned before getGgImg, because the handler reads it when message
    	 // 1 arrives.
    	 preferences = getSharedPreferences("LoginActivity", MODE_PRIVATE);
    	 getGgImg();
    } 
    private DisplayImageOptions options;
    private ImageLoader  loader;
    private void initImageLoader()
    {
    	loader = ImageLoader.getInstance();
		// RGB_565 uses 2 bytes per pixel instead of 4, and the displayer fades the ad in over 1000
		// ms.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(1000))
		.build();
    }
   /**
    * An empty string means the server did not supply that value; the handler checks each one with
    * equals("").
    */
   private String imageUrl = "",httpurl = "",time="";
   private Bitmap bm;
    private ImageView pase;
private void getGgImg()
{
	RequestParams params = new RequestParams();
	params.addBodyParameter("type", "2");
	HttpUtils httpUtils = new HttpUtils();
	httpUtils.send(HttpRequest.HttpMethod.POST,YouAnTongApp.GetGgImg,params,new RequestCallBack<String>() {
		

		@Override
		public void onFailure(HttpException arg0, String arg1) {
		handler.sendEmptyMessage(1);
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			java.lang.String result=responseInfo.result;
			try {
				// The outer braces are stripped, so {"data":[{...}]} becomes "data":[{...}]. With
				// no braces, substring(0, -1) throws and result becomes "".
				result = result.substring(result.indexOf("{")+1, result.lastIndexOf("}"));
			} catch (Exception e) {
				result = "";
			}
			
			if(result.indexOf("[")!=-1)
			{
				// Cutting from the first "[" leaves the JSON array text, e.g. [{...}].
				result = result.substring(result.indexOf("["));
				try {
					JSONArray array = new JSONArray(result);
					// Each entry overwrites the three fields, so the last entry in the array is
					// the one used.
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						imageUrl = object.getString("imgurl");
						httpurl = object.getString("httpurl");
						time = object.getString("stoptime");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			// Message 1 is sent even when parsing found nothing, so the splash screen still moves
			// on with the defaults.
			handler.sendEmptyMessage(1);
		}
	});
		
	
}
private void setApplication(LoginInfo loginInfo)
{
	YouAnTongApp app = (YouAnTongApp) getApplication();
	app.setClassid(loginInfo.getClassid());
	app.setComid(loginInfo.getComid());
	app.setImageUrl(loginInfo.getImageurl());
	app.setSex(loginInfo.getSex());
	app.setUid(loginInfo.getUid());
	app.setUname(loginInfo.getUname());
	app.setClassname(loginInfo.getClassname());
	app.setComName(loginInfo.getComName());
	// userflag is stored as a string in LoginInfo and converted to an int here.
	app.setUserflag(Integer.parseInt(loginInfo.getUserflag()));
	// This uses the same stoptime delay as the login path, so the ad stays on screen for the full
	// time either way.
	handler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			Intent intent = new Intent(WelcomeActivity.this,TableActivity.class);
			startActivity(intent);
			WelcomeActivity.this.finish();
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
		}
	}, stoptime);
}
	void getDefaultDisplayScreenSize(){
	
		DisplayMetrics dm = new DisplayMetrics();
		// These metrics are only logged and are not stored anywhere.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidthDip = dm.widthPixels;//屏幕宽（像素，如：3200px）
		int screenHeightDip = dm.heightPixels;//屏幕高（像素，如：1205px）
		float screenDensity =dm.density;//屏幕密度（像素比例：[4.8]）
		int densityDpi =dm.densityDpi;//屏幕密度（每寸像素：[320]）
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		
		Log.e(this.getClass().getSimpleName(),"screenWidthDip="+screenWidthDip+"; screenHeightDip="+screenHeightDip);
		Log.e(this.getClass().getSimpleName(),"屏幕密度（像素比例="+screenDensity+"; 屏幕密度（每寸像素="+densityDpi);
	}
	/** 设置头部宽度 **/
	public void setHeaderWidth() {
		YouAnTongApp app = (YouAnTongApp) getApplication();
		Display display = getWindowManager().getDefaultDisplay();
		// The header width is one seventh of the display width in pixels, using integer division:
		// 1080 gives 154.
		app.sethWidth(display.getWidth() / 7);
	}
	@Override
protected void onDestroy() {
	super.onDestroy();
	// Removing all callbacks and messages keeps a delayed runnable from starting an activity after
	// this one is destroyed.
	handler.removeCallbacksAndMessages(null);
	if(bm!=null)
	{
		bm.recycle();
	}
}
}
