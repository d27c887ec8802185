/*
 * Collects the delivery choice for a new fuel card application and submits it. The user picks a
 * recommended station and either a delivery address or delivery to that station. The station and
 * address screens are started for a result, and onActivityResult copies their JSON replies into
 * the text views and the fields used later. The checkbox listener switches the express receiver
 * views between the station's details and the last chosen address. applyNewCard combines these
 * with applicant details held by the hosting CNPCAct and posts them; the handler then shows a
 * success dialog that closes the activity, or shows the server's error message.
 */
package com.telbelio.app.module.torefuel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.mine.activity.MineAddressAct;
import com.telbelio.app.module.torefuel.activity.CNPCAct;
import com.telbelio.app.module.torefuel.activity.StationListAct;
import com.telbelio.app.view.dialog.MyDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * onCallback from ICallback has an empty body, so callbacks sent to this fragment do nothing.
 */
public class CNPC2Frag extends BaseFragment implements ICallback,
        CompoundButton.OnCheckedChangeListener {

    @Bind(R.id.shop_order_form_delivery_express_receiver_phone)
    TextView receiverPhoneTv;
    @Bind(R.id.cnpc_apply_new_card_remark_et)
    EditText remarkEt;
    @Bind(R.id.shop_order_form_delivery_express_receiver_name)
    TextView receiverNameTv;
    @Bind(R.id.shop_order_form_delivery_station_receiver_name)
    TextView stationReceiverNameTv;
    @Bind(R.id.shop_order_form_delivery_station_receiver_phone)
    TextView stationReceiverPhoneTv;
    @Bind(R.id.shop_order_form_delivery_station_address_name)
    TextView stationAddressNameTv;
    @Bind(R.id.shop_order_form_delivery_express_address_name)
    TextView addressNameTv;
    @Bind(R.id.shop_order_form_date)
    View formDate;
    @Bind(R.id.send_card2station_cb)
    CheckBox stationCb;
    /**
     * Read from the checkbox only when the form is submitted, not when the box is toggled.
     */
    private boolean send2Station = false;

    /**
     * Tags the HTTP request so its reply can be matched in handler by msg.what.
     */
    private static final int CREATE_APPLY = 101;

    public static final int ACT_REQ_CHANGE_PAY = 333;
    public static final int ACT_REQ_CHANGE_STATION = 111;
    public static final int ACT_REQ_CHANGE_RECEIVER = 222;
    /**
     * CUID of the chosen station. It stays null until a station is picked, and submission is
     * refused while it is null.
     */
    private String choiseCuid = null;

    /**
     * Stores the given type under the "type" key of the fragment's arguments.
     */
    public static CNPC2Frag newInstance(String type) {
        CNPC2Frag fragment = new CNPC2Frag();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cnpc_apply_new_card2, container,
                false);
        ButterKnife.bind(this, view);
        formDate.setVisibility(View.GONE);
        // Registered after binding because the listener writes into the bound text views.
        stationCb.setOnCheckedChangeListener(this);

        return getView(view);
    }

    @OnClick({R.id.send_card2station_fl, R.id.shop_order_form_delivery_express,
            R.id.apply_newcard_confirm_btn})
    void getAddressAct(View view) {

        // Three views share this handler, so the view id decides what happens.
        switch (view.getId()) {
            // 送到门店
            case R.id.send_card2station_fl:
                Intent stationIntent = new Intent(getActivity(),
                        StationListAct.class);
                startActivityForResult(stationIntent, ACT_REQ_CHANGE_STATION);
                break;
            // 地址列表
            case R.id.shop_order_form_delivery_express:
                Bundle bundle = new Bundle();
                // Passes "formShop" = 2 to the address screen, whose reply comes back under
                // ACT_REQ_CHANGE_RECEIVER.
                bundle.putInt("formShop", 2);
                Intent intent = new Intent(getActivity(),
                        MineAddressAct.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, ACT_REQ_CHANGE_RECEIVER);
                break;
            // 确定
            case R.id.apply_newcard_confirm_btn:
                applyNewCard();
                break;
            default:
                break;
        }
    }

    /**
     * 申请新卡
     */
    private void applyNewCard() {

        // A station is required even for express delivery, because its id is always sent as
        // stationId.
        if (choiseCuid == null) {
            Toast.makeText(getActivity(), "请选择推荐门店", Toast.LENGTH_SHORT).show();
            return;
        }
        // 采集用户的填写信息
        send2Station = stationCb.isChecked();


        String receiverName, receiverPhone, receiverAddress;
        // Express delivery needs a non-empty address, but name and phone are not checked; station
        // delivery takes the station's views, which were filled when choiseCuid was set.
        if (!send2Station) {
            //如果不寄送 必须填写地址
            if (TextUtils.isEmpty(addressNameTv.getText())) {
                Toast.makeText(getActivity(), "请填写加油卡寄送地址", Toast.LENGTH_SHORT).show();
                return;
            }
            receiverName = receiverNameTv.getText().toString();
            receiverPhone = receiverPhoneTv.getText().toString();
            receiverAddress = addressNameTv.getText().toString();
        } else {
            receiverName = stationReceiverNameTv.getText().toString();
            receiverPhone = stationReceiverPhoneTv.getText().toString();
            receiverAddress = stationAddressNameTv.getText().toString();
        }


        // The host activity must be a CNPCAct. A missing parameter turns into the text "null"
        // through String.valueOf.
        CNPCAct act = (CNPCAct) getActivity();
        String username = String.valueOf(act.getParam("username"));
        String telephone = String.valueOf(act.getParam("telephone"));
        String idcard = String.valueOf(act.getParam("idcard"));
        String frontPicPath = String.valueOf(act.getParam("frontPicPath"));
        String backPicPath = String.valueOf(act.getParam("backPicPath"));
        String remark = remarkEt.getText().toString();

        // 创建申请订单
        String url = EnvMgr.getAppCtx()
                + "/GasStationAction/applyNewCard.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("telephone", telephone);
        params.put("idcard", idcard);
        params.put("frontPicPath", frontPicPath);
        params.put("backPicPath", backPicPath);
        params.put("receiverAddress", receiverAddress);
        params.put("receiverName", receiverName);
        params.put("receiverPhone", receiverPhone);
        params.put("stationId", choiseCuid);
        params.put("remark", remark);
        // The server receives the delivery mode as "Y" for station delivery and "N" for express.
        params.put("send2Station", send2Station ? "Y" : "N");
        HttpReq req = new HttpReq(url, params);
        req.setWhat(CREATE_APPLY);
        req.setShowMask(true);
        // The reply comes back on handler with what set to CREATE_APPLY.
        HttpUtils.post(getActivity(), req, handler);
    }
    /**
     * Set while the success dialog is showing, so a second success reply does not open another
     * one.
     */
    private boolean isShow = false;

    // 请求结果处理器
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The raw server reply is read from the message bundle under "response" and parsed as
            // JSON.
            String rp = msg.getData().getString("response");
            JSONObject data = JSON.parseObject(rp);

            switch (msg.what) {
                case CREATE_APPLY:
                    // A reply without a "success" field counts as failure, because getBooleanValue
                    // returns false for a missing key.
                    if (data.getBooleanValue("success")) {
                        finishApply();
                    } else {
                        Toast.makeText(getActivity(), data.getString("errMsg"),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void finishApply() {
        try {
            MyDialog dialog = new MyDialog(getActivity());
            final DialogReq req = new DialogReq(dialog);
            dialog.setTitle("系统提示");
            dialog.setBody("开卡申请已提交成功，我们将尽快为您办理！");
            // Confirming resets isShow, closes the dialog and finishes the host activity, which
            // ends the application flow.
            dialog.setCentextButtonText("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShow = false;
                    req.dismiss();
                    getActivity().finish();
                }
            });
            // The dialog cannot be closed by a background tap, so the confirm button is the only
            // way out.
            req.setClickBackgroundClose(false);
            if (!isShow) {
                isShow = true;
                DialogUtils.showDialog(getActivity(), req);
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog is only printed, and the user
            // sees nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void onCallback(Object... objects) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields after the view is torn down, as set out in the binder.
        ButterKnife.unbind(this);
    }

    /**
     * 门店及地址选择结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only whether data is present decides if a pick is applied; resultCode is not checked.
        switch (requestCode) {
            // 门店选择
            case ACT_REQ_CHANGE_STATION:
                if (data != null) {
                    String objStr = data.getStringExtra("data");
                    JSONObject obj = JSONObject.parseObject(objStr);
                    // 门店名称
                    String labeCn = obj.getString("LABEL_CN");
                    this.stationReceiverNameTv.setText(labeCn);
                    // 电话
                    String s = obj.getString("SERVICE_PHONE") == null ? ""
                            : obj.getString("SERVICE_PHONE");
                    this.stationReceiverPhoneTv.setText(s);
                    String addr = obj.getString("ADDRESS");
                    this.stationAddressNameTv.setText(addr);
                    // Setting the CUID is what allows applyNewCard to go past its first check.
                    choiseCuid = obj.getString("CUID");
                }
                break;
            // 地址选择
            case ACT_REQ_CHANGE_RECEIVER:
                if (data != null) {
                    String objStr = data.getStringExtra("data");
                    JSONObject obj = JSONObject.parseObject(objStr);
                    String consignee = obj.getString("CONSIGNEE");
                    String mobile = obj.getString("MOBILE");
                    String address = obj.getString("ADDRESS");
                    this.receiverNameTv.setText(consignee);
                    this.receiverPhoneTv.setText(mobile);
                    this.addressNameTv.setText(address);

                    // 保存选择的地址，取消寄送门店时恢复
                    this.receiverNameTemp = consignee;
                    this.receiverPhoneTemp = mobile;
                    this.receiverAddressTemp = address;

                }
                break;
            default:
                break;
        }
    }

    /**
     * Last address chosen on the address screen; each field stays null until the first pick.
     */
    private String receiverNameTemp;
    private String receiverPhoneTemp;
    private String receiverAddressTemp;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box copies the station's name, phone and address into the express views,
        // which also makes addressNameTv non-empty.
        if (isChecked) {
            String consignee = this.stationReceiverNameTv.getText().toString();
            String mobile = this.stationReceiverPhoneTv.getText().toString();
            String address = this.stationAddressNameTv.getText().toString();
            this.receiverNameTv.setText(consignee);
            this.receiverPhoneTv.setText(mobile);
            this.addressNameTv.setText(address);
        } else {
            // Unchecking restores the last address pick field by field, or clears a field if no
            // address was ever picked.
            if (this.receiverNameTemp != null) {
                this.receiverNameTv.setText(this.receiverNameTemp);
            } else {
                this.receiverNameTv.setText("");
            }

            if (this.receiverPhoneTemp != null) {
                this.receiverPhoneTv.setText(this.receiverPhoneTemp);
            } else {
                this.receiverPhoneTv.setText("");
            }

            if (this.receiverAddressTemp != null) {
                this.addressNameTv.setText(this.receiverAddressTemp);
            } else {
                this.addressNameTv.setText("");
            }
        }
    }
}
