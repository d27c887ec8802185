package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen's banners, advert list and timed activity tile (seed/home.json). A row with a CITY
 * shows only in that city (the app's lcn), a row without one everywhere; a row's PAGE is a page of
 * this server, given to the app as an absolute URL.
 */
public class HomeApi {
    @SuppressWarnings("unchecked")
    public static void register(Server s) {
        Store st = s.store;
        Map<String, Object> seed = st.seed("home");
        for (String t : new String[]{"banners", "adverts", "activities"}) st.table(t).addAll((List<Map<String, Object>>) seed.get(t));
        for (Map<String, Object> a : st.table("activities")) {
            s.on((String) a.get("PAGE"), req -> new Server.Raw("text/html;charset=UTF-8",
                    ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + a.get("TEXT") + "</h3></body></html>").getBytes(StandardCharsets.UTF_8)));
        }

        s.on("HomeAction/homeAdvert.do", req -> {
            String city = req.param("lcn", "").replace("市", "");
            String base = "http://127.0.0.1:" + s.port() + "/";
            synchronized (st) {
                List<Map<String, Object>> acts = inCity(st.table("activities"), city, base, "URL");
                return Store.row("banner", inCity(st.table("banners"), city, base, "PATH"),
                        "advert", inCity(st.table("adverts"), city, base, "PATH"),
                        "activity", acts.isEmpty() ? null : acts.get(0));
            }
        });
    }

    private static List<Map<String, Object>> inCity(List<Map<String, Object>> rows, String city, String base, String pageKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            if (r.get("CITY") != null && !r.get("CITY").equals(city)) continue;
            Map<String, Object> m = new LinkedHashMap<>(r);
            if (m.get("PAGE") != null) m.put(pageKey, base + m.remove("PAGE"));
            out.add(m);
        }
        return out;
    }
}
