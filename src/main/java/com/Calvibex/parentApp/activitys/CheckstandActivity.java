/*
 * Shows the amount due and leads the user into wallet payment. Tapping pay takes one of three
 * paths: with no amount it only warns, with an orderId from the intent it registers the bill
 * directly, and otherwise postOrder creates the order first and hands the new id to addBill.
 * WalletPayActivity opens only after the bill call answers exactly "ok", and it receives the
 * amount, order id, name and goods extras. The screen joins both the main and the seller activity
 * registries, so closing either group closes it.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.SellerBranch;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.Calvibex.parentApp.entrys.VoluncherDetail;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.Calvibex.parentApp.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 收银台：商城订单、到店付款、视频会员、学费、云视频共用。
 * 没有订单号的（商城、到店付款、会员）先下单取得订单号，再登记账单，然后进入钱包支付
 */
public class CheckstandActivity extends BaseActivity {
	private YouAnTongApp app;
	private String money;
	private String orderId;
	private String spid;
	private String describe;
	private String name;
	private SellerItem item;
	private SellerBranch good;
	private ArrayList<SellerBranch> goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkstand);
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		app.addSellerActivity(this);
		Intent in = getIntent();
		money = in.getStringExtra("money");
		orderId = in.getStringExtra("orderId");
		spid = in.getStringExtra("spid");
		describe = in.getStringExtra("describe");
		item = (SellerItem) in.getParcelableExtra("item");
		good = (SellerBranch) in.getParcelableExtra("good");
		goods = in.getParcelableArrayListExtra("goodsbuy");
		name = in.getStringExtra("names");
		if (TextUtils.isEmpty(name)) {
			// With no names extra the title falls back to the item's name, then to the tuition
			// label when spid is "3", and is otherwise empty.
			name = item != null ? item.getName() : "3".equals(spid) ? "缴学费" : "";
		}
		((TextView) findViewById(R.id.checkName)).setText(name);
		((TextView) findViewById(R.id.checkMoney)).setText("￥" + (money == null ? "" : Util.subZeroAndDot(money)));
		// The coupon line shows only for a positive yhMoney; a missing extra reads as 0.
		float yhMoney = in.getFloatExtra("yhMoney", 0);
		if (yhMoney > 0) {
			((TextView) findViewById(R.id.checkDiscount)).setText("优惠券已抵扣￥" + Util.subZeroAndDot(yhMoney + ""));
		}
		findViewById(R.id.checkPay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(money)) {
					ToastUtil.showText(CheckstandActivity.this, "没有要支付的订单");
				} else if (orderId != null) {
					addBill(orderId);
				} else {
					postOrder();
				}
			}
		});
	}

	/** 下单，回复新订单号 */
	private void postOrder() {
		showProgressDialog("");
		Intent in = getIntent();
		StringBuilder yhq = new StringBuilder();
		ArrayList<VoluncherDetail> vouchers = in.getParcelableArrayListExtra("Vouncher");
		// Joins coupon ids with commas and no trailing separator, so ids 5 and 7 give "5,7";
		// without a Vouncher extra the string is empty.
		for (int i = 0; vouchers != null && i < vouchers.size(); i++) {
			yhq.append(i == 0 ? "" : ",").append(vouchers.get(i).getId());
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("ddid", "");
		// This path needs the item extra, because its id is sent as the business id.
		params.addBodyParameter("businessid", item.getId());
		params.addBodyParameter("spid", spid == null ? "" : spid);
		// Quantity defaults to "1" when goodNum is missing.
		params.addBodyParameter("number", in.getStringExtra("goodNum") == null ? "1" : in.getStringExtra("goodNum"));
		params.addBodyParameter("price", money);
		params.addBodyParameter("uid", app.getN_id());
		params.addBodyParameter("uname", app.getUname());
		params.addBodyParameter("nid", in.getStringExtra("nid") == null ? "" : in.getStringExtra("nid"));
		params.addBodyParameter("remarks", in.getStringExtra("remarks") == null ? "" : in.getStringExtra("remarks"));
		params.addBodyParameter("yhq", yhq.toString());
		params.addBodyParameter("synnum", app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://app.mall.example/LBBService.asmx/InsertLBBBusinessBuyAddRemarks",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						ToastUtil.showText(getApplicationContext(), "订单提交异常!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						String ddid = "";
						try {
							// For "<?xml ...?><string>123</string>" the first cut leaves
							// "<string>123</string>" and the second keeps the text between the
							// next '>' and the last '<', giving "123".
							result = result.substring(result.indexOf(">") + 1);
							ddid = result.substring(result.indexOf(">") + 1, result.lastIndexOf("<"));
						} catch (Exception e) {
						}
						// An id shorter than two characters, including the empty string left by a
						// parse error, counts as failure; on success the dialog stays up because
						// addBill shows its own.
						if (ddid.length() > 1) {
							addBill(ddid);
						} else {
							dismissProgressDialog();
							ToastUtil.showText(getApplicationContext(), "订单提交异常!");
						}
					}
				});
	}

	/** 登记账单，成功后进入钱包支付 */
	private void addBill(final String ddid) {
		showProgressDialog("");
		RequestParams params = new RequestParams();
		params.addBodyParameter("ddid", ddid);
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getN_id());
		params.addBodyParameter("spid", spid == null ? "" : spid);
		params.addBodyParameter("spmc", name);
		params.addBodyParameter("money", money);
		// The bill note uses describe first, then the item's name, then an empty string.
		params.addBodyParameter("spnote", describe != null ? describe : item != null && item.getName() != null ? item.getName() : "");
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://pay.mall.example/AddBill.aspx", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				ToastUtil.showText(getApplicationContext(), "订单提交异常!");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				if (!"ok".equals(responseInfo.result)) {
					ToastUtil.showText(getApplicationContext(), "订单提交异常!");
					return;
				}
				// Storing the new id makes a later tap on pay go straight to addBill instead of
				// placing a second order.
				orderId = ddid;
				Intent i = new Intent(CheckstandActivity.this, WalletPayActivity.class);
				i.putExtra("needPay", money);
				i.putExtra("ddid", ddid);
				i.putExtra("name", name);
				i.putExtra("item", item);
				i.putExtra("good", good);
				i.putParcelableArrayListExtra("goodsbuy", goods);
				i.putExtra("spid", spid);
				startActivity(i);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeActivity(this);
		app.removeSellerActivity(this);
	}
}
