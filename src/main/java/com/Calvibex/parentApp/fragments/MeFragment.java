/*
 * Me tab: each direct child of me_list acts as a button that opens one of the user's own screens.
 * onCreateView inflates the layout and makes this fragment the click listener of every such child.
 * onClick then maps the clicked view id to a target activity and starts it with a slide animation.
 */
package com.Calvibex.parentApp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.ChangePwdActivity;
import com.Calvibex.parentApp.activitys.ContactsActivity;
import com.Calvibex.parentApp.activitys.FeedBackActivity;
import com.Calvibex.parentApp.activitys.MyAddressActivity;
import com.Calvibex.parentApp.activitys.MySettings;
import com.Calvibex.parentApp.activitys.MyWalletActivity;
import com.Calvibex.parentApp.activitys.OrderFormActivity;
import com.Calvibex.parentApp.activitys.RegisterAactivity;
import com.Calvibex.parentApp.activitys.VoucherActivity;

//我的tab：用户自己的各个界面
public class MeFragment extends Fragment implements View.OnClickListener {
	private Activity activity;

	public MeFragment() {

	}

	@SuppressLint("ValidFragment")
	public MeFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_me, container, false);
		// The no-argument constructor, which the system uses when it recreates the fragment,
		// leaves activity null. The host activity fills the gap before any click can need it.
		if (activity == null) {
			activity = getActivity();
		}
		ViewGroup list = (ViewGroup) view.findViewById(R.id.me_list);
		// Only direct children get the listener, so a view nested deeper inside me_list will not
		// respond to clicks.
		for (int i = 0; i < list.getChildCount(); i++) {
			list.getChildAt(i).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.me_contacts:
			i.setClass(activity, ContactsActivity.class);
			break;
		case R.id.me_wallet:
			i.setClass(activity, MyWalletActivity.class);
			break;
		case R.id.me_order:
			i.setClass(activity, OrderFormActivity.class);
			break;
		case R.id.me_address:
			i.setClass(activity, MyAddressActivity.class);
			break;
		case R.id.me_voucher:
			i.setClass(activity, VoucherActivity.class);
			break;
		case R.id.me_register:
			i.setClass(activity, RegisterAactivity.class);
			break;
		case R.id.me_changepwd:
			i.setClass(activity, ChangePwdActivity.class);
			break;
		case R.id.me_feedback:
			i.setClass(activity, FeedBackActivity.class);
			// The feedback screen is the only target that receives an extra: an int where set to
			// 1.
			i.putExtra("where", 1);
			break;
		case R.id.me_settings:
			i.setClass(activity, MySettings.class);
			break;
		}
		startActivity(i);
		// Called right after startActivity so the slide-in and slide-out animations apply to this
		// transition.
		activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
	}
}
