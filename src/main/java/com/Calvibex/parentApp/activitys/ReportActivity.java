/*
 * Lets the user pick one of four report reasons inside a sliding drawer, then opens
 * ReportNextActivity with that reason and the incoming businessid. The drawer opens on start, and
 * picking a reason while it is open closes it after a half-second delay. The delay runs on a
 * background thread, which posts a message to the handler so the close runs on the main thread.
 * The next-step button works only once the drawer is closed and a reason has been picked. This
 * screen finishes as soon as the next screen returns.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.uploadpic.Bimp;

/**
 * 举报
 * 
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, 
SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener {
	private RadioButton firstReason,secondReason,thirdReason,fourthReason;
	private TextView handle;
	private SlidingDrawer mSlidingDrawer;
	private RadioGroup report_radio;
	private Button next_step;
	/**
	 * Text of the checked radio button, which is what gets sent on; it stays empty until a reason
	 * is picked.
	 */
	private String reportreason = "";
	private String businessid="";
	/**
	 * Set true on the first pick and never reset, so it only guards against moving on with no
	 * reason.
	 */
	private Boolean ischeck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		// Null if the caller supplied no extra; it is passed on to the next screen unchanged.
		businessid = getIntent().getStringExtra("businessid");
		initViews();
		// Starting open means next_step does nothing until the user closes the drawer or picks a
		// reason.
		mSlidingDrawer.animateOpen();
	}
	
	private void initViews(){
		report_radio = (RadioGroup) findViewById(R.id.report_radio);
		handle = (TextView) findViewById(R.id.handle);
		firstReason = (RadioButton) findViewById(R.id.a);
		secondReason = (RadioButton) findViewById(R.id.b);
		thirdReason = (RadioButton) findViewById(R.id.c);
		fourthReason = (RadioButton) findViewById(R.id.d);
		mSlidingDrawer = (SlidingDrawer) findViewById(R.id.drawer);
		next_step = (Button) findViewById(R.id.next_step);
		next_step.setOnClickListener(this);
		report_radio.setOnCheckedChangeListener(this);
		mSlidingDrawer.setOnDrawerOpenListener(this);
		mSlidingDrawer.setOnDrawerCloseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			// Clicks are ignored while the drawer is open.
			if(!mSlidingDrawer.isOpened()){
				if(ischeck){
					Intent intent = new Intent(ReportActivity.this, ReportNextActivity.class);
					intent.putExtra("reportreason", reportreason);
					intent.putExtra("businessid", businessid);
					// Whatever result comes back for this request, onActivityResult finishes this
					// screen.
					startActivityForResult(intent, 1);
				}else{
					Toast.makeText(this, "您还没有选择举报原因", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The close is scheduled only from the open state, so a pick made while closed leaves the
		// drawer closed.
		if(mSlidingDrawer.isOpened()){
			new Thread(new MyThread()).start();
		}
		ischeck = true;
		// All four icons are reset first, so only the newly checked button keeps the filled
		// marker.
		clearButton();
		Drawable one = getResources().getDrawable(R.drawable.shicircle);
		// setCompoundDrawables draws using the drawable's own bounds, so they must be set first.
		one.setBounds(0, 0, one.getMinimumWidth(), one.getMinimumHeight());
		switch (checkedId) {
		case R.id.a:
			reportreason = firstReason.getText().toString();
			firstReason.setCompoundDrawables(null, null, one, null);
			break;
		case R.id.b:
			reportreason = secondReason.getText().toString();
			secondReason.setCompoundDrawables(null, null, one, null);
			break;
		case R.id.c:
			reportreason = thirdReason.getText().toString();
			thirdReason.setCompoundDrawables(null, null, one, null);
			break;
		case R.id.d:
			reportreason = fourthReason.getText().toString();
			fourthReason.setCompoundDrawables(null, null, one, null);
			break;
		default:
			break;
		}
	}
	
	private void clearButton(){
		Drawable two = getResources().getDrawable(R.drawable.kongcircle);
		two.setBounds(0, 0, two.getMinimumWidth(), two.getMinimumHeight());
		
		firstReason.setCompoundDrawables(null, null, two, null);
		secondReason.setCompoundDrawables(null, null, two, null);
		thirdReason.setCompoundDrawables(null, null, two, null);
		fourthReason.setCompoundDrawables(null, null, two, null);
	}

	@Override
	protected void onDestroy() {
		Bimp.drr.clear();
		super.onDestroy();
	}

	@Override
	public void onDrawerClosed() {
		// The handle is hidden while the drawer is open and shown again once it closes.
		handle.setAlpha(1f);
	}

	@Override
	public void onDrawerOpened() {
		handle.setAlpha(0.0f);
	}
	
	/** Closes the drawer shortly after a reason has been picked. */
	public class MyThread implements Runnable {
		@Override
		public void run() {
			try {
				// The pause lets the user see the new marker before the drawer slides shut.
				Thread.sleep(500);
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A Handler created this way is bound to the looper of the thread that creates the activity,
	 * normally the main thread, so animateClose runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mSlidingDrawer.animateClose();
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishing here returns the user past this screen once the report flow ends, regardless
		// of the result code.
		finish();
	}
}
