/*
 * Lists the user's payment bills. onCreate binds the views, starts getBill and then attaches
 * Adapter to the list. getBill posts the user id and synnum to the bill service and shows a
 * progress dialog while it waits. The parsed bills are appended to billList and the adapter is
 * refreshed. Adapter renders each bill's time, name, state and signed amount.
 */
package com.Calvibex.parentApp.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.PayBill;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WalletDetailsActivity extends BaseActivity{
	private ImageView wBack;
	private TextView wTitle;
	private ListView wListview;
	private List<PayBill> billList;
	private Adapter adapter;
	private YouAnTongApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walletdetail);
		
		wBack = (ImageView)findViewById(R.id.wBack);
		wBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				WalletDetailsActivity.this.finish();
				WalletDetailsActivity.this.overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
			}
		});
		wTitle = (TextView)findViewById(R.id.wTitle);
		
		wListview = (ListView)findViewById(R.id.wlistView);
		billList = new ArrayList<PayBill>();
		app = (YouAnTongApp) getApplication();
		// The request is asynchronous and billList already exists, so the adapter set just below
		// is normally in place when the response arrives; the null check in onSuccess covers the
		// other case.
		getBill();
		adapter = new Adapter();
		wListview.setAdapter(adapter);
		wListview.setSelector(R.color.transparent);
	}
    private void getBill(){
    	RequestParams params = new RequestParams();
    	params.addBodyParameter("uid", app.getN_id());
    	params.addBodyParameter("synnum", app.getPassword());
    	HttpUtils utils = new HttpUtils();
    	utils.send(HttpRequest.HttpMethod.POST, "http://api.parent-service.example/Service.asmx/GetBill", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure only the dialog is closed; the list stays as it was, which is empty
				// on the first load.
				dismissProgressDialog();
			}
			@Override
			public void onStart() {
				super.onStart();
				WalletDetailsActivity.this.showProgressDialog("加载中，请稍后...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result.indexOf("[") != -1) {
					// Cuts from the first '[' to the last ']' inclusive, dropping any text around
					// the array; e.g. 'x[{...}]y' gives '[{...}]'.
					String json = responseInfo.result.substring(responseInfo.result.indexOf("["),responseInfo.result.lastIndexOf("]")+1);
					Type type = new TypeToken<ArrayList<PayBill>>() {}.getType();
					Gson gson = new Gson();
					List<PayBill> list = gson.fromJson(json, type);
					// Appends without clearing, so each call adds to the earlier results.
					billList.addAll(list);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				dismissProgressDialog();
			}
		});
    }
    
    class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return billList.size();
		}

		@Override
		public Object getItem(int position) {
			return billList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// When the list hands back a recycled row, its view and ViewHolder are reused,
			// avoiding inflation and findViewById for every row.
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(WalletDetailsActivity.this, R.layout.item_walletdetail, null);
				holder.tv_extramoney = (TextView) view.findViewById(R.id.tv_extramoney);
			    holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
			    holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			    holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
			    view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_time.setText(billList.get(position).getDt_AddTime());
			holder.tv_type.setText(billList.get(position).getS_SpMc());
			// Only the string "0" counts as failed; any other value, null included, shows success.
			if ("0".equals(billList.get(position).getS_JyState())) {
				holder.tv_extramoney.setText("交易失败");
			}else{
				holder.tv_extramoney.setText("交易成功");
			}
			// Sign and scale depend on zffs. "klf" shows the raw amount with a minus, and "wx"
			// divides by 100, so "250" shows "+2.5". Anything else shows the raw amount with a
			// plus.
			if ("klf".equals(billList.get(position).getZffs())) {
				holder.tv_money.setText("-"+billList.get(position).getN_SpMoney());
			} else if("wx".equals(billList.get(position).getZffs())){
				// parseFloat throws if the amount is not numeric.
				holder.tv_money.setText("+"+
						Float.parseFloat(billList.get(position).getN_SpMoney())/100.0f);
			} else{
				holder.tv_money.setText("+"+billList.get(position).getN_SpMoney());
			}
			
			return view;
		}
		
		/**
		 * Holds the row's four text views, stored on the row with setTag.
		 */
		class ViewHolder {
	        TextView tv_extramoney;
	        TextView tv_type;
	        TextView tv_time;
	        TextView tv_money;
	    }
    }
}
