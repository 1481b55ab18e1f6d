/*
 * Drives the parent login screen. It restores saved credentials and settings, fetches the socket
 * server address, and posts the typed credentials to a login web service. For a parent account it
 * copies the returned profile into the application object, then starts two request chains: IM
 * registration followed by IM service login, and a kindergarten relationship call followed by a
 * user-list download into the local IM database. The "LoginActivity" preferences hold the user,
 * password and autoLoginSuccess values. login() and writePreference write them, and onResume reads
 * them, logging in automatically when the flag is set. Moving to TableActivity happens only when
 * the IM service posts a successful LoginEvent through EventBus.
 */
package com.Calvibex.parentApp.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.entrys.LoginInfo;
import com.Calvibex.parentApp.entrys.OutlineRecord;
import com.Calvibex.parentApp.entrys.UserList;
import com.Calvibex.parentApp.services.BackgroundServices;
import com.Calvibex.parentApp.socket.SocketThreadManager;
import com.Calvibex.parentApp.utils.NetworkUtil;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mogujie.tt.DB.DBInterface;
import com.mogujie.tt.DB.entity.UserEntity;
import com.mogujie.tt.DB.sp.LoginSp;
import com.mogujie.tt.DB.sp.SystemConfigSp;
import com.mogujie.tt.imservice.event.LoginEvent;
import com.mogujie.tt.imservice.event.SocketEvent;
import com.mogujie.tt.imservice.manager.IMLoginManager;
import com.mogujie.tt.imservice.service.IMService;
import com.mogujie.tt.imservice.support.IMServiceConnector;
import com.mogujie.tt.utils.IMUIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private EditText username,pwd;
    private ProgressDialog dialog;
    private Context mContext = this;
    /**
     * Static, so it is shared by every instance of this screen. onResume reloads it from
     * preferences, and onIMServiceConnected reads it to decide whether to act on a stored IM
     * identity.
     */
    private static boolean autoLoginSuccess;
    private static final int LOGIN = 0x0;
    /**
     * FORGET and CHANGE select the mode of ForgetPwdActivity in openActivity; they are passed on
     * as the "where" extra, 1 or 2.
     */
    private static final int FORGET=1;
    private static final int CHANGE=2;
    /**
     * preferences is the "LoginActivity" file holding credentials, ids and notification settings;
     * preferences2 is the "Exit" file, read only for its "exit" key.
     */
    private SharedPreferences preferences,preferences2;
    private InputMethodManager intputManager ;
    private static final String LOGIN_TAG = "Login";
    private YouAnTongApp app;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private CircleImageView head;
    private static final String checkLoginURL = "http://service-host.example/LBBService.asmx/CheckLogin1208";
    /**
     * Value of "exit" from the "Exit" preferences, defaulting to "123"; setApplication appends it
     * after "exit|" in the socket login message.
     */
    private String number;
    private boolean autoLogin;
    //设备ID(每个客户端都会对应到一个ID，可以对该客户端的ID进行操作)
    private String clientid;

    /**
     * Both flags come from the launching intent and are forwarded unchanged to TableActivity by
     * onLoginSuccess.
     */
    private boolean isAccountRemoved = false;
    private boolean isConflictDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // The config store must be initialised with a context before getStrConfig is read on the
        // next line.
        SystemConfigSp.instance().init(getApplicationContext());
        //如果没有设置过服务器地址，则设置一个默认的
        if(TextUtils.isEmpty(SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER)))
        {
            // A default login server is written only when none is stored, so an address saved
            // earlier is never overwritten here.
            SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER, "http://203.0.113.10:8080/msg_server");
        }
        // The IM service connection and EventBus registration are both undone in onDestroy;
        // without the registration the onEventMainThread handlers would never receive login or
        // socket events.
        imServiceConnector.connect(this);
        EventBus.getDefault().register(this);
        

        // The layout must be set before init(), which looks up views, and initImageLoader() must
        // run before init(), which uses imageLoader and options.
        setContentView(R.layout.login);
        initImageLoader();

        app = (YouAnTongApp) getApplication();
        //判断是否是被踢掉或者被多点登录导致的重新回到的该页面
        isAccountRemoved = getIntent().getBooleanExtra("account_removed", false);
        isConflictDialog = getIntent().getBooleanExtra("conflict", false);
        init();
        getSocketIP();



    }
    @Override
    protected void onResume() {
        // Runs every time the screen becomes visible, so the fields always show the last values
        // login() stored, even after a failed attempt.
        username.setText(preferences.getString("user", ""));
        pwd.setText(preferences.getString("pwd", ""));
        autoLoginSuccess = preferences.getBoolean("autoLoginSuccess", false);

        number = preferences2.getString("exit", "123");
        // Creates the database helper if the application has none yet, because the table creation
        // below dereferences app.db.
        if(app.db==null){
            app.createDbUtil();
        }
        try {
            app.db.createTableIfNotExist(OutlineRecord.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // When a previous successful login set the flag in writePreference, the restored
        // credentials are submitted without user action.
        if (autoLoginSuccess) {
            login();
        }

        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The activity finishes whenever it is no longer visible, so once TableActivity or
        // ForgetPwdActivity covers it, it is not kept underneath; the progress dialog is dismissed
        // first.
        dismissProgressDialog();
        finish();
    }
    String UseridURL = "http://chat-host.example/login/user_kindergarten_relationship";
    String UserListURL = "http://chat-host.example/login/get_kindergarten_users";

    private static final String imRegisterURL = "http://chat-host.example/login/teamtalk_regist";

    /**
     * Asks the server for the socket endpoint. The reply carries a JSON object between its first
     * "[" and last "]" with an "IP" field of the form host:port; for "IP":"h:9000" the server
     * becomes "h" and the port 9000.
     */
    public void getSocketIP() {
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://service-host.example/LBBService.asmx/GetIP1021", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(getApplicationContext(), "当前网络环境较差", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String responseInfo = arg0.result;
                String json = "";
                try {
                    // With no brackets the range becomes (0, -1), substring throws, and the catch
                    // shows the poor-network toast and stops before any JSON parsing.
                    json = responseInfo.substring(responseInfo.indexOf("[") + 1, responseInfo.lastIndexOf("]"));
                } catch (Exception e) {
                    Log.e(LOGIN_TAG, e.toString());
                    Toast.makeText(getApplicationContext(), "当前网络环境较差", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                JSONObject mjson;
                try {
                    mjson = new JSONObject(json);
                    String[] ip = mjson.getString("IP").split(":");
                    YouAnTongApp.SOCKET_SERVER = ip[0];
                    YouAnTongApp.SOCKET_PORT = Integer.valueOf(ip[1]);
                    // The socket threads are started only after both static endpoint fields have
                    // been assigned from the reply.
                    SocketThreadManager.sharedInstance().startThreads();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void init() {
        preferences2 = getSharedPreferences("Exit", 0);
        preferences = this.getSharedPreferences("LoginActivity", Context.MODE_APPEND);
        username = (EditText) findViewById(R.id.username);
        pwd = (EditText) findViewById(R.id.pwd);
        head = (CircleImageView) findViewById(R.id.head);
        head.setImageResource(R.drawable.touxiangpic_047);
        // The head view first shows the bundled avatar; the loader then replaces it with the
        // application's image URL, falling back to the same drawable when that URL is empty or
        // loading fails.
        imageLoader.displayImage(app.getImageUrl(), head,
                options);

        //初始化个推
        PushManager.getInstance().initialize(this.getApplicationContext());

        //获取设备ID
        clientid = PushManager.getInstance().getClientid(this.getApplicationContext());

        YouAnTongApp.NewDynamicWarn=preferences.getBoolean("NewDynamicWarn", true);//设置
        YouAnTongApp.NewMessageWarn=preferences.getBoolean("NewMessageWarn", true);
        YouAnTongApp.NewMessageSound=preferences.getBoolean("NewMessageSound", true);
        YouAnTongApp.NewMessageShake=preferences.getBoolean("NewMessageShake", true);
        // Integer.MAX_VALUE is used when no earlier count was ever saved.
        YouAnTongApp.OldDynamicNumber=preferences.getInt("oldDynamic", Integer.MAX_VALUE);
    }
    private void initImageLoader() {
        this.imageLoader = ImageLoader.getInstance();
        // RGB_565 halves memory per pixel compared with ARGB_8888, and images are cached both in
        // memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.touxiangpic_047)
                .showImageOnFail(R.drawable.touxiangpic_047).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * The public void (View) signature is the form an android:onClick layout attribute requires.
     */
    public void doLogin(View view) {

        login();
    }
    //***********************************************************************
    public void doForget(View view) {
        forgetPwd();
    }
    //***********************************************************************
    public void doRegister(View view) {
        // Opens ForgetPwdActivity with where=2, the same screen as password recovery but in its
        // other mode.
        openActivity(CHANGE);
    }
    private void login() {
        // The dialog is shown before validation, so every early return below must dismiss it
        // itself.
        showProgressDialog("登录中，请稍后...");
        final String uname = username.getText().toString().trim();
        final String password = pwd.getText().toString().trim();

        // Both values are saved before any check, so even an empty or rejected attempt replaces
        // what onResume will restore next time.
        preferences.edit().putString("user", uname).commit();
        preferences.edit().putString("pwd", password).commit();
        // 检测网络是否连接
        if (!NetworkUtil.isConnect(mContext)) {

            dismissProgressDialog();
            ToastUtil.showText(mContext,
                    R.string.network_disconnect);
            return;

        } else if ("".equals(uname)) {
            dismissProgressDialog();
            Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        else if ("".equals(password)) {
            dismissProgressDialog();
            Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        //获取本地版本号
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String curverName = info.versionName;


        if (uname != null && password!= null) {
            Log.i(LOGIN_TAG,"登录中");
            RequestParams params = new RequestParams();
            params.addBodyParameter("loginid", uname);
            params.addBodyParameter("password",password);
            // The installed version name is sent along with the credentials and the fixed account
            // type "Parent".
            params.addBodyParameter("version", curverName);
            params.addBodyParameter("type","Parent");
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, checkLoginURL,params,
                    new RequestCallBack<String>() {
                        //响应成功
                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            //登录成功后将该标志位设置为不是第一次登录
                            YouAnTongApp.isFirstLogin = false;
                            Log.i(LOGIN_TAG, "登录成功");
                            LoginInfo loginInfo = null;
                            String responseInfo = arg0.result;
                            Log.i(LOGIN_TAG, "----" + responseInfo.length());
                            String json = "";
                            try {
                                // The reply is XML text. Dropping everything up to the first ">"
                                // removes the declaration, and the text between the next ">" and
                                // the last "<" is the element body. For <?xml ...?><string
                                // ...>X</string>, third becomes X.
                                String senond = responseInfo
                                        .substring(responseInfo.indexOf(">") + 1);
                                String third = senond.substring(
                                        senond.indexOf(">") + 1,
                                        senond.lastIndexOf("<"));
                                // A body of exactly "0" means rejected credentials; a body with no
                                // "[" is treated as a failed request. Both paths dismiss the
                                // dialog directly because they return before the handler message
                                // at the end.
                                if ("0".equals(third)) {
                                    Toast.makeText(getApplicationContext(),
                                            "账号或密码错误,请重新输入1",
                                            Toast.LENGTH_SHORT).show();
                                    dismissProgressDialog();
                                    return;
                                }else if (third.indexOf("[")==-1) {
                                    Toast.makeText(getApplicationContext(),
                                            "请求失败！",
                                            Toast.LENGTH_SHORT).show();
                                    dismissProgressDialog();
                                    return;
                                }
                                // The object inside the outer braces is reduced to the first
                                // element of its array. For {"k":[{"uid":"7"}]}, fourth is
                                // "k":[{"uid":"7"}] and json is {"uid":"7"}.
                                String fourth = third.substring(
                                        third.indexOf("{") + 1,
                                        third.lastIndexOf("}"));
                                json = fourth.substring(fourth.indexOf("[") + 1,
                                        fourth.lastIndexOf("]"));
                            } catch (Exception e) {
                            }
                            Gson gson = new Gson();
                            try {
                                loginInfo = gson.fromJson(json, LoginInfo.class);
                                preferences.edit().putString("kindergarten_id", loginInfo.getComid()).commit();


                            } catch (Exception e) {

                            }
                            if (loginInfo != null) {

                                if (loginInfo.getUid().equals("")) {
                                    Toast.makeText(getApplicationContext(),
                                            "账号信息错误", Toast.LENGTH_SHORT).show();
                                    handler.sendEmptyMessage(1);
                                    return;
                                }

                                // Only userflag "2" is handled as a parent; any other flag only
                                // shows a toast asking for a parent account.
                                if (loginInfo.getUserflag().equals("2")) {
                                    setApplication(loginInfo);
                                    // The IM registration chain and the relationship chain are
                                    // started back to back and run independently, with no ordering
                                    // between their replies.
                                    imRegister(loginInfo.getUid(),"888888",loginInfo.getUname(),ToPinyin(loginInfo.getUname()));
                                    relationship(loginInfo.getUid(),loginInfo.getComid(),loginInfo.getClassid());
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "请使用家长账号登录",
                                            Toast.LENGTH_SHORT).show();
                                }
                                Log.i(LOGIN_TAG, loginInfo.getUname());

                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "登录失败", Toast.LENGTH_SHORT).show();

                            }
                            // Message 1 makes the handler dismiss the progress dialog, ending
                            // every path that did not return earlier.
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            handler.sendEmptyMessage(1);
                            Toast.makeText(getApplicationContext(),
                                    "登录失败,请检查网络", Toast.LENGTH_SHORT).show();
                            Log.i(LOGIN_TAG, "登录失败,请检查网络");
                        }
                    });
        }
        // Logged as soon as the request is queued, before any response arrives.
        Log.i(LOGIN_TAG, "点击登录");


    }

    /*****************************************************
     *
     * @param user_name  用户名
     * @param password （密码）
     * @param nick_name （用户昵称）
     * @param nick_name_pinyin  （拼音）
     * ***************************************************
     */
    public void imRegister(final String user_name, String password, final String nick_name, final String nick_name_pinyin) {
        // Registers the user with the chat server. On any HTTP success, whatever the body says, it
        // logs into the IM service with the literal "888888" rather than the password argument;
        // the outcome comes back later as a LoginEvent.
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_name", user_name);
        params.addBodyParameter("password", password);
        params.addBodyParameter("nick_name", nick_name);
        params.addBodyParameter("nick_name_pinyin", nick_name_pinyin);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, imRegisterURL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // If the IM service has not connected yet, no IM login is attempted for
                        // this registration.
                        if (imService != null) {
                            imService.getLoginManager().login(user_name, "888888");

                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.d("哈哈",e.toString());
                    }
                });
    }

    /**
     * Copies the login result into the shared application object. The stored password becomes
     * comid and password joined by a comma, so comid "12" and password "abc" give "12,abc".
     * userflag is always "2" when this runs, so the parsed value is 2.
     */
    private void setApplication(LoginInfo loginInfo){
        YouAnTongApp application = (YouAnTongApp) getApplication();
        application.setClassid(loginInfo.getClassid());
        application.setComid(loginInfo.getComid());
        application.setImageUrl(loginInfo.getImageurl());
        application.setSex(loginInfo.getSex());
        application.setUid(loginInfo.getUid());
        application.setUname(loginInfo.getUname());
        application.setClassname(loginInfo.getClassname());
        application.setComName(loginInfo.getComName());
        application.setHuiyuan(loginInfo.getHuiyuan());
        application.setHuiyuanendtime(loginInfo.getHuiyuanendtime());
        application.setPassword(loginInfo.getComid() +","+loginInfo.getPassword());
        application.setN_id(loginInfo.getN_id());
        application.setUserflag(Integer.parseInt(loginInfo.getUserflag()));
        YouAnTongApp.checkVersion=true;

        // 如果没有建表则创建表
        application.createDbUtil();
        try {
            application.db.createTableIfNotExist(LoginInfo.class);
            if (application.db.findById(LoginInfo.class, loginInfo.getUid()) == null) {
                application.db.save(loginInfo);
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        // writePreference sets autoLoginSuccess, so the next onResume logs in automatically.
        writePreference();
        //发送登陆信息
        String login = "sid:"+app.getN_id()+"sn:"+app.getUname()+"rid:110rn:服务器c:login_androidtoken:"+clientid+"Parenttype:exit|"+number+"comid:"+app.getComid();
        SocketThreadManager.sharedInstance().sendMsg(login.getBytes(),handler);
        // Starts BackgroundServices after the profile and preferences are written.
        Intent backgroundService = new Intent(this, BackgroundServices.class);
        startService(backgroundService);

    }
    //************************************************************************

    private void openActivity(int i) {
        Intent intent = new Intent();
        // Only FORGET and CHANGE are passed in here; both open ForgetPwdActivity and differ only
        // in the "where" extra.
        switch (i) {
            case FORGET:
                intent.setClass(getApplicationContext(),
                        ForgetPwdActivity.class);
                intent.putExtra("where", 1);
                break;
            case CHANGE:
                intent.setClass(getApplicationContext(),
                        ForgetPwdActivity.class);
                intent.putExtra("where", 2);

                break;
        }

        startActivity(intent);

    }
    //************************************************************************
    private void forgetPwd() {
        openActivity(FORGET);

    }

    /**
     * Only message 1 is handled; it dismisses the dialog unless the activity is already finishing,
     * in which case onStop has already dismissed it.
     */
    private Handler handler = new Handler() { // handler就是用来接收子线程传回来的数据

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!isFinishing()){
                        dismissProgressDialog();

                    }

                    break;
            }
        }
    };
    /**
     * Besides the fixed keys, the typed username itself becomes a key mapping to the uid: username
     * "li" stores key "li" with the uid. "miyao" receives the "comid,password" string built in
     * setApplication.
     */
    private void writePreference() {
        preferences = this.getSharedPreferences("LoginActivity", Context.MODE_APPEND);
        YouAnTongApp application = (YouAnTongApp) getApplication();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", username.getText().toString());
        editor.putString(username.getText().toString(), application.getUid());
        editor.putString("pwd", pwd.getText().toString());
        editor.putString("miyao", app.getPassword());
        editor.putString("uid", app.getUid());
        editor.putString("comid", app.getComid());
        editor.putBoolean("autoLoginSuccess", true);
        editor.commit();
    }



    /**
     * Releases the IM service connection and EventBus registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        imServiceConnector.disconnect(this);
        EventBus.getDefault().unregister(this);
        if(!isFinishing()){
            dismissProgressDialog();
        }
    }




    //**********************************************************************
    // 获取Android接口
    private void getAndroid() {
        final YouAnTongApp app = (YouAnTongApp) getApplication();
        RequestParams params = new RequestParams();
        params.addBodyParameter("comid", app.getComid());
        params.addBodyParameter("uid", app.getUid());
        params.addBodyParameter("uname", app.getUname());
        params.addBodyParameter("type", "Parent");
        params.addBodyParameter("synnum", app.getPassword());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://service-host.example/LBBService.asmx/GetAndroid", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String responseInfo = arg0.result;
                        String third = responseInfo.substring(responseInfo
                                .indexOf(">", responseInfo.indexOf(">") + 1) + 1);
                        try {
                            String result = third.substring(0,
                                    third.indexOf("<"));

                        } catch (Exception e) {
                        }


                    }
                });

    }

    //**********************************************************************
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks the application to finish its activities, then still lets the default key
        // handling run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                app.finishActivity();


                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private IMService imService;
    /**
     * When the IM service binds, the connector stores imService, which imRegister needs to log in.
     * It then returns early unless a stored identity with a non-empty password exists and
     * autoLoginSuccess is set.
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            logger.d("login#onIMServiceConnected");
            imService = imServiceConnector.getIMService();
            try {
                if (null != imService) {

                    IMLoginManager loginMgr = imService.getLoginManager();
                    LoginSp loginSp = imService.getLoginSp();
                    if (null == loginMgr || null == loginSp) {
                        return;
                    }
                    // 获取loginIdentity
                    LoginSp.SpLoginIdentity loginIdentity = loginSp.getLoginIdentity();
                    if (loginIdentity == null || TextUtils.isEmpty(loginIdentity.getPwd()) || !autoLoginSuccess) {
                        return;
                    }
                    handleGotLoginIdentity(loginIdentity);
                }
            } catch (Exception e) {
                logger.w("loadIdentity failed");
            }
        }

        @Override
        public void onServiceDisconnected() {

        }
    };

    private void handleGotLoginIdentity(final LoginSp.SpLoginIdentity loginIdentity) {
        // The check on the login manager runs 500 ms later on the main-thread handler.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imService != null) {
                    if (imService.getLoginManager() == null) {
                        return;
                    }
                }
            }
        }, 500);

    }

    private Handler uiHandler = new Handler();
    /**
     * Set on the first success event; it stops later auth or socket failures from being reported
     * after the user is already in.
     */
    private boolean loginSuccess;
    /**
     * EventBus delivers onEventMainThread handlers on the main thread. Both local and server login
     * success open TableActivity; failures reach onLoginFailure only before any success.
     */
    public void onEventMainThread(LoginEvent event){
        switch (event){
            case LOCAL_LOGIN_SUCCESS:
            case LOGIN_OK:
                onLoginSuccess();
                break;
            case LOGIN_AUTH_FAILED:
            case LOGIN_INNER_FAILED:
                if(!loginSuccess) {
                    onLoginFailure(event);
                }
                break;
            default:
                break;
        }


    }

    /**
     * Socket connection or address-request failures are shown as a toast only while no login has
     * succeeded.
     */
    public void onEventMainThread(SocketEvent event){
        switch (event){
            case CONNECT_MSG_SERVER_FAILED:
            case REQ_MSG_SERVER_ADDRS_FAILED:
                if(!loginSuccess){
                    onSocketFailure(event);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Launches TableActivity with the conflict and removal flags received at launch; onStop then
     * finishes this screen once it is hidden.
     */
    private void onLoginSuccess(){
        loginSuccess = true;
        Log.d("哈哈","登录成功");
        Intent intent = new Intent(getApplicationContext(),TableActivity.class);
        intent.putExtra("conflict", isConflictDialog);
        intent.putExtra("account_removed", isAccountRemoved);
        startActivity(intent);
    }

    private void onLoginFailure(final LoginEvent event){
        String curString =  getString(IMUIHelper.getLoginErrorTip(event));
    }

    private void onSocketFailure(SocketEvent event){
        String curString = getString(IMUIHelper.getSocketErrorTip(event));
        Toast.makeText(LoginActivity.this,
                curString, Toast.LENGTH_SHORT)
                .show();

    }

    /**
     * Records the user's kindergarten and grade; only on success does it download that
     * kindergarten's user list, reusing the same id.
     */
    public void relationship(final String user_id, String kindergarten_id, String grade_id) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("kindergarten_id", kindergarten_id);
        params.addBodyParameter("grade_id", grade_id);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, UseridURL, params,
                new RequestCallBack<String>() {
                    //响应成功
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        getUserList(kindergarten_id);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.d("哈哈",e.toString());
                    }
                });
    }

    /**
     * Converts each downloaded user into a UserEntity. String fields such as id, department,
     * status and timestamps are parsed as integers, so id "15" gives id 15L and peer id 15. Gender
     * is fixed at 1, the pinyin name is left empty, and both main and real name take the nick. All
     * entities are then written in one batch.
     */
    public void getUserList(String kindergarten_id) {

        RequestParams params = new RequestParams();
        params.addBodyParameter("kindergarten_id", kindergarten_id);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, UserListURL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        List<UserList> users = null;
                        try {
                            users = getListPersonByGson(responseInfo.result);
                        } catch (Exception e) {
                            Log.d("哈哈", e.toString());
                        }
                        // users is null when parsing threw, or when Gson returned null for empty
                        // input; nothing is written then.
                        if (users == null) {
                            return;
                        }
                        List<UserEntity> UserList = new ArrayList<>();
                        for (int j = 0; j < users.size(); j++) {
                            UserEntity RConT = new UserEntity();
                            RConT.setId((long) Integer.parseInt(users.get(j).getId()));
                            RConT.setPeerId(Integer.parseInt(users.get(j).getId()));
                            RConT.setGender(1);
                            RConT.setMainName(users.get(j).getNick());
                            RConT.setPinyinName("");
                            RConT.setRealName(users.get(j).getNick());
                            RConT.setAvatar(users.get(j).getAvatar());
                            RConT.setPhone(users.get(j).getPhone());
                            RConT.setEmail(users.get(j).getEmail());
                            RConT.setDepartmentId(Integer.parseInt(users.get(j).getDepartId()));
                            RConT.setStatus(Integer.parseInt(users.get(j).getStatus()));
                            RConT.setCreated(Integer.parseInt(users.get(j).getCreated()));
                            RConT.setUpdated(Integer.parseInt(users.get(j).getUpdated()));
                            UserList.add(RConT);

                        }
                        DBInterface.instance().batchInsertOrUpdateUser(UserList);
                    }


                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.d("哈哈",e.toString());
                    }
                });
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<UserList> type at runtime for Gson;
     * the empty list made first is replaced by Gson's result.
     */
    public List<UserList> getListPersonByGson(String jsonString) {

        List<UserList> personList = new ArrayList<UserList>();
        Gson gson = new Gson();
        personList = gson.fromJson(jsonString, new TypeToken<List<UserList>>() {
        }.getType());

        return personList;

    }
    /**
     * Builds lowercase, toneless pinyin for characters above 128 and keeps other characters as
     * they are, so "王A" gives "wangA". Only the first reading of a character with several is used.
     * A character with no reading is kept unchanged, and one whose lookup throws is dropped.
     */
    public static String ToPinyin(String chinese) {
        String pinyinStr = "";
        char[] newChar = chinese.toCharArray(); // 转为单个字符
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < newChar.length; i++) {
            if (newChar[i] > 128) {
                try {
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(
                            newChar[i], defaultFormat);
                    // 非汉字字符没有拼音，原样保留
                    if (pinyins != null && pinyins.length > 0) {
                        pinyinStr += pinyins[0];
                    } else {
                        pinyinStr += newChar[i];
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinStr += newChar[i];
            }
        }
        return pinyinStr;
    }


}
