/*
 * Registers endpoint handlers on a Server for an in-memory refuelling service, seeding users,
 * stations, prices and card applications from the store's "refuel" seed. Handlers lock the store
 * around their table scans and updates. The station list filters by city and name, adds a
 * great-circle distance when a location is sent, sorts by that distance, pages by start and limit,
 * and reports the largest per-litre saving. Orders are priced with BigDecimal in litre or amount
 * mode and rounded to two places; updateOrder then checks a double-MD5 signature keyed with the
 * seeded secret, an exact amount match and, for non-offline payments, a pending payment row before
 * marking the order paid. Card applications need ID photos uploaded by the same user and change
 * status only through moveApply.
 */
package backend;

import static backend.MineApi.blank;
import static backend.MineApi.dbl;
import static backend.MineApi.mine;
import static backend.MineApi.num;
import static backend.MineApi.str;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Refuelling and fuel cards: a seeded fuel-card customer (users), gas stations (gasStations: CUID,
 * LABEL_CN, ADDRESS, IMG, PHONE, CITYNAME, LNG, LAT, star counts), fuel prices (gasPrices: STATION_ID, TYPE_ID, NORM_PRICE, DISCOUNT_PRICE),
 * refuel orders (rows of the shared "orders" table with BUSS_TYPE gasstation), pay logs (payLogs),
 * printed receipts (printerLogs), uploaded ID-card photos (idcardPics) and card applications
 * (cardApplies: APPLY_STATUS 0 submitted .. 3 card sent, 4 received, 6 cancelled).
 */
public class RefuelApi {
    private static final String[] GAS_TYPES = {"90汽油", "93汽油", "97汽油", "0号柴油"};
    private static final int[] TYPE_IDS = {90, 93, 97, 0};

    @SuppressWarnings("unchecked")
    public static void register(Server s) {
        Store st = s.store;
        Map<String, Object> seed = st.seed("refuel");
        for (String t : new String[]{"users", "gasStations", "gasPrices", "cardApplies"}) {
            st.table(t).addAll((List<Map<String, Object>>) seed.get(t));
        }
        String secret = str(seed.get("secret"));

        s.on("GasStationAction/queryStationList.do", r -> {
            String city = r.param("cityName", ""), name = r.param("labelCn", "");
            Map<String, Object> loc = (Map<String, Object>) Json.parse(r.param("locationInfo", "{}"));
            int start = r.intParam("start", 0), limit = r.intParam("limit", 10);
            List<Map<String, Object>> all = new ArrayList<>();
            double best = 0;
            synchronized (st) {
                for (Map<String, Object> g : st.table("gasStations")) {
                    if (!city.isEmpty() && !city.equals(g.get("CITYNAME")) || !str(g.get("LABEL_CN")).contains(name)) continue;
                    Map<String, Object> row = new LinkedHashMap<>(g);
                    if (loc.get("lat") != null) {
                        double km = km(dbl(loc.get("lat")), dbl(loc.get("long")), dbl(g.get("LAT")), dbl(g.get("LNG")));
                        row.put("KM", km);
                        row.put("DIST", km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km));
                    }
                    all.add(row);
                    for (Map<String, Object> p : prices(st, g.get("CUID"))) {
                        best = Math.max(best, dbl(p.get("NORM_PRICE")) - dbl(p.get("DISCOUNT_PRICE")));
                    }
                }
            }
            all.sort((a, b) -> Double.compare(dbl(a.get("KM")), dbl(b.get("KM"))));
            Map<String, Object> result = Store.row("stationList",
                    new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size()))));
            if (best > 0) result.put("BONUSINFO", Store.row("HINT", String.format(Locale.ROOT, "在线支付加油每升最多省%.2f元", best)));
            return new Reply(result).put("params", Json.write(Store.row("start", start, "limit", limit)));
        });
        s.on("GasStationAction/queryGasTypeList.do", r -> {
            synchronized (st) {
                return Store.row("list", prices(st, gasStation(st, r.param("stationId")).get("CUID")));
            }
        });
        s.on("GasStationAction/createOrder.do", r -> {
            Map<String, Object> u = r.requireUser();
            boolean byRise = "rise".equals(r.param("optType"));
            int type = indexOf(GAS_TYPES, r.param("gasType", ""));
            BigDecimal qty = dec(r.param(byRise ? "rise" : "normPrice"));
            if (type < 0) throw new Fail("请选择燃油标号");
            if (qty.signum() <= 0) throw new Fail(byRise ? "请填写加油升数" : "请填写加油金额");
            synchronized (st) {
                Map<String, Object> g = gasStation(st, r.param("stationId"));
                Map<String, Object> p = null;
                for (Map<String, Object> x : prices(st, g.get("CUID"))) if (num(x.get("TYPE_ID")) == TYPE_IDS[type]) p = x;
                BigDecimal norm = qty, pay = qty, rise = BigDecimal.ZERO;
                if (p != null) {
                    BigDecimal np = dec(p.get("NORM_PRICE")), dp = dec(p.get("DISCOUNT_PRICE"));
                    rise = byRise ? qty : qty.divide(np, 10, RoundingMode.HALF_UP);
                    norm = byRise ? qty.multiply(np) : qty;
                    pay = rise.multiply(dp);
                } else if (byRise) {
                    throw new Fail("未获取到价格,请使用金额模式填写");
                }
                norm = norm.setScale(2, RoundingMode.HALF_UP);
                pay = pay.setScale(2, RoundingMode.HALF_UP);
                long id = st.nextId();
                String sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + id;
                st.table("orders").add(Store.row("ORDER_ID", id, "ORDER_SN", sn, "uid", u.get("uid"), "BUSS_TYPE", "gasstation",
                        "USER_ORDER_STATUS", 0, "ADD_TIME", System.currentTimeMillis() / 1000, "ISPAY", false, "PAY_NAME", "",
                        "GAS_TYPE", GAS_TYPES[type], "RISE", rise.setScale(2, RoundingMode.HALF_UP).doubleValue(),
                        "NORM_PRICE", norm.doubleValue(), "ORDER_AMOUNT", pay.doubleValue(), "MONEY_PAID", 0.0,
                        "REMARK", p == null ? null : "已省￥" + norm.subtract(pay), "SERVICE_ID", g.get("CUID"),
                        "STATION", Store.row("SERVICE_NAME", g.get("LABEL_CN"), "SERVICE_PHONE", g.get("PHONE"),
                                "SERVICE_ADDRESS", g.get("ADDRESS"))));
                return Store.row("ORDER_ID", String.valueOf(id), "ORDER_SN", sn);
            }
        });
        s.on("GasStationAction/getOrderInfo4PayPage.do", r -> {
            synchronized (st) {
                Map<String, Object> o = gasOrder(st, r), g = gasStation(st, str(o.get("SERVICE_ID")));
                return Store.row("REMARK", o.get("REMARK"), "NORM_PRICE", o.get("NORM_PRICE"), "IMG", g.get("IMG"),
                        "LABELCN", g.get("LABEL_CN"), "ADDRESS", g.get("ADDRESS"), "PHONE", g.get("PHONE"));
            }
        });
        s.on("GasStationAction/updateOrder.do", r -> {
            String payType = r.param("payType", ""), paid = r.param("moneyPaid", "");
            String name = "1".equals(payType) ? "支付宝" : "3".equals(payType) ? "微信支付" : "5".equals(payType) ? "线下支付" : null;
            synchronized (st) {
                Map<String, Object> o = gasOrder(st, r);
                if (name == null) throw new Fail("不支持的支付方式");
                if (!md5(md5(r.param("orderId") + paid + payType) + r.param("appId", "") + secret).equalsIgnoreCase(r.param("security")))
                    throw new Fail("支付签名错误");
                if (ShopApi.notified(st, o)) return null;
                if (Boolean.TRUE.equals(o.get("ISPAY"))) throw new Fail("订单已支付");
                if (dec(paid).compareTo(dec(o.get("ORDER_AMOUNT"))) != 0) throw new Fail("支付金额不符");
                if (!"5".equals(payType)) {
                    Map<String, Object> pay = null;
                    for (Map<String, Object> p : st.table("payments")) {
                        if ("unpaid".equals(p.get("STATUS")) && str(p.get("ORDER_ID")).equals(str(o.get("ORDER_ID")))
                                && p.get("PAY_TYPE").equals("1".equals(payType) ? "alipay" : "wxpay")) pay = p;
                    }
                    if (pay == null) throw new Fail("没有待确认的支付");
                    pay.put("STATUS", "paid");
                }
                o.put("MONEY_PAID", dbl(o.get("MONEY_PAID")) + dbl(paid));
                o.put("ORDER_AMOUNT", 0.0);
                o.put("ISPAY", true);
                o.put("PAY_NAME", name);
                o.put("USER_ORDER_STATUS", 3);
                o.put("PAY_TIME", System.currentTimeMillis() / 1000);
                return null;
            }
        });
        s.on("PayAction/payLog.do", r -> {
            synchronized (st) {
                Map<String, Object> o = gasOrder(st, r);
                Map<String, Object> log = Store.row("ORDER_ID", o.get("ORDER_ID"), "MONEY_PAID", dbl(r.param("moneyPaid")),
                        "PAY_TYPE", r.intParam("payType", 0), "TIME", System.currentTimeMillis() / 1000);
                st.table("payLogs").add(log);
                return log;
            }
        });
        s.on("GasStationAction/printerLog.do", r -> {
            synchronized (st) {
                Map<String, Object> o = gasOrder(st, r);
                if (!Boolean.TRUE.equals(o.get("ISPAY"))) throw new Fail("订单未支付");
                st.table("printerLogs").add(Store.row("ORDER_ID", o.get("ORDER_ID"), "STATION_ID", num(r.param("stationId")),
                        "MSG", r.param("msg", ""), "TIME", System.currentTimeMillis() / 1000));
                return null;
            }
        });

        // fuel card applications
        s.on("GasStationAction/uploadIdcardPic.do", r -> {
            Map<String, Object> u = r.requireUser();
            String name = r.param("fileName", "");
            byte[] data = r.files().get(name);
            if (!name.matches("[0-9Xx]+_(front|back)\\.jpg") || data == null || data.length == 0) return cardFail("照片上传失败");
            String path = "upload/idcard/" + st.nextId() + "_" + name;
            synchronized (st) {
                st.table("idcardPics").add(Store.row("PATH", path, "uid", u.get("uid"), "SIZE", data.length));
            }
            return path;
        });
        s.on("GasStationAction/applyNewCard.do", r -> {
            Map<String, Object> u = r.requireUser();
            boolean pickup = "Y".equals(r.param("send2Station"));
            synchronized (st) {
                Map<String, Object> station = null;
                for (Map<String, Object> x : st.table("stations")) if (str(x.get("CUID")).equals(r.param("stationId"))) station = x;
                if (blank(r.param("username"))) return cardFail("请填写您的真实姓名");
                if (!r.param("telephone", "").matches("1\\d{10}")) return cardFail("无效的手机号码");
                if (!r.param("idcard", "").matches("\\d{15}|\\d{17}[0-9Xx]")) return cardFail("请填写正确的身份证号");
                if (!uploaded(st, u, r.param("frontPicPath")) || !uploaded(st, u, r.param("backPicPath")))
                    return cardFail("请上传身份证正反面照片");
                if (station == null) return cardFail("请选择推荐门店");
                if (!pickup && blank(r.param("receiverAddress"))) return cardFail("请填写加油卡寄送地址");
                for (Map<String, Object> a : st.table("cardApplies")) {
                    if (mine(a, r) && r.param("idcard").equalsIgnoreCase(str(a.get("IDCARD"))) && num(a.get("APPLY_STATUS")) < 4)
                        return cardFail("该身份证已有办理中的申请");
                }
                long id = st.nextId();
                List<Object> steps = new ArrayList<>();
                steps.add(step(0, "开卡申请已提交"));
                st.table("cardApplies").add(Store.row("APPLY_ID", id, "uid", u.get("uid"), "USER_NAME", r.param("username"),
                        "TELEPHONE", r.param("telephone"), "IDCARD", r.param("idcard"), "FRONT_PIC", r.param("frontPicPath"),
                        "BACK_PIC", r.param("backPicPath"), "STATION_ID", station.get("CUID"), "STATIONNAME", station.get("LABEL_CN"),
                        "STATIONADDRESS", station.get("ADDRESS"), "SEND_TO_STATION", pickup ? "Y" : "N",
                        "RECEIVER_NAME", r.param("receiverName"), "RECEIVER_PHONE", r.param("receiverPhone"),
                        "RECEIVER_ADDRESS", r.param("receiverAddress"), "REMARK", r.param("remark"), "APPLY_STATUS", 0,
                        "CARD_NO", "", "EXPRESS_CODE", "", "CHILDLIST", steps));
                return Store.row("APPLY_ID", id);
            }
        });
        s.on("GasStationAction/applyProgress.do", r -> {
            if (r.user() == null) return cardFail("请先登录").put("errorcode", "nologin");
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> a : st.table("cardApplies")) if (mine(a, r)) out.add(0, new LinkedHashMap<>(a));
            }
            return out;
        });
        s.on("GasStationAction/cancelApply.do", r -> moveApply(st, r, 1, 6, "用户取消申请", "申请已在办理中，不能取消"));
        s.on("GasStationAction/confirmGetCard.do", r -> moveApply(st, r, 3, 4, "用户已确认收卡", "加油卡尚未寄出"));
    }

    private static List<Map<String, Object>> prices(Store st, Object cuid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : st.table("gasPrices")) if (str(p.get("STATION_ID")).equals(str(cuid))) out.add(p);
        return out;
    }

    private static Map<String, Object> gasStation(Store st, String cuid) {
        for (Map<String, Object> g : st.table("gasStations")) if (str(g.get("CUID")).equals(cuid)) return g;
        throw new Fail("加油站不存在");
    }

    private static Map<String, Object> gasOrder(Store st, Req r) {
        for (Map<String, Object> o : st.table("orders")) {
            if (str(o.get("ORDER_ID")).equals(r.param("orderId")) && "gasstation".equals(o.get("BUSS_TYPE")) && mine(o, r)) return o;
        }
        throw new Fail("订单不存在");
    }

    private static boolean uploaded(Store st, Map<String, Object> u, String path) {
        for (Map<String, Object> p : st.table("idcardPics")) if (p.get("PATH").equals(path) && p.get("uid").equals(u.get("uid"))) return true;
        return false;
    }

    /** Moves an application to status to, from a status no later than latest (cancel) or exactly latest (confirm). */
    private static Object moveApply(Store st, Req r, int latest, int to, String remark, String bad) {
        if (r.user() == null) return cardFail("请先登录").put("errorcode", "nologin");
        synchronized (st) {
            for (Map<String, Object> a : st.table("cardApplies")) {
                if (!mine(a, r) || !str(a.get("APPLY_ID")).equals(r.param("applyId"))) continue;
                long status = num(a.get("APPLY_STATUS"));
                if (status > latest || to == 4 && status != latest) return cardFail(bad);
                a.put("APPLY_STATUS", to);
                MineApi.list(a.get("CHILDLIST")).add(step(to, remark));
                return null;
            }
        }
        return cardFail("申请不存在");
    }

    private static Map<String, Object> step(int type, String remark) {
        return Store.row("OPT_TYPE", type, "CREATE_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "REMARK", remark);
    }

    /** Card endpoints carry their error text as errMsg. */
    private static Reply cardFail(String msg) {
        return new Reply(null).put("success", false).put("msg", msg).put("errMsg", msg);
    }

    private static BigDecimal dec(Object o) {
        try {
            return new BigDecimal(str(o).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static int indexOf(String[] a, String v) {
        for (int i = 0; i < a.length; i++) if (a[i].equals(v)) return i;
        return -1;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
        return b.toString();
    }
}
