/*
 * Shows the members tied to one device, read from the DeviceDetailsBean passed as the
 * "deviceDetailsBean" intent extra. The header text views show one account's name and role, and a
 * ListView backed by DeviceMemberAdapter lists the remaining accounts.
 */
package com.fenlevia.fmartandroid.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.adapter.DeviceMemberAdapter;
import com.fenlevia.fmartandroid.entity.bean.DeviceDetailsBean;
import com.fenlevia.fmartandroid.framework.BaseActivity;

import java.util.ArrayList;

public class DeviceMemberActivity extends BaseActivity implements View.OnClickListener {

   private DeviceDetailsBean deviceDetailsBean;
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_device_member);
      deviceDetailsBean = (DeviceDetailsBean)getIntent().getSerializableExtra("deviceDetailsBean");
      initView();

   }

   private void initView(){
      findViewById(R.id.actionbar_back).setOnClickListener(this);
      TextView actionbar_title = (TextView)findViewById(R.id.actionbar_title);
      actionbar_title.setText("设备成员");
      TextView memberName = (TextView)findViewById(R.id.memberName);
      TextView memberType = (TextView)findViewById(R.id.memberType);
      ListView listView = (ListView)findViewById(R.id.listView);

      ArrayList<DeviceDetailsBean.RelAccount> relAccountsList = deviceDetailsBean.getRelAccounts();
      // With exactly one account, that account fills the header and the list is hidden. A manager
      // flag of "0" shows the administrator label, and any other value shows the member label.
      if (relAccountsList.size() == 1){
         listView.setVisibility(View.INVISIBLE);
         memberName.setText(relAccountsList.get(0).getName());
         if ("0".equals(relAccountsList.get(0).getManagerFlag())){
            memberType.setText("管理员");
         }else {
            memberType.setText("成员");
         }
      }else {
         // An empty list also lands here: the header stays unset and the adapter gets no rows.
         // Each account flagged "0" is moved into the header and removed from the list, and if
         // several match, the last one stays in the header. Example: [A "1", B "0", C "1"] puts B
         // in the header and gives [A, C] to the adapter.
         for (int i = 0;i<relAccountsList.size();i++){
            if ("0".equals(relAccountsList.get(i).getManagerFlag())){
               memberName.setText(relAccountsList.get(i).getName());
               if ("0".equals(relAccountsList.get(i).getManagerFlag())){
                  memberType.setText("管理员");
               }else {
                  memberType.setText("成员");
               }
               // Stepping i back after the removal makes the next pass read the element that
               // shifted into slot i; without it that element would be skipped.
               relAccountsList.remove(i--);
            }
         }
         DeviceMemberAdapter mDeviceMemberAdapter = new DeviceMemberAdapter(this,relAccountsList);
         listView.setAdapter(mDeviceMemberAdapter);
      }
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.actionbar_back:
            finish();
            break;
         default:
            break;
      }
   }
}
