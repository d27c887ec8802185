/*
 * Fetches the brands into a pinyin-indexed list, then the chosen brand's models into a plain list
 * shown in its place, and posts the picked model to be saved. All three requests share one handler
 * and are told apart by their what code. After saving, the car becomes the current car, and the
 * screen either moves on to a named activity or finishes with a result.
 */
package com.telbelio.app.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.widget.list.PinListTopBarView;
import com.telbelio.android.common.widget.list.PinySimpleData;
import com.telbelio.android.common.widget.list.PinyListSideBarView;
import com.telbelio.android.common.widget.list.PinyListView;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 选择车型：先选品牌（拼音排序），再选车型。保存为用户的车并设为当前车辆，然后打开 toAct / toActName
 * 指向的页面，没有时返回 20000（更换车型时带回被替换车辆的 cuid）
 */
public class CarSelectAct extends BaseActionBarReturnAct {
	/**
	 * Request codes carried in each request's what, so the shared handler can tell which reply it
	 * received.
	 */
	private static final int WHAT_BRANDS = 1;
	private static final int WHAT_MODELS = 2;
	private static final int WHAT_SAVE = 3;

	private PinyListView brandList;
	private ListView modelList;
	/**
	 * Holds the latest models reply; a row position in modelList indexes into it, so it is
	 * replaced together with the adapter.
	 */
	private JSONArray models;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择品牌");
		setContentView(R.layout.car_select);
		brandList = (PinyListView) findViewById(R.id.car_select_brand_list);
		brandList.setTopBar((PinListTopBarView) findViewById(R.id.car_select_topbar));
		brandList.setSideBar((PinyListSideBarView) findViewById(R.id.car_select_sidebar));
		brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PinySimpleData brand = (PinySimpleData) parent.getItemAtPosition(position);
				// The title shows the chosen brand until back returns to the brand list.
				setTitle(brand.getText());
				Map<String, String> params = new HashMap<String, String>();
				params.put("brandId", brand.getString("BRAND_ID"));
				load("/CarAction/carModels.do", params, WHAT_MODELS, false);
			}
		});
		modelList = (ListView) findViewById(R.id.car_select_model_list);
		modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject car = new JSONObject();
				// Only CAR_ID is sent, wrapped as a JSON string in the userCar param.
				car.put("CAR_ID", models.getJSONObject(position).getString("CAR_ID"));
				Map<String, String> params = new HashMap<String, String>();
				params.put("userCar", car.toJSONString());
				load("/CarAction/saveUserCar.do", params, WHAT_SAVE, true);
			}
		});
		load("/CarAction/carBrands.do", null, WHAT_BRANDS, false);
	}

	private void load(String path, Map<String, String> params, int what, boolean post) {
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + path, params);
		req.setWhat(what);
		// Every request shows the loading mask and skips the cache.
		req.setShowMask(true);
		req.setShouldCache(false);
		if (post) {
			HttpUtils.post(this, req, handler);
		} else {
			HttpUtils.get(this, req, handler);
		}
	}

	/**
	 * Made on the thread that runs onCreate, so replies are handled on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			// On failure the server's msg is shown as a toast and the screen stays as it was.
			if (!jo.getBooleanValue("success")) {
				Toast.makeText(CarSelectAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			switch (msg.what) {
			case WHAT_BRANDS:
				JSONArray brands = jo.getJSONArray("result");
				List<PinySimpleData> datas = new ArrayList<PinySimpleData>();
				for (int i = 0; i < brands.size(); i++) {
					JSONObject b = brands.getJSONObject(i);
					// The row label is the brand name; the brand id rides along as an extra value
					// that is read back on click.
					PinySimpleData data = new PinySimpleData(b.getString("BRAND_NAME"));
					data.put("BRAND_ID", b.getString("BRAND_ID"));
					datas.add(data);
				}
				brandList.setDatas(datas);
				break;
			case WHAT_MODELS:
				models = jo.getJSONArray("result");
				List<String> names = new ArrayList<String>();
				for (int i = 0; i < models.size(); i++) {
					// Row text is the type name and the car name joined by a space; for example,
					// "Sedan" and "1.6L" show as "Sedan 1.6L".
					names.add(models.getJSONObject(i).getString("TYPE_NAME") + " " + models.getJSONObject(i).getString("CAR_NAME"));
				}
				modelList.setAdapter(new ArrayAdapter<String>(CarSelectAct.this, R.layout.car_select_model_item, names));
				// The brand layout is hidden, not cleared, so back shows it again unchanged.
				findViewById(R.id.car_select_brand_layout).setVisibility(View.GONE);
				modelList.setVisibility(View.VISIBLE);
				break;
			case WHAT_SAVE:
				onSaved(jo.getJSONObject("result"));
				break;
			}
		}
	};

	/**
	 * 选车型页面返回时回到品牌
	 */
	@Override
	public void onBackPressed() {
		// The model list's visibility is the only record of which step the screen is on.
		if (modelList.getVisibility() == View.VISIBLE) {
			setTitle("选择品牌");
			modelList.setVisibility(View.GONE);
			findViewById(R.id.car_select_brand_layout).setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	private void onSaved(JSONObject obj) {
		CarInfo carInfo = new CarInfo();
		carInfo.setId(obj.getString("CUID"));
		carInfo.setCuid(obj.getString("CAR_ID"));
		carInfo.setBrandName(obj.getString("BRAND_NAME"));
		carInfo.setBrandImg(obj.getString("BRAND_LOGO"));
		carInfo.setTypeName(obj.getString("TYPE_NAME"));
		carInfo.setLabelCn(obj.getString("CAR_NAME"));
		carInfo.setImg(obj.getString("IMG"));
		carInfo.setCylinderCount(obj.getIntValue("CYLINDER_COUNT"));
		carInfo.setFirstMaintenanceKm(obj.getIntValue("FIRST_MAINTENANCE_KM"));
		carInfo.setPeriodMaintenanceKm(obj.getIntValue("PERIOD_MAINTENANCE_KM"));
		carInfo.setPeriodMaintenanceMonth(obj.getIntValue("PERIOD_MAINTENANCE_MONTH"));
		carInfo.setAllKm(obj.getIntValue("CURR_KM"));
		carInfo.setKmPerDay(obj.getIntValue("DAY_KM"));
		carInfo.setPurchaseDate(obj.getString("PURCHASE_DATE"));
		// The car is made current before any jump, so the next screen already sees it.
		MainApp.getCarMgr().setCarInfo(carInfo);

		Bundle bundle = getIntent().getExtras();
		String toAct = bundle == null ? null : bundle.getString("toAct");
		// toActName is used only when toAct is blank and toActName names a screen other than this
		// one, so this screen never reopens itself.
		if (StringUtils.isBlank(toAct) && bundle != null && !getClass().getName().equals(bundle.getString("toActName"))) {
			toAct = bundle.getString("toActName");
		}
		if (StringUtils.isNotBlank(toAct)) {
			try {
				// The next screen receives the same extras; a class that cannot be found falls
				// through to finishing with a result.
				ActivityHelper.replaceAct(this, Class.forName(toAct), bundle);
				return;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent();
		// The caller gets the saved car as a JSON string, plus the cuid from the incoming extras
		// when there were any.
		intent.putExtra("car", obj.toJSONString());
		if (bundle != null) {
			intent.putExtra("cuid", bundle.getString("cuid"));
		}
		setResult(20000, intent);
		finish();
	}
}
