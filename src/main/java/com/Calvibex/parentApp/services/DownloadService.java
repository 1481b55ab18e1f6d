/*
 * Hands an APK download to the system DownloadManager and stores the returned id, so a receiver
 * can match the completion event to this download.
 */
package com.Calvibex.parentApp.services;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

/**
 * 新版本安装包下载：交给系统下载管理器，下载完成后由 DownLoadBroadcastReceiver 打开安装
 */
public class DownloadService {

	/**
	 * 开始下载 url 到公共下载目录的 fileName；下载编号记在 downloadplato/plato，接收器凭它认出这次下载
	 * @param silent 为 true 时不在通知栏显示
	 */
	public static void DownloadDialog(Context context, String url, String fileName, String description, boolean silent) {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(fileName);
		request.setDescription(description);
		request.setNotificationVisibility(silent ? DownloadManager.Request.VISIBILITY_HIDDEN
				: DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The file goes to the public Downloads directory under the given name, and the MIME type
		// marks it as an Android package.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		request.setMimeType("application/vnd.android.package-archive");
		long downloadId = downloadManager.enqueue(request);
		SharedPreferences sPreferences = context.getSharedPreferences("downloadplato", Context.MODE_PRIVATE);
		// commit writes synchronously. A later download overwrites the single stored id, so only
		// the latest one is tracked.
		sPreferences.edit().putLong("plato", downloadId).commit();
		Toast.makeText(context, "正在下载新版本，完成后将提示安装", Toast.LENGTH_SHORT).show();
	}
}
