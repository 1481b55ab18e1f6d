/*
 * Takes an ID card number as the first step of setting or resetting a password and hands it to the
 * host. The next button stays grey and unclickable until the field holds text. A tap checks the
 * whole text against a pattern of 15 or 18 characters, 14 or 17 digits followed by one letter or
 * digit, and on a match calls the listener's onChange with the number and null; otherwise it shows
 * a format-error toast.
 */
package com.Calvibex.parentApp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.myinterface.ChangePswListener;
import com.Calvibex.parentApp.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description 设置支付密码或者重置支付密码第一步（输入身份证号）
 */

public class SetPswFirstFragment extends Fragment {

	View view;
	private TextView next;
	private EditText et_card;
	private String type;
	private Context context;
	private ChangePswListener listener;
	private Pattern idNumPattern;

	public SetPswFirstFragment() {
	}

	/**
	 * The host context must implement ChangePswListener, or this cast throws ClassCastException.
	 */
	public SetPswFirstFragment(Context context) {
		this.context = context;

		if (listener == null) {
			listener = (ChangePswListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String idNumRegex = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";//身份证号可能是17位数字+一位数字或字母，也有可能是14位数字+一位数字或字母
		idNumPattern = Pattern.compile(idNumRegex);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.layout_setpswfirst, container, false);
		next = (TextView) view.findViewById(R.id.next);
		et_card = (EditText) view.findViewById(R.id.et_card);
		et_card.requestFocus();
		
		// With the no-argument constructor, the host activity is used both as the context and as
		// the listener.
		if (context == null) {
			context = getActivity();
		}
		if (listener == null) {
			listener = (ChangePswListener) context;
		}
		
		// The button starts disabled, since the field is empty when the view is created.
		next.setTextColor(context.getResources().getColor(R.color.grey4));
		next.setBackgroundResource(R.drawable.greyunable);
		next.setClickable(false);

		et_card.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is re-enabled on any non-empty text; format checking waits for the
				// tap.
				if (!TextUtils.isEmpty(s.toString())) {
					next.setTextColor(context.getResources().getColor(
							R.color.white));
					next.setBackgroundResource(R.drawable.feedback_sendbutton_bg);
					next.setClickable(true);

				} else {
					next.setTextColor(context.getResources().getColor(
							R.color.grey4));
					next.setBackgroundResource(R.drawable.greyunable);
					next.setClickable(false);

				}
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(et_card.getText().toString())) {
					Matcher idNumMatcher = idNumPattern.matcher(et_card.getText().toString());
					// matches() needs the whole text to fit: an 18-character value of 17 digits
					// plus "X" passes, while 16 digits fail.
					if (idNumMatcher.matches()) {
						listener.onChange(et_card.getText().toString(), null);
					} else{
						ToastUtil.showText(context, "身份证号码格式有误！");
					}
				}

			}
		});

		return view;
	}
}
