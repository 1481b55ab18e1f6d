/*
 * Lets a logged-in user change their password. saveChange() checks that the three fields are
 * filled and that the new and confirmation passwords match, then submit() posts the old and new
 * password with the stored login id to the service. On a success reply it clears auto-login, opens
 * the login page and broadcasts "unlogin"; any other reply only shows a toast.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
 * 修改密码
 *
 */
public class ChangePwdActivity extends Activity{
	private EditText oriPwd,newPwd,conPwd;
	private YouAnTongApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_me_change_pw);
		initView();
		// initView() must run first because it assigns app; the activity is registered with the
		// application here and removed in onDestroy.
		app.addActivity(this);
	}
	private void initView(){
		oriPwd=(EditText) findViewById(R.id.orpwd);
		newPwd=(EditText) findViewById(R.id.npwd);
		conPwd=(EditText) findViewById(R.id.conpwd);
		oriPwd.requestFocus();
		app=(YouAnTongApp) getApplication();
	}
	//隐藏输入框跳自动弹出的键盘
	public void hidesoft(View view){
		InputMethodManager imm=(InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(oriPwd.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(newPwd.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(conPwd.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	public void saveChange(View v){
		// Emptiness is checked on trimmed text, so a field of only spaces is rejected.
		if (TextUtils.isEmpty(oriPwd.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "原密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPwd.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "新密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(conPwd.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.equals(conPwd.getText(), newPwd.getText())){
			submit(oriPwd.getText().toString(),newPwd.getText().toString());
		}else{
			Toast.makeText(getApplicationContext(), "两次输入的密码不一样请重新输入", Toast.LENGTH_SHORT).show();
		}
	}
	private void submit(String oriPwd,String newPwd){
		RequestParams params = new RequestParams();
		// Login id comes from the "LoginActivity" preferences; if it is absent an empty string is
		// sent.
		params.addBodyParameter("loginid", getSharedPreferences("LoginActivity", this.MODE_PRIVATE).getString("username", ""));
		params.addBodyParameter("oldpassword", oriPwd);
		params.addBodyParameter("newpassword", newPwd);
		params.addBodyParameter("synnum", app.getPassword());
		
		HttpUtils httpUtils=new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST,"http://app.example/LBBService.asmx/UpdateUserPassword", params, new RequestCallBack<String>(){
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result=responseInfo.result;
					String s2="";
					try{
						// Takes the text of the reply's XML element: skips past the first ">" (the
						// XML declaration) and the second (the opening tag), then cuts before the
						// last "<" (the closing tag). If the reply lacks these markers the
						// exception leaves s2 empty, which counts as failure below.
						String s1=result.substring(result.indexOf(">")+1);
						s1=s1.substring(s1.indexOf(">")+1);
						s2=s1.substring(0,s1.lastIndexOf("<"));
					}catch(Exception e){
					}
					Log.i("ChangePwdActivity", "s2:" + s2);
					// Only this exact success message from the service counts as success.
					if (s2.equals("修改成功！")) {
						Toast.makeText(getApplicationContext(), "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
						// Clears auto-login so the login page that opens next asks for the new
						// password.
						writePreaference();
						stopActivity(0);
					}else{
						Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(getApplicationContext(), "访问服务器失败", Toast.LENGTH_SHORT).show();
				}
			});
	}
		public void back(View v){
			stopActivity();
		}
		
		private void stopActivity(){
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
		}
		//跳转到登录页并通知退出登录
		private void stopActivity(int resultCode){
			// Opens the login page, closes this one, then broadcasts "unlogin"; resultCode is not
			// used.
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
			sendBroadcast(new Intent("unlogin"));
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key closes the page with the same slide animation as the back button; other
			// keys keep default handling.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				stopActivity();
				break;

			default:
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		private void writePreaference(){
			SharedPreferences sPreferences=getSharedPreferences("LoginActivity", MODE_APPEND);
			SharedPreferences.Editor editor=sPreferences.edit();
			// Turns off auto-login in the same preferences file the login id is read from.
			editor.putBoolean("autoLoginSuccess", false);
			editor.commit();
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YouAnTongApp app=(YouAnTongApp) getApplication();
		// Pairs with app.addActivity in onCreate.
		app.removeActivity(this);
	}
}
