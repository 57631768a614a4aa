/*
 * One device message as plain fields with getters and setters and no other logic.
 */
package com.fenlevia.fmartandroid.entity.bean;

/**
 * One device message (message.history.list).
 */
public class MessageBean {

    /**
     * Passed back as "index" to message.history.action.
     */
    private String id;
    private String msg;
    /**
     * Milliseconds since the epoch.
     */
    private long time;
    /**
     * "0" unread, "1" read.
     */
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Suits BaseUtils.timestamp2Date, which takes the same milliseconds.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Compare with "0".equals or "1".equals; a missing status stays null and matches neither.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
