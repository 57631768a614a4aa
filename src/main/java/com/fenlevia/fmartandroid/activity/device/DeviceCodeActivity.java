/*
 * Shows one device's picture, name and QR code. The DeviceDetailsBean comes from the
 * "deviceDetailsBean" serializable extra, and an optional "nickname" extra replaces its display
 * name. setView fills in the image and name at once. initData sends the device uuid to the ALink
 * method named by the core_user_saveqr string resource and reads the qrKey from the reply. It then
 * posts GET_DEVICE_CODE_SUCCESS to handler, which renders qrString as a square bitmap. onDestroy
 * clears the messages still queued on handler.
 */
package com.fenlevia.fmartandroid.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.entity.bean.DeviceDetailsBean;
import com.fenlevia.fmartandroid.entity.bean.SaveQrBean;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.fenlevia.fmartandroid.utils.QRCodeUtil;

/**
 * 设备二维码
 */
public class DeviceCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Must be present in the intent: setView and initData call methods on it without a null check.
     */
    private DeviceDetailsBean deviceDetailsBean;
    private ImageView deviceImage;
    private TextView deviceName;
    private ImageView deviceCode;
    private SaveQrBean saveQrBean;
    private String qrString;
    private String nickname;
    public static final int GET_DEVICE_CODE_SUCCESS = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_code);
        deviceDetailsBean = (DeviceDetailsBean) getIntent().getSerializableExtra("deviceDetailsBean");
        nickname = getIntent().getStringExtra("nickname");
        initView();
        setView();
        initData();
    }

    private void initView() {
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        TextView tvActionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        tvActionbarTitle.setText("设备二维码");
        deviceImage = (ImageView) findViewById(R.id.deviceImage);
        deviceName = (TextView) findViewById(R.id.deviceName);
        deviceCode = (ImageView) findViewById(R.id.deviceCode);
    }

    private void setView() {
        // With a thumbnail, Glide shows a white placeholder while loading and the default image if
        // loading fails, caching with DiskCacheStrategy.ALL.
        if (BaseUtils.isNotNull(deviceDetailsBean.getThumbnail())) {
            Glide.with(this)
                    .load(deviceDetailsBean.getThumbnail())
                    .error(R.drawable.ic_default_image)
                    .placeholder(R.drawable.ic_default_image_white)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(deviceImage);
        } else {
            // Without a thumbnail, the bundled device picture is used.
            deviceImage.setImageResource(R.mipmap.device_img);
        }
        // The "nickname" extra is the label the details page shows (it reflects a rename made
        // there); displayName is shown only when no label is handed.
        if (BaseUtils.isNullString(nickname)) {
            deviceName.setText(deviceDetailsBean.getDisplayName());
        } else {
            deviceName.setText(nickname);
        }
    }

    private void initData() {
        TransitoryRequest transitoryRequestCom = new TransitoryRequest();
        // The remote method name comes from a string resource, not a literal.
        transitoryRequestCom.setMethod(getString(R.string.core_user_saveqr));
        transitoryRequestCom.putParam("uuid", deviceDetailsBean.getUuid());
        ALinkBusinessEx bizCom = new ALinkBusinessEx();
        bizCom.request(transitoryRequestCom, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                // The whole response is serialised and its "data" field read as a string, unlike
                // the history pages, which serialise response.data.
                String jsonString = JSON.toJSONString(response);
                String obj = JSON.parseObject(jsonString).getString("data");
                Log.i("obj", obj);
                saveQrBean = JSON.parseObject(obj, SaveQrBean.class);
                qrString = saveQrBean.getQrKey();
                // handler reads the qrString field, which is set on the line above, to build the
                // image.
                BaseUtils.sendMessage(handler, GET_DEVICE_CODE_SUCCESS, qrString);
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                // A failure is only logged, so the QR image view stays empty.
                Log.i("aError", error.getMsg());
            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DEVICE_CODE_SUCCESS:
                    // The dp_180 dimension, converted to pixels, is used for both width and
                    // height, so the code is square.
                    deviceCode.setImageBitmap(QRCodeUtil.generateBitmap(qrString, getResources().getDimensionPixelSize(R.dimen.dp_180),
                            getResources().getDimensionPixelSize(R.dimen.dp_180)));
                    break;
            }
            return true;
        }
    });

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a queued GET_DEVICE_CODE_SUCCESS so it is not handled after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
