/*
 * Startup screen. When a value is stored under SHARESTORE_STARTINFO it shows IndexDynamicView;
 * otherwise it shows the default layout, whose button plays an add-to-cart animation. Right after
 * building the view it posts the version code and IMEI to the init endpoint and schedules the
 * switch to HomeAct. When the response arrives, its user object updates or clears the local login
 * state, and its version object goes to the update manager.
 */
package com.telbelio.app.module.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.home.view.IndexDynamicView;
import com.telbelio.app.view.AddCartAnimationView;

import java.util.HashMap;
import java.util.Map;

public class IndexAct extends Activity {
	ImageView addCartIcon;
	Button startButton;
	TextView titleText;
	View view;
	Button button2;
	AddCartAnimationView addCartAnimationView;
	/**
	 * Key read through SpUtils.getJson; a stored value selects IndexDynamicView instead of the
	 * default layout.
	 */
	public static final String SHARESTORE_STARTINFO = "sharestore_startinfo";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so the title bar is removed and
		// full screen is set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		ActivityMgr.getInstance().addActivity(this);

		JSONObject jo = (JSONObject) SpUtils.getJson(this, SHARESTORE_STARTINFO);

		// The inflated layout is also passed to IndexDynamicView, so both branches use it.
		view = LayoutInflater.from(this).inflate(R.layout.index, null);

		if (jo != null) {
			setContentView(new IndexDynamicView(this, view));
		} else {
			setContentView(view);

			startButton = (Button) findViewById(R.id.button1);
			addCartAnimationView = (AddCartAnimationView) findViewById(R.id.addCartAnimationView);
			addCartIcon = (ImageView) findViewById(R.id.add_cart_icon);
			ImageReq req = new ImageReq(addCartIcon, EnvMgr.getImageServerCtx() + "images/user/20aa45d37b34428587d43bf5aa2d6db7.jpg");
			// Caching is off for this image, so it is fetched from the image server on every
			// start.
			req.setShouldCache(false);
			ImageUtils.get(this, req);
			startButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addCartAnimationView.startAnima();
				}

			});
		}

		init();
	}

	private void init() {
		systemInit("feimacar");

		// HomeAct starts 2 ms later on the main looper, after onCreate has returned. The init
		// request sent just before runs independently, and its handler may run after HomeAct is
		// open.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ActivityHelper.toAct(IndexAct.this, HomeAct.class, null);
			}

		}, 2);
	}

	private void systemInit(String client) {
		Map<String, String> params = new HashMap<String, String>();

		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			int curVersionCode = info.versionCode;
			// If the package lookup fails, the error is only logged and versionCode is left out of
			// the parameters.
			params.put("versionCode", curVersionCode + "");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		params.put("imei", MainApp.getDeviceMgr().getDeviceInfo().getImei());

		// The client name goes in the query string, while versionCode and imei are sent as POST
		// parameters.
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/SysAction/initNew.do?client=" + client, params);
		HttpUtils.post(this, req, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The body is read from the message data under "response". Its "result" field
				// holds the payload as a JSON string, which is parsed a second time.
				String rp = msg.getData().getString("response");
				JSONObject jo = JSONObject.parseObject(rp);
				if (jo.getBooleanValue("success")) {
					String resultStr = jo.getString("result");
					JSONObject result = JSONObject.parseObject(resultStr);

					JSONObject user = result.getJSONObject("user");
					setUserInfo(user);

					JSONObject version = result.getJSONObject("version");
					MainApp.getUpdateMgr().update(IndexAct.this, version);

				} else {
					Toast.makeText(IndexAct.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				}

			}

		});
	}

	/**
	 * A returned user is stored through the car manager. With no user, user info is only cleared
	 * when car info exists; otherwise a full logout runs.
	 */
	private void setUserInfo(JSONObject user) {
		if (user != null) {
			MainApp.getCarMgr().setJSONCarInfo(user);
		} else {
			if (MainApp.getCarMgr().getCarInfo() != null) {
				MainApp.getUserMgr().clearUserInfo();
			} else {
				MainApp.getUserMgr().logOut();
			}
		}
	}

}
