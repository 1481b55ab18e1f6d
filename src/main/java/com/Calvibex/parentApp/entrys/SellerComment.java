/*
 * Plain bean for one comment tied to a businessid, holding eleven String fields that are read and
 * written only through accessors. Besides content, it carries two id-and-name pairs,
 * commentsid/commentsname and commentrid/commentrname, plus type, time and pingxing.
 */
package com.Calvibex.parentApp.entrys;

public class SellerComment {
    /**
     * id identifies the comment itself and is separate from commentsid and commentrid, each of
     * which is stored with its matching name.
     */
    private String id;
    /**
     * pingxing is text; any numeric use must parse it and handle null.
     */
    private String pingxing;
    private String businessid;
    private String content;
    private String login_name;
    private String commentsid;
    private String commentsname;
    private String commentrid;
    private String commentrname;
    /**
     * commenttype is free text; nothing here restricts its values or checks it against which id
     * pair is filled.
     */
    private String commenttype;
    /**
     * commenttime is kept as received text, with no parsing or time zone handling.
     */
    private String commenttime;

    public String getPingxing() {
        return this . pingxing;
    }

    public void setPingxing(String pingxing) {
        this . pingxing = pingxing;
    }

    public String getId() {
        return this . id;
    }

    public void setId(String id) {
        this . id = id;
    }

    public String getBusinessid() {
        return this . businessid;
    }

    public void setBusinessid(String businessid) {
        this . businessid = businessid;
    }

    public String getContent() {
        return this . content;
    }

    public void setContent(String content) {
        this . content = content;
    }

    public String getLogin_name() {
        return this . login_name;
    }

    public void setLogin_name(String login_name) {
        this . login_name = login_name;
    }

    public String getCommentsid() {
        return this . commentsid;
    }

    public void setCommentsid(String commentsid) {
        this . commentsid = commentsid;
    }

    public String getCommentsname() {
        return this . commentsname;
    }

    public void setCommentsname(String commentsname) {
        this . commentsname = commentsname;
    }

    public String getCommentrid() {
        return this . commentrid;
    }

    public void setCommentrid(String commentrid) {
        this . commentrid = commentrid;
    }

    public String getCommentrname() {
        return this . commentrname;
    }

    public void setCommentrname(String commentrname) {
        this . commentrname = commentrname;
    }

    public String getCommenttype() {
        return this . commenttype;
    }

    public void setCommenttype(String commenttype) {
        this . commenttype = commenttype;
    }

    public String getCommenttime() {
        return this . commenttime;
    }

    public void setCommenttime(String commenttime) {
        this . commenttime = commenttime;
    }

}
