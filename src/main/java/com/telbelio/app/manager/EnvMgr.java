/*
 * Loads app.properties and the matching env/<ENV>.properties from assets into static Properties,
 * and answers configuration lookups. The server contexts, Bugly app id and Umeng key are each read
 * first from a value saved in shared storage under an ENV_* key. When that value is blank, they
 * fall back to the environment properties, but only once the singleton exists. getInstance must
 * therefore run first, because it triggers the loading; until then getEnvProp returns null.
 */
package com.telbelio.app.manager;

import android.content.Context;
import android.content.res.AssetManager;

import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.utils.CUIDHexGenerator;
import com.telbelio.android.common.utils.SpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class EnvMgr extends BaseMgr {
	/**
	 * Created lazily on the first getInstance call. Later calls ignore their context argument.
	 */
	private static EnvMgr envMgr = null;
	
	public static EnvMgr getInstance(Context context) {
		if (envMgr == null) {
			envMgr = new EnvMgr(context);
		}
		return envMgr;
	}
	
	private static Properties APP_PROPS;
	private static Properties ENV_PROPS;
	public static String ENV;
	
	public static final String SHARESTORE_CLIENT_SESSION = "sharestore_client_session";
	
	private EnvMgr(Context context) {
		super(context);
		initProps();
	}
	
	/**
	 * ENV defaults to "dev" when app.properties is missing or has no "env" key. The env file is
	 * matched ignoring case, so env=online would pick Online.properties. If no file matches,
	 * ENV_PROPS stays empty and lookups return their defaults.
	 */
	public void initProps() {
		APP_PROPS = new Properties();
		ENV_PROPS = new Properties();
		try (InputStream in = myContext.getAssets().open("app.properties")) {
			APP_PROPS.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ENV = APP_PROPS.getProperty("env", "dev");
		try {
            AssetManager am = myContext.getAssets();
            String folder = "env";
			String[] envs = am.list(folder);
			String findEnv = null;
			for (String env : envs) {
				if ((ENV + ".properties").equalsIgnoreCase(env)){
					findEnv = env;
					break;
				}
			}
			
			if (findEnv != null) {
				try (InputStream in = myContext.getAssets().open(folder + "/"  + findEnv)) {
					ENV_PROPS.load(in);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the default for a missing key. It returns null only when APP_PROPS has never been
	 * created.
	 */
	public String getAppProp(Object key, String defaultValue) {
		String value = null;
		if (APP_PROPS != null) {
			Object obj = APP_PROPS.get(key);
			if (obj == null) {
				value = defaultValue;
			} else {
				value = (String) obj;
			}
		}
		return value;
	}
	
	public static String getEnvProp(Object key, String defaultValue) {
		String value = null;
		if (ENV_PROPS != null) {
			Object obj = ENV_PROPS.get(key);
			if (obj == null) {
				value = defaultValue;
			} else {
				value = (String) obj;
			}
		}
		return value;
	}
	
	/**
	 * A non-blank saved ENV_APPCTX takes priority over the property. For example, with nothing
	 * saved and server.app=X, the result is X. Before the singleton exists, the blank saved value
	 * is returned as it is.
	 */
	public static String getAppCtx(){
		String appCtx = getEnvData("ENV_APPCTX");
		if (StringUtils.isBlank(appCtx)){
			if (envMgr != null){
				appCtx = getEnvProp("server.app", "");
			}
		}
		return appCtx;
	}
	
	public static String getSearchCtx(){
		String searchCtx = getEnvData("ENV_SEARCHCTX");
		if (StringUtils.isBlank(searchCtx)){
			if (envMgr != null){
				searchCtx = getEnvProp("server.search", "");
			}
		}
		return searchCtx;
	}
	
	public static String getImageServerCtx(){
		String imageServerCtx = getEnvData("ENV_IMAGESERVERCTX");
		if (StringUtils.isBlank(imageServerCtx)){
			if (envMgr != null){
				imageServerCtx = getEnvProp("server.image", "");
			}
		}
		return imageServerCtx;
	}
	
	public static String getCarFriendServerCtx(){
		String carFriendServerCtx = getEnvData("ENV_CARFRIENDSERVERCTX");
		if (StringUtils.isBlank(carFriendServerCtx)){
			if (envMgr != null){
				carFriendServerCtx = getEnvProp("car.friend", "");
			}
		}
		return carFriendServerCtx;
	}
	
	public static String getBuglyAppid(){
		String appid = getEnvData("ENV_BUGLYAPPID");
		if (StringUtils.isBlank(appid)){
			if (envMgr != null){
				appid = getEnvProp("bugly.appid", "");
			}
		}
		return appid;
	}
	
	public static String getClientId(){
		// Only null triggers generation. A stored id is then returned unchanged on every later
		// call.
		String sessionId = SpUtils.getString(myContext, SHARESTORE_CLIENT_SESSION);
		if (sessionId == null){
			sessionId = CUIDHexGenerator.getInstance().generate();
			SpUtils.putString(myContext, SHARESTORE_CLIENT_SESSION, sessionId);
		}
		return sessionId;
	}
	
	public static String getUmengKey(){
		String umengKey = getEnvData("ENV_UMENG_KEY");
		if (StringUtils.isBlank(umengKey)){
			if (envMgr != null){
				umengKey = getEnvProp("umeng.key", "");
			}
		}
		return umengKey;
	}
	
	
	/**
	 *  获取app保存的数据
	 * @param key
	 * @return
	 */
	private static String getEnvData(String key){
		// Callers treat a blank result as absent and fall back to the properties.
		return SpUtils.getString(myContext, key);
	}
	
	
}
