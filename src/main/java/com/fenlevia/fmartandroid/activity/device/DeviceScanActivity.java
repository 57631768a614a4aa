/*
 * Opens a full-screen portrait QR code scanner and sends each decoded code to the ALink service to
 * add a device. onCreate styles the window, then embeds the zxing CaptureFragment with a custom
 * camera layout and gives it analyzeCallback. The request listener posts BIND_SUCCESS or BIND_FAIL
 * to the handler. The handler shows a toast and finishes in both cases, and on success it also
 * notifies the slide and view refresh managers.
 */
package com.fenlevia.fmartandroid.activity.device;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshSlideManager;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshViewManager;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class DeviceScanActivity extends AppCompatActivity implements View.OnClickListener {
   /**
    * Public message codes sent by the bind request's listener and matched in the handler.
    */
   public static final int BIND_SUCCESS = 100;
   public static final int BIND_FAIL = 200;
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Window features must be requested before setContentView adds content, so this call stays
      // ahead of the layout call below.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置屏幕的显示方向：竖屏显示
      WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
      if (Build.VERSION.SDK_INT < 19) {
         //4.4以下布局延伸到整个屏幕
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      }
      if (Build.VERSION.SDK_INT >= 19) {
         //4.4以上进入沉浸式状态
         localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;//透明状态栏
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         //6.0以上全屏布局，状态栏使用深色图标
         getWindow().getDecorView().setSystemUiVisibility(
                 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
         );
      }
      setContentView(R.layout.activity_device_scan);
      CaptureFragment captureFragment = new CaptureFragment();
      // 为二维码扫描界面设置定制化界面
      CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);

      // analyzeCallback is an instance field, already built when the object was constructed, so it
      // is non-null here even though it is declared further down.
      captureFragment.setAnalyzeCallback(analyzeCallback);
      // replace swaps whatever is in fl_my_container for the scanner fragment, and commit
      // schedules the transaction rather than running it at once.
      getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
      initView();
   }

   private void initView(){
      findViewById(R.id.nav_back_btn).setOnClickListener(this);
   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.nav_back_btn:
            finish();
            break;
         default:
            break;
      }
   }

   /**
    * 二维码解析回调函数
    */
   CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
      @Override
      public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
         Log.d("resule",result);

         // Every successful decode triggers a bind request, and the decoded text is passed on as
         // it is.
         toBindEquipment(result);
      }

      @Override
      public void onAnalyzeFailed() {
         // A failed decode is only logged, and the activity stays open.
         Log.d("resule","失败");

      }
   };

   private void toBindEquipment(String result){
      TransitoryRequest transitoryRequestCom = new TransitoryRequest();
      transitoryRequestCom.setMethod(getString(R.string.core_user_scanqr));
      // The raw decoded string is the only parameter, sent as qrKey.
      transitoryRequestCom.putParam("qrKey",result);
      ALinkBusinessEx bizCom = new ALinkBusinessEx();
      bizCom.request(transitoryRequestCom, new ALinkBusinessEx.IListener() {
         @Override
         public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
           // Both listener outcomes only forward a code; toasts and finish run in the handler on
           // the main thread.
           BaseUtils.sendMessage(handler,BIND_SUCCESS,"");

         }
         @Override
         public void onFailed(TransitoryRequest request, AError error) {
            BaseUtils.sendMessage(handler,BIND_FAIL,"");

         }
      });
   }

   private Handler handler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
         switch (msg.what){
            case BIND_SUCCESS:
               BaseUtils.showShortToast(DeviceScanActivity.this, "添加成功");
               // On success the slide and view refresh managers are notified before the screen
               // closes, so their listeners learn of the new device.
               OnRefreshSlideManager.getInstance().doOnRefreshSlideListener();
               OnRefreshViewManager.getInstance().doOnRefreshViewListener();
               finish();
               break;
            case BIND_FAIL:
               BaseUtils.showShortToast(DeviceScanActivity.this, "添加失败");
               // Failure also closes the scanner, so the user has to open this screen again to
               // retry.
               finish();
               break;
            default:
               break;
         }
         return true;
      }
   });
   @Override
   protected void onDestroy() {
      // Clears queued bind results so none is handled after the activity is destroyed.
      handler.removeCallbacksAndMessages(null);
      super.onDestroy();
   }
}
