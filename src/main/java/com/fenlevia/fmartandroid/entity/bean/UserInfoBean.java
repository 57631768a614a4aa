package com.fenlevia.fmartandroid.entity.bean;

/**
 * Fog getUserInfo reply: code in BaseBean, the user's name and avatar URL in message.
 */
public class UserInfoBean extends BaseBean {

    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public class MessageBean {
        private String user_name;
        /**
         * May be null, empty or the text "null" when the user has no avatar.
         */
        private String user_avatar;

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public void setUser_avatar(String user_avatar) {
            this.user_avatar = user_avatar;
        }
    }
}
