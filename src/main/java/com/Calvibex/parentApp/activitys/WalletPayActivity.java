/*
 * Runs a wallet payment for one order whose amount, order id and goods arrive as intent extras.
 * Each time the screen resumes it fetches the wallet balance and whether a payment password is
 * set, and it shows the password grid only when the server reports one. When the grid is full, the
 * balance saved by the balance request is checked against the amount due. The password is then
 * encrypted with the user id and a time cut from the order id, and posted with the order id. The
 * server's reply goes through a Handler, which on success updates cart and membership state on the
 * app object and opens the result screen.
 */
package com.Calvibex.parentApp.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.SellerBranch;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.Calvibex.parentApp.passwordgridview.GridPasswordView;
import com.Calvibex.parentApp.passwordgridview.ImeDelBugFixedEditText;
import com.Calvibex.parentApp.passwordgridview.PasswordType;
import com.Calvibex.parentApp.utils.Lbbsignutil;
import com.Calvibex.parentApp.utils.Timeutil;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class WalletPayActivity extends BaseActivity {
	/**
	 * Handler message code for the payment reply; the password-state message uses the literal 5,
	 * so the two codes must stay distinct.
	 */
	private static final int PAYRESULT = 2;
	private GridPasswordView edit_password;
	private TextView walletMoney, tv_payMoney, tv;
	private ImageView walletIcon;
	private YouAnTongApp app;
	private String needPay;
	private String encryptedPsw;
	private String ddid;
	private SellerItem item;
	private SellerBranch good;
	/**
	 * Fourteen characters cut from ddid after the user-id prefix, or "1" if that cut fails; used
	 * both as encryption input and as the time shown on the result screen.
	 */
	private String nowTime;
	private String name;
	/**
	 * Set only when a balance reply parses; until then it is null, which onInputFinish treats as
	 * not enough money.
	 */
	private String myMoney;
	private ImageView wpBack;
	private boolean isSetPsw;
	private List<SellerBranch> goods;
	private StringBuilder cartIds;
	private String spid;
	private ImeDelBugFixedEditText mInputView;
	private RelativeLayout rl_wallet;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window instead of resizing the layout when the keyboard opens for the password
		// grid.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_walletpay);
		app = (YouAnTongApp) getApplication();
		// Registers with the app's activity lists; onDestroy removes the activity from both lists,
		// so these calls must stay paired.
		app.addActivity(this);
		app.addSellerActivity(this);
		cartIds = new StringBuilder();
		edit_password = (GridPasswordView) findViewById(R.id.edit_password);
		tv = (TextView) findViewById(R.id.tv);
		// 接收支付所需金额
		needPay = getIntent().getStringExtra("needPay");
		// 接收订单号
		ddid = getIntent().getStringExtra("ddid");
		// 所买商品信息
		item = (SellerItem) getIntent().getParcelableExtra("item");
		// 所买商品
		good = (SellerBranch) getIntent().getParcelableExtra("good");
		// 接收成功界面需要显示的商品名称
		name = getIntent().getStringExtra("name");
		// May be null when the purchase did not pass a goods list; the handler checks for null
		// before each use.
		goods = getIntent().getParcelableArrayListExtra("goodsbuy");
		spid = getIntent().getStringExtra("spid");
		// Must run after the extras are read, since it formats needPay and derives nowTime from
		// ddid.
		initViews();
	}

	private void initViews() {
		walletMoney = (TextView) findViewById(R.id.walletMoney);
		tv_payMoney = (TextView) findViewById(R.id.tv_payMoney);
		walletIcon = (ImageView) findViewById(R.id.walletIcon);
		wpBack = (ImageView) findViewById(R.id.wpBack);
		rl_wallet = (RelativeLayout) findViewById(R.id.rl_wallet);
		edit_password.setPasswordType(PasswordType.NUMBER);
		edit_password.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String psw) {
			}

			@Override
			public void onInputFinish(String psw) {
				// needPay must parse as a number. Example: needPay "12.50" and myMoney "10.00"
				// gives 12.5 > 10, so the grid is cleared and the toast is shown.
				if (TextUtils.isEmpty(myMoney) || Float.parseFloat(needPay) > Float.parseFloat(myMoney)) {
					edit_password.clearPassword();
					ToastUtil.showText(getApplicationContext(), "您的钱包余额不足！");
				} else {
					// The dialog is dismissed by startPay's failure callback or by the handler's
					// PAYRESULT case.
					showProgressDialog("支付中..");
					// nowTime was set in initViews, so it is ready before any input can finish.
					encryptedPsw = Lbbsignutil.Encrypt(app.getN_id(), psw, nowTime);

					if (!TextUtils.isEmpty(encryptedPsw)) {
						startPay(ddid, encryptedPsw);
					}
				}
			}
		});
		wpBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			}
		});
		// Opens the top-up screen; when the user comes back, onResume reloads the balance.
		rl_wallet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WalletPayActivity.this, ZhiFuActivity.class);
				i.putExtra("name", "钱包充值");
				i.putExtra("where", "1");
				startActivity(i);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}
		});
		tv_payMoney.setText("￥" + needPay);
		try {
			// Takes the 14 characters that follow the user id. Example: n_id "U7" and ddid
			// "U7ABCDEFGHIJKLMN99" give substring(2, 16) = "ABCDEFGHIJKLMN".
			nowTime = ddid.substring(app.getN_id().length(), app.getN_id().length() + 14);
		} catch (Exception e) {
			// Reached when ddid is null or shorter than the id plus 14 characters.
			nowTime = "1";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests run on every resume, so returning from top-up or password setup refreshes
		// the balance and the grid.
		getMoney();
		GetISSetPayPwd();
	}

	private void getMoney() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("n_id", app.getN_id());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httputils = new HttpUtils();
		httputils.send(HttpRequest.HttpMethod.POST, YouAnTongApp.GetMoney0418, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				walletMoney.setText("出现未知异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 注意：这里返回的String结果是xml格式，所以我们需要做一次字符串过滤
				String result = responseInfo.result;
				try {
					// Drops everything up to the first '>', then keeps the text between the next
					// '>' and the last '<'. Example: "<?xml ...?><string>25.00</string>" gives
					// "25.00".
					String aa = result.substring(result.indexOf(">") + 1);
					String money = aa.substring(aa.indexOf(">") + 1, aa.lastIndexOf("<"));
					walletMoney.setText("￥" + money);
					myMoney = money;
				} catch (Exception e) {
					walletMoney.setText("出现未知异常");
				}
			}
		});
	}

	/**
	 * Posts the comma-joined cart ids with type "1"; the parsed reply does not change state, and
	 * both callbacks only close the dialog.
	 */
	private void updateCarts(String id) {
		showProgressDialog("");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("type", "1");
		String finalUrl = "http://app.wallet-service.example/LBBService.asmx/UpdateGoods";

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, finalUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				String value = "";
				try {
					String aa = result.substring(result.indexOf(">") + 1);
					value = aa.substring(aa.indexOf(">") + 1, aa.lastIndexOf("<"));
				} catch (Exception e) {
				}
				if (value.equals("1")) {

				} else {

				}
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Sends the raw reply body to the handler, where it is compared as whole text against the
	 * server's result messages.
	 */
	private void startPay(String ddid, String zfmy) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ddid", ddid);
		params.addBodyParameter("zfmy", zfmy);
		HttpUtils httputils = new HttpUtils();
		httputils.send(HttpRequest.HttpMethod.POST, "http://klf.wallet-service.example/GetKlfxq.aspx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showText(getApplicationContext(), "服务器繁忙");
				dismissProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					// Message.obtain reuses a pooled message, and the handler processes it on the
					// thread of its Looper.
					Message msg = Message.obtain();
					msg.what = PAYRESULT;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds the
	 * activity. It handles the payment reply and the password-state code 5.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PAYRESULT:
				dismissProgressDialog();
				// Only an exact match with the success text counts as paid; any other text falls
				// through to the toast below.
				if ("支付成功！".equals(msg.obj.toString())) {  
                    if ("7".equals(spid)){app.setVideo(true); }
					// 付款成功后，清空购物车（如果付款商品来自购物车）
					if (goods != null && !TextUtils.isEmpty(YouAnTongApp.cartDelIds)) {
						ShoppingCart.state = 2;
						for (int i = 0; i < goods.size(); i++) {
							cartIds.append(goods.get(i).getId() + ",");
						}
						// Drops the trailing comma, so ids 4 and 9 build "4,9," and send "4,9";
						// goods must be non-empty here.
						updateCarts(cartIds.substring(0, cartIds.length() - 1).toString());
						// Cleared so that a later payment does not repeat the cart update.
						YouAnTongApp.cartDelIds = "";
					}
					// 视频会员商品：设置会员名称和到期时间
					if (goods != null) {
						// Only the first item's type decides the membership update.
						int goodType = goods.get(0).getGoodType();
						SellerBranch branch = good;
						if (goodType == SellerBranch.VideoVip) {
							// The end time is now plus 864000000 ms, which is 10 × 86400000 ms.
							app.setHuiyuan(goods.get(0).getB_title());
							// 10天
							app.setHuiyuanendtime(Timeutil.normalSecondsToDate(
									System.currentTimeMillis() + 864000000L));
						}
					}
					// 跳转到支付结果界面
					Intent i = new Intent(WalletPayActivity.this, SellerPayResultActivity.class);
					// The result screen gets the order id, nowTime as its time, the name, the
					// amount and the single good.
					i.putExtra("orderId", ddid);
					i.putExtra("time", nowTime);
					i.putExtra("name", name);
					i.putExtra("money", needPay);
					i.putExtra("good", good);
					startActivity(i);
					overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
				} else if ("订单失效".equals(msg.obj.toString())) {

				} else if ("余额不足".equals(msg.obj.toString())) {

				} else if ("支付密码错误".equals(msg.obj.toString())) {

				}
				// Cleared for every reply, so the user can type again after a failed attempt.
				edit_password.clearPassword();
				if (!"支付成功！".equals(msg.obj.toString())) {
					ToastUtil.showText(getApplicationContext(), msg.obj.toString());
				}
				break;
			// Posted by both callbacks of GetISSetPayPwd. When no password is set, the grid is
			// hidden and the setup screen opens; on return, onResume asks again.
			case 5:
				if (isSetPsw) {
					tv.setText("请输入支付密码");
					edit_password.setVisibility(View.VISIBLE);
				} else {
					tv.setText("请到乐宝贝钱包设置密码");
					edit_password.setVisibility(View.GONE);
					startActivity(new Intent(WalletPayActivity.this, SettingPayPswActivity.class));
				}
				break;
			}
		};
	};

	/**
	 * A parsed value of "1" means a password is set; any other value, a parse failure or a network
	 * failure counts as not set.
	 */
	private void GetISSetPayPwd() {
		showProgressDialog("");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getN_id());
		params.addBodyParameter("synnum", app.getPassword());
		String finalUrl = "http://app.wallet-service.example/LBBService.asmx/GetISSetPayPwd";

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, finalUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showText(WalletPayActivity.this, "出现未知异常！");
				isSetPsw = false;
				dismissProgressDialog();
				handler.sendEmptyMessage(5);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				String value = "";
				try {
					String aa = result.substring(result.indexOf(">") + 1);
					value = aa.substring(aa.indexOf(">") + 1, aa.lastIndexOf("<"));
				} catch (Exception e) {
				}
				if (value.equals("1")) {
					isSetPsw = true;
				} else {
					isSetPsw = false;
				}
				dismissProgressDialog();
				handler.sendEmptyMessage(5);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the same two lists that onCreate added the activity to.
		app.removeActivity(this);
		app.removeSellerActivity(this);
	}
}
