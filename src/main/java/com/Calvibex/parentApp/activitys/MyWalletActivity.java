/*
 * Wallet screen that shows the account balance and links to recharge, transaction details and
 * pay-password setup. getMoney posts the user's n_id and password and writes the parsed balance
 * into tv_money. It runs in onCreate and again in onRestart, so the balance refreshes after
 * returning from any linked screen. The static instance field exposes the live activity to other
 * code until it is destroyed.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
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
 * 我的钱包
 *
 */
public class MyWalletActivity extends Activity {

	private YouAnTongApp app;
	private TextView tv_money;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this object, so
	 * destroying an older copy never clears a newer one.
	 */
	public static Activity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet);
		
		app = (YouAnTongApp) getApplication();
		tv_money = (TextView) findViewById(R.id.tv_money);
		app.addActivity(MyWalletActivity.this);
		instance = this;
		// 获取账户总余额
		getMoney();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		getMoney();
	}
	/**
	 * Dispatches clicks by view id; recharge opens ZhiFuActivity with the name extra "钱包充值".
	 */
	public void click(View v){
		switch (v.getId()) {
		case R.id.walletBack:
			finish();
			break;
		case R.id.chongzhi:
			Intent intent = new Intent(this, ZhiFuActivity.class);
			intent.putExtra("name", "钱包充值");
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		case R.id.study:
			Intent intent1 = new Intent(this, WalletDetailsActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		case R.id.setting:  //设置支付密码
			Intent intent2 = new Intent(this, SettingPayPswActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: getMoney @description: 获取账户总余额 @return void @throws
	 */
	private void getMoney() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("n_id", app.getN_id());
		params.addBodyParameter("synnum", app.getPassword());
		// Uses a 30000 ms timeout for this request.
		HttpUtils httputils = new HttpUtils(30000);
		httputils.send(HttpRequest.HttpMethod.POST, YouAnTongApp.GetMoney0418, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(MyWalletActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							// Drops everything up to the first '>', then keeps the text between
							// the next '>' and the last '<'. "<?xml ...?><string>25.00</string>"
							// becomes "<string>25.00</string>" and then "25.00". Input without
							// these markers throws inside substring, which is caught and reported
							// as a failed balance.
							result = result.substring(result.indexOf(">")+1);
							result = result.substring(result.indexOf(">")+1,result.lastIndexOf("<"));
							tv_money.setText(result);
						} catch (Exception e) {
							Toast.makeText(MyWalletActivity.this, "获取余额失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request code 1 closes the wallet, whatever the result code.
		if(requestCode == 1){
			finish();
		}
		}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeActivity(this);
		// The app reference is dropped after this activity is unregistered from the application.
		app = null;
		if (instance == this) {
			instance = null;
		}
	}
}
