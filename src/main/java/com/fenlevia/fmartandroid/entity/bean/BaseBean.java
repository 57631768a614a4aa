package com.fenlevia.fmartandroid.entity.bean;

/**
 * Common part of the account-cloud replies: code 0 means success, 10000 not found / wrong code /
 * open id not bound.
 */
public class BaseBean {

    private int code;

    public BaseBean() {
    }

    public BaseBean(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
