/*
 * Hosts an UnusedFragment that lists the vouchers passed in the Intent, and returns the fragment's
 * selection to the caller. onCreate reads the voucher list and two amounts, turns each amount into
 * a whole-number count, and gives those to the fragment. The fragment answers through
 * postSelectedList, which puts the selection in a result Intent with code 2 and finishes the
 * activity. The activity registers itself with the application object on create and removes itself
 * on destroy.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.VoluncherDetail;
import com.Calvibex.parentApp.fragments.UnusedFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectVoluncher extends FragmentActivity implements UnusedFragment.ccallBack{
	private UnusedFragment fragment;
	private ImageView voluncherBack;
	private FrameLayout container;
	private RelativeLayout voluncherTop;
	private YouAnTongApp app;
	private int num=0;
	private float normalMoney;
	private float yhMoney;
	private List<VoluncherDetail> vList;
	private int num2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null keeps the fragment manager from restoring fragments saved earlier, so the
		// add at the end of onCreate never stacks a second fragment after a recreate.
		super.onCreate(null);
		setContentView(R.layout.activity_dynamic);
		app=(YouAnTongApp)getApplication();
		app.addActivity(this);
		vList=getIntent().getParcelableArrayListExtra("vList");
		normalMoney=getIntent().getFloatExtra("normalMoney", 0.0f);
		yhMoney=getIntent().getFloatExtra("yhMoney", 0.0f);
		// Integer truncation: a normalMoney of 130 gives 2.6, which becomes 2. Likewise a yhMoney
		// of 12 gives num2 = 2.
		num=(int)(normalMoney/50.0f);
		num2=(int)(yhMoney/5.0f);
		voluncherTop=(RelativeLayout)findViewById(R.id.voluncherTop);
		container=(FrameLayout)findViewById(R.id.container);
		voluncherTop.setVisibility(View.VISIBLE);
		voluncherBack=(ImageView)findViewById(R.id.voluncherBack);
		voluncherBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SelectVoluncher.this.finish();
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
				
				
			}
		});
		// This activity is passed as the ccallBack that receives the selection, along with the
		// list and the two counts.
		fragment=new UnusedFragment(this,vList,2,num,num2);	
		FragmentManager fg=getSupportFragmentManager();
		FragmentTransaction ft=fg.beginTransaction();
		ft.add(R.id.container, fragment).commit();
		
	}
	@Override
	public void postSelectedList(List<VoluncherDetail> SelectedList) {
		Intent intent=new Intent();
		// The cast requires the fragment to hand back an ArrayList, because
		// putParcelableArrayListExtra accepts no other List type.
		intent.putParcelableArrayListExtra("selectedVolunchers", (ArrayList<VoluncherDetail>)SelectedList);
		// The caller tells this result apart by resultCode 2.
		setResult(2,intent);
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeActivity(this);
	}

}
