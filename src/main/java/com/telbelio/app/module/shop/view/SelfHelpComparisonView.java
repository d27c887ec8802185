/*
 * Compares the cost of self-help maintenance with a 4S shop for the car held by MainApp's car
 * manager. Construction fires the first request. Its mileage-details handler keeps only
 * recommended items, joins the first group's item names with "+" into both text views and passes
 * their ids to getSelfPrice. The price handler fills both costs, the saving and its percentage,
 * finishes the host activity when no goods are on sale, and shows a dialog when the reply carries
 * DIALOG. The dialog's right button opens station selection for a result, so the view must sit in
 * an Activity and a car must be set before it is built.
 */
package com.telbelio.app.module.shop.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.module.shop.activity.ShopSelfHelpStationAct;
import com.telbelio.app.view.dialog.AdverDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SelfHelpComparisonView extends FrameLayout {
	/**
	 * Kept from the constructor and used for inflating, for the request mask and for the dialog;
	 * the Activity casts use getContext instead.
	 */
	private Context context;

	private ImageView indexMileCarLogoImg;
	private TextView indexMileCarCnName;

	private TextView telbelioSelfHelpInfors; // 自助保养包含的项目
	private TextView fourSSelfHelpInfors; // 4S店自助保养包含的项目
	private TextView telbelioCostText; // 保养费用
	private TextView fourSCostText; // 4S保养费用

	private TextView saveCostText; // 节省费用
	private TextView saveCostPrecent; // 节省百分比

	private Button comparisonBookButton;

	private LinearLayout sayHelloToExpertLinearlayout;

	/**
	 * Sent as the type parameter of the price request; nothing in this class changes it from 0.
	 */
	private int maintainType = 0;
	private JSONObject stationInfo;// 4S店信息
	private JSONArray goodsList;// 商品列表
	private JSONObject dialogData;
	private DialogReq dlgReq;

	private JSMgr jsMgr;

	/**
	 * A pull-down runs doRefresh, which is empty, and a pull-up does nothing.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			doRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};

	public SelfHelpComparisonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SelfHelpComparisonView(Context context) {
		this(context, null);
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.index_slef_help_comparison, this);
		
		jsMgr = new JSMgr(getContext());

		indexMileCarLogoImg = (ImageView) findViewById(R.id.indexMileCarLogoImg);
		indexMileCarCnName = (TextView) findViewById(R.id.indexMileCarCnName);

		telbelioSelfHelpInfors = (TextView) findViewById(R.id.telbelioSelfHelpInfors);
		fourSSelfHelpInfors = (TextView) findViewById(R.id.fourSSelfHelpInfors);
		telbelioCostText = (TextView) findViewById(R.id.telbelioCostText);
		fourSCostText = (TextView) findViewById(R.id.fourSCostText);

		saveCostText = (TextView) findViewById(R.id.saveCostText);
		saveCostPrecent = (TextView) findViewById(R.id.saveCostPrecent);

		comparisonBookButton = (Button) findViewById(R.id.comparisonBookButton);

		sayHelloToExpertLinearlayout = (LinearLayout) findViewById(R.id.sayHelloToExpertLinearlayout);

		// Called during construction, so getCarInfo must already return a car here; it is
		// dereferenced without a check.
		setComparsionCarIndexInfor();

		comparisonBookButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				JSONObject jo = new JSONObject();
				jo.put("TITLE", "我要保养");
				jo.put("EXPLAIN", "一键获得最专业的养车方案");
				jo.put("IMG", "home_self_img");
				jo.put("PATH", "com.telbelio.app.module.shop.activity.ShopSelfHelpAct");
				// The target screen gets SELECTCAR=true and the car's total km, for example
				// km=52000, appended to its parameters.
				jo.put("PARAMS", "SELECTCAR=true&km=" + MainApp.getCarMgr().getCarInfo().getAllKm());
				jsMgr.toAct("com.telbelio.app.module.shop.activity.ShopSelfHelpAct", jo);
			}
		});

		sayHelloToExpertLinearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject jo = new JSONObject();
				jo.put("TITLE", "养车顾问");
				jo.put("PARAMS", "title=养车顾问");
				// The advisor page is a web page on the image server host, opened through the same
				// toAct call as native screens.
				jsMgr.toAct(EnvMgr.getImageServerCtx() + "/maintenanceExpert/src/index.html#/activity", jo);

			}
		});
	}

	private void doRefresh() {

	}

	private void setComparsionCarIndexInfor() {
		CarInfo carInfo = MainApp.getCarMgr().getCarInfo();

		// The mileage sent is the car's total km, as text.
		String nextkm = String.valueOf(MainApp.getCarMgr().getCarInfo().getAllKm());
		// 自助保养
		String url = EnvMgr.getAppCtx() + "/SelfHelpAction/getMaintainMileageDetails.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("carId", carInfo.getCuid());
		params.put("mileage", nextkm);
		HttpReq req = new HttpReq(url, params);
		req.setMaskContext(context);
		HttpUtils.get(context, req, indexSelfHelpInforHandler);

		String img = carInfo.getImg();
		// Relative image paths get the image server prefix, so "car/a.png" becomes that host plus
		// "/car/a.png"; http and https URLs and blank values pass through unchanged.
		if (StringUtils.isNotBlank(img) && !img.startsWith("http")) {
			img = EnvMgr.getImageServerCtx() + "/" + img;
		}

		ImageReq reqCar = new ImageReq(indexMileCarLogoImg, img);
		// If the logo fails to load, index_clogn is shown instead.
		reqCar.setFailedBitmap(R.drawable.index_clogn);
		ImageUtils.get(getContext(), reqCar);

		indexMileCarCnName.setText(carInfo.getBrandName() + " " + carInfo.getTypeName());
	}

	// 展示自助保养的数据
	private Handler indexSelfHelpInforHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			if (jo.getBooleanValue("success")) {
				JSONObject obj = jo.getJSONObject("result");
				JSONArray result = obj.getJSONArray("items");
				JSONArray recommendGroups = null; // 只保留推荐项目的分组数据
				if (result != null) {
					// formatData keeps every group but only its recommended items, so a group can
					// come back with an empty items list.
					recommendGroups = formatData(result);

				}
				String hint = obj.getString("hint");

				try {
					// Only the first group is used. Names are joined with a trailing "+" that the
					// substring drops, so items A and B show as "A+B". A null or empty group list
					// throws and is caught, leaving the texts unset.
					JSONArray helpInfors = (JSONArray) ((JSONObject) recommendGroups.get(0)).get("items");
					String infors = "";
					ArrayList<Integer> itemIdList = new ArrayList<Integer>();
					for (Object helpInfor : helpInfors) {
						JSONObject helpInforObj = (JSONObject) helpInfor;
						infors += helpInforObj.getString("itemName") + "+";
						itemIdList.add(helpInforObj.getInteger("itemID"));
					}
					// Sent before the texts are set, so an empty first group still requests prices
					// with no ids even though its substring then throws.
					getSelfPrice(itemIdList);
					telbelioSelfHelpInfors.setText(infors.substring(0, infors.length() - 1));
					fourSSelfHelpInfors.setText(infors.substring(0, infors.length() - 1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 格式化保养数据
	private JSONArray formatData(JSONArray json) {
		JSONArray ja = new JSONArray();
		if (json != null) {
			// A null array yields an empty one; each element is rebuilt by formatDataTow in the
			// same order.
			for (int i = 0; i < json.size(); i++) {
				JSONObject jo = json.getJSONObject(i);
				ja.add(formatDataTow(jo));

			}
			return ja;
		} else {
			return ja;
		}
	}

	// 只保留分组中推荐的项目
	private JSONObject formatDataTow(JSONObject jo) {
		// group is copied as it is, and each entry must carry an items array, since size() is
		// called on it.
		JSONObject group = jo.getJSONObject("group");
		JSONArray items = jo.getJSONArray("items");
		JSONArray it = new JSONArray();
		for (int j = 0; j < items.size(); j++) {
			JSONObject o = items.getJSONObject(j);

			// getBooleanValue yields false when recommend is missing, so such items are dropped.
			boolean canUse = o.getBooleanValue("recommend");
			if (canUse) {
				it.add(o);
			}

		}
		JSONObject newJson = new JSONObject();
		newJson.put("group", group);
		newJson.put("items", it);
		return newJson;
	}

	// 推荐方案
	public void getSelfPrice(ArrayList<Integer> itemIdList) {
		CarInfo car = MainApp.getCarMgr().getCarInfo();
		if (car != null) {
			String url = EnvMgr.getAppCtx() + "/SelfHelpAction/getSelfHelpProject.do";
			Map<String, String> params = new HashMap<String, String>();
			LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
			// City and coordinates are sent only when a location is known, with coordinates as
			// "longitude,latitude".
			if (locationInfo != null) {
				params.put("cityName", locationInfo.getCityName());
				params.put("locationInfo", locationInfo.getLongitude() + "," + locationInfo.getLatitude());
			}
			params.put("carId", car.getCuid());
			// The ids are joined with commas, so [3, 7] becomes "3,7"; an empty list gives an
			// empty string.
			params.put("itemIdList", StringUtils.join(itemIdList, ","));
			params.put("type", maintainType + "");
			HttpReq req = new HttpReq(url, params);
			req.setShowMask(true);
			HttpUtils.get(getContext(), req, selfHelpPriceHandler);

		} else {
			Toast.makeText(getContext(), "还未设定车型！", Toast.LENGTH_LONG).show();
		}
	}

	private Handler selfHelpPriceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			if (jo.getBooleanValue("success")) {
				JSONObject result = jo.getJSONObject("result");
				if (result != null) {
					goodsList = result.getJSONArray("goodsList");
					// With no goods the user is told so and the host activity is closed, which
					// needs the context to be an Activity.
					if (goodsList == null || goodsList.isEmpty()) {
						Toast.makeText(getContext(), MainApp.getStringMgr().get("ShopListView.zwspsp", "暂无适配商品在售！"), Toast.LENGTH_LONG)
								.show();
						((Activity) getContext()).finish();
						return;
					}

					stationInfo = result.getJSONObject("stationInfo");

					String message = result.getString("message");
					JSONObject costJson = result.getJSONObject("COST");
					if (costJson != null) {
						float telbelioPrice = costJson.getFloatValue("orderAmount");
						float fourSPrice = costJson.getFloatValue("ssssOrderAmount");
						// DecimalFormat "0.00" always shows two decimals, so 299.5 reads "299.50".
						telbelioCostText.setText(new DecimalFormat("0.00").format(telbelioPrice));
						// Savings ratio against the 4S price. For example, 300 and 400 give a
						// saving of 100, shown as "省￥100.00", and a ratio of 0.25, shown as "25%".
						// Without a 4S price the ratio shows as "0%".
						Float precent = fourSPrice == 0 ? 0f : (fourSPrice - telbelioPrice) / fourSPrice;
						fourSCostText.setText(new DecimalFormat("0.00").format(fourSPrice));
						saveCostText.setText(new DecimalFormat("省￥0.00").format(fourSPrice - telbelioPrice));
						saveCostPrecent.setText(new DecimalFormat("0%").format(precent));
					}

					// Shown only when the reply includes DIALOG, and its BODY is replaced with a
					// fixed prompt to pick a service shop.
					dialogData = result.getJSONObject("DIALOG");
					if (dialogData != null) {
						dialogData.put("BODY", "您没有选择服务店，请选选择服务店.");
						showDialog(dialogData);
					}
				}
			} else {
				Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_LONG).show();
			}
		}
	};

	private void showDialog(JSONObject obj) {
		String title = obj.getString("TITLE");
		String body = obj.getString("BODY");
		String LText = obj.getString("LTEXT");
		String RText = obj.getString("RTEXT");
		String LClick = obj.getString("LClick");
		String RClick = obj.getString("RClick");

		AdverDialog dialog = new AdverDialog(getContext());
		dialog.setContent(body);
		dialog.setTitle(title);
		// The right button opens station selection and then closes the dialog through dlgReq.
		dialog.setRightBtn(RText, new OnClickListener() {

			@Override
			public void onClick(View v) {
				setectStation();
				if (dlgReq != null) {
					dlgReq.dismiss();
				}
			}
		});
		// Kept in a field so the right-button listener, created before it, can dismiss the dialog.
		dlgReq = new DialogReq(dialog);
		DialogUtils.showDialog(context, dlgReq);
	}

	private void setectStation() {
		Bundle bundle = new Bundle();
		// Request code 12 returns the chosen station to the host activity's onActivityResult, not
		// to this view.
		ActivityHelper.toActForResult((Activity) getContext(), ShopSelfHelpStationAct.class, bundle, 12);
	}
}
