/*
 * Lists the user's delivery addresses from the server and lets the user add or edit one through
 * AddressDetailActivity. The list is reloaded in every onResume, so changes made in the detail
 * screen appear on return. Opened with type 2, the screen acts as a picker: tapping a row writes
 * that address to the LoginActivity preferences, returns RESULT_OK and closes. In other modes
 * tapping opens the row for editing. The nid saved by the picker also decides which row shows the
 * default badge.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.Address;
import com.Calvibex.parentApp.utils.ToastUtil;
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

//我的收货地址：列表、新增、修改；由订单进入(type=2)时点选一条作为收货地址
public class MyAddressActivity extends BaseActivity implements View.OnClickListener {
	private ListView address_list;
	private TextView noAddress;
	private List<Address> addressList;
	private int type;
	private YouAnTongApp app;
	private SharedPreferences preference;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Sent after each load; a new adapter is set each time, and the empty notice shows
				// when nothing was loaded.
				noAddress.setVisibility(addressList.size() > 0 ? View.GONE : View.VISIBLE);
				address_list.setAdapter(new AddressAdapter());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaddress);
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		preference = getSharedPreferences("LoginActivity", Context.MODE_APPEND);
		// Any value other than 2, including the default 0, makes a tap open the editor.
		type = getIntent().getIntExtra("type", 0);
		addressList = new ArrayList<Address>();
		address_list = (ListView) findViewById(R.id.address_list);
		noAddress = (TextView) findViewById(R.id.noAddress);
		findViewById(R.id.addAddress).setOnClickListener(this);
		address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Address address = addressList.get(position);
				if (type == 2) {
					// 选为收货地址，订单界面从这里读取
					SharedPreferences.Editor edit = preference.edit();
					edit.putString("name", address.getUname());
					edit.putString("tel", address.getMobile());
					edit.putString("address", address.getAddress());
					edit.putString("nid", address.getNid());
					// commit writes synchronously, so the values are stored before the result is
					// returned.
					edit.commit();
					setResult(RESULT_OK);
					stopActivity();
				} else {
					editAddress(address);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAddress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addAddress:
			editAddress(null);
			break;
		}
	}

	private void editAddress(Address address) {
		Intent i = new Intent(this, AddressDetailActivity.class);
		// Adding passes no address extra; editing passes the chosen one.
		if (address != null) {
			i.putExtra("address", address);
		}
		startActivity(i);
	}

	private void loadAddress() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getUid());
		// Sends the uid together with the synnum token kept in the app's password field.
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.parentservice.example/LBBService.asmx/GetAddressByUid",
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
							// Takes the text between the first '{' and the last '}'; if that
							// throws, the body stays empty.
							body = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
						} catch (Exception e) {
						}
						// Clearing before parsing means a reply without '[' shows the empty notice
						// instead of stale rows.
						addressList.clear();
						if (body.indexOf("[") != -1) {
							Type t = new TypeToken<List<Address>>() {
							}.getType();
							List<Address> list = new Gson().fromJson(body.substring(body.indexOf("[")), t);
							addressList.addAll(list);
						}
						handler.sendEmptyMessage(1);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeActivity(this);
	}

	class AddressAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row, and the edit button's listener is set again each time so it
			// points at this row's address.
			if (convertView == null) {
				convertView = View.inflate(MyAddressActivity.this, R.layout.item_address, null);
			}
			// The default badge marks the row whose nid equals the nid last saved by the picker.
			final Address address = addressList.get(position);
			((TextView) convertView.findViewById(R.id.address_name)).setText(address.getUname() + "  " + address.getMobile());
			((TextView) convertView.findViewById(R.id.address_detail)).setText(address.getAddress());
			((TextView) convertView.findViewById(R.id.address_default))
					.setVisibility(address.getNid().equals(preference.getString("nid", "")) ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.address_edit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editAddress(address);
				}
			});
			return convertView;
		}
	}
}
