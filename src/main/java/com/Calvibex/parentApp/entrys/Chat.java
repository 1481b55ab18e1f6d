/*
 * Chat message model that serves two roles: an xUtils row in the "chat" table and a Parcelable for
 * passing messages between Android components. The Parcel constructor and writeToParcel must read
 * and write the same fields in the same order. Time is held as text; setTime(long) turns epoch
 * milliseconds into "yyyy-MM-dd HH:mm:ss" through dateParse, and compareTo orders messages by that
 * text.
 */
package com.Calvibex.parentApp.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.Date;

@Table(name = "chat")
public class Chat implements Parcelable, Comparable<Chat> {
    @Column(column = "sendOrRecieve")
    protected int sendOrRecieve;
    @Column(column = "sId")
    protected String sId;
    @Column(column = "rId")
    protected String rId;
    @Column(column = "rName")
    protected String rName;
    @Column(column = "content")
    protected String content;
    @Column(column = "time")
    protected String time;
    @Column(column = "type")
    protected int type;
    @Column(column = "flag")
    protected int flag;
    @Column(column = "info")
    protected String info;
    @Column(column = "isSend")
    protected boolean isSend;
    @Column(column = "uid")
    protected String uid;
    /**
     * Has no column annotation and is not parceled, so a Chat rebuilt from a Parcel has ran null.
     */
    private String ran;
    /**
     * String primary key; also left out of the parcel, so it is null after createFromParcel.
     */
    @Id
    private String _id;
    @Column(column = "q_id")
    protected String q_id;
    
	public String getQ_id() {
		return q_id;
	}


	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}

	/**
	 * Stored in the imgurl column but not parceled; a copy made through CREATOR loses it.
	 */
	@Column(column = "imgurl")
    private String imgurl;

    
    public String getImgurl() {
		return imgurl;
	}


	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}


	public Chat() {
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them: an int, five strings, two ints,
     * two strings, a byte, a string. Adding a field means changing both methods at the same point
     * in the sequence, or later values shift into the wrong fields.
     */
    public Chat(Parcel source) {
        sendOrRecieve = source.readInt();
        sId = source.readString();
        rId = source.readString();
        rName = source.readString();
        content = source.readString();
        time = source.readString();
        type = source.readInt();
        flag = source.readInt();
        info = source.readString();
        q_id = source.readString();
        // The boolean travels as a byte: 1 for true, 0 for false, and any nonzero byte reads back
        // as true.
        isSend = source.readByte() != 0;
        uid = source.readString();
    }
    
    public static final int SEND = 0;// 发送
    public static final int RECIEVE = 1;// 接收

    // 未读标志
    public static final int READED = 0;// 已读
    public static final int UNREAD = 1;// 未读

    public static final int CHATTEXT = 0;// 文字信息
    public static final int CHATIMAGE = 1;// 图像
    public static final int CHATRECORD = 2;// 录音
    public static final int CHATNOTICE = 3;// 通知
    public static final int CHATCARDNOTICE = 4;// 一卡通通知
    public static final int GROUP = 5;// 群聊
    public static final int CARLOCATION = 6;// 定位信息

    /**
     * Builds a new formatter on each call using the device's default time zone and locale, so the
     * same millisecond value can give different text on devices in different zones.
     */
    public String dateParse(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(date));
    }


	public String getContent() {
		return content;
	}

	public int getFlag() {
		return flag;
	}

	public String getInfo() {
		return info;
	}

	public boolean getIsSend() {
		return isSend;
	}
	
	public String getRId() {
		return rId;
	}

	public String getRName() {
		return rName;
	}

	public String getRan() {
		return ran;
	}

	public String getSId() {
		return sId;
	}

	public int getSendOrRecieve() {
		return sendOrRecieve;
	}
	
	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public String getUid(){
		return uid;
	}
	
	public String get_id() {
		return _id;
	}

	public void setContent(final String content) {
		this.content = content;
	}
	
	public void setFlag(final int flag) {
		this.flag = flag;
	}

	public void setInfo(final String info) {
		this.info = info;
	}

	public void setIsSend(final boolean isSend) {
		this.isSend = isSend;
	}

	public void setRId(final String r_id) {
		rId = r_id;
	}

	public void setRName(final String rName) {
		this.rName = rName;
	}

	public void setRan(final String ran) {
		this.ran = ran;
	}

	public void setSId(final String s_id) {
		sId = s_id;
	}

	public void setSendOrRecieve(final int sendOrRecieve) {
		this.sendOrRecieve = sendOrRecieve;
	}

	/**
	 * Converts epoch milliseconds via dateParse, so the stored text has the zero-padded pattern
	 * compareTo relies on; the String overload stores whatever it is given.
	 */
	public void setTime(final long time) {
        this.time = dateParse(time);
	}
	
	public void setTime(final String time) {
		this.time = time;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void set_id(final String _id) {
		this._id = _id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
        public Chat createFromParcel(Parcel source) {
            return new Chat(source);
        }

        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

	@Override
	public int compareTo(Chat another) {
		return this.getTime().compareTo(another.getTime());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sendOrRecieve);
        dest.writeString(sId);
        dest.writeString(rId);
        dest.writeString(rName);
        dest.writeString(content);
        dest.writeString(time);
        dest.writeInt(type);
        dest.writeInt(flag);
        dest.writeString(info);
        dest.writeString(q_id);
        dest.writeByte((byte) (isSend ? 1 : 0));
        dest.writeString(uid);
	}
}
