/*
 * Wraps a CartAdapter in a list and exposes the adapter's selection state to the host screen: the
 * selected cart item, the item whose station is being chosen, and the station selector views. The
 * listeners and callbacks set here are written straight into the adapter. A station choice is
 * first written to an item, then sent to the server by setCartStation, which posts one entry for
 * each goods of that item.
 */
package com.telbelio.app.module.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.mine.adapter.CartAdapter;
import com.telbelio.app.module.mine.pojo.CartGoods;
import com.telbelio.app.module.mine.pojo.CartItem;
import com.telbelio.app.module.station.pojo.StationInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineCartListTwoView extends ListView {
	private CartAdapter myAdapter;
	public ICallback onStationChangeListener;
	
	public void updateGoods(JSONObject goods) {
		
	}
	
	// 提供一个接口，方便其他界面获取选中的是哪个商家
		public CartItem getSelectCarItem() {
			return myAdapter.selectItem;
		}
	
	public void setDatas(List<CartItem> list) {
		myAdapter.setDatas(this.getContext(),list);
	}
	
	public void setOnStationChangeListener(ICallback onStationChangeListener) {
		this.onStationChangeListener = onStationChangeListener;
		myAdapter.onStationChangeListener = onStationChangeListener;
	}
	
	public void setServiceItemViewAnchor(View bbarLayout) {
		myAdapter.serviceItemViewAnchor = bbarLayout;
	}
	
	public void setDeleteCallback(ICallback deleteCallback) {
		myAdapter.deleteCallback = deleteCallback;
	}
	
	public MineCartListTwoView(Context context) {
		super(context);
		initView();
	}

	public MineCartListTwoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// 预先设置好从出的选择门店的回调处理类
		myAdapter = new CartAdapter();
		// Copied at construction; setOnStationChangeListener passes a later listener on too.
		myAdapter.onStationChangeListener = this.onStationChangeListener;
		myAdapter.onCancelStationListener = this.onCancelStationListener;
		this.setAdapter(myAdapter);
	}
	
	/**
	 * Called with the cart item as the second argument; calls with fewer than two arguments are
	 * ignored. The item's station is cleared and sent at once, so its goods are posted with
	 * SERVICE_ID 0.
	 */
	private ICallback onCancelStationListener = new ICallback() {

    	@Override
    	public void onCallback(Object... objects) {
    		try {
    			if (objects == null || objects.length <= 1) {
    				return;
    			}
    			CartItem ci = (CartItem) objects[1];
    			ci.setStation(null);
    			setCartStation(ci);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	
    };

	public CartItem getSelectDatas() {
		return myAdapter.selectItem;
	}

	/**
	 * Only updates the item being chosen and redraws the list; nothing is sent, so
	 * setCartStation() must follow to store the choice on the server.
	 */
	public void setStation(StationInfo stationInfo) {
		if (myAdapter.selectStationItem != null) {
			myAdapter.selectStationItem.setStation(stationInfo);
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 隐藏服务项目选择窗口
	 * 
	 * @return 是否是隐藏了可见的服务项目选择窗口
	 */
	public boolean hideServiceItemWin() {
		// Returns false when no selector has focus.
		boolean flag = false;
		// 判断是否隐藏服务项目选择窗口
		if (myAdapter.focusStationSelectorView != null) {
			flag = myAdapter.focusStationSelectorView.hideServiceItemWin();
		}
		return flag;
	}

	public void toSelectStation() {
		if (myAdapter.selectStationSelectorView != null) {
			myAdapter.selectStationSelectorView.selectStation();
		}
	}
	
	/**
	 * The selected item and the selector view are each updated only when present, so one can
	 * change without the other.
	 */
	public void setServiceItemList(List<JSONObject> itemList, float cost) {
		if (myAdapter.selectItem != null) {
			myAdapter.selectItem.setServiceItems(itemList);
			myAdapter.selectItem.setServiceCost(cost);
		}

		// 更新到门店选择控件中
		if (myAdapter.selectStationSelectorView != null) {
			myAdapter.selectStationSelectorView.setItemPrice(itemList, cost);
		}
	}

	

	/**
	 * 提交当前门店选择情况到服务器
	 */
	public synchronized void setCartStation() {
		CartItem cartItem = myAdapter.selectStationItem;
		setCartStation(cartItem);
	}

	/**
	 * Posts the cartList parameter with no reply handler and a loading mask. Any exception while
	 * building or posting is printed and the post is skipped. The method is synchronized on the
	 * view, so two calls never build at the same time.
	 */
	public synchronized void setCartStation(CartItem cartItem) {

		if (cartItem != null) {
			try {
				String url = EnvMgr.getAppCtx()
						+ "/CartAction/setCartStation.do";

				Map<String, String> params = new HashMap<String, String>();
				JSONArray cartList = new JSONArray();
				List<CartGoods> goods = cartItem.getCartList();
				for (CartGoods cartInfo : goods) {
					JSONObject cart = new JSONObject();
					cart.put("CAR_ID", cartItem.getCar().getCuid());
					cart.put("GOODS_ID", cartInfo.getGoodsId());
					cart.put("REC_ID", cartInfo.getRecId());
					// An item with no station sends 0.
					if (cartItem.getStation() != null) {
						cart.put("SERVICE_ID", cartItem.getStation()
								.getServiceId());
					} else {
						cart.put("SERVICE_ID", 0);
					}
					cartList.add(cart);
				}

				params.put("cartList", cartList.toJSONString());
				HttpReq req = new HttpReq(url);
				req.setParams(params);
				req.setShowMask(true);
				HttpUtils.post(this.getContext(), req, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	public ICallback refreshCostICallback;
	
	public void setRefreshCostICallback(ICallback refreshCostICallback){
		this.refreshCostICallback = refreshCostICallback;
		myAdapter.refreshCostICallback = refreshCostICallback;
	}

	public List<CartItem> getAlldatas() {
		return myAdapter.datas;
	}

	/**
	 * Returns 0 when there is no selected item or no station, the same value sent as SERVICE_ID
	 * when an item has no station.
	 */
	public int getSelectStationId() {
		int stationId = 0;
		if(myAdapter.selectItem!=null){
			if (myAdapter.selectItem.getStation() != null) {
				stationId = myAdapter.selectItem.getStation().getServiceId();
			}
		}
		return stationId;
	}
	
	public Map<Integer,CartGoods> getRecIdMap(){
		return myAdapter.recIdMap;
	}
	//数据变化，更新界面
	public void refreshView(){
		myAdapter.notifyDataSetChanged();
	}
}
