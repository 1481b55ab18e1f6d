/*
 * Plain bean holding four String values for one record, each set and read through its own
 * accessor, with no persistence annotations or validation.
 */
package com.Calvibex.parentApp.entrys;

public class QingJia {
    private String addtime;
    /**
     * bid and bname are stored side by side; nothing here checks that the name matches the id.
     */
    private String bid;
    private String bname;
    private String content;

    public String getAddtime() {
        return this . addtime;
    }

    public String getBid() {
        return this . bid;
    }

    public String getBname() {
        return this . bname;
    }

    public String getContent() {
        return this . content;
    }

    public void setAddtime(String addtime) {
        this . addtime = addtime;
    }

    public void setBid(String bid) {
        this . bid = bid;
    }

    public void setBname(String bname) {
        this . bname = bname;
    }

    public void setContent(String content) {
        this . content = content;
    }

}
