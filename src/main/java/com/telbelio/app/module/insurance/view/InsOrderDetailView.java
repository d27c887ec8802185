/*
 * A frame that shows an insurance order's details: the list of insured items, a note field, a
 * delivery-address panel and a recommended-shop row. refreshData stores both ids and sends a GET
 * request for the insurance details, keyed by insOrderId. The reply arrives on the handler, which
 * fills the item list or shows a failure toast. Tapping the address or shop views starts
 * MineAddressAct or RecommentShopListAct for a result, using the request codes defined here.
 * setUserAddress fills the address panel from a chosen address, and getReceiverInfo and
 * getOrderNote return what was entered. The context has to be an Activity, because the click
 * handlers cast it to one.
 */
package com.telbelio.app.module.insurance.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.insurance.pojo.InsReceiverInfo;
import com.telbelio.app.module.insurance.recommentshop.RecommentShopListAct;
import com.telbelio.app.module.mine.activity.MineAddressAct;

/**
 * 订单详情
 */
public class InsOrderDetailView extends FrameLayout implements View.OnClickListener {

    // 当前订单ID
    private String orderId;

    private InsOrderItemList orderListView;
    private EditText orderNoteView;
    


    // 请求上级传递
    /** 切换收货地址 */
    public static final int ACT_REQ_CHANGE_RECEIVER = 1;
    /** 选择推荐门店 */
    public static final int ACT_REQ_RECOMMENT = 2;
    /**
     * This code tags the detail request so the handler can route its reply. Replies with any other
     * code fall to default and are ignored.
     */
    private static final int INS_ODER_INFO = 12;

    private RelativeLayout recommon_shop_rly;
    private RelativeLayout express_rly;
    private FrameLayout expressDetail;
    private TextView expressOwerPhoneTv;
    private TextView expressOwerAddrTv;
    private TextView expressOwerTv;
    
    /**
     * Set by setUserAddress from a nested userAddress object. If that object is missing, the
     * previous value stays.
     */
    private JSONObject userAddress;
    private JSONObject order;
    /**
     * Stays null until setUserAddress receives a non-null object. Each such call builds a new
     * instance.
     */
    private InsReceiverInfo insReceiverInfo;
    
    private String insOrderId;

    FragmentManager fragmentManager;

    public InsOrderDetailView(Context context) {
        super(context);
        initView();
    }

    public InsOrderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.ins_order_detail_view, this, true);
        orderNoteView = (EditText) findViewById(R.id.ins_order_form_note_text);
        orderListView = (InsOrderItemList) findViewById(R.id.ins_order_detail_insOrderItemList);
        recommon_shop_rly = (RelativeLayout)findViewById(R.id.common_forward_title_layout);
        recommon_shop_rly.setOnClickListener(this);
        express_rly = (RelativeLayout) findViewById(R.id.ins_express_rly);
        express_rly.setOnClickListener(this);
        expressDetail = (FrameLayout) findViewById(R.id.ins_order_personal_delivery_express);
        expressDetail.setOnClickListener(this);
        expressOwerTv = (TextView) expressDetail.findViewById(R.id.shop_order_form_delivery_express_receiver_name);
        expressOwerAddrTv = (TextView) expressDetail.findViewById(R.id.shop_order_form_delivery_express_address_name);
        expressOwerPhoneTv = (TextView) expressDetail.findViewById(R.id.shop_order_form_delivery_express_receiver_phone);
        
        
    }

    /**
     * Both ids are stored, but only insOrderId goes into the request URL.
     */
    public void refreshData(String orderId, String insOrderId) {
        
        this.insOrderId = insOrderId;
        this.orderId = orderId;
        
        String url = "";
        url= EnvMgr.getAppCtx() + "/insurance/insuranceDetail.do?order_id=" + insOrderId;
        HttpReq req = new HttpReq(url);
        req.setWhat(INS_ODER_INFO);
        req.setShouldCache(false);
        req.setShowMask(true);
        // The reply comes back to the handler field below, tagged with INS_ODER_INFO.
        HttpUtils.get(getContext(), req, handler);
        
    }

    /**
     * The handler is created with the Looper of the thread that constructs this view, so replies
     * run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String rp = msg.getData().getString("response");
            JSONObject jo = JSONObject.parseObject(rp);
            switch (msg.what) {
                case INS_ODER_INFO: {
                    // A reply that failed to parse (null), or one without success=true, only shows
                    // a toast. The item list keeps its previous rows.
                    if (null == jo || !jo.getBooleanValue("success")) {
                        Toast.makeText(getContext(), "获取保险信息失败！",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray insJArray = jo.getJSONArray("result");
                        // A missing or empty result array leaves the item list unchanged.
                        if(insJArray != null && insJArray.size() > 0){
                            if(orderListView != null){
                                orderListView.setDatas(insJArray);
                            }
                        }
                    }
                    
                    break;
                }

                    
                default: {
                    break;
                }
            }
        };
    };

    @Override
    public void onClick(View v) {
        // The address row shown when no address is set and the filled address panel open the same
        // address screen with formShop 2 and the same request code.
        if (v == express_rly) { // 编辑地址
            Bundle bundle = new Bundle();
            bundle.putInt("formShop", 2);
            ActivityHelper.toActForResult((Activity)getContext(), MineAddressAct.class, bundle, ACT_REQ_CHANGE_RECEIVER);
        } else if (v == recommon_shop_rly) {
            ActivityHelper.toActForResult((Activity)getContext(),  RecommentShopListAct.class, null, ACT_REQ_RECOMMENT);
        } else if (v == expressDetail && expressDetail.isShown()) {
            Bundle bundle = new Bundle();
            bundle.putInt("formShop", 2);
            ActivityHelper.toActForResult((Activity)getContext(),  MineAddressAct.class, bundle, ACT_REQ_CHANGE_RECEIVER);
        }
    }


    /**
     * 设置收货地址或者门店信息
     * @param obj
     */
    public void setUserAddress(JSONObject obj){
        // A non-null address replaces the empty address row with the detail panel. Passing null
        // switches them back.
        if(obj != null){
            expressDetail.setVisibility(View.VISIBLE);
            express_rly.setVisibility(View.GONE);

            String ower = obj.getString("CONSIGNEE");
            String mobile = obj.getString("MOBILE");
            String addr = obj.getString("ADDRESS");
            String district = obj.getString("DISTRICT");
            String city = obj.getString("CITY");
            String provice = obj.getString("PROVINCE");
            
            insReceiverInfo = new InsReceiverInfo();
            insReceiverInfo.setADDRESS(addr);
            insReceiverInfo.setCITY(city);
            insReceiverInfo.setCONSIGNEE(ower);
            insReceiverInfo.setDISTRICT(district);
            insReceiverInfo.setMOBILE(mobile);
            insReceiverInfo.setPROVINCE(provice);
            
             // The name is set even when it is empty, so an empty name clears the old text. An
             // empty address or phone leaves the previous text in place.
             expressOwerTv.setText(ower);
             if (!TextUtils.isEmpty(ower)) {
                 expressOwerTv.setText(ower);
             }
             if (!TextUtils.isEmpty(addr)) {
                 expressOwerAddrTv.setText(addr);
             }
             if (!TextUtils.isEmpty(mobile)) {
                 expressOwerPhoneTv.setText(mobile);
             }
            
            // The nested userAddress is kept only when present. Otherwise the earlier value is
            // kept.
            JSONObject jo = obj.getJSONObject("userAddress");
            if(jo != null){
                userAddress = jo;
            }
        }else{
            expressDetail.setVisibility(View.GONE);
            express_rly.setVisibility(View.VISIBLE);
        }
    }
    
    public InsReceiverInfo getReceiverInfo(){
        return insReceiverInfo;
    }
    
    public String getOrderNote(){
        // Returns an empty string instead of null when the field has no text.
        return orderNoteView.getText() != null ? orderNoteView.getText().toString():"";
    }
}
