package backend;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Login against the held users, and registration by SMS or voice code. */
public class UserApi {
    /** A code is good for ten minutes, and only the newest one sent to a phone. */
    static final long CODE_LIFE_MS = 10 * 60 * 1000;
    private static final Random RANDOM = new Random();

    @SuppressWarnings("unchecked")
    public static void register(Server s) {
        Store st = s.store;
        Map<String, Object> seed = st.seed("core");
        st.table("users").addAll((List<Map<String, Object>>) seed.get("users"));

        s.on("json/login.do", req -> {
            String phone = req.param("username", "").trim();
            String password = req.param("password", "");
            if (phone.isEmpty() || password.isEmpty()) throw new Fail("请输入手机号和密码");
            synchronized (st) {
                Map<String, Object> u = findUser(st, phone);
                if (u == null) throw new Fail("该手机号尚未注册");
                if (!password.equals(u.get("password"))) throw new Fail("密码错误");
                return loggedIn(u);
            }
        });

        s.on("UserAction/registerSmsCode.do", req -> sendCode(st, req, "短信"));
        s.on("UserAction/registerVoiceCode.do", req -> sendCode(st, req, "语音"));

        s.on("UserAction/checkCode.do", req -> {
            String mobile = req.param("mobile", "");
            if (req.param("smsCode", "").isEmpty()) throw new Fail("请输入验证码");
            synchronized (st) {
                Map<String, Object> code = validCode(st, mobile, req.param("smsCode"));
                code.put("checked", true);
                code.put("inviteCode", req.param("inviteCode", ""));
            }
            return null;
        });

        s.on("UserAction/registerNew.do", req -> {
            String phone = req.param("username", "");
            String password = req.param("password", "");
            if (password.isEmpty()) throw new Fail("请输入密码");
            synchronized (st) {
                if (findUser(st, phone) != null) throw new Fail("该手机号已注册");
                Map<String, Object> code = validCode(st, phone, req.param("smscode", ""));
                if (!Boolean.TRUE.equals(code.get("checked"))) throw new Fail("请先验证手机号");
                st.table("smsCodes").remove(code);
                // past every held id, seeded ones too
                long uid = st.nextId();
                for (Map<String, Object> held : st.table("users")) uid = Math.max(uid, Long.parseLong((String) held.get("uid")) + 1);
                Map<String, Object> u = Store.row("uid", String.valueOf(uid), "phone", phone, "password", password,
                        "name", phone, "inviteCode", code.get("inviteCode"), "imei", req.param("tokenKey"));
                st.table("users").add(u);
                return loggedIn(u);
            }
        });
    }

    /** The code last sent to a phone (as printed on the console), or null. For tests. */
    public static String sentCode(Store st, String mobile) {
        synchronized (st) {
            for (Map<String, Object> c : st.table("smsCodes")) {
                if (mobile.equals(c.get("mobile"))) return (String) c.get("code");
            }
            return null;
        }
    }

    /** The user as the app reads it (UserMgr.setUserInfo). */
    static Map<String, Object> userJson(Map<String, Object> u) {
        return Store.row("USER_ID", u.get("uid"), "USER_NAME", u.get("name"), "TELEPHONE", u.get("phone"));
    }

    private static Reply loggedIn(Map<String, Object> u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        u.put("token", token);
        return new Reply(userJson(u)).put("token", token);
    }

    private static Map<String, Object> findUser(Store st, String phone) {
        for (Map<String, Object> u : st.table("users")) {
            if (phone.equals(u.get("phone"))) return u;
        }
        return null;
    }

    private static Object sendCode(Store st, Req req, String how) {
        String mobile = req.param("mobile", "");
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (st) {
            if (findUser(st, mobile) != null) throw new Fail("该手机号已注册");
            // a new code makes the earlier one stale
            for (Iterator<Map<String, Object>> it = st.table("smsCodes").iterator(); it.hasNext(); ) {
                if (mobile.equals(it.next().get("mobile"))) it.remove();
            }
            st.table("smsCodes").add(Store.row("mobile", mobile, "code", code, "time", System.currentTimeMillis()));
        }
        System.out.println("[" + how + "验证码] " + mobile + ": " + code);
        return null;
    }

    private static Map<String, Object> validCode(Store st, String mobile, String code) {
        for (Map<String, Object> c : st.table("smsCodes")) {
            if (mobile.equals(c.get("mobile")) && code.equals(c.get("code"))
                    && System.currentTimeMillis() - (Long) c.get("time") < CODE_LIFE_MS) return c;
        }
        throw new Fail("验证码错误或已过期");
    }
}
