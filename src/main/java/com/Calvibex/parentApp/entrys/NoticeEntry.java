/*
 * Holds one pushed message or notice: sender, receiving uid, message id, option count, content,
 * send time, title and category. Annotated fields map to the notice table through xUtils; no field
 * here carries @Id. It also implements Parcelable so a notice can travel in an Intent or Bundle.
 * The Parcel constructor must read the nine Strings in the order writeToParcel writes them.
 */
package com.Calvibex.parentApp.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "notice")
public class NoticeEntry implements Parcelable {
    @Column(column = "sendname")
    private String sendname;//发布人的姓名

    @Column(column = "uid")
    private String uid;//用户的ID
    /**
     * A sendid of "0" marks a system push, so check it as text before treating the sender as a
     * person.
     */
    @Column(column = "sendid")
    private String sendid;//发布人的ID 0表示系统的消息推送

    @Column(column = "id")
    private String id;//消息的ID 
    /**
     * The option count arrives as a String; parse it before comparing it with 0, and expect a
     * NumberFormatException on null or non-numeric text.
     */
    @Column(column = "lbbnum")
    private String lbbnum;//返回的内容是否有选项0表示没有，大于0表示有多少个选项
    @Column(column = "scontent")
    private String scontent;//消息的内容
    @Column(column = "sendtime")
    private String sendtime;//发布时间
    @Column(column = "title")
    private String title;//消息的标题
    @Column(column = "type")
    private String type;//通知表示通知接口，类别表示是班级通告，宿舍表示为宿舍消息

    public NoticeEntry() {
    }


    /**
     * Reads in the order id, lbbnum, sendid, scontent, sendname, sendtime, title, type, uid, which
     * differs from the field declaration order; writeToParcel uses the same sequence, and both
     * must change together.
     */
    public NoticeEntry(Parcel in) {
        id = in.readString();
        lbbnum = in.readString();
        sendid = in.readString();
        scontent = in.readString();
        sendname = in.readString();
        sendtime = in.readString();
        title = in.readString();
        type = in.readString();
        uid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(lbbnum);
        dest.writeString(sendid);
        dest.writeString(scontent);
        dest.writeString(sendname);
        dest.writeString(sendtime);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(uid);
    }

    /**
     * Android calls this to rebuild a notice, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<NoticeEntry> CREATOR = new Creator<NoticeEntry>() {

        @Override
        public NoticeEntry[] newArray(int size) {
            return new NoticeEntry[size];
        }

        @Override
        public NoticeEntry createFromParcel(Parcel source) {
            return new NoticeEntry(source);
        }
    };

    public String getId() {
        return id;
    }

    public String getLbbnum() {
        return lbbnum;
    }

    public String getScontent() {
        return scontent;
    }

    public String getSendid() {
        return sendid;
    }

    public String getSendname() {
        return sendname;
    }

    public String getSendtime() {
        return sendtime;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLbbnum(String lbbnum) {
        this.lbbnum = lbbnum;
    }

    public void setScontent(String scontent) {
        this.scontent = scontent;
    }

    public void setSendid(String sendid) {
        this.sendid = sendid;
    }

    public void setSendname(String sendname) {
        this.sendname = sendname;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
