// Stand-in for the WeChat SDK (com.tencent.mm.sdk). WeChat is not here: sendReq answers the way
// WeChat would, by starting the app's <package>.wxapi.WXPayEntryActivity (pay) or
// .wxapi.WXEntryActivity (share) with an answer that handleIntent hands to the activity. The answer
// is "not done" (ERR_USER_CANCEL) unless a test sets nextErrCode, which holds for one request.
// A paid answer first reports the payment at the request's prepayId, which the backend replacement
// hands out as the address of its payment notification, the way WeChat's server notifies the merchant's.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.IOException;
import java.net.URL;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

    /** For tests only: the answer to the next request. */
    public static int nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    /** For tests only: the last request sent. */
    public static BaseReq lastReq;

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            public boolean registerApp(String id) {
                registered = id;
                return id != null && id.length() > 0;
            }

            public boolean sendReq(BaseReq req) {
                lastReq = req;
                int errCode = nextErrCode;
                nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                String entry = req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
                intent.putExtra(EXTRA_TYPE, req.getType());
                intent.putExtra(EXTRA_ERRCODE, registered == null ? BaseResp.ErrCode.ERR_COMM : errCode);
                intent.putExtra(EXTRA_TRANSACTION, req.transaction);
                if (registered != null && errCode == BaseResp.ErrCode.ERR_OK && req instanceof PayReq) {
                    notifyPaid(((PayReq) req).prepayId);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (RuntimeException e) {
                    return false;
                }
            }

            private void notifyPaid(final String prepayId) {
                Thread notify = new Thread(new Runnable() {
                    public void run() {
                        try {
                            new URL(prepayId + "&trade_status=TRADE_SUCCESS").openStream().close();
                        } catch (IOException e) {
                            // a notification that does not arrive leaves the order unpaid at the server
                        }
                    }
                });
                notify.start();
                try {
                    notify.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                BaseResp resp = intent.getIntExtra(EXTRA_TYPE, 0) == ConstantsAPI.COMMAND_PAY_BY_WX ? new PayResp() : new SendMessageToWX.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
