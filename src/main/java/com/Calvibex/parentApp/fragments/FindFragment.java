/*
 * Backs the Find tab. Each of four rows opens its own screen with a slide animation, and a small
 * badge view flags new dynamic messages. onResume shows the badge when the static counter
 * YouAnTongApp.NowDynamicNumber exceeds OldDynamicNumber. A receiver registered on the host
 * activity in initView also shows or hides the badge when a broadcast arrives, and onDestroy
 * unregisters it. Tapping the shop row also posts a click-count record to a web service.
 */
package com.Calvibex.parentApp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.ClassicHomePageActivity;
import com.Calvibex.parentApp.activitys.DynamicActivity;
import com.Calvibex.parentApp.activitys.HappyBabyShopActivity;
import com.Calvibex.parentApp.activitys.SellerActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class FindFragment extends Fragment implements View.OnClickListener{
	private YouAnTongApp app;
	private View view;
	/**
	 * Host activity used to start screens, register the receiver and reach the application. The
	 * one-argument constructor sets it; otherwise onCreateView takes it from getActivity().
	 */
	private Activity activity;
	
	private RelativeLayout dynamic_find,dynamic_seller,dynamic_lbbseller,seeLbbLive;
	private TextView find_littlecurcle;
	
	public FindFragment() {
		
	}
	
	@SuppressLint("ValidFragment")
	public FindFragment(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_find, container, false);
		// The no-argument constructor leaves activity null, so it is filled in here.
		if (activity == null) {
			activity = getActivity();
		}
		// If the lookup through the activity throws, the application is taken from the fragment's
		// context instead. Either way it must be a YouAnTongApp.
		try {
			app = (YouAnTongApp) activity.getApplication();
		} catch (Exception e) {
			app = (YouAnTongApp) getContext().getApplicationContext();
		}
		initView();
		return view;
	}
	
	private void initView() {
		dynamic_find = (RelativeLayout) view.findViewById(R.id.dynamic_find);
		dynamic_seller = (RelativeLayout) view.findViewById(R.id.dynamic_seller);
		find_littlecurcle=(TextView) view.findViewById(R.id.find_littlecurcle);
		dynamic_lbbseller = (RelativeLayout) view.findViewById(R.id.dynamic_lbbseller);
		seeLbbLive = (RelativeLayout) view.findViewById(R.id.seeLbbLive);
		dynamic_find.setOnClickListener(this);
		dynamic_seller.setOnClickListener(this);
		dynamic_lbbseller.setOnClickListener(this);
		seeLbbLive.setOnClickListener(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.lebaobeiapp.services.youhavenewdynamicmessage");
		intentFilter.addAction("hideFindCurcle");
		// The receiver is registered on the activity, not the fragment, so it stays registered
		// until onDestroy removes it.
		activity.registerReceiver(receiver, intentFilter);
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		// Example: with Now at 5 and Old at 3 the badge shows. After the dynamic row is opened,
		// Old becomes 5, so the next resume hides it.
		if (YouAnTongApp.NowDynamicNumber>YouAnTongApp.OldDynamicNumber) {
			find_littlecurcle.setVisibility(View.VISIBLE);
		}else{
			find_littlecurcle.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent i =new Intent();
		switch (v.getId()) {
		case R.id.dynamic_find:
			// Marks all current dynamic messages as seen, which is what hides the badge on the
			// next onResume.
			YouAnTongApp.OldDynamicNumber = YouAnTongApp.NowDynamicNumber;
			i.setClass(activity, DynamicActivity.class);
			break;
		case R.id.dynamic_seller:
			i.setClass(activity, SellerActivity.class);
			break;
		case R.id.dynamic_lbbseller:
			// The shop type is passed both through a static field and as the sellertype extra.
			YouAnTongApp.SELLERTYPE="lbbseller";
			i.setClass(activity, HappyBabyShopActivity.class);
			i.putExtra("sellertype","lbbseller");
			// 点击商城计数
			countClickNumber();
			break;
		case R.id.seeLbbLive:
			i.setClass(activity, ClassicHomePageActivity.class);
			break;
		}
		startActivity(i);
		// Must come after startActivity so the slide animation applies to this transition.
		activity.overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_left_out);
	}

	/**
	 * Posts the user's company id, user id and name, a fixed shop id and name, and the stored
	 * password under synnum. Both callbacks are empty, so the response and any failure are
	 * ignored.
	 */
	private void countClickNumber() {
		String spname="示例商城";
		String spid="0";
		RequestParams params=new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", app.getUname());
		params.addBodyParameter("spid", spid);
		params.addBodyParameter("spname", spname);
		params.addBodyParameter("synnum",app.getPassword());
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.parentapp.example/AppService.asmx/InsertShopReadDetails",
				params,new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {

					}

					@Override
					public void onFailure(HttpException error,
							String msg) {

					}
				});
	}
	
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The new-message action forces the badge visible whatever the counters checked in
			// onResume say.
			if (intent.getAction().equals("com.example.lebaobeiapp.services.youhavenewdynamicmessage")) {
				find_littlecurcle.setVisibility(View.VISIBLE);
			}
			// hideFindCurcle hides the badge only when it is currently visible.
			if (intent.getAction().equals("hideFindCurcle")) {
				if (find_littlecurcle.getVisibility() == View.VISIBLE) {
					find_littlecurcle.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView; without it the receiver would stay registered
		// on the activity.
		activity.unregisterReceiver(receiver);
	}
	
	
}
