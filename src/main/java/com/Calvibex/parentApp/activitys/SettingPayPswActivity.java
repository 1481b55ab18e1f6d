/*
 * Drives the pay-password flow by swapping fragments in one container according to a flag fetched
 * from the server. onCreate starts GetISSetPayPwd and shows the first fragment. onChange, the
 * ChangePswListener callback handed to each fragment's constructor, reads isSetPsw to choose the
 * next step. With a password already set, the user goes through code verification and then the
 * second fragment as a reset; without one, the user goes straight to the second fragment to set
 * it. Each replace is added to the back stack, and pswTitle follows the current step.
 */
package com.Calvibex.parentApp.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.fragments.SetPswFirstFragment;
import com.Calvibex.parentApp.fragments.SetPswSecondFragment;
import com.Calvibex.parentApp.fragments.TestNumberFragment;
import com.Calvibex.parentApp.myinterface.ChangePswListener;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 设置支付密码界面
 * 
 * @see android.support.v4.app.FragmentActivity
 * @see com.Calvibex.parentApp.myinterface.ChangePswListener
 */
public class SettingPayPswActivity extends FragmentActivity implements ChangePswListener{

	private FrameLayout fragContainer;
	private ImageView back;//返回按钮
	private TextView pswTitle;//支付密码状态
	
	private SetPswFirstFragment setpswFirstFragment;
	private SetPswSecondFragment setpswSecondFragment;
	private TestNumberFragment testNumberFragment;
	
	private FragmentTransaction transaction; 
	/**
	 * Filled in asynchronously by GetISSetPayPwd: 1 means a password exists, 0 means none, 3 means
	 * the request failed. It reads -1 until the response arrives.
	 */
	private int isSetPsw = -1;//判断是否有支付密码状态
	private YouAnTongApp app;
	/**
	 * Stored when onChange gets a non-empty response while a password exists. It is later passed
	 * to the second fragment as "card".
	 */
	private String idCard;//身份证号


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingpsw);
		fragContainer = (FrameLayout) findViewById(R.id.fragContainer);
		back = (ImageView) findViewById(R.id.pswBack);
		pswTitle = (TextView) findViewById(R.id.pswTitle);
		pswTitle.setText("设置支付密码");
		app = (YouAnTongApp) getApplication();
		// The request runs alongside fragment setup, so onChange can arrive before isSetPsw is
		// known; that case only shows a toast.
		GetISSetPayPwd();

		// Each fragment receives this activity as its ChangePswListener.
		setpswFirstFragment = new SetPswFirstFragment(this);
		setpswSecondFragment = new SetPswSecondFragment(this);
		testNumberFragment = new TestNumberFragment(this);
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragContainer, setpswFirstFragment);
		transaction.commit();
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingPayPswActivity.this.finish();
				overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			}
		});
	}

	// 实现回调方法
	@Override
	public void onChange(String respons, String type) {
		//判断是否有支付密码
		if(isSetPsw == -1){
			// 支付密码状态尚未返回
			ToastUtil.showText(SettingPayPswActivity.this,"正在获取支付密码状态，请稍候");
			return;
		}
		// With a password set, an empty response returns from verification to the reset screen,
		// using the stored idCard and type "1". A non-empty response is kept as the ID number and
		// leads to verification. An isSetPsw of 3, which is set on request failure, falls to the
		// final else and finishes the activity.
		if(isSetPsw == 1){
			// 有支付密码为1的情况
			
			if(TextUtils.isEmpty(respons)){ //为空,从第二个再次进入设置密码界面
			
				pswTitle.setText("重置密码");
				Bundle b = new Bundle();
				b.putString("card", idCard);
				b.putString("type", "1");
				setpswSecondFragment.setArguments(b);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragContainer, setpswSecondFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}else{
				// 获取身份证号后转到发送验证码界面
				pswTitle.setText("输入验证码");
				idCard = respons;
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragContainer, testNumberFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}else if(isSetPsw == 0){
			// 用户未设置密码，进入设置密码界面
			pswTitle.setText("设置密码");
			// Without a password, the response itself becomes the card value, and type is "0".
			Bundle b = new Bundle();
			b.putString("card", respons);
			b.putString("type", "0");
			setpswSecondFragment.setArguments(b);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragContainer, setpswSecondFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}else{
			
			// 其他状态直接关闭整个Activity
			finish();
		}
	}

	private void GetISSetPayPwd() {
		RequestParams params = new RequestParams();
		// Posts uid and synnum from the application object; the reply sets isSetPsw.
		params.addBodyParameter("uid",app.getN_id());
		params.addBodyParameter("synnum",app.getPassword());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/AppService.asmx/GetISSetPayPwd", params , new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showText(SettingPayPswActivity.this,"出现未知异常！");
				// Setting 3 makes the next onChange finish the activity.
				isSetPsw = 3;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				String respons = "";
				try {
					//去掉返回的xml格式位置
					result = result.substring(result.indexOf(">") + 1);
					result = result.substring(result.indexOf(">") + 1, result.lastIndexOf("<"));
					respons = result;
				} catch (Exception e) {
				}
				
				// Only an exact "1" counts as having a password. An empty reply, a failed parse or
				// any other value all become 0.
				if(!respons.equals("1")){
					// 无支付密码

					isSetPsw = 0;
				}else{
					// 有支付密码
					isSetPsw = 1;
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the whole activity here before the key is passed on to super.
		case KeyEvent.KEYCODE_BACK:
			// 关闭Activity
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);

	}
}
