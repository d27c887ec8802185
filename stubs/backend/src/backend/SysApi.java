package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Start-up, remote config, version check, client logs and temporary tokens. */
public class SysApi {
    /** The app's default preferences file, where its UpdateConfigMgr keeps UPDATEVERSIONCODE. */
    static final String APP_PREFS = "com.telbelio.app_preferences";

    @SuppressWarnings("unchecked")
    public static void register(Server s) {
        Store st = s.store;
        Map<String, Object> seed = st.seed("core");
        for (String t : new String[] {"versions", "config"}) st.table(t).addAll((List<Map<String, Object>>) seed.get(t));

        // result.user: the token's user with its default car (null when not logged in);
        // result.version: the newest version when newer than the client's.
        s.on("SysAction/initNew.do", req -> {
            synchronized (st) {
                Map<String, Object> u = req.user();
                Map<String, Object> user = null;
                if (u != null) {
                    user = UserApi.userJson(u);
                    Map<String, Object> car = defaultCar(st, u);
                    if (car != null) {
                        user.putAll(car);
                        user.put("CAR_IMG", car.get("IMG"));
                    }
                }
                return Json.write(Store.row("user", user, "version", newerVersion(st, req.intParam("versionCode", 0))));
            }
        });

        s.on("SysAction/checkVersionNew.do", req -> {
            synchronized (st) {
                return newerVersion(st, req.intParam("versionCode", 0));
            }
        });

        // Config rows newer than the client's versionCode (and for its car, when a row names one),
        // plus a row that moves the client's versionCode up to the newest sent.
        s.on("SysAction/checkUpdateConfig.do", req -> {
            synchronized (st) {
                int have = req.intParam("versionCode", 0);
                String carId = req.param("carId");
                List<Map<String, Object>> rows = new ArrayList<>();
                long newest = have;
                for (Map<String, Object> c : st.table("config")) {
                    long v = ((Number) c.get("VERSION")).longValue();
                    Object car = c.get("CAR_ID");
                    if (v > have && (car == null || String.valueOf(car).equals(carId))) {
                        rows.add(Store.row("PATH", c.get("PATH"), "KEY", c.get("KEY"), "VALUE", c.get("VALUE")));
                        newest = Math.max(newest, v);
                    }
                }
                if (!rows.isEmpty()) rows.add(Store.row("PATH", APP_PREFS, "KEY", "UPDATEVERSIONCODE", "VALUE", String.valueOf(newest)));
                return rows;
            }
        });

        // Client logs keep every parameter: the log entry and the device, place and app info.
        s.on("SysAction/logNew.do", req -> log(st, req));
        s.on("SysAction/log.do", req -> log(st, req));

        // A short-lived token for web pages, tied to the user and the client.
        s.on("TokenAction/auth/getTempToken.do", req -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            synchronized (st) {
                st.table("tempTokens").add(Store.row("token", token, "uid", req.requireUser().get("uid"),
                        "clientId", req.param("clientId"), "time", System.currentTimeMillis()));
            }
            return token;
        });
    }

    /** The user's default car of the "cars" table (rows owned by phone or uid), else the first. */
    static Map<String, Object> defaultCar(Store st, Map<String, Object> u) {
        Map<String, Object> first = null;
        for (Map<String, Object> c : st.table("cars")) {
            if (!u.get("phone").equals(c.get("phone")) && !String.valueOf(u.get("uid")).equals(String.valueOf(c.get("uid")))) continue;
            if (Boolean.TRUE.equals(c.get("IS_DEFAULT"))) return c;
            if (first == null) first = c;
        }
        return first;
    }

    private static Map<String, Object> newerVersion(Store st, int have) {
        Map<String, Object> newest = null;
        for (Map<String, Object> v : st.table("versions")) {
            long code = ((Number) v.get("VERSION_CODE")).longValue();
            if (code > have && (newest == null || code > ((Number) newest.get("VERSION_CODE")).longValue())) newest = v;
        }
        return newest;
    }

    private static Object log(Store st, Req req) {
        Map<String, Object> row = new LinkedHashMap<>(req.params());
        row.put("path", req.path);
        row.put("time", System.currentTimeMillis());
        synchronized (st) {
            st.table("logs").add(row);
        }
        return null;
    }
}
