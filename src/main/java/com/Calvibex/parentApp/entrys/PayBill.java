/*
 * Carries one payment record as plain String fields with matching getters and setters. It has no
 * persistence annotations, and amounts and times stay as unparsed text.
 */
package com.Calvibex.parentApp.entrys;

public class PayBill {
    String s_DdID;//订单表ID
    String s_JyID;//交易表ID
    String s_JyState;//交易状态

    public String getS_DdID() {
        return s_DdID;
    }

    public void setS_DdID(String s_DdID) {
        this.s_DdID = s_DdID;
    }

    public String getS_JyID() {
        return s_JyID;
    }

    public void setS_JyID(String s_JyID) {
        this.s_JyID = s_JyID;
    }

    public String getS_JyState() {
        return s_JyState;
    }

    public void setS_JyState(String s_JyState) {
        this.s_JyState = s_JyState;
    }

    public String getZffs() {
        return zffs;
    }

    public void setZffs(String zffs) {
        this.zffs = zffs;
    }

    /**
     * zffs is declared after its accessors, which has no effect on behaviour. The fields are
     * package-private, so classes in this package can reach them without the accessors.
     */
    String zffs;//支付方式

    public String getN_SpNote() {
        return n_SpNote;
    }

    public void setN_SpNote(String n_SpNote) {
        this.n_SpNote = n_SpNote;
    }

    public String getS_SpMc() {
        return s_SpMc;
    }

    public void setS_SpMc(String s_SpMc) {
        this.s_SpMc = s_SpMc;
    }

    /**
     * n_SpMoney comes back as stored text; callers must parse it before any arithmetic and handle
     * a null or non-numeric value.
     */
    public String getN_SpMoney() {
        return n_SpMoney;
    }

    public void setN_SpMoney(String n_SpMoney) {
        this.n_SpMoney = n_SpMoney;
    }

    public String getDt_AddTime() {
        return dt_AddTime;
    }

    public void setDt_AddTime(String dt_AddTime) {
        this.dt_AddTime = dt_AddTime;
    }

    String n_SpNote;//购物描述
    String s_SpMc;//名称

    String n_SpMoney;//缴费金额

    String dt_AddTime;//交易时间
}
