/*
 * Chat screen that hosts one EaseChatFragment for the id in the "userId" extra and keeps the
 * running instance in a static field. When "from" is "outline", it silently logs in again. It
 * reads the saved username and password from preferences and posts them with the app version to a
 * login-check service. It then parses the reply and, for userflag "2", fills the application
 * object, stores the account locally and starts the background service. Permission results are
 * forwarded to PermissionsManager.
 */
package com.Calvibex.parentApp.hyphenate.chatui.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.TableActivity;
import com.Calvibex.parentApp.entrys.LoginInfo;
import com.Calvibex.parentApp.hyphenate.chatui.runtimepermissions.PermissionsManager;
import com.Calvibex.parentApp.services.BackgroundServices;
import com.google.gson.Gson;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.util.EasyUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity {
    /**
     * 设置当前macivity
     */
    public static ChatActivity activityInstance;
    /**
     * Created in onCreate and also given each back press before this activity reacts.
     */
    private EaseChatFragment chatFragment;
    /**
     * Partner or group id from the extras; onNewIntent compares new intents against it.
     */
    String toChatUsername;


    private String type; // 进入来源，如 outline
    // 保存的登录账号和密码
    private SharedPreferences preferences;

    //登录校验地址
    private static final String checkLoginURL = "http://app.example/LBBService.asmx/CheckLogin1208";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);
        // 判断是否是下线进入聊天室
        type = getIntent().getStringExtra("from");
        activityInstance = this;
        //get user id or group id
        toChatUsername = getIntent().getExtras().getString("userId");
        // The fragment receives the whole extras bundle through setArguments, so it sees the same
        // userId.
        chatFragment = new ChatFragment();
        //pass parameters to chat fragment
        chatFragment.setArguments(getIntent().getExtras());
        // commit() is asynchronous, so the fragment's views do not yet exist when onCreate
        // returns.
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();

        // Putting the constant first means a missing "from" extra (null) just skips the re-login
        // instead of throwing.
        if("outline".equals(type)){
            // preferences is assigned only on this path, so login() must not be called from
            // anywhere else.
            preferences = getSharedPreferences("LoginActivity", MODE_APPEND);
            login();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance from clearing a newer one that its own
        // onCreate has already stored.
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // enter the new chat level
        String username = intent.getStringExtra("userId");
        // type is refreshed here, but login() is not run again for a reused instance.
        type = intent.getStringExtra("from");
        // Same partner keeps this screen. A different id, or a missing one, finishes it and
        // relaunches with the new intent so that onCreate builds a fresh fragment.
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // The fragment handles the back press first. If this is the only activity in the task,
        // TableActivity is then opened with the slide animation.
        chatFragment.onBackPressed();
        if (EasyUtils.isSingleActivity(this)) {
            Intent intent = new Intent(ChatActivity.this, TableActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);

        }
    }


    /**
     * Returns the id captured in onCreate.
     */
    public String getToChatUsername() {
        return toChatUsername;
    }


    /**
     * 获取运行时权限回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is not used; every permission result from this activity goes to the shared
        // manager.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }


    /**
     * 登陆
     */
    private void login(){
        // 获取保存的用户名密码
        String uname = preferences.getString("username","");
        // Missing keys become empty strings, which the isEmpty check below turns into a silent
        // no-op.
        String password = preferences.getString("pwd","");

        //获取当前版本名
        PackageInfo info = null;
        try {
            // The version name of this package is sent with the credentials.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String curverName = info.versionName;

        // 判断用户名密码是否为空
        if (!TextUtils.isEmpty(uname) && !TextUtils.isEmpty(password)) {
            // xutil 传递参数到服务器
            final RequestParams params = new RequestParams();
            // POST form fields: login id, password, app version and the fixed role "Parent".
            params.addBodyParameter("loginid", uname);
            params.addBodyParameter("password", password);
            params.addBodyParameter("version", curverName);
            params.addBodyParameter("type", "Parent");
            // send() is asynchronous, so the callback runs after login() has returned.
            HttpUtils http = new HttpUtils();
            // 网络访问方法
            http.send(HttpRequest.HttpMethod.POST, checkLoginURL, params,
                    new RequestCallBack<String>() {
                        //如果访问成功
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            //配置在线升级标记
                            YouAnTongApp.isFirstLogin = false;
                            String result = responseInfo.result;
                            String json="";
                            String result1="";
                            String result2="";
                            String result3="";
                            try{
                                // Strips the XML wrapper by position. For example,
                                // <?xml?><string>{"list":[{"uid":"5"}]}</string> gives result1
                                // <string>{...}</string> and result2 {"list":[{"uid":"5"}]}.
                                result1=result.substring(result.indexOf(">")+1);
                                result2=result1.substring(result1.indexOf(">")+1,result1.lastIndexOf("<"));
                                // A reply of "0", or one without an array, ends the callback with
                                // nothing applied.
                                if("0".equals(result2)||result2.indexOf("[")==-1){
                                    return;
                                }
                                // Peels the object braces and then the array brackets; in the
                                // example, result3 is "list":[{"uid":"5"}] and json is
                                // {"uid":"5"}.
                                result3=result2.substring(result2.indexOf("{")+1,result2.lastIndexOf("}"));
                                json=result3.substring(result3.indexOf("[")+1,result3.lastIndexOf("]"));
                            }catch(Exception e){

                            }
                            // If any substring step threw, json stays empty. Gson then yields no
                            // object, or its exception is swallowed, so t stays null.
                            Gson gson=new Gson();
                            LoginInfo t=null;
                            try{
                                t = gson.fromJson(json, LoginInfo.class);
                            }catch(Exception e){

                            }
                            // Only userflag "2" reaches setApplication; any other flag leaves the
                            // application untouched.
                            if(t!=null){
                                //用户标识0:超级用户;1:园长;2:老师家长;
                                if(t.getUserflag().equals("2")){
                                    //配置application
                                    setApplication(t);
                                }

                            }

                        }

                        //如果访问失败
                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }
                    });

        }

    }


    /**
     *
     * @param applicationt 检测成功配置application
     */
    private  void setApplication(LoginInfo applicationt){
        YouAnTongApp application = (YouAnTongApp) getApplication();
        application.setClassid(applicationt.getClassid());
        application.setComid(applicationt.getComid());
        application.setImageUrl(applicationt.getImageurl());
        application.setSex(applicationt.getSex());
        application.setUid(applicationt.getUid());
        application.setUname(applicationt.getUname());
        application.setClassname(applicationt.getClassname());
        application.setComName(applicationt.getComName());
        application.setHuiyuan(applicationt.getHuiyuan());
        application.setHuiyuanendtime(applicationt.getHuiyuanendtime());

        // The stored password is prefixed with comid and a comma: comid "12" and password "abc"
        // give "12,abc".
        application.setPassword(applicationt.getComid()+","+applicationt.getPassword());
        application.setN_id(applicationt.getN_id());
        // This method is reached only with userflag "2", so parseInt yields 2 here.
        application.setUserflag(Integer.parseInt(applicationt.getUserflag()));
        YouAnTongApp.checkVersion=true;
        // Must run before the db calls below, which use application.db.
        application.createDbUtil();
        //按屏幕宽度设置尺寸
        Display display=this.getWindowManager().getDefaultDisplay();
        // Integer division gives one seventh of the display width: 1080 px gives 154.
        application.sethWidth(display.getWidth()/7);
        try {
            // 创建数据库表
            application.db.createTableIfNotExist(LoginInfo.class);
            // 查询数据库中有没有保存到账户
            LoginInfo info = application.db.findById(LoginInfo.class, applicationt.getUid());
            // 若没有则保存当前账户
            if (info == null) {
                // Saved only when no row has this uid; an existing row is not updated.
                application.db.save(applicationt);
            }
        } catch (DbException e) {
            // 若出现问题，则输日志
            e.printStackTrace();
        }
        // The service starts even when the database step failed, because the DbException is caught
        // above.
        startService(new Intent(ChatActivity.this, BackgroundServices.class));
    }
}
