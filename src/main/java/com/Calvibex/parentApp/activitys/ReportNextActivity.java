/*
 * Second step of reporting a business: shows the reason chosen in the previous step, collects
 * extra text, and posts the report together with the business id and the user's uid, uname and
 * synnum. The reply is read as XML-wrapped text, and only an inner value of exactly 1 counts as
 * success. On success the screen sets RESULT_OK and closes; on any other outcome it stays open so
 * the user can submit again.
 */
package com.Calvibex.parentApp.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

//举报商家第二步：补充说明并提交
public class ReportNextActivity extends BaseActivity implements View.OnClickListener {
	private EditText report_content;
	/**
	 * reportreason and businessid are read once in onCreate from the launching intent's extras and
	 * sent unchanged.
	 */
	private String reportreason;
	private String businessid;
	private YouAnTongApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reportnext);
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		reportreason = getIntent().getStringExtra("reportreason");
		businessid = getIntent().getStringExtra("businessid");
		((TextView) findViewById(R.id.report_reason)).setText(reportreason);
		report_content = (EditText) findViewById(R.id.report_content);
		findViewById(R.id.report_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.report_submit:
			submit();
			break;
		}
	}

	private void submit() {
		// Both callbacks dismiss this dialog before doing anything else.
		showProgressDialog("正在提交...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("businessid", businessid);
		params.addBodyParameter("reason", reportreason);
		// The extra text is sent as typed, including an empty string.
		params.addBodyParameter("content", report_content.getText().toString());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", app.getUname());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://service.example/AppService.asmx/InsertReport_Business",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						Toast.makeText(ReportNextActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dismissProgressDialog();
						String result = response.result;
						String code = "";
						try {
							// Skips past the first '>' and then takes the text between the next
							// '>' and the last '<': <?xml ...?><int>1</int> gives "1". A reply of
							// any other shape either throws, leaving code empty, or yields other
							// text; either way it is treated as failure.
							String s1 = result.substring(result.indexOf(">") + 1);
							code = s1.substring(s1.indexOf(">") + 1, s1.lastIndexOf("<"));
						} catch (Exception e) {
						}
						if ("1".equals(code)) {
							Toast.makeText(ReportNextActivity.this, "举报成功，我们会尽快处理", Toast.LENGTH_SHORT).show();
							// RESULT_OK tells the caller the report went through, before
							// stopActivity closes this screen.
							setResult(RESULT_OK);
							stopActivity();
						} else {
							Toast.makeText(ReportNextActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeActivity(this);
	}
}
