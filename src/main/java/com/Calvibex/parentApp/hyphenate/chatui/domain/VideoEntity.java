/*
 * Mutable holder for one video's id, file path, title, size and playing time.
 */
package com.Calvibex.parentApp.hyphenate.chatui.domain;

/**
 * 视频
 *
 */
public class VideoEntity  {
    public int ID;
    /**视频路径*/
    public String filePath;
    public String title;
    public int size;
    /**视频播放时长*/
    public int duration;
}
