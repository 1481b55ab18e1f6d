/*
 * Plain bean for one entry with id, name, zhiwei and two image references, imgurl and localImg,
 * kept as separate strings.
 */
package com.Calvibex.parentApp.entrys;

public class SearchEntry {
    /**
     * localImg and imgurl are independent; nothing here picks between them, so a caller must
     * decide which to use when both or neither are set.
     */
    private String localImg;
    private String id;
    private String imgurl;
    private String name;

    private String zhiwei;

    public String getZhiwei() {
        return zhiwei;
    }

    public void setZhiwei(String zhiwei) {
        this.zhiwei = zhiwei;
    }

    public String getId() {
        return this . id;
    }

    public String getImgurl() {
        return this . imgurl;
    }

    public String getLocalImg() {
        return this . localImg;
    }

    public String getName() {
        return this . name;
    }

    public void setId(String id) {
        this . id = id;
    }

    public void setImgurl(String imgurl) {
        this . imgurl = imgurl;
    }

    public void setLocalImg(String localImg) {
        this . localImg = localImg;
    }

    public void setName(String name) {
        this . name = name;
    }

}
