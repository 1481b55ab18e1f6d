/*
 * Handles push broadcasts keyed by an "action" extra. For 10001 it decodes the payload bytes, logs
 * them and appends them to payloadData, then either parses a JSON array of chat records or shows
 * the raw text as a notification. Each parsed record is saved to the app database when this app's
 * package is on top of the task stack; otherwise a notification is posted and the payload is
 * appended to outline.txt. onReceive prepares the state the helpers share (database, output
 * stream, preferences, managers) and closes the stream when it finishes.
 */
package com.Calvibex.parentApp.reciver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.WelcomeActivity;
import com.Calvibex.parentApp.entrys.OutlineRecord;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 必须继承自BroadcastReceiver
 *
 */
public class PushReceiver extends BroadcastReceiver {
    /**
     * 保存收到的透传数据
     */
    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Fetched in every onReceive before the switch, so setMood finds it set.
     */
    private NotificationManager mNotificationManager;
    private SharedPreferences preference;
    private YouAnTongApp app;
    /**
     * Reset to null after each broadcast so the next onReceive reopens outline.txt.
     */
    File file;
    private DbUtils db;
    private Context mContext;
    private ActivityManager manager;
    /**
     * Opened in onReceive, written by saveToRom, closed at the end of onReceive; stays null if
     * opening fails.
     */
    FileOutputStream fos;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext=context;
        app = (YouAnTongApp) context.getApplicationContext();
        // Creates the shared DbUtils lazily so db below is populated for parseJson.
        if (app.db==null){
            app.createDbUtil();
        }
        db = app.db;
        if (file==null){
            file = new File(context.getFilesDir(), "outline.txt");
            try {
                // Append mode keeps payloads saved by earlier broadcasts in the file.
                fos = new FileOutputStream(file,true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (preference==null){
            preference = context.getSharedPreferences("LoginActivity", Context.MODE_APPEND);
        }
        // Refreshes the global new-message setting on each broadcast, defaulting to enabled.
        YouAnTongApp.NewMessageWarn= preference.getBoolean("NewMessageWarn",true);
        manager=(ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        Bundle bundle = intent.getExtras();
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Code 10001 carries payload bytes and 10002 a client id; other actions fall through.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    String data = new String(payload);

                    Log.d("GetuiSdkDemo", "receiver payload : " + data);


                    payloadData.append(data);
                    payloadData.append("\n");
                    // A leading "[" marks a JSON array of messages; other text becomes a plain
                    // notification, e.g. "[{...}]" goes to parseJson, "hello" to setMood.
                    if (data.substring(0,1).equals("[")){
                        parseJson(data);
                    }else{
                        setMood(context, data);
                    }

                }

                break;

            case 10002:
                // 获取ClientID(CID)
                bundle.getString("clientid");
                break;

            default:
                break;
        }
        // Closing here ends this broadcast's file use; clearing file forces a fresh stream next
        // time.
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fos = null;
            file = null;
        }
    }

    /**
     * Posts a "新消息" notification showing s that opens WelcomeActivity with extra touchuan set to
     * 1.
     */
    private void setMood(Context c,String s){
                Intent i=new Intent();
                 i.setClass(c, WelcomeActivity.class);
                 i.putExtra("touchuan",1);
                 PendingIntent pendingIntent= PendingIntent.getActivity(c, 0, i, 4);
                 NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(mContext);
                 mBuilder.setContentTitle("新消息")
                 .setContentText(s)
                  .setDefaults(Notification.DEFAULT_ALL)
                 .setWhen(System.currentTimeMillis())
                 .setSmallIcon(R.drawable.push)
                 .setContentIntent(pendingIntent);
                 // The current time truncated to int is the notification id, so notifications
                 // posted at different moments stack rather than replace each other.
                 mNotificationManager.notify((int)System.currentTimeMillis(), mBuilder.build());

    }

    /**
     * True when the top activity of the most recent running task belongs to this app's package;
     * false if no task is reported.
     */
    private boolean isTopActivity(){
        List<ActivityManager.RunningTaskInfo> tasksInfo=manager.getRunningTasks(1);
        if (tasksInfo.size()>0){
            //应用程序位于堆栈的顶层
            return "com.Calvibex.parentApp".equals(tasksInfo.get(0).topActivity.getPackageName());
        }
        return false;
    }

    /**
     * Writes through the stream opened in onReceive, then flushes and closes it; IO errors are
     * only printed.
     */
    private void saveToRom(Context context,String data){
        try {
           fos.write(data.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an OutlineRecord from each array element using keys sc, imgurl, group, type, sid, st
     * and sn, then saves or notifies, broadcasting a refresh per element.
     */
    private void parseJson(String s) {
        try {
            JSONArray array=new JSONArray(s);
            for (int i=0;i<array.length();i++){
                JSONObject object=array.getJSONObject(i);
                OutlineRecord nn=new OutlineRecord();
                // Adding the index keeps ids distinct within one batch: at time 1000, three
                // elements get ids 1000, 1001 and 1002.
                nn.set_id((System.currentTimeMillis() + i) + "");
                nn.setFlag(0);
                nn.setContent(object.getString("sc"));
                nn.setImgurl(object.getString("imgurl"));
                nn.setQ_id(object.getString("group"));
                // type maps text to 0, image to 1 and record to 2; any other value leaves setType
                // uncalled.
                if (object.getString("type").equals("text")){
                    nn.setType(0);
                }
                if (object.getString("type").equals("record")){
                    nn.setType(2);
                }
                if (object.getString("type").equals("image")){
                    nn.setType(1);
                }
                nn.setSendOrRecieve(1);
                nn.setSId(object.getString("sid"));
                nn.setRId(null);
                nn.setTime(object.getString("st"));
                nn.setRName(object.getString("sn"));
                nn.setUid(app.getUid());
                try {
                    // With the app in front the record goes straight to the database; otherwise
                    // the user gets a notification and the payload text is saved to file.
                    if (isTopActivity()){
                        db.save(nn);
                    }else{
                        // Image and voice records show a fixed label instead of their content.
                        if (nn.getType()==1){
                            setMood(mContext,"图片");
                        }else if (nn.getType()==2){
                            setMood(mContext,"语音");
                        }else{
                            setMood(mContext,nn.getContent());
                        }
                        // Strips the outer brackets and adds a comma so appended payloads form one
                        // comma-separated list: "[{a},{b}]" becomes "{a},{b},".
                        String st=s.substring(1,s.length()-1)+",";
                        saveToRom(mContext,st);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //超级妈妈界面刷新
                Intent in=new Intent("com.example.lebaobeiapp.services.AC");
                mContext.sendBroadcast(in);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
