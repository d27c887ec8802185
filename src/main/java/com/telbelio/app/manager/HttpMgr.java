/*
 * Installs process-wide hooks on HttpUtils and FileUtils so that requests they send carry the
 * session's token, appId, ticketId and clientId, plus device, location and version fields, and so
 * that server error codes get handled. The constructor runs initHttp and then initFile, and both
 * assign static listener fields, so the callbacks of the most recently built HttpMgr are the ones
 * in force. Session values are read from MainApp's managers on every request rather than cached
 * here. A response reporting nologin or expiry_token clears the user and opens LoginAct, and
 * illegal_request shows a toast.
 */
package com.telbelio.app.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.FileReq;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.pojo.DeviceInfo;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.android.common.utils.FileUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.common.SecretInfo;
import com.telbelio.app.module.common.activity.LoginAct;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpMgr extends BaseMgr{
	public HttpMgr(Context context) {
		super(context);
		initHttp();
		initFile();
	}
	private void initFile(){
		FileUtils.REQUEST_LISTENER= new ICallback() { 
			@Override
			public void onCallback(Object... objects) {
				// Any failure in this hook is printed and swallowed; setUrl is only reached at the
				// end, so a failed request keeps its URL unchanged.
				try{
					if(objects!=null && objects.length>0){
						FileReq req = (FileReq) objects[0];
						SecretInfo secretInfo  = MainApp.getSecretMgr().getSecretInfo();
						Map<String,String> params = new HashMap<String,String>();
						
						// The token is added only when a SecretInfo exists; the other three keys
						// are put every time, whatever their values.
						if(secretInfo!=null)
							params.put("token", secretInfo.getToken());
						
						params.put("appId", MainApp.appId);
						params.put("ticketId", MainApp.getSecretMgr().getTicketId());
						params.put("clientId", MainApp.getSecretMgr().getClientId());
						String appendParams = HttpUtils.encodeParameters(params, HttpUtils.ENCODING);
						String url = req.getUrl();
						if(url.indexOf("?")==-1){
							url+="?";
						}else if(!url.endsWith("&")){
							url+="&";
						}
						url+=appendParams;
						req.setUrl(url);
					} 
				}catch(Exception e){e.printStackTrace();}
			}
		};
	}
	
	private void initHttp(){
		HttpUtils.REQUEST_LISTENER= new ICallback() { 
			@Override
			public void onCallback(Object... objects) {  
				// objects[0] is a method code and objects[1] the request. Code 0 carries the
				// credentials in the URL query, and any other code puts them into the request's
				// parameter map.
				int method = (Integer)objects[0];
				HttpReq req = (HttpReq) objects[1];
				SecretInfo secretInfo  = MainApp.getSecretMgr().getSecretInfo();
				if(method==0){
					Map<String,String> params = new HashMap<String,String>();
					if(secretInfo!=null)
						params.put("token", secretInfo.getToken());
					
					params.put("appId", MainApp.appId);
					params.put("ticketId", MainApp.getSecretMgr().getTicketId());
					params.put("clientId", MainApp.getSecretMgr().getClientId());
					String appendParams = HttpUtils.encodeParameters(params, HttpUtils.ENCODING);
					String url = req.getUrl();
					if(url.indexOf("?")==-1){
						url+="?";
					}else if(!url.endsWith("&")){
						url+="&";
					}
					url+=appendParams;
					req.setUrl(url);
				}else{  
					Map<String,String> params = req.getParams();
					// A request without a map gets a new one attached, so the keys put below reach
					// the request instead of a discarded local map.
					if(params==null){
						params = new HashMap<String,String>();
						req.setParams(params);
					}
					if(secretInfo!=null)
						params.put("token", secretInfo.getToken());
					
					params.put("appId", MainApp.appId);
					params.put("ticketId", MainApp.getSecretMgr().getTicketId());
					params.put("clientId", MainApp.getSecretMgr().getClientId());
				}
			} 
		};
		HttpUtils.RESPONSE_LISTENER = new ICallback() {
			@Override
			public void onCallback(Object... objects) { 
				JSONObject response = (JSONObject)objects[0];
				String errorcode = null;
				// A response without errorcode leaves it null, which matches no branch, so
				// ordinary responses pass through untouched.
				try {errorcode = response.getString("errorcode");} catch (JSONException e) {}   
				if("nologin".equalsIgnoreCase(errorcode)||"expiry_token".equalsIgnoreCase(errorcode)){
					Bundle bundle = new Bundle();
					String msg="";
					// nologin sends an empty msg. Only expiry_token carries the message text to
					// LoginAct.
					if("expiry_token".equalsIgnoreCase(errorcode)){
						msg="登录信息发生变化，请重新登录！";
					}
					MainApp.getUserMgr().clearUserInfo();
					bundle.putString("msg",msg);
					Intent intent = new Intent(myContext, LoginAct.class);
					// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
					// non-Activity context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle); 
					myContext.startActivity(intent);
				}else if("illegal_request".equalsIgnoreCase(errorcode)){
					Toast.makeText(myContext, "非法的请求！", Toast.LENGTH_SHORT).show();
				}
				
			}
		};
		// addParamsIcallback is an instance field, initialised before the constructor body runs,
		// so it is already set when initHttp gets here.
		HttpUtils.setAddParamsICallback(addParamsIcallback);
	}
	
	public ICallback addParamsIcallback = new ICallback() {  
		@Override
		public void onCallback(Object... objects) {  
			HttpReq req = (HttpReq) objects[0];
			Map<String,String> params = req.getParams();
			// Fields are added only to a request that already has a parameter map and a URL; this
			// hook never creates the map.
			if(params!=null && req.getUrl()!=null){
				DeviceInfo di = MainApp.getDeviceMgr().getDeviceInfo();
				if(di!=null){ 
					params.put("imei", di.getImei());
					params.put("dt", di.getModel());
					params.put("av", di.getRelease());
					params.put("bt", di.getManufacturer());
					// Screen size as width x height, e.g. 1080 and 1920 give "1080x1920".
					params.put("sr", di.getWidthPixles()+"x"+di.getHeigthPixles());
				}
				LocationInfo li = MainApp.getLocationMgr().getLastLocationInfo();
				if(li!=null){
					params.put("lla", li.getLatitude()+"");
					params.put("llo", li.getLongitude()+"");
					// String concatenation turns a null city name into the text "null" rather than
					// leaving the key out.
					params.put("lcn", li.getCityName()+"");
				}
				try {
					PackageInfo info = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0);
					if(info!=null){
						int curVersionCode = info.versionCode;  
						params.put("vc", curVersionCode+"");
					}
				} catch (Exception e) {  
					e.printStackTrace();
				}  
				
				params.put("os","A");
			} 
		} 
	};
}
