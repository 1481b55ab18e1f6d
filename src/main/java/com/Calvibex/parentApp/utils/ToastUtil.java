/*
 * Shows toasts in two ways: showText builds a centered short toast from the toast_dialog layout on
 * the calling thread, while showToastInCenter posts to a lazily created main-looper Handler and
 * reuses one static MCCustomToast. The Handler and that toast live in static fields shared by all
 * callers.
 */
package com.Calvibex.parentApp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.customer.MCCustomToast;

public class ToastUtil {

	private static Handler mHandler;

	public static void showText(Context mContext, String text) {
		Toast toast = new Toast(mContext);

		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.toast_dialog, null);
		TextView tvMessage = (TextView) layout.findViewById(R.id.tv_message);
		tvMessage.setText(text);

		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showText(Context mContext, int textId) {
		showText(mContext, mContext.getString(textId));
	}

	private static Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}

	public static void showToastInCenter(final Context context, final int type,
			final String info, final int druation) {

		// Posting to the main looper lets callers use this from any thread; each call overwrites
		// the shared toast's type, text and duration before showing it.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Only the first call's context builds the toast; later contexts are not used for
				// it.
				if (getCenterToast() == null)
					setCenterToast(new MCCustomToast(context));
				getCenterToast().setType(type);
				getCenterToast().setText(info);
				getCenterToast().setDuration(druation);
				getCenterToast().show();
			}
		});
	}

	private static MCCustomToast centerToast;

	static MCCustomToast getCenterToast() {
		return centerToast;
	}

	static void setCenterToast(MCCustomToast centerToast) {
		ToastUtil.centerToast = centerToast;
	}
}
