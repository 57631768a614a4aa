package com.fenlevia.fmartandroid.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.bumptech.glide.Glide;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.activity.login.LoginActivity;
import com.fenlevia.fmartandroid.activity.message.MessageActivity;
import com.fenlevia.fmartandroid.activity.userinfo.UserNameActivity;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.entity.bean.UserInfoBean;
import com.fenlevia.fmartandroid.listener.OnMineRefreshListener;
import com.fenlevia.fmartandroid.listener.manager.OnMineRefreshManager;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshSlideManager;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshViewManager;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

/**
 * The "我的" tab: the user's avatar and name (Fog getUserInfo), a row to the message centre and
 * a logout row. Logged out, it shows a login prompt and every row opens the login page. It reloads
 * when OnMineRefreshManager is triggered (login, user name change).
 */
public class MineFragment extends Fragment implements View.OnClickListener, OnMineRefreshListener {

    private static final int GET_USER_INFO_SUCCESS = 100;
    private static final int LOGOUT_SUCCESS = 200;
    private static final int LOGOUT_FAIL = 300;

    private ImageView mine_head;
    private TextView mine_name;
    private View mine_logout;
    private SharedPrefsUtil sph;
    private Fog fog;
    private String token;
    private UserInfoBean userInfoBean;
    /**
     * The name last loaded; null until getUserInfo answers.
     */
    private String mUserName;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_USER_INFO_SUCCESS:
                    // An answer that arrives after a logout is dropped.
                    if (BaseUtils.isNullString(token)) {
                        break;
                    }
                    mUserName = userInfoBean.getMessage().getUser_name();
                    String mUserAvatar = userInfoBean.getMessage().getUser_avatar();
                    mine_name.setText(mUserName);
                    // The name opens the rename page only once it is known, since that page
                    // needs it.
                    mine_name.setOnClickListener(MineFragment.this);
                    // An avatar stored as the literal text "null" counts as absent.
                    if (!BaseUtils.isNullString(mUserAvatar) && !"null".equals(mUserAvatar)) {
                        if (BaseUtils.isNotNull(getActivity())) {
                            Glide.with(getActivity()).load(mUserAvatar).error(R.mipmap.head_photo).into(mine_head);
                        }
                    } else {
                        mine_head.setImageResource(R.mipmap.head_photo);
                    }
                    break;
                case LOGOUT_SUCCESS:
                    BaseUtils.showShortToast(getActivity(), "已退出登录");
                    // The same parts login refreshes: this tab, the side menu and the device tab.
                    setView();
                    OnRefreshSlideManager.getInstance().doOnRefreshSlideListener();
                    OnRefreshViewManager.getInstance().doOnRefreshViewListener();
                    break;
                case LOGOUT_FAIL:
                    BaseUtils.showShortToast(getActivity(), "退出登录失败");
                    break;
            }
            return true;
        }
    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        OnMineRefreshManager.getInstance().setOnMineRefreshListener(this);
        fog = new Fog();
        sph = new SharedPrefsUtil(getActivity());
        initView(view);
        setView();
        return view;
    }

    private void initView(View view) {
        mine_head = (ImageView) view.findViewById(R.id.mine_head);
        mine_name = (TextView) view.findViewById(R.id.mine_name);
        mine_logout = view.findViewById(R.id.mine_logout);
        mine_head.setOnClickListener(this);
        view.findViewById(R.id.mine_message).setOnClickListener(this);
        mine_logout.setOnClickListener(this);
    }

    /**
     * Reads the token again on every call, so a login or logout made elsewhere shows here.
     */
    private void setView() {
        token = sph.getValue(Constants.SP_FILE, Constants.SP_TOKEN, null);
        mUserName = null;
        mine_head.setImageResource(R.mipmap.head_photo);
        if (BaseUtils.isNullString(token)) {
            mine_name.setText("点击登录");
            mine_name.setOnClickListener(this);
            mine_logout.setVisibility(View.GONE);
        } else {
            mine_name.setText("");
            mine_name.setOnClickListener(null);
            mine_logout.setVisibility(View.VISIBLE);
            fog.getUserInfo(token, new FogCallBack() {
                @Override
                public void onSuccess(String s) {
                    userInfoBean = JSON.parseObject(s, UserInfoBean.class);
                    // Only code 0 fills the header; other codes and onFailure leave it empty.
                    if (userInfoBean.getCode() == 0 && userInfoBean.getMessage() != null) {
                        BaseUtils.sendMessage(handler, GET_USER_INFO_SUCCESS, "");
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (BaseUtils.isNullString(token)) {
            toLoginPage();
            return;
        }
        switch (v.getId()) {
            case R.id.mine_name:
                Intent intent = new Intent(getActivity(), UserNameActivity.class);
                intent.putExtra("userName", mUserName);
                startActivity(intent);
                break;
            case R.id.mine_message:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.mine_logout:
                logout();
                break;
        }
    }

    /**
     * Forgets the stored session (tokens, saved account, third-party open id) and then logs out
     * through AlinkLoginBusiness, whose adaptor reports success once no session is left.
     */
    private void logout() {
        sph.putValue(Constants.SP_FILE, Constants.SP_TOKEN, null);
        sph.putValue(Constants.SP_FILE, Constants.SP_REFRESH_TOKEN, null);
        sph.putValue(Constants.SP_FILE, Constants.SP_CLIENTID, null);
        sph.putValue(Constants.SP_FILE, Constants.SP_USERNAME, null);
        sph.putValue(Constants.SP_FILE, Constants.SP_PASSWORD, null);
        sph.putValue(Constants.SP_FILE, Constants.SP_OPEN_ID, null);
        sph.putValue(Constants.SP_FILE, Constants.SP_OPEN_TYPE, null);
        AlinkLoginBusiness.getInstance().logout(getActivity(), new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                BaseUtils.sendMessage(handler, LOGOUT_SUCCESS, "");
            }

            @Override
            public void onFailure(int code, String msg) {
                BaseUtils.sendMessage(handler, LOGOUT_FAIL, "");
            }
        });
    }

    private void toLoginPage() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public void onMineRefresh() {
        setView();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
