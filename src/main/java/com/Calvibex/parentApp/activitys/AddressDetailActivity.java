/*
 * Edits one delivery address on a form: when the launching intent carries an Address the form is
 * pre-filled and saving updates it, otherwise saving creates a new one. Saving checks that every
 * field is filled and that the phone number passes isMobileNO, then posts the form to the service.
 * Insert, update and delete all read the reply the same way: a bare "1" means success, which sends
 * message 1 to the handler to close the dialog and finish the screen. Any other reply, or a
 * network failure, shows a toast and leaves the form open.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.Address;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class AddressDetailActivity extends BaseActivity {

	private EditText myName;
	private EditText myTel;
	private EditText myAddress;
	private EditText youbian;
	private RadioGroup rg;
	private ImageView back;
	private TextView sure;
	private ImageView delete;
	private TextView title;
	private RadioButton man;
	private RadioButton woman;
	/**
	 * Parcelable from the intent; null means add mode, and it selects the title, the delete
	 * button's visibility and which save call runs.
	 */
	private Address address;
	private YouAnTongApp app;
	/**
	 * Stays null until a radio button is checked, so the empty check on save also rejects a
	 * missing gender.
	 */
	private String sex;
	/**
	 * The "nid" stored in the "LoginActivity" preferences; delAddress compares it with the deleted
	 * record.
	 */
	private String nid;
	private SharedPreferences preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressdetail);
		address = getIntent().getParcelableExtra("address");
		initViews();
	}

	private void initViews() {
		preference = getSharedPreferences("LoginActivity", Context.MODE_APPEND);
		nid = preference.getString("nid", "");
		myName = (EditText) findViewById(R.id.myName);
		myTel = (EditText) findViewById(R.id.myTel);
		myAddress = (EditText) findViewById(R.id.myAddress);
		youbian = (EditText) findViewById(R.id.youbian);
		rg = (RadioGroup) findViewById(R.id.radioGroup1);
		back = (ImageView) findViewById(R.id.adDetailBack);
		sure = (TextView) findViewById(R.id.sure);
		delete = (ImageView) findViewById(R.id.delete);
		title = (TextView) findViewById(R.id.adDetailTitle);
		man = (RadioButton) findViewById(R.id.man);
		woman = (RadioButton) findViewById(R.id.woman);
		app = (YouAnTongApp) getApplication();
		// Registers with the application; onDestroy removes it again.
		app.addActivity(this);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty is true for null or zero-length text, so each field and sex
				// must hold at least one character.
				if (TextUtils.isEmpty(myName.getText().toString())
						|| TextUtils.isEmpty(myTel.getText().toString())
						|| TextUtils.isEmpty(myAddress.getText().toString())
						|| TextUtils.isEmpty(youbian.getText().toString())
						|| TextUtils.isEmpty(sex)) {
					ToastUtil.showText(getApplicationContext(), "信息填写不完整");
				} else {
					// The phone format is checked before choosing insert or update, so neither
					// request is sent with a bad number.
					if (!isMobileNO(myTel.getText().toString())) {
						ToastUtil.showText(getApplicationContext(), "电话号码格式有误");
					} else if (address == null) {
							insertAddress();
					} else {
						updateAddress();
					}
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delAddress();
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.man:
					sex = "男";
					break;
				case R.id.woman:
					sex = "女";
					break;
				}
			}
		});
		// Runs after the RadioGroup listener is attached, so initData's setChecked calls fire it
		// and fill sex from the saved record.
		initData();
	}

	private void initData() {
		if (address == null) {
			title.setText("增加收货地址");
			delete.setVisibility(View.GONE);
		} else {
			title.setText("修改收货地址");
			myName.setText(address.getUname());
			myAddress.setText(address.getAddress());
			myTel.setText(address.getMobile());
			youbian.setText(address.getPc());
			// Any value other than "男" checks the woman button.
			if (address.getSex().equals("男")) {
				man.setChecked(true);
			} else {
				woman.setChecked(true);
			}
		}
	}

	/**
	 * Adds a new address for the current uid; the form values and the app password (as "synnum")
	 * go as POST body fields.
	 */
	private void insertAddress() {
		showProgressDialog("上传中，请稍后...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", myName.getText().toString());
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("address", myAddress.getText().toString());
		params.addBodyParameter("mobile", myTel.getText().toString());
		params.addBodyParameter("pc", youbian.getText().toString());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.parentservice.example/LBBService.asmx/AddAddress", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AddressDetailActivity.this, "网络异常，请稍后重试", 0)
								.show();
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Reply text is cut to what lies after the second '>' and before the last
						// '<'; for example "<?xml ...?><int>1</int>" gives "1".
						String result = responseInfo.result;
						String result2 = "";
						try {
							String substring2 = result.substring(result
									.indexOf(">") + 1);
							result2 = substring2.substring(substring2
									.indexOf(">") + 1, substring2
									.lastIndexOf("<"));
						} catch (Exception e) {
						}
						if (!result2.equals("1")) {
							Toast.makeText(AddressDetailActivity.this,
									"提交失败，请稍后重试", 0).show();
							dismissProgressDialog();
						} else {
							// Success does not dismiss the dialog here; the handler does that and
							// then finishes.
							handler.sendEmptyMessage(1);
						}
					}

				});
	}

	/**
	 * Blanks the name, nid, tel and address keys in the shared "LoginActivity" preferences; commit
	 * writes them synchronously.
	 */
	private void deletePreference(){
		SharedPreferences.Editor edit = preference.edit();
		edit.putString("name", "");
		edit.putString("nid", "");
		edit.putString("tel", "");
		edit.putString("address", "");
		edit.commit();
	}
	
	/**
	 * Like insertAddress, but it also sends the edited record's nid so the service updates that
	 * row.
	 */
	private void updateAddress() {
		showProgressDialog("修改中，请稍后...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("nid", address.getNid());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", myName.getText().toString());
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("address", myAddress.getText().toString());
		params.addBodyParameter("mobile", myTel.getText().toString());
		params.addBodyParameter("pc", youbian.getText().toString());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.parentservice.example/LBBService.asmx/UpdateAddressByNid", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AddressDetailActivity.this, "网络异常，请稍后重试", 0).show();
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						String result2 = "";
						try{
						String substring2 = result.substring(result.indexOf(">") + 1);
						result2 = substring2.substring(substring2.indexOf(">") + 1, substring2.lastIndexOf("<"));
						}catch (Exception e) {
						}
						if (!result2.equals("1")) {
							Toast.makeText(AddressDetailActivity.this, "修改失败，请稍后重试", 0).show();
							dismissProgressDialog();
						} else {
							handler.sendEmptyMessage(1);
						}
					}

				});
	}

	/**
	 * Reached only in edit mode, because initData hides the delete button when address is null.
	 */
	private void delAddress() {
		showProgressDialog("正在删除，请稍后...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("nid", address.getNid());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.parentservice.example/LBBService.asmx/DeleteAddressByNid", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AddressDetailActivity.this, "网络异常，请稍后重试",
								0).show();
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						String result2 = "";
						try {
							String substring2 = result.substring(result
									.indexOf(">") + 1);
							result2 = substring2.substring(substring2
									.indexOf(">") + 1, substring2
									.lastIndexOf("<"));
						} catch (Exception e) {
						}
						if (!result2.equals("1")) {
							Toast.makeText(AddressDetailActivity.this,
									"删除失败，请稍后重试", 0).show();
							dismissProgressDialog();
						} else {
							// When the deleted record's nid matches the stored "nid", the saved
							// address data in preferences is cleared too.
							if (address.getNid().equals(nid)) {
								deletePreference();
							}
							handler.sendEmptyMessage(1);
						}
					}

				});
	}

	/**
	 * Created with no looper argument, so messages run on the thread that built the activity; case
	 * 1 closes the screen with the same slide as the back button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismissProgressDialog();
				finish();
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Requires exactly 11 digits: "1", then one of 3, 5, 7 or 8, then nine more; "13812345678"
	 * passes, "12812345678" does not.
	 */
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][3578]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	public boolean checkPost(String post) {
		// matches() tests the whole string, so this accepts exactly six digits with a non-zero
		// first digit, such as "100080".
		String telRegex = "[1-9]\\d{5}(?!\\d)";
		return post.matches(telRegex);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeActivity(this);
	}
}
