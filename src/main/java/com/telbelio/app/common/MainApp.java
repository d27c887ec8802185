package com.telbelio.app.common;

import android.app.Application;
import android.content.Context;

import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.manager.BaiduMgr;
import com.telbelio.app.manager.BuglyMgr;
import com.telbelio.app.manager.CarMgr;
import com.telbelio.app.manager.DeviceMgr;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.HttpMgr;
import com.telbelio.app.manager.LocationMgr;
import com.telbelio.app.manager.QRCodeMgr;
import com.telbelio.app.manager.SecretMgr;
import com.telbelio.app.manager.ShareMgr;
import com.telbelio.app.manager.StringMgr;
import com.telbelio.app.manager.TokenMgr;
import com.telbelio.app.manager.UmengMgr;
import com.telbelio.app.manager.UpdateConfigMgr;
import com.telbelio.app.manager.UpdateMgr;
import com.telbelio.app.manager.UserMgr;
import com.telbelio.app.view.MyWebView;

import java.io.File;

/**
 * The application: creates the managers once and holds them for the whole app.
 */
public class MainApp extends Application {

	/** App id from app.properties, sent with every request and used as channel and push tag. */
	public static String appId;

	private static Context myContext;
	private static CarMgr carMgr;
	private static DeviceMgr deviceMgr;
	private static LocationMgr locationMgr;
	private static QRCodeMgr qrCodeMgr;
	private static SecretMgr secretMgr;
	private static ShareMgr shareMgr;
	private static StringMgr stringMgr;
	private static TokenMgr tokenMgr;
	private static UmengMgr umengMgr;
	private static UpdateConfigMgr updateConfigMgr;
	private static UpdateMgr updateMgr;
	private static UserMgr userMgr;
	private static MyWebView myWebView;
	private static ICallback shareCalback;

	@Override
	public void onCreate() {
		super.onCreate();
		Context ctx = getApplicationContext();
		myContext = ctx;
		// The env files first: every server address and key below comes from them.
		appId = EnvMgr.getInstance(ctx).getAppProp("appId", "");
		carMgr = new CarMgr(ctx);
		deviceMgr = new DeviceMgr(ctx);
		locationMgr = new LocationMgr(ctx);
		qrCodeMgr = new QRCodeMgr(ctx);
		secretMgr = new SecretMgr(ctx);
		shareMgr = new ShareMgr(ctx);
		stringMgr = new StringMgr(ctx);
		tokenMgr = new TokenMgr(ctx);
		umengMgr = new UmengMgr(ctx);
		updateConfigMgr = new UpdateConfigMgr(ctx);
		updateMgr = UpdateMgr.getInstance(ctx);
		userMgr = new UserMgr(ctx);
		// Installs the request and reply hooks (token, app id, device params, login errors).
		new HttpMgr(ctx);
		umengMgr.init();
		new BuglyMgr(ctx).init();
		new BaiduMgr(ctx).initBaiduMessage(ctx);
	}

	public static Context getMyContext() {
		return myContext;
	}

	public static CarMgr getCarMgr() {
		return carMgr;
	}

	public static DeviceMgr getDeviceMgr() {
		return deviceMgr;
	}

	public static LocationMgr getLocationMgr() {
		return locationMgr;
	}

	public static QRCodeMgr getQrCodeMgr() {
		return qrCodeMgr;
	}

	public static SecretMgr getSecretMgr() {
		return secretMgr;
	}

	public static ShareMgr getShareMgr() {
		return shareMgr;
	}

	public static StringMgr getStringMgr() {
		return stringMgr;
	}

	public static TokenMgr getTokenMgr() {
		return tokenMgr;
	}

	public static UmengMgr getUmengMgr() {
		return umengMgr;
	}

	public static UpdateConfigMgr getUpdateConfigMgr() {
		return updateConfigMgr;
	}

	public static UpdateMgr getUpdateMgr() {
		return updateMgr;
	}

	public static UserMgr getUserMgr() {
		return userMgr;
	}

	/**
	 * The web view on screen, registered by the screen that shows it; null when none is.
	 */
	public static MyWebView getMyWebView() {
		return myWebView;
	}

	public static void setMyWebView(MyWebView webView) {
		myWebView = webView;
	}

	/**
	 * The app's own folder on storage, ending with "/".
	 */
	public static String getCLWPath() {
		File dir = myContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = myContext.getFilesDir();
		}
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * One slot for the screen waiting on a WeChat share or pay: the WeChat answer calls it with
	 * "success" or another value.
	 */
	public static void setShareCalback(ICallback callback) {
		shareCalback = callback;
	}

	public static ICallback getShareCalback() {
		return shareCalback;
	}
}
