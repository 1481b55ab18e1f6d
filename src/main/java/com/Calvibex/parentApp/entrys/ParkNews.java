/*
 * Holds one news record as a plain bean that xUtils' DbUtils maps to the SQLite table parknews,
 * one String field per annotated column. The getters and setters only copy values in and out.
 * Every value, including lasttime, is kept as text, so callers do any parsing of times or ids.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "parknews")
public class ParkNews {
    /**
     * nid is the primary key, so two news records with the same nid cannot both be stored as
     * separate rows.
     */
    @Id
    private String nid;
    /**
     * Each column string matches its field name, including ComID's capitalization. The column
     * attribute, not the Java field name, decides the table column, so renaming the string changes
     * the schema.
     */
    @Column(column = "ComID")
    private String ComID;
    @Column(column = "content")
    private String content;
    @Column(column = "lasttime")
    private String lasttime;
    @Column(column = "teaid")
    private String teaid;

    @Column(column = "teaname")
    private String teaname;
    @Column(column = "title")
    private String title;
    @Column(column = "uid")
    private String uid;

    /**
     * newtype is stored as free text; nothing here limits it to a set of values.
     */
    @Column(column = "newtype")
    private String newtype;

    public String getNewtype() {
        return newtype;
    }

    public void setNewtype(String newtype) {
        this.newtype = newtype;
    }

    /**
     * 图片路径
     */
    @Column(column = "imgsrc")
    private String imgsrc;

    /**
     * Returns null when no image path has been set or loaded.
     */
    public String getImgsrc() {
        return imgsrc;
    }

    public void setImgsrc(String imgsrc) {
        this.imgsrc = imgsrc;
    }

    public String getComID() {
        return this . ComID;
    }

    public String getContent() {
        return this . content;
    }

    public String getLasttime() {
        return this . lasttime;
    }

    public String getNid() {
        return this . nid;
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

    public void setComID(String ComID) {
        this . ComID = ComID;
    }

    public void setContent(String content) {
        this . content = content;
    }

    public void setLasttime(String lasttime) {
        this . lasttime = lasttime;
    }

    public void setNid(String nid) {
        this . nid = nid;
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
