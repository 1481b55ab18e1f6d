/*
 * Drives a screen that serves two flows, chosen by the "where" intent extra: with 1 (the default)
 * the user recovers a password, and with 2 a new user registers. In the first flow the activity
 * asks the server to send a verification code and keeps the code the server returns. When the
 * entered code matches it, the activity moves on to ToChangePwdActivity. Registration first
 * fetches a code through a separate endpoint, then checks name, phone, birthday, sex and code
 * before posting the form. A background thread and the UI handler run a 60-second countdown on the
 * get-code button, and every exit path returns to LoginActivity after clearing the auto-login
 * flag.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.customer.CustomDialog;
import com.Calvibex.parentApp.utils.DisplayUtil;
import com.Calvibex.parentApp.utils.TimeSelector;
import com.Calvibex.parentApp.utils.Timeutil;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.Calvibex.parentApp.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @描述: 找回密码（where=1）或注册（where=2）页面
 * @help: 初始化组件，找回密码时验证后进入ToChangePwdActivity页面
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener {
	private Button mBtnGetCode;
	private EditText mEtUserName;
	private EditText mEtPhone;
	private EditText mEtCode;
	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the UI
	 * thread. what=0 shows the seconds left in arg1 and keeps the button disabled, and what=1
	 * re-enables it with its normal label.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mBtnGetCode.setEnabled(false);
				mBtnGetCode.setText("  " + "还有" + msg.arg1 + "秒");
			}
			if (msg.what == 1) {
				mBtnGetCode.setText("");
				mBtnGetCode.setEnabled(true);
				mBtnGetCode.setText(R.string.get_check_num);
			}
		}
	};
	private SharedPreferences preferences;
	private static final String CheckUser = "http://app.service.example/LBBService.asmx/CheckUser";
	/**
	 * The code text parsed from the last get-code response, or null after a parse failure. Both
	 * flows compare the typed code against it.
	 */
	private String codeString;
	/**
	 * The countdown thread from the latest startTimer call, kept so onDestroy can interrupt it.
	 */
	private Thread timerThread;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private CircleImageView icon;
	
	private int year;//当前年份
	private TextView birthday;
	private CustomDialog dialog;
	private LinearLayout ll_br;
	private LinearLayout ll1;
	private RadioGroup ll_sex;
	private View view;
	/**
	 * Stays null until a radio button is checked, which makes RegisterLBB reject the form with a
	 * "sex is empty" toast.
	 */
	private String sex;
	private View view_sex;
	private TimeSelector timeSelector;
	private YouAnTongApp app;
	private Button btn_pass;
	private TextView topTv;
	private TextView title;
	private TextView tv1;
	private TextView tv2;
	
	private int where;//where=1，进入找回密码界面，where=2,进入注册界面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forgetpwd);
		where = getIntent().getIntExtra("where", 1);
		// The year is read in the GMT+8 zone and later bounds the birthday picker.
		Time t=new Time("GMT+8"); 
		t.setToNow(); 
		year = t.year;
		initView();
	}

	private void initView() {
		app = (YouAnTongApp) getApplication();
		initImageLoader();
		mEtUserName = (EditText) findViewById(R.id.for_uname);
		mEtPhone = (EditText) findViewById(R.id.for_pnum);
		mEtCode = (EditText) findViewById(R.id.for_checkcode);
		mBtnGetCode = (Button) findViewById(R.id.get_checkcode);
		icon = (CircleImageView) findViewById(R.id.imageView1);
		ll_br = (LinearLayout) findViewById(R.id.ll_br);
		ll_sex = (RadioGroup) findViewById(R.id.ll_sex);
		view = (View) findViewById(R.id.view);
		view_sex = (View) findViewById(R.id.view_sex);
		
		birthday = (TextView) findViewById(R.id.birthday);
		btn_pass = (Button) findViewById(R.id.btn_pass);
		topTv = (TextView) findViewById(R.id.textView1);
		title = (TextView) findViewById(R.id.title);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		
		// Resizes the avatar to 75 dp in both directions, converted to pixels with the display
		// density, before the image loads into it.
		ViewGroup.LayoutParams params = icon.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		params.width = DisplayUtil.dip2px(75, dm.density);
		params.height = DisplayUtil.dip2px(75, dm.density);
		icon.setLayoutParams(params);

		imageLoader.displayImage(app.getImageUrl(), icon, options);

		mBtnGetCode.setOnClickListener(this);
		// Only registration swaps the labels, hides ll1, and shows the birthday and sex rows with
		// their listeners. In recovery mode timeSelector stays null and sex stays unset.
		if(where == 2){//注册时执行
			title.setText("注册");
			topTv.setText("新用户注册,默认密码为6个8");
			tv1.setText("宝宝姓名");
			mEtUserName.setHint("请输入姓名");
			btn_pass.setText("注册");
			ll1.setVisibility(View.GONE);
			ll_br.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			ll_sex.setVisibility(View.VISIBLE);
			view_sex.setVisibility(View.VISIBLE);
			ll_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.man:
						sex = "男";
						break;
					case R.id.woman:
						sex = "女";
						break;
					}
				}
			});
			// The picker spans twenty years on either side of the current year: with year Y it
			// runs from (Y-20)-01-01 to (Y+20)-12-31. The handler keeps only the text before the
			// first space, so "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd".
			timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler(){
				@Override
				public void handle(String time) {
					birthday.setText(time.split(" ")[0]);
				}
			}, (year-20)+"-01-01 00:00", (year+20)+"-12-31 00:00");
			timeSelector.setMode(TimeSelector.MODE.YMD);
			birthday.setText(Timeutil.normalSecondsToDate2(System.currentTimeMillis()));
			birthday.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timeSelector.show();
				}
			});
			
		}
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// Shows ic_default while loading or after a failure and touxiang when the URL is empty.
		// Images are cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.touxiang)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			// Clears auto-login before returning, so LoginActivity does not sign the user in again
			// on its own.
			writePreference();
			Intent intent = new Intent(this,LoginActivity.class);
		    startActivity(intent);
		    finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case R.id.get_checkcode:// 获取验证码
			// Both name and phone must be filled in before a code is requested. Otherwise the code
			// field is disabled so nothing can be typed into it.
			if (TextUtils.isEmpty(mEtUserName.getText()) || TextUtils.isEmpty(mEtPhone.getText())) {
				ToastUtil.showText(getApplicationContext(), "用户名和手机号不能为空");
				mEtCode.setEnabled(false);
			} else {
				mEtCode.setEnabled(true);
				if(where == 1){
					requestCheckCode();
				}else{
					requestCheckCode2();
				}
				
			}
			break;
		case R.id.btn_pass:
			// In recovery the typed code must equal codeString exactly. On success the trimmed
			// login id and mobile are passed to ToChangePwdActivity; a mismatch clears the field.
			if(where == 1){
				if (TextUtils.isEmpty(mEtCode.getText())) {
					Toast.makeText(getApplicationContext(), "验证码不能为空", 0).show();
				} else if (mEtCode.getText().toString().equals(codeString)) {
					// 判断验证是否成功
					startActivity(new Intent(this, ToChangePwdActivity.class).putExtra("loginid",
							mEtUserName.getText().toString().trim()).putExtra("mobile", mEtPhone.getText().toString().trim()));
				} else {
					mEtCode.setText("");
					Toast.makeText(getApplicationContext(), "验证码输入有误，请重新输入", 0).show();
				}
			}else{
				RegisterLBB();
			}
		default:
			break;
		}
	}

	/**
	 * 获取验证码的网络请求
	 */
	private void requestCheckCode() {
		// Loads the login preferences into the field; the request below does not use them.
		preferences = getSharedPreferences("LoginActivity", MODE_PRIVATE);

		if (TextUtils.isEmpty(mEtUserName.getText()) || TextUtils.isEmpty(mEtPhone.getText())) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginid", mEtUserName.getText().toString());//此处填登陆帐号
		params.addBodyParameter("mobile", mEtPhone.getText().toString());//此处填手机号
		// synnum is sent as an empty value.
		params.addBodyParameter("synnum", "");

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, CheckUser, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Takes the text between the first "/\">" and the next "<", which is the body of
				// the XML string element. If the marker is missing, begin is -1, begin+3 is 2 and
				// end is 0, so substring(2, 0) throws. The catch then clears codeString.
				int begin = responseInfo.result.indexOf("/\">");
				int end = responseInfo.result.indexOf("<", begin);
				try {
					String substring = responseInfo.result.substring(begin + 3, end);
					codeString = substring;
					// A body of "0" means the server did not send a code, and codeString then
					// holds "0". Any other value starts the countdown.
					if ("0".equals(substring)) {
						ToastUtil.showText(getApplicationContext(), "验证码发送失败，请检查输入信息");
					} else {
						startTimer();// 开启倒计时
						ToastUtil.showText(getApplicationContext(), "验证码已发送，请等待查收");
					}
				} catch (Exception e) {
					codeString = null;
					ToastUtil.showText(getApplicationContext(), "验证码发送失败，请稍后重试");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showText(getApplicationContext(), "验证码发送失败，请检查网络");
			}
		});
	}
	private void RegisterLBB() {
		// Checks run in a fixed order: phone format, birthday, sex, non-empty name and phone, then
		// the code. The first failure shows its toast and stops, so nothing is posted.
		if(!Util.isMobileNO(mEtPhone.getText().toString())){
			ToastUtil.showText(getApplicationContext(), "手机号码格式有误");
			return;
		}
		if(TextUtils.isEmpty(birthday.getText().toString())){
			ToastUtil.showText(getApplicationContext(), "生日不能为空");
			return;
		}
		if(TextUtils.isEmpty(sex)){
			ToastUtil.showText(getApplicationContext(), "性别不能为空");
			return;
		}
		if (TextUtils.isEmpty(mEtUserName.getText()) || TextUtils.isEmpty(mEtPhone.getText())) {
			return;
		}
		// The code must come from an earlier requestCheckCode2 call. While codeString is null, any
		// typed text fails this check.
		if (!mEtCode.getText().toString().equals(codeString)) {
			ToastUtil.showText(getApplicationContext(), "验证码输入有误，请重新输入");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", mEtUserName.getText().toString());//此处填姓名
		params.addBodyParameter("mobile", mEtPhone.getText().toString());//此处填登陆帐号
		params.addBodyParameter("sex", sex);//此处填性别
		params.addBodyParameter("birthday", birthday.getText().toString());//此处填生日
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app.service.example/LBBService.asmx/RegisterLBB0906", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				int begin = responseInfo.result.indexOf("/\">");
				int end = responseInfo.result.indexOf("<", begin);
				try {
					String substring = responseInfo.result.substring(begin + 3, end);
					// "1" means the account was created and opens the success dialog. "0" is
					// reported as a busy server, and any other parsed value as an existing user.
					if ("0".equals(substring)) {
						ToastUtil.showText(getApplicationContext(), "系统繁忙，请稍后重试");
					} else if ("1".equals(substring)) {
						showDialog();
					}else{
						ToastUtil.showText(getApplicationContext(), "用户已存在");
					}
				} catch (Exception e) {
					ToastUtil.showText(getApplicationContext(), "注册失败，请稍后重试");
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showText(getApplicationContext(), "注册失败，请检查网络");
				
			}
		});
	}
	/**
	 * Registration asks for a code using only the phone number, after checking its format with
	 * Util.isMobileNO. The response is parsed the same way as in requestCheckCode.
	 */
	private void requestCheckCode2() {
		if(!Util.isMobileNO(mEtPhone.getText().toString())){
			ToastUtil.showText(getApplicationContext(), "手机号码格式有误");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mEtPhone.getText().toString());

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app.service.example/LBBService.asmx/SendMobileSms", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				int begin = responseInfo.result.indexOf("/\">");
				int end = responseInfo.result.indexOf("<", begin);
				try {
					String substring = responseInfo.result.substring(begin + 3, end);
					codeString = substring;
					if ("0".equals(substring)) {
						ToastUtil.showText(getApplicationContext(), "验证码发送失败，请检查输入信息");
					} else {
						startTimer();// 开启倒计时
						ToastUtil.showText(getApplicationContext(), "验证码已发送，请等待查收");
					}
				} catch (Exception e) {
					codeString = null;
					ToastUtil.showText(getApplicationContext(), "验证码发送失败，请稍后重试");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showText(getApplicationContext(), "验证码发送失败，请检查网络");
			}
		});
	}
	private void finishThis(){
		Intent intent = new Intent(this,LoginActivity.class);
	    startActivity(intent);
	    finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}
	/**
	 * The dialog shows the phone number as the login account and the default password. Pressing OK
	 * returns to LoginActivity through finishThis.
	 */
	private void showDialog() {
		dialog = new CustomDialog.Builder(this).setTitle("注册成功!").setMessage("您的登录账号为"+mEtPhone.getText().toString()+"  密码:888888\n如您所在园所已开通示例宝服务,请向老师咨询宝贝所在班级的「班级码」,并在成功登陆之后进入 我>个人资料 页面,点击“班级”,输入「班级码」即可进入您的宝贝所在班级").setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishThis();
				}
			}).create();
		// Skips showing if the activity is already finishing, since the network callback can
		// arrive after the user has left.
		if (dialog != null && !dialog.isShowing() && !isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * 开启验证码倒计时
	 */
	private void startTimer() {
		timerThread = new Thread() {
			@Override
			public void run() {
				// Posts 60 messages, counting from 60 down to 1 and one per second, and then
				// what=1 to restore the button. That makes roughly a 60-second lockout.
				int timer = 60;
				for (int i = timer; i > 0; i--) {
					Message msg = new Message();
					msg.arg1 = i;
					msg.what = 0;
					handler.sendMessage(msg);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
				handler.sendEmptyMessage(1);
				super.run();
			};
		};
		timerThread.start();
	}

	/**
	 * @描述: 返回登录界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the back view: clear auto-login, open LoginActivity, finish. The
		// event is then still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			writePreference();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void writePreference() {
		SharedPreferences preferences = getSharedPreferences("LoginActivity", MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		// commit writes synchronously, so the flag is stored before LoginActivity starts.
		editor.putBoolean("autoLoginSuccess", false);
		editor.commit();// 数据提交
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting wakes the countdown from sleep so it stops, and clearing the handler queue
		// drops any countdown messages still pending, so none reach the button after destroy.
		if (timerThread != null) {
			timerThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		YouAnTongApp app = (YouAnTongApp) getApplication();
		// Unregisters this activity from the application object's activity list.
		app.removeActivity(this);
	}
}
