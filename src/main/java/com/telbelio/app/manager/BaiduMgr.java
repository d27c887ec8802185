/*
 * Connects the app to Baidu push. initBaiduMessage starts the push service unless a bind flag is
 * stored, installs a custom notification style and tags the device with the app id. When bind
 * credentials arrive, setBindInfo saves them as JSON and bindUser posts them, with the client id
 * and IMEI, to the server's baiduBind endpoint. setBindInfo then marks the flag "ok" in the
 * default shared preferences. onMessage turns two command strings into config or version checks.
 * onNotificationClicked converts the notification's JSON payload into extras for the home
 * activity.
 */
package com.telbelio.app.manager;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.home.activity.HomeAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 百度推送工具类
 */
public class BaiduMgr extends BaseMgr {

	/**
	 * Key in the default shared preferences. Its value is "ok" once bound and "not" otherwise.
	 */
	private String BINDKEY_SHARE="bind_flag";

	public BaiduMgr(Context context){
		super(context);
	}
	
	/**
	 * Once hasBind is true, startWork and enableLbs are skipped. The notification builder, debug
	 * mode and tags are still applied on every call.
	 */
	public void initBaiduMessage(Context context) {
		LogMgr.getInstance(myContext).logClientInfo("BaiduMgr_initBaiduMessage");
		
		////////百度消息推送////////
		if(!hasBind(myContext)){
			String key = EnvMgr.getEnvProp("baidu.key", "");
		    PushManager.startWork(myContext,
		                PushConstants.LOGIN_TYPE_API_KEY,
		                EnvMgr.getEnvProp("baidu.key", ""));
		    PushManager.enableLbs(myContext);
		    
		}
	    // 默认多彩模式
	    Resources resource = context.getResources();
	    String pkgName = context.getPackageName();
	    // The layout and view ids are looked up by name at runtime. Android returns 0 for any name
	    // the package lacks.
	    CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
	    		resource.getIdentifier("notification_custom_builder",
	                "layout", pkgName),
	            resource.getIdentifier("notification_icon", "id", pkgName),
	            resource.getIdentifier("notification_title",
	                        "id", pkgName),
	            resource.getIdentifier("notification_text",
	                            "id", pkgName));
	    //下拉状态栏相关
	    cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
	    // FLAG_AUTO_CANCEL removes the notification when it is tapped. The defaults are OR-ed bit
	    // flags, so it both sounds and vibrates.
	    cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
	                | Notification.DEFAULT_VIBRATE);
	    cBuilder.setStatusbarIcon(context.getApplicationInfo().icon);
	    cBuilder.setLayoutDrawable(R.drawable.ic_launcher);

	    // 推送高级设置，通知栏样式设置为下面的ID
	    PushManager.setNotificationBuilder(context, 1, cBuilder);
	    PushSettings.enableDebugMode(context, true);
	    
	    setTag();
	}
	
	/**
	 * When MainApp.appId is blank, an empty tag list is sent.
	 */
	public void setTag(){
		List<String> tags = new ArrayList<String>();
		String client = MainApp.appId;
		if(StringUtils.isNotBlank(client)){
			tags.add(client);
		}
		PushManager.setTags(myContext, tags);
	}
	
	
	/**
	 * 收到消息
	 * 
	 * @param context
	 * @param message
	 * @param customContentString
	 */
	public void onMessage(Context context, String message,
			String customContentString) {
		// Matching ignores case. Any other message, including null, does nothing.
		if (message != null
				&& message.equalsIgnoreCase("CLW_UPDATECONFIG")) {
			MainApp.getUpdateConfigMgr().checkUpdate();
		}else if (message != null
				&& message.equalsIgnoreCase("CLW_UPDATE")) {
			UpdateVersionMgr.getInstance(context.getApplicationContext()).checkVersion(false);
		}
	}
	
	/**
	 * 当用户通知栏被点击时回调此方法
	 * 
	 * @param context
	 * @param customContentString
	 */
	public void onNotificationClicked(Context context, String customContentString) {
		JSMgr webMgr = new JSMgr(context);
		Bundle bundle = new Bundle();
		
		String webUrl = null;
		// An empty or unparsable payload leaves the bundle without extras, and the home activity
		// still opens. A parse error is printed and not rethrown.
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = JSONObject.parseObject(customContentString);
				if (customJson != null){
					setBundle(context, bundle, customJson);
					webUrl = customJson.getString("PATH");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an activity. SINGLE_TOP reuses an instance already on top of the stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context.getApplicationContext(), HomeAct.class);
		context.getApplicationContext().startActivity(intent);
		
		if (StringUtils.isNotBlank(webUrl)){
			
		}
	}
	
	/**
	 * Each payload entry passes through JSMgr.setValue before being put into the bundle. The
	 * entries are also joined into webParams. For example, {"A":"1","B":"2"} gives "A=1&B=2&" when
	 * setValue leaves the values unchanged; the order follows keySet and a trailing '&' is kept.
	 */
	@SuppressWarnings("unused")
	private void setBundle(Context context, Bundle bundle, JSONObject json){
		JSMgr webMgr = new JSMgr(context);
		if (json != null) {
			String params = "";
			for (String key : json.keySet()) {
				String value = json.getString(key);
				value = webMgr.setValue(value);
				webMgr.setBundle(bundle, key, value);
				params += key + "=" + value + "&";
			}
			bundle.putString("webParams", params);
		}
	}
	
	/**
	 * Uses commit, so the flag is written synchronously before the method returns.
	 */
	public void setBind(Context context, boolean flag) {
		String passValue = "not";
		if (flag) {
			passValue = "ok";
		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(BINDKEY_SHARE, passValue);
		editor.commit();
	}

	/**
	 * A missing key reads as "", so a fresh install counts as unbound. The comparison ignores
	 * case.
	 */
	public boolean hasBind(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String passValue = sp.getString(BINDKEY_SHARE, "");
		return "ok".equalsIgnoreCase(passValue);
	}


	/**
	 * The credentials must be stored before bindUser runs, because bindUser reads them back from
	 * storage. The bind flag is set right after the post call without checking any response.
	 */
	public void setBindInfo(String appid, String userId, String channelId, String requestId) {
		JSONObject bind = new JSONObject();
		bind.put("appid", appid);
		bind.put("userId", userId);
		bind.put("channelId", channelId);
		bind.put("requestId", requestId);
		
		SpUtils.putJson(myContext, "BAIDU_BIND_INFO", bind);
		bindUser();
		
		setBind(myContext, true);
	}


    /**
     * Sends nothing when no bind info is stored. Any exception, such as missing device info, is
     * printed and swallowed, so the method can be called again later to resend.
     */
    public void bindUser() {
    	try {
    		JSONObject bind = (JSONObject) SpUtils.getJson(myContext, "BAIDU_BIND_INFO");
        	if (bind != null){
        		String appid = bind.getString("appid");
        		String userId = bind.getString("userId");
        		String channelId = bind.getString("channelId");
        		String requestId = bind.getString("requestId");
        		// getClientId creates and persists an id on first use, so this value stays the
        		// same across calls.
        		String clientId = EnvMgr.getClientId();
        		String imei = MainApp.getDeviceMgr().getDeviceInfo().getImei();
        		
        		
        		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/SysAction/baiduBind.do");
        		Map<String, String> param = new HashMap<String, String>();
        		param.put("baiduAppid", appid);
        		param.put("baiduUserId", userId);
        		param.put("baiduChannelId", channelId);
        		param.put("baiduRequestId", requestId);
        		param.put("clientId", clientId);
        		param.put("imei", imei);
        		param.put("appId", MainApp.appId);
        		param.put("client", "feimacar");
        		req.setParams(param);
        		
        		HttpUtils.post(myContext, req, null);
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
