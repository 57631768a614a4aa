/*
 * Lets the user rename a device and save the name through the ALink business API. The uuid, model
 * and current nickname come from the launching intent, and the nickname pre-fills the edit box.
 * The save button sends the trimmed text, and the request callbacks post a result code to the
 * handler. On success the handler notifies the device-list and slide refresh managers, returns the
 * new name to the caller and closes; on failure it shows a toast and stays open.
 */
package com.fenlevia.fmartandroid.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.listener.manager.OnDeviceListRefreshManager;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshSlideManager;
import com.fenlevia.fmartandroid.utils.BaseUtils;

public class DeviceNicknameActivity extends BaseActivity implements View.OnClickListener {
   private String uuid;
   private String model;
   private String nickname;
   /**
    * Holds the trimmed name from the last save tap. The success branch of the handler reads it
    * back to return it to the caller, so it is set before the request is sent.
    */
   private String deviceNicename;
   private EditText etNickname;
   /**
    * Message codes passed from the request callbacks to the handler; they are only compared
    * against each other in its switch.
    */
   private static final int ALTER_DEVICE_NICKNAME_SUCCESS = 1000;
   private static final int ALTER_DEVICE_NICKNAME_FAIL = 2000;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_device_nickname);
      uuid = getIntent().getStringExtra("uuid");
      model = getIntent().getStringExtra("model");
      nickname = getIntent().getStringExtra("nickname");
      initView();
      setView();
   }

   private void initView() {
      findViewById(R.id.actionbar_back).setOnClickListener(this);
      TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
      actionbar_title.setText("设备名称");
      TextView actionbar_right = (TextView) findViewById(R.id.actionbar_right);
      actionbar_right.setText("保存");
      actionbar_right.setOnClickListener(this);

      etNickname = (EditText) findViewById(R.id.etNickname);
      findViewById(R.id.delete).setOnClickListener(this);
   }

   private void setView() {
      if (!BaseUtils.isNullString(nickname)) {
         etNickname.setText(nickname);
         // Places the cursor after the prefilled text so typing appends to it.
         etNickname.setSelection(nickname.length());
      }
   }

   @Override
   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.actionbar_back:
            finish();
            break;
         case R.id.actionbar_right:
            toSubmitNickname();
            break;
         case R.id.delete:
            // Clears the box only on screen; nothing is sent until save is tapped.
            etNickname.setText("");
            break;
         default:

            break;
      }
   }

   private void toSubmitNickname() {
      // Because of the trim, a name made only of spaces counts as empty and gets the toast below
      // instead of a request.
      deviceNicename = etNickname.getText().toString().trim();
      if (deviceNicename.length() != 0) {
         TransitoryRequest transitoryRequestCom = new TransitoryRequest();
         // The API method name comes from a string resource. The device is identified by both uuid
         // and model, and the new name is sent under the key nickName.
         transitoryRequestCom.setMethod(getString(R.string.core_device_update_info));
         transitoryRequestCom.putParam("uuid", uuid);
         transitoryRequestCom.putParam("model", model);
         transitoryRequestCom.putParam("nickName", deviceNicename);
         ALinkBusinessEx bizCom = new ALinkBusinessEx();
         // Both outcomes only forward a code to the handler, which does the UI work on the main
         // thread.
         bizCom.request(transitoryRequestCom, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
               Log.d("obj", "onSuccess");
               BaseUtils.sendMessage(handler, ALTER_DEVICE_NICKNAME_SUCCESS, "");

            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
               Log.d("aError", "onFailed");
               BaseUtils.sendMessage(handler, ALTER_DEVICE_NICKNAME_FAIL, "");
            }
         });
      } else {
         BaseUtils.showShortToast(this, "设备名称不能为空");
      }
   }

   /**
    * The handler is built while the activity is constructed on the main thread, so it binds to the
    * main looper and runs this callback there.
    */
   private Handler handler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
         switch (msg.what) {
            case ALTER_DEVICE_NICKNAME_SUCCESS:
               // The managers are told before the screen closes, so their registered listeners
               // learn of the rename.
               OnDeviceListRefreshManager.getInstance().doDeviceListRefreshListener();
               OnRefreshSlideManager.getInstance().doOnRefreshSlideListener();
                BaseUtils.showShortToast(DeviceNicknameActivity.this, "已保存");
                Intent mIntent = new Intent();
                mIntent.putExtra("device_nickname",deviceNicename);
                // The caller gets result code 10 with the saved name under "device_nickname".
                setResult(10,mIntent);
               finish();
               break;
            case ALTER_DEVICE_NICKNAME_FAIL:
               BaseUtils.showShortToast(DeviceNicknameActivity.this, "修改失败");
               break;
            default:
               break;
         }
         return true;
      }
   });

   @Override
   protected void onDestroy() {
      // Drops messages still queued, so a result posted before destruction is not handled
      // afterwards.
      handler.removeCallbacksAndMessages(null);
      super.onDestroy();
   }
}
