/*
 * Upload lifecycle callbacks reporting the file path at start, during progress, completion and
 * failure.
 */
package com.Calvibex.parentApp.myinterface;

public interface OnUploadFileListener{
    public void onStartUpload(String path);
    public void onUploadDone(String path);
    public void onUploadFail(String path);
    public void onUploading(String path);
}
