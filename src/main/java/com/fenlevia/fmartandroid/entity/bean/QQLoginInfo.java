package com.fenlevia.fmartandroid.entity.bean;

/**
 * QQ login result: the user's open id.
 */
public class QQLoginInfo {

    private String openid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
