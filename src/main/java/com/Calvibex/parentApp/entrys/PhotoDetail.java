/*
 * Maps one photo detail row to the SQLite table photodetail through xUtils' DbUtils annotations.
 * It also implements Serializable, so the same object can be stored in the database or written
 * whole through Java serialization. nid is the row's primary key, and photourl and slphotourl are
 * two independent URL strings.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "photodetail")
public class PhotoDetail implements Serializable{
    /**
     * The slphotourl accessors sit above their field, which is declared below as a column of the
     * same name.
     */
    public String getSlphotourl() {
        return slphotourl;
    }

    public void setSlphotourl(String slphotourl) {
        this.slphotourl = slphotourl;
    }

    /**
     * nid is the primary key; its value decides which stored row an object corresponds to.
     */
    @Id
    private String nid;
    @Column(column = "lastman")
    private String lastman;
    @Column(column = "lasttime")
    private String lasttime;
    @Column(column = "photourl")
    private String photourl;
    @Column(column = "teaid")
    private String teaid;
    @Column(column = "title")
    private String title;
    @Column(column = "slphotourl")
    private String slphotourl;
    /**
     * photoid is a separate column from nid with no uniqueness rule here, so several detail rows
     * can share one photoid while each keeps its own nid.
     */
    @Column(column="photoid")
    private String photoid;

    public String getPhotoid() {
        return photoid;
    }

    public void setPhotoid(String photoid) {
        this.photoid = photoid;
    }

    public String getLastman() {
        return this . lastman;
    }

    public String getLasttime() {
        return this . lasttime;
    }

    public String getNid() {
        return this . nid;
    }

    public String getPhotourl() {
        return this . photourl;
    }

    public String getTeaid() {
        return this . teaid;
    }

    public String getTitle() {
        return this . title;
    }

    public void setLastman(String lastman) {
        this . lastman = lastman;
    }

    public void setLasttime(String lasttime) {
        this . lasttime = lasttime;
    }

    public void setNid(String nid) {
        this . nid = nid;
    }

    public void setPhotourl(String photourl) {
        this . photourl = photourl;
    }

    public void setTeaid(String teaid) {
        this . teaid = teaid;
    }

    public void setTitle(String title) {
        this . title = title;
    }

}
