/*
 * Stores one chat message in the OutlineRecord table through xUtils annotations, keyed by the
 * String _id. Each row holds the sender and receiver ids, receiver name, content, time, direction,
 * message type, processing flag, owner uid, a q_id and image links. The int codes sendOrRecieve,
 * type and flag classify the message. Time is held as formatted text, set either directly or from
 * epoch milliseconds through dateParse. As a Parcelable it passes sendOrRecieve, ids, text, time,
 * type, flag, uid and q_id; _id, headimgurl and imgurl are not written, so a copy rebuilt from a
 * parcel has them null.
 */
package com.Calvibex.parentApp.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.Date;

@Table(name = "OutlineRecord")
public class OutlineRecord implements Parcelable {
	@Id
	private String _id;
	@Column(column = "sId")
	protected String sId; // 发送者ID
	@Column(column = "rId")
	protected String rId; // 接收者ID
	@Column(column = "rName")
	protected String rName; // 接收者name
	@Column(column = "content")
	protected String content; // 接收内容
	@Column(column = "time")
	protected String time; // 发送时间
	@Column(column = "sendOrRecieve")
	protected int sendOrRecieve; // 发送或者接收 0 接收 1发送;2,3是家人用到的
	@Column(column = "type")
	protected int type;// 消息类型 0文字消息 1图片消息
	@Column(column = "flag")
	protected int flag;// 0为离线消息,1,为已处理,2为在线消息
	@Column(column = "uid")
	private String uid;
	@Column(column = "headimgurl")
	private String headimgurl;
	
	@Column(column = "q_id")
	private String q_id;
	@Column(column = "imgurl")

	private String imgurl;// 获取图片的url

	public String getQ_id() {
		return q_id;
	}

	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}

	public OutlineRecord() {

	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	/**
	 * Reads sendOrRecieve as an int first, then the Strings and the two ints in the exact order
	 * writeToParcel writes them; a mismatch in type or order corrupts every later value.
	 */
	public OutlineRecord(Parcel in) {
		this.sendOrRecieve = in.readInt();
		this.sId = in.readString();
		this.rId = in.readString();
		this.rName = in.readString();
		this.content = in.readString();
		this.time = in.readString();
		this.type = in.readInt();
		this.flag = in.readInt();
		this.uid = in.readString();
		this.q_id=in.readString();
	}

	/**
	 * Formats epoch milliseconds with the device's default time zone and locale. For example, 0
	 * becomes "1970-01-01 00:00:00" when the default zone is UTC, and shifts by the zone offset
	 * elsewhere.
	 */
	public String dateParse(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(time));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getContent() {
		return this.content;
	}

	public int getFlag() {
		return this.flag;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getRId() {
		return this.rId;
	}

	public String getRName() {
		return this.rName;
	}

	public String getSId() {
		return this.sId;
	}

	public int getSendOrRecieve() {
		return this.sendOrRecieve;
	}

	public String getTime() {
		return this.time;
	}

	public int getType() {
		return this.type;
	}

	public String getUid() {
		return this.uid;
	}

	public String get_id() {
		return _id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setRId(String rId) {
		this.rId = rId;
	}

	public void setRName(String rName) {
		this.rName = rName;
	}

	public void setSId(String sId) {
		this.sId = sId;
	}

	public void setSendOrRecieve(int sendOrRecieve) {
		this.sendOrRecieve = sendOrRecieve;
	}

	/**
	 * Converts the millisecond value to text via dateParse, so time holds a String whichever
	 * overload is used.
	 */
	public void setTime(long time) {
		this.time = dateParse(time);
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void set_id(String _id) {
		this._id = _id;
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
		dest.writeString(uid);
		dest.writeString(q_id);

	}

	public static final Creator<OutlineRecord> CREATOR = new Creator<OutlineRecord>() {
		@Override
		public OutlineRecord createFromParcel(Parcel source) {
			return new OutlineRecord(source);
		}

		@Override
		public OutlineRecord[] newArray(int size) {
			return new OutlineRecord[size];
		}
	};

}
