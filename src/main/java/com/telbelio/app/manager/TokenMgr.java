/*
 * Fetches a temporary token synchronously: syncGetToken starts a worker thread that calls
 * /TokenAction/auth/getTempToken.do, then waits on a latch for at most the configured timeout. The
 * worker and the handler both write the shared token field and release the latch. Whatever token
 * holds when the wait ends is returned, an empty string if nothing arrived in time.
 */
package com.telbelio.app.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.common.SecretInfo;
import com.telbelio.app.common.UserInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class TokenMgr extends BaseMgr {
	
	private String token;
	
	private CountDownLatch latch;
	
	public TokenMgr(Context context) {
		super(context);
	}

	public String syncGetToken(){
		// Reset first so a wait that times out returns an empty string rather than an earlier
		// token.
		token = "";
		try {
			// Each call gets a new latch; the worker counts it down on success, on failure and on
			// exception alike.
			latch = new CountDownLatch(1);
			new Thread(new Runnable() {
				public void run() {
					getTempToken();
				}
			}).start();
			System.out.println(latch.await(getOutTime(), TimeUnit.MILLISECONDS));
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return token;
	}
	
	private int getOutTime() {
		try {
			String str = SpUtils.getString(myContext, "getTempTokenOutTime");
			if(StringUtils.isNumeric(str)){
				return Integer.parseInt(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Timeout in milliseconds from the preference getTempTokenOutTime; a missing or
		// non-numeric value, or one too large for an int such as "99999999999", falls back to
		// 5000.
		return 5000;
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			if (jo.getBooleanValue("success")) {
				String result = jo.getString("result");
				token = result;
			}else{
				token = jo.getString("mgs");
			}
			Log.i("dev", "------------token received");
			
			Toast.makeText(myContext, token, Toast.LENGTH_SHORT).show();
			latch.countDown();
		}
	};
	private void getTempToken() {
		try {
			String url = EnvMgr.getAppCtx() + "/TokenAction/auth/getTempToken.do";
			if (url != null) {
				if (url.indexOf("?") == -1) {
					url += "?";
				} else {
					url += "&";
				}
				url += "appId=" + MainApp.appId;
				url += "&clientId=" + MainApp.getSecretMgr().getClientId();
				
				SecretInfo secretInfo = MainApp.getSecretMgr().getSecretInfo();
				if(secretInfo != null){
					// The token and userId parameters are added only when stored secret info or
					// user info exists.
					url += "&token=" + secretInfo.getToken();
				}
				
				UserInfo userInfo = MainApp.getUserMgr().getUserInfo();
				if(userInfo != null){
					url += "&userId=" + userInfo.getUserId();
				}
			}
			String rp = HttpUtils.connect(url,getOutTime());
			JSONObject jo = JSONObject.parseObject(rp);
			if (jo.getBooleanValue("success")) {
				String result = jo.getString("result");
				token = result;
			}else{
				token = "";
			}
			latch.countDown();
		} catch (Exception e) {
			e.printStackTrace();
			latch.countDown();
		}
	}
}
