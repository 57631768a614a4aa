/*
 * Wraps account, profile, feedback and activity requests to a remote service. Most public methods
 * first validate their required arguments through comfunc.checkPara, then build a form body, JSON
 * body or query map and hand it, with an endpoint from Configuration, to one HttpSendParam method
 * on hsp. When validation fails, nothing is sent and comfunc.illegalCallBack receives the caller's
 * callback instead. Every method returns void, so results reach the caller only through the
 * FogCallBack passed in. The hsp and comfunc instances created by the constructor are shared by
 * all calls on the same Fog object.
 */
package io.synevia.sdk.fog.api;

import io.synevia.sdk.fog.callback.FogCallBack;
import io.synevia.sdk.fog.helper.CommonFunc;
import io.synevia.sdk.fog.helper.Configuration;
import io.synevia.sdk.fog.httputils.HttpSendParam;

import java.util.HashMap;
import java.util.LinkedHashMap;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Fog {

    /**
     * Sender used by every request method; each endpoint picks an overload with or without a
     * separate token argument.
     */
    private HttpSendParam hsp;
    private CommonFunc comfunc;

    public Fog() {
        hsp = new HttpSendParam();
        comfunc = new CommonFunc();
    }

    public void getToken(String loginname, String password, String loginType,
        FogCallBack fogcallback) {
        // Only loginname and password are checked; loginType is not, and password carries either
        // the password or the verification code depending on loginType.
        if (comfunc.checkPara(loginname, password)) {
            FormBody.Builder params = new FormBody.Builder();
            // Only the exact string "0" selects password login; null or any other value, for
            // example "1", sends the second argument as verify_code instead.
            if ("0".equals(loginType)) {                 //使用密码登录
                params.add("account", loginname);
                params.add("password", password);
            } else {                                //使用验证码登录
                params.add("account", loginname);
                params.add("verify_code", password);                 
            }
            hsp.doHttpPost(Configuration.LOGININ(), params.build(), fogcallback);
        } else {
            comfunc.illegalCallBack(fogcallback);
        }
    }

    public void getVerifyCode(String loginname, FogCallBack fogcallback) {
        if (comfunc.checkPara(loginname)) {
            // LinkedHashMap keeps query parameters in insertion order; here there is a single
            // account entry.
            LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("account", loginname);
            hsp.doHttpGet(Configuration.GETVERCODE(), params, fogcallback);
        } else {
            comfunc.illegalCallBack(fogcallback);
        }
    }

    public void setPassword(String password, FogCallBack fogcallback, String token) {
        if (comfunc.checkPara(password, token)) {

            // Sends JSON {"user_password": ...} by PUT with the token, whereas resetPassword below
            // posts a form to the same Configuration.RESETPASSWORD() endpoint.
            JSONObject json = new JSONObject();
            // If put throws, the stack trace is printed and the request still goes out with
            // whatever fields were added before the failure.
            try {
                json.put("user_password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody formBody = RequestBody.create(JSON, json.toString());

            hsp.doHttpPut(Configuration.RESETPASSWORD(), formBody, fogcallback, token);
        } else {
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * 获取自己的用户信息
     */
    public void getUserInfo(String token, FogCallBack fogcallback) {
        if (comfunc.checkPara(token)) {
            hsp.doHttpGetNoParams(Configuration.GETUSERINFO(), fogcallback, token);
        } else {
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * 添加意见和反馈
     */
    public void addFeedback(String feedback_title, String feedback_content, FogCallBack fogcallback, String token) {
        // Only feedback_content and token are checked; feedback_title goes into the JSON without
        // validation.
        if (comfunc.checkPara(feedback_content, token)) {
            JSONObject json = new JSONObject();
            try {
                json.put("feedback_title", feedback_title);
                json.put("feedback_content", feedback_content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody formBody = RequestBody.create(JSON, json.toString());

            hsp.doHttpPost(Configuration.ADDFEEDBACK(), formBody, fogcallback, token);
        } else {
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * 更新用户信息
     *
     * @param token token
     */
    public void updateUserInfo(String token, String key, String value, FogCallBack fogcallback) {
        // key is not checked; the body holds the single field named by key, e.g. key "nickname"
        // and value "Ann" give {"nickname":"Ann"}, sent by PUT to the same endpoint getUserInfo
        // reads by GET.
        if (comfunc.checkPara(value, token)) {
            JSONObject json = new JSONObject();
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody formBody = RequestBody.create(JSON, json.toString());
            hsp.doHttpPut(Configuration.GETUSERINFO(), formBody, fogcallback, token);
        } else {
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * 使用refresh_token获取新的token
     */
    public void refreshToken(String refresh_token, FogCallBack fogcallback) {
        if (comfunc.checkPara(refresh_token)) {
            JSONObject json = new JSONObject();
            try {
                json.put("refresh_token", refresh_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody formBody = RequestBody.create(JSON, json.toString());

            // Uses the overload without a token argument, so the refresh_token in the JSON body is
            // the only credential sent.
            hsp.doHttpPut(Configuration.REFRESHTOKEN(), formBody, fogcallback);
        } else {
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * 根据openid返回相应的token
     */
    public void getTokenByOpenId(String openId, String openType, FogCallBack fogCallBack) {
        // Both values travel as query parameters of a GET sent without a token.
        if (comfunc.checkPara(openId, openType)) {
            LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("open_id", openId);
            params.put("open_type", openType);
            hsp.doHttpGet(Configuration.LOGINBYOPEN(), params, fogCallBack);
        } else {
            comfunc.illegalCallBack(fogCallBack);
        }
    }

    /**
     * 根据用户的token来给openid的用户绑定手机号
     */
    public void bindPhone(String openId, String openType, String token, FogCallBack fogCallBack) {
        // The token is passed to doHttpPost separately and is not part of the JSON body, which
        // holds only open_id and open_type.
        if (comfunc.checkPara(openId, openType, token)) {
            JSONObject json = new JSONObject();
            try {
                json.put("open_id", openId);
                json.put("open_type", openType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody formBody = RequestBody.create(JSON, json.toString());

            hsp.doHttpPost(Configuration.BINDPHONE(), formBody, fogCallBack, token);
        } else {
            comfunc.illegalCallBack(fogCallBack);
        }
    }

    /**
     * 对用户的验证码的正确性进行验证
     */
    public void checkVerifyCode(String loginname, String vercode, String appid, FogCallBack fogcallback) {
        if (comfunc.checkPara(loginname, vercode, appid)) {
            // Field names here are loginname, vercode and appid, unlike the account and
            // verify_code names used by getToken.
            RequestBody formBody = new FormBody.Builder()
                .add("loginname", loginname)
                .add("vercode", vercode)
                .add("appid", appid)
                .build();
            hsp.doHttpPost(Configuration.CHECKVERCODE(), formBody, fogcallback);
        } else {
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * 对用户的TOKEN进行验证有效性
     */
    public void checkToken(String token, FogCallBack fogcallback) {

        if (comfunc.checkPara(token)) {
            // The token is sent as a form field in the body rather than through the token argument
            // the other methods use.
            RequestBody formBody = new FormBody.Builder()
                .add("token", token)
                .build();
            hsp.doHttpPost(Configuration.VERIFYTOKEN(), formBody, fogcallback);
        } else {
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * 重置用户密码
     */
    public void resetPassword(String password, FogCallBack fogcallback, String token) {
        if (comfunc.checkPara(password, token)) {
            // The same password is sent as both password1 and password2, so the two fields always
            // match.
            RequestBody formBody = new FormBody.Builder()
                .add("password1", password)
                .add("password2", password)
                .build();
            hsp.doHttpPost(Configuration.RESETPASSWORD(), formBody, fogcallback, token);
        } else {
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * 上传图片
     */
    public void uploadImg(String img, FogCallBack fogcallback) {
        // img is sent as a plain form string, and no token accompanies the request.
        if (comfunc.checkPara(img)) {
            RequestBody formBody = new FormBody.Builder()
                .add("img", img)
                .build();
            hsp.doHttpPost(Configuration._UPLOADIMG(), formBody, fogcallback);
        } else {
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * 获取服务信息
     */
    public void getServiceMsg(FogCallBack fogcallback, String token) {
        // No checkPara call here, so a null or empty token is passed straight to hsp and there is
        // no illegalCallBack path.
        hsp.doHttpGetNoParams(Configuration.GET_SERVICE_MSG(), fogcallback, token);
    }

    /**
     * 获取活动信息
     */
    public void getActMsg(int page, FogCallBack fogcallback, String token) {
        // page is boxed into an Integer and not validated; for example, page 2 gives the params
        // {page=2}.
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        hsp.doHttpGet(Configuration.GET_ACT_MSG(), params, fogcallback, token);
    }

    /**
     * Like getServiceMsg, this skips validation and forwards the token to hsp as given.
     */
    public void getActServiceSummary(FogCallBack fogcallback, String token) {
        hsp.doHttpGetNoParams(Configuration.GET_ACT_SERVICE_SUMMARY(), fogcallback, token);
    }

}
