/*
 * Starts an Alipay payment for an order. It fetches pay info from the server by order id, runs the
 * Alipay SDK payment on a background thread, and reports the outcome to the caller's Handler. That
 * report is a message with what ALIPAY_PAY_BACK whose obj is a JSON string holding result and msg.
 * One eagerly created instance is shared through getInstance.
 */
package com.telbelio.app.module.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.manager.EnvMgr;

import java.util.HashMap;
import java.util.Map;

public class AlipayPay {

    /**
     * what code of the result message sent to the caller's Handler.
     */
    public static final int ALIPAY_PAY_BACK = 10000;

    private static AlipayPay instance_ = new AlipayPay();

    private AlipayPay() {

    }

    public static AlipayPay getInstance() {
        return instance_;
    }

    public void pay(final Activity context, final Handler mHandler, final int orderId) {
        final String url = EnvMgr.getAppCtx() + "/PayAction/auth/getAlipayPayInfo.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId + "");
        HttpReq req = new HttpReq(url);
        req.setParams(params);
        // Handles the pay-info reply; on failure only a toast shows the server message and the
        // caller's Handler receives nothing.
        HttpUtils.get(context, req, new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                String rp = msg.getData().getString("response");
                JSONObject obj = JSONObject.parseObject(rp);
                if (obj.getBooleanValue("success")) {
                    final String payInfo = obj.getJSONObject("result").getString(
                            "payInfo");
                    // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread
                    // and hands its outcome to mHandler instead of touching views.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(context);
                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(payInfo);
                            Log.i("PayLog", result);
                            // result is true only for the success status, and msg carries the SDK
                            // memo in both cases.
                            JSONObject obj = new JSONObject();
                            PayResult payResult = new PayResult(result);
                            payResult.getResult();
                            String resultStatus = payResult.getResultStatus();
                            // 判断resultStatus 为“9000”则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                obj.put("result", true);
                            } else {
                                obj.put("result", false);
                            }
                            obj.put("msg", payResult.getMemo());
                            Message msg = new Message();
                            msg.what = ALIPAY_PAY_BACK;
                            msg.obj = obj.toJSONString();
                            // Delivery goes through mHandler's own looper, so the caller can
                            // update its UI in handleMessage.
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    Toast.makeText(context, obj.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
