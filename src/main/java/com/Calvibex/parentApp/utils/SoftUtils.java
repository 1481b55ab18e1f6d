/*
 * Keyboard helpers: one hides it via InputMethodManager and a view's window token, one sets an
 * activity's input mode to always hidden, one toggles it.
 */
package com.Calvibex.parentApp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SoftUtils {
	public static void hideSoft(View v,Context c){
		InputMethodManager imm =(InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	}
	public static void hideSoft(Activity c) {
		c.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	public static void showSoft(Context c){
		InputMethodManager imm =(InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current state, so this shows the keyboard only when it is
		// hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
	}
}
