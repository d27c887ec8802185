/*
 * Edits or creates one delivery address. The form is prefilled from a JSON "params" extra, and a
 * non-blank CUID in it marks an existing address, which changes the title and adds a delete icon.
 * Province, city and district are picked through DistrictSelectAct, whose result replaces the
 * shared obj and supplies the ids sent on save. Saving posts the whole address as JSON to
 * saveUserAddress.do, and deleting goes through a confirmation dialog to delUserAddress.do. Either
 * one, on success, returns result 1 and finishes, which MineAddressAct uses to refresh its list.
 */
package com.telbelio.app.module.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.common.activity.DistrictSelectAct;
import com.telbelio.app.module.common.view.FormEditItemView;
import com.telbelio.app.view.dialog.MyDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MineAddressFormAct extends BaseActionBarReturnAct implements
		View.OnClickListener {

	private final String modelName = "MineAddressFormAct";

	private EditText name;
	private EditText mobile;
	private EditText address;
	private TextView province;
	private TextView city;
	private TextView region;

	private CheckBox check;

	private View provinceView;
	private View cityView;
	private View regionView;
	private View defaultView;

	private View provinceDivider;
	private View cityDivider;
	private View regionDivider;

	private Button save;

	private String cuid;// 地址id

	/**
	 * Holds the current address JSON. It starts empty, is replaced by the parsed params extra, and
	 * then by each district selection. It is the only source of the PROVINCE, CITY and DISTRICT
	 * ids sent on save.
	 */
	private JSONObject obj = new JSONObject();

	private FormEditItemView district;

	private DialogReq dialogReq;

	private LinearLayout form;

	/**
	 * Set when a save request goes out and cleared in its response handler; while it is set,
	 * further save clicks return at once, so rapid taps send one request.
	 */
	private volatile boolean lock = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_address_form);
		Bundle bundle = getIntent().getExtras();
		setTitle("新建收货地址");
		if (bundle != null) {
			String params = bundle.getString("params");
			obj = JSON.parseObject(params);
			// The CUID in the parsed JSON decides edit versus new; a blank or absent CUID keeps
			// the new-address title.
			cuid = obj.getString("CUID");
			if (StringUtils.isNotBlank(cuid)) {
				setTitle("修改收货地址");
			}
		}

		name = (EditText) findViewById(R.id.mine_address_form_name);
		mobile = (EditText) findViewById(R.id.mine_address_form_mobile);
		province = (TextView) findViewById(R.id.mine_address_form_province);
		city = (TextView) findViewById(R.id.mine_address_form_city);
		region = (TextView) findViewById(R.id.mine_address_form_region);
		address = (EditText) findViewById(R.id.mine_address_form_address);
		check = (CheckBox) findViewById(R.id.mine_address_form_default);
		// The checkbox itself ignores taps; the whole default row toggles it in onClick instead.
		check.setClickable(false);

		if (obj != null) {
			name.setText(obj.getString("CONSIGNEE"));
			mobile.setText(obj.getString("MOBILE"));
			province.setText(obj.getString("PROVINCE_NAME"));
			city.setText(obj.getString("CITY_NAME"));
			region.setText(obj.getString("DISTRICT_NAME"));
			address.setText(obj.getString("ADDRESS"));
			check.setChecked(obj.getBooleanValue("DEFAULT"));
		}

		provinceView = findViewById(R.id.mine_address_form_province_layout);
		cityView = findViewById(R.id.mine_address_form_city_layout);
		regionView = findViewById(R.id.mine_address_form_region_layout);
		defaultView = findViewById(R.id.mine_address_form_default_layout);

		provinceView.setClickable(true);
		cityView.setClickable(true);
		regionView.setClickable(true);
		defaultView.setClickable(true);

		provinceView.setOnClickListener(this);
		cityView.setOnClickListener(this);
		regionView.setOnClickListener(this);
		defaultView.setOnClickListener(this);

		save = (Button) findViewById(R.id.mine_address_save);
		save.setOnClickListener(this);
		provinceDivider = findViewById(R.id.province_divider);
		cityDivider = findViewById(R.id.city_divider);
		regionDivider = findViewById(R.id.region_divider);

		// Only an existing address, one with a non-empty CUID, gets the delete icon in the action
		// bar.
		if (cuid != null && !cuid.isEmpty()) {
			createRightView(R.drawable.ico_delete);
		}
		addressViewShow();
	}

	/**
	 * Reveals the location rows as a cascade: the city row and its divider appear only once a
	 * province is shown, and the region row only once a city is shown too. For example, a set
	 * province with an empty city shows the city row but hides the region row.
	 */
	private void addressViewShow() {
		try {
			if (province.getText().toString().isEmpty()) {
				cityView.setVisibility(View.GONE);
				regionView.setVisibility(View.GONE);
				cityDivider.setVisibility(View.GONE);
				regionDivider.setVisibility(View.GONE);
			} else {
				cityView.setVisibility(View.VISIBLE);
				cityDivider.setVisibility(View.VISIBLE);
				if (city.getText().toString().isEmpty()) {
					regionView.setVisibility(View.GONE);
					regionDivider.setVisibility(View.GONE);
				} else {
					regionView.setVisibility(View.VISIBLE);
					regionDivider.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onConfirmClick(View v) {
		delAddress(cuid);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		if (v == provinceView) {
			ActivityHelper.toActForResult(MineAddressFormAct.this,
					DistrictSelectAct.class, null,
					10300);
		} else if (v == cityView) {
			// The city row passes select 1 with LABEL_CN set to obj's province name; the region
			// row below passes select 2 with obj's city name. Both names come from obj, so they
			// reflect the prefilled address or the last selection.
			bundle.putInt("select", 1);
			bundle.putString("LABEL_CN", obj.getString("PROVINCE_NAME"));
			ActivityHelper.toActForResult(MineAddressFormAct.this,
					DistrictSelectAct.class, bundle,
					10300);
		} else if (v == regionView) {
			bundle.putInt("select", 2);
			bundle.putString("LABEL_CN", obj.getString("CITY_NAME"));
			ActivityHelper.toActForResult(MineAddressFormAct.this,
					DistrictSelectAct.class, bundle,
					10300);
		} else if (v == defaultView) {
			check.setChecked(!check.isChecked());
		} else if (v == save) {
			if (lock)
				return;
			// CUID stays null for a new address. ZIPCODE is always sent as "0" and DEFAULT as a
			// boolean, and the location ids come from obj rather than from the visible labels.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("CUID", cuid);
			map.put("CONSIGNEE", name.getText().toString());
			map.put("MOBILE", mobile.getText().toString());
			map.put("PROVINCE", obj.getString("PROVINCE"));
			map.put("CITY", obj.getString("CITY"));
			map.put("DISTRICT", obj.getString("DISTRICT"));
			map.put("ADDRESS", address.getText().toString());
			map.put("ZIPCODE", "0");
			map.put("DEFAULT", check.isChecked());

			if (check.isChecked()) {
				LogMgr.getInstance(this).logClientInfo("MineAddressFormAct_default");
			}

			// check() returns true when anything is missing, so this branch is the incomplete case
			// and sends nothing.
			if (check()) {

				Toast.makeText(this, "请完善当前页面所有信息!", Toast.LENGTH_SHORT)
						.show();
			} else {
				lock = true;
				HttpReq req = new HttpReq(EnvMgr.getAppCtx()
						+ "/UserAction/auth/saveUserAddress.do");
				Map<String, String> params = new HashMap<String, String>();
				params.put("userAddress", JSON.toJSONString(map));
				req.setParams(params);
				HttpUtils.post(this, req, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Cleared before parsing, so a rejected save leaves the button usable
						// again.
						lock = false;
						Bundle data = msg.getData();
						String rp = data.getString("response");
						JSONObject jo = JSONObject.parseObject(rp);
						if (jo.getBooleanValue("success")) {
							// On success the server's params JSON carries the saved userAddress
							// string, which is handed back to the caller as the "data" extra with
							// result 1.
							String params = jo.getString("params");
							String userAddress = JSONObject.parseObject(params)
									.getString("userAddress");
							Intent intent = new Intent();
							intent.putExtra("data", userAddress);
							setResult(1, intent);
							finish();
						} else {
							Toast.makeText(MineAddressFormAct.this,
									jo.getString("msg"), Toast.LENGTH_LONG)
									.show();
						}
					}
				});
			}
		}

	}

	/**
	 * Returns true when any of the six fields is null or empty; text made only of spaces counts as
	 * filled.
	 */
	private boolean check() {
		if (name.getText() == null || mobile.getText() == null
				|| province.getText() == null || city.getText() == null
				|| region.getText() == null || address.getText() == null
				|| name.getText().toString().isEmpty()
				|| mobile.getText().toString().isEmpty()
				|| province.getText().toString().isEmpty()
				|| city.getText().toString().isEmpty()
				|| region.getText().toString().isEmpty()
				|| address.getText().toString().isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10300:
			switch (resultCode) {
			// 10301 carries the chosen district as JSON, which replaces obj wholesale. Its
			// PROVINCE_NAME and CITY_NAME fill the rows above, and its LABEL_CN becomes the region
			// label.
			case 10301:
				String districtStr = data.getStringExtra("district");
				JSONObject obj = JSON.parseObject(districtStr);
				this.obj = obj;
				province.setText(obj.getString("PROVINCE_NAME"));
				city.setText(obj.getString("CITY_NAME"));
				region.setText(obj.getString("LABEL_CN"));
				addressViewShow();
				break;
			}

			break;
		}
	}

	/**
	 * 创建确认取消弹出框
	 */
	private void delAddress(final String cuid) {

		// The dialog is built once and cached in dialogReq, so it keeps the cuid captured on the
		// first call; later calls only show it again.
		if (dialogReq == null) {
			dialogReq = new DialogReq(creatDialog(cuid));
		}
		DialogUtils.showDialog(this, dialogReq);
	}

	private View creatDialog(final String cuid) {
		MyDialog dialog = new MyDialog(this);
		dialog.setTitle("删除地址");
		dialog.setBody("确定删除当前收货地址");
		dialog.setLeftButtonText("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				// emm carries a log model path from LogMgr, while the address id itself travels in
				// the URL query.
				params.put("emm",
						LogMgr.getInstance(MineAddressFormAct.this)
								.getModelPath("MineAddressFormAct_delAddress"));
				HttpReq req = new HttpReq(EnvMgr.getAppCtx()
						+ "/UserAction/auth/delUserAddress.do?cuid=" + cuid);
				req.setParams(params);
				HttpUtils.post(MineAddressFormAct.this, req, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Bundle data = msg.getData();
						String rp = data.getString("response");
						JSONObject jo = JSONObject.parseObject(rp);
						// A successful delete returns result 1 with an empty intent, so the list
						// refreshes the same way as after a save.
						if (jo.getBooleanValue("success")) {
							Intent intent = new Intent();
							setResult(1, intent);
							finish();
						} else {
							Toast.makeText(MineAddressFormAct.this,
									jo.getString("msg"), Toast.LENGTH_LONG)
									.show();
						}
					}
				});

				// Dismisses right after the request is posted, without waiting for the response.
				if (dialogReq != null) {
					dialogReq.dismiss();
				}
			}
		});
		dialog.setRightButtonText("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogReq != null) {
					dialogReq.dismiss();
				}
			}
		});
		return dialog;
	}
}
