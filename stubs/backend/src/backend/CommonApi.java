package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Province / city / district lists for the district picker, from seed/views.json. */
public class CommonApi {
    public static void register(Server s) {
        // level 0: provinces; 1: cities of province `parent`; 2: districts of city `parent` (names, 省/市 optional).
        // Each row carries its ancestors' codes and names, so the chosen row is the whole district.
        s.on("SysAction/getDistrictList.do", req -> {
            int level = req.intParam("level", 0);
            String parent = name(req.param("parent", ""));
            List<Map<String, Object>> rows = new ArrayList<>();
            List<Map<String, Object>> provinces = s.store.seed("views");
            for (Map<String, Object> p : provinces) {
                Map<String, Object> pr = Store.row("PROVINCE", p.get("CUID"), "PROVINCE_NAME", p.get("LABEL_CN"));
                if (level == 0) {
                    add(rows, pr, p);
                } else if (level == 2 || parent.equals(name(p.get("LABEL_CN")))) {
                    for (Map<String, Object> c : children(p, "cities")) {
                        Map<String, Object> cr = new LinkedHashMap<>(pr);
                        cr.put("CITY", c.get("CUID"));
                        cr.put("CITY_NAME", c.get("LABEL_CN"));
                        if (level == 1) {
                            add(rows, cr, c);
                        } else if (parent.equals(name(c.get("LABEL_CN")))) {
                            for (Map<String, Object> d : children(c, "districts")) {
                                Map<String, Object> dr = new LinkedHashMap<>(cr);
                                dr.put("DISTRICT", d.get("CUID"));
                                add(rows, dr, d);
                            }
                        }
                    }
                }
            }
            if (rows.isEmpty()) throw new Fail("没有找到" + req.param("parent", "") + "的下级地区");
            return rows;
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> children(Map<String, Object> node, String key) {
        return (List<Map<String, Object>>) node.get(key);
    }

    private static void add(List<Map<String, Object>> rows, Map<String, Object> base, Map<String, Object> node) {
        Map<String, Object> row = new LinkedHashMap<>(base);
        row.put("CUID", node.get("CUID"));
        row.put("LABEL_CN", node.get("LABEL_CN"));
        rows.add(row);
    }

    private static String name(Object n) {
        return String.valueOf(n).replaceAll("[省市]$", "");
    }
}
