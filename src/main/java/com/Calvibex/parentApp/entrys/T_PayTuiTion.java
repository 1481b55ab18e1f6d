/*
 * Plain bean for one record: TtID, TtName, TtMoney and TtContent, who added it and when, who paid
 * and when, and an isPay flag held as a String. Fields and accessors are interleaved, but each
 * accessor only reads or writes its own field, with no parsing of money, times or the flag.
 */
package com.Calvibex.parentApp.entrys;

public class T_PayTuiTion {

    private String TtID;
    private String TtName;

    public String getAddName() {
        return this . AddName;
    }

    public void setAddName(String AddName) {
        this . AddName = AddName;
    }

    public String getAddTime() {
        return this . AddTime;
    }

    public void setAddTime(String AddTime) {
        this . AddTime = AddTime;
    }

    private String AddName;
    private String AddTime;
    /**
     * TtMoney is kept as text; arithmetic needs parsing first, with null and non-numeric values
     * handled by the caller.
     */
    private String TtMoney;
    private String TtContent;

    public String getTtID() {
        return this . TtID;
    }

    public void setTtID(String TtID) {
        this . TtID = TtID;
    }

    public String getTtName() {
        return this . TtName;
    }

    public void setTtName(String TtName) {
        this . TtName = TtName;
    }

    public String getTtMoney() {
        return this . TtMoney;
    }

    public void setTtMoney(String TtMoney) {
        this . TtMoney = TtMoney;
    }

    public String getTtContent() {
        return this . TtContent;
    }

    public void setTtContent(String TtContent) {
        this . TtContent = TtContent;
    }

    public String getPayName() {
        return this . PayName;
    }

    public void setPayName(String PayName) {
        this . PayName = PayName;
    }

    public String getPayTime() {
        return this . PayTime;
    }

    public void setPayTime(String PayTime) {
        this . PayTime = PayTime;
    }

    private String PayName;
    private String PayTime;
    /**
     * isPay is text rather than boolean, so callers compare it against whatever values the data
     * uses; null means it was never set.
     */
    private String isPay;

    public String getIsPay() {
        return this . isPay;
    }

    public void setIsPay(String isPay) {
        this . isPay = isPay;
    }

}
