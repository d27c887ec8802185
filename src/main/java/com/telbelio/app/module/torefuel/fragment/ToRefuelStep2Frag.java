/*
 * Runs the second step of ordering fuel at a station: the user picks a fuel grade and enters
 * either a money amount or a number of litres. Every change to the grade, the mode or either entry
 * field calls countDis, which redraws the discounted price, the list price and the savings from
 * gasMap, the shown station's price rows. getGasType fills gasMap from the per-station cache
 * id2GasMap or requests it from the server. goClearing validates the entry, gets the totals from
 * getNeedPay, stores them in the ToRefuelAct params and posts createOrder. Both server replies
 * come back through handler, which switches on the request code. The activity param "cuid" must
 * hold the numeric station id before getGasType or goClearing runs.
 */
package com.telbelio.app.module.torefuel.fragment;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.torefuel.activity.ToRefuelAct;
import com.telbelio.app.util.SystemUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ToRefuelStep2Frag extends BaseFragment implements ICallback{
	
	
	/**
	 * Request codes are set with setWhat on each request and come back as msg.what, which is how
	 * handler tells the two replies apart.
	 */
	private static final int GET_GAS_TYPE_ORDER = 222;
	
	private static final int CREATE_ORDER = 111;

	@Bind(R.id.to_rufuel_price_iv)
    ImageView priceIv;
	
	@Bind(R.id.to_rufuel_price_tv)
    TextView priceTv;
	
	@Bind(R.id.to_rufuel_rise_iv)
    ImageView riseIv;
	
	@Bind(R.id.to_rufuel_rise_tv)
    TextView riseTv;
	
	@Bind(R.id.gas_discount_describe_tv)
    TextView discount_describe_tv;
	
	@Bind(R.id.gas_norm_price_tv)
    TextView normPriceTv;
	
	@Bind(R.id.gas_discount_price_tv)
    TextView discount_price_tv;
	
	@Bind(R.id.to_rufuel_price_money_ll)
    LinearLayout priceMoneyll;
	
	@Bind(R.id.to_rufuel_rise_et_ll)
    LinearLayout rufuelRisell;
	
	@Bind(R.id.to_rufuel_price_money_et)
    EditText priceMoneyEt;
	
	@Bind(R.id.to_rufuel_rise_et)
    EditText riseEt;
	
	@Bind(R.id.to_rufuel_price_radiogroup)
    RadioGroup radioGroup;
	
	@Bind(R.id.to_rufuel_gas_type_radiogroup)
    RadioGroup typeGroup;
   
	/**
	 * List-price total sent with the order; goClearing resets it to "0" on each attempt, then it
	 * is set from the entered money or, in litres mode, by getNeedPay.
	 */
	private String normPrice;

	/**
	 * 0 is money mode and 1 is litres mode; typellClick switches it, and countDis, getNeedPay and
	 * goClearing branch on it.
	 */
	private int currentType = 0;
	/**
	 * countDis overwrites this with the checked grade's label, so the order normally carries that
	 * label rather than this initial value.
	 */
	private String gasType = "90";
	/**
	 * Cache from station id to that station's price rows keyed by TYPE_ID, so returning to a
	 * station needs no new request.
	 */
	private Map<Integer,Map<Integer,JSONObject>> id2GasMap = new HashMap<Integer, Map<Integer,JSONObject>>();
	/**
	 * Savings text from the last countDis, or null when nothing was computed; it is sent as the
	 * order's remark.
	 */
	private String remark;
	/**
	 * Price rows of the station on screen, keyed by TYPE_ID; getNeedPay and countDis look up 90,
	 * 93, 97 or 0 according to the checked grade button.
	 */
	private Map<Integer, JSONObject> gasMap = new HashMap<Integer, JSONObject>();
	/**
	 * HttpUtils.post hands replies to this handler; it reads the reply JSON from the "response"
	 * entry and, for price lists, the sent request from "params".
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
		    // A reply that arrives after the screen was left has no form to fill.
		    if (getActivity() == null) {
			return;
		    }
		    String rp = msg.getData().getString("response");
		    JSONObject data = JSON.parseObject(rp);
		    switch (msg.what) {
		    case CREATE_ORDER:
			// On success the order id and serial go into the activity params for later steps
			// before it moves to page 2.
			if(data.getBooleanValue("success")){
			    JSONObject result = data.getJSONObject("result");
			    String orderId = result.getString("ORDER_ID");
			    String orderSn = result.getString("ORDER_SN");
			    ((ToRefuelAct)getActivity()).addparams("orderSn", orderSn);
			    ((ToRefuelAct)getActivity()).addparams("orderId", orderId);
			    ((ToRefuelAct)getActivity()).changePage(2);
			}else{
			    // On failure the server's msg text is shown and the form stays as it is.
			    Toast.makeText(getActivity(), data.getString("msg"), Toast.LENGTH_SHORT).show();
			}
			break;
		    case GET_GAS_TYPE_ORDER:
			if(data.getBooleanValue("success")){
			    JSONObject result = data.getJSONObject("result");
			    JSONArray list = result.getJSONArray("list");
			    // The reply is cached under the station it was asked for, which the user may have
			    // left for another one meanwhile; only the shown station's prices go to gasMap.
			    int id = JSON.parseObject(msg.getData().getString("params")).getIntValue("stationId");
			    // A fresh map is built per reply; if two rows share a TYPE_ID, the later row wins.
			    Map<Integer, JSONObject> prices = new HashMap<Integer, JSONObject>();
			    for (int i = 0; i < list.size(); i++) {
				JSONObject json = list.getJSONObject(i);
				int key = json.getIntValue("TYPE_ID");
				prices.put(key, json);
			    }
			    id2GasMap.put(id,prices);
			    // Integer.parseInt throws NumberFormatException if "cuid" is not a plain integer.
			    if (id == Integer.parseInt(((ToRefuelAct)getActivity()).getParams("cuid"))) {
				gasMap = prices;
			    }
			}
			// This runs even when the reply failed, so the fields show the no-price state while
			// gasMap has no row for the grade.
			countDis();
			break;
		    }
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // ButterKnife.bind must come before initView and addListeners, because both use the bound
	    // fields.
	    View view = inflater.inflate(R.layout.to_refuel_form, container, false);
	    ButterKnife.bind(this, view);
	    initView();//初始化view
	    addListeners();
	    return this.getView(view);
	}
	/**
	 * Clears the three price fields, then uses the cached table for the station in "cuid" and
	 * recomputes, or starts a request; Integer.parseInt throws if "cuid" is not an integer.
	 */
	public void getGasType() {
		int stationId = Integer.parseInt(((ToRefuelAct)getActivity()).getParams("cuid"));
		discount_price_tv.setText("");
		normPriceTv.setText("");
		discount_describe_tv.setText("");
		if(id2GasMap.containsKey(stationId)){
			gasMap = id2GasMap.get(stationId);
			countDis();
		}else{
		    // The station shows no prices until the handler installs its reply.
		    gasMap = new HashMap<Integer, JSONObject>();
		    // The reply comes back to handler under GET_GAS_TYPE_ORDER, which caches it and
		    // installs it if the station is still shown.
		    String url = EnvMgr.getAppCtx() + "/GasStationAction/queryGasTypeList.do";
		    Map<String, String> params = new HashMap<String, String>();
		    params.put("stationId", ((ToRefuelAct)getActivity()).getParams("cuid"));
		    HttpReq req = new HttpReq(url, params);
		    req.setWhat(GET_GAS_TYPE_ORDER);
		    HttpUtils.post(getActivity(), req, handler);
		}
	}

	private void initView() {
		// Strikes through the list price so it reads as the price before the discount.
		normPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
	}
	
	/**
	 * Packs the station's label, id, address, image and phone into the fragment arguments.
	 */
	public static ToRefuelStep2Frag newInstance(String labelCn, String cuid,String address,String img,String phone) {
		ToRefuelStep2Frag fragment = new ToRefuelStep2Frag();
		Bundle args = new Bundle();
		args.putString("labelCn", labelCn);
		args.putString("cuid", cuid);
		args.putString("address", address);
		args.putString("img", img);
		args.putString("phone", phone);
		fragment.setArguments(args);
		return fragment;
	}
	private void addListeners() {
		// The preset buttons write 100, 200 or 300 into the amount field, and "more" empties it
		// for free entry; each setText fires the text watcher, which recomputes through countDis.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.to_rufuel_price_onehundred_rb:
					priceMoneyEt.setText("100");
					
					break;
				case R.id.to_rufuel_price_onethousand_rb:
					priceMoneyEt.setText("200");
					
					break;
				case R.id.to_rufuel_price_twothousand_rb:
					priceMoneyEt.setText("300");
					
					break;
				case R.id.to_rufuel_price_more_rb:
					priceMoneyEt.setText("");
					break;
					
				}
			}
		});
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				countDis();
			}
		});
		// Both watchers recompute on every keystroke; partial input such as "." makes
		// Float.parseFloat throw inside countDis, where it is caught and the previous figures
		// stay.
		priceMoneyEt.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
			countDis();
		    }
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    @Override
		    public void afterTextChanged(Editable s) {
		    }
		});
		riseEt.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
			countDis();
		    }
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    @Override
		    public void afterTextChanged(Editable s) {
		    }
		});
	}

	@OnClick(R.id.orderbuy_buy_btn)
	void goClearing(){
	    // Validates the active mode's field, works out the amount to pay, records the totals in
	    // the activity params, then posts the order.
	    ToRefuelAct refuelAct = (ToRefuelAct) getActivity();
			String orderAmount = null;
			String rise = "0";
			normPrice = "0";
			if(currentType ==0){
			    if(TextUtils.isEmpty(priceMoneyEt.getText())){
				SystemUtils.showMsg(getActivity(), "请填写加油金额");
				return;
			    }
			    if(!SystemUtils.isNumber(priceMoneyEt.getText().toString())){
				SystemUtils.showMsg(getActivity(), "加油金额只能是数字");
				return;
			    }
			    //计算成油升数与金额
			    
			    double[] d = getNeedPay(priceMoneyEt.getText().toString(),0);
			    orderAmount = String.valueOf(d[0]);
			    normPrice = priceMoneyEt.getText().toString();
			    refuelAct.addparams("price", orderAmount);
			    if(d[1] > 0){
				refuelAct.addparams("rise",String.valueOf(d[1]));
				rise = String.valueOf(d[1]);
			    }
			    refuelAct.addparams("formtype", "0");
			}else{
			    if(TextUtils.isEmpty(riseEt.getText())){
				SystemUtils.showMsg(getActivity(), "请填写加油升数");
				return;
			    }
			    if(!SystemUtils.isNumber(riseEt.getText().toString())){
				SystemUtils.showMsg(getActivity(), "加油升数只能是数字");
				return;
			    }
			    //计算金额
			    double[] d = getNeedPay(riseEt.getText().toString(),1);
			    if(d[0] <=0){
				SystemUtils.showMsg(getActivity(), "未获取到价格,请使用金额模式填写");
				return;
			    }
			    orderAmount = String.valueOf(d[0]);
			    refuelAct.addparams("rise", riseEt.getText().toString());
			    refuelAct.addparams("price", orderAmount);
			    refuelAct.addparams("formtype", "1");
			    refuelAct.addparams("gasType", gasType);
			    
			    rise = riseEt.getText().toString();
			}
			//创建订单
			String url = EnvMgr.getAppCtx() + "/GasStationAction/createOrder.do";
			Map<String, String> params = new HashMap<String, String>();
			params.put("stationId", ((ToRefuelAct)getActivity()).getParams("cuid"));
			params.put("orderAmount", orderAmount);
			params.put("normPrice", normPrice);
			params.put("rise", rise);
			params.put("gasType", gasType);
			params.put("optType", currentType == 0 ? "money" : "rise");
			// remark may be null here when no savings were computed; HashMap accepts null values.
			params.put("remark", remark);//已省多少
			HttpReq req = new HttpReq(url, params);
			req.setWhat(CREATE_ORDER);
			req.setShowMask(true);
			HttpUtils.post(getActivity(), req, handler);
		}

	/**
	 * Each row acts only when it switches modes, so tapping the active row does nothing; switching
	 * swaps the icons, colours and visible input, keeps the text in both fields and recomputes.
	 */
	@OnClick({R.id.to_rufuel_price_ll,R.id.to_rufuel_rise_ll})
	void typellClick(View view){
		switch (view.getId()) {
		case R.id.to_rufuel_price_ll:
			if(currentType == 1){
				priceIv.setImageResource(R.drawable.to_rufuel_price);
				priceTv.setTextColor(getResources().getColor(R.color.standard_textcolor_c7));
				riseIv.setImageResource(R.drawable.to_refuel_rise_unselect);
				riseTv.setTextColor(getResources().getColor(R.color.et_hint_color));
				priceMoneyll.setVisibility(View.VISIBLE);
				radioGroup.setVisibility(View.VISIBLE);
				rufuelRisell.setVisibility(View.GONE);
				currentType = 0;
				countDis();
			}
			break;
		case R.id.to_rufuel_rise_ll:
			if(currentType == 0){
				priceIv.setImageResource(R.drawable.to_rufuel_price_unselect);
				priceTv.setTextColor(getResources().getColor(R.color.et_hint_color));
				riseIv.setImageResource(R.drawable.to_refuel_rise);
				riseTv.setTextColor(getResources().getColor(R.color.standard_textcolor_c7));
				radioGroup.setVisibility(View.GONE);
				priceMoneyll.setVisibility(View.GONE);
				rufuelRisell.setVisibility(View.VISIBLE);
				currentType = 1;
				countDis();
			}
			break;
		}
	}
	
	
	/**
	 * Computes the amount to pay and the litres (type 0: money mode) or the rise (type 1: rise mode).
	 */
	private double[] getNeedPay(String val,int type) {
	    // Slot 0 holds the amount to pay and slot 1 the litres (money mode) or the entered rise;
	    // both stay 0 when an exception is caught, and in litres mode also when there is no price
	    // row. The input is read from priceMoneyEt or riseEt at call time.
	    double[] doubles = new double[2];
	    try{
	    JSONObject json = null;
	    switch (typeGroup.getCheckedRadioButtonId()) {
	    case R.id.to_rufuel_gas_type_90:
		json = gasMap.get(90);
		break;
	    case R.id.to_rufuel_gas_type_93:
	    	json = gasMap.get(93);
	    	break;
	    case R.id.to_rufuel_gas_type_97:
	    	json = gasMap.get(97);
	    	break;
	    case R.id.to_rufuel_gas_type_0:
	    	json = gasMap.get(0);
	    	break;
	    }
	    if(type == 0 ){
		if(json != null){
		    float norm_price = json.getFloat("NORM_PRICE");
		    float discount_price = json.getFloat("DISCOUNT_PRICE");
		    // US symbols make the formatter write '.' as the decimal point, so Double.parseDouble
		    // can read its output back; countDis formats with the default locale and uses the
		    // result only for display.
		    DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		    String money = priceMoneyEt.getText().toString();
		    float m = Float.parseFloat(money);
		    // For 100 at NORM_PRICE 5.00 and DISCOUNT_PRICE 4.50: litres is 20.00, payable is
		    // 90.00 and saved is 10.00.
		    double litres = SystemUtils.divide(m, norm_price);
		    double payable = SystemUtils.multiply(litres,discount_price);
		    double saved = SystemUtils.subtract(m, payable);
		    String text = df.format(saved);
		    ((ToRefuelAct)getActivity()).addparams("norm_price", "￥"+m);
		    ((ToRefuelAct)getActivity()).addparams("discount_dec", "已省￥"+text);
		    doubles[0] = Double.parseDouble(df.format(payable));
		    doubles[1] = Double.parseDouble(df.format(litres));
		}else{
		    // Without a price row the full entered amount is payable and no savings text is
		    // recorded.
		    doubles[0] = Double.parseDouble(priceMoneyEt.getText().toString());
		    ((ToRefuelAct)getActivity()).addparams("discount_dec", null);
		}
	    }else{
		if(json != null){
		    float norm_price = json.getFloat("NORM_PRICE");
		    float discount_price = json.getFloat("DISCOUNT_PRICE");
		    DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		    String rise = riseEt.getText().toString();
		    float m = Float.parseFloat(rise);
		    // For 20 litres at NORM_PRICE 5.00 and DISCOUNT_PRICE 4.50: payable is 90.00, listTotal
		    // is 100.00 at list price, saved is 10.00.
		    double payable = SystemUtils.multiply(m, discount_price);
		    double listTotal = SystemUtils.multiply(m, norm_price);
		    double saved = SystemUtils.subtract(listTotal, payable);
		    String text = df.format(saved);
		    // This writes the field that goClearing sends as normPrice, which only works because
		    // goClearing resets it before calling here.
		    normPrice = df.format(listTotal);
		    ((ToRefuelAct)getActivity()).addparams("norm_price", "￥"+df.format(listTotal));
		    ((ToRefuelAct)getActivity()).addparams("discount_dec", "已省￥"+text);
		    doubles[0] = Double.parseDouble(df.format(payable));
		    doubles[1] = Double.parseDouble(rise);
		}else{
		    ((ToRefuelAct)getActivity()).addparams("discount_dec", null);
		}
	    }
	    }catch(Exception e){
		// Any failure leaves both slots at 0 and clears the two display params set on the
		// activity.
		e.printStackTrace();
		((ToRefuelAct)getActivity()).addparams("discount_dec", null);
		((ToRefuelAct)getActivity()).addparams("norm_price", null);
	    }
	    return doubles;
	}
	/**
	 * Picks the checked grade's row, sets gasType to that grade's label, then fills the three
	 * price views and remark for the current mode; with no grade checked the row stays null.
	 */
	private void countDis() {
		try{
			JSONObject json = null;
			switch (typeGroup.getCheckedRadioButtonId()) {
			case R.id.to_rufuel_gas_type_90:
			    json = gasMap.get(90);
			    gasType = "90汽油";
			    break;
			case R.id.to_rufuel_gas_type_93:
			    json = gasMap.get(93);
			    gasType = "93汽油";
			    break;
			case R.id.to_rufuel_gas_type_97:
			    json = gasMap.get(97);
			    gasType = "97汽油";
			    break;
			case R.id.to_rufuel_gas_type_0:
			    json = gasMap.get(0);
			    gasType = "0号柴油";
			    break;
			}
			if(json != null){
				
				float norm_price = json.getFloat("NORM_PRICE");
				float discount_price = json.getFloat("DISCOUNT_PRICE");
				if(currentType == 0){
					DecimalFormat df = new DecimalFormat("0.00");
					String money = priceMoneyEt.getText().toString();
					// An empty amount clears the figures and remark instead of parsing.
					if(money.length() == 0){
					    discount_price_tv.setText("");
					    normPriceTv.setText("");
					    discount_describe_tv.setText("");
					    remark = null;
					}else{
					    float m = Float.parseFloat(money);
					    SystemUtils.divide(m, discount_price);
					    double litres = SystemUtils.divide(m, norm_price);
					    double payable = SystemUtils.multiply(litres,discount_price);
					    double saved = SystemUtils.subtract(m, payable);
					    String text = df.format(saved);
					    discount_price_tv.setText("￥"+df.format(payable));
					    // The entered float is shown as is, so an entry of 100 shows as "￥100.0",
					    // unlike the two-decimal figures beside it.
					    normPriceTv.setText("￥"+m);
					    discount_describe_tv.setText("已省￥"+text);
					    remark ="已省￥"+text; 
					}
					normPriceTv.setVisibility(View.VISIBLE);
				}else{
					DecimalFormat df = new DecimalFormat("0.00");
					String rise = riseEt.getText().toString();
					if(rise.length() > 0){
					    float m = Float.parseFloat(rise);
					    double payable = SystemUtils.multiply(m, discount_price);
					    double listTotal = SystemUtils.multiply(m, norm_price);
					    double saved = SystemUtils.subtract(listTotal, payable);
					    String text = df.format(payable);
					    discount_price_tv.setText("￥"+text);
					    normPriceTv.setText("￥"+df.format(listTotal));
					    discount_describe_tv.setText("已省￥"+df.format(saved));
					    remark = "已省￥"+df.format(saved);
					}else{
					    discount_price_tv.setText("");
					    normPriceTv.setText("");
					    discount_describe_tv.setText("");
					    remark = null;
					}
					normPriceTv.setVisibility(View.VISIBLE);
				}
			}else{
			    // Without a price row, money mode shows the entered amount as the price with no
			    // list price, while litres mode cannot price at all and says so.
			    if(currentType == 0){
				String money = priceMoneyEt.getText().toString();
				discount_price_tv.setText("￥"+money);
				normPriceTv.setVisibility(View.GONE);
				discount_describe_tv.setText("");
				remark = null;
			    }else{
				discount_describe_tv.setText("未获取到价格请使用金额模式填写");
				normPriceTv.setVisibility(View.GONE);
				discount_price_tv.setText("");
				remark = null;
			    }
			}
			
		}catch(Exception e){
		    // Parse errors from partial input end here, leaving whatever the views showed before.
		    e.printStackTrace();
		}
			
	}
	/**
	 * Server replies arrive through handler, so this callback is left empty.
	 */
	@Override
	public void onCallback(Object... args) {
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the bound view fields once the fragment's view hierarchy is destroyed.
		ButterKnife.unbind(this);
	}

}
