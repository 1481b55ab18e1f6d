/*
 * Plain holder for an item with an Nid, a Title and an AddTime, each kept as an unparsed String
 * and null until its setter is called.
 */
package com.Calvibex.parentApp.entrys;

public class Food {
    private String Nid;
    private String Title;
    private String AddTime;

    public String getAddTime() {
        return this.AddTime;
    }

    public String getNid() {
        return this.Nid;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setAddTime(String AddTime) {
        this.AddTime = AddTime;
    }

    public void setNid(String Nid) {
        this.Nid = Nid;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }
}
