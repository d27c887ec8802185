package backend;

import static backend.MineApi.blank;
import static backend.MineApi.dbl;
import static backend.MineApi.list;
import static backend.MineApi.num;
import static backend.MineApi.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Service stations (shared table "stations": SERVICE_ID = CUID, SERVICE_NAME = LABEL_CN, SERVICE_ADDRESS =
 * ADDRESS, CITY_ID, CITYNAME, TYPES [1 repair, 2 wash], LATITUDE, LONGITUDE, ITEMS [service item ids], IMAGES,
 * MORE_IMAGES, INTRODUCE), their cities (stationCities), service items (stationServices: TYPE 1/2) and
 * comments (stationComments). Scores and comment counts are computed from the comments.
 */
public class StationApi {

    @SuppressWarnings("unchecked")
    public static void register(Server s) {
        Store st = s.store;
        Map<String, Object> seed = st.seed("station");
        st.table("stationCities").addAll((List<Map<String, Object>>) seed.get("cities"));
        st.table("stationServices").addAll((List<Map<String, Object>>) seed.get("services"));
        st.table("stationComments").addAll((List<Map<String, Object>>) seed.get("stationComments"));
        for (Map<String, Object> x : (List<Map<String, Object>>) seed.get("stations")) {
            x.put("CUID", x.get("SERVICE_ID"));
            x.put("LABEL_CN", x.get("SERVICE_NAME"));
            x.put("ADDRESS", x.get("SERVICE_ADDRESS"));
            x.put("CITYNAME", cityName(st, x.get("CITY_ID")));
            st.table("stations").add(x);
        }

        s.on("StationAction/getStationCity.do", r -> {
            int type = r.intParam("type", 0);
            String here = r.param("cityName", "");
            List<Object> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> c : st.table("stationCities")) {
                    boolean has = false;
                    for (Map<String, Object> x : st.table("stations")) has |= str(x.get("CITY_ID")).equals(str(c.get("CITY_ID"))) && ofType(x, type);
                    if (!has) continue;
                    Map<String, Object> row = Store.row("CITY_ID", c.get("CITY_ID"), "CITYNAME", c.get("CITYNAME"));
                    if (here.startsWith(str(c.get("CITYNAME")))) out.add(0, row); else out.add(row);
                }
            }
            return out;
        });
        s.on("StationAction/queryStationList.do", r -> {
            String city = r.param("cityName", "");
            int type = r.intParam("type", 0), start = r.intParam("start", 0), limit = r.intParam("limit", 10);
            Map<String, Object> loc = (Map<String, Object>) Json.parse(r.param("locationInfo", "{}"));
            List<Map<String, Object>> all = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> x : st.table("stations")) {
                    if (!city.isEmpty() && !city.startsWith(str(x.get("CITYNAME"))) || !ofType(x, type)) continue;
                    Map<String, Object> row = scored(st, x);
                    if (loc.get("lat") != null) {
                        double km = km(dbl(loc.get("lat")), dbl(loc.get("long")), dbl(x.get("LATITUDE")), dbl(x.get("LONGITUDE")));
                        row.put("KM", km);
                        row.put("DIST", km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
                    }
                    all.add(row);
                }
            }
            all.sort((a, b) -> Double.compare(dbl(a.get("KM")), dbl(b.get("KM"))));
            List<Map<String, Object>> page = new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size())));
            return new Reply(Store.row("stationList", page)).put("params", Json.write(Store.row("start", start, "limit", limit)));
        });
        s.on("StationAction/getStationMaps.do", r -> {
            long cityId = num(r.param("selectCityId"));
            String city = r.param("cityName", "");
            int type = r.intParam("stationType", 0);
            List<Object> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> x : st.table("stations")) {
                    boolean inCity = cityId != 0 ? num(x.get("CITY_ID")) == cityId : city.isEmpty() || city.startsWith(str(x.get("CITYNAME")));
                    if (inCity && ofType(x, type)) out.add(scored(st, x));
                }
            }
            return out;
        });
        s.on("StationAction/getStationDetail.do", r -> {
            int type = r.intParam("type", 0);
            synchronized (st) {
                Map<String, Object> info = scored(st, station(st, r.param("stationId")));
                info.put("COMMENT_LIST", new ArrayList<>(comments(st, info).subList(0, (int) Math.min(3, num(info.get("COMMENT_TOTAL"))))));
                List<Object> services = new ArrayList<>();
                for (Map<String, Object> v : st.table("stationServices")) {
                    if (list(info.get("ITEMS")).contains(v.get("SERVICE_ITEM_ID")) && (type == 0 || num(v.get("TYPE")) == type)) services.add(v);
                }
                return Store.row("stationInfo", info, "serviceList", services);
            }
        });
        s.on("StationAction/getStationMore.do", r -> {
            List<Object> out = new ArrayList<>();
            synchronized (st) {
                for (Object img : list(station(st, r.param("stationId")).get("MORE_IMAGES"))) out.add(Store.row("IMG_URL", img));
            }
            return out;
        });
        s.on("StationAction/getStationComment.do", r -> {
            synchronized (st) {
                return comments(st, station(st, r.param("stationId")));
            }
        });
    }

    private static boolean ofType(Map<String, Object> station, int type) {
        return type == 0 || list(station.get("TYPES")).contains((long) type);
    }

    private static String cityName(Store st, Object cityId) {
        for (Map<String, Object> c : st.table("stationCities")) if (str(c.get("CITY_ID")).equals(str(cityId))) return str(c.get("CITYNAME"));
        return "";
    }

    private static Map<String, Object> station(Store st, String id) {
        if (blank(id)) throw new Fail("缺少参数");
        for (Map<String, Object> x : st.table("stations")) if (str(x.get("SERVICE_ID")).equals(id)) return x;
        throw new Fail("服务站不存在");
    }

    /** The station's comments, newest first. */
    private static List<Map<String, Object>> comments(Store st, Map<String, Object> station) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : st.table("stationComments")) if (str(c.get("STATION_ID")).equals(str(station.get("SERVICE_ID")))) out.add(0, c);
        return out;
    }

    /** A copy of the station with SERVICE_SCORE (mean rank) and COMMENT_TOTAL from its comments. */
    private static Map<String, Object> scored(Store st, Map<String, Object> station) {
        Map<String, Object> row = new LinkedHashMap<>(station);
        List<Map<String, Object>> cs = comments(st, station);
        double sum = 0;
        for (Map<String, Object> c : cs) sum += dbl(c.get("RANK"));
        row.put("SERVICE_SCORE", cs.isEmpty() ? 0 : Math.round(sum / cs.size() * 10) / 10.0);
        row.put("COMMENT_TOTAL", cs.size());
        return row;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }
}
