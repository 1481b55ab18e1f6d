package com.Calvibex.parentApp.customer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.CheckstandActivity;
import com.Calvibex.parentApp.fragments.YouerFragment;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.Calvibex.parentApp.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A full-screen popup that offers three video plans, taken from list entries 0, 1 and 2 as month,
 * term and year. It shows itself and dims the Activity as soon as it is built, and undoes the
 * dimming when dismissed. Tapping a plan highlights it and records its price. Buy dismisses the
 * popup and opens CheckstandActivity with that price, a generated order id and fixed purchase
 * fields.
 */
public class VideoPayFeeWindow extends PopupWindow implements
		View.OnClickListener {

	private TextView month, quarter,year,fee_standard, buy, cancle;
	private YouAnTongApp app;
	private Activity mActivity;
	/**
	 * Must hold at least three entries, ordered month, term, year.
	 */
	private List<YouerFragment.MoniPrice> list;
	/**
	 * Replaced by the month price in the constructor, so buying works without an explicit
	 * selection.
	 */
	private String price="";

	@SuppressLint("InflateParams") 
	public VideoPayFeeWindow(Context mContext, View parent, List<YouerFragment.MoniPrice> list) {
		// mContext must be an Activity whose Application is YouAnTongApp, or these casts throw.
		mActivity=(Activity) mContext;
		app=(YouAnTongApp) ((Activity) mContext).getApplication();
		this.list=list;
		View view = View.inflate(mContext, R.layout.pop_videoselect, null);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// Focusable and outside-touchable, so an outside tap or the back key dismisses the popup
		// and runs the dismiss listener.
		setFocusable(true);
		setOutsideTouchable(true);
		
		month=(TextView) view.findViewById(R.id.month);
		quarter=(TextView) view.findViewById(R.id.quarter);
		year=(TextView) view.findViewById(R.id.year);
		fee_standard=(TextView) view.findViewById(R.id.fee_standard);
		buy=(TextView) view.findViewById(R.id.buy);
		cancle=(TextView) view.findViewById(R.id.cancle);
		
		month.setOnClickListener(this);
		quarter.setOnClickListener(this);
		year.setOnClickListener(this);
		buy.setOnClickListener(this);
		cancle.setOnClickListener(this);
		
		month.setText(list.get(0).getPrice()+"/月");
		quarter.setText(list.get(1).getPrice()+"/学期");
		year.setText(list.get(2).getPrice()+"/年");
		price=list.get(0).getPrice();
		setContentView(view);
		setAnimationStyle(R.style.popshopDetail_anim_style);
		// Shown from the constructor itself; creating the object is enough to display it.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		// Passes 0.5 to Util.backgroundAlpha, and the dismiss listener passes 1 on every close,
		// whether by cancel, buy or an outside tap.
		Util.backgroundAlpha(0.5f, mActivity);
		setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Util.backgroundAlpha(1f, mActivity);
			}
		});
		update();
	}

	@Override
	public void onClick(View v) {
		// Each plan case gives the tapped plan the white background and black text, and resets the
		// other two to the plain background and white text.
		switch (v.getId()) {
		case R.id.month:
			month.setBackgroundResource(R.drawable.bg_custom_right_angle_white);
			month.setTextColor(ContextCompat.getColor(mActivity, R.color.mblack));
			quarter.setBackgroundResource(R.drawable.bg_custom_right_angle);
			quarter.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
			year.setBackgroundResource(R.drawable.bg_custom_right_angle);
			year.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
			price=list.get(0).getPrice();
			break;
		case R.id.quarter:
			quarter.setBackgroundResource(R.drawable.bg_custom_right_angle_white);
			quarter.setTextColor(ContextCompat.getColor(mActivity, R.color.mblack));
			month.setBackgroundResource(R.drawable.bg_custom_right_angle);
			month.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
			year.setBackgroundResource(R.drawable.bg_custom_right_angle);
			year.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
			price=list.get(1).getPrice();
			break;
		case R.id.year:
			year.setBackgroundResource(R.drawable.bg_custom_right_angle_white);
			year.setTextColor(ContextCompat.getColor(mActivity, R.color.mblack));
			quarter.setBackgroundResource(R.drawable.bg_custom_right_angle);
			quarter.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
			month.setBackgroundResource(R.drawable.bg_custom_right_angle);
			month.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
			price=list.get(2).getPrice();
			break;
		case R.id.cancle:
			dismiss();
			break;
		case R.id.buy:
			// Only true if the chosen list entry's price is itself empty, since price starts as
			// the month price.
			if(TextUtils.isEmpty(price)){
				ToastUtil.showText(mActivity, "请先选择套餐");
			}else{
				dismiss();
				Intent i = new Intent(mActivity, CheckstandActivity.class);
				i.putExtra("money", price);
				// The order id is the user's n_id followed by 14 digits of local time to the
				// second, so two purchases in the same second give the same id.
				i.putExtra("orderId",app.getN_id()+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
				i.putExtra("spid", "7");
				i.putExtra("describe","购买云视频");
				mActivity.startActivity(i);
			}
			break;
		}
	}
}
