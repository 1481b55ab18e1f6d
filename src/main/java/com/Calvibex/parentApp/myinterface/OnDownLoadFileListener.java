/*
 * Download lifecycle callbacks: start, progress and failure report a path, while success delivers
 * a Chat.
 */
package com.Calvibex.parentApp.myinterface;

import com.Calvibex.parentApp.entrys.Chat;

public interface OnDownLoadFileListener{
    public void onStartDownload(String path);
    public void onDownloadSuccess(Chat chat);
    public void onDownloadFail(String path);
    public void onDownloading(String path);
}
