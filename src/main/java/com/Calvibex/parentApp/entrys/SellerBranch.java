/*
 * Carries one item record with titles, two prices, images, limits, start and stop times,
 * quantities and selection flags, and is Parcelable so Android can pass it between components.
 * writeToParcel and the Parcel constructor move 24 Strings and then one int in the same fixed
 * order, and CREATOR calls that constructor to rebuild objects. isChecked, deleteSelected,
 * isFootVisable and type are never written. A rebuilt object therefore has isChecked true, the two
 * other flags false and type 0.
 */
package com.Calvibex.parentApp.entrys;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 店铺分部
 */
public class SellerBranch implements Parcelable {


    /**
     * goodType takes Normal's value, 1, when an object is made with the no-argument constructor;
     * VideoVip, 2, is the other value named here.
     */
    public static int Normal = 1;
    public static int VideoVip = 2;

    /**
     * isFootVisable is not parceled, so it resets to false after a Parcel round trip.
     */
    private boolean isFootVisable;

    private String id;

    /**
     * Leaves fields at their declared defaults: LimitNum "1000", buynum "1", isChecked true,
     * goodType Normal, and everything else null, false or 0.
     */
    public SellerBranch() {

    }


    private String b_title;
    private String y_price;
    private String x_price;
    private String b_imgurl;
    private String b_content;
    private String delflag;
    private String ys;
    private String b_url;
    /**
     * The "1000" and "1" defaults hold only on the no-argument constructor path. The Parcel
     * constructor overwrites them with whatever was written, including null.
     */
    private String LimitNum = "1000";//限购数量
    private String LimitTime;//限购时间
    private String stoptimenum;//结束时间
    private String isVIP;
    private String startTime;//开始时间
    private String starttimenum;
    private String buynum = "1";
    private String unit;

    /**
     * Reads values in exactly the order writeToParcel writes them. If one method adds, removes or
     * reorders a field without the other, every later value lands in the wrong field and goodType
     * reads the wrong slot.
     */
    public SellerBranch(Parcel in) {
        id = in.readString();
        b_title = in.readString();
        y_price = in.readString();
        x_price = in.readString();
        b_imgurl = in.readString();
        b_content = in.readString();
        delflag = in.readString();
        ys = in.readString();
        b_url = in.readString();

        LimitNum = in.readString();
        LimitTime = in.readString();
        stoptimenum = in.readString();
        isVIP = in.readString();
        startTime = in.readString();
        starttimenum = in.readString();

        buynum = in.readString();
        unit = in.readString();


        spnum = in.readString();
        spid = in.readString();
        buytype = in.readString();
        buyunit = in.readString();
        typenum = in.readString();
        typeid = in.readString();
        typemoney = in.readString();

        // goodType is the only int in the stream and must stay last to match writeToParcel.
        goodType = in.readInt();

    }


    /**
     * isChecked starts true for new and parceled objects alike, since it never goes into or out of
     * the Parcel.
     */
    private boolean isChecked = true;

    private String spnum;

    private String spid;//商品id

    /**
     * type is a separate int from goodType; it is not parceled, so it is 0 after a round trip.
     */
    private int type;

    private String buytype;

    public int getGoodType() {
        return goodType;
    }

    public void setGoodType(int goodType) {
        this.goodType = goodType;
    }

    //商品保存类型
    private int goodType = Normal;

    private String buyunit;

    private String typenum;

    private String typeid;

    private String typemoney;

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getBuytype() {
        return buytype;
    }

    public void setBuytype(String buytype) {
        this.buytype = buytype;
    }

    public String getTypemoney() {
        return typemoney;
    }

    public void setTypemoney(String typemoney) {
        this.typemoney = typemoney;
    }

    public String getTypenum() {
        return typenum;
    }

    public void setTypenum(String typenum) {
        this.typenum = typenum;
    }

    public String getBuyunit() {
        return buyunit;
    }

    public void setBuyunit(String buyunit) {
        this.buyunit = buyunit;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    private boolean deleteSelected;

    public boolean isDeleteSelected() {
        return deleteSelected;
    }

    public void setDeleteSelected(boolean deleteSelected) {
        this.deleteSelected = deleteSelected;
    }

    /**
     * Parses spnum with Integer.valueOf, so a null spnum throws NumberFormatException, and so does
     * text such as "2.0" or " 3". spnum is only set through setSpNum or by the Parcel constructor.
     */
    public int getSpNum() {
        return Integer.valueOf(spnum);
    }

    /**
     * Stores the count as decimal text: setSpNum(3) makes spnum "3", so getSpNum returns 3.
     * Negative values are stored as given.
     */
    public void setSpNum(int spnum) {
        this.spnum = String.valueOf(spnum);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    //商品单位
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


    /**
     * buynum is a String defaulting to "1" and is separate from spnum, which has int accessors.
     */
    public String getBuynum() {
        return buynum;
    }

    public void setBuynum(String buynum) {
        this.buynum = buynum;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStarttimenum() {
        return starttimenum;
    }

    public void setStarttimenum(String starttimenum) {
        this.starttimenum = starttimenum;
    }

    public String getLimitNum() {
        return LimitNum;
    }

    public void setLimitNum(String limitNum) {
        LimitNum = limitNum;
    }

    public String getLimitTime() {
        return LimitTime;
    }

    public void setLimitTime(String limitTime) {
        LimitTime = limitTime;
    }

    public String getStoptimenum() {
        return stoptimenum;
    }

    public void setStoptimenum(String stoptimenum) {
        this.stoptimenum = stoptimenum;
    }

    public String getIsVIP() {
        return isVIP;
    }

    public void setIsVIP(String isVIP) {
        this.isVIP = isVIP;
    }

    public String getB_url() {
        return b_url;
    }

    public void setB_url(String b_url) {
        this.b_url = b_url;
    }

    public String getYs() {
        return ys;
    }

    public void setYs(String ys) {
        this.ys = ys;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isFootVisable() {
        return isFootVisable;
    }

    public void setFootVisable(boolean footVisable) {
        isFootVisable = footVisable;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 24 Strings, then goodType as an int. This order is what the Parcel constructor reads
     * back, so both must change together; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(b_title);
        dest.writeString(y_price);
        dest.writeString(x_price);
        dest.writeString(b_imgurl);
        dest.writeString(b_content);
        dest.writeString(delflag);
        dest.writeString(ys);
        dest.writeString(b_url);
        dest.writeString(LimitNum);
        dest.writeString(LimitTime);
        dest.writeString(stoptimenum);
        dest.writeString(isVIP);
        dest.writeString(startTime);
        dest.writeString(starttimenum);
        dest.writeString(buynum);
        dest.writeString(unit);

        dest.writeString(spnum);
        dest.writeString(spid);
        dest.writeString(buytype);
        dest.writeString(buyunit);
        dest.writeString(typenum);
        dest.writeString(typeid);
        dest.writeString(typemoney);

        dest.writeInt(goodType);
    }


    /**
     * Android looks up this public static final field by the name CREATOR to rebuild SellerBranch
     * objects, so its name and modifiers must stay as they are.
     */
    public static final Creator<SellerBranch> CREATOR = new Creator<SellerBranch>() {
        @Override
        public SellerBranch createFromParcel(Parcel in) {
            return new SellerBranch(in);
        }

        // Returns an array of nulls of the requested size for the framework to fill.
        @Override
        public SellerBranch[] newArray(int size) {
            return new SellerBranch[size];
        }
    };

    public String getB_title() {
        return b_title;
    }

    public void setB_title(String b_title) {
        this.b_title = b_title;
    }


    public String getY_price() {
        return y_price;
    }

    public void setY_price(String y_price) {
        this.y_price = y_price;
    }

    public String getX_price() {
        return x_price;
    }

    public void setX_price(String x_price) {
        this.x_price = x_price;
    }

    public String getB_imgurl() {
        return b_imgurl;
    }

    public void setB_imgurl(String b_imgurl) {
        this.b_imgurl = b_imgurl;
    }

    public String getB_content() {
        return b_content;
    }

    public void setB_content(String b_content) {
        this.b_content = b_content;
    }

    public String getDelflag() {
        return delflag;
    }

    public void setDelflag(String delflag) {
        this.delflag = delflag;
    }

}
