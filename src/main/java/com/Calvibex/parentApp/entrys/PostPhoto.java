/*
 * Groups a babyid and babyname with four fixed slots, each pairing an imgurl with a guanxi value,
 * as a plain bean with no persistence annotations. The slots are separate fields, not a list. Code
 * that fills or reads them must name imgurl1 through imgurl4 and guanxi1 through guanxi4 directly,
 * and unused slots stay null.
 */
package com.Calvibex.parentApp.entrys;

public class PostPhoto {
    /**
     * babyid and babyname are held independently; nothing here checks that they belong together.
     */
    private String babyid;
    private String babyname;
    /**
     * guanxiN pairs with imgurlN by number only; the class does not require both halves of a pair
     * to be set.
     */
    private String guanxi1;
    private String guanxi2;
    private String guanxi3;
    private String guanxi4;
    /**
     * A fifth image would need new fields plus accessors, since there is no array or count.
     */
    private String imgurl1;
    private String imgurl2;
    private String imgurl3;
    private String imgurl4;

    public String getBabyid() {
        return this . babyid;
    }

    public String getBabyname() {
        return this . babyname;
    }

    public String getGuanxi1() {
        return this . guanxi1;
    }

    public String getGuanxi2() {
        return this . guanxi2;
    }

    public String getGuanxi3() {
        return this . guanxi3;
    }

    public String getGuanxi4() {
        return this . guanxi4;
    }

    public String getImgurl1() {
        return this . imgurl1;
    }

    public String getImgurl2() {
        return this . imgurl2;
    }

    public String getImgurl3() {
        return this . imgurl3;
    }

    public String getImgurl4() {
        return this . imgurl4;
    }

    public void setBabyid(String babyid) {
        this . babyid = babyid;
    }

    public void setBabyname(String babyname) {
        this . babyname = babyname;
    }

    public void setGuanxi1(String guanxi1) {
        this . guanxi1 = guanxi1;
    }

    public void setGuanxi2(String guanxi2) {
        this . guanxi2 = guanxi2;
    }

    public void setGuanxi3(String guanxi3) {
        this . guanxi3 = guanxi3;
    }

    public void setGuanxi4(String guanxi4) {
        this . guanxi4 = guanxi4;
    }

    public void setImgurl1(String imgurl1) {
        this . imgurl1 = imgurl1;
    }

    public void setImgurl2(String imgurl2) {
        this . imgurl2 = imgurl2;
    }

    public void setImgurl3(String imgurl3) {
        this . imgurl3 = imgurl3;
    }

    public void setImgurl4(String imgurl4) {
        this . imgurl4 = imgurl4;
    }

}
