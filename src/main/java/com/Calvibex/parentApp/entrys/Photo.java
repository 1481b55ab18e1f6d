/*
 * Maps one photo record to the SQLite table photo through xUtils' DbUtils annotations, with id as
 * the primary key and each other field a text column of the same name. The accessors only read and
 * write fields. Values such as sumcount and addtime are held as strings, so any conversion happens
 * in callers.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "photo")
public class Photo {
    @Column(column = "addman")
    private String addman;
    @Column(column = "addtime")
    private String addtime;
    /**
     * id is the primary key, so two records with the same id cannot be separate rows.
     */
    @Id
    private String id;
    @Column(column = "photourl")
    private String photourl;
    @Column(column = "sumcount")
    private String sumcount;
    @Column(column = "title")
    private String title;
    @Column(column = "uid")
    private String uid;

    public String getAddman() {
        return this . addman;
    }

    public String getAddtime() {
        return this . addtime;
    }

    public String getId() {
        return this . id;
    }

    public String getPhotourl() {
        return this . photourl;
    }

    /**
     * Returns sumcount exactly as stored; converting it to a number is left to the caller, which
     * must handle null.
     */
    public String getSumcount() {
        return this . sumcount;
    }

    public String getTitle() {
        return this . title;
    }

    public String getUid() {
        return this . uid;
    }

    public void setAddman(String addman) {
        this . addman = addman;
    }

    public void setAddtime(String addtime) {
        this . addtime = addtime;
    }

    public void setId(String id) {
        this . id = id;
    }

    public void setPhotourl(String photourl) {
        this . photourl = photourl;
    }

    public void setSumcount(String sumcount) {
        this . sumcount = sumcount;
    }

    public void setTitle(String title) {
        this . title = title;
    }

    public void setUid(String uid) {
        this . uid = uid;
    }

}
