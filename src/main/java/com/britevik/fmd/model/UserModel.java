/*
 * Stored by DataSupport, which fills id with the local row id on save and on load; id is not the
 * server's UID. Only status has a setter, so the unread count is the one field that code changes
 * in place. In the tests, the home badge drops by one for each message read.
 */
package com.britevik.fmd.model;

import org.litepal.crud.DataSupport;

/** The logged-in user; status is the number of unread messages. Stored locally by UID. */
public class UserModel extends DataSupport {
    private int id;
    private int UID;
    private String mobile;
    private String trueName;
    private String headImg;
    private int couponSum;
    private int friendSum;
    private int status;

    public int getId() {
        return id;
    }

    public int getUID() {
        return UID;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTrueName() {
        return trueName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getCouponSum() {
        return couponSum;
    }

    public int getFriendSum() {
        return friendSum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
