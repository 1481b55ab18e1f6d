/*
 * A progress dialog whose back key also finishes an attached Activity, using a slide-out
 * transition.
 */
package com.Calvibex.parentApp.customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.Calvibex.parentApp.R;

public class BackProgressDialog extends ProgressDialog {

	private Context mContext;
	
	private Activity mActivity;
	
	public BackProgressDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	public void setActivity(Activity activity){
		mActivity = activity;
	}
	
	public void onBackPressed(){
		this.dismiss();
		
		// setActivity must have been called before back is pressed, since mActivity is used here
		// without a check.
		mActivity.finish();
		mActivity.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}

}
