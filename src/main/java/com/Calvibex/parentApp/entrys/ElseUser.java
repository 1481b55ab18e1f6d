/*
 * Plain holder for another user's display data: name, avatar, nursery name, role and relation, all
 * as Strings that stay null until set. It has no persistence or parcel support, so it only carries
 * values in memory.
 */
package com.Calvibex.parentApp.entrys;

/**
 * 维度数据其他用户的信息
 *
 */
public class ElseUser {
    private String s_Name;//是用户的姓名
    private String s_url;//是用户的头像
    private String ComName;//是用户的托儿所名称
    private String s_Type;//是用户的身份
    private String s_Relation;//是用户的关系

    public String getS_Name() {
        return s_Name;
    }

    public void setS_Name(String s_Name) {
        this.s_Name = s_Name;
    }

    public String getS_url() {
        return s_url;
    }

    public void setS_url(String s_url) {
        this.s_url = s_url;
    }

    public String getComName() {
        return ComName;
    }

    public void setComName(String comName) {
        ComName = comName;
    }

    public String getS_Type() {
        return s_Type;
    }

    public void setS_Type(String s_Type) {
        this.s_Type = s_Type;
    }

    public String getS_Relation() {
        return s_Relation;
    }

    public void setS_Relation(String s_Relation) {
        this.s_Relation = s_Relation;
    }
    
    
}
