/*
 * Pairs an sptype with a money string and an ischeck flag that starts false. The class enforces
 * nothing about how many labels are checked at once.
 */
package com.Calvibex.parentApp.entrys;

public class SpLabel {
    private String sptype;
    private String money;
    private boolean ischeck;

    public String getSptype() {
        return this . sptype;
    }

    public void setSptype(String sptype) {
        this . sptype = sptype;
    }

    public String getMoney() {
        return this . money;
    }

    public void setMoney(String money) {
        this . money = money;
    }

    public boolean isIscheck() {
        return this . ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this . ischeck = ischeck;
    }

}
