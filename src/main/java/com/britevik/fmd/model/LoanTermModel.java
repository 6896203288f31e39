/*
 * A loan product as the home list shows it, Serializable so that it can be passed in an Intent or
 * a Bundle. The tests see status go from 2 while logged out, to 1 after login, to 0 once the ID
 * card and bank certifications are submitted. Each status leads a tap to a different result: a
 * login prompt, a certification prompt or the apply screen.
 */
package com.britevik.fmd.model;

import java.io.Serializable;

/**
 * A loan product of the home list. status: 0 may apply, 1 must finish the certifications that
 * certIDS names first, 2 logged out.
 */
public class LoanTermModel implements Serializable {
    private int useYHQ;
    private int money;
    private String imgBgUrl;
    private int status;
    private String desc;
    private String certIDS;

    public void setUseYHQ(int useYHQ) {
        this.useYHQ = useYHQ;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setImgBgUrl(String imgBgUrl) {
        this.imgBgUrl = imgBgUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCertIDS() {
        return certIDS;
    }
}
