/*
 * Lets the user compose a BBS theme from a title and content and posts it to the AddBBS web
 * service. sendnewSpeech first checks both fields. If one is empty, it shows a toast and focuses
 * the first empty field. Otherwise it builds a POST from the two fields plus user and class values
 * held by the application object, and sends it asynchronously with xUtils HttpUtils. On success it
 * sets result code 1 and closes with the slide-out animation that back and the Back key also use.
 * The activity registers itself with the application in onResume and unregisters in onDestroy.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class BBSSendActivity extends Activity{
	/**
	 * Endpoint that receives the form-encoded POST built in sendnewSpeech.
	 */
	private static final String AddBBS = "https://api.example/LBBService.asmx/AddBBS";
	private EditText title;
	private EditText content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_bbs_theme);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on every return to the foreground, so addActivity may be called more than
		// once for this instance.
		YouAnTongApp app = (YouAnTongApp)getApplication();
		app.addActivity(this);
	}
	private void initView() {
		title = (EditText) findViewById(R.id.bbs_send_title);
		content = (EditText) findViewById(R.id.bbs_send_content);
	}

	public void back(View v){
		stopActivity();
	}
	public void sendnewSpeech(View v){
		Log.i("BBSSendActivity","dianjifasong");
		// The title is checked first, so when both fields are empty only the title message appears
		// and the title gets focus.
		if(TextUtils.isEmpty(title.getText())||TextUtils.isEmpty(content.getText())){
			if(TextUtils.isEmpty(title.getText())){
				Toast.makeText(getApplicationContext(), "标题不能为空", Toast.LENGTH_SHORT).show();
				title.requestFocus();
			}else{
				Toast.makeText(getApplicationContext(), "内容并不能为空", Toast.LENGTH_SHORT).show();
				content.requestFocus();
			}
		}else{
			YouAnTongApp app = (YouAnTongApp)getApplication();
			RequestParams params = new RequestParams();
			params.addBodyParameter("Title", title.getText().toString());
			params.addBodyParameter("Content", content.getText().toString());
			params.addBodyParameter("AuthorID", app.getUid());
			params.addBodyParameter("Author", app.getUname());
			// The user flag is turned into a string by concatenation, because these body
			// parameters are passed as strings.
			params.addBodyParameter("Addutype", app.getUserflag()+"");
			params.addBodyParameter("ClassID", app.getClassid());
			params.addBodyParameter("ComID", app.getComid());
			params.addBodyParameter("Addip", "");
			params.addBodyParameter("synnum", app.getPassword());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST,AddBBS , params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Toast.makeText(getApplicationContext(), "发布主题成功", Toast.LENGTH_SHORT).show();
					// Result code 1 tells the calling activity that a new theme was posted. On
					// failure the screen stays open with its text, so the user can send again.
					setResult(1);
					stopActivity();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(getApplicationContext(), "发布主题失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	private void stopActivity(){
		finish();
		// Must come right after finish() to replace the default exit animation.
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// stopActivity runs before the key event is also passed on to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		YouAnTongApp app = (YouAnTongApp)getApplication();
		app.removeActivity(this);
	};
}
