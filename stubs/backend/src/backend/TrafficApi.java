package backend;

import static backend.MineApi.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Traffic violations: the cities of each province with the numbers each asks for (CAR_CODE_LEN frame
 * number, CAR_ENGINE_LEN engine number: 0 or less none, 99 the whole number, n its last n characters),
 * and the violations of the vehicles in the seed ("vehicles": carnumber, cartype, carcode, engine,
 * violations). A plate the table does not hold is clean. Failures answer errMsg, which the app reads.
 */
public class TrafficApi {

    @SuppressWarnings("unchecked")
    public static void register(Server s) {
        Store st = s.store;
        Map<String, Object> seed = st.seed("traffic");
        Map<String, Object> cities = (Map<String, Object>) seed.get("cities");
        st.table("vehicles").addAll((List<Map<String, Object>>) seed.get("vehicles"));

        s.on("TrafficViolationAction/getCitysByProId.do", r -> {
            if (blank(r.param("proId"))) throw new Fail("请选择省份");
            return list(cities.get(r.param("proId")));
        });
        s.on("TrafficViolationAction/queryTrafficViolation.do", r -> {
            String plate = r.param("carnumber", "").toUpperCase();
            if (blank(r.param("cartype"))) return err("请选择车辆类型");
            if (plate.length() < 7) return err("请输入完整车牌号码");
            Map<String, Object> city = null, car = null;
            for (Object province : cities.values()) {
                for (Object c : list(province)) if (plate.startsWith(str(((Map<String, Object>) c).get("CAR_NUMBER_PREFIX")))) city = (Map<String, Object>) c;
            }
            if (city == null) return err("暂不支持该地区车辆查询");
            synchronized (st) {
                for (Map<String, Object> v : st.table("vehicles")) if (plate.equals(v.get("carnumber")) && r.param("cartype").equals(v.get("cartype"))) car = v;
            }
            String bad = check(r.param("carcode"), city.get("CAR_CODE_LEN"), car == null ? null : car.get("carcode"), "车架号");
            if (bad == null) bad = check(r.param("cardrivenumber"), city.get("CAR_ENGINE_LEN"), car == null ? null : car.get("engine"), "发动机号");
            if (bad != null) return err(bad);
            List<Object> rows = car == null ? new ArrayList<>() : list(car.get("violations"));
            long fine = 0, points = 0;
            for (Object v : rows) {
                fine += num(((Map<String, Object>) v).get("count"));
                points += num(((Map<String, Object>) v).get("degree"));
            }
            return new Reply(rows).put("hasData", !rows.isEmpty()).put("countTotal", fine).put("degreeTotal", points);
        });
    }

    /** Null when the number is given as the city asks and fits the vehicle's own, else the message. */
    private static String check(String given, Object len, Object own, String name) {
        int n = (int) num(len);
        if (n <= 0) return null;
        if (blank(given)) return "请填写" + name;
        if (n != 99 && given.length() < n) return "请填写" + name + "后" + n + "位";
        String g = given.toUpperCase(), o = str(own).toUpperCase();
        if (own != null && !(n == 99 ? o.equals(g) : o.endsWith(g))) return name + "与车牌不符";
        return null;
    }

    private static Reply err(String msg) {
        return new Reply(null).put("success", false).put("msg", msg).put("errMsg", msg);
    }
}
