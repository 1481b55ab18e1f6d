package com.Calvibex.parentApp.activitys;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CustomDialog;
import com.Calvibex.parentApp.entrys.Background;
import com.Calvibex.parentApp.entrys.ChatKeng;
import com.Calvibex.parentApp.entrys.Classmate;
import com.Calvibex.parentApp.entrys.Friend;
import com.Calvibex.parentApp.entrys.OutlineRecord;
import com.Calvibex.parentApp.entrys.Teacher;
import com.Calvibex.parentApp.fragments.ChatFragment;
import com.Calvibex.parentApp.fragments.DynamicFragment;
import com.Calvibex.parentApp.fragments.MeFragment;
import com.Calvibex.parentApp.fragments.NewChatFragment;
import com.Calvibex.parentApp.fragments.YouerFragment;
import com.Calvibex.parentApp.services.BackgroundServices;
import com.Calvibex.parentApp.services.VoiceService;
import com.Calvibex.parentApp.socket.thread.LoginChat;
import com.Calvibex.parentApp.utils.NetworkUtil;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

//底部导航栏整体类
public class TableActivity extends FragmentActivity implements
        View.OnClickListener {
    private static final String TAG = "TableActivity";
    private static LinearLayout mLayoutTab;
    private ImageView tabChat;
    private ImageView tabDynamic;
    private NewChatFragment newchatFragment;
    private ImageView tabContact;
    private DynamicFragment dynamicFragment;
    private ImageView tabMe;
    private MeFragment meFragment;
    private FragmentManager manager;
    private int tabSelected;
    private int mOldSelect;
    private TextView litleCurcle;
    private int outcount;

    @SuppressWarnings("deprecation")
    private SharedPreferences preferences;
    private YouerFragment youerFragment;
    private Intent serviceIntent;
    private ChatFragment chatFragment;
    private YouAnTongApp app;
    private DbUtils db;
    private Intent intent;
    private DownloadManager downloadManager;
    private DownloadManager.Request request;
    private long downloadId;
    private String downloadUrl = "http://www.parentapp.example/ParentApp.apk";
    private List<String> list = new ArrayList<String>();

    public static final int HaveNewVersion = 3;
    private CustomDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        intent = new Intent(TableActivity.this, VoiceService.class);
        app = (YouAnTongApp) getApplication();
        app.addActivity(this);
        db = app.db;

        LoginChat loginChat = new LoginChat(getApplicationContext(), handler);
        loginChat.sendLogin();
        initViews();
        loadThreeList();
        try {
            db.createTableIfNotExist(Background.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.lebaobeiapp.services.youhavenewmessage");
        filter.addAction("unlogin");
        registerReceiver(receiver, filter);
        manager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            setTabSelection(savedInstanceState.getInt("tabselect"));
        }
        serviceIntent = new Intent(TableActivity.this,
                BackgroundServices.class);
        startService(serviceIntent);

        YouAnTongApp.isFirstLogin = false;
    }

    private void startLoad() {
        PackageManager pm = getPackageManager();
        int state = pm.getApplicationEnabledSetting("com.android.providers.downloads");
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            //下载管理器被禁用或卸载了,提示用户去解禁
            Toast.makeText(this, "无法下载,请打开下载管理器", Toast.LENGTH_SHORT).show();
        } else {    //下载管理器可用，开始更新

            downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
            request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setTitle("小树苗家长版下载");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            File f = new File("lebaobeiapk");
            if (!f.exists()) {
                f.mkdirs();
            }
            request.setDestinationInExternalPublicDir("lebaobeiapk", "CalviBexParent.apk");
            request.setDescription("小树苗家长版版本更新");
            request.setMimeType("application/cn.trinea.download.file");
            downloadId = downloadManager.enqueue(request);
            // 保存ID
            SharedPreferences sPreferences = getSharedPreferences("downloadplato", 0);
            sPreferences.edit().putLong("plato", downloadId).commit();
        }
    }

    private void checkVersion(Context mContext) {
        // 监测更新的套路就是:链接服务器,获取服务器所提供的版本信息,和本地的版本信息比较
        // 判断网络是否可用
        if (!NetworkUtil.isConnect(mContext)) {
            ToastUtil.showText(mContext, R.string.network_disconnect);
        } else {

            RequestParams params = new RequestParams();
            params.addBodyParameter("type", "1");
            params.addBodyParameter("synnum", app.getPassword());

            HttpUtils utils = new HttpUtils(5000);
            utils.send(
                    HttpRequest.HttpMethod.POST,
                    "http://api.parentapp.example/AppService.asmx/GetVersion",
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            Toast.makeText(getApplicationContext(),
                                            "当前网络环境较差", Toast.LENGTH_SHORT)
                                    .show();

                        }

                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            // 获取当前的版本信息
                            String result = responseInfo.result;
                            String verName = "";
                            try {
                                String s1 = result.substring(result
                                        .indexOf(">", result.indexOf(">") + 1) + 1);
                                verName = s1.substring(0, s1.indexOf("<"));
                            } catch (Exception e1) {
                            }
                            try {
                                PackageInfo info = getPackageManager()
                                        .getPackageInfo(
                                                getPackageName(),
                                                0);
                                String curverName;
                                curverName = info.versionName;
                                if (!curverName.equals(verName)) {
                                    handler.sendEmptyMessage(HaveNewVersion);

                                }

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /*
     * 异步加载老师、同学、朋友列表信息
     */
    private void loadThreeList() {
        if (app == null)
            app = (YouAnTongApp) getApplication();
        if (db == null) {
            app.createDbUtil();
        }
        try {
            Log.i("------", "-----dbdbd   " + db + "    " + app);
            if (db != null) {
                db.createTableIfNotExist(Classmate.class);
                db.createTableIfNotExist(Teacher.class);
                db.createTableIfNotExist(Friend.class);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", app.getUid());
        params.addBodyParameter("synnum", app.getPassword());
        if (app.getUid() != null) {
            list.clear();
            try {
                List<Teacher> tea = db.findAll(Selector.from(Teacher.class)
                        .where("curruid", "=", app.getUid()));
                app.setTeachers(tea);
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                List<Classmate> lo = db.findAll(Selector.from(Classmate.class)
                        .where("curruid", "=", app.getUid()));
                app.setClassmates(lo);
                for (Classmate classmate : lo) {

                }
            } catch (DbException e) {
                e.printStackTrace();
            }

            try {
                List<Friend> fri = db.findAll(Selector.from(Friend.class)
                        .where("uid", "=", app.getUid()));
                app.setFriends(fri);
                for (Friend friend : fri) {

                }
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        try {
            if (app.getTeachers().size() == 0) {
                loadfromnet(app, params,
                        "http://api.parentapp.example/AppService.asmx/GetTeacher");
            }
            if (app.getClassmates().size() == 0) {
                loadfromnet(app, params,
                        "http://api.parentapp.example/AppService.asmx/GetGetClassMate");
            }
            if (app.getFriends().size() == 0) {
                loadfromnet(app, params,
                        "http://api.parentapp.example/AppService.asmx/GetFriends");
            }
        } catch (Exception e) {

        }
    }

    private void loadfromnet(final YouAnTongApp app, RequestParams params,
                             final String url) {
        list.clear();
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        String json = "";
                        try {
                            String s1 = result.substring(result.indexOf("{") + 1);
                            json = s1.substring(3, s1.lastIndexOf("}"));

                        } catch (Exception e) {

                        }

                        Gson gson = new Gson();
                        if (json.length() >= 9) {
                            if (url.equals("http://api.parentapp.example/AppService.asmx/GetTeacher")) {
                                Type lt = new TypeToken<List<Teacher>>() {
                                }.getType();
                                List<Teacher> teachers = gson.fromJson(json, lt);
                                for (Teacher teacher : teachers) {
                                    teacher.setGroup(1);
                                    teacher.setSid(app.getUid());
                                    teacher.setCurruid(app.getUid());
                                }
                                app.setTeachers(teachers);
                                try {
                                    db.delete(Teacher.class, WhereBuilder.b(
                                            "curruid", "=", app.getUid()));
                                    db.saveAll(app.getTeachers());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (url.equals("http://api.parentapp.example/AppService.asmx/GetGetClassMate")) {
                                Type lt = new TypeToken<List<Classmate>>() {
                                }.getType();
                                app.setClassmates(gson
                                        .fromJson(json, lt));
                                for (Classmate classm : app.getClassmates()) {
                                    classm.setGroup(2);
                                    classm.setCurruid(app.getUid());
                                }
                                try {
                                    db.saveAll(app.getClassmates());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (url.equals("http://api.parentapp.example/AppService.asmx/GetFriends")) {
                                Type lt = new TypeToken<List<Friend>>() {
                                }.getType();
                                app.setFriends(gson.fromJson(
                                        json, lt));
                                for (Friend friend : app.getFriends()) {
                                    friend.setGroup(3);
                                    friend.setSid(app.getUid());
                                    friend.setUid(app.getUid());
                                }
                                try {
                                    db.saveAll(app.getFriends());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        Log.i("TableActivity", "加载列表完成");

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.i("TableActivity", "加载失败");
                    }
                });
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.example.lebaobeiapp.services.youhavenewmessage")) {
                Log.i(TAG, "tableactivity 收到新消息的广播");
                handler.sendEmptyMessage(2);
                changeCount();
            }
            if (intent.getAction().equals("unlogin")) {
                Log.i(TAG, "收到关闭程序的广播");
                if (serviceIntent != null) {
                    stopService(serviceIntent);
                }
                TableActivity.this.finish();
                TableActivity.this.overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
            }
        }
    };

    public Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.i(TAG, "登录失败");
                    break;
                case 1:
                    Log.i(TAG, "登录成功");
                    break;
                case 2:
                    startService(intent);
                    break;
                case HaveNewVersion:    //检测到新版本
                    if (!TableActivity.this.isFinishing()) {
                        dialog = new CustomDialog.Builder(
                                TableActivity.this)
                                .setTitle("提示")
                                .setMessage("检测到新版本，您需要更新吗？\n (点击确认后请到通知列表查看进度)")
                                .setNegativeButton("暂不更新",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                YouAnTongApp.checkVersion = false;
                                            }
                                        })
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog3,
                                                    int which) {
                                                YouAnTongApp.checkVersion = false;
                                                // 调用系统下载服务来下载新的版本
                                                startLoad();
                                                dialog3.dismiss();
                                            }
                                        }).create();
                        dialog.show();
                    }
                    break;

            }

        }
    };

    /**
     * 初始化布局元素
     */
    private void initViews() {
        mLayoutTab = (LinearLayout) findViewById(R.id.layout_tab);
        tabChat = (ImageView) findViewById(R.id.chat_image);
        tabDynamic = (ImageView) findViewById(R.id.dynamic_image);
        tabContact = (ImageView) findViewById(R.id.explore_image);
        tabMe = (ImageView) findViewById(R.id.me_image);
        litleCurcle = (TextView) findViewById(R.id.chat_littlecurcle);
        tabChat.setOnClickListener(this);
        tabDynamic.setOnClickListener(this);
        tabContact.setOnClickListener(this);
        tabMe.setOnClickListener(this);
    }

    public static void hideTab() {
        mLayoutTab.setVisibility(View.GONE);
    }

    public static void showTab() {
        mLayoutTab.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("tabselect", tabSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        writePreference();
        changeCount();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onPause();
    }

    protected void onResume() {
        outcount = getUnReadMsg();
        litleCurcle.setVisibility(View.GONE);
        if (outcount > 0) {
            litleCurcle.setVisibility(View.VISIBLE);
            setDot(litleCurcle);
            if (outcount < 100) {
                litleCurcle.setText("" + outcount);
            } else {
                litleCurcle.setText("99+");
            }
        }
        preferences = getPreferences(MODE_PRIVATE);
        setTabSelection(preferences.getInt("tabSelected", 0));
        if (YouAnTongApp.checkVersion) {
            checkVersion(this);
        }
        super.onResume();
    }

    // 根据未读数的位数设置圆点的内边距
    private void setDot(TextView v) {

        if (outcount < 10) {
            v.setPadding(2, 0, 2, 0);
        } else if (outcount < 100) {
            v.setPadding(0, 0, 0, 0);
        } else {
            v.setPadding(0, 1, 0, 1);
        }
    }

    @Override
    public void onClick(View v) {
        mOldSelect = tabSelected;
        switch (v.getId()) {
            case R.id.chat_image:
                setTabSelection(0);
                break;
            case R.id.dynamic_image:
                // 当点击了动态tab时，改变控件的图片
                setTabSelection(1);
                break;
            case R.id.explore_image:
                setTabSelection(2);
                break;
            case R.id.me_image:
                setTabSelection(3);
                break;
            default:
                break;
        }

    }

    /**
     *
     * @param index 每个tab页对应的下标，0-youer,1-newchat,2-dynamic,3-me
     */
    @SuppressWarnings("static-access")
    private void setTabSelection(int index) {
        tabSelected = index;
        clearSelection();
        FragmentTransaction transaction = manager.beginTransaction();
        hideFragments(transaction);
        try {
            switch (index) {
                case 0:
                    tabChat.setImageResource(R.drawable.press);
                    if (youerFragment == null) {
                        youerFragment = new YouerFragment(
                                TableActivity.this);
                        transaction.add(R.id.content, youerFragment);
                    } else {
                        transaction.show(youerFragment);
                    }

                    break;
                case 1:
                    // 当点击了动态tab时，改变控件的图片
                    tabDynamic.setImageResource(R.drawable.lt1);
                    if (newchatFragment == null) {
                        newchatFragment = new NewChatFragment();
                        transaction.add(R.id.content, newchatFragment);
                    } else {
                        transaction.show(newchatFragment);
                    }
                    break;
                case 2:
                    tabContact.setImageResource(R.drawable.dt1);
                    if (dynamicFragment == null) {
                        dynamicFragment = new DynamicFragment(
                                TableActivity.this);
                        transaction.add(R.id.content, dynamicFragment);
                    } else {
                        transaction.show(dynamicFragment);
                    }
                    break;

                case 3:
                    tabMe.setImageResource(R.drawable.wo1);
                    if (meFragment == null) {
                        meFragment = new MeFragment(
                                TableActivity.this);
                        transaction.add(R.id.content, meFragment);
                    } else {
                        transaction.show(meFragment);
                    }
                    break;
                default:
                    break;
            }
            transaction.commit();
        } catch (Exception e) {

        }

    }

    private void clearSelection() {
        tabChat.setImageResource(R.drawable.normal);
        tabDynamic.setImageResource(R.drawable.lt);
        tabContact.setImageResource(R.drawable.dt);
        tabMe.setImageResource(R.drawable.wo);

    }

    private void hideFragments(FragmentTransaction transaction) {
        if (youerFragment != null && tabSelected != 0) {
            transaction.hide(youerFragment);

        }
        if (newchatFragment != null && tabSelected != 1) {
            transaction.hide(newchatFragment);
        }

        if (dynamicFragment != null && tabSelected != 2) {
            transaction.hide(dynamicFragment);
        }
        if (meFragment != null && tabSelected != 3) {
            transaction.hide(meFragment);
        }
    }

    public int getUnReadMsg() {
        int count = 0;
        YouAnTongApp app1 = (YouAnTongApp) getApplication();
        if (app1.db == null) {
            app1.createDbUtil();
        }
        DbUtils dbUtils = app1.db;
        try {
            dbUtils.createTableIfNotExist(OutlineRecord.class);
            dbUtils.createTableIfNotExist(ChatKeng.class);
            Long count1 = dbUtils.count(Selector.from(OutlineRecord.class)
                    .where("uid", "=", app1.getUid()));
            Long count2 = dbUtils.count(Selector.from(ChatKeng.class)
                    .where("readFlag", "=", 0).and("uid", "=", app1.getUid()));
            count = (int) (count1 + count2);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    public void changeCount() {
        outcount = getUnReadMsg();
        if (outcount > 0) {
            litleCurcle.setVisibility(View.VISIBLE);
            setDot(litleCurcle);
            if (outcount < 99) {
                litleCurcle.setText("" + outcount);
            } else {
                litleCurcle.setText("99+");
            }
        } else {
            litleCurcle.setVisibility(View.INVISIBLE);
        }
    }

    private void writePreference() {
        preferences = getPreferences(Context.MODE_APPEND);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tabSelected", tabSelected);
        editor.commit();

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        stopService(intent);
        app.removeActivity(this);
        app = null;
        super.onDestroy();

    }


    private long time = 0;

    public void DeleteFile(File file) {
        if (file.exists() == false) {
            return;
        } else {
            if (file.isFile()) {
                file.delete();
                return;
            }
            if (file.isDirectory()) {
                File[] childFile = file.listFiles();
                if (childFile == null || childFile.length == 0) {
                    file.delete();
                    return;
                }
                for (File f : childFile) {
                    DeleteFile(f);
                }
                file.delete();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mLayoutTab.getVisibility() == View.GONE) {
                    mLayoutTab.setVisibility(View.VISIBLE);
                }
                if ((System.currentTimeMillis() - time) > 2000) {
                    Toast.makeText(this, R.string.prompt_confirm_quit, 0).show();
                    time = System.currentTimeMillis();
                    return true;
                }
                Toast.makeText(this, R.string.prompt_remind_quit, 0).show();
                this.finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
