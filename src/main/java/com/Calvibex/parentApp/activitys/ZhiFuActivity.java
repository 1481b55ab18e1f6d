/*
 * Top-up screen that shows the wallet balance and starts a payment. The balance is fetched in
 * onResume, so it loads on first show and again each time the user returns to this screen.
 * Pressing pay checks the entered amount, multiplies it by 100 and passes it to addBill. Only an
 * exact "ok" reply to that bill goes on to create an IWXAPI and send a PayReq, and if the send is
 * refused the balance is read again.
 */
package com.Calvibex.parentApp.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 钱包充值（微信支付）：先登记充值账单，再交给微信支付；回到本界面时重新读取余额
 */
public class ZhiFuActivity extends BaseActivity {
	private YouAnTongApp app;
	private TextView zfMoney;
	private EditText et_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhifu);
		app = (YouAnTongApp) getApplication();
		((TextView) findViewById(R.id.zfTitle)).setText(getIntent().getStringExtra("name"));
		zfMoney = (TextView) findViewById(R.id.zfMoney);
		et_money = (EditText) findViewById(R.id.et_money);
		findViewById(R.id.zfPay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = et_money.getText().toString().trim();
				// Empty input is tested first, so parseFloat never sees an empty string; zero and
				// negative amounts get the same prompt.
				if (TextUtils.isEmpty(money) || Float.parseFloat(money) <= 0) {
					ToastUtil.showText(ZhiFuActivity.this, "请输入充值金额");
				} else {
					// Rounds the amount times 100 to an int: 12.5 becomes 1250.
					addBill(Math.round(Float.parseFloat(money) * 100));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMoney();
	}

	private void getMoney() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("n_id", app.getN_id());
		params.addBodyParameter("synnum", app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, YouAnTongApp.GetMoney0418, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showText(ZhiFuActivity.this, "网络异常，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Drops everything up to the first '>', then keeps the text between the next '>'
				// and the last '<': <?xml ...?><string>12.50</string> shows 12.50.
				result = result.substring(result.indexOf(">") + 1);
				zfMoney.setText("当前余额：￥" + result.substring(result.indexOf(">") + 1, result.lastIndexOf("<")));
			}
		});
	}

	/** 登记充值账单（微信支付的金额以分计），成功后调起微信支付 */
	private void addBill(int fen) {
		showProgressDialog("");
		RequestParams params = new RequestParams();
		// The bill id is n_id, a 14-digit timestamp down to the second, then the current
		// milliseconds mod 1000 with no zero padding, so 7 ms appends "7" rather than "007".
		params.addBodyParameter("ddid", app.getN_id() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ System.currentTimeMillis() % 1000);
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getN_id());
		params.addBodyParameter("spid", "0");
		params.addBodyParameter("spmc", "钱包充值");
		params.addBodyParameter("money", fen + "");
		params.addBodyParameter("spnote", "微信充值");
		params.addBodyParameter("zffs", "wx");
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://pay.mall.example/AddBill.aspx", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				ToastUtil.showText(ZhiFuActivity.this, "网络异常，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				// Only the exact body "ok" counts as a registered bill; anything else stops before
				// any payment request.
				if (!"ok".equals(responseInfo.result)) {
					ToastUtil.showText(ZhiFuActivity.this, "订单提交异常!");
					return;
				}
				IWXAPI api = WXAPIFactory.createWXAPI(ZhiFuActivity.this, null);
				// sendReq returns false when the request could not be handed to the payment app;
				// the balance is then refreshed so the screen shows the current value.
				if (!api.sendReq(new PayReq())) {
					ToastUtil.showText(ZhiFuActivity.this, "充值未完成");
					getMoney();
				}
			}
		});
	}
}
