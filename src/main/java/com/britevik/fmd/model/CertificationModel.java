/*
 * Only isTiJiao has a setter, so an item can be marked submitted in place while its code and name
 * stay as loaded.
 */
package com.britevik.fmd.model;

/** A certification item; isTiJiao is 1 once the user submitted it. */
public class CertificationModel {
    private String code;
    private String name;
    private int isTiJiao;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getIsTiJiao() {
        return isTiJiao;
    }

    public void setIsTiJiao(int isTiJiao) {
        this.isTiJiao = isTiJiao;
    }
}
