/*
 * Requests an SMS verification code from a web service as soon as its view is created, keeps the
 * code found in the reply, and lets the user go on only when the typed text equals that code. The
 * "next" button stays grey and unclickable while the input is empty and turns active once any text
 * is typed. After a successful send, a background thread counts down 60 seconds and posts each
 * step to a handler, which disables the resend button and shows the countdown, then re-enables it
 * at the end. On a match the host, cast to ChangePswListener, is called with two nulls.
 */
package com.Calvibex.parentApp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.myinterface.ChangePswListener;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class TestNumberFragment extends Fragment {
    private TextView next;
    private ChangePswListener listener;
    View v;
    private Context c;
    private EditText et_number;
    private TextView mBtnGetCode;
    private String codeString;
    private YouAnTongApp app;
    private Thread timer;
    /**
     * Handles the timer's messages on the looper of the thread that built the fragment, not on the
     * timer thread. Message 0 carries the remaining seconds in arg1 and locks the button; message
     * 1 restores its label and unlocks it.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		if(msg.what==0){
    			mBtnGetCode.setEnabled(false);
    			mBtnGetCode.setText(msg.arg1+"秒后重发");
    		}
    		if(msg.what==1){
    			mBtnGetCode.setText("");
    			mBtnGetCode.setEnabled(true);
    			mBtnGetCode.setText(R.string.get_check_num);
    		}
    	};
    };
    public TestNumberFragment() {
    }
    /**
     * The cast throws ClassCastException if the context does not implement ChangePswListener.
     */
    public TestNumberFragment(Context c) {
        this.c = c;
        if (listener == null) {
            listener = (ChangePswListener) c;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.layout_testnumber, container, false);
        next = (TextView) v.findViewById(R.id.next);
        et_number = (EditText) v.findViewById(R.id.et_number);
        mBtnGetCode = (TextView) v.findViewById(R.id.mBtnGetCode);
        et_number.requestFocus();
        // When the no-argument constructor was used, the context and listener are taken from the
        // host activity here instead.
        if(c == null){
        	c = getActivity();
        }
        if (listener == null) {
            listener = (ChangePswListener) c;
        }
        app = (YouAnTongApp) c.getApplicationContext();
        // The button starts disabled because the input field is empty when the view is first
        // shown.
        next.setTextColor(c.getResources().getColor(R.color.grey4));
        next.setBackgroundResource(R.drawable.greyunable);
        next.setClickable(false);
        
        et_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s.toString())){
					next.setTextColor(c.getResources().getColor(R.color.white));
			        next.setBackgroundResource(R.drawable.feedback_sendbutton_bg);
			        next.setClickable(true);
				}
				else{
					next.setTextColor(c.getResources().getColor(R.color.grey4));
			        next.setBackgroundResource(R.drawable.greyunable);
			        next.setClickable(false);
				}
				
			}
		});
        next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until a successful reply arrives, codeString is null and equals returns false,
				// so any input gets the "wrong code" toast.
				if(et_number.getText().toString().equals(codeString)){
					listener.onChange(null, null);
				}
				else{
					ToastUtil.showText(c, "验证码不正确");
				}
				
			}
		});
        mBtnGetCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestCheckCode();
			}
		});
        // A code is requested automatically every time the view is created, with no tap needed.
        requestCheckCode();
        return v;
    }
    private void requestCheckCode(){
    	String CheckPayPwdSms = "https://api.example/LBBService.asmx/CheckPayPwdSms";
    	RequestParams params = new RequestParams();
    	params.addBodyParameter("uid", app.getN_id());
    	params.addBodyParameter("synnum", app.getPassword());
    	HttpUtils utils = new HttpUtils();
    	utils.send(HttpRequest.HttpMethod.POST, CheckPayPwdSms, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// the code is the text content of the XML element in the response
				int begin = responseInfo.result.indexOf("/\">");
				// For a reply such as <string xmlns="x/">1234</string>, begin points at the three
				// characters /"> and begin+3 is where 1234 starts, so the code becomes "1234".
				int end = responseInfo.result.indexOf("<", begin);
				// If either marker is missing, substring may throw; the catch turns that into the
				// "send failed" toast.
				try {
					codeString = responseInfo.result.substring(begin+3, end);
					// A body of "0" is treated as the server reporting a failed send, so no
					// countdown starts.
					if("0".equals(codeString)){
						ToastUtil.showText(c, "验证码发送失败");
					}
					else{
						startTimer();
						ToastUtil.showText(c, "验证码已发送，请等待查收");
					}
				} catch (Exception e) {
					ToastUtil.showText(c, "验证码发送失败");
				}
				
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showText(c, "验证码发送失败，请检查网络");
				
			}
		});
    }
    @Override
    public void onDestroyView() {
        // The interrupt makes the timer's sleep throw, so run returns without sending message 1.
        // Removing queued messages stops countdown updates from reaching views after they are
        // gone.
        if (timer != null) {
            timer.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
    private void startTimer(){
    	timer = new Thread(){
    		@Override
    		public void run() {
    			// Posts 60, 59, … 1, one per second, then message 1 after the loop.
    			for(int i = 60;i>0;i--){
    				Message message = new Message();
    				message.arg1 = i;
    				message.what = 0;
    				handler.sendMessage(message);
    				try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
    			}
    			handler.sendEmptyMessage(1);
    			super.run();
    		}
    	};
    	timer.start();
    }
}
