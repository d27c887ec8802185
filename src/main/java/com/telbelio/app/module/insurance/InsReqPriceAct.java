/*
 * Shows the insurance enquiry screen. A row of category buttons picks an insurance class, and each
 * pick fetches that class's items into the goods list. The submit button sends the selected items
 * together with the stored owner details as an order. Both network calls share one lazily built
 * Handler, which parses the JSON reply and branches on the request's what code. Submitting needs a
 * logged-in user; otherwise the login screen opens, and after returning the user must tap submit
 * again.
 */
package com.telbelio.app.module.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.common.UserInfo;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.common.activity.LoginAct;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.module.insurance.InsUtils.InsDbUtils;
import com.telbelio.app.module.insurance.InsUtils.StringUtil;
import com.telbelio.app.module.insurance.pojo.OwerInfo;
import com.telbelio.app.module.insurance.view.InsGoodsList;
import com.telbelio.app.module.station.view.StationButton;
import com.telbelio.app.view.dialog.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能说明:　保险询价
 */
public class InsReqPriceAct extends BaseActionBarReturnAct implements View.OnClickListener {

	/**
	 * What codes tag each HttpReq so the shared handler can tell the category fetch from the order
	 * submit; WHAT_NO_DATA is set by no request in this class, and the handler shows its reply as
	 * an error.
	 */
	public static final int WHAT_GET_INS_ITEMS = 1;
	public static final int WHAT_INQUIRE_PRICE = 2;
    public static final int WHAT_NO_DATA = 5;
    
	/**
	 * Category buttons in layout order; a button's index here is the insurance_class value sent to
	 * the server.
	 */
	private List<StationButton> buttons;
	private InsGoodsList list;
	private View empty;
	private LinearLayout group;
	/**
	 * Index of the active category button; it starts at 0, so the first child of group is
	 * activated and fetched on create.
	 */
	private int curIndex;
    /**
     * Built on the first call to getMyHandler and reused by every request.
     */
    private Handler handler;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.insurance_enquiry);
		setContentView(R.layout.ins_enquiry_price);
		list = (InsGoodsList) findViewById(R.id.enquire_goods_list);
		group = (LinearLayout) findViewById(R.id.enquiry_goods_btn_lyout);
		Button sumbitBtn = (Button) findViewById(R.id.enquire_price_sumbitBtn);
		sumbitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToNextStep();
			}
		});
		empty = findViewById(R.id.enquiry_goods_empty);
		empty.setVisibility(View.GONE);
		// initButton must run before initAct, because initAct reads from the list that initButton
		// fills.
		initButton();
		initAct(curIndex);
		// The class is sent as the index text, e.g. curIndex 0 sends insurance_class=0.
		getInsItems(curIndex+"");
	}

	

	private void initAct(int index) {
		buttons.get(index).setActiveStyle(true);
	}

	/**
	 * Every child of group is cast to StationButton, so the layout must hold only those; a
	 * repeated call rebuilds the list rather than appending to it.
	 */
	private void initButton() {
		int count = group.getChildCount();
		if(buttons == null) {
			buttons = new ArrayList<StationButton>();
		} else {
			buttons.clear();
		}
		
		for(int i = 0; i < count; i++) {
			StationButton button = (StationButton) group.getChildAt(i);
			button.setClickable(true);
			button.setOnClickListener(this);
			buttons.add(button);
		}
	}

	@Override
	public void onClick(View view) {
		if(view instanceof StationButton) {
			// indexOf gives the tapped button's position, which becomes the new class index.
			setButtonStyle(curIndex, buttons.indexOf(view));
		}
	}
	
	private void setButtonStyle(int oldIdx, int idx) {
		// When old and new indexes match, the old style is left alone and the same button is
		// simply activated again.
		if(oldIdx != idx) {
			StationButton oldBtn = buttons.get(oldIdx);
			if(oldBtn != null) {
				oldBtn.setActiveStyle(false);
			}
		}
		StationButton button = buttons.get(idx);
		if(button != null) {
			button.setActiveStyle(true);
		}
		curIndex = idx;
		// Every selection, even of the button already active, issues a new fetch, and a successful
		// reply replaces the list contents.
		getInsItems(curIndex+"");
	}

	private void getInsItems(String type){
		// The endpoint is the environment's app context plus a fixed path; the query comes from
		// params.
		String url = EnvMgr.getAppCtx()+ "/insurance/"+"getCategory.do?";
		HttpReq req = new HttpReq(url);
		req.setWhat(WHAT_GET_INS_ITEMS);
		// Caching is off and a mask covers the screen while the request runs.
		req.setShouldCache(false);
		req.setShowMask(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("insurance_class", type);
		req.setParams(params);
		HttpUtils.get(this, req, getMyHandler());
	}
	
	private void inquirePriceReq(Map<String, String> params){
		// Posts the order built by jumpToNextStep; its reply arrives as WHAT_INQUIRE_PRICE.
		String url = EnvMgr.getAppCtx()+ "/insurance/"+"saveOrder.do?";
		HttpReq req = new HttpReq(url);
		req.setWhat(WHAT_INQUIRE_PRICE);
		req.setShouldCache(false);
		req.setShowMask(true);
		req.setParams(params);
		HttpUtils.post(this, req, getMyHandler());
	}
	
    /**
	 * 功能说明: 返回Handler
	 */
	public Handler getMyHandler() {
		if(handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The reply body is read from the "response" entry of the message data and
					// parsed before branching, so every branch works on the same JSONObject.
					String rp = msg.getData().getString("response");
					JSONObject resultJson = JSONObject.parseObject(rp);
					switch(msg.what) {
					case WHAT_GET_INS_ITEMS:
				        // isSuccess already shows a toast on failure, so a failed fetch leaves the
				        // current list unchanged.
				        if (isSuccess(resultJson)) {
				        	setDatas(resultJson);
				        }
						break;
					case WHAT_INQUIRE_PRICE:
				        if (isSuccess(resultJson)) {
			        		showFinishDialog();
				        }
						break;
					case WHAT_NO_DATA:
				        DialogUtils.showError(InsReqPriceAct.this, resultJson);
						break;
					default :
						DialogUtils.showError(InsReqPriceAct.this, resultJson);
					}
				};
			};
		}
		return handler;
	}
	
	/**
	 * The category reply carries its items under "result"; the list view takes that array as its
	 * new data.
	 */
	private void setDatas(JSONObject obj){
		JSONArray result = obj.getJSONArray("result");
		list.setDatas(result);
	}
	
	/**
	 * Returns the reply's success flag; on false it toasts the server's msg, or a fixed
	 * network-failure text when msg is empty.
	 */
	private boolean isSuccess(JSONObject obj){
		if(obj.getBooleanValue("success")) {
			return true;
		} else {
			String error = obj.getString("msg");
			 if(TextUtils.isEmpty(error)) {
				 DialogUtils.showMakeText(this, "获取数据失败,请检查网络");
			 } else {
				 DialogUtils.showMakeText(this, error);
			 }
			 return false;
		}
	}
	
	/**
	 * Request code 0x65 (101) marks the return from login. The message shows only when a user
	 * is now logged in.
	 */
	public static final int RESULT_INS_INQURE_PRICE = 0X65;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_INS_INQURE_PRICE:
			// The message depends only on whether a user is now stored, not on resultCode.
			if (MainApp.getUserMgr().getUserInfo() != null)
				DialogUtils.showMakeText(this, "登陆成功，请继续询价！");
			break;
		default:
			break;
		}
	}
	
	private void jumpToNextStep() {
		// Without a user nothing is sent; the login screen opens, and the order is not resumed
		// automatically.
		if (MainApp.getUserMgr().getUserInfo() == null) {
			ActivityHelper.toActForResult(this, LoginAct.class, null, RESULT_INS_INQURE_PRICE);
		} else {
			List<JSONObject> itemWithValue=new ArrayList<JSONObject>();
			List<JSONObject> listItem = list.getSelectedDatas();
			// An empty or missing selection stops here with a toast, and no request is made.
			if (listItem == null || listItem.size() == 0) {
				DialogUtils.showMakeText(this, "请选择保险！");
				return;
			} else {
				for (int i = 0; i < listItem.size(); i++) {
					JSONObject items = listItem.get(i);
					JSONObject valueJson = items.getJSONObject("item_price");
					
					//没有保险价格 设置默认价格为0
					if(valueJson == null) {
						// Builds a zero-value entry from the item itself, e.g. an item named N
						// with no item_price gives desc "N, 0", insuranceValue 0 and empty units,
						// so every selected item still appears in insurance_data.
						valueJson = new JSONObject();
						String name = items.getString("insuranceName");
						String id =items.getString("insuranceId");
						valueJson.put("desc", name+", "+0);
						valueJson.put("insuranceValue",0);
						valueJson.put("units","");
						valueJson.put("insuranceId",id);
						valueJson.put("insurancevalueId",0);
						itemWithValue.add(valueJson);
						continue;
					}
					String value=valueJson.getString("insuranceValue");
					String units=valueJson.getString("units");
					String name = items.getString("insuranceName");
					// A priced item keeps its item_price object and gains a desc, e.g. value 5 and
					// units "u" give "N,5 u".
					valueJson.put("desc",name+","+value+" "+units);
					itemWithValue.add(valueJson);
				}
				MainApp.getCarMgr().getCarInfo();
				UserInfo u = MainApp.getUserMgr().getUserInfo();
				// Owner and car details come from the object saved under InsConfig.KEY_OWER_INFO
				// in the InsDb preferences.
				OwerInfo owerInfo = (OwerInfo) InsDbUtils.getInstance()
						.getObjectByKey(this, InsConfig.KEY_OWER_INFO,
								OwerInfo.class);
				Map<String, String> params = new HashMap<String, String>();
				// car_id is a random number string of one to eight digits from StringUtil.
				params.put("car_id", StringUtil.generateString(11));
				params.put("customer_id", u.getUserId());
				params.put("car_no", owerInfo.getCarLisence());
				params.put("car_city", "");
				params.put("car_owner", owerInfo.getOwerName());
				params.put("idcard", owerInfo.getOwerId());
				params.put("Engine_number", owerInfo.getCarEngine());
				params.put("car_code", owerInfo.getCarFrameNum());
				params.put("car_brand", owerInfo.getCarBrand());
				params.put("reg_date", owerInfo.getCarRegTime());
				// The owner's mobile phone fills both express_tel and owner_tel.
				params.put("express_tel", owerInfo.getOwerMobilePhone());
				params.put("owner_tel", owerInfo.getOwerMobilePhone());
				params.put("user_id", u.getUserId());
				params.put("insurance_type", owerInfo.getInsurance_type());
				params.put("order_type", owerInfo.getBuy_class());
				// The selected items travel as the JSON text of the list, one object per item.
				params.put("insurance_data", itemWithValue.toString());
				inquirePriceReq(params);
				
			}
	
		}
	
	}

	/**
	 * Any exception while building or showing the dialog is printed and swallowed, and the user
	 * stays on this screen.
	 */
	private void showFinishDialog(){
        try {
            MyDialog dialog = new MyDialog(this);
            DialogReq req = new DialogReq(dialog);
            dialog.setTitle("温馨提示");
            dialog.setBody("提交成功,稍后会有工作人员与你联系!");
            dialog.setCentextButtonText("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	// Opens the home screen, then finishes this one so it leaves the back stack.
                	ActivityHelper.toAct(InsReqPriceAct.this, HomeAct.class,null);
                    finish();
                }
            });

            // Tapping outside does not close the dialog, so its confirm button is the way out.
            req.setClickBackgroundClose(false);
            DialogUtils.showDialog(this, req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
