/*
 * One screen serves both feedback and profile-change requests. The "where" extra (default 1) picks
 * the title, hint and success text: 1 for feedback, 2 for profile changes. sendMyOption rejects
 * empty input, shows the progress dialog and calls send. send posts uid, name, content and the
 * stored password as synnum to InsertOpinion through xUtils. Both callbacks then dismiss the
 * dialog through handler.
 */
package com.Calvibex.parentApp.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

public class FeedBackActivity extends BaseActivity {
    private static final String InsertOpinion = "http://api.parentapp.example/LBBService.asmx/InsertOpinion";

    private EditText mEditText;
    private String text;
    private int type;

    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_me_feedback);
        initView();
        if (type == 1) {
            mTvTitle.setText("意见反馈");
            mEditText.setHint("在此输入您对我们产品的意见或建议");
            text = "您的意见我们已经收到，感谢您的合作！";
        } else if (type == 2) {
            mTvTitle.setText("资料修改");
            mEditText.setHint("在此输入您要修改的资料");
            text = "您的信息已提交,正在等待受理";
        }
        // mBtnSend is inherited from BaseActivity and hidden on this screen.
        mBtnSend.setVisibility(View.GONE);

        YouAnTongApp app = (YouAnTongApp) getApplication();
        app.addActivity(this);
    }

    @Override
    protected void initView() {
        mEditText = (EditText) findViewById(R.id.feedback_content);
        pd = new ProgressDialog(this);
        pd.setMessage("请稍等...");
        // type is read here so it is set before onCreate branches on it. A value other than 1 or 2
        // leaves title, hint and text unchanged, with text still null.
        type = this.getIntent().getIntExtra("where", 1);
        super.initView();
    }

    public void sendMyOption(View v) {
        // An empty EditText shows a toast and sends nothing.
        if (!TextUtils.isEmpty(mEditText.getText())) {
            pd.show();
            send();
        } else {
            Toast.makeText(getApplicationContext(), "还什么都没说呢！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every message, whether what is 1 (success) or 2 (failure), just dismisses the progress
     * dialog.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    public void send() {
        YouAnTongApp app = (YouAnTongApp) getApplication();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", app.getUid());
        params.addBodyParameter("uname", app.getUname());
        params.addBodyParameter("content", mEditText.getText() + "");
        // The server parameter synnum carries the password kept by the application object.
        params.addBodyParameter("synnum", app.getPassword());

        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, InsertOpinion, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getApplicationContext(), "数据提交失败", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                // The input is cleared on success so the same text is not sent again.
                mEditText.setText("");
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YouAnTongApp app = (YouAnTongApp) getApplication();
        app.removeActivity(this);
    }

}
