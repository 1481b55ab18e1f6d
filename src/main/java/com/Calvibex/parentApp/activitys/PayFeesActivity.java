/*
 * Lists fee items for the current child and lets a parent open checkout for unpaid ones. Each
 * onResume and each pull-down refresh calls loadData. loadData POSTs the values of app.getUid and
 * app.getPassword, cuts the JSON array out of the response body, refills the shared payFeeList and
 * posts message 6. The handler then toggles the empty-state panel, refreshes the adapter and
 * closes the refresh header. The empty-state bitmap is kept in bm so onDestroy can recycle it.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.T_PayTuiTion;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.Calvibex.parentApp.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PayFeesActivity extends BaseActivity {

	private ListView lv_payFees;
	private ImageView payFeesBack;
	private TextView payFeesTitle;
	private LinearLayout pl;
	private ProgressBar bar;
	private TextView tx;
	/**
	 * Backing data for PayFeeAdapter; it is cleared and refilled in place on each successful
	 * parse, never replaced, so the adapter keeps reading the same list object.
	 */
	private List<T_PayTuiTion> payFeeList;
	/**
	 * Holds the empty-state bitmap only after a load produced no items; onDestroy recycles it if
	 * set.
	 */
	private Bitmap bm;

	private YouAnTongApp app;

	private PayFeeAdapter adapter;
	
	private PtrClassicFrameLayout ptrFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payfees);
		
		initViews();

		// The adapter starts on the empty payFeeList created in initViews; rows appear once
		// loadData posts message 6.
		adapter = new PayFeeAdapter();
		lv_payFees.setAdapter(adapter);

	}

	private void initViews() {
		app = (YouAnTongApp) getApplication();
		// Registers with the application's activity list; onDestroy removes it again.
		app.addActivity(this);

		payFeeList = new ArrayList<T_PayTuiTion>();

		lv_payFees = (ListView) findViewById(R.id.lv_payFees);
		payFeesBack = (ImageView) findViewById(R.id.payFeesBack);
		payFeesTitle = (TextView) findViewById(R.id.payFeesTitle);

		pl = (LinearLayout) findViewById(R.id.payFees_pl);
		bar = (ProgressBar) findViewById(R.id.payFees_pb);
		tx = (TextView) findViewById(R.id.payFees_tx);
		
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.payFees_ptrlayout);

		/* 设置下拉刷新 */
		setptr();
		
		payFeesBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading on every resume rather than only in onCreate means that coming back from the
		// checkout screen re-fetches the list from the server.
		loadData();
	}

	/** 设置刷新 */
	private void setptr() {

		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// Ties the header's last-update time to this activity.
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// resistance
		ptrFrame.setResistance(1.7f);
		// ratio of the extra height to be allowed beyond the header and
		// refresh
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		// duration to return back to the top
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		// With pull-to-refresh off, the refresh starts on release, not as soon as the pull passes
		// the threshold; the header then stays shown until refreshComplete.
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	/**
	 * Both callbacks end by closing the pull-to-refresh header: directly on failure, or through
	 * the handler on success.
	 */
	private void loadData() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("babyid", app.getUid());
		requestParams.addBodyParameter("synnum", app.getPassword());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.service.example/LBBService.asmx/GetALLTuiTion", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						ToastUtil.showText(PayFeesActivity.this, "网络异常，请检查网络");
						// On failure only the spinner is hidden; payFeeList and the list view keep
						// the last loaded rows.
						bar.setVisibility(View.GONE);
						ptrFrame.refreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						String content = "";
						try {

							// Keeps what lies between the first "{" and the last "}". Without any
							// "{" or "}" the call becomes substring(0, -1), which throws; the
							// catch leaves content as "", so the list is left untouched.
							content = result.substring(result.indexOf("{") + 1,
									result.lastIndexOf("}"));

						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showText(PayFeesActivity.this, "数据加载失败");
						}

						// Everything from the first "[" to the end of content is parsed: a body
						// {"d":[{...}]} gives content "d":[{...}] and json [{...}].
						if (content.indexOf("[") != -1) {
							String json = content
									.substring(content.indexOf("["));
							Gson gson = new Gson();
							Type lt = new TypeToken<List<T_PayTuiTion>>() {
							}.getType();
							ArrayList<T_PayTuiTion> list = gson.fromJson(json,
									lt);
							payFeeList.clear();
							payFeeList.addAll(list);
						}

						// Sent even when nothing was parsed, so the handler still ends the refresh
						// and shows the empty state when the list is empty.
						handler.sendEmptyMessage(6);
					}

				});
		
	}

	class PayFeeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return payFeeList.size();
		}

		@Override
		public Object getItem(int position) {
			return payFeeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through ViewHolder; the isPay value chooses between the paid and unpaid
		 * look.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_payfees, null);
				holder.payfees_title = (TextView) convertView
						.findViewById(R.id.payfees_title);
				holder.payfees_teachername = (TextView) convertView
						.findViewById(R.id.payfees_teachername);
				holder.payfees_content = (TextView) convertView
						.findViewById(R.id.payfees_content);
				holder.payfees_lasttiem = (TextView) convertView
						.findViewById(R.id.payfees_lasttiem);
				holder.payfees_money = (TextView) convertView
						.findViewById(R.id.payfees_money);
				holder.toPayFee = (TextView) convertView.findViewById(R.id.toPayFee);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final T_PayTuiTion t = payFeeList.get(position);
			holder.payfees_title.setText(t.getTtName());
			holder.payfees_teachername.setText(t.getAddName());
			holder.payfees_content.setText(t.getTtContent());
			holder.payfees_money.setText("总计  " + t.getTtMoney() + "元");
			// "1" means paid: the payment time is shown and the button is greyed and disabled, so
			// a listener left from a recycled row cannot fire. Any isPay other than "1" or "0"
			// leaves the time text and button as the recycled row had them.
			if ("1".equals(t.getIsPay())) {
				holder.payfees_lasttiem.setText("缴费时间：" + t.getPayTime());
				holder.toPayFee.setText("已缴费");
				holder.toPayFee.setBackgroundResource(R.drawable.greyunable);
				holder.toPayFee.setTextColor(getResources().getColor(
						R.color.grey4));
				holder.toPayFee.setEnabled(false);
			} else if ("0".equals(t.getIsPay())) {
				holder.payfees_lasttiem.setText("发布时间：" + t.getAddTime());
				holder.toPayFee.setEnabled(true);
				holder.toPayFee.setText("立即缴费");
				holder.toPayFee.setBackgroundResource(R.drawable.feedback_sendbutton_bg);
				holder.toPayFee.setTextColor(getResources().getColor(
						R.color.white));
				// The listener is rebuilt on each bind so it captures this row's item t.
				holder.toPayFee.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					
						// getTtMoney must parse as a float, otherwise parseFloat throws inside the
						// click handler.
						String orderId = getOrderId(Float.parseFloat(t
								.getTtMoney()));
						Intent i = new Intent(PayFeesActivity.this , CheckstandActivity.class);
						i.putExtra("money", t.getTtMoney());
						i.putExtra("orderId", orderId);
						i.putExtra("spid", "3");
						// describe carries the uid and the fee id, joined by a comma.
						i.putExtra("describe", app.getUid() + "," + t.getTtID());
						startActivity(i);
						overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_left_out);
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			TextView payfees_title, payfees_teachername, payfees_content,
					payfees_lasttiem, payfees_money, toPayFee;
		}
	}

	/**
	 * Built on the main thread, so handleMessage runs there; message 6 is the only code acted on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 6:
				// A non-empty result hides the whole progress and empty panel. An empty result
				// hides just the spinner, paints the nocontent image as the panel's background and
				// blanks the text.
				if (payFeeList.size() > 0) {
					pl.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.GONE);
					bm = Util.readBitMap(PayFeesActivity.this,
							R.drawable.nocontent);
					@SuppressWarnings("deprecation")
					BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
					pl.setBackgroundDrawable(bd);
					tx.setText("");
				}
				adapter.notifyDataSetChanged();
				ptrFrame.refreshComplete();
				break;

			default:
				break;
			}

		};
	};

	/** 获取订单号：n_id + 年月日时分秒 + 金额的600倍 */
	private String getOrderId(float money) {
		// The order id is n_id, then a 14-digit yyyyMMddHHmmss timestamp, then money times 600
		// truncated to int. For example, money 12.5 ends the id with 7500, and 0.001 ends it with
		// 0.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return app.getN_id()
				+ df.format(new Date(System.currentTimeMillis()))
				+ ((int) (money * 600));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeActivity(this);
		// bm is only set when an empty result was shown.
		if (bm != null) {
			bm.recycle();
		}
	}
}
