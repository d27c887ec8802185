/*
 * Car-details step of the insurance inquiry, collecting engine number, frame number, brand and
 * model, and registration date. onCreate prefills these from the owner record cached under
 * KEY_OWER_INFO. The next button requires all four to be filled, writes them into that same cached
 * record and opens InsReqPriceAct. The registration date can only be set through a date picker
 * shown at the bottom of the screen.
 */
package com.telbelio.app.module.insurance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.module.insurance.InsUtils.InsDbUtils;
import com.telbelio.app.module.insurance.pojo.OwerInfo;
import com.telbelio.app.module.insurance.view.dateview.SelectDateView;

public class InsCarAct  extends BaseActionBarReturnAct implements View.OnClickListener {
    private EditText  machineNumEt;
    private EditText carVehicleEt;
    private EditText brandModelEt;
    private TextView regDateEt;

    private Button jumpBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ins_car_info);
        setTitle(getString(R.string.insurance_enquiry));
        machineNumEt = (EditText) findViewById(R.id.enquire_machineNum);
        carVehicleEt=(EditText)findViewById(R.id.enquire_carVehicle_value);
        brandModelEt=(EditText)findViewById(R.id.enquire_brandModel_value);
        regDateEt=(TextView)findViewById(R.id.enquire_regDate_value);
        regDateEt.setOnClickListener(this);
        jumpBtn = (Button) findViewById(R.id.enquire_jumpBtn);
        jumpBtn.setOnClickListener(this);

        // If no record is cached, the fields stay empty.
        OwerInfo owerInfo = (OwerInfo) InsDbUtils.getInstance().getObjectByKey(this, InsConfig.KEY_OWER_INFO, OwerInfo.class);

        if (owerInfo != null) {
            machineNumEt.setText(owerInfo.getCarEngine());//发动机
            carVehicleEt.setText(owerInfo.getCarFrameNum());//车架车辆
            brandModelEt.setText(owerInfo.getCarBrand());//品牌型号
            regDateEt.setText(owerInfo.getCarRegTime());//注册日期
        }

    }

    @Override
    protected void onConfirmClick(View v) {

    }

    @Override
    public void onClick(View v) {
        if (v == jumpBtn) {
            // check returns true when any field is empty, so true means the form is incomplete and
            // the user stays on this page.
            if (check()) {
                Toast.makeText(this, "请完善当前页面所有信息!", Toast.LENGTH_SHORT).show();
            } else{
                // Reading the cached record again here keeps any values stored since onCreate when
                // the record is written back.
                OwerInfo owerInfo=(OwerInfo) InsDbUtils.getInstance().getObjectByKey(this, InsConfig.KEY_OWER_INFO, OwerInfo.class);
                saveCarData(owerInfo);
                // Navigation still happens when saveCarData stored nothing because no record was
                // cached.
                ActivityHelper.toAct(this, InsReqPriceAct.class, null);
            }
        }else if(v==regDateEt){
            // A new picker is created on every tap and shown at the bottom of carInfo_root. An
            // empty result leaves the previous date in place.
            SelectDateView dateView=new SelectDateView(this);
            dateView.showAtLocation(findViewById(R.id.carInfo_root),Gravity.BOTTOM, 0, 0);
            dateView.setDateResultListener(new SelectDateView.DateResultListener() {
                @Override
                public void onResult(String date) {
                   if(!TextUtils.isEmpty(date)){
                       regDateEt.setText(date);
                   }
                }
            });
        }
    }

    /**
     * 检查机体号、车架号，品牌型号，注册日期是否为空
     *
     * @return
     */

    private boolean check() {
      return  (TextUtils.isEmpty(machineNumEt.getText()) || TextUtils.isEmpty(carVehicleEt.getText())
              || TextUtils.isEmpty(brandModelEt.getText())||TextUtils.isEmpty(regDateEt.getText())) ;
    }

    /**缓存数据
     * 机体号，车架号，品牌型号，注册日
     * @param owerInfo
     */
    private void saveCarData(OwerInfo owerInfo){
        // Without a cached record there is nothing to update, so nothing is written. Otherwise the
        // four texts overwrite their fields and the whole record is saved back under the same key.
        if(owerInfo!=null){
          owerInfo.setCarEngine(machineNumEt.getText().toString());//车辆发动机
          owerInfo.setCarFrameNum(carVehicleEt.getText().toString());//车架号
          owerInfo.setCarBrand(brandModelEt.getText().toString()); //品牌型号
            owerInfo.setCarRegTime(regDateEt.getText().toString());  //注册时间
            InsDbUtils.getInstance().saveDataToSp(this, InsConfig.KEY_OWER_INFO, owerInfo);
        }

    }
}
