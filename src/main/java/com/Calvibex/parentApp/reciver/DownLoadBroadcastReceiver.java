/*
 * Reacts to DownloadManager completion broadcasts: when the finished download id equals the id
 * stored under "plato" in the "downloadplato" preferences, it opens the downloaded file with the
 * package installer. A separate helper opens the system uninstall screen for the
 * com.Calvibex.parentApp package.
 */
package com.Calvibex.parentApp.reciver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class DownLoadBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
            long id = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            SharedPreferences sPreferences=context.getSharedPreferences("downloadplato", 0);
            DownloadManager downloadManager=(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long pid=sPreferences.getLong("plato",0);
            if (id==pid){
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(downloadManager.getUriForDownloadedFile(pid), "application/vnd.android.package-archive");
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Starting only when some activity resolves the intent avoids
                // ActivityNotFoundException if nothing handles the APK type.
                if (i.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(i);
                }
            }
        }
    }

    /**
     * 通过包名卸载程序
     * @param c
     */
    public void uninstall(Context c){
        Intent i=new Intent();
        i.setAction(Intent.ACTION_DELETE);
        i.setData(Uri.parse("package:com.Calvibex.parentApp"));
        c.startActivity(i);
    }
}
