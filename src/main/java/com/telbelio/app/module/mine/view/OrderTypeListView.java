/*
 * Shows orders of one type as an expandable list grouped by car name, loaded from the order
 * service in pages of 10. refreshData(String) or a pull gesture calls doLoad, which sends a
 * request. The reply comes back through one lazily built Handler, and setDatas groups its rows and
 * merges them into the adapter's list. The adapter reports receive and cancel taps through this
 * view's two callbacks. Each asks for confirmation in a dialog, posts the action, and on reply
 * reloads the first page. The type of the last load and the next page offset are kept in fields so
 * later pulls reuse them.
 */
package com.telbelio.app.module.mine.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.widget.list.MyPullToRefreshExpandableListView;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.mine.adapter.OrderAdapter;
import com.telbelio.app.view.dialog.MyDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderTypeListView extends MyPullToRefreshExpandableListView implements ICallback {

    /**
     * 获取订单 List
     */
    public static final int WHAT_GETORDERS = 1;

    /**
     * 收货
     */
    public static final int WHAT_RECEIVE = 2;

    /**
     * 没有数据
     */
    public static final int WHAT_NO_DATA = 5;

    /**
     * 取消订单
     */
    public static final int WHAT_CANCLE_ORDER = 6;

    /**
     * Built once by getMyHandler and shared by every request from this view; replies are told
     * apart by the what code each HttpReq was given.
     */
    private Handler handler;

    private OrderAdapter adapter;

    private DialogReq dialogReq;

    /**
     * Order type of the most recent doLoad; pulls and post-action reloads reuse it, and it holds
     * null until the first load.
     */
    private String type;

    private int orderCountNum;

    /**
     * Start offset for the next pull-up page, set in setDatas from the start and limit the server
     * echoes back, e.g. start 10 with limit 10 gives 20.
     */
    private int lastIndex;

    private OnRefreshListener2<ExpandableListView> onRefreshListener = new OnRefreshListener2<ExpandableListView>() {

        public void onPullDownToRefresh(final PullToRefreshBase<ExpandableListView> refreshView) {
            doRefresh();
        }

        public void onPullUpToRefresh(final PullToRefreshBase<ExpandableListView> refreshView) {
            loadMore();
        }

    };

    /**
     * Receives the adapter's cancel tap with the order JSON at index 0 and opens the cancel
     * confirmation; a failed cast is only printed.
     */
    private ICallback cancleCallback = new ICallback() {

        @Override
        public void onCallback(Object... objects) {
            try {
                if (objects != null && objects.length > 0) {
                    JSONObject obj = (JSONObject) objects[0];

                    showDialog(obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public OrderTypeListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public OrderTypeListView(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        this.getRefreshableView().setGroupIndicator(null);
        this.getRefreshableView().setDividerHeight(0);
        this.getRefreshableView().setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        // BOTH enables pull-down and pull-up, which the listener above maps to reloading the first
        // page and loading the next one.
        setMode(Mode.BOTH);

        this.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the group tap, so the user cannot collapse or expand
                // groups.
                return true;
            }
        });

        this.adapter = new OrderAdapter(getContext(), getRefreshableView());
        // Receive taps come back to this view's onCallback.
        this.adapter.setRecevierCallback(this);
        this.adapter.setCancleCallback(cancleCallback);
        setNoDateText(getContext().getString(R.string.order_no_orders));
        setErrorText(getContext().getString(R.string.order_to_get_failed));
        setOnRefreshListener(onRefreshListener);
    }

    private void doRefresh() {
        doLoad(type, 0, 10);
    }

    private void loadMore() {
        doLoad(type, lastIndex, 10);
    }

    private void refreshData() {
        doLoad(type, 0, 10);
    }

    public void refreshData(String type) {
        doLoad(type, 0, 10);
    }

    /**
     * Every load first replaces the stored type, so a later pull repeats this type; setInitMsg
     * runs before the request, and setCompleteMsg runs when getMyHandler hands out the handler.
     */
    private void doLoad(String type, int start, int limit) {
        setInitMsg();
        this.type = type;
        HttpReq req = new HttpReq(EnvMgr.getAppCtx()
                + "/OrderAction/auth/myOrders.do?type=" + type);
        req.setWhat(WHAT_GETORDERS);
        req.setShouldCache(false);
        req.setShowMask(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("start", start + "");
        params.put("limit", limit + "");
        req.setParams(params);
        HttpUtils.get(getContext(), req, getMyHandler());
    }

    public Handler getMyHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    // Each reply first ends any running pull animation, whatever its what code.
                    refreshComplete();
                    String rp = msg.getData().getString("response");
                    JSONObject jo = JSONObject.parseObject(rp);
                    switch (msg.what) {
                        case WHAT_GETORDERS:
                            setDatas(jo);
                            break;
                        // After a receive or a cancel, the server reply goes to
                        // DialogUtils.showError and the first page of the current type is reloaded
                        // so the order's new state shows.
                        case WHAT_RECEIVE:
                            DialogUtils.showError(getContext(), jo);
                            refreshData();
                            break;
                        case WHAT_NO_DATA:
                            refreshComplete();
                            break;
                        case WHAT_CANCLE_ORDER:
                            DialogUtils.showError(getContext(), jo);
                            refreshData();
                            break;
                        default:
                            refreshComplete();
                            break;
                    }
                }
            };
        }
        setCompleteMsg();
        return handler;
    }

    /**
     * Builds car-name groups from one page of rows and merges them into the adapter's group list,
     * where each group is a JSONObject holding carName and its items list.
     */
    private void setDatas(final JSONObject obj) {
        refreshComplete();

        if (obj.getBooleanValue("success")) {
            JSONArray result = obj.getJSONArray("result");
            String jpStr = obj.getString("params");
            // The server echoes the paging params as a JSON string, and start and limit are read
            // from it, not from the request that was sent.
            JSONObject jp = JSONObject.parseObject(jpStr);
            Map<String, List<JSONObject>> dataMap = new HashMap<>();
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    JSONObject data = result.getJSONObject(i);
                    String bussType = data.getString("BUSS_TYPE");
                    String carName = data.getString("CAR_NAME");

                    // Rows without a car name share one fallback group.
                    if (carName == null) {
                        carName = MainApp.getStringMgr().get(
                                "ORDERTYPELISTVIEW_CARNAME", "其他");
                    }

					/*
					 * 如果订单类型是车险。不论购买的是哪个品牌的车。都显示成“购买保险”
					 */
                    if (TextUtils.equals(bussType, "car_insurance")) {
                        carName = "购买保险";
                    }

                    List<JSONObject> list = dataMap.get(carName);
                    if (list == null) {
                        list = new ArrayList<JSONObject>();
                        dataMap.put(carName, list);
                    }
                    list.add(data);
                }

                // 数据获取结束，进行拼接
                List<JSONObject> datas = adapter.getDatas();

				/*
				 * 不论是否还有更多数据，上拉时都会向服务器发送请求
				 */
                int start = jp.getIntValue("start");
                // A reply for start 0 (a pull-down or a new type) drops the existing groups; any
                // other start appends to them.
                if (start == 0) {
                    datas.clear();
                }

                // Indexes the groups already shown by name, so a page's rows for a car already on
                // screen join that group's items list rather than making a second group with the
                // same name.
                Map<String, List<JSONObject>> datasMap = new HashMap<>();
                for (int i = 0; i < datas.size(); i++) {
                    JSONObject data = datas.get(i);
                    String group = data.getString("carName");
                    List<JSONObject> items = (List<JSONObject>) data
                            .get("items");
                    datasMap.put(group, items);
                }

                // Advanced only on a successful reply with a result array; an error reply leaves
                // it, so the next pull-up asks for the same page again.
                lastIndex = start + jp.getIntValue("limit");

                // New groups go after the existing ones, and among themselves they follow HashMap
                // iteration order, not server order.
                for (String car : dataMap.keySet()) {
                    List<JSONObject> items = dataMap.get(car);
                    // A car already shown from an earlier page gets these rows in its own group.
                    if (datasMap.containsKey(car)) {
                        datasMap.get(car).addAll(items);
                        continue;
                    }
                    JSONObject data = new JSONObject();
                    data.put("carName", car);
                    data.put("items", items);
                    datas.add(data);
                }
                adapter.setData(datas);
            }
        } else {
            // On failure the groups and lastIndex stay as they were and only the server message is
            // shown.
            String msg = obj.getString("msg");
            setErrorMsg(msg);
        }
    }

    private void refreshComplete() {
        onRefreshComplete();
    }

    @Override
    public void onCallback(Object... objects) {
        // The adapter's receive tap passes the order JSON at index 1.
        JSONObject object = (JSONObject) objects[1];
        queryRecever(object);
    }

    /**
     * Only the confirm button posts the receive request; cancelling just closes the dialog.
     */
    private void queryRecever(final JSONObject obj) {
        MyDialog dialog = new MyDialog(getContext());
        final DialogReq req = new DialogReq(dialog);
        dialog.setTitle("确认收货");
        dialog.setBody("确认您已经收到商品？");
        dialog.setLeftButtonText("取消", new OnClickListener() {
            @Override
            public void onClick(View view) {
                req.dismiss();
            }
        });
        dialog.setRightButtonText("确认", new OnClickListener() {
            @Override
            public void onClick(View view) {
                recever(obj);
                req.dismiss();
            }
        });
        DialogUtils.showDialog(getContext(), req);
    }

    private void recever(final JSONObject obj) {
        Map<String, String> params = new HashMap<String, String>();
        // The order id travels in the query string, so the params map stays empty.
        String orderId = obj.getString("ORDER_ID");

        HttpReq req = new HttpReq(EnvMgr.getAppCtx()
                + "/OrderAction/auth/receive.do?orderId=" + orderId);
        req.setParams(params);
        req.setWhat(WHAT_RECEIVE);
        req.setShouldCache(false);
        req.setShowMask(true);
        HttpUtils.get(getContext(), req, getMyHandler());

    }

    private void cancelOrder(final JSONObject obj) {
        final String url = EnvMgr.getAppCtx() + "/OrderAction/auth/cancle.do";
        Map<String, String> params = new HashMap<String, String>();
        String orderId = obj.getString("ORDER_ID");
        // Unlike receive, the cancel request carries orderId and a LogMgr model path as params.
        params.put("orderId", orderId + "");
        params.put("emm", LogMgr.getInstance(getContext()).getModelPath(
                "MineOrderDetailAct_deleteOrder"));
        HttpReq req = new HttpReq(url, params);
        req.setWhat(WHAT_CANCLE_ORDER);
        req.setShouldCache(false);
        req.setShowMask(true);
        HttpUtils.get(getContext(), req, getMyHandler());
    }

    public void setICallback(ICallback callback) {
        adapter.setICallback(callback);
    }

    private void showDialog(JSONObject order) {
        // creatView runs before dialogReq is assigned, but its buttons read the field only when
        // tapped, and by then it holds this dialog.
        dialogReq = new DialogReq(creatView(order));
        DialogUtils.showDialog(getContext(), dialogReq);
    }

    private View creatView(final JSONObject order) {
        MyDialog dialog = new MyDialog(getContext());
        dialog.setTitle(MainApp.getStringMgr().get("OrderTypeListView_QXDD",
                "取消订单"));
        dialog.setBody(MainApp.getStringMgr().get(
                "OrderTypeListView_QRQXDD", "确定取消当前订单"));
        // In this dialog the left OK button performs the cancel and the right one backs out, the
        // reverse of the receive dialog.
        dialog.setLeftButtonText(getContext().getString(R.string.button_ok), new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrder(order);
                dialogReq.dismiss();
            }
        });
        dialog.setRightButtonText(MainApp.getStringMgr().get("OrderTypeListView_ZB",
                        "暂不"),
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogReq.dismiss();
                    }
                });

        return dialog;
    }
}
