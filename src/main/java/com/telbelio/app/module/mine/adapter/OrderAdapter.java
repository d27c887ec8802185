/*
 * Binds a list of order groups to an ExpandableListView. Each group is a JSON object with a car
 * name and an "items" array, and each item is one order row whose action buttons are shown from a
 * bit mask. setData stores the list, reports it to the count callback, refreshes the view and
 * expands every group. Button taps go through MyOnClickListener: cancel and receipt are passed to
 * callbacks set by the host, and the other actions start activities for a result through
 * ActivityHelper, casting the context to Activity. One share dialog is built lazily and reused for
 * every row.
 */
package com.telbelio.app.module.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.insurance.oder.InsOrderDetailAct;
import com.telbelio.app.module.mine.activity.MineOrderDetailAct;
import com.telbelio.app.module.mine.activity.MineOrderShippingAct;
import com.telbelio.app.module.mine.activity.MineToCommentAct;
import com.telbelio.app.module.shop.activity.PayAct;
import com.telbelio.app.module.shop.view.PaySelectShareView;
import com.telbelio.app.module.torefuel.activity.ToRefuelPayAct;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrderAdapter extends BaseExpandableListAdapter {
	/**
	 * Null until setData is called; getGroupCount and getChildrenCount treat null as an empty
	 * list.
	 */
	private List<JSONObject> datas;
	/**
	 * Must be an Activity, because every navigation method casts it to Activity before starting a
	 * screen.
	 */
	private Context context;
	private ExpandableListView list;
	private ICallback callback;//更新订单总条数
	/**
	 * Called with only the order JSON.
	 */
	private ICallback cancleCallback;//取消订单
	/**
	 * Called with this adapter first and the order second, so the host can refresh the list after
	 * confirming receipt.
	 */
	private ICallback recevierCallback;//收货
	private PaySelectShareView mPaySelectShareView;
	/**
	 * Built on the first share together with mPaySelectShareView; shareCallback dismisses it.
	 */
	private DialogReq shareReq;
	
	public void setCancleCallback(ICallback cancleCallback) {
		this.cancleCallback = cancleCallback;
	}
	public void setRecevierCallback(ICallback recevierCallback) {
		this.recevierCallback = recevierCallback;
	}
	
	/**
	 * The adapter attaches itself to the list, and setData later expands groups on that same list.
	 */
	public OrderAdapter(Context context, ExpandableListView list) {
		this.context = context;
		this.list = list;
		list.setAdapter(this);
	}
	
	/**
	 * The callback receives the new list before the refresh. notifyDataSetChanged must run before
	 * the expand loop so the list knows the current group count. Passing null leaves zero groups,
	 * so the loop does nothing.
	 */
	public void setData(List<JSONObject> datas){
		this.datas = datas;
		if(callback != null){
			callback.onCallback(this.datas);
		}
		notifyDataSetChanged();
		for(int i = 0; i < getGroupCount(); i++){
			list.expandGroup(i);
		}
	}
	
	/**
	 * 获取当期数据集
	 * @return
	 */
	public List<JSONObject> getDatas() {
		// Stores the new empty list, so the adapter reports zero groups afterwards instead of
		// null.
		if (datas == null) {
			datas = new ArrayList<JSONObject>();
		}
		return datas;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONArray items = datas.get(groupPosition).getJSONArray("items");
		return items.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Example: group 2, child 5 gives 2005. Ids stay distinct only while each group has fewer
		// than 1000 children, and hasStableIds relies on them.
		return groupPosition * 1000 + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// View-holder pattern: a recycled row keeps its holder in the tag, so findViewById runs
		// only once per inflated row.
		ChildHolder holder = null;
		if(convertView == null){
			holder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_order_list_child_item, null);
			
			holder.orderAmount = (TextView) convertView.findViewById(R.id.mine_order_list_item_orderamount);
			holder.orderSn = (TextView) convertView.findViewById(R.id.mine_order_list_item_ordersn);
			holder.orderShipping = (TextView) convertView.findViewById(R.id.mine_order_list_item_shipping_free);
			holder.orderStatus = (TextView) convertView.findViewById(R.id.mine_order_list_item_orderstatus);
			holder.orderImage = (ImageView) convertView.findViewById(R.id.mine_order_list_child_image);
			holder.goodsNum = (TextView) convertView.findViewById(R.id.mine_order_list_item_ordergoods);
			holder.orderView = convertView.findViewById(R.id.order_layout);
			//订单操作
			holder.toPrinter = (Button) convertView.findViewById(R.id.mine_order_item_printer);//訂單打印發票
			holder.toPay = (Button) convertView.findViewById(R.id.mine_order_list_item_pay);//立即付款
			holder.toCancel = (Button) convertView.findViewById(R.id.mine_order_list_item_cancel);//取消订单
			holder.toRevier = (Button) convertView.findViewById(R.id.mine_order_list_item_receipt);//确认收货
			holder.toComment = (Button) convertView.findViewById(R.id.mine_order_list_item_comment);//去评论
			holder.toShipping = (Button) convertView.findViewById(R.id.mine_order_list_item_shipping);//查物流
			holder.toShare = (Button) convertView.findViewById(R.id.mine_order_list_item_share);//分享
			//小卡号
			holder.service = (TextView) convertView.findViewById(R.id.service_item_number);
			holder.serviceNum = (TextView) convertView.findViewById(R.id.mine_order_list_item_service_number);
			holder.divider = convertView.findViewById(R.id.order_divider);
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder) convertView.getTag();
		}
		//到订单详情
		convertView.setOnClickListener(toOrderDetailClick);
		holder.groupPosition = groupPosition;
		holder.childPosition = childPosition;
		
		JSONArray array = ((JSONObject)getGroup(groupPosition)).getJSONArray("items");
		JSONObject child = array.getJSONObject(childPosition);
		// A new listener per bind captures this row's order, so the buttons act on the current
		// item even after the view is recycled.
		MyOnClickListener myOnClickListener = new MyOnClickListener(child);
		
		holder.toPay.setOnClickListener(myOnClickListener);
		holder.toCancel.setOnClickListener(myOnClickListener);
		holder.toRevier.setOnClickListener(myOnClickListener);
		holder.toComment.setOnClickListener(myOnClickListener);
		holder.toShipping.setOnClickListener(myOnClickListener);
		holder.toShare.setOnClickListener(myOnClickListener);
		holder.toPrinter.setOnClickListener(myOnClickListener);
		
		initChildView(holder, child);
		
		// initChildView ends by making the divider visible, so this hides it only under the last
		// order of a group.
		if(holder.childPosition == array.size()-1 && holder.divider.getVisibility() == View.VISIBLE){
			holder.divider.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int result = 0;
		if (datas != null) {
			// A group without an "items" array counts as having no children.
			JSONArray items = datas.get(groupPosition).getJSONArray("items");
			if (items != null) {
				result = items.size();
			}
		}
		return result;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if(convertView == null){
			holder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_order_list_group_item, null);
			holder.carName = (TextView) convertView.findViewById(R.id.mine_order_list_group_carname);
			holder.line = convertView.findViewById(R.id.line_view);
			convertView.setTag(holder);
		}else{
			holder = (GroupHolder) convertView.getTag();
		}
		JSONObject group = (JSONObject)getGroup(groupPosition);
		// A blank or missing car name falls back to the "other" string resource.
		if(StringUtils.isNotBlank(group.getString("carName"))){
			holder.carName.setText(group.getString("carName"));
		}else{
			holder.carName.setText(context.getString(R.string.other));
		}
		
		// The separator line is hidden above the first group only.
		if(groupPosition == 0){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from positions (see getChildId), so they are stable only between data changes.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; taps on a row are handled by toOrderDetailClick, which is
		// attached to the row view itself.
		return false;
	}
	
	/**
	 * 初始化订单收据下的item
	 * @param holder
	 * @param child
	 */
	private void initChildView(ChildHolder holder, JSONObject child){
		if(child == null || holder == null){
			return;
		}
		DecimalFormat df = new DecimalFormat("￥0.00");
		//初始化ITEM的header
		String imgSrc = child.getString("IMG_PATH");
		//根据图片地址加载图片
		if(StringUtils.isNotBlank(imgSrc)){
			// A relative path is prefixed with the image server context. A path that already
			// starts with "http" is used unchanged.
			if(!imgSrc.startsWith("http")){
				imgSrc = EnvMgr.getImageServerCtx() + imgSrc;
			}
			ImageReq req = new ImageReq(holder.orderImage, imgSrc);
			ImageUtils.get(context, req);
		}
		// This request runs whether or not the path was blank, and it sets service_icon as the
		// image shown if loading fails.
		ImageReq req = new ImageReq(holder.orderImage, imgSrc);
		req.setFailedBitmap(R.drawable.service_icon);
		ImageUtils.get(context, req);
		holder.orderSn.setText(child.getString("orderSN"));
		holder.orderAmount.setText(child.getString("orderAmount"));
		holder.serviceNum.setText(child.getString("serverNum"));
		holder.goodsNum.setText(child.getString("goodsNum"));
		holder.orderStatus.setText(child.getString("orderStutas"));
		
		// Bits: 0x01 cancel, 0x02 pay, 0x04 shipping, 0x08 receipt, 0x10 comment (plus printer for
		// gas-station orders), 0x20 share. Example: 18 (0x12) shows pay and comment. A missing key
		// reads as 0, so every button stays hidden.
		int buttonMark = child.getIntValue("buttonMark");
		// A recycled row may still show the previous order's buttons, so all buttons are hidden
		// before the mask is applied.
		hideButton(holder);
		if ( (buttonMark & 0x01) > 0) {
			holder.toCancel.setVisibility(View.VISIBLE);
		}
		if ( (buttonMark & 0x02) > 0) {
			holder.toPay.setVisibility(View.VISIBLE);
		}
		if ( (buttonMark & 0x04) > 0) {
			holder.toShipping.setVisibility(View.VISIBLE);
		}
		if ( (buttonMark & 0x08) > 0) {
			holder.toRevier.setVisibility(View.VISIBLE);
		}
		if ( (buttonMark & 0x10) > 0) {
			holder.toComment.setVisibility(View.VISIBLE);
			if(TextUtils.equals(child.getString("BUSS_TYPE"),"gasstation"))
				holder.toPrinter.setVisibility(View.VISIBLE);
		}
		if ( (buttonMark & 0x20) > 0) {
			holder.toShare.setVisibility(View.VISIBLE);
		}
		holder.divider.setVisibility(View.VISIBLE);
	}
	
	private void hideButton(ChildHolder holder){
		holder.toPay.setVisibility(View.GONE);
		holder.toCancel.setVisibility(View.GONE);
		holder.toRevier.setVisibility(View.GONE);
		holder.toShipping.setVisibility(View.GONE);
		holder.toComment.setVisibility(View.GONE);
		holder.toShare.setVisibility(View.GONE);
		holder.divider.setVisibility(View.GONE);
		holder.toPrinter.setVisibility(View.GONE);
	}
	
	/**
	 * Picks the payment screen from BUSS_TYPE: gas-station orders go to the refuel payment screen,
	 * car insurance to its order detail, and everything else to the shop payment screen. All three
	 * use request code 10601.
	 */
	private void toPay(JSONObject obj){
		String orderId = obj.getString("ORDER_ID");
		String insOrderId = obj.getString("ORDER_SN");
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderId);
		bundle.putString("insOrderId", insOrderId);
		bundle.putString("from", "orderView");
		String bussType = obj.getString("BUSS_TYPE");
		if(TextUtils.equals(bussType,"gasstation"))
			ActivityHelper.toActForResult((Activity)context, ToRefuelPayAct.class, bundle, 10601);
		else if(TextUtils.equals(bussType,"car_insurance"))
			//保险跳转的路径
			ActivityHelper.toActForResult((Activity)context, InsOrderDetailAct.class, bundle, 10601);
		 else
			ActivityHelper.toActForResult((Activity)context, PayAct.class, bundle, 10601);
	}
	
	private void comment(JSONObject obj){
		String orderId = obj.getString("ORDER_ID");
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderId);
		ActivityHelper.toActForResult((Activity)context, MineToCommentAct.class, bundle, 10601);
	}
	
	/**
	 * Opens the same refuel screen as payment, but with only orderId and from. A missing ORDER_ID
	 * is passed as the text "null".
	 */
	private void toPrinter(JSONObject child_)
	{
		Bundle bundle = new Bundle();
		String orderId = child_.getString("ORDER_ID");
		bundle.putString("orderId", orderId+"");
		bundle.putString("from", "orderView");
		ActivityHelper.toActForResult((Activity)context, ToRefuelPayAct.class, bundle, 10601);
	}
	/**
	 * Each call passes the tapped order and its ORDER_ID to the shared view before showing the
	 * dialog.
	 */
	private void toShare(JSONObject child_)
	{
		// The share dialog and its view are built only on the first share. Later calls reuse the
		// same dialog with the tapped order's data.
		if(shareReq == null){
			mPaySelectShareView = new PaySelectShareView(context);
			mPaySelectShareView.setrListener(shareCallback);
			shareReq = new DialogReq(mPaySelectShareView);
		}
		String orderId = child_.getString("ORDER_ID");
		mPaySelectShareView.setData(child_,orderId);
		DialogUtils.showDialog(context, shareReq);
	}
	
	/**
	 * The whole order is passed as a JSON string under "data", so the shipping screen reads its
	 * own fields from it.
	 */
	private void shippingInfo(JSONObject obj){
		Bundle bundle = new Bundle();
		bundle.putString("data", obj.toString());
		ActivityHelper.toActForResult((Activity)context, MineOrderShippingAct.class, bundle, 10601);
	}
	
	/**
	 * The first argument is parsed as an int, and codes 1 and 2 close the dialog. A non-numeric
	 * value is caught and only printed.
	 */
	private ICallback shareCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			try {
				if (objects != null && objects.length > 0) {
					int code = Integer.parseInt(objects[0] + "");
					if ((code == 1||code == 2) && shareReq != null) {
						shareReq.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Dispatches on the tapped button's id. Cancel and receipt do nothing when the host has not
	 * set their callbacks.
	 */
	class MyOnClickListener implements View.OnClickListener{
		
		private JSONObject child_;
		
		public MyOnClickListener(JSONObject child){
			child_ = child;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			//去分享
			case R.id.mine_order_list_item_share:
				
				toShare(child_);
				
				break;
				//取消订单
			case R.id.mine_order_list_item_cancel:
				if(child_ != null && cancleCallback != null){
					cancleCallback.onCallback(child_);
				}
				break;
				//立即付款
			case R.id.mine_order_list_item_pay:
				toPay(child_);
				break;
				//查看物流
			case R.id.mine_order_list_item_shipping:
				shippingInfo(child_);
				break;
				//确认收货
			case R.id.mine_order_list_item_receipt:
				if(child_ != null && recevierCallback != null){
					recevierCallback.onCallback(OrderAdapter.this, child_);;
				}
				break;
				//评论
			case R.id.mine_order_list_item_comment:
				comment(child_);
				break;
				//点击打印电子发票
			case R.id.mine_order_item_printer:
				toPrinter(child_);
				break;
			}
		}
		
	}
	/**
	 * Reads the holder from the row's tag and looks the order up again by its stored group and
	 * child positions.
	 */
	private View.OnClickListener toOrderDetailClick = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			ChildHolder holder = (ChildHolder) view.getTag();
			JSONArray list = ((JSONObject)getGroup(holder.groupPosition)).getJSONArray("items");
			JSONObject result = list.getJSONObject(holder.childPosition);
			int orderId = result.getIntValue("ORDER_ID");
			String insOrderId = result.getString("ORDER_SN");
			Bundle bundle = new Bundle();
			// orderId is stored as an int. For car insurance the same key is then overwritten with
			// a String, which replaces the int value.
			bundle.putInt("orderId", orderId);
			bundle.putString("insOrderId", insOrderId);
			if(TextUtils.equals(result.getString("BUSS_TYPE"),"car_insurance")){
				bundle.putString("orderId", orderId+"");
				// Insurance details return with request code 10601, while other order details use
				// 10401.
				ActivityHelper.toActForResult((Activity)context, InsOrderDetailAct.class, bundle, 10601);
			} else
				ActivityHelper.toActForResult((Activity)context, MineOrderDetailAct.class, bundle, 10401);
		}
	};
	
	/**
	 * Cached views for one order row. groupPosition and childPosition are rewritten on every bind
	 * so toOrderDetailClick can find the order.
	 */
	class ChildHolder {
		TextView goodsNum;//商品数量
		TextView orderAmount;//订单值
		TextView orderSn;//订单号
		TextView orderShipping;//配送
		TextView orderStatus;
		View orderView;
		TextView service;
		TextView serviceNum;
		ImageView orderImage;
		int groupPosition;
		int childPosition;
		Button toPay;//立即付款
		Button toCancel;//取消订单
		Button toRevier;//确认收货
		Button toComment;//去评论
		Button toShipping;//查看物流
		Button toShare;//分享
		Button toPrinter;//打印发票
		View divider;
	}
	class GroupHolder {
		TextView carName;
		View line;
		int groupPosition;
	}
	
	/**
	 * Set this before setData; otherwise that call's list is not reported.
	 */
	public void setICallback(ICallback callback){
		this.callback = callback;
	}
}
