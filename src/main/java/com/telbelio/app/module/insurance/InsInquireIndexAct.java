/*
 * Owner-details page of the insurance inquiry: plate, owner name, ID card, mobile and the current
 * car, plus an insurance-type switch and a choice between two purchase classes. onCreate fills the
 * page from the car manager and from the owner record cached under KEY_OWER_INFO. The next button
 * validates the fields, saves them into that record (creating it if absent), then opens
 * InsReqPriceAct when the switch is on or InsCarAct otherwise. Car selection goes through
 * CarSelectAct and comes back with a result, and the company row opens a yes/no list that is built
 * on first use.
 */
package com.telbelio.app.module.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.common.activity.CarSelectAct;
import com.telbelio.app.module.insurance.InsUtils.InsDbUtils;
import com.telbelio.app.module.insurance.InsUtils.ValidatorUtil;
import com.telbelio.app.module.insurance.pojo.OwerInfo;
import com.telbelio.app.module.insurance.view.SlideSwitchView;
import com.telbelio.app.module.shop.view.ShopFilterBrandView;
import com.telbelio.app.view.ClickDiffusionView;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险询价页面
 */
public class InsInquireIndexAct extends BaseActionBarReturnAct implements View.OnClickListener {
    private EditText carNumberEt;
    private EditText ownernameEt;
    private EditText ownerIdCardEt;
    private EditText ownerMoblieEt;

    private ClickDiffusionView clickSelCarLy;
    private ClickDiffusionView clickSelCompanyLy;
    private TextView carName;

    private DialogReq dialogReq;
    private SlideSwitchView mSlideSwitchView;


    CheckBox normalCheckBox;
    CheckBox dischargeCheckBox;
    private TextView itemNormalHelp;
    private TextView canStopIItemHelp;

    private Button jumpBtn;//跳转

    /**
     * The switch listener keeps this in step: "1" when on, "0" when off. It decides the next page
     * and is saved as the insurance type.
     */
    private String ins_type = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ins_owner_info);
        setTitle(getString(R.string.insurance_enquiry));


        clickSelCarLy = (ClickDiffusionView) findViewById(R.id.enquire_car);
        clickSelCarLy.setOnClickListener(this);
        clickSelCompanyLy = (ClickDiffusionView) findViewById(R.id.enquire_company);
        clickSelCompanyLy.setOnClickListener(this);


        carName = (TextView) findViewById(R.id.enquire_car_content);
        // The car name comes from the app's car manager, not from the cached record. If no car is
        // set, it stays empty and isEmptyInfo blocks the next step.
        CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
        if (carInfo != null) {
            carName.setText(carInfo.getCarName());
        }


        carNumberEt = (EditText) findViewById(R.id.enquire_carnumber_value);
        ownernameEt = (EditText) findViewById(R.id.enquire_owner_name_value);
        ownerIdCardEt = (EditText) findViewById(R.id.enquire_ownerid_value);
        ownerMoblieEt = (EditText) findViewById(R.id.enquire_owner_moblie_value);

        mSlideSwitchView = (SlideSwitchView) findViewById(R.id.mSlideSwitchView);
        mSlideSwitchView.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {

            @Override
            public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
                if (isChecked) {
                    ins_type = "1";
                } else {
                    ins_type = "0";
                }
            }
        });

        normalCheckBox = (CheckBox) findViewById(R.id.ins_norman_checkbox);
        dischargeCheckBox = (CheckBox) findViewById(R.id.ins_canstop_checkbox);

        RelativeLayout normalType = (RelativeLayout) findViewById(R.id.ins_normal_info_rl);

        itemNormalHelp = (TextView) findViewById(R.id.ins_normal_item_help);
        itemNormalHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(v, "你经常开车建议此保险");
            }
        });


        // The two rows behave like radio buttons: tapping one checks its box, clears the other and
        // swaps which help icon is highlighted. canStopIItemHelp is assigned further down, but
        // this listener only runs on a later tap, after onCreate has finished.
        normalType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                normalCheckBox.setChecked(true);
                dischargeCheckBox.setChecked(false);
                itemNormalHelp.setBackgroundResource(R.drawable.mine_invitationcode_help);
                canStopIItemHelp.setBackgroundResource(R.drawable.mine_invitationcode_help2);
            }
        });

        RelativeLayout canStopType = (RelativeLayout) findViewById(R.id.ins_canstop_rl);
        canStopIItemHelp = (TextView) findViewById(R.id.ins_canstop_item_help);
        canStopIItemHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(v, "车辆停驾，可登录非马app登记，由非马网提供退保服务");
            }
        });

        canStopType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                normalCheckBox.setChecked(false);
                dischargeCheckBox.setChecked(true);
                canStopIItemHelp.setBackgroundResource(R.drawable.mine_invitationcode_help);
                itemNormalHelp.setBackgroundResource(R.drawable.mine_invitationcode_help2);
            }
        });
        OwerInfo owerInfo = (OwerInfo) InsDbUtils.getInstance().getObjectByKey(this, InsConfig.KEY_OWER_INFO, OwerInfo.class);

        if (owerInfo != null) {
            carNumberEt.setText(owerInfo.getCarLisence());
            ownernameEt.setText(owerInfo.getOwerName());
            ownerIdCardEt.setText(owerInfo.getOwerId());
            carNumberEt.setText(owerInfo.getCarLisence());
            ownerMoblieEt.setText(owerInfo.getOwerMobilePhone());
            // Any stored type other than "1" turns the switch off.
            if (TextUtils.equals("1", owerInfo.getInsurance_type())) {
                mSlideSwitchView.setChecked(true);
            } else {
                mSlideSwitchView.setChecked(false);
            }

            // A stored class of "0" checks the normal box and "1" checks the other one. Any other
            // value leaves both boxes unchecked.
            if (TextUtils.equals(owerInfo.getBuy_class(), "0")) {
                normalCheckBox.setChecked(true);
                itemNormalHelp.setBackgroundResource(R.drawable.mine_invitationcode_help);
            } else if (TextUtils.equals(owerInfo.getBuy_class(), "1")) {
                dischargeCheckBox.setChecked(true);
                canStopIItemHelp.setBackgroundResource(R.drawable.mine_invitationcode_help);
            }
        }

        jumpBtn = (Button) findViewById(R.id.enquire_jumpBtn);
        jumpBtn.setOnClickListener(this);
    }

    @Override
    protected void onConfirmClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent data) {
        switch (requestCode) {
            case 10000:
                // Only result code 20000 re-reads the car name from the car manager; any other
                // result leaves the shown name unchanged.
                if (responseCode == 20000) {
                    CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
                    if (carInfo != null) {
                        carName.setText(carInfo.getCarName());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == clickSelCompanyLy) {
            showFilterWin();
        } else if (v == clickSelCarLy) {
            reSelectCar(10000);
        } else if (v == jumpBtn) {
            // A failed check shows a toast and stays here. The cached record is read fresh, so
            // fields stored by other pages are kept when it is rewritten.
            if (isCanNextStep()) {
                OwerInfo owerInfo = (OwerInfo) InsDbUtils.getInstance().getObjectByKey(this, InsConfig.KEY_OWER_INFO, OwerInfo.class);
                saveOwnerData(owerInfo);
                // With the switch on, the car-details page is skipped.
                if (TextUtils.equals("1", ins_type)) {
                    ActivityHelper.toAct(this, InsReqPriceAct.class, null);
                } else {
                    ActivityHelper.toAct(this, InsCarAct.class, null);
                }
            }
        }
    }

    /**
     * 校验是否允许进行下一步
     *
     * @return
     */
    private boolean isCanNextStep() {
        // Checks run in order and stop at the first failure, so only one toast appears: missing
        // fields first, then the mobile format, then the ID card format, the last two judged by
        // ValidatorUtil.
        boolean result = false;
        if (isEmptyInfo()) {
            Toast.makeText(this, "请完善当前页面所有信息!", Toast.LENGTH_SHORT).show();
        } else if (!ValidatorUtil.isMobile(ownerMoblieEt.getText().toString())) {
            Toast.makeText(this, "请填写正确的电话号码!", Toast.LENGTH_SHORT).show();
        } else if (!ValidatorUtil.isIDCard(ownerIdCardEt.getText().toString())) {
            Toast.makeText(this, "请填写正确的身份证号码!", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    private void showFilterWin() {
        // The list view and its dialog are built on the first call only and reused after that, so
        // later opens show the same view.
        if (dlgReq == null) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            contentView = new ShopFilterBrandView(this);
            contentView.setOnItemCheckChangeListener(onItemCheckChangeListener);
            dlgReq = new DialogReq(contentView);
            JSONObject jo = new JSONObject();
            // Two options, with ids 0 and 1, labelled yes and no.
            jo.put("BRAND_ID", 0);
            jo.put("BRAND_NAME", "是");
            list.add(0, jo);

            jo = new JSONObject();
            jo.put("BRAND_ID", 1);
            jo.put("BRAND_NAME", "否");
            list.add(1, jo);

            contentView.setDatasByData(list);
            contentView.setTitle("          续保太平洋保险");
        }
        DialogUtils.showDialog(this, dlgReq);
    }

    private void reSelectCar(int requsetCode) {
        ActivityHelper.toActForResult(this, CarSelectAct.class, null, requsetCode);
    }

    /**
     * True when any of the four text fields or the car name has no text. Text made only of spaces
     * counts as filled, since only length is checked.
     */
    private boolean isEmptyInfo() {
        return TextUtils.isEmpty(carNumberEt.getText()) || TextUtils.isEmpty(ownernameEt.getText())
                || TextUtils.isEmpty(ownerIdCardEt.getText()) || TextUtils.isEmpty(ownerMoblieEt.getText())
                || TextUtils.isEmpty(carName.getText());

    }

    ShopFilterBrandView contentView = null;
    private DialogReq dlgReq = null;

    /**
     * 回调事件
     */
    private ICallback onItemCheckChangeListener = new ICallback() {
        // Expects an Integer id and a Boolean check state as the first two arguments. Whatever is
        // picked, the dialog is dismissed.
        @Override
        public void onCallback(Object... arg) {
            Integer id = (Integer) arg[0];
            boolean isCheck = (Boolean) arg[1];
            if (id == 0) {

            }
            if (dlgReq != null) {
                dlgReq.dismiss();
            }
        }
    };

    /**
     * 缓存车主信息内容
     *
     * @param owerInfo
     */
    private void saveOwnerData(OwerInfo owerInfo) {
        // A new record is created when none is cached, so this page can start the cache. In an
        // existing record, only the fields set below are overwritten and the others are kept.
        if (owerInfo == null) {
            owerInfo = new OwerInfo();
        }
        owerInfo.setOwerMobilePhone(ownerMoblieEt.getText().toString());
        owerInfo.setOwerName(ownernameEt.getText().toString());
        owerInfo.setOwerId(ownerIdCardEt.getText().toString());
        owerInfo.setCarLisence(carNumberEt.getText().toString());
        owerInfo.setCarName(carName.getText().toString());

        // Any state where the normal box is unchecked, including neither box checked, is saved as
        // class "1".
        if (normalCheckBox.isChecked()) {
            owerInfo.setBuy_class("0");
        } else {
            owerInfo.setBuy_class("1");
        }
        owerInfo.setInsurance_type(ins_type);
        InsDbUtils.getInstance().saveDataToSp(this, InsConfig.KEY_OWER_INFO, owerInfo);
    }

    /**
     * Inflates a one-off explanation view with the given text and shows it through a DialogReq
     * that is given the tapped help icon as its parent view, with background-click closing turned
     * on.
     */
    private void showDialog(View parentView, String content) {
        View view = LayoutInflater.from(this).inflate(R.layout.selfhelp_item_explain, null);
        TextView textView = (TextView) view.findViewById(R.id.selfhelp_item_explain_text);
        textView.setText(content);
        DialogReq dialogReq = new DialogReq(view, parentView);
        dialogReq.setClickBackgroundClose(true);
        DialogUtils.showDialog(this, dialogReq);
    }
}
