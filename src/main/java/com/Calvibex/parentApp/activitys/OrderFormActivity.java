/*
 * Fetches the signed-in user's paid orders from the order service and lists them, with unrated
 * orders linking to OrderEvaluateActivity. onCreate prepares the image options and calls
 * loadOrders. The network callback refills the shared orders list and posts message 1 to the
 * handler, which toggles the empty-state text and attaches a fresh OrderAdapter. When the
 * evaluation screen comes back with result code 2 for request 1, loadOrders runs again so the
 * rated order shows its score.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.OrderMessage;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

//我的订单：已支付的订单列表，未评价的可以去评价
public class OrderFormActivity extends BaseActivity {
	private ListView order_list;
	private TextView noOrder;
	/**
	 * Created once in onCreate and never reassigned; the callback clears and refills this same
	 * list, so OrderAdapter reads whatever the last reply held.
	 */
	private List<OrderMessage> orders;
	private YouAnTongApp app;
	private DisplayImageOptions options;

	/**
	 * Message 1 is posted only after orders has been refilled; each one sets a brand-new adapter
	 * instead of notifying the old one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// An empty list shows the noOrder text; otherwise that text is hidden and the list
				// takes its place.
				noOrder.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
				order_list.setAdapter(new OrderAdapter());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderform);
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		orders = new ArrayList<OrderMessage>();
		order_list = (ListView) findViewById(R.id.order_list);
		noOrder = (TextView) findViewById(R.id.noOrder);
		// ic_default covers loading, empty-URL and failed images; RGB_565 stores two bytes per
		// pixel instead of four, halving the memory of cached thumbnails.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default).showImageOnFail(R.drawable.ic_default)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		loadOrders();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, the one getView starts with, combined with result code 2 triggers a
		// reload; any other result leaves the list as it is.
		if (requestCode == 1 && resultCode == 2) {// 评价完成
			loadOrders();
		}
	}

	private void loadOrders() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getN_id());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.mall.example/LBBService.asmx/GetOrderByUid",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showText(getApplicationContext(), "网络异常，请稍后重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						String body = "";
						try {
							// Keeps the text strictly between the first '{' and the last '}':
							// {"d":[{...}]} becomes "d":[{...}]. With no closing brace, substring
							// throws, the exception is swallowed and body stays empty, so no
							// orders are parsed.
							body = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
						} catch (Exception e) {
						}
						// Cleared before parsing so that a reply without an array empties the list
						// instead of leaving stale orders on screen.
						orders.clear();
						if (body.indexOf("[") != -1) {
							Type t = new TypeToken<List<OrderMessage>>() {
							}.getType();
							// Parses from the first '[' to the end of body; for "d":[{...}] that
							// is [{...}].
							List<OrderMessage> list = new Gson().fromJson(body.substring(body.indexOf("[")), t);
							orders.addAll(list);
						}
						// Sent on every successful reply, including an empty or unparsed one, so
						// the empty-state text is refreshed too.
						handler.sendEmptyMessage(1);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeActivity(this);
	}

	class OrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; item_order is inflated only when there is no view to reuse.
			if (convertView == null) {
				convertView = View.inflate(OrderFormActivity.this, R.layout.item_order, null);
			}
			final OrderMessage order = orders.get(position);
			ImageLoader.getInstance().displayImage(order.getImgurl(), (ImageView) convertView.findViewById(R.id.order_image), options);
			((TextView) convertView.findViewById(R.id.order_title)).setText(order.getB_title());
			((TextView) convertView.findViewById(R.id.order_money)).setText("￥" + order.getPrice() + " x" + order.getNumber());
			((TextView) convertView.findViewById(R.id.order_time)).setText(order.getAddtime());
			TextView evaluate = (TextView) convertView.findViewById(R.id.order_evaluate);
			// An empty or null score marks the order as not yet rated.
			if (TextUtils.isEmpty(order.getPingxing())) {
				evaluate.setText("去评价");
				evaluate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(OrderFormActivity.this, OrderEvaluateActivity.class);
						i.putExtra("ordermessage", order);
						// Request code 1 is the code onActivityResult checks before reloading.
						startActivityForResult(i, 1);
					}
				});
			} else {
				evaluate.setText("已评价 " + order.getPingxing() + "分");
				// Removes a listener that a recycled row may still carry from an unrated order it
				// showed earlier.
				evaluate.setOnClickListener(null);
			}
			return convertView;
		}
	}
}
