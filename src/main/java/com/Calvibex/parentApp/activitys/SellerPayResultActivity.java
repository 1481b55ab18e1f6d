/*
 * Shows the outcome of a seller payment and, at once, a dialog reporting success. orderId, money,
 * name and time come from the starting intent, and time is reshaped into a readable timestamp
 * before initView fills the labels. The back arrow, record button, dialog button and back key all
 * first call app.finishSellerActivity. The name "缴学费" decides whether the record button and the
 * dialog end the flow here or open OrderFormActivity.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CustomDialog;
import com.Calvibex.parentApp.utils.Timeutil;

/**
 * 商家支付结果界面 : activity_sellerpayresult
 *
 */
public class SellerPayResultActivity extends Activity {
	private TextView payResult;
	private TextView payResultDetail; // 支付结果 专属
	private TextView tv_goodName; //名称
	private TextView collect; // 领取优惠
	private TextView cousumeNumber; // 消费单号
	private TextView consumeTotalMoney; // 消费总金额
	private TextView money_userPay; // 实付款
	private TextView consumeTime;
	private TextView record; // 消费记录
	private TextView refund; // 退款
	private ImageView back;
	private CustomDialog dialog;
	private ImageView payResultIcon;// 支付结果图标

	/**
	 * consumetime stays null when time is null or empty, and it is shown that way.
	 */
	private String orderId,money,name,time,consumetime;
	private YouAnTongApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellerpayresult);
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		app.addSellerActivity(this);
		orderId = getIntent().getStringExtra("orderId");
		money = getIntent().getStringExtra("money");
        name = getIntent().getStringExtra("name");
		time = getIntent().getStringExtra("time");
//		格式化为 2010-05-04 12:34:56 的形式

		try{
			// time is read as packed digits: characters 0–3 are the year, then two each for month,
			// day, hour, minute and second. A string shorter than 14 characters makes substring
			// throw, and the catch shows the current time instead.
			if(!TextUtils.isEmpty(time)) {
				consumetime = time.substring(0, 4)  +"-"+ time.substring(4, 6)
								+"-" + time.substring(6, 8) +" " + time.substring(8, 10)
								+":"+time.substring(10,12)+":"+time.substring(12,14) ;
			}
		}catch (Exception e){
			consumetime = Timeutil.normalSecondsToDate(System.currentTimeMillis());

		}
		initView();

	}

	private void initView() {
		payResult = (TextView) findViewById(R.id.payResult);
		payResultDetail = (TextView) findViewById(R.id.payResultDetail);
		tv_goodName = (TextView) findViewById(R.id.tv_goodName);
		collect = (TextView) findViewById(R.id.collect);
		cousumeNumber = (TextView) findViewById(R.id.cousumeNumber);
		consumeTotalMoney = (TextView) findViewById(R.id.consumeTotalMoney);
		money_userPay = (TextView) findViewById(R.id.money_userPay);
		consumeTime = (TextView) findViewById(R.id.consumeTime);
		record = (TextView) findViewById(R.id.record);
		refund = (TextView) findViewById(R.id.refund);
		payResultIcon = (ImageView) findViewById(R.id.payResultIcon);
		back = (ImageView)findViewById(R.id.payresultBack);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.finishSellerActivity(); //关闭所有商家相关界面
				SellerPayResultActivity.this.finish();
				overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			}
		});

		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tuition name finishes this screen with a closing animation. Every other name
				// opens the order list with firstPulldown set to 1, and that branch never calls
				// finish itself.
				app.finishSellerActivity(); //关闭所有商家相关界面
				// 判断是否为缴学费
				if("缴学费".equals(name)){
					//关闭动画
					finish();
					overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
				}else{
					//转到订单界面
					Intent i = new Intent(SellerPayResultActivity.this, OrderFormActivity.class);
					i.putExtra("firstPulldown", 1);
					startActivity(i);
					//关闭动画
					overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
				}
			}
		});

		// For tuition, the record button reads "完成", which matches its finishing behaviour.
		if("缴学费".equals(name)){
			record.setText("完成");
		}

		tv_goodName.setText(name);
		cousumeNumber.setText(orderId);
		consumeTotalMoney.setText(money);
		// Total and paid amount both show the same money extra; no separate discount figure is
		// passed to this screen.
		money_userPay.setText(money);
		consumeTime.setText(consumetime);

		// The dialog is built and shown on every start, and its button repeats the record button's
		// branching on name.
		dialog = new CustomDialog.Builder(this).setTitle("结果").setMessage("支付成功").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        app.finishSellerActivity(); //关闭所有商家相关界面
						// 判断是否为缴学费
						if("缴学费".equals(name)){
							//关闭动画
							finish();
							overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
						}else{
							//转到订单界面
							Intent i = new Intent(SellerPayResultActivity.this, OrderFormActivity.class);
							i.putExtra("firstPulldown", 1);
							startActivity(i);
							//关闭动画
							overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
						}

					}
				}).create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While the dialog is showing, this branch does nothing, and the key goes only to
			// super.onKeyDown.
			if (!dialog.isShowing()) {
                app.finishSellerActivity(); //关闭所有商家相关界面
				finish();

				overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			}
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeActivity(this);
		app.removeSellerActivity(this);

	}
}
