/*
 * Maps one notice to a row of the news table through xUtils annotations, keyed by the String id.
 * It holds the receiving user's uid, the publisher's id and name, the title, the content, an image
 * source and the publish time, all as Strings.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="news")
public class News {
    @Id
    private String id;//通知的ID
    @Column(column = "uid")
    private String uid;//用户的ID
    @Column(column = "teaid")
    private String teaid;//发布者的ID
    @Column(column = "teaname")
    private String teaname;//给自己的通知，用户不需要管这个属性
    @Column(column = "content")
    private String content;//通知的内容
    @Column(column = "title")
    private String title;//通知的标题
    /**
     * The publish time stays an unparsed String, so sorting by this column orders text, not dates.
     */
    @Column(column = "lasttime")
    private String lasttime;//通知的发布时间
    @Column(column = "imgsrc")
    private String imgsrc; //发布通知的图片
    public String getImgsrc() {
        return imgsrc;
    }

    public void setImgsrc(String imgsrc) {
        this.imgsrc = imgsrc;
    }

    /**
     * Returns the content field; the accessor pair is spelled getCentent and setCentent, so
     * callers must use that spelling.
     */
    public String getCentent() {
        return this.content;
    }

    public String getId() {
        return this.id;
    }

    public String getLasttime() {
        return this.lasttime;
    }

    public String getTeaid() {
        return this.teaid;
    }

    public String getTeaname() {
        return this.teaname;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUid() {
        return this.uid;
    }

    public void setCentent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public void setTeaid(String teaid) {
        this.teaid = teaid;
    }

    public void setTeaname(String teaname) {
        this.teaname = teaname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
