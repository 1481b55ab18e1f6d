/*
 * Resets a password after the forgotten-password step: the account id and mobile number come from
 * the starting intent, the two typed passwords are checked, and the new one is POSTed with them to
 * a web service. A reply containing the success text opens the login screen with a name extra and
 * closes this screen; any other reply or a failed request shows a failure toast.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * 忘记密码二级页面，修改密码 (重置密码)
 * 
 */
public class ToChangePwdActivity extends Activity {

	private EditText npwd, cpwd;
	private SharedPreferences preferences;
	private String loginid, mobile,// 帐号，电话
			newpassword;// 新密码

	private final String changepw = "http://api.school.example/Service.asmx/UpdateUserByMobile";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fogetpwtochang);
		npwd = (EditText) findViewById(R.id.npwd);
		cpwd = (EditText) findViewById(R.id.conpwd);
		Intent it = getIntent();
		loginid = it.getStringExtra("loginid");
		mobile = it.getStringExtra("mobile");
		preferences = getSharedPreferences("LoginActivity", Context.MODE_APPEND);
	}
	public void onClick(View view){
  	  //通过id判断哪一个按钮被按
  	  	switch(view.getId()){
  	  		case R.id.back:
  	  			stopActivity();
  	  			break;
  	  		case R.id.btn_saveChange://保存修改密码
  	  		// Both fields must be non-empty and equal as typed; only the first is sent, trimmed,
  	  		// so surrounding spaces count in the match but are not stored.
  	  		if (TextUtils.isEmpty(npwd.getText()) || TextUtils.isEmpty(cpwd.getText())) {
				Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.equals(npwd.getText(), cpwd.getText())) {
				newpassword = npwd.getText().toString().trim();
				changepwd();
			} else {
				Toast.makeText(getApplicationContext(), "两次输入不一样", Toast.LENGTH_SHORT).show();
			}
  	  		
  	  			break;
  	  	}
  	}
	/**
	 * 修改密码
	 */
	private void changepwd() {
		YouAnTongApp application = (YouAnTongApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginid", loginid);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("newpassword", newpassword);
		params.addBodyParameter("synnum", "");
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, changepw, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "修改失败，请确认网络已连接", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				// Success is detected only by this text appearing anywhere in the reply.
				if (result.contains("修改成功！")) {
					Intent i = new Intent(ToChangePwdActivity.this, LoginActivity.class);
					i.putExtra("name", "成功");
					startActivity(i);
					finish();
					Toast.makeText(getApplicationContext(), "修改密码成功，请重新登录", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Shared by the back button and the back key, so both close the screen with the same slide
	 * animation.
	 */
	private void stopActivity() {
		ToChangePwdActivity.this.finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}
}
