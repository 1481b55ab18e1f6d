/*
 * Leave-request form: start and end times default to now and one day later, and the start picker
 * runs from the current moment to the last day of the year twenty years ahead. A preset reason
 * choice fills the editable reason box. Tapping confirm checks the reason and the time order, then
 * posts the request with the parent's identity taken from the application object. The counter i
 * records submission state across taps: 0 ready, 2 while the request is in flight, 1 after
 * success.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.utils.TimeSelector;
import com.Calvibex.parentApp.utils.Timeutil;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

// 请假详情页面
public class QingjiaDetailActivity extends Activity {
	private ImageView iv_reason;

	private EditText et_reason;
	private TextView end;
	private TimeSelector endTimeSelector;
	private TimeSelector startTimeSelector;

	private PopupWindow window;
	private View view;
	private LinearLayout content;
	private HorizontalScrollView scrollView;

	private TextView start;
	private TextView tv_people;
	private TextView tv_thing;
	private String[] name;
	private String[] id;

	private String endtime="";
	private String starttime="";
	
	private YouAnTongApp app;
	/**
	 * Endpoint that startPost sends the leave request to.
	 */
	private String insertUrl="http://api.kindergarten.example/LBBService.asmx/InsertBabyLeave1";
	SimpleDateFormat format;
	Date date;
	Date date2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qingjiadetail);
		YouAnTongApp app = (YouAnTongApp) getApplication();
		// Must be built before initView, which formats date and date2 into the time fields;
		// dateParseToSeconds parses with the same pattern, so picker strings must match
		// "yyyy-MM-dd HH:mm".
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		date = new Date(System.currentTimeMillis());
		// 24*60*60*1000 = 86,400,000 ms, so the default end is exactly one day after the default
		// start; the product fits in an int.
		date2 = new Date(System.currentTimeMillis()+24*60*60*1000);
		app.addActivity(this);
		initView();
		String nowtime = Timeutil.format(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
		
		// Only the year of this GMT+8 clock is used, to build the pickers' upper limit (current
		// year + 20, December 31).
		Time time = new Time("GMT+8"); 
		time.setToNow();
		year = time.year;
		
		startTimeSelector = new TimeSelector(QingjiaDetailActivity.this, new TimeSelector.ResultHandler() {
			
			@Override
			public void handle(String time) {
				start.setText(time);
			}
		}, nowtime, (year+20)+"-12-31 00:00"); 
		startTimeSelector.setMode(TimeSelector.MODE.YMDHM);
	}

	private int year;
	/**
	 * Submission state read by click: 0 lets confirm submit, 2 makes confirm do nothing while a
	 * request is pending, 1 makes confirm show the already-requested toast.
	 */
	private int i = 0;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				break;
			}
		};
	};
	
	
	private void initView() {
		iv_reason = (ImageView) findViewById(R.id.reason1);
		tv_thing = (TextView) findViewById(R.id.tv_thing);
		et_reason = (EditText) findViewById(R.id.editText_reason1);
		tv_people = (TextView) findViewById(R.id.tv_people);
		start = (TextView) findViewById(R.id.start);
		end = (TextView) findViewById(R.id.end);
		rg = (RadioGroup) findViewById(R.id.radioGroup);
		app = (YouAnTongApp) getApplication();
		//获取时间
		start.setText(format.format(date));
		end.setText(format.format(date2));
		

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// 选中的预设理由填入理由输入框
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each preset replaces the reason text and moves the cursor to its end, so the
				// user can keep typing after it.
				String s = null;
				switch (checkedId) {
				case R.id.radioButton1:
					s = "身体不适";
					et_reason.setText(s);
					et_reason.setSelection(s.length());
					break;
				case R.id.radioButton2:
					s = "回老家了";
					et_reason.setText(s);
					et_reason.setSelection(s.length());
					break;
				case R.id.radioButton4:
					s = "临时有事";
					et_reason.setText(s);
					et_reason.setSelection(s.length());
					break;
				case R.id.radioButton3:
					s = "其他原因";
					et_reason.setText(s);
					et_reason.setSelection(s.length());
					break;

				default:
					break;
				}
			}
		});

	}
	
	private RadioGroup rg;
	private RadioButton rb1, rb2 ,rb3;
	
	//编辑请假请求
	private void startPost() {
		if (start.getText().equals("")||end.getText().equals("")) {
			Toast.makeText(getApplicationContext(), "请先选择请假时间", 0)
			.show();
			return;
		}
		// Both values are epoch milliseconds; if either fails to parse it is null, the order check
		// is skipped and the request is still sent.
		Long startMillis = dateParseToSeconds(start.getText().toString());
		Long endMillis = dateParseToSeconds(end.getText().toString());
		// Example: start 10:00 and end 09:30 on the same day gives end < start, so a toast is
		// shown and nothing is posted; equal times pass.
		if (startMillis != null && endMillis != null && endMillis < startMillis) {
			Toast.makeText(getApplicationContext(), "结束时间不能早于开始时间", 0)
			.show();
			return;
		}

		RequestParams params = new RequestParams();

		params.addBodyParameter("bid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("bname", app.getUname());
		params.addBodyParameter("content", et_reason.getText().toString());
		params.addBodyParameter("classid",app.getClassid());
		params.addBodyParameter("starttime", start.getText().toString());
		params.addBodyParameter("endtime", end.getText().toString());
		params.addBodyParameter("synnum", app.getPassword());

		// Set before sending so repeated confirm taps are ignored until a callback changes it.
		i = 2;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, insertUrl,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Back to 0 so the user can retry after a network failure.
						i = 0;
						ToastUtil.showText(getApplicationContext(),
								"网络异常，请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ToastUtil.showText(
								getApplicationContext(),
								"请假成功");
						i=1;
						// Result code 2 tells the calling screen that the request went through
						// before this screen closes.
						setResult(2);
						finish();
					}
				});

	}

	/**
	 * Dispatches on the tapped view's id; iv_contact and iv_end open the same pickers as the start
	 * and end fields.
	 */
	public void click(View v) {

		switch (v.getId()) {
		case R.id.end:
			initEnd();
			break;
		case R.id.start:
			initStart();
			break;
		case R.id.sure:
			if (i == 0) {
				// The reason is checked only here, before startPost runs its time checks.
				if("".equals(et_reason.getText().toString())){
					Toast.makeText(getApplicationContext(), "请先选择请假理由", 0)
							.show();
					break;
				} else {
					startPost();
				}

			}
		    else if(i == 1){
		    	Toast.makeText(getApplicationContext(), "您今天已经请过假了", 0).show();
		    }
			break;
		case R.id.jiaBack:
			finish();
			// Called right after finish so the closing uses the slide animation.
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case R.id.iv_contact:
			initStart();

			break;
		case R.id.iv_end:
			initEnd();
			break;
		default:
			break;
		}

	}

	private void initStart() {
		startTimeSelector.show();
	}

	/**
	 * The end picker is rebuilt on every open so its first bound follows the current start text;
	 * with no start chosen, only a toast is shown.
	 */
	private void initEnd() {
		if(TextUtils.isEmpty(start.getText().toString())){
			Toast.makeText(getApplicationContext(), "请先选择开始时间", 0).show();
		}else{
			endTimeSelector = new TimeSelector(QingjiaDetailActivity.this, new TimeSelector.ResultHandler() {
				
				@Override
				public void handle(String time) {
					end.setText(time);
				}
			}, start.getText().toString(), (year+20)+"-12-31 00:00"); 
			endTimeSelector.setMode(TimeSelector.MODE.YMDHM);
			endTimeSelector.show();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	/**
	 * Returns milliseconds, not seconds, or null when the text does not match format; a time one
	 * minute later yields a value 60,000 larger.
	 */
	public Long dateParseToSeconds(String date) {
		Long dateline = null;
		try {
			dateline = Long.valueOf(this.format.parse(date).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateline;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YouAnTongApp app = (YouAnTongApp) getApplication();
		// Pairs with addActivity in onCreate so the application's activity list drops this screen.
		app.removeActivity(this);
	}
}
