package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** QR codes, push binding, pre-jump dialogs and web pages (seed web.json), and the app's APKs. */
public class WebApi {
    @SuppressWarnings("unchecked")
    public static void register(Server s) {
        Map<String, Object> seed = s.store.seed("web");

        s.on("SysAction/submitQRCode.do", req -> {
            String code = req.param("code", "").trim();
            for (Map<String, Object> q : (List<Map<String, Object>>) seed.get("qrcodes")) {
                if (!code.equals(q.get("code"))) continue;
                Map<String, Object> r = Store.row("ACTION", q.get("ACTION"));
                if ("SAORDER".equals(q.get("ACTION"))) r.put("orderId", draft(s, req, q));
                for (String k : new String[] {"PATH", "PARAMS", "LOGIN", "SELECTCAR"}) {
                    if (q.containsKey(k)) r.put(k, q.get(k));
                }
                String path = (String) r.get("PATH");
                if (path != null && path.startsWith("/")) r.put("PATH", "http://127.0.0.1:" + s.port() + path);
                synchronized (s.store) {
                    s.store.table("qrScans").add(Store.row("code", code, "uid", uid(req), "time", System.currentTimeMillis()));
                }
                return r;
            }
            throw new Fail("无法识别的二维码");
        });

        s.on("SysAction/baiduBind.do", req -> {
            String channel = req.param("baiduChannelId", "");
            if (channel.isEmpty()) throw new Fail("缺少推送通道");
            Map<String, Object> row = Store.row("uid", uid(req));
            row.putAll(req.params());
            row.remove("token");
            synchronized (s.store) {
                List<Map<String, Object>> binds = s.store.table("pushBinds");
                binds.removeIf(b -> channel.equals(b.get("baiduChannelId")) || req.param("clientId", "").equals(b.get("clientId")));
                binds.add(row);
            }
            return null;
        });

        // A dialog marked ONCE is answered once per client; after that the jump goes straight on.
        s.on("SysAction/dialogRequest.do", req -> {
            String key = req.param("KEY", "");
            String client = req.param("clientId", "");
            for (Map<String, Object> d : (List<Map<String, Object>>) seed.get("dialogs")) {
                if (!key.equals(d.get("KEY"))) continue;
                synchronized (s.store) {
                    List<Map<String, Object>> shown = s.store.table("dialogsShown");
                    Map<String, Object> mark = Store.row("KEY", key, "clientId", client);
                    if (Boolean.TRUE.equals(d.get("ONCE"))) {
                        if (shown.contains(mark)) return null;
                        shown.add(mark);
                    }
                }
                return Store.row("TITLE", d.get("TITLE"), "CONTENT", d.get("CONTENT"), "OK", d.get("OK"), "CANCEL", d.get("CANCEL"));
            }
            return null;
        });

        for (Map.Entry<String, Object> p : ((Map<String, Object>) seed.get("pages")).entrySet()) {
            s.on(p.getKey(), req -> {
                StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                        .append(p.getValue().toString().split("：")[0]).append("</title></head><body><p>")
                        .append(p.getValue()).append("</p>");
                if (req.param("appId") != null) b.append("<p>appId ").append(req.param("appId")).append("</p>");
                b.append("<button onclick=\"JSMgr.scanQRCode('onScan')\">扫一扫</button>")
                        .append("<script>function onScan(c){JSMgr.showToast(c)}</script></body></html>");
                return new Server.Raw("text/html;charset=UTF-8", b.toString().getBytes(StandardCharsets.UTF_8));
            });
        }

        // Each version the server knows (SysApi's "versions") is served at its URL as an APK: a zip
        // whose manifest entry names that version.
        for (Map<String, Object> v : s.store.table("versions")) {
            s.on((String) v.get("URL"), req -> {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("AndroidManifest.txt"));
                    zip.write(("versionCode=" + v.get("VERSION_CODE") + "\nversionName=" + v.get("VERSION_NAME") + "\n")
                            .getBytes(StandardCharsets.UTF_8));
                    zip.setLevel(0);
                    zip.putNextEntry(new ZipEntry("classes.dex"));
                    byte[] body = new byte[200 * 1024];
                    for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31 + v.hashCode());
                    zip.write(body);
                }
                return new Server.Raw("application/vnd.android.package-archive", out.toByteArray());
            });
        }
    }

    /** A station's service order (code row: serviceId, goods) made for the scanning user by the shop's own createOrder. */
    @SuppressWarnings("unchecked")
    private static Object draft(Server s, Req req, Map<String, Object> q) throws Exception {
        String form = "token=" + URLEncoder.encode((String) req.requireUser().get("token"), "UTF-8") + "&serviceId=" + q.get("serviceId")
                + "&goods=" + URLEncoder.encode(Json.write(q.get("goods")), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + s.port() + "/OrderAction/auth/createOrder.do").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        Map<String, Object> reply = (Map<String, Object>) Json.parse(new String(body.toByteArray(), StandardCharsets.UTF_8));
        if (!Boolean.TRUE.equals(reply.get("success"))) throw new Fail(String.valueOf(reply.get("msg")));
        return reply.get("result");
    }

    private static Object uid(Req req) {
        Map<String, Object> u = req.user();
        return u == null ? null : u.get("uid");
    }
}
