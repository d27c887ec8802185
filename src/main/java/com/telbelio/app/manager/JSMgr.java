/*
 * Bridges web pages and native screens: its @JavascriptInterface methods let page script read
 * session, device and location values, open activities, share, and control the hosting MyWebView.
 * Navigation funnels through the overloads of toAct. A path plus an "a=b&c=d" string or JSON
 * object becomes a Bundle, LOGIN and SELECTCAR flags are checked against the current user and car,
 * and either LoginAct or CarSelectAct is opened with the real target stored under toActName, or
 * the target opens directly. The final jump goes through JumpHelper, which can replace, replace to
 * top, or start for a result, unless a DIALOG entry lets JumpDialog handle it. Results reach the
 * page as JavaScript calls through MyWebView.callback.
 */
package com.telbelio.app.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.pojo.DeviceInfo;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.android.common.utils.StringHelper;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.JumpHelper;
import com.telbelio.app.activity.WebviewAct;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.common.UserInfo;
import com.telbelio.app.model.JumpDialog;
import com.telbelio.app.module.common.activity.CarSelectAct;
import com.telbelio.app.module.common.activity.LoginAct;
import com.telbelio.app.util.GPSUtil;
import com.telbelio.app.util.SystemUtils;
import com.telbelio.app.view.MyWebView;
import com.telbelio.zxing.CaptureActivity;

import org.apache.commons.lang3.StringUtils;

public class JSMgr extends BaseMgr{
    
    /**
     * Expects (code, requestCode, resultCode). When code equals MyWebView.ACTIVITY_RESULT the page
     * gets onActivityResult('requestCode','resultCode'); parse failures are printed and ignored.
     */
    public ICallback mICallback = new ICallback(){
        public void onCallback(Object... obj){
            try{
                MyWebView myWebView = MainApp.getMyWebView();
                if(myWebView!=null && obj!=null && obj.length>1){
                    int code = Integer.parseInt(""+obj[0]);
                    if(code==MyWebView.ACTIVITY_RESULT){ 
                        int requestCode = Integer.parseInt(""+obj[1]);
                        int resultCode = Integer.parseInt(""+obj[2]);
                        myWebView.callback("onActivityResult('"+requestCode+"','"+resultCode+"')");
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    
	public JSMgr(Context context) {
		super(context); 
	} 
	
	@JavascriptInterface 
	public void gotoAct(String path, String parame){ 
		Bundle bundle = new Bundle();
		setParams(bundle, parame);  
		toAct(path, bundle);
	}
	
	public void toAct(JSONObject obj){
		if(obj!=null){
			// PATH names the target; PARAMS, LOGIN and SELECTCAR are read by the next overload.
			String path = obj.getString("PATH");
			toAct(path,obj);
		}
	}
	public void toAct(Bundle bundle){
		if(bundle!=null){
			// toActName is the key prepareToAct uses to store a deferred target, so a bundle built
			// there can be passed straight back in here.
			String path = bundle.getString("toActName");  
			toAct(path, bundle);
		}
	}
			  
	public void toAct(String path, JSONObject obj){
		String params  = null; 
		boolean isLogin = false;
		boolean isSelectCar = false;
		try{ 
			if(obj!=null){
				params = obj.getString("PARAMS");
				// A flag turns into a requirement only when it is set and the user or car is still
				// missing; fastjson's getBooleanValue gives false for an absent key.
				if(obj.getBooleanValue("LOGIN")){
					if(MainApp.getUserMgr().getUserInfo()==null){
						isLogin=true;
					}
				}
				if(obj.getBooleanValue("SELECTCAR")){
					if(MainApp.getCarMgr().getCarInfo()==null){
						isSelectCar=true;
					}
				} 
			} 
			Bundle bundle = new Bundle();
			setParams(bundle, params); 
			// Only true flags are written, so the Bundle overload sees exactly the requirements
			// that are still unmet.
			if(isLogin){bundle.putBoolean("LOGIN", isLogin);}
			if(isSelectCar){bundle.putBoolean("SELECTCAR", isSelectCar);} 
			toAct(path, bundle);
		}catch(Exception e){e.printStackTrace();}
	
	}
	@JavascriptInterface 
	public void toAct(String path, Bundle bundle){ 
		boolean isLogin = false;
		boolean isSelectCar = false; 
		try{
			// When a requirement is unmet its flag is removed from the bundle before that bundle
			// is forwarded to login or car selection; a met requirement leaves the flag in place.
			if(bundle.getBoolean("LOGIN", false)&& MainApp.getUserMgr().getUserInfo()==null){
				isLogin=true;
				bundle.remove("LOGIN");
			}
			if(bundle.getBoolean("SELECTCAR")&&MainApp.getCarMgr().getCarInfo()==null){
				isSelectCar=true;
				bundle.remove("SELECTCAR"); 
			}
			if(path!=null){
				if(path.startsWith("http")){
					bundle.putString("url", path.contains("?")?path+"&"+bundle.getString("webParams", ""):path+"?"+bundle.getString("webParams", ""));
		 
					String act = "com.telbelio.app.activity.WebviewAct";
					// With WEBACT true the deferred target stored for login or car selection is an
					// empty name instead of WebviewAct.
					if(bundle.getBoolean("WEBACT", false)){
						act="";
					}
					
					// prepareToAct returns true when it has already redirected to login or car
					// selection; only on false does the target open now.
					if(!prepareToAct(isLogin, isSelectCar, bundle, act)){
						toAct(WebviewAct.class, bundle);
					}
					
				}else if(path.startsWith("com")){ 
					if(!prepareToAct(isLogin, isSelectCar, bundle, path)){ 
						// The path is a class name loaded by reflection; an unknown name throws
						// and is caught below, so nothing opens.
						toAct(Class.forName(path), bundle);
					}
				}else if(path.equalsIgnoreCase("QRCODE_ACT")){
					if(!prepareToAct(isLogin, isSelectCar, bundle, CaptureActivity.class.getName())){ 
						// The scanner opens for a result with no extras, so parameters given with
						// this path are not forwarded.
						ActivityHelper.toActForResult(ActivityMgr.getInstance().currentActivity(), CaptureActivity.class, null, WebviewAct.REQUESTCODE);
					}
				}
			}  
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * When both are needed, LoginAct gets toActName=CarSelectAct and toAct=target, chaining login,
	 * then car selection, then the target. Car alone opens CarSelectAct with toActName=target.
	 * Neither returns false, leaving the jump to the caller.
	 */
	private boolean prepareToAct(boolean isLogin,boolean isSelectCar,Bundle bundle,String path){
		boolean isGo= true;
		if(isLogin){ 
			if(isSelectCar){
				bundle.putString("toAct",path);
				bundle.putString("toActName", CarSelectAct.class.getName());
			}else{
				bundle.putString("toActName",path);
			}
			toAct(LoginAct.class, bundle);
			
		}else if(isSelectCar){  
			bundle.putString("toActName",path); 
			toAct(CarSelectAct.class, bundle);
			
		}else{
			isGo=false;
		}
		return isGo;
	}
	
	private void toAct(Class toClass, Bundle bundle){
		String jumpType="";
		int forRusult=0;
		// An empty bundle becomes null, so the target starts with no extras at all.
		if(bundle!=null&&bundle.isEmpty()){
			bundle=null;
		}
		if(bundle!=null){
			String dialog = bundle.getString("DIALOG");
			if(StringUtils.isNotBlank(dialog)){
				JSONObject obj = JSONObject.parseObject(dialog);
				JumpDialog jDlg = new JumpDialog(myContext,this);
				// When JumpDialog reports true it has taken over the jump; it receives this JSMgr
				// and the target.
				if(jDlg.showDialog(obj,toClass,bundle)){
					return;
				}
			}
			// The value under key REPLACE picks the mode and FORRESULT holds the request code, 0
			// if absent. For example, params "REPLACE=FORRESULT&FORRESULT=!!5" start the target
			// for result with code 5.
			jumpType = bundle.getString("REPLACE");
			forRusult=bundle.getInt("FORRESULT");
		}
		if("REPLACE".equals(jumpType)){
			JumpHelper.replaceAct(ActivityMgr.getInstance().currentActivity(), toClass, bundle);
		}else if("REPLACETOP".equals(jumpType)){
			JumpHelper.replaceAct2Top(ActivityMgr.getInstance().currentActivity(), toClass, bundle);
		}else if("FORRESULT".equals(jumpType)){
			JumpHelper.toActForResult(ActivityMgr.getInstance().currentActivity(), toClass, bundle,forRusult);
		}else{
			JumpHelper.toAct(ActivityMgr.getInstance().currentActivity(), toClass, bundle);
		}
	}
	
	 
	/**
	 * Null or empty input leaves the bundle untouched and writes no webParams.
	 */
	public void setParams(Bundle bundle, String params){
		if(params==null||params.isEmpty()){  
			return;
		}
		String[] ps = params.split("&");
		if(ps!=null){
			String webParams="";
			for(String s : ps){
				// Only the first "=" ends the key; the value keeps any others (base64, nested queries).
				// An empty value is still left out.
				String[] kv = s.split("=", 2);
				if(kv!=null&&kv.length==2&&!kv[1].isEmpty()){
					String key = kv[0];
					String value = kv[1];
					value = setValue(value);
					setBundle(bundle, key, value);
					
					webParams+= key+"="+value+"&";
				}
			}
			// webParams is written whenever there is input, as "" if no pair had a value, and
			// keeps its trailing "&".
			bundle.putString("webParams", webParams);
		}
	}
	
	// Values prefixed with "!!" are stored as int when the rest is numeric
	public Bundle setBundle(Bundle bundle, String key, String value){
		// Only the text after "!!" is tested, so "!!abc" stays the String "!!abc", and only exact
		// lowercase "true" and "false" become booleans; "TRUE" stays a String.
		String value_ = ""; 
		if(value.startsWith("!!")){
			value_=value.substring(2, value.length());	
		}
		if(!value_.isEmpty()&&StringHelper.isNumber(value_)){
			bundle.putInt(key, Integer.valueOf(value_));	
		}else if("true".equals(value)||"false".equals(value)){
			bundle.putBoolean(key, Boolean.valueOf(value));	
		} else{
			bundle.putString(key, value);
		} 
		return bundle;
	}
	 
	public String setValue(String value){
		// Only an exact placeholder is replaced by the live value, e.g. "uid=getUserId()" yields
		// the user id, or "" when nobody is logged in; any other value passes through unchanged.
		if("getUserId()".equals(value)){
			value =  getUserId();
		}else if("getLocation()".equals(value)){
			value =  getLocation();
		}else if("getCityId()".equals(value)){
			value =  getCityId();
		}else if("getCityName()".equals(value)){
			value =  getCityName();
		}else if("getImei()".equals(value)){
			value =  getImei();
		}else if("getCarId()".equals(value)){
			value =  getCarId();  
		}else if("getToken()".equals(value)){   
			value =  getToken();
		}
		return value;
	}
	 
	@JavascriptInterface 
	public String getUserId(){
		UserInfo u = MainApp.getUserMgr().getUserInfo();
		// The getters below return "" instead of null when the underlying object is missing.
		return u!=null?u.getUserId():"";
	} 
	
	 
	@JavascriptInterface 
	public void tryLogin(String params){ 
		UserInfo userInfo = MainApp.getUserMgr().getUserInfo();  
		// A user who is already logged in gets the JSMgr_network string, with the built-in text as
		// fallback, instead of a second login screen.
		if(userInfo!=null){
			Toast.makeText(myContext, MainApp.getStringMgr().get("JSMgr_network","网络异常，请稍后重试！"), Toast.LENGTH_LONG).show();
		}else{
			gotoAct("com.telbelio.app.module.common.activity.LoginAct", params);
		}
	}
	
	@JavascriptInterface 
	public boolean isLogin(){
		UserInfo userInfo = MainApp.getUserMgr().getUserInfo();
		return  userInfo!=null;
	}
	
	@JavascriptInterface 
	public String getCityId(){ 
		LocationInfo l = MainApp.getLocationMgr().getLastLocationInfo();
		return l!=null?l.getCityCode():"";
	}
	
	@JavascriptInterface 
	public String getCityName(){  
		LocationInfo l = MainApp.getLocationMgr().getLastLocationInfo();
		return l!=null?l.getCityName():"";
	}
	
	@JavascriptInterface 
	public String getLocation(){  
		LocationInfo l = MainApp.getLocationMgr().getLastLocationInfo();  
		// Longitude comes first, e.g. "116.3,39.9".
		return l!=null?l.getLongitude()+","+l.getLatitude():"";
	}
	
	@JavascriptInterface 
	public String getImei(){  
		DeviceInfo d = MainApp.getDeviceMgr().getDeviceInfo();
		return d!=null?d.getImei():""; 
	}
	
	@JavascriptInterface 
	public String getCarId(){ 
		CarInfo c = MainApp.getCarMgr().getCarInfo();
		return c!=null?c.getCuid():""; 
	} 
	
	@JavascriptInterface 
	public String getAppId(){ 
		return MainApp.appId;	 
	} 
	
	@JavascriptInterface 
	public String getToken(){   
		return MainApp.getTokenMgr().syncGetToken();
	}
	
	@JavascriptInterface 
	public String getClientId(){ 
		return MainApp.getSecretMgr().getClientId();	 
	} 
	
	@JavascriptInterface 
	public String getTicketId(){ 
		return MainApp.getSecretMgr().getTicketId();	 
	}
	
	@JavascriptInterface 
	public void showToast(String toast){  
		Toast.makeText(myContext, toast, Toast.LENGTH_SHORT).show();
	}
	
	@JavascriptInterface 
	public void finish(){  
		try{
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){ 
				((Activity)myWebView.getContext()).finish();
			}
		}catch(Exception e){e.printStackTrace();}
	}
	 
	@JavascriptInterface 
	public boolean sentWXFriend(String webPageURL, String title, String confluence, String callback){
		// The callback name is stored on the WebView before sharing, and the share manager's
		// result is returned; an exception leaves false. All four share overloads follow this
		// pattern.
		boolean flag=false;
		try{ 
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){
				myWebView.setOnCallbackFunction(callback);  
			} 
			flag = MainApp.getShareMgr().sentWXFriend(myContext, webPageURL, title, confluence);
		}catch(Exception e){e.printStackTrace();}
		return flag;
		 
	}
	
	@JavascriptInterface 
	public boolean sentWXFriend(String webPageURL, String title, String confluence, String imgUrl, String callback){
		boolean flag=false;
		try{ 
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){
				myWebView.setOnCallbackFunction(callback);  
			}
			flag = MainApp.getShareMgr().sentWXFriend(myContext, webPageURL, title, confluence, imgUrl); 
		}catch(Exception e){e.printStackTrace();}
		return flag;
		 
	}
	 
	@JavascriptInterface 
	public boolean sendWXCircle(String webPageURL, String title, String confluence, String callback){
		boolean flag=false;
		try{ 
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){
				myWebView.setOnCallbackFunction(callback);  
			}
			flag = MainApp.getShareMgr().sendWXCircle(myContext, webPageURL, title, confluence); 
		}catch(Exception e){e.printStackTrace();}
		return flag;
		 
	}
	
	@JavascriptInterface 
	public boolean sendWXCircle(String webPageURL, String title, String confluence, String imgUrl, String callback){
		boolean flag=false;
		try{ 
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){
				myWebView.setOnCallbackFunction(callback);  
			}
			flag = MainApp.getShareMgr().sendWXCircle(myContext, webPageURL, title, confluence, imgUrl); 
		}catch(Exception e){e.printStackTrace();}
		return flag;
		 
	}
	
	
	@JavascriptInterface 
	public void sendSms(String content){  
		try{ 
			MainApp.getShareMgr().shareSms(myContext, content);
		}catch(Exception e){e.printStackTrace();}
	} 
	
	@JavascriptInterface 
	public void copyText(String str){  
		try{  
			SystemUtils.copyToSystem(myContext, str); 
		}catch(Exception e){e.printStackTrace();}
	} 
	
	@JavascriptInterface 
	public void setTitle(String title){  
		try{
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){ 
				myWebView.setMyTitle(title);
			}  
		}catch(Exception e){e.printStackTrace();}
	} 
	
	@JavascriptInterface 
	public void setReturnClose(boolean isClose){  
		try{
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){
				myWebView.setReturnClose(isClose);
			} 
		}catch(Exception e){e.printStackTrace();}
	} 
	
	@JavascriptInterface 
	public void saveImage(String imgUrl){ 
		SystemUtils.saveImageToLocal(myContext, imgUrl);
	} 
	
	@JavascriptInterface 
	public void callPhone(String phone){
		try{
			SystemUtils.callPhone(myContext, phone);
		}catch(Exception e){e.printStackTrace();}
	}
	
	@JavascriptInterface  
	public void setBarRight(String imgUrl, String json){
		try{
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){
				// The JSON is parsed before the icon is set, so invalid JSON throws, is caught,
				// and leaves the bar unchanged.
				JSONObject obj = JSONObject.parseObject(json);
				myWebView.setBarRightIcon(imgUrl, obj);
			} 
		}catch(Exception e){e.printStackTrace();}
	}
	
	@JavascriptInterface  
	public void askOpenGPS(){
		GPSUtil.askOpenGPS(myContext);
	}
	
	@JavascriptInterface  
	public void scanQRCode(String onCallbackFunction){
		try{
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){ 
				// The handler is registered before the scanner starts, so the scan result has
				// somewhere to go when it comes back.
				myWebView.setQRCodeCallback(new ICallback() {
					@Override
					public void onCallback(Object... objects) { 
						if(objects!=null && objects.length>0){
							// escape the scanned text so it stays inside the JS string literal
							String code = (""+ objects[0]).replace("\\", "\\\\").replace("'", "\\'");
							// For example, callback name "onScan" and scanned text "ab'c" run
							// onScan('ab\'c').
							myWebView.callback(onCallbackFunction+"('"+code+"')");
						}
					}
					
				});
				ActivityHelper.toActForResult((Activity)myWebView.getContext(), CaptureActivity.class, null, WebviewAct.REQUESTCODE);
				 
			} 
		}catch(Exception e){e.printStackTrace();}
	}
}
