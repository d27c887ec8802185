/*
 * A pull-to-refresh list that fetches a customer's surrender records over HTTP and shows them
 * through InsSurrenderListAdapter. doLoad remembers the user id and sends a GET request whose
 * reply arrives on a Handler created on first use. That handler ends the refresh indicator, parses
 * the JSON response and, for the list request, hands it to setDatas, which fills the adapter and
 * attaches it. A pull-down repeats doLoad with the remembered id, so nothing reloads until doLoad
 * has run once.
 */
package com.telbelio.app.module.insurance.surrender.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.widget.list.MyPullToRefreshListView;
import com.telbelio.app.R;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.insurance.surrender.adapter.InsSurrenderListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsSurrenderListView extends MyPullToRefreshListView implements ICallback {

    /**
     * The list request is tagged with this code so the handler can route its reply to setDatas.
     * Any other code only ends the refresh.
     */
    public static final int WHAT_GETSURRENDER_LIST = 1;

    public static final int WHAT_NO_DATA = 5;

    private String mUserid;

    private Handler handler;

    private InsSurrenderListAdapter adapter;

    public InsSurrenderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InsSurrenderListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        getRefreshableView().setDividerHeight(0);
        getRefreshableView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Both pull directions are enabled, but only pull-down reloads. Pull-up only ends its
        // indicator.
        setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter is created here, but it is attached only in setDatas, once a successful
        // reply with a result array arrives.
        adapter = new InsSurrenderListAdapter(getContext());
        setNoDateText(getContext().getString(R.string.ins_surrender_no_data));
        setErrorText(getContext().getString(R.string.ins_surrender_get_failed));
        setOnRefreshListener(onRefreshListener);
    }

    public void doLoad(String userId) {
        mUserid = userId;
        // The user id goes straight into the query string, so the params map set below has no
        // entries.
        HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/insurance/moveback_get.do?customer_id=" + userId);
        req.setWhat(WHAT_GETSURRENDER_LIST);
        req.setShouldCache(false);
        req.setShowMask(true);
        Map<String, String> params = new HashMap<String, String>();
        req.setParams(params);
        HttpUtils.get(getContext(), req, getMyHandler());
    }

    /**
     * The Handler is created on first use with the Looper of the calling thread. doLoad calls this
     * method, so the handler is bound to whichever thread first loads.
     */
    public Handler getMyHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The pull indicator ends for every reply, before the response is inspected.
                    refreshComplete();
                    String rp = msg.getData().getString("response");
                    JSONObject jo = JSONObject.parseObject(rp);
                    switch (msg.what) {
                        case WHAT_GETSURRENDER_LIST:
                            refreshComplete();
                            // Only replies tagged with the list code reach setDatas.
                            setDatas(jo);
                            break;
                        case WHAT_NO_DATA:
                            refreshComplete();
                            break;
                        default:
                            refreshComplete();
                            break;
                    }
                }
            };
        }
        return handler;
    }

    private OnRefreshListener2 onRefreshListener = new OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            if (!TextUtils.isEmpty(mUserid)) {
                doLoad(mUserid);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            refreshComplete();
        }
    };

    /**
     * On success, each element of result is copied into a new list and handed to the adapter,
     * which notifies its callback and redraws. The adapter is then set on the list again. A
     * missing result array changes nothing. On failure, the server's msg is shown through the base
     * list's error display.
     */
    private void setDatas(JSONObject obj) {
        if (obj.getBooleanValue("success")) {
            List<JSONObject> jsObjList = new ArrayList<JSONObject>();
            JSONArray result = obj.getJSONArray("result");
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    jsObjList.add(result.getJSONObject(i));
                }
                adapter.setData(jsObjList);
                setAdapter(adapter);
            }
        } else {
            String msg = obj.getString("msg");
            setErrorMsg(msg);
        }
    }

    private void refreshComplete() {
        onRefreshComplete();
    }

    @Override
    public void onCallback(Object... objects) {
        JSONObject object = (JSONObject)objects[1];

    }

    /**
     * Forwards the callback to the adapter, which calls it with the new list every time setData
     * runs.
     */
    public void setICallback(ICallback callback) {
        adapter.setICallback(callback);
    }
}
