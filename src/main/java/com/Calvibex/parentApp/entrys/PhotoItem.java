/*
 * Pairs an image URL with a guanxi value as a plain in-memory bean; both fields start null until
 * their setters run.
 */
package com.Calvibex.parentApp.entrys;

public class PhotoItem {
    private String guanxi;
    private String imgUrl;

    public String getGuanxi() {
        return this . guanxi;
    }

    public String getImgUrl() {
        return this . imgUrl;
    }

    public void setGuanxi(String guanxi) {
        this . guanxi = guanxi;
    }

    public void setImgUrl(String imgUrl) {
        this . imgUrl = imgUrl;
    }

}
