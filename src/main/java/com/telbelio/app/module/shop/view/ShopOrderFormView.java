/*
 * An order form view that loads an order from the server and shows its goods, service station,
 * receiver, bonus and cost figures, and collects delivery method, pay method, invoice, note and
 * booking time for submission. refreshData posts a request, and the shared Handler parses each
 * JSON response and routes it by message code to onInit or to the shipping-fee branch. Both paths
 * rebuild the cost object and redraw the totals. The delivery choice decides the receiver: express
 * uses the stored user address, station uses the station record, and each new receiver may post a
 * fee request keyed by city. setInvoiceView must be called before data arrives, because onInit,
 * the invoice row tap and getOrderInfo all use that view.
 */
package com.telbelio.app.module.shop.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.DateUtils;
import com.telbelio.android.common.utils.DisplayUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.android.common.widget.popupwin.MyPopupWin;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.mine.activity.MineAddressAct;
import com.telbelio.app.module.mine.activity.MineAddressFormAct;
import com.telbelio.app.module.shop.activity.ShopOrderBonusListAct;
import com.telbelio.app.module.shop.activity.ShopOrderGoodsAct;
import com.telbelio.app.module.shop.pojo.GoodsInfo;
import com.telbelio.app.module.station.activity.StationDetailAct;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ShopOrderFormView extends FrameLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	/**
	 * Request code passed to ActivityHelper.toActForResult when the filled express receiver block
	 * is tapped to pick another address.
	 */
	public final static int ACT_REQ_CHANGE_RECEIVER = 1;
	public final static int ACT_RES_INVOICE = 2;
	
	private LinearLayout deliveryMethodLayout, shopOrderPayMethodLayOut;
    private RadioGroup deliveryMethodRadioGroupView;
    private RadioGroup payMethodRadioGroupView;
	private View goodView;
	private LinearLayout orderStationLayout;
	private FrameLayout deliveryExpressLayout, deliveryStationLayout;
	private FontAwesomeText orderGoodsSubTitleExpander, invoiceCheckView;
	private RelativeLayout deliveryExpressEmptyLayout, deliveryExpressOwnerLayout, invoiceTitleLayout,orderGoodsSubTitle1;
	private TextView deliverExpressReceiverNameView, deliverExpressReceiverPhoneView, deliverExpressReceiverAddressView;
	private TextView deliverStationReceiverNameView, deliverStationReceiverPhoneView, deliverStationReceiverAddressView;
	private ImageView orderStationImageView;
	private TextView orderStationNameView, orderStationPhoneView, orderStationAddressView, orderStationPriceView, orderStationItemNumView;
	private TextView invoiceTypeTextView, orderGoodsTitle;
	private OrderGoodsListView orderGoodsListView;
	private TextView orderCostGoodsView, orderCostServiceView, orderCostFreightView, orderCostBonusView, orderCostTotalView;
	
	private TextView orderBonusTipView, orderBonusInfoView, shopOrderFormDateIpnut;
	private Button orderBonusCancelBtn;
	
	private View orderBonusExpandView;
	
	private EditText orderNoteView;
	
	private InvoiceView invoiceView;
	
	private JSONArray bonusList;
	
	private JSONObject userAddress;
	
	
	private List<GoodsInfo> goodsList;
	private JSONObject cost;
	private ICallback costCallback;
	
	private String orderId;
	private JSONObject order;
	private JSONObject station;
	private int stationId;
	private ArrayList<Integer> itemList;
	/**
	 * Sent as-is in getOrderInfo, and it decides whether setUserAddress and setUserAddressEmpty
	 * rebuild the receiver.
	 */
	private int shippingServiceStation = 0; // 0:express 1:station
	/**
	 * Keyed by the receiver's CITY read as a string; a hit skips the fee request in setReceiver
	 * and lets setShippingFee redraw the cost.
	 */
	private Map<String, JSONObject> feeMap = new HashMap<String, JSONObject>();
	
	/**
	 * Delivery target sent with the order; it stays null when express delivery has no user address
	 * or station delivery has no station or order.
	 */
	private JSONObject receiver;
	/**
	 * Sent as afterPayment; the radio group that changes it is shown only while station delivery
	 * is selected.
	 */
	private int payMethod = 0;// 0:pay now 1:pay in station

	/**
	 * Set on each HttpReq so the handler can tell the init response from a shipping-fee response
	 * by msg.what.
	 */
	private static final int WHAT_INIT = 1;
	private static final int WHAT_SHIPPING_FEE = 2;
	
	/**
	 * Built on the first tap of the date field and reused after that.
	 */
	private MyPopupWin bespokeSelectorWin;
	
	public ShopOrderFormView(Context context) {
		super(context);
		initView();
	}
	
	public ShopOrderFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Inflates the layout into this view and keeps the view hidden until onInit succeeds, then
	 * caches the children and wires the click and check listeners to this object.
	 */
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.shop_order_form_view, this, true);
		setVisibility(View.GONE);
		deliveryMethodLayout = (LinearLayout) findViewById(R.id.shop_order_form_delivery_method);
		
		deliveryMethodRadioGroupView = (RadioGroup) findViewById(R.id.shop_order_form_delivery_method_group);
		deliveryMethodRadioGroupView.setOnCheckedChangeListener(this);
		
		payMethodRadioGroupView = (RadioGroup) findViewById(R.id.shop_order_form_pay_method_group);
		payMethodRadioGroupView.setOnCheckedChangeListener(this);
		
		deliveryExpressLayout = (FrameLayout) findViewById(R.id.shop_order_form_delivery_express);
		deliveryStationLayout = (FrameLayout) findViewById(R.id.shop_order_form_delivery_station);

		deliveryExpressEmptyLayout = (RelativeLayout)findViewById(R.id.shop_order_form_delivery_express_empty);
		deliveryExpressEmptyLayout.setOnClickListener(this);

		deliveryExpressOwnerLayout = (RelativeLayout)findViewById(R.id.shop_order_form_delivery_express_owner);
		deliveryExpressOwnerLayout.setOnClickListener(this);
		deliverExpressReceiverNameView = (TextView) findViewById(R.id.shop_order_form_delivery_express_receiver_name);
		deliverExpressReceiverPhoneView = (TextView) findViewById(R.id.shop_order_form_delivery_express_receiver_phone);
		deliverExpressReceiverAddressView = (TextView) findViewById(R.id.shop_order_form_delivery_express_address_name);
		
		deliverStationReceiverNameView = (TextView) findViewById(R.id.shop_order_form_delivery_station_receiver_name);
		deliverStationReceiverPhoneView = (TextView) findViewById(R.id.shop_order_form_delivery_station_receiver_phone);
		deliverStationReceiverAddressView = (TextView) findViewById(R.id.shop_order_form_delivery_station_address_name);
		
		shopOrderFormDateIpnut=(TextView)findViewById(R.id.shop_order_form_date_ipnut);
		shopOrderFormDateIpnut.setOnClickListener(this);
		
		
		invoiceTitleLayout = (RelativeLayout) findViewById(R.id.shop_order_form_invoice_title_layout);
		invoiceTitleLayout.setOnClickListener(this);
		invoiceTypeTextView = (TextView) findViewById(R.id.shop_order_form_invoice_text);

		goodView = findViewById(R.id.shop_good_view);
		goodView.setOnClickListener(this);
		orderGoodsTitle = (TextView) findViewById(R.id.shop_order_form_goods_title);
		orderGoodsSubTitle1 = (RelativeLayout) findViewById(R.id.shop_order_form_goods_subtitle_1);
		orderGoodsListView = (OrderGoodsListView) findViewById(R.id.shop_order_form_goods_list);
		
		orderStationLayout = (LinearLayout)findViewById(R.id.shop_order_form_station);
		orderStationLayout.setOnClickListener(this);
		shopOrderPayMethodLayOut=(LinearLayout)findViewById(R.id.shop_order_form_pay_method);
		orderStationImageView = (ImageView) findViewById(R.id.shop_order_form_station_img);

		// When the first value from DisplayUtils.getSizeDip is below 350, the station image is
		// forced to a 60 dp square; for example 320 takes the smaller image, while 360 keeps the
		// layout's own size.
		if(DisplayUtils.getSizeDip(getContext())[0] < 350){
			orderStationImageView.getLayoutParams().width = DisplayUtils.dip2px(getContext(), 60);
			orderStationImageView.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 60);
		}
		orderStationNameView = (TextView) findViewById(R.id.shop_order_form_station_name);
		orderStationAddressView = (TextView) findViewById(R.id.shop_order_form_station_address);
		orderStationPriceView = (TextView) findViewById(R.id.shop_order_form_station_price);
		orderStationPhoneView = (TextView) findViewById(R.id.shop_order_form_station_phont_1);
		orderStationItemNumView = (TextView) findViewById(R.id.shop_order_form_station_item_num);
		
		orderNoteView = (EditText) findViewById(R.id.shop_order_form_note_text);
		
		orderBonusExpandView = findViewById(R.id.shop_order_form_bonus_expand);
		orderBonusExpandView.setOnClickListener(this);
		orderBonusTipView = (TextView) findViewById(R.id.shop_order_form_bonus_tip);
		orderBonusInfoView = (TextView) findViewById(R.id.shop_order_form_bonus_info);
		orderBonusCancelBtn = (Button) findViewById(R.id.shop_order_form_bonus_cancel);
		orderBonusCancelBtn.setOnClickListener(this);
		// The cancel button starts hidden even though taps on it are already wired.
		orderBonusCancelBtn.setVisibility(GONE);
		orderCostGoodsView = (TextView) findViewById(R.id.shop_order_form_cost_goods);
		orderCostServiceView = (TextView) findViewById(R.id.shop_order_form_cost_service);

		orderCostFreightView = (TextView) findViewById(R.id.shop_order_form_cost_freight);
		orderCostBonusView = (TextView) findViewById(R.id.shop_order_form_cost_bonus);
		orderCostTotalView = (TextView) findViewById(R.id.shop_order_form_cost_total);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch(msg.what){
				case WHAT_INIT :
					onInit(jo);
					break;
				case WHAT_SHIPPING_FEE : 
					 // The cost is rebuilt only when the reply reports success and carries a
					 // result object; any other reply leaves the old totals on screen without a
					 // message.
					 if (jo.getBooleanValue("success")) {
			                JSONObject result = jo.getJSONObject("result");
			                if (null != result) {
			                	setCostInfo(result);
								// setCostInfo only replaces the cost field, so setCost is needed
								// to redraw the amounts and notify the callback.
								setCost(cost);	
			                }
			            } 
					break;
			}
		}
	};
	
	/**
	 * Stores orderId first, because later fee requests and the bonus list screen reuse it, then
	 * posts without caching and with a loading mask.
	 */
	public void refreshData(String orderId){
		this.orderId = orderId;
		String url = EnvMgr.getAppCtx() + "/OrderAction/auth/FormOrder.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("emm", LogMgr.getInstance(getContext()).getModelPath("订单详情"));
		HttpReq req = new HttpReq(url, params);
		req.setWhat(WHAT_INIT);
		req.setShouldCache(false);
		req.setShowMask(true);
		HttpUtils.post(getContext(), req, handler);
	}
	
	/**
	 * On success, fills the address, invoice data, goods list, station, cost and bonus, then shows
	 * the view; on failure, toasts the server's msg and stays hidden. order must be assigned
	 * before setStation, which reads SERVICE_AMOUNT from it.
	 */
	private void onInit(JSONObject jo){
		if (jo.getBooleanValue("success")) {
			JSONObject result = jo.getJSONObject("result");
			order = result.getJSONObject("order");
			userAddress = result.getJSONObject("address");
			// With the initial express mode this builds a receiver from the address, and
			// setStation below may replace it.
			setUserAddress(userAddress);
			invoiceView.setDatas(result);
			
			goodsList = new ArrayList<GoodsInfo>();
			JSONArray goodsArr = order.getJSONArray("GOODSLIST");
			// Sums GOODS_NUMBER over the lines; for example, lines with 2 and 3 items give a count
			// of 5 for a two-entry list. A missing GOODSLIST gives an empty list and 0.
			int goodsNum = 0;
			if(goodsArr != null){
				for(int i = 0 ; i < goodsArr.size(); i ++){
					JSONObject obj = goodsArr.getJSONObject(i);
					GoodsInfo goods = new GoodsInfo();
					int num = obj.getIntValue("GOODS_NUMBER");
					goods.setGoodsId(obj.getString("GOODS_ID"));
					goods.setImage(obj.getString("IMG"));
					goods.setName(obj.getString("GOODS_NAME"));
					goods.setPrice(obj.getDoubleValue("GOODS_PRICE"));
					goods.setOrigPrice(obj.getDoubleValue("marketPrice"));
					goods.setServiceItemId(obj.getIntValue("SERVICE_ITEM_ID"));
					goods.setServiceItemName(obj.getString("SERVICE_ITEM_NAME"));
					goods.setServiceItemCost(obj.getFloatValue("SERVICE_PRICE"));
					goods.setSaleNum(num + "");
					goodsList.add(goods);
					goodsNum += num;
				}
			}	
			// The pattern always shows two decimals after the currency sign; for example, 12.5
			// becomes "￥12.50".
			DecimalFormat df = new DecimalFormat("￥0.00");
			float amount = order.getFloatValue("GOODS_AMOUNT");
			orderGoodsListView.setDatas(goodsList, df.format(amount), goodsNum);
			setStation(order.getJSONObject("STATION"));
			orderStationItemNumView.setText(order.getString("SERVICE_ITEM_COUNT"));
			orderGoodsTitle.setText(order.getString("CAR_NAME"));
			stationId = order.getIntValue("SERVICE_ID");		
	        String itemListStr = order.getString("ITEMLIST");
	        // ITEMLIST is a JSON array of integers such as "[3,7]". A blank value leaves itemList
	        // as it was, which is null on first load, so the station tap then sends no items.
	        if (StringUtils.isNotBlank(itemListStr)) {
	        	itemList = (ArrayList<Integer>) (JSONArray.parseArray(itemListStr, Integer.class));
	        }
			setCostInfo(order);
			setCost(cost);			
			// setCostInfo always stores DISCOUNT_AMOUNT, using 0 when the order lacks it, so this
			// read always finds a value.
			setOrderBonus(order.getJSONArray("BONUSLIST"), df.format(cost.getFloat("DISCOUNT_AMOUNT")));
			setVisibility(VISIBLE);
		} else {
			Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces cost with a fresh object holding only these five amounts, with 0 for any missing
	 * key. It does not redraw; callers follow it with setCost.
	 */
	private void setCostInfo(JSONObject jo) {
		cost = new JSONObject();
		cost.put("DISCOUNT_AMOUNT", jo.getFloatValue("DISCOUNT_AMOUNT"));
		cost.put("GOODS_AMOUNT", jo.getFloatValue("GOODS_AMOUNT"));
		cost.put("FREIGHT_AMOUNT", jo.getFloatValue("FREIGHT_AMOUNT"));
		cost.put("SERVICE_AMOUNT", jo.getFloatValue("SERVICE_AMOUNT"));
		cost.put("PAID_AMOUNT", jo.getFloatValue("PAID_AMOUNT"));
	}
	
	/**
	 * Requires a non-null receiver. It redraws the current cost only when feeMap has an entry for
	 * the receiver's city; otherwise nothing changes.
	 */
	private void setShippingFee(){
		String cityId = receiver.getString("CITY");
		JSONObject fee = feeMap.get(cityId);
		if(fee != null){
			if(cost == null){
				cost = new JSONObject();
			}
			setCost(cost);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == deliveryExpressOwnerLayout){
			Bundle bundle = new Bundle();
			bundle.putInt("formShop", 2);
			ActivityHelper.toActForResult((Activity)getContext(), MineAddressAct.class, bundle, ACT_REQ_CHANGE_RECEIVER);
		} else if (v == invoiceTitleLayout) {
			invoiceView.showView();
		} else if (v == deliveryExpressEmptyLayout) {
			// Opens the new-address form with request code 10500 when no address is on file.
			ActivityHelper.toActForResult((Activity) getContext(), MineAddressFormAct.class, null, 10500);
		} else if (v == orderBonusExpandView){
			LogMgr.getInstance(getContext()).logClientInfo("ShopOrderFormView_orderBonusExpandView");
			Bundle bundle = new Bundle();
			bundle.putString("orderId", orderId);
			// The current bonus list is passed as JSON only when one is set, so the list screen
			// gets just the order id on first open.
			if(bonusList != null){
				bundle.putString("bonusList", bonusList.toJSONString());
			}
			ActivityHelper.toActForResult((Activity)getContext(), ShopOrderBonusListAct.class, bundle, 10001);
		} else if (v == orderBonusCancelBtn){
			// Clearing the list makes setOrderBonus show the empty-state text and ignore the empty
			// bonus string.
			setOrderBonus(null, "");
		} else if (v == goodView) {
			// Opens the goods screen only when at least one goods line was loaded; it passes the
			// list serialized as a JSON array.
			if(goodsList != null && goodsList.size() > 0){
				Bundle bundle = new Bundle();
				bundle.putString("data", JSONArray.toJSONString(goodsList));
				ActivityHelper.toAct((Activity)getContext(), ShopOrderGoodsAct.class, bundle);
			}
		} else if(v == orderStationLayout) {
			Bundle bundle = new Bundle();
			// The station id travels as text under "cuid" with type 1, plus the service item ids
			// when ITEMLIST supplied them.
			bundle.putString("cuid", stationId + "");
			bundle.putInt("type", 1);
			if(itemList != null){
				bundle.putIntegerArrayList("items", itemList);
			}
			ActivityHelper.toAct((Activity) getContext(), StationDetailAct.class, bundle);
		}else if (v==shopOrderFormDateIpnut){
			toBespoke();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(group == deliveryMethodRadioGroupView){
			setDeliveryMethod(checkedId);
		}
		if(group == payMethodRadioGroupView){
			setPayMethod(checkedId);
		}
	}
	
	/**
	 * Shows only the payee text; the invoice sent with the order comes from
	 * invoiceView.getInvoiceInfo, not from this label.
	 */
	public void setInvoiceInfo(JSONObject invoice) {
		String text = invoice.getString("INV_PAYEE");
		invoiceTypeTextView.setText(text);
	}

	/**
	 * Switches the visible receiver block, shows the pay method group only for station delivery,
	 * records the mode, and rebuilds the receiver from the matching source. An id matching neither
	 * case changes nothing but the log and the check.
	 */
	private void setDeliveryMethod(int id){
		switch (id) {
		case R.id.shop_order_form_delivery_method_express:
			deliveryExpressLayout.setVisibility(VISIBLE);
			deliveryStationLayout.setVisibility(GONE);
			payMethodRadioGroupView.setVisibility(GONE);
			shippingServiceStation = 0;
			setReceiverByUser();
			break;
		case R.id.shop_order_form_delivery_method_station:
			deliveryStationLayout.setVisibility(VISIBLE);
			payMethodRadioGroupView.setVisibility(VISIBLE);
			deliveryExpressLayout.setVisibility(GONE);
			shippingServiceStation = 1;
			setReceiverByStation();
			break;
		}
		LogMgr.getInstance(getContext()).logClientInfo("ShopOrderFormView_setDeliveryMethod");
		// Keeps the group in step when setStation calls this directly; when the call comes from
		// the listener, the id is already the checked one.
		deliveryMethodRadioGroupView.check(id);
	}
	
	/**
	 * Ids other than the two pay options leave payMethod unchanged.
	 */
	private void setPayMethod(int id){
		switch (id) {
		case R.id.shop_order_form_pay_now:
			payMethod = 0;
			break;
		case R.id.shop_order_form_pay_in_station:
			payMethod = 1;
			break;
		}
		LogMgr.getInstance(getContext()).logClientInfo("ShopOrderFormView_setDeliveryMethod");
		payMethodRadioGroupView.check(id);
	}
	
	/**
	 * Copies the user address into a new receiver object. With no address, setReceiver gets null
	 * and the receiver is cleared without a request.
	 */
	private void setReceiverByUser(){
		JSONObject receiver = null;
		if(userAddress != null){
			receiver = new JSONObject();
			receiver.put("ADDRESSID", userAddress.getIntValue("ADDRESSID"));
			// A nonzero ADDRESS_ID overrides ADDRESSID; for example, ADDRESSID 5 with ADDRESS_ID
			// 42 sends 42, while ADDRESS_ID 0 keeps 5.
			if(userAddress.getIntValue("ADDRESS_ID") != 0)
				receiver.put("ADDRESSID", userAddress.getIntValue("ADDRESS_ID"));
			receiver.put("CONSIGNEE", userAddress.getString("CONSIGNEE"));
			receiver.put("ADDRESS", userAddress.getString("ADDRESS"));
			receiver.put("CITY", userAddress.getIntValue("CITY"));
			receiver.put("DISTRICT", userAddress.getIntValue("DISTRICT"));
			receiver.put("MOBILE", userAddress.getString("MOBILE"));
			receiver.put("ZIPCODE", userAddress.getString("ZIPCODE"));
			// The string concatenation makes these two fields always strings, so a missing value
			// is stored as the text "null".
			receiver.put("SIGN_BUILDING",userAddress.getString("SIGN_BUILDING")+"");
			receiver.put("BEST_TIME", userAddress.getString("BEST_TIME")+"");
		}
		setReceiver(receiver);
	}
	
	/**
	 * Needs both station and order. The field is assigned before setShippingFee because that
	 * method reads it; setReceiver then repeats the city lookup and may post a fee request.
	 * Station receivers carry no ADDRESSID or ZIPCODE.
	 */
	private void setReceiverByStation(){
		JSONObject receiver = null;
		if(station != null && order != null){
			receiver = new JSONObject();
			receiver.put("CONSIGNEE", station.getString("SERVICE_NAME"));
			receiver.put("ADDRESS", station.getString("SERVICE_ADDRESS"));
			receiver.put("CITY", station.getIntValue("CITY_ID"));
			receiver.put("DISTRICT", station.getIntValue("DISTRICT_ID"));
			receiver.put("MOBILE", station.getString("SERVICE_PHONE"));
		}
		this.receiver = receiver;
		if(this.receiver != null)
			setShippingFee();
		setReceiver(receiver);
	}
	
	/**
	 * The total shown is the server's PAID_AMOUNT, not a sum of the parts, clamped at zero and
	 * stored as ORDER_AMOUNT; for example, -3.5 displays "0.00". The callback receives the
	 * formatted total, such as "128.50" for 128.5.
	 */
	private void setCost(JSONObject cost){
		this.cost = cost;
		float goods = cost.getFloatValue("GOODS_AMOUNT");
		float service = cost.getFloatValue("SERVICE_AMOUNT");
		float freight = cost.getFloatValue("FREIGHT_AMOUNT");
		float bonus = cost.getFloatValue("DISCOUNT_AMOUNT");
		float total = cost.getFloatValue("PAID_AMOUNT");
		if(total < 0)
			total = 0;
		this.cost.put("ORDER_AMOUNT", total);
		DecimalFormat df = new DecimalFormat("0.00");
		orderCostGoodsView.setText(df.format(goods) );
		orderCostServiceView.setText(df.format(service));

		orderCostFreightView.setText(df.format(freight));
		orderCostBonusView.setText(df.format(bonus));
		orderCostTotalView.setText(df.format(total));
		
		if(costCallback != null){
			costCallback.onCallback(df.format(total));
		}
	}
	/**
	 * The nested "userAddress" object when present, else the object itself, replaces the stored
	 * address. The receiver is rebuilt only while express delivery is selected.
	 */
	public void setUserAddress(JSONObject obj) {
		if (obj != null) {
			deliverExpressReceiverNameView.setText(obj.getString("CONSIGNEE"));
			deliverExpressReceiverPhoneView.setText(obj.getString("MOBILE"));
			deliverExpressReceiverAddressView.setText(obj.getString("ADDRESS"));
			deliveryExpressEmptyLayout.setVisibility(View.GONE);
			deliveryExpressOwnerLayout.setVisibility(View.VISIBLE);
			JSONObject jo=obj.getJSONObject("userAddress");
			if(jo!=null){
				userAddress = jo;
			} else {
				userAddress = obj;
			}
		} else {
			deliveryExpressEmptyLayout.setVisibility(View.VISIBLE);
			deliveryExpressOwnerLayout.setVisibility(View.GONE);
		}
		if(shippingServiceStation == 0){
			setReceiverByUser();
		}
	}
	
	/**
	 * Unlike setUserAddress, the object is stored as given, without looking for a nested
	 * userAddress.
	 */
	public void setUserAddressEmpty(JSONObject obj) {
		if (obj != null) {
			deliverExpressReceiverNameView.setText(obj.getString("CONSIGNEE"));
			deliverExpressReceiverPhoneView.setText(obj.getString("MOBILE"));
			deliverExpressReceiverAddressView.setText(obj.getString("ADDRESS"));
			deliveryExpressEmptyLayout.setVisibility(View.GONE);
			deliveryExpressOwnerLayout.setVisibility(View.VISIBLE);
			userAddress=obj;
		} else {
			deliveryExpressEmptyLayout.setVisibility(View.VISIBLE);
			deliveryExpressOwnerLayout.setVisibility(View.GONE); 
		}
		
		if(shippingServiceStation == 0) {
			setReceiverByUser();
		}
	}

	/**
	 * A null receiver only clears the field. Otherwise the city is read as a string for the cache
	 * lookup and as an int for the request, so a missing CITY is sent as "0". The reply lands in
	 * the WHAT_SHIPPING_FEE branch.
	 */
	private void setReceiver(JSONObject receiver){
		this.receiver = receiver;
		if(this.receiver != null){
			String CITYID = this.receiver.getString("CITY");
			JSONObject fee = feeMap.get(CITYID);	
			if(fee == null){
				String url = EnvMgr.getAppCtx() + "/OrderAction/auth/modifyOrder.do";
				Map<String, String> params = new HashMap<String, String>();
				params.put("orderId", orderId + "");
				params.put("cityId", this.receiver.getIntValue("CITY") + "");
				params.put("emm", LogMgr.getInstance(getContext()).getModelPath("更换收货地址"));
				HttpReq req = new HttpReq(url, params);
				req.setWhat(WHAT_SHIPPING_FEE);
				req.setMaskText("");
				req.setShouldCache(false);
				HttpUtils.post(getContext(), req, handler);	
			} else {
				setShippingFee();
			}
		}
	}
	
	/**
	 * A present station shows the station block, hides the delivery selector and forces station
	 * delivery; a null one hides the station, pay method and selector blocks and forces express.
	 * order must already be set.
	 */
	private void setStation(JSONObject data){
		station = data;
		if(station != null){
			deliverStationReceiverNameView.setText(station.getString("SERVICE_NAME"));
			deliverStationReceiverPhoneView.setText(station.getString("SERVICE_PHONE"));
			deliverStationReceiverAddressView.setText(station.getString("SERVICE_ADDRESS"));
			String imgSrc = station.getString("IMG");
		
			// Relative image paths get the image server prefix, while values starting with "http"
			// are used unchanged.
			if(StringUtils.isNotBlank(imgSrc) && !imgSrc.startsWith("http"))
				imgSrc = EnvMgr.getImageServerCtx() + imgSrc;
			ImageReq req = new ImageReq(orderStationImageView, imgSrc);
			ImageUtils.get(getContext(), req);
			
			orderStationNameView.setText(station.getString("SERVICE_NAME"));
			orderStationAddressView.setText(station.getString("SERVICE_ADDRESS"));
			orderStationPhoneView.setText(station.getString("SERVICE_PHONE"));
			DecimalFormat df = new DecimalFormat("0.00");
			orderStationPriceView.setText(df.format(order.getFloatValue("SERVICE_AMOUNT")));
			orderStationLayout.setVisibility(VISIBLE);
			deliveryMethodLayout.setVisibility(GONE);
			setDeliveryMethod(R.id.shop_order_form_delivery_method_station);
		}else{
			orderStationLayout.setVisibility(GONE);
			shopOrderPayMethodLayOut.setVisibility(GONE);
			deliveryMethodLayout.setVisibility(GONE);
			setDeliveryMethod(R.id.shop_order_form_delivery_method_express);
		}
		// Station delivery uses the station receiver only when no user address exists; otherwise
		// the user address wins. This rebuild follows the one setDeliveryMethod just made, so a
		// second fee request may be posted.
		if(shippingServiceStation == 1 && userAddress == null){
			setReceiverByStation();
		}else{
			setReceiverByUser();
		}
	}
	
	/**
	 * Builds the submission payload from the current state; the local order shadows the field.
	 * receiver may be null, and invoiceView must have been set.
	 */
	public JSONObject getOrderInfo(){
		JSONObject order = new JSONObject();
		order.put("shippingServiceStation", shippingServiceStation);
		order.put("receiver", receiver);
		order.put("invoice", invoiceView.getInvoiceInfo());
		order.put("note", orderNoteView.getText().toString());
		order.put("afterPayment", payMethod);
		// The date text must be in the "yyyy-MM-dd HH:mm:ss" pattern. It is sent as whole seconds,
		// e.g. 1,500,000,123,456 ms becomes "1500000123". No date chosen yet sends "".
		String date = shopOrderFormDateIpnut.getText().toString();
		order.put("bespokeTime", StringUtils.isBlank(date) ? "" : (DateUtils.getDate(date, "yyyy-MM-dd HH:mm:ss").getTime()/1000)+"");
		return order;
	}
	
	public int getPayMehtod(){
		return payMethod;
	}
	
	public JSONArray getBonusList(){
		return bonusList;
	}
	
	/**
	 * A null or empty list shows the empty-state string in the theme colour and clears the tip;
	 * otherwise the given bonus text is shown in red. The stored list is what getBonusList returns
	 * and what the bonus screen receives.
	 */
	public void setOrderBonus(JSONArray bonusList, String bonus){	
		this.bonusList = bonusList;
		if(bonusList == null || bonusList.isEmpty()){
			orderBonusInfoView.setTextColor(getResources().getColor(R.color.theme_font));
			orderBonusInfoView.setText(getResources().getString(R.string.shop_order_form_bonus_empty));
			orderBonusTipView.setText("");

		}else{
			orderBonusInfoView.setTextColor(getResources().getColor(R.color.main_red));
			orderBonusInfoView.setText(bonus);
		}
	}

	public void setInvoiceView(InvoiceView invoiceView) {
		this.invoiceView = invoiceView;
	}

	public void setCostCallback(ICallback costCallback) {
		this.costCallback = costCallback;
	}
	/**
	 * The popup is sized to the first value from DisplayUtils.getSizePx minus 100 px, for example
	 * 1080 gives 980, with content height. OK writes the picked string straight into the date
	 * field that getOrderInfo parses; both buttons dismiss the popup.
	 */
	private void toBespoke() {
        if (bespokeSelectorWin == null) {
	        bespokeSelectorWin = new MyPopupWin(getContext());
	        OrderBespokeSelectorWinView contentView = new OrderBespokeSelectorWinView(getContext());
	        contentView.setOnOkListener(new ICallback() {
				@Override
				public void onCallback(Object... objects) {
					String bespokeTime = (String) objects[0];
					shopOrderFormDateIpnut.setText(bespokeTime);
					bespokeSelectorWin.dismiss();
				}
			});
	        contentView.setOnCancelListener(new ICallback() {
				@Override
				public void onCallback(Object... objects) {
					bespokeSelectorWin.dismiss();
				}
			});
	        int[] size = DisplayUtils.getSizePx(getContext());
	        int width = size[0];
	        bespokeSelectorWin.setWidth(width - 100);
	        bespokeSelectorWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	        bespokeSelectorWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.com_border));
	        bespokeSelectorWin.setContentView(contentView);
        }
        // Each tap shows the same popup centred over this view's window, so the picker keeps its
        // earlier state.
        bespokeSelectorWin.showAtLocation(this, Gravity.CENTER, 0, 0);
	}
}
