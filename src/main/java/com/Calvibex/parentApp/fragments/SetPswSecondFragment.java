/*
 * Second step of setting or resetting a six-digit numeric payment password: the user types it
 * twice in a grid view. Arguments must give "card", the ID number from the first step, and "type".
 * The first full entry is kept in psw1 and the second is compared with it. On a match, type "0"
 * posts to SetPayPwd and any other type posts to ResettingPayPwd, both sending uid, pwd, idcard
 * and synnum. A reply value of "1" finishes the host activity with a slide animation, "0" shows a
 * failure toast, and a network failure shows its own toast.
 */
package com.Calvibex.parentApp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.passwordgridview.GridPasswordView;
import com.Calvibex.parentApp.passwordgridview.PasswordType;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * @description 设置支付密码或者重置支付密码第二步（设置新密码）
 */
public class SetPswSecondFragment extends Fragment {

	View view;
	private GridPasswordView set_password;
	private String type;
	private Activity activity;
	private Context context;
	private String psw1;
	private TextView tv_des;
	private String idCard;
	private YouAnTongApp app;

	public SetPswSecondFragment() {
	}

	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException; the
	 * no-argument constructor leaves both fields for onCreateView to fill.
	 */
	public SetPswSecondFragment(Context context) {
		this.context = context;
		activity = (Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_setpswsecond, container, false);
		// If the fragment has no arguments, this throws NullPointerException when the "card" entry
		// is read.
		Bundle bundle = getArguments();
		idCard = bundle.getString("card");
		type = bundle.getString("type");
		tv_des = (TextView) view.findViewById(R.id.tv_des);
		
		
		if (context == null) {
			context = getActivity();
			activity = getActivity();
		}
		
		app = (YouAnTongApp) context.getApplicationContext();
		
		set_password = (GridPasswordView) view.findViewById(R.id.set_password);
		set_password.setPasswordType(PasswordType.NUMBER); // 设置显示类型
		set_password.requestFocus(); // 获取焦点

		// 第一次输入作为密码，第二次输入确认密码，不一致则提示用户
		set_password
				.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
					@Override
					public void onTextChanged(String psw) {

					}

					@Override
					public void onInputFinish(String psw) {
						// An entry starting with 0 is rejected and cleared before it can become
						// either the first or the confirming entry.
						if (psw.startsWith("0")) {
							ToastUtil.showText(context, "密码不能以0开头!");
							set_password.clearPassword();
						} else {

							// An empty psw1 means this is the first entry: it is stored, the grid
							// is cleared and the prompt changes to the confirmation text.
							if (TextUtils.isEmpty(psw1)) {
								psw1 = psw;
								set_password.clearPassword();
								tv_des.setText("确认密码");
							} else {
								// On a mismatch psw1 is reset to null, so the next complete entry
								// is treated as a new first entry.
								if (!psw1.equals(psw)) {
									ToastUtil.showText(context, "两次密码输入不一致！");
									psw1 = null;
									tv_des.setText("请设置6位数字支付密码");
									set_password.clearPassword();
								} else {
									// Only the exact string "0" selects setting; a null or any
									// other type selects resetting.
									if ("0".equals(type)) {
										// 设置支付密码
										SetPayPwd();
										
									} else {
										// 重置支付密码
										resettingPayPwd();
									}
								}
							}

						}
					}
				});

		return view;
	}

	/** 设置支付密码 */
	private void SetPayPwd() {
		// psw1 holds the confirmed password here, since this runs only after both entries matched.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getN_id());
		params.addBodyParameter("pwd",psw1);
		params.addBodyParameter("idcard", idCard);
		params.addBodyParameter("synnum", app.getPassword());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.example/LBBService.asmx/SetPayPwd",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showText(context, "未知异常，密码设置失败！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						String value = "";
						try {
							// The reply value is the text between the second '>' and the last '<'.
							// For example, `<?xml ...?><string ...>1</string>` becomes `<string
							// ...>1</string>` after the first cut, and then "1".
							result = result.substring(result.indexOf(">") + 1);
							value = result.substring(result.indexOf(">") + 1,
									result.lastIndexOf("<"));
						} catch (Exception e) {
							ToastUtil.showText(context, "未知异常，密码设置失败！");
						}
						// If extraction threw, value stays "" and neither branch runs, so only the
						// exception toast is shown.
						if (value.equals("0")) {
							ToastUtil.showText(context, "密码设置失败！");
						} else if (value.equals("1")) {
							ToastUtil.showText(context, "密码设置成功！");
							stopActivity();
						}
					}
				});
	}

	/** 重置支付密码 */
	private void resettingPayPwd() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getN_id());
		params.addBodyParameter("pwd", psw1);
		params.addBodyParameter("idcard", idCard);
		params.addBodyParameter("synnum", app.getPassword());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.example/LBBService.asmx/ResettingPayPwd",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showText(context, "未知异常，密码重置失败！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						String value = "";
						try {
							result = result.substring(result.indexOf(">") + 1);
							value = result.substring(result.indexOf(">") + 1,
									result.lastIndexOf("<"));
						} catch (Exception e) {
							ToastUtil.showText(context, "未知异常，密码重置失败！");
						}

						if (value.equals("0")) {
							ToastUtil.showText(context, "密码重置失败！");
						} else if (value.equals("1")) {
							ToastUtil.showText(context, "密码重置成功！");
							stopActivity();
						}
					}
				});
	}

	/**
	 * Finishing the host activity closes this step and runs the left-in, right-out slide
	 * animation.
	 */
	private void stopActivity() {
		activity.finish();

		activity.overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}
}
