/*
 * Shows the user's cars in a nested list and drives the server calls that fetch the cars, delete
 * one and set the default. refreshData fetches the list and setInfos fills the adapter; if the car
 * manager holds no default, setInfos makes the first car the default both locally and on the
 * server. Tapping a row opens an action dialog: set-default and delete when there are two or more
 * cars, or change model and add car in CarSelectAct when there is one. The req field keeps the
 * last dialog so its listeners can dismiss it, and the car manager's default car is shared by the
 * rows, the dialogs and the server callbacks.
 */
package com.telbelio.app.module.mine.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.android.common.widget.list.NestListView;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.common.activity.CarSelectAct;
import com.telbelio.app.module.mine.activity.MineCarAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MineCarListView extends NestListView implements AdapterView.OnItemClickListener {
	private CarAdapter adapter;
	private ICallback callback;
	/**
	 * Created once by getMyHandler and reused for every list request.
	 */
	private Handler handler;
	private static final int WHAT_GETINFOS = 1;
	/**
	 * The dialog last opened by showDialog or showOneDialog; each click listener dismisses it, and
	 * DeleteListener acts only when it is set.
	 */
	private DialogReq req;

	public MineCarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MineCarListView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Shared by both constructors, so the adapter exists before setCarData or refreshData can
	 * reach it.
	 */
	private void initView(Context context) {
		adapter = new CarAdapter();
		setDividerHeight(1);
		setSelector(R.drawable.view_theme3);
		setOnItemClickListener(this);
		this.setAdapter(adapter);
	}

	/**
	 * Replaces the rows directly without contacting the server; a null list shows no rows, because
	 * getCount counts null as empty.
	 */
	public void setCarData(List<JSONObject> data) {
		adapter.setData(data);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View convertView,
			int position, long id) {
		// The AdapterView parameter hides the adapter field, so this.adapter is needed to reach
		// CarAdapter. With two or more cars the default/delete dialog opens, and with exactly one
		// the change/add dialog opens.
		JSONObject obj = (JSONObject) this.adapter.getItem(position);
		if (adapter.getCount() > 1) {
			showDialog(obj);
		} else {
			showOneDialog(obj);
		}
	}

	/**
	 * Stores the car in the car manager and redraws the rows to move the check mark only when the
	 * server replies with success. On failure the server's msg is shown as a toast and the stored
	 * default stays as it was.
	 */
	private void defaultCar(final CarInfo carInfo) {
		Map<String, String> params = new HashMap<String, String>();
		// params stays empty. The car is named only by the cuid query value, the user car's CUID
		// (held in id), as delUserCar.do gets it.
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/CarAction/defaultUserCar.do?cuid=" + carInfo.getId());
		req.setParams(params);
		HttpUtils.get(getContext(), req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String rp = msg.getData().getString("response");
				JSONObject jo = JSONObject.parseObject(rp);
				if (jo.getBooleanValue("success")) {
					MainApp.getCarMgr().setCarInfo(carInfo);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getContext(), jo.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}

			}

		});

	}

	/**
	 * carId is the CAR_ID used to match the stored default, since CarInfo keeps CAR_ID in its cuid
	 * field, while cuid names the row on the server. On success the default is cleared if it was
	 * this car, and the list is fetched again, so the next setInfos makes the first remaining car
	 * the default.
	 */
	private void delCar(final String carId, String cuid) {
		Map<String, String> params = new HashMap<String, String>();
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/CarAction/delUserCar.do?cuid=" + cuid);
		req.setParams(params);
		HttpUtils.get(getContext(), req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String rp = msg.getData().getString("response");
				JSONObject jo = JSONObject.parseObject(rp);
				if (jo.getBooleanValue("success")) {
					// 如果删除的是默认车辆，则清除默认车型
					if (MainApp.getCarMgr().getCarInfo() != null) {
						if (MainApp.getCarMgr().getCarInfo().getCuid()
								.equals(carId)) {
							MainApp.getCarMgr().setCarInfo(null);
						}
					}
					refreshData();
				} else {
					Toast.makeText(getContext(), jo.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}

			}

		});

	}

	/**
	 * Uses the same layout as showOneDialog but keeps the layout's own labels, and wires the two
	 * actions to set-default and delete for this row.
	 */
	private void showDialog(JSONObject object) {
		View dialog = LayoutInflater.from(this.getContext()).inflate(
				R.layout.mine_car_operation_dialog_view, null);
		View defaultView = dialog.findViewById(R.id.default_car_view);
		defaultView.setOnClickListener(new DefaultListener(object));
		View deleteView = dialog.findViewById(R.id.delete_car_view);
		deleteView.setOnClickListener(new DeleteListener(object));
		req = new DialogReq(dialog);
		req.setClickBackgroundClose(true);
		DialogUtils.showDialog(this.getContext(), req);
	}

	/**
	 * For a single car the two actions are relabelled from the string manager keys, with the given
	 * defaults as fallback. The first opens a model change for this car and the second opens car
	 * selection to add one.
	 */
	private void showOneDialog(JSONObject object) {
		View dialog = LayoutInflater.from(this.getContext()).inflate(
				R.layout.mine_car_operation_dialog_view, null);
		View defaultView = dialog.findViewById(R.id.default_car_view);
		defaultView.setOnClickListener(new ChangeListener(object));
		View deleteView = dialog.findViewById(R.id.delete_car_view);
		deleteView.setOnClickListener(new AddCarListener(object));
		TextView defaultCarText = (TextView) dialog.findViewById(R.id.default_car_text);
		TextView deleteCarText = (TextView) dialog.findViewById(R.id.delete_car_text);

		defaultCarText.setText(MainApp.getStringMgr().get("MineCarListView_GHCX", "更换车型"));
		deleteCarText.setText(MainApp.getStringMgr().get("MineCarListView_XZCX", "新增车型"));

		req = new DialogReq(dialog);
		req.setClickBackgroundClose(true);
		DialogUtils.showDialog(this.getContext(), req);
	}

	public void refreshData() {
		getInfos();
	}

	/**
	 * Cache is off, so each call fetches fresh data behind a loading mask; the what code routes
	 * the reply through the shared handler to setInfos.
	 */
	private void getInfos() {
		Map<String, String> params = new HashMap<String, String>();
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/CarAction/queryUserCar.do");
		req.setShowMask(true);
		req.setWhat(WHAT_GETINFOS);
		req.setShouldCache(false);
		HttpUtils.get(this.getContext(), req, getMyHandler());
	}

	/**
	 * Builds the handler lazily, once; a reply with any what other than WHAT_GETINFOS is parsed
	 * and then ignored.
	 */
	private Handler getMyHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					switch (msg.what) {
					case WHAT_GETINFOS:
						setInfos(jo);
					default:
						break;
					}
				}

			};
		}
		return handler;

	}

	/**
	 * On success the callback gets the raw result array before any rows are built. If the car
	 * manager holds no default when the first item is reached, that car becomes the default: it is
	 * sent to the server and stored locally at once, without waiting for the reply. Example: three
	 * cars and no default make car 0 the default and show three rows, with the first checked. The
	 * whole array is also saved in the car manager.
	 */
	private void setInfos(JSONObject jo) {
		List<JSONObject> datas = new ArrayList<JSONObject>();
		if (jo.getBooleanValue("success")) {
			JSONArray array = jo.getJSONArray("result");
			if (callback != null) {
				callback.onCallback(array);
			}
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				datas.add(obj);
				// 没有默认车辆时，将第一辆设为默认
				if (MainApp.getCarMgr().getCarInfo() == null && i == 0) {
					String carId = obj.getString("CAR_ID");
					String carCuid = obj.getString("CUID");
					// The CUID goes into id and the CAR_ID into cuid; getView and delCar find the
					// default by comparing that cuid with a row's CAR_ID.
					CarInfo carInfo = new CarInfo();
					carInfo.setId(carCuid);
					carInfo.setBrandName(obj.getString("BRAND_NAME"));
					carInfo.setBrandImg(obj.getString("BRAND_LOGO"));
					carInfo.setTypeName(obj.getString("TYPE_NAME"));
					carInfo.setCuid(carId);
					carInfo.setLabelCn(obj.getString("CAR_NAME"));
					carInfo.setImg(obj.getString("IMG"));
					carInfo.setCylinderCount(obj.getIntValue("CYLINDER_COUNT"));
					carInfo.setFirstMaintenanceKm(obj
							.getIntValue("FIRST_MAINTENANCE_KM"));
					carInfo.setPeriodMaintenanceKm(obj
							.getIntValue("PERIOD_MAINTENANCE_KM"));
					carInfo.setPeriodMaintenanceMonth(obj
							.getIntValue("PERIOD_MAINTENANCE_MONTH"));
					carInfo.setAllKm(obj.getIntValue("CURR_KM"));
					carInfo.setKmPerDay(obj.getIntValue("DAY_KM"));
					carInfo.setPurchaseDate(obj.getString("PURCHASE_DATE"));
					defaultCar(carInfo);
					MainApp.getCarMgr().setCarInfo(carInfo);
				}
			}
			MainApp.getCarMgr().setCarInfos(array);
			adapter.setData(datas);

		} else {
			Toast.makeText(getContext(), jo.getString("msg"),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void setICallback(ICallback callback) {
		this.callback = callback;
	}

	/**
	 * Holds the list last passed to setData; the row whose CAR_ID equals the stored default's cuid
	 * shows the check mark.
	 */
	private class CarAdapter extends BaseAdapter {
		private List<JSONObject> datas;

		public void setData(List<JSONObject> data) {
			datas = data;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows keep their holder in the view tag, so findViewById runs only when a row
			// view is first inflated.
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.mine_car_list_item, null);
				holder.carBrand = (TextView) convertView
						.findViewById(R.id.mine_car_list_item_barndname);
				holder.carName = (TextView) convertView
						.findViewById(R.id.mine_carlist_item_carname);
				holder.carImg = (ImageView) convertView
						.findViewById(R.id.mine_car_list_item_img);
				holder.checked = (ImageView) convertView
						.findViewById(R.id.mine_car_list_item_checked);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			boolean isDefault = false;
			JSONObject obj = (JSONObject) getItem(position);
			String brandName = obj.getString("BRAND_NAME");
			String typeName = obj.getString("TYPE_NAME");
			String carName = obj.getString("CAR_NAME");
			String carId = obj.getString("CAR_ID");
			CarInfo defaultCar = MainApp.getCarMgr().getCarInfo();
			if (defaultCar != null) {
				if (defaultCar.getCuid().equals(carId)) {
					isDefault = true;
				}
			}
			if (isDefault) {
				holder.checked.setVisibility(View.VISIBLE);
			} else {
				holder.checked.setVisibility(View.GONE);
			}

			holder.carBrand.setText(brandName);
			holder.carName.setText(typeName + " " + carName);
			// A relative path is joined to the image server root; for example, cars/a.png becomes
			// the root plus /cars/a.png. A blank path, or one starting with http (which covers
			// https), is passed on unchanged, and the error drawable shows if loading fails.
			String img = obj.getString("IMG");
			if (StringUtils.isNotBlank(img) && !img.startsWith("http")) {
				img = EnvMgr.getImageServerCtx() + "/" + img;
			}
			ImageReq req = new ImageReq(holder.carImg, img);
			req.setFailedBitmap(R.drawable.ico_err_picture);
			ImageUtils.get(getContext(), req);
			return convertView;
		}
	}

	private class Holder {
		TextView carBrand;
		TextView carName;
		ImageView carImg;
		ImageView checked;
	}

	private class DefaultListener implements View.OnClickListener {
		JSONObject item;

		public DefaultListener(JSONObject obj) {
			item = obj;
		}

		@Override
		public void onClick(View view) {
			String carId = item.getString("CAR_ID");
			// The same fields as setInfos reach the stored CarInfo; the default changes only if
			// the server accepts.
			CarInfo carInfo = new CarInfo();
			carInfo.setId(item.getString("CUID"));
			carInfo.setAllKm(item.getIntValue("CURR_KM"));
			carInfo.setKmPerDay(item.getIntValue("DAY_KM"));
			carInfo.setPurchaseDate(item.getString("PURCHASE_DATE"));
			carInfo.setBrandName(item.getString("BRAND_NAME"));
			carInfo.setBrandImg(item.getString("BRAND_LOGO"));
			carInfo.setTypeName(item.getString("TYPE_NAME"));
			carInfo.setCuid(carId);
			carInfo.setLabelCn(item.getString("CAR_NAME"));
			carInfo.setImg(item.getString("IMG"));
			carInfo.setCylinderCount(item.getIntValue("CYLINDER_COUNT"));
			carInfo.setFirstMaintenanceKm(item
					.getIntValue("FIRST_MAINTENANCE_KM"));
			carInfo.setPeriodMaintenanceKm(item
					.getIntValue("PERIOD_MAINTENANCE_KM"));
			carInfo.setPeriodMaintenanceMonth(item
					.getIntValue("PERIOD_MAINTENANCE_MONTH"));
			// The dialog closes at once; the default changes only later, if the server accepts.
			defaultCar(carInfo);
			req.dismiss();
		}
	}

	private class DeleteListener implements View.OnClickListener {
		JSONObject obj;

		public DeleteListener(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		public void onClick(View view) {
			// Does nothing when no dialog has been shown.
			if (req != null) {
				String cuid = obj.getString("CUID");
				String carId = obj.getString("CAR_ID");
				delCar(carId, cuid);
				req.dismiss();
			}

		}
	}

	/**
	 * Public entry to delCar for other screens; the arguments are CAR_ID first, then CUID.
	 */
	public void delteCar(String carId, String cuid) {
		delCar(carId, cuid);
	}

	private class ChangeListener implements View.OnClickListener {
		private JSONObject object;

		public ChangeListener(JSONObject object) {
			this.object = object;

		}

		@Override
		public void onClick(View view) {
			// The selection screen gets this car's CUID under the key cuid and replies to the host
			// under changeCarCode; the view's context must be an Activity for the cast to succeed.
			String cuid = object.getString("CUID");
			Bundle bundle = new Bundle();
			bundle.putString("cuid", cuid);
			ActivityHelper.toActForResult((Activity) MineCarListView.this
					.getContext(), CarSelectAct.class, bundle, MineCarAct.changeCarCode);
			req.dismiss();
		}
	}

	private class AddCarListener implements View.OnClickListener {
		private JSONObject object;

		public AddCarListener(JSONObject object) {
			this.object = object;

		}

		@Override
		public void onClick(View view) {
			// Opens car selection with no extras, replying under myRequestCode.
			ActivityHelper.toActForResult((Activity) MineCarListView.this
					.getContext(), CarSelectAct.class, null, MineCarAct.myRequestCode);
			req.dismiss();
		}
	}

}
