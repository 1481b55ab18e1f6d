/*
 * Base activity for the app's screens, giving them shared transitions, a progress dialog and a
 * home-key listener. onCreate stores the YouAnTongApp, builds the dialog and registers a receiver
 * for ACTION_CLOSE_SYSTEM_DIALOGS, and onDestroy unregisters it. When the broadcast's "reason" is
 * "homekey", the receiver calls app.finishActivity(). The dialog is used in order:
 * showProgressDialog, then optionally setProgressDialogSuccess, then dismissProgressDialog.
 */
package com.Calvibex.parentApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;


public class BaseActivity extends Activity {

	public static final String PUBLISHSPEECH = "publishspeech";
	public static final String UPLOADPFOTO = "uploadphoto";
	/**
	 * The three CMODE values are load modes meant for getDateFromNet. They do not overlap the
	 * request codes below (1 to 5 and 9), so one int space can hold both.
	 */
	public static final int CMODE_FIRST = 6;//第一次加载
	public static final int CMODE_REFRESH = 7;//下拉刷新
	public static final int CMODE_LOADMORE = 8;//加载更多


	public static final int TAKE_PICTURE = 1;//调用摄像头。
	public static final int SELECTPHOTOFROMABLUM = 2;//从相册中选取。
	public static final int SELECTPHOTOFROMABLUM_RESULTCODE = 3;//从相册中选取。
	public static final int UPLOADPHOTOFROMABLUM = 4;//从相册中选取。
	public static final int UPLOADPHOTOFROMABLUM_RESULTCODE = 5;//从相册中选取。
	public static final int SCANPHOTO = 9;



	protected TextView mTvTitle;
	protected Button mBtnSend;
	protected ProgressDialog mDialog;



	/**
	 * app must be assigned before the receiver is registered, because onReceive dereferences it.
	 * The dialog is built here so that the show and dismiss helpers work from then on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (YouAnTongApp) getApplication();
		initDialog();
		receiver=new HomeKeyEventBroadCastReceiver();
		registerReceiver(receiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

	}

	/**
	 * Call this only after setContentView. Before that, findViewById finds nothing and both fields
	 * stay null.
	 */
	protected void initView(){
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mBtnSend = (Button) findViewById(R.id.btn_send);
	}



	/**
	 * Takes a View so that a layout's onClick attribute can bind to it.
	 */
	public void back(View v){
		stopActivity();
	}

	/**
	 * Applying the transition right after finish() gives the reverse of the slide used in
	 * startActivity.
	 */
	public void stopActivity(){
		finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}

	public void send(View v){

	}



	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
	}

	/**
	 * 设置底部加载更多视图
	 */
	protected TextView footerTextView;
	/**
	 * Each call builds a new footer and replaces footerTextView, so only the latest footer can be
	 * reached. Its text starts GONE, so the caller must show it while loading.
	 */
	public LinearLayout setfooterView(){
		LinearLayout botlinear=new LinearLayout(this);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams (AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		botlinear.setLayoutParams(layoutParams);
		botlinear.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		footerTextView=new TextView(this);
		footerTextView.setText("加载中...");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		botlinear.addView(footerTextView);
		return botlinear;
	}

	private YouAnTongApp app;


	/**
	 * 打印输出。
	 * @param t 标签
	 * @param o 输出信息。
	 */
	protected void print(String t, String o){
		Log.i(t, o);
	}

	
	protected void getDateFromNet(int mode) {

	}

	/**
	 * 初始化Dialog
	 */
	private void initDialog() {
		mDialog = new ProgressDialog(this, R.style.Dialog);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 显示进度
	 * @param message
	 */
	public void showProgressDialog(String message) {
		mDialog.show();
		mDialog.setContentView(R.layout.progress_bar_dialog);
		TextView tvLoading = (TextView) mDialog
				.findViewById(R.id.tv_loading);
		tvLoading.setText(message);
	}

	/**
	 * 设置成功
	 * @param message
	 */
	public void setProgressDialogSuccess(int message) {



		if (mDialog.isShowing()) {
			mDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			mDialog.findViewById(R.id.iv_checkmark).setVisibility(View.VISIBLE);
			TextView tvLoading = (TextView) mDialog
					.findViewById(R.id.tv_loading);

			tvLoading.setText(message);
		}
	}


	/**
	 * 隐藏进度对话框
	 */
	public void dismissProgressDialog() {

		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	HomeKeyEventBroadCastReceiver receiver;


	/**
	 * Each instance registered its own receiver in onCreate, so this unregister pairs with that
	 * call.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

		final static String SYSTEM_REASON = "reason";
		final static String SYSTEM_HOME_KEY = "homekey";
		final static String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// The null check covers broadcasts that carry no "reason" extra; only the exact
				// value "homekey" triggers.
				if (reason!=null && reason.equals(SYSTEM_HOME_KEY)) {
					app.finishActivity();
				}
			}
		}
	}


}
