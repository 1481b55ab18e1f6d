/*
 * Maps one plan record to the SQLite table plan via xUtils' DbUtils annotations. id is the primary
 * key, and each other field is a text column named like the field. The accessors only copy values
 * in and out, so nothing here validates, trims or parses them.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "plan")
public class Plan {
    @Column(column = "content")
    private String content;
    /**
     * id is the primary key; objects meant as distinct rows need distinct ids.
     */
    @Id
    private String id;
    @Column(column = "imageurl")
    private String imageurl;
    @Column(column = "lasttime")
    private String lasttime;
    /**
     * teaid and teaname are stored side by side, so the name is a copy kept with the row and is
     * not looked up from teaid here.
     */
    @Column(column = "teaid")
    private String teaid;
    @Column(column = "teaname")
    private String teaname;
    @Column(column = "title")
    private String title;
    @Column(column = "uid")
    private String uid;

    public String getContent() {
        return this . content;
    }

    public String getId() {
        return this . id;
    }

    public String getImageurl() {
        return this . imageurl;
    }

    /**
     * lasttime comes back as stored text; any date comparison needs parsing by the caller.
     */
    public String getLasttime() {
        return this . lasttime;
    }

    public String getTeaid() {
        return this . teaid;
    }

    public String getTeaname() {
        return this . teaname;
    }

    public String getTitle() {
        return this . title;
    }

    public String getUid() {
        return this . uid;
    }

    public void setContent(String content) {
        this . content = content;
    }

    public void setId(String id) {
        this . id = id;
    }

    public void setImageurl(String imageurl) {
        this . imageurl = imageurl;
    }

    public void setLasttime(String lasttime) {
        this . lasttime = lasttime;
    }

    public void setTeaid(String teaid) {
        this . teaid = teaid;
    }

    public void setTeaname(String teaname) {
        this . teaname = teaname;
    }

    public void setTitle(String title) {
        this . title = title;
    }

    public void setUid(String uid) {
        this . uid = uid;
    }

}
