/*
 * Wraps a login response: an int code passed up to BaseBean and a MessageBean holding the access
 * token, the refresh token and their expiry values. Nothing here checks or converts the tokens;
 * they are only stored and returned.
 */
package com.fenlevia.fmartandroid.entity.bean;

public class LoginBean extends BaseBean {
    private MessageBean message;

    public LoginBean() {
    }

    /**
     * This constructor relies on BaseBean's no-argument constructor. Only the two-argument form
     * passes a code to super.
     */
    public LoginBean(MessageBean message) {
        this.message = message;
    }

    public LoginBean(int code, MessageBean message) {
        super(code);
        this.message = message;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * MessageBean is a non-static inner class, so creating one in code needs an enclosing
     * LoginBean, for example login.new MessageBean(...).
     */
    public class MessageBean {


        /**
         * The expiry values are plain ints, and no unit or conversion is applied in this class.
         */
        private int token_expire_in;
        private int refresh_token_expire_in;
        private String token;
        private String refresh_token;

        public MessageBean() {
        }

        public MessageBean(int token_expire_in, int refresh_token_expire_in, String token, String refresh_token) {
            this.token_expire_in = token_expire_in;
            this.refresh_token_expire_in = refresh_token_expire_in;
            this.token = token;
            this.refresh_token = refresh_token;
        }

        public int getToken_expire_in() {
            return token_expire_in;
        }

        public void setToken_expire_in(int token_expire_in) {
            this.token_expire_in = token_expire_in;
        }

        public int getRefresh_token_expire_in() {
            return refresh_token_expire_in;
        }

        public void setRefresh_token_expire_in(int refresh_token_expire_in) {
            this.refresh_token_expire_in = refresh_token_expire_in;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }
    }
}
