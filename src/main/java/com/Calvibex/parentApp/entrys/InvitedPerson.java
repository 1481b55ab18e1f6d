/*
 * Plain holder for one invited person's record with the fields n_id, r_Name, s_url, s_Type,
 * s_Loginid and dt_LastTime. Every field is a String, including dt_LastTime, so no date parsing
 * happens here and any format checks fall to the caller. Nothing is persisted or parcelled; each
 * value is null until its setter runs.
 */
package com.Calvibex.parentApp.entrys;

public class InvitedPerson {
    private String n_id;
    private String r_Name;
    private String s_url;
    private String s_Type;
    private String s_Loginid;
    private String dt_LastTime;

    public String getN_id() {
        return n_id;
    }

    public void setN_id(String n_id) {
        this.n_id = n_id;
    }

    public String getR_Name() {
        return r_Name;
    }

    public void setR_Name(String r_Name) {
        this.r_Name = r_Name;
    }

    public String getS_url() {
        return s_url;
    }

    public void setS_url(String s_url) {
        this.s_url = s_url;
    }

    public String getS_Type() {
        return s_Type;
    }

    public void setS_Type(String s_Type) {
        this.s_Type = s_Type;
    }

    public String getS_Loginid() {
        return s_Loginid;
    }

    public void setS_Loginid(String s_Loginid) {
        this.s_Loginid = s_Loginid;
    }

    public String getDt_LastTime() {
        return dt_LastTime;
    }

    public void setDt_LastTime(String dt_LastTime) {
        this.dt_LastTime = dt_LastTime;
    }
    
}
