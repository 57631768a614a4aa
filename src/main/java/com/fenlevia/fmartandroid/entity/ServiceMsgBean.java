/*
 * Gson parses a response into this wrapper of an int code and a list of feedback entries, each
 * entry a nested MessageBean. Each entry holds a title, the submitted content, a reply, a status,
 * ids and created and updated time strings. Only plain getters and setters act on the fields.
 */
package com.fenlevia.fmartandroid.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceMsgBean {
    @SerializedName("code")
    private int mCode;
    /**
     * The field is null when the key is missing and an empty list when the JSON has [], so callers
     * should handle both.
     */
    @SerializedName("message")
    private List<MessageBean> mMessage;

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    /**
     * This returns the stored list itself, not a copy.
     */
    public List<MessageBean> getMessage() {
        return mMessage;
    }

    public void setMessage(List<MessageBean> message) {
        mMessage = message;
    }

    /**
     * It is static, so Gson can build it on its own. It shares its simple name with
     * NoticeSummaryBean.MessageBean but has different fields.
     */
    public static class MessageBean {
        @SerializedName("feedback_title")
        private String mFeedbackTitle;
        @SerializedName("created_at")
        private String mCreatedAt;
        /**
         * The ids are ints, so values above 2147483647 or fractional values fail the parse.
         */
        @SerializedName("feedback_id")
        private int mFeedbackId;
        @SerializedName("updated_at")
        private String mUpdatedAt;
        /**
         * The status is a raw int whose values are not defined in this class.
         */
        @SerializedName("feedback_status")
        private int mFeedbackStatus;
        @SerializedName("user_id")
        private int mUserId;
        /**
         * reply_content is kept apart from feedback_content, and a missing reply leaves it null.
         */
        @SerializedName("reply_content")
        private String mReplyContent;
        @SerializedName("feedback_content")
        private String mFeedbackContent;

        public String getFeedbackTitle() {
            return mFeedbackTitle;
        }

        public void setFeedbackTitle(String feedbackTitle) {
            mFeedbackTitle = feedbackTitle;
        }

        public String getCreatedAt() {
            return mCreatedAt;
        }

        public void setCreatedAt(String createdAt) {
            mCreatedAt = createdAt;
        }

        public int getFeedbackId() {
            return mFeedbackId;
        }

        public void setFeedbackId(int feedbackId) {
            mFeedbackId = feedbackId;
        }

        public String getUpdatedAt() {
            return mUpdatedAt;
        }

        public void setUpdatedAt(String updatedAt) {
            mUpdatedAt = updatedAt;
        }

        public int getFeedbackStatus() {
            return mFeedbackStatus;
        }

        public void setFeedbackStatus(int feedbackStatus) {
            mFeedbackStatus = feedbackStatus;
        }

        public int getUserId() {
            return mUserId;
        }

        public void setUserId(int userId) {
            mUserId = userId;
        }

        public String getReplyContent() {
            return mReplyContent;
        }

        public void setReplyContent(String replyContent) {
            mReplyContent = replyContent;
        }

        public String getFeedbackContent() {
            return mFeedbackContent;
        }

        public void setFeedbackContent(String feedbackContent) {
            mFeedbackContent = feedbackContent;
        }
    }
}
