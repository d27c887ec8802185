/*
 * Shows the user's fuel-card applications as a list and lets the user cancel an application or
 * confirm that a card arrived. onCreateView fetches the list over HTTP. Every reply, whether list,
 * cancel or confirm, comes back through myHandler, keyed by the request's what code, and a list
 * reply fills dataList, which MyAdapter reads. Each row draws a five-slot timeline from
 * APPLY_STATUS and the row's CHILDLIST entries via setTvByStatus. Cancel and confirm each pass
 * through a yes/no dialog and then a request whose success dialog finishes the host activity,
 * while the shared isShow flag keeps to one dialog at a time.
 */
package com.telbelio.app.module.torefuel.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.station.activity.StationDetailAct;
import com.telbelio.app.view.dialog.MyDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyProgressFrag extends BaseFragment implements  ICallback{
	/**
	 * Request codes: each request sets one as its what, and myHandler's switch uses it to tell
	 * which reply arrived.
	 */
	public static final int WHAT_GETLIST = 1;
	
	public static final int WHAT_CANCEL = 2;
	
	public static final int WHAT_CONFIRM = 3;
	
	@Bind(R.id.common_list) ListView list;
	
	/**
	 * Rows from the last successful list reply, one JSON object per application; MyAdapter reads
	 * it directly, so any change must be followed by notifyDataSetChanged.
	 */
	private List<JSONObject> dataList = new ArrayList<JSONObject>();
	
	private MyAdapter myAdapter;
	
	/**
	 * True while one of this fragment's dialogs is open; the three dialog methods return early
	 * while it is set, and only their buttons clear it.
	 */
	private boolean isShow = false;
	
	/**
	 * Creates the fragment with the given type stored in its arguments under the key "type".
	 */
	public static ApplyProgressFrag newInstance(String type) {
		ApplyProgressFrag fragment = new ApplyProgressFrag ();
		Bundle args = new Bundle();
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}
	
	 @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list, container, false);
        // Binding must come before setAdapter, which reads the list field that binding fills in.
        ButterKnife.bind(this,view);
        // The list reply calls notifyDataSetChanged on myAdapter, so the adapter must exist by the
        // time that reply is handled.
        initData();
        myAdapter = new MyAdapter();
		 list.setAdapter(myAdapter);
        return getView(view);
    }
	 
	/*
	 * 初始化数据
	 */
	private void initData() {
		// The list request sends no parameters and turns caching off, so each view creation
		// fetches fresh rows, and its reply replaces those already held.
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/GasStationAction/applyProgress.do");
		req.setWhat(WHAT_GETLIST);
		req.setShouldCache(false);
		req.setShowMask(true);
		Map<String,String> params = new HashMap<String,String>();
		req.setParams(params);
		// The reply goes to myHandler, which tells it apart from cancel and confirm replies by
		// WHAT_GETLIST.
		HttpUtils.get(getActivity(), req, myHandler);
	}
	
	
	/**
	 * Handles every reply of this fragment: it reads the body from the "response" string in the
	 * message data, parses it as JSON and branches on msg.what. A reply without "success" reads as
	 * false, so it takes the error branch and toasts "errMsg".
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			// A reply that arrives after the page was left has no screen to show it on.
			if (getActivity() == null) {
				return;
			}
			String rp = msg.getData().getString("response");
			JSONObject obj = JSONObject.parseObject(rp);
			switch (msg.what) {
				case WHAT_GETLIST:
					if(obj.getBooleanValue("success")){
						JSONArray ary = obj.getJSONArray("result");
						// A successful list reply replaces the rows already held.
						dataList.clear();
						for(int i =0;i<ary.size();i++){
							dataList.add(ary.getJSONObject(i));
						}
						myAdapter.notifyDataSetChanged();
					}else{
						String errMsg = obj.getString("errMsg");
						Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
					}
					break;
				// After a successful cancel or confirm the list is not fetched again; instead the
				// button in showMsg's dialog finishes the activity.
				case WHAT_CANCEL:
					if(obj.getBooleanValue("success")){
						showMsg("申请已取消。");
					}else{
						String errMsg = obj.getString("errMsg");
						Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
					}
					break;
				case WHAT_CONFIRM:
					if(obj.getBooleanValue("success")){
						showMsg("已确认。");
					}else{
						String errMsg = obj.getString("errMsg");
						Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
					}
					break;

			}
		}
	};
	
	
	/**
	 * Adapter over dataList; a row's position doubles as its item id.
	 */
	private class MyAdapter extends BaseAdapter {
		

        public int getCount() {
            return dataList.size();
        }

        public Object getItem(int position) {
            return dataList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds one application row: plain fields first, then the cancel button, timeline and
         * confirm button from APPLY_STATUS, then card number, express code and click handlers.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A status fills only its own timeline slots, so a row reuses only a view that showed
            // the same status.
            if (convertView == null || ((ViewHolder) convertView.getTag()).applyStatus
                    != dataList.get(position).getIntValue("APPLY_STATUS")) {
                // Inflated without a parent; the ListView adds the returned view itself.
                convertView = LayoutInflater.from(getActivity()).
                        inflate(R.layout.apply_progress_item, null);
                viewHolder = new ViewHolder();
                viewHolder.stationRl = (RelativeLayout) convertView.findViewById(R.id.apply_progress_item_station_rl);
                viewHolder.stationNameTv = (TextView) convertView.findViewById(R.id.apply_progress_item_station_name_val);
                viewHolder.stationAddressTv = (TextView) convertView.findViewById(R.id.apply_progress_item_station_address_val);
                viewHolder.idcardTv = (TextView) convertView.findViewById(R.id.apply_progress_item_idcard_val);
                viewHolder.usernameTv = (TextView) convertView.findViewById(R.id.apply_progress_item_username_val);
                viewHolder.telephoneTv = (TextView) convertView.findViewById(R.id.apply_progress_item_telephone_val);
                viewHolder.receiverTelTv = (TextView) convertView.findViewById(R.id.apply_progress_item_receiver_tel_val);
                viewHolder.receiverNameTv = (TextView) convertView.findViewById(R.id.apply_progress_item_receiver_name_val);
                viewHolder.receiverAddressTv = (TextView) convertView.findViewById(R.id.apply_progress_item_receiver_address_val);
                viewHolder.sendTypeTv = (TextView) convertView.findViewById(R.id.apply_progress_item_send_type_val);
                viewHolder.cardnoTv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_cardno);
                viewHolder.confirmBtn = (Button) convertView.findViewById(R.id.apply_progress_item_confirm_btn);
                viewHolder.cancelBtn = (Button) convertView.findViewById(R.id.apply_progress_item_cancel_btn);
                viewHolder.expressCodeTv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_express_code);
                viewHolder.optTime0Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_opt_time0);
                viewHolder.childDay0Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_day0);
                viewHolder.childMonth0Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_month0);
                viewHolder.childOptType0Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_opt_type0);
                viewHolder.childStatus0Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_status0);
                viewHolder.childRemark0Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_remark0);
                viewHolder.optTime1Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_opt_time1);
                viewHolder.childDay1Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_day1);
                viewHolder.childMonth1Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_month1);
                viewHolder.childOptType1Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_opt_type1);
                viewHolder.childStatus1Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_status1);
                viewHolder.childRemark1Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_remark1);
                viewHolder.optTime2Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_opt_time2);
                viewHolder.childDay2Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_day2);
                viewHolder.childMonth2Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_month2);
                viewHolder.childOptType2Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_opt_type2);
                viewHolder.childStatus2Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_status2);
                viewHolder.childRemark2Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_remark2);
                viewHolder.optTime3Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_opt_time3);
                viewHolder.childDay3Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_day3);
                viewHolder.childMonth3Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_month3);
                viewHolder.childOptType3Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_opt_type3);
                viewHolder.childStatus3Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_status3);
                viewHolder.childRemark3Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_remark3);
                viewHolder.optTime4Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_opt_time4);
                viewHolder.childDay4Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_day4);
                viewHolder.childMonth4Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_month4);
                viewHolder.childOptType4Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_opt_type4);
                viewHolder.childStatus4Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_status4);
                viewHolder.childRemark4Tv = (TextView) convertView.findViewById(R.id.apply_progress_item_child_remark4);
                // Recording the status here lets the reuse check above compare against the status
                // these views were built for.
                viewHolder.applyStatus = dataList.get(position).getIntValue("APPLY_STATUS");
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final JSONObject jsonObject = dataList.get(position);
            viewHolder.stationNameTv.setText(getJsonValue("STATIONNAME",jsonObject));
            viewHolder.stationAddressTv.setText(getJsonValue("STATIONADDRESS",jsonObject));
            viewHolder.idcardTv.setText(getJsonValue("IDCARD",jsonObject));
            viewHolder.usernameTv.setText(getJsonValue("USER_NAME",jsonObject));
            viewHolder.telephoneTv.setText(getJsonValue("TELEPHONE",jsonObject));;
            viewHolder.receiverTelTv.setText(getJsonValue("RECEIVER_PHONE",jsonObject));
            viewHolder.receiverNameTv.setText(getJsonValue("RECEIVER_NAME",jsonObject));
            viewHolder.receiverAddressTv.setText(getJsonValue("RECEIVER_ADDRESS",jsonObject));
            // Only a SEND_TO_STATION of exactly "Y" shows pickup at the service store; any other
            // value, including a missing key, shows delivery to the given address.
            String sendType = getJsonValue("SEND_TO_STATION",jsonObject);
            if(TextUtils.equals("Y",sendType)){
            	viewHolder.sendTypeTv.setText("服务门店自取");
            }else{
            	viewHolder.sendTypeTv.setText("寄送指定地址");
            }
            // A missing APPLY_STATUS reads as 0, which shows the cancel button and puts step 1 in
            // progress.
            int applyStatus = jsonObject.getIntValue("APPLY_STATUS");
            if(applyStatus > 1){//状态大于1后不能再取消
              	 viewHolder.cancelBtn.setVisibility(View.GONE);
              	 viewHolder.cancelBtn.setEnabled(false);
            }else{
            	viewHolder.cancelBtn.setVisibility(View.VISIBLE);
	           	viewHolder.cancelBtn.setEnabled(true);
            }
            // Timeline slots run bottom-up: slot 4 shows step 0 and is always filled as done, slot
            // 3 shows step 1, slot 2 step 2, slot 1 step 3 and slot 0 step 4. Each step is the
            // CHILDLIST entry whose OPT_TYPE matches.
            setTvByStatus(false,0,jsonObject,viewHolder.optTime4Tv,
       			 viewHolder.childDay4Tv,viewHolder.childMonth4Tv,
       			 viewHolder.childOptType4Tv,viewHolder.childStatus4Tv,
       			 viewHolder.childRemark4Tv);
            // Status 6 skips the rest, so only slot 4 is filled and the confirm button keeps its
            // inflated state; cancel is already hidden because 6 > 1.
            if(applyStatus != 6){
            	 // Each threshold marks one more step done and the next one in progress, and later
            	 // calls overwrite earlier ones on the same slot. For status 2, slots 4, 3 and 2
            	 // are done, slot 1 is in progress and slot 0 stays as inflated, with cancel
            	 // hidden and confirm shown.
            	 if(applyStatus > 0){
            		 setTvByStatus(false,1,jsonObject,viewHolder.optTime3Tv,
            				 viewHolder.childDay3Tv,viewHolder.childMonth3Tv,
            				 viewHolder.childOptType3Tv,viewHolder.childStatus3Tv,
            				 viewHolder.childRemark3Tv);
            		
            		 setTvByStatus(true,2,jsonObject,viewHolder.optTime2Tv,
                				 viewHolder.childDay2Tv,viewHolder.childMonth2Tv,
                				 viewHolder.childOptType2Tv,viewHolder.childStatus2Tv,
                				 viewHolder.childRemark2Tv);
            	 }
                 if(applyStatus > 1){
                	setTvByStatus(false,2,jsonObject,viewHolder.optTime2Tv,
            				 viewHolder.childDay2Tv,viewHolder.childMonth2Tv,
            				 viewHolder.childOptType2Tv,viewHolder.childStatus2Tv,
            				 viewHolder.childRemark2Tv);
                   	setTvByStatus(true,3,jsonObject,viewHolder.optTime1Tv,
               			 viewHolder.childDay1Tv,viewHolder.childMonth1Tv,
               			 viewHolder.childOptType1Tv,viewHolder.childStatus1Tv,
               			 viewHolder.childRemark1Tv);
                 }
                 if(applyStatus > 2){
                	 setTvByStatus(false,3,jsonObject,viewHolder.optTime1Tv,
                			 viewHolder.childDay1Tv,viewHolder.childMonth1Tv,
                			 viewHolder.childOptType1Tv,viewHolder.childStatus1Tv,
                			 viewHolder.childRemark1Tv);
                	 
                	 setTvByStatus(true,4,jsonObject,viewHolder.optTime0Tv,
                			 viewHolder.childDay0Tv,viewHolder.childMonth0Tv,
                			 viewHolder.childOptType0Tv,viewHolder.childStatus0Tv,
                			 viewHolder.childRemark0Tv);
                 }
                 
                 // For statuses 4 and 5, step 4 is done and the confirm button is hidden; for
                 // statuses 0 to 3 it stays clickable.
                 if(applyStatus > 3){
                	 setTvByStatus(false,4,jsonObject,viewHolder.optTime0Tv,
                			 viewHolder.childDay0Tv,viewHolder.childMonth0Tv,
                			 viewHolder.childOptType0Tv,viewHolder.childStatus0Tv,
                			 viewHolder.childRemark0Tv);
                	 viewHolder.confirmBtn.setVisibility(View.GONE);
                  	 viewHolder.confirmBtn.setEnabled(false);
                 }else{
                	 viewHolder.confirmBtn.setVisibility(View.VISIBLE);
                	 viewHolder.confirmBtn.setEnabled(true);
                 }
                 // At status 0 only step 0 is done, so step 1 shows as in progress in slot 3.
                 if(applyStatus == 0){
                	 setTvByStatus(true,1,jsonObject,viewHolder.optTime3Tv,
        					 viewHolder.childDay3Tv,viewHolder.childMonth3Tv,
        					 viewHolder.childOptType3Tv,viewHolder.childStatus3Tv,
        					 viewHolder.childRemark3Tv);
                 }
            }
            
            String cardNo = getJsonValue("CARD_NO",jsonObject);
            // The blue highlight is applied only when a card number exists. The "卡号:" label is
            // shown even when the number is empty, in the row's plain text color.
            if(cardNo.length()>0){
            	viewHolder.cardnoTv.setTextColor(getResources().getColor(R.color.my_blue));
            }else{
            	viewHolder.cardnoTv.setTextColor(0xff666666);
            }
            viewHolder.cardnoTv.setText("卡号:" + cardNo);
            // The express code follows the same highlight rule as the card number; getJsonValue
            // gives "" for a missing code, so the label then shows alone.
            if(getJsonValue("EXPRESS_CODE",jsonObject).length() > 0){
            	viewHolder.expressCodeTv.setTextColor(getResources().getColor(R.color.my_blue));
            }else{
            	viewHolder.expressCodeTv.setTextColor(0xff666666);
            }
            viewHolder.expressCodeTv.setText("快递单号:" + getJsonValue("EXPRESS_CODE",jsonObject));
	
            // Listeners are set on every call, so a reused row always acts on its current item.
            // Tapping the station block opens StationDetailAct with the station id as "cuid", type
            // 1 and the station name as "labelCn".
            viewHolder.stationRl.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					bundle.putString("cuid", jsonObject.getString("STATION_ID"));
					bundle.putInt("type", 1);
					bundle.putString("labelCn", jsonObject.getString("STATIONNAME"));
					ActivityHelper.toAct(getActivity(), StationDetailAct.class, bundle);
				}
            	
            });
            // A missing APPLY_ID reads as 0 and is then sent as "0" by the cancel or confirm
            // request.
            final int applyId = jsonObject.getIntValue("APPLY_ID");
            viewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancelApply(applyId);
				}
			});
            viewHolder.confirmBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					confirmGetCard(applyId);
				}
            });
            return convertView;
        }
        
        /**
         * Fills one timeline slot for step status. In progress (isdoing) colors the slot dark,
         * labels it in progress and stamps it with the current time. Done colors it blue, labels
         * it completed and takes time and remark from the first CHILDLIST entry whose OPT_TYPE
         * equals status. In the done case, a missing CHILDLIST or a CREATE_TIME not in yyyy-MM-dd
         * HH:mm form throws; the exception is only printed, leaving colors and status text set but
         * dates unfilled.
         */
        @SuppressLint("SimpleDateFormat")
		private void setTvByStatus(boolean isdoing,int status,JSONObject jsonObject,
        		 TextView optTimeTv,TextView childDayTv,
        		 TextView childMonthTv,TextView childOptTypeTv,
        		 TextView childStatusTv,TextView childRemarkTv){
        	try {
        		int color = getResources().getColor(R.color.my_text_dark1);
        		if(isdoing){
        			childStatusTv.setTextColor(color);
        			childStatusTv.setText("状态:进行中");
        		}else{
        			color = getResources().getColor(R.color.my_blue);
        			childStatusTv.setTextColor(color);
        			childStatusTv.setText("状态:已完成");
        		}
        		optTimeTv.setTextColor(color);
        		childDayTv.setTextColor(color);
        		childMonthTv.setTextColor(color);
        		childRemarkTv.setTextColor(color);
        		childOptTypeTv.setTextColor(color);
        		
        		JSONArray ary = jsonObject.getJSONArray("CHILDLIST");
        		String time = null;
        		String remark = null;
        		if(!isdoing){
        			for(int i =0;i<ary.size();i++){
						JSONObject child = ary.getJSONObject(i);
						int opt_type = child.getIntValue("OPT_TYPE");
						if(opt_type == status){
							time = child.getString("CREATE_TIME");
							remark = getJsonValue("REMARK",child);
							break;
						}else{
							time = null;
							remark = null;
						}
					}
        			// No matching entry, or one without CREATE_TIME, shows "?" and "未知" (unknown)
        			// and leaves the time and remark views as they were.
        			if(TextUtils.isEmpty(time)){
        				childDayTv.setText("?");
				        childMonthTv.setText("未知");
        				return;
        			}
        			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        			Calendar cal = Calendar.getInstance();
					Date date = dateFormat.parse(time);
					cal.setTime(date);
					// Calendar.MONTH counts from 0, hence the + 1 before changeMonth.
					int month = cal.get(Calendar.MONTH) + 1;
					childMonthTv.setText(changeMonth(month));
					int day = cal.get(Calendar.DAY_OF_MONTH);
					childDayTv.setText(String.valueOf(day));
					// Hour and minute are not zero-padded: a time of 09:05 shows as "9:5".
					time = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
					optTimeTv.setText(time);
					// Only the done case makes the time visible; the in-progress case sets its
					// text but leaves visibility as the layout has it.
					optTimeTv.setVisibility(View.VISIBLE);
					childRemarkTv.setText("备注:" + remark);
        		}else{
        			Calendar cal = Calendar.getInstance();
        			cal.setTime(new Date());
					int month = cal.get(Calendar.MONTH) + 1;
					childMonthTv.setText(changeMonth(month));
					int day = cal.get(Calendar.DAY_OF_MONTH);
					childDayTv.setText(String.valueOf(day));
					time = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
					optTimeTv.setText(time);
        		}
        		
				
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        /**
         * Maps 1 to 12 to Chinese month names; any other value gives null.
         */
        private String changeMonth(int month) {
        	String str = null;
			switch (month) {
			case 1:
				str="一月";
				break;
			case 2:
				str="二月";
				break;
			case 3:
				str="三月";
				break;
			case 4:
				str="四月";
				break;
			case 5:
				str="五月";
				break;
			case 6:
				str="六月";
				break;
			case 7:
				str="七月";
				break;
			case 8:
				str="八月";
				break;
			case 9:
				str="九月";
				break;
			case 10:
				str="十月";
				break;
			case 11:
				str="十一月";
				break;
			case 12:
				str="十二月";
				break;
			}
			return str;
		}
        
		/**
		 * Returns the value as a string, or "" when the key is absent or maps to null, so callers
		 * can call length() and concatenate without null checks.
		 */
		private String getJsonValue(String key,JSONObject jsonObject){
        	if(jsonObject.containsKey(key)){
        		if(jsonObject.getString(key) == null){
        			return "";
        		}else{
        			return jsonObject.getString(key);
        		}
        	}
        	return "";
        }
        
       
    }
	
	/**
	 * Holds a row's views; applyStatus is the status its timeline was laid out for. Slots 0 to 4
	 * each have time, day, month, type, status and remark views.
	 */
	class ViewHolder {
		int applyStatus;
		RelativeLayout stationRl; 
		TextView stationNameTv;
		TextView stationAddressTv;
		TextView idcardTv;
		TextView usernameTv;
		TextView telephoneTv;
		TextView receiverTelTv;
		TextView receiverNameTv;
		TextView receiverAddressTv;
		TextView sendTypeTv;
		TextView optTime0Tv;//处理时间
		TextView childDay0Tv;//当天
		TextView childMonth0Tv;//月份
		TextView childOptType0Tv;//处理类型
		TextView childStatus0Tv;//状态
		TextView childRemark0Tv;//备注
		TextView optTime1Tv;
		TextView childDay1Tv;
		TextView childMonth1Tv;
		TextView childOptType1Tv;
		TextView childStatus1Tv;
		TextView childRemark1Tv;
		TextView optTime2Tv;
		TextView childDay2Tv;
		TextView childMonth2Tv;
		TextView childOptType2Tv;
		TextView childStatus2Tv;
		TextView childRemark2Tv;
		TextView optTime3Tv;
		TextView childDay3Tv;
		TextView childMonth3Tv;
		TextView childOptType3Tv;
		TextView childStatus3Tv;
		TextView childRemark3Tv;
		TextView optTime4Tv;
		TextView childDay4Tv;
		TextView childMonth4Tv;
		TextView childOptType4Tv;
		TextView childStatus4Tv;
		TextView childRemark4Tv;
		TextView cardnoTv;
		Button cancelBtn;
		Button confirmBtn;
		TextView expressCodeTv;
    }
	
	/*
	 * 收到加油卡后确认对话框
	 */
	private void confirmGetCard(final int applyId) {
    	 // Asks whether the card was received: 是 (yes) sends the confirm request, and 否 (no) only
    	 // closes the dialog. Both buttons clear isShow before dismissing.
    	 try {
    		 final MyDialog dialog = new MyDialog(getActivity());
    		 final DialogReq req = new DialogReq(dialog);
    		 dialog.setTitle("系统提示");
    		 dialog.setBody("确认已收到加油卡？");
    		 dialog.setRightButtonText("是", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isShow = false;
					req.dismiss();
					callConfirm(applyId);
				}
			});
    		 dialog.setLeftButtonText("否", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isShow = false;
					req.dismiss();
				}
			});
    		 req.setClickBackgroundClose(false);
    		 //已显示就不再显示
    		 if(isShow){
    			 return;
    		 }
    		 // The dialog is built before the open check, so a second tap while one is open builds
    		 // a dialog and drops it unshown.
    		 isShow = true;
    		 DialogUtils.showDialog(getActivity(), req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 取消申请对话框
	 */
	private void cancelApply(final int applyId) {
    	 // Same flow as confirmGetCard, with yes sending the cancel request instead.
    	 try {
    		 final MyDialog dialog = new MyDialog(getActivity());
    		 final DialogReq req = new DialogReq(dialog);
    		 dialog.setTitle("系统提示");
    		 dialog.setBody("确认要取消申请开卡？");
    		 dialog.setRightButtonText("是", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// isShow is cleared before the request is sent, so the result dialog from
					// showMsg is not blocked by this one.
					isShow = false;
					req.dismiss();
					callCancel(applyId);
				}
			});
    		 dialog.setLeftButtonText("否", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isShow = false;
					req.dismiss();
				}
			});
    		 req.setClickBackgroundClose(false);
    		 //已显示就不再显示
    		 if(isShow){
    			 return;
    		 }
    		 isShow = true;
    		 DialogUtils.showDialog(getActivity(), req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//确认加油卡
	private void callConfirm(int applyId) {
		// The reply comes back to myHandler under WHAT_CONFIRM; applyId goes as a decimal string
		// parameter.
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/GasStationAction/confirmGetCard.do");
		req.setWhat(WHAT_CONFIRM);
		req.setShouldCache(false);
		req.setShowMask(true);
		Map<String,String> params = new HashMap<String,String>();
		params.put("applyId", String.valueOf(applyId));
		req.setParams(params);
		HttpUtils.get(getActivity(), req, myHandler);
	}
	
	//取消申请
	private void callCancel(int applyId) {
		// The reply comes back to myHandler under WHAT_CANCEL, with applyId sent as a decimal
		// string.
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/GasStationAction/cancelApply.do");
		req.setWhat(WHAT_CANCEL);
		req.setShouldCache(false);
		req.setShowMask(true);
		Map<String,String> params = new HashMap<String,String>();
		params.put("applyId", String.valueOf(applyId));
		req.setParams(params);
		HttpUtils.get(getActivity(), req, myHandler);
	}
	
	/*
	 * 弹出消息提醒框
	 */
	private void showMsg(String msg) {
   	 	// Shows a one-button notice; pressing 我知道了 closes it and finishes the host activity, which
   	 	// leaves this page after a cancel or confirm. If another dialog is open, the notice is
   	 	// skipped and the activity is not finished.
   	 	try {
   		 	final MyDialog dialog = new MyDialog(getActivity());
   		 	final DialogReq req = new DialogReq(dialog);
   		 	dialog.setTitle("系统提示");
   		 	dialog.setBody(msg);
   		 	dialog.setCentextButtonText("我知道了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					isShow = false;
					req.dismiss();
					getActivity().finish();
				}
			});
   		 	req.setClickBackgroundClose(false);
   		 	//已显示就不再显示
   		 	if(isShow){
   			 return;
   		 	}
   		 	isShow = true;
   		 	DialogUtils.showDialog(getActivity(), req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Required by ICallback; does nothing.
	 */
	@Override
	public void onCallback(Object... params) {
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets list to null through the generated binder, so list must not be used after
        // the view is destroyed.
        ButterKnife.unbind(this);
    }


}
