package com.fenlevia.fmartandroid.entity;

/**
 * EventBus event: a code (see the EB_ constants in Constants) and an optional text, e.g. the
 * uuid for EB_OFFLINE_DEV.
 */
public class MessageEvent {

    private int msgCode;
    private String msgContent;

    public MessageEvent() {
    }

    public MessageEvent(int msgCode, String msgContent) {
        this.msgCode = msgCode;
        this.msgContent = msgContent;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
}
