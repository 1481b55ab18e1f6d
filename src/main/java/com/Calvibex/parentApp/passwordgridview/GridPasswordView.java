/*
 * Collects a fixed-length password through one hidden EditText and mirrors each character into six
 * TextView cells. The constructor builds a bordered row, adds a one-pixel-wide input with
 * transparent text first, then the cells. A TextWatcher on the input re-renders the cells and
 * notifies the listener on every change, plus onInputFinish when the length reaches six.
 * setPassword and clearPassword change the input's text, so their updates go through the same
 * watcher path. Visibility changes only redraw the cells from the current text.
 */
package com.Calvibex.parentApp.passwordgridview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 六格支付密码输入框：一个几乎看不见的输入框接收输入，格子里显示圆点（或明文）
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

	public interface OnPasswordChangedListener {
		/** 密码每变一次 */
		void onTextChanged(String psw);

		/** 填满所有格子 */
		void onInputFinish(String psw);
	}

	/**
	 * Number of cells; the LengthFilter set on the input caps the text at this length, so
	 * onInputFinish fires when every cell is filled.
	 */
	private static final int PASSWORD_LENGTH = 6;
	private static final String PASSWORD_TRANSFORMATION = "●";

	private ImeDelBugFixedEditText mInputView;
	private TextView[] mViewArr = new TextView[PASSWORD_LENGTH];
	/**
	 * When false, each filled cell shows the ● mask instead of the character.
	 */
	private boolean mPasswordVisible;
	private OnPasswordChangedListener mListener;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		// Stroke width is at least 1 px even where density is below 1.
		bg.setStroke((int) Math.max(1, density), Color.rgb(0xCC, 0xCC, 0xCC));
		setBackground(bg);
		GradientDrawable divider = new GradientDrawable();
		divider.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
		// The divider between cells uses the same minimum 1 px width as the border.
		divider.setSize((int) Math.max(1, density), 1);
		setDividerDrawable(divider);
		setShowDividers(SHOW_DIVIDER_MIDDLE);

		mInputView = new ImeDelBugFixedEditText(context);
		mInputView.setBackground(null);
		mInputView.setCursorVisible(false);
		// Transparent text and no cursor keep the real input invisible, so only the cells show
		// content.
		mInputView.setTextColor(Color.TRANSPARENT);
		mInputView.setPadding(0, 0, 0, 0);
		mInputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		mInputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including setText from setPassword and clearPassword, so
				// the cells and the listener follow the input text.
				String psw = s.toString();
				showPassword(psw);
				if (mListener != null) {
					mListener.onTextChanged(psw);
					// With no listener the cells still update; with one, onTextChanged comes first
					// and onInputFinish follows once six characters are present.
					if (psw.length() == PASSWORD_LENGTH) {
						mListener.onInputFinish(psw);
					}
				}
			}
		});
		// The input takes one pixel of width, so it can still hold focus and receive keyboard
		// input while taking almost no room.
		addView(mInputView, new LayoutParams(1, LayoutParams.MATCH_PARENT));

		// Cells are 45 dp square and have weight 1, so they share any leftover width equally.
		int cellSize = (int) (45 * density);
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(20);
			cell.setTextColor(Color.BLACK);
			mViewArr[i] = cell;
			addView(cell, new LayoutParams(cellSize, cellSize, 1));
		}

		// 点格子时让输入框拿到焦点并弹出键盘
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputView.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mInputView, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		// 焦点留给输入框
		setFocusable(false);
	}

	/**
	 * Every cell is rewritten, so deleted characters are cleared. Example: "12" with visibility
	 * off gives ●, ●, then four empty cells.
	 */
	private void showPassword(String psw) {
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			String c = "";
			if (i < psw.length()) {
				c = mPasswordVisible ? String.valueOf(psw.charAt(i)) : PASSWORD_TRANSFORMATION;
			}
			mViewArr[i].setText(c);
		}
	}

	@Override
	public void setPassword(String password) {
		mInputView.setText(password);
	}

	@Override
	public void clearPassword() {
		mInputView.setText("");
	}

	@Override
	public String getPassWord() {
		return mInputView.getText().toString();
	}

	@Override
	public void setOnPasswordChangedListener(OnPasswordChangedListener onPasswordChangedListener) {
		mListener = onPasswordChangedListener;
	}

	@Override
	public void setPasswordVisibility(boolean visible) {
		mPasswordVisible = visible;
		// Redraws from the current text without changing the input, so no listener callback fires.
		showPassword(getPassWord());
	}

	@Override
	public void setPasswordType(PasswordType passwordType) {
		int inputType;
		// Maps PasswordType to an input type; any value not listed falls back to a plain text
		// password.
		switch (passwordType) {
		case NUMBER:
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
			break;
		case TEXTVISIBLE:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			break;
		case TEXTWEB:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
			break;
		default:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		}
		mInputView.setInputType(inputType);
	}

	@Override
	public void togglePasswordVisibility() {
		setPasswordVisibility(!mPasswordVisible);
	}
}
