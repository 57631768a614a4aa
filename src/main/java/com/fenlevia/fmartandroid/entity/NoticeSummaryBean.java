/*
 * Gson parses a response into this wrapper of an int code and a single nested message object. That
 * object carries the latest reply and notice texts, the time of each as a string, and an unread
 * count for each. All members are plain getters and setters, and absent keys give null strings or
 * 0 counts.
 */
package com.fenlevia.fmartandroid.entity;

import com.google.gson.annotations.SerializedName;

public class NoticeSummaryBean {


    /**
     * The meaning of each code value is not defined here.
     */
    @SerializedName("code")
    private int mCode;
    /**
     * Here "message" is one object, whereas ServiceMsgBean maps the same key to an array. A JSON
     * array arriving for this class makes Gson fail.
     */
    @SerializedName("message")
    private MessageBean mMessage;

    public MessageBean getMessage() {
        return mMessage;
    }

    public void setMessage(MessageBean message) {
        this.mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    /**
     * The class is static, so Gson can create it without an enclosing NoticeSummaryBean. Its
     * simple name clashes with ServiceMsgBean.MessageBean, so imports must pick the right one.
     */
    public static class MessageBean {

        @SerializedName("content_reply_time")
        private String mContentReplyTime;
        /**
         * Unread counts are ints, so a missing key reads as 0 unread.
         */
        @SerializedName("unread_reply")
        private int mUnreadReply;
        /**
         * Each content field has a matching time string, and they are set independently.
         */
        @SerializedName("content_notice_time")
        private String mContentNoticeTime;
        @SerializedName("content_notice")
        private String mContentNotice;
        @SerializedName("unread_notice")
        private int mUnreadNotice;
        @SerializedName("content_reply")
        private String mContentReply;

        public String getContentReplyTime() {
            return mContentReplyTime;
        }

        public void setContentReplyTime(String contentReplyTime) {
            this.mContentReplyTime = contentReplyTime;
        }

        public int getUnreadReply() {
            return mUnreadReply;
        }

        public void setUnreadReply(int unreadReply) {
            this.mUnreadReply = unreadReply;
        }

        public String getContentNoticeTime() {
            return mContentNoticeTime;
        }

        public void setContentNoticeTime(String contentNoticeTime) {
            this.mContentNoticeTime = contentNoticeTime;
        }

        public String getContentNotice() {
            return mContentNotice;
        }

        public void setContentNotice(String contentNotice) {
            this.mContentNotice = contentNotice;
        }

        public int getUnreadNotice() {
            return mUnreadNotice;
        }

        public void setUnreadNotice(int unreadNotice) {
            this.mUnreadNotice = unreadNotice;
        }

        public String getContentReply() {
            return mContentReply;
        }

        public void setContentReply(String contentReply) {
            this.mContentReply = contentReply;
        }
    }
}
