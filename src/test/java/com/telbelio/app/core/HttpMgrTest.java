/*
 * Checks the app's HTTP layer against the test backend: request hooks add identity and device
 * parameters, a location fix reaches logged requests, and a not-logged-in reply signs the user out
 * and opens login. Each test sends a request, waits on the main looper, then reads what the
 * backend stored, using row.
 */
package com.telbelio.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.pojo.DeviceInfo;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.utils.MD5Utils;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.common.SecretInfo;
import com.telbelio.app.common.UserInfo;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.manager.SecretMgr;
import com.telbelio.app.module.common.activity.LoginAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HttpMgrTest extends CoreTest {

    @Test
    public void hooksAddIdsAndDeviceParamsAndReplyReachesHandlerWithItsWhat() {
        // A fixed ANDROID_ID, so that the imei parameter can be compared below.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        SecretInfo secret = new SecretInfo();
        secret.setToken("tok-hooks");
        MainApp.getSecretMgr().setSecretInfo(secret);
        final String[] reply = new String[1];
        final int[] what = new int[1];
        Map<String, String> params = new HashMap<>();
        params.put("emm", "hooks-test");
        HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/SysAction/logNew.do", params);
        // The what value set on the request must come back as Message.what.
        req.setWhat(7);
        HttpUtils.post(RuntimeEnvironment.getApplication(), req, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
                reply[0] = msg.getData().getString("response");
            }
        });
        waitFor(() -> reply[0] != null);

        assertEquals(7, what[0]);
        assertTrue(JSONObject.parseObject(reply[0]).getBooleanValue("success"));
        // The newest logs row with this emm value is the one this request wrote.
        Map<String, Object> sent = row("logs", "emm", "hooks-test");
        DeviceInfo device = MainApp.getDeviceMgr().getDeviceInfo();
        assertEquals("tok-hooks", sent.get("token"));
        assertEquals(MainApp.appId, sent.get("appId"));
        // ticketId is the MD5 of appId followed by the secret manager's appSecret.
        assertEquals(MD5Utils.getMD5String(MainApp.appId + MainApp.getSecretMgr().appSecret), sent.get("ticketId"));
        assertEquals("a1b2c3d4", sent.get("imei"));
        assertEquals(device.getWidthPixles() + "x" + device.getHeigthPixles(), sent.get("sr"));
        assertEquals("A", sent.get("os"));
        assertEquals("1", sent.get("vc"));
        // the client id is made once: the one sent is the one kept, also by a new SecretMgr
        String clientId = MainApp.getSecretMgr().getClientId();
        assertEquals(clientId, sent.get("clientId"));
        // A fresh SecretMgr reads the same client id, so the id is stored rather than made per
        // instance.
        assertEquals(clientId, new SecretMgr(RuntimeEnvironment.getApplication()).getClientId());
    }

    /** The Geocoder's answer for any place: Zhengzhou. */
    @Implements(Geocoder.class)
    public static class ZhengzhouGeocoder {
        /**
         * Ignores the coordinates and returns one address, so under this shadow the logged city is
         * always 郑州市.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("郑州市");
            address.setAddressLine(0, "河南省郑州市金水区花园路");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ZhengzhouGeocoder.class)
    public void locationFromLocationManagerAndGeocoderGoesWithRequests() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the enabled network provider are set up before updataLocation asks
        // for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainApp.getLocationMgr().updataLocation();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(34.75);
        fix.setLongitude(113.66);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix at 34.75, 113.66 goes to the listener registered above; the geocoder
        // shadow then names the city, for which city code "149" is expected.
        shadowOf(lm).simulateLocation(fix);
        waitFor(() -> MainApp.getLocationMgr().getLastLocationInfo() != null);
        assertEquals("149", MainApp.getLocationMgr().getLastLocationInfo().getCityCode());

        LogMgr.getInstance(app).logClientInfo("cityView");
        waitFor(() -> row("logs", "lcn", "郑州市") != null);
        Map<String, Object> sent = row("logs", "lcn", "郑州市");
        // The coordinates travel as text, in the lla and llo parameters.
        assertEquals("34.75", sent.get("lla"));
        assertEquals("113.66", sent.get("llo"));
    }

    @Test
    public void nologinReplyClearsUserAndOpensLogin() {
        UserInfo user = new UserInfo();
        user.setUserId("1001");
        MainApp.getUserMgr().setUserInfo(user, null);
        SecretInfo secret = new SecretInfo();
        // A token the backend does not know, so its reply marks the session as not logged in.
        secret.setToken("no-such-token");
        MainApp.getSecretMgr().setSecretInfo(secret);

        HttpUtils.get(RuntimeEnvironment.getApplication(), new HttpReq(EnvMgr.getAppCtx() + "/TokenAction/auth/getTempToken.do"), null);
        waitFor(() -> MainApp.getUserMgr().getUserInfo() == null);

        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The login screen is the next activity started, and its msg extra is empty.
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("msg"));
    }
}
