/*
 * Lets the user pick a province, city and vehicle type, type a plate and, when the chosen city
 * requires it, a frame or engine number, then posts a traffic-violation query. Cities are fetched
 * per province and cached in a map. One shared adapter and a bottom DialogPlus list serve all
 * three pickers, and currentDialogType decides which list is shown, how rows are labelled and what
 * a tap changes. Both HTTP replies come back to myHandler. A successful query saves the form so
 * initData can restore it next time, then hands the result to the hosting activity. isInit makes
 * the first city update after a restore keep the saved city.
 */
package com.telbelio.app.module.trafficviolation.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.DisplayUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.common.ViewHolder;
import com.telbelio.app.db.StringDB;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.trafficviolation.activity.QueryTraAct;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryTraFrag extends BaseFragment implements ICallback {

	/**
	 * Storage key under which StringDB keeps the last successful query form. It is written in the
	 * WHAT_QUERY branch and read back in initData.
	 */
	private static final String QUERY_TYA_PARAM = "query_tra_param";
	/**
	 * Passed to HttpReq.setWhat and returned as msg.what, so myHandler knows which request a reply
	 * belongs to.
	 */
	public static final int WHAT_GETLIST = 1, WHAT_QUERY = 2;

	public static QueryTraFrag newInstance() {
		QueryTraFrag fragment = new QueryTraFrag();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Bind(R.id.query_tra_carengine_ll)
	LinearLayout carengineLayout;
	@Bind(R.id.query_tra_carnum_et)
	EditText carnumEt;
	@Bind(R.id.query_tra_carnum1_tv)
	TextView carnum1Tv;
	@Bind(R.id.query_tra_carcode_et)
	EditText carcodeEt;

	@Bind(R.id.query_tra_carengine_et)
	EditText carengineEt;
	@Bind(R.id.query_tra_carcode_ll)
	LinearLayout carcodeLayout;
	@Bind(R.id.query_tra_select_pro_tv)
	TextView proTv;
	@Bind(R.id.query_tra_select_cartype_tv)
	TextView cartypeTv;
	@Bind(R.id.query_tra_select_city_tv)
	TextView cityTv;

	private JSONObject currentJsonObj;

	/**
	 * Replaced in initData with half the screen height before any dialog is built, e.g. a 1920 px
	 * screen gives 960.
	 */
	private int dialogHeight = 300;

	private List<JSONObject> prosList = new ArrayList<JSONObject>();

	private List<JSONObject> carTypeList = new ArrayList<JSONObject>();

	/**
	 * 0 is province, 1 is city and 2 is vehicle type. It is set in btnClick before the dialog
	 * opens and read by the item click listener and by MyAdapter.getView to pick the label key.
	 */
	private int currentDialogType = 0;
	/**
	 * Province id whose cities are shown and sent. It starts at 44, the 广东 entry of
	 * createProvinceList, unless a saved form replaces it.
	 */
	private int currentProId = 44;

	/**
	 * Cache of city lists by province id, filled only from a successful, non-empty WHAT_GETLIST
	 * reply, so a revisited province skips the network.
	 */
	private Map<Integer,List<JSONObject>> proId2Citys = new HashMap<Integer,List<JSONObject>>();

	/**
	 * Vehicle type code sent as cartype. It starts at the "02" entry of createCarType and changes
	 * in changeCarType or from a saved form.
	 */
	private String carTypeStr = "02";
	/**
	 * True only while a saved form has been restored and the first city update has not yet
	 * happened. That first update is skipped so the restored city stays.
	 */
	private boolean isInit = true;
	/**
	 * Length rules of the current city, copied in changeCity and saved with the form; 99 means the
	 * full number is asked for.
	 */
	private int carCodeLenTemp = 99, carEngineLenTemp = 99;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.query_tra_fragment, container,
				false);
		ButterKnife.bind(this, view);
		// initData builds the adapter with getActivity(), so it must run here, after binding, when
		// the fragment is attached and the views exist.
		initData();
		return getView(view);
	}

	private void initData() {
		// Returns the form saved after the last successful query, or null on first use.
		JSONObject jsonParam = (JSONObject) StringDB.getInstance().getJson(
				getActivity(), QUERY_TYA_PARAM);
		if (jsonParam == null) {
			isInit = false;
		} else {
			// Flag 0 bypasses the isInit skip, so the saved city name, plate prefix, hints and
			// field visibility are applied at once. The saved form holds the same keys that
			// changeCity reads.
			changeCity(jsonParam,0);
			proTv.setText(jsonParam.getString("PRO_NAME"));
			cartypeTv.setText(jsonParam.getString("CAR_TYPE_NAME"));
			carTypeStr = jsonParam.getString("CAR_TYPE");
			carnumEt.setText(jsonParam.getString("CAR_NUMBER"));
			// Set before getCitys below so that the cities requested belong to the saved province.
			currentProId = jsonParam.getIntValue("PRO_ID");
			String carcode = jsonParam.getString("CARCODE");
			if (!TextUtils.isEmpty(carcode)) {
				carcodeEt.setText(carcode);
			}
			String cardrivenumber = jsonParam.getString("CARDRIVENUMBER");
			if (!TextUtils.isEmpty(cardrivenumber)) {
				carengineEt.setText(cardrivenumber);
			}
		}

		int screenHeight = DisplayUtils.getScreenHeight(getActivity());
		dialogHeight = (int) (screenHeight * 0.5);

		createProvinceList();
		createCarType();

		// The adapter starts with the province list; btnClick swaps its contents before every
		// dialog.
		adapter = new MyAdapter(prosList);

		// On first display the cache is empty, so this goes to the network. After a restore, the
		// reply's changeCity call is the one that isInit swallows.
		getCitys(currentProId);
	}

	/**
	 * json is an entry from carTypeList, so NAME is the label and VALUE is the code.
	 */
	private void changeCarType(JSONObject json) {
		String name = json.getString("NAME");
		String carType = json.getString("VALUE");
		cartypeTv.setText(name);
		carTypeStr = carType;
	}

	private void changeCity(JSONObject json) {
		changeCity(json,1);
	}
	
	/**
	 * flag 1 marks a call from a city list (reply, cache or dialog), while flag 0, used only for
	 * the restored form, always applies. The first flag-1 call after a restore clears isInit and
	 * changes nothing, so the fetched default city does not overwrite the saved one.
	 */
	private void changeCity(JSONObject json,int flag) {
		if(flag==1){
			if (isInit) {
				isInit = false;
				return;
			}
		}
		
		cityTv.setText(json.getString("CITY_NAME"));
		carnum1Tv.setText(json.getString("CAR_NUMBER_PREFIX"));

		// getIntValue gives 0 when the key is absent, which hides the field below.
		int car_code_len = json.getIntValue("CAR_CODE_LEN");
		int car_engine_len = json.getIntValue("CAR_ENGINE_LEN");
		carCodeLenTemp = car_code_len;
		carEngineLenTemp = car_engine_len;
		// A positive length shows the field: 99 asks for the whole number, and any other value
		// asks for that many trailing characters, e.g. 6 gives a hint for the last 6. Zero or less
		// hides the field, and query then leaves the value out of the request.
		if (car_code_len > 0) {
			if (car_code_len == 99) {
				carcodeEt.setHint("请填写完整车架号");
			} else {
				carcodeEt.setHint("请填写车架号后" + car_code_len + "位");
			}
			carcodeLayout.setVisibility(View.VISIBLE);
		} else {
			carcodeLayout.setVisibility(View.GONE);
		}

		if (car_engine_len > 0) {
			if (car_engine_len == 99) {
				carengineEt.setHint("请填写完整发动机号");
			} else {
				carengineEt.setHint("请填写发动机号后" + car_engine_len + "位");
			}
			carengineLayout.setVisibility(View.VISIBLE);
		} else {
			carengineLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Bound to the looper of the thread that creates the fragment. It handles both requests, told
	 * apart by msg.what. A reply that arrives after the fragment has left its screen is dropped.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (!isAdded()) return;
			// The reply body is read from the response key of the message's data bundle and parsed
			// as one JSON object.
			String rp = msg.getData().getString("response");
			JSONObject obj = JSONObject.parseObject(rp);
			switch(msg.what){
			case WHAT_GETLIST:
				boolean success = obj.getBooleanValue("success");
				if(success){
					JSONArray ary = obj.getJSONArray("result");
					List<JSONObject> list = new ArrayList<JSONObject>();
					for(int i = 0;i<ary.size();i++){
						JSONObject jsonObj = ary.getJSONObject(i);
						list.add(jsonObj);
						// For province 44 the default city is the 东莞 entry, chosen inside the
						// loop. For any other province the first city is chosen after the loop.
						if(currentProId == 44){
							String city = jsonObj.getString("CITY_NAME");
							if(city.equals("东莞")){
								changeCity(jsonObj);
							}
						}
					}
					// An empty result changes nothing here. Since no list is then cached for
					// currentProId, the city picker opens empty.
					if(list.size()>0){
						proId2Citys.put(currentProId, list);
						adapter.setListData(list);
						JSONObject json = list.get(0);
						if(currentProId!=44){
							changeCity(json);
						}						
					}	
				}else{
					// With no restore pending, the old city and prefix are cleared because they
					// belong to another province. During a restore the saved values are kept and
					// only the flag is cleared.
					if(!isInit){
						cityTv.setText("");
						carnum1Tv.setText("");
					}else{
						isInit = false;
					}
					Toast.makeText(getActivity(), "网络繁忙,请稍后再试", Toast.LENGTH_LONG).show();
				}
				break;
			case WHAT_QUERY:
				boolean querySuccess = obj.getBooleanValue("success");
				// The form is stored only after the server accepts the query, so initData restores
				// the last query that worked, even one that found no records.
				if(querySuccess){
					StringDB.getInstance().putJson(getActivity(), QUERY_TYA_PARAM,
							currentJsonObj);
					boolean hasData = obj.getBooleanValue("hasData");
					if(!hasData){
						Toast.makeText(getActivity(), "未查询到违章记录。", Toast.LENGTH_LONG).show();
					}else{
						// The reply is passed to the activity with the prefix and typed plate
						// added, read from the fields when the reply arrives.
						obj.put("CAR_NUMBER_PREFIX", carnum1Tv.getText().toString());
						obj.put("CAR_NUMBER", carnumEt.getText().toString());
						((QueryTraAct)getActivity()).changePage(1, obj);
					}
				}else{
					String errMsg = obj.getString("errMsg");
					Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	/**
	 * currentProId is updated first so that the reply, which does not carry the id, is cached
	 * under it. A cached list is applied at once without a request.
	 */
	private void getCitys(int proId) {
		currentProId = proId;
		if(proId2Citys.containsKey(proId)){
			List<JSONObject> list = proId2Citys.get(proId);
			adapter.setListData(list);
			// Only non-empty lists are stored, so a cached list always has an element at index 0.
			JSONObject json = list.get(0);
			// Province 44 gets the same default city as on the network path.
			for (JSONObject c : list) {
				if (proId == 44 && "东莞".equals(c.getString("CITY_NAME"))) {
					json = c;
				}
			}
			changeCity(json);
			return;
		}
		HttpReq req = new HttpReq(EnvMgr.getAppCtx()
				+ "/TrafficViolationAction/getCitysByProId.do");
		req.setWhat(WHAT_GETLIST);
		req.setShouldCache(false);
		req.setShowMask(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("proId", String.valueOf(proId));
		req.setParams(params);
		
		HttpUtils.get(getActivity(), req, myHandler);
	}

	/**
	 * 方法描述：创建省份List
	 * 
	 * @method createProvinceList
	 */
	private void createProvinceList() {
		// VALUE holds the numeric province id sent as proId, and NAME the label shown in the
		// picker. The order here is the picker order, which position indexes.
		prosList.add(createJson(11, "北京"));
		prosList.add(createJson(44, "广东"));
		prosList.add(createJson(45, "广西"));
		prosList.add(createJson(31, "上海"));
		prosList.add(createJson(12, "天津"));
		prosList.add(createJson(43, "湖南"));
		prosList.add(createJson(42, "湖北"));
		prosList.add(createJson(41, "河南"));
		prosList.add(createJson(13, "河北"));
		prosList.add(createJson(32, "江苏"));
		prosList.add(createJson(33, "浙江"));
		prosList.add(createJson(36, "江西"));
		prosList.add(createJson(51, "四川"));
		prosList.add(createJson(52, "贵州"));
		prosList.add(createJson(34, "安徽"));
		prosList.add(createJson(37, "山东"));
		prosList.add(createJson(14, "山西"));
		prosList.add(createJson(21, "辽宁"));
		prosList.add(createJson(22, "吉林"));
		prosList.add(createJson(35, "福建"));
		prosList.add(createJson(50, "重庆"));
		prosList.add(createJson(63, "青海"));
		prosList.add(createJson(53, "云南"));
		prosList.add(createJson(46, "海南"));
		prosList.add(createJson(61, "陕西"));
		prosList.add(createJson(62, "甘肃"));
		prosList.add(createJson(23, "黑龙江"));
		prosList.add(createJson(15, "内蒙古"));
		prosList.add(createJson(65, "新疆"));
		prosList.add(createJson(54, "西藏"));

	}

	/**
	 * 方法描述：创建车辆类型List
	 * 
	 * @method createCarType
	 */
	private void createCarType() {
		// Codes are strings so that leading zeros survive; VALUE becomes carTypeStr and the
		// cartype parameter.
		carTypeList.add(createJson("01", "大型汽车"));
		carTypeList.add(createJson("02", "小型车"));
		carTypeList.add(createJson("03", "使馆汽车"));
		carTypeList.add(createJson("04", "领馆汽车"));
		carTypeList.add(createJson("05", "境外汽车"));
		carTypeList.add(createJson("06", "外籍汽车"));
		carTypeList.add(createJson("13", "农用运输车"));
		carTypeList.add(createJson("14", "拖拉机"));
		carTypeList.add(createJson("15", "挂车"));
		carTypeList.add(createJson("16", "教练汽车"));
		carTypeList.add(createJson("17", "教练摩托车"));
		carTypeList.add(createJson("26", "香港入境车"));
		carTypeList.add(createJson("27", "澳门入境车"));
	}

	/**
	 * id is an Object so the same helper can store int province ids and string vehicle codes.
	 */
	private JSONObject createJson(Object id, String name) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("VALUE", id);
		jsonObj.put("NAME", name);
		return jsonObj;
	}

	private void query() {
		// The length check covers prefix and typed part together. A two-character prefix plus five
		// typed characters makes 7 and passes; four typed characters make 6 and show a toast.
		String carnum = carnum1Tv.getText().toString()
				+ carnumEt.getText().toString();
		if(carnum.length()<7){
			Toast.makeText(getActivity(), "请输入完整车牌号码", Toast.LENGTH_LONG).show();
		}else{
			String carcode = null;
			// Visibility, set by changeCity from the city's length rule, decides whether the frame
			// number is required. A hidden field leaves carcode null and keeps it out of params
			// and the saved form.
			if (carcodeLayout.getVisibility() == View.VISIBLE) {
				carcode = carcodeEt.getText().toString();
				if (TextUtils.isEmpty(carcode)) {
					Toast.makeText(getActivity(), carcodeEt.getHint().toString(), Toast.LENGTH_LONG)
							.show();
					return;
				}

			}
			String carengine = null;
			if (carengineLayout.getVisibility() == View.VISIBLE) {
				carengine = carengineEt.getText().toString();
				if (TextUtils.isEmpty(carengine)) {
					Toast.makeText(getActivity(), carengineEt.getHint().toString(),
							Toast.LENGTH_LONG).show();
					return;
				}
	
			}
			// The form is built before sending but saved only when the reply succeeds. It carries
			// the city's length rules so changeCity can rebuild the form on restore.
			currentJsonObj = new JSONObject();
			currentJsonObj.put("PRO_ID", currentProId);
			currentJsonObj.put("PRO_NAME", proTv.getText().toString());
			currentJsonObj.put("CAR_TYPE_NAME", cartypeTv.getText().toString());
			currentJsonObj.put("CAR_TYPE", carTypeStr);
			currentJsonObj.put("CAR_NUMBER", carnumEt.getText().toString());
			currentJsonObj.put("CITY_NAME", cityTv.getText().toString());
			currentJsonObj.put("CAR_NUMBER_PREFIX", carnum1Tv.getText()
					.toString());
			currentJsonObj.put("CAR_CODE_LEN", carCodeLenTemp);
			currentJsonObj.put("CAR_ENGINE_LEN", carEngineLenTemp);
			HttpReq req = new HttpReq(EnvMgr.getAppCtx()
					+ "/TrafficViolationAction/queryTrafficViolation.do");
			req.setWhat(WHAT_QUERY);
			req.setShouldCache(false);
			req.setShowMask(true);
			Map<String, String> params = new HashMap<String, String>();
			params.put("cartype", carTypeStr);
			params.put("carnumber", carnum);
			if (carcode != null) {
				params.put("carcode", carcode);
				currentJsonObj.put("CARCODE", carcode);
			}
			if (carengine != null) {
				params.put("cardrivenumber", carengine);
				currentJsonObj.put("CARDRIVENUMBER", carengine);
			}
			req.setParams(params);
			// The query goes out as POST and the city list request as GET; both replies reach
			// myHandler.
			HttpUtils.post(getActivity(), req, myHandler);
		}
		
	}

	@OnClick({ R.id.query_tra_select_pro_ll, R.id.query_tra_select_city_ll,
			R.id.query_tra_select_cartype_ll, R.id.query_tra_query_btn })
	void btnClick(View view) {
		// Each picker sets currentDialogType before filling the adapter, because getView reads it
		// to choose CITY_NAME or NAME as the row label.
		switch (view.getId()) {
		case R.id.query_tra_select_pro_ll:// 选择省份
			currentDialogType = 0;
			adapter.setListData(prosList);
			initDialog("选择省份");
			break;
		case R.id.query_tra_select_city_ll:// 选择城市
			currentDialogType = 1;
			// This passes null when no city list is cached for the province, and setListData then
			// empties the adapter.
			adapter.setListData(proId2Citys.get(currentProId));
			initDialog("选择城市");
			break;
		case R.id.query_tra_select_cartype_ll:// 选择车辆类型
			currentDialogType = 2;
			adapter.setListData(carTypeList);
			initDialog("选择车辆类型");
			break;
		case R.id.query_tra_query_btn:// 查询
			query();
			break;
		}
	}

	private void initDialog(String type) {
		// Content
		Holder holder = new ListHolder();

		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(DialogPlus dialog, View view) {
			}
		};

		OnItemClickListener itemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(DialogPlus dialog, Object item, View view,
					int position) {
				TextView textView = (TextView) view
						.findViewById(R.id.text_view);
				// clickedName is used only for provinces; cities and vehicle types take their
				// values from the JSON entry.
				String clickedName = textView.getText().toString();
				dialog.dismiss();
				if (currentDialogType == 0) {// 省份
					// DialogPlus already leaves its header out of position, so it indexes the list.
					JSONObject json = prosList.get(position);
					proTv.setText(clickedName);
					getCitys(json.getIntValue("VALUE"));
				} else if (currentDialogType == 1) {
					// The adapter holds the list loaded by btnClick, so position picks the same
					// entry that was shown.
					changeCity(adapter.getDataList().get(position));
				} else {
					changeCarType(adapter.getDataList().get(position));
				}
			}
		};

		OnDismissListener dismissListener = new OnDismissListener() {

			@Override
			public void onDismiss(DialogPlus dialog) {
			}
		};

		OnCancelListener cancelListener = new OnCancelListener() {

			@Override
			public void onCancel(DialogPlus dialog) {
			}
		};

		// The no-op click, dismiss and cancel listeners are passed only because showNoFooterDialog
		// takes all of them.
		showNoFooterDialog(holder, Gravity.BOTTOM, adapter, clickListener,
				itemClickListener, dismissListener, cancelListener, type);
	}

	private void showNoFooterDialog(Holder holder, int gravity,
			BaseAdapter adapter, OnClickListener clickListener,
			OnItemClickListener itemClickListener,
			OnDismissListener dismissListener,
			OnCancelListener cancelListener, String title) {
		DialogPlus dialog = DialogPlus
				.newDialog(getActivity())
				.setContentHolder(holder)
				.setHeader(R.layout.header).setContentHeight(dialogHeight)
				.setCancelable(true).setGravity(gravity).setAdapter(adapter)
				.setOnClickListener(clickListener)
				.setOnItemClickListener(itemClickListener)
				.setOnDismissListener(dismissListener)
				.setOnCancelListener(cancelListener).setExpanded(false)
				.create();

		// The header comes from R.layout.header, so its title view is looked up after create and
		// set before show.
		TextView titleTV = (TextView) dialog.getHeaderView().findViewById(
				R.id.pop_title_header);
		titleTV.setText(title);

		dialog.show();
	}

	MyAdapter adapter;

	@Override
	public void onCallback(Object... params) {
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;

		/**
		 * Holds its own copy, so clearing it in setListData never touches prosList, carTypeList or
		 * the cached city lists.
		 */
		private List<JSONObject> dataList = new ArrayList<JSONObject>();

		public MyAdapter(List<JSONObject> list) {
			layoutInflater = LayoutInflater.from(getActivity());
			dataList.addAll(list);
		}

		/**
		 * Copies the list rather than keeping it, and treats null as empty. notifyDataSetChanged
		 * refreshes a dialog that is already open.
		 */
		public void setListData(List<JSONObject> list) {
			dataList.clear();
			if(list!=null){
				this.dataList.addAll(list);		
			}	
			this.notifyDataSetChanged();
		}
		private List<JSONObject> getDataList(){
			return dataList;
		}
		

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, matching the index used by the item click listener.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and a new one is inflated only when none is offered.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.simple_list_item,
						parent, false);
			}
			TextView textView = ViewHolder.get(convertView, R.id.text_view);
			JSONObject jsonObj = dataList.get(position);
			String name = "";
			if(currentDialogType == 1){
				name = jsonObj.getString("CITY_NAME");
			}else{
				name = jsonObj.getString("NAME");
			}
			textView.setText(name);
			return convertView;
		}
	}

	/**
	 * 注销fragment,
	 *
	 *@method onDestroyView
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the bound view fields after the view is destroyed, through the binder's unbind.
		ButterKnife.unbind(this);// 解绑
	}
}
