package backend;

import static backend.MineApi.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Insurance: goods per insurance class (tab index), enquiries saved as orders of the shared "orders"
 * table (BUSS_TYPE car_insurance, priced from the chosen amounts, an item without one at its first
 * amount), the order's receiver and pay method, and stop-drive refunds ("insRefunds": REFUND_ID,
 * ORDER_ID, START_DATE, END_DATE, STATUS pending/granted) of paid can-stop orders (ORDER_TYPE "1").
 * Stop-drive days and income count the granted refunds; a day returns 1/365 of the order's
 * commercial premium (items whose mustBuy is not "0").
 */
public class InsuranceApi {

    @SuppressWarnings("unchecked")
    public static void register(Server s) {
        Store st = s.store;
        Map<String, Object> seed = st.seed("insurance");
        List<Map<String, Object>> goods = (List<Map<String, Object>>) seed.get("goods");
        st.table("orders").addAll((List<Map<String, Object>>) seed.get("orders"));
        st.table("insRefunds").addAll((List<Map<String, Object>>) seed.get("refunds"));

        s.on("insurance/getCategory.do", r -> {
            if (blank(r.param("insurance_class"))) throw new Fail("请选择保险类别");
            long cls = num(r.param("insurance_class"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : goods) {
                if (!list(g.get("classes")).contains(cls)) continue;
                Map<String, Object> item = new LinkedHashMap<>(g);
                item.remove("classes");
                item.put("insuranceClass", cls);
                out.add(item);
            }
            return out;
        });
        s.on("insurance/saveOrder.do", r -> {
            Map<String, Object> u = r.requireUser();
            String[][] need = {{"car_no", "请填写车牌号码"}, {"car_owner", "请填写车主姓名"}, {"idcard", "请填写身份证号码"}, {"owner_tel", "请填写手机号码"}};
            for (String[] n : need) if (blank(r.param(n[0]))) throw new Fail(n[1]);
            if (!"1".equals(r.param("insurance_type")) && (blank(r.param("Engine_number")) || blank(r.param("car_code")) || blank(r.param("reg_date")))) {
                throw new Fail("请完善车辆信息");
            }
            List<Object> data = list(Json.parse(r.param("insurance_data", "[]")));
            if (data.isEmpty()) throw new Fail("请选择保险！");
            List<Object> items = new ArrayList<>(), lines = new ArrayList<>();
            double total = 0;
            for (Object x : data) {
                Map<String, Object> d = (Map<String, Object>) x;
                Map<String, Object> g = ShopApi.find(goods, "insuranceId", d.get("insuranceId"));
                if (g == null) throw new Fail("保险项目不存在");
                List<Map<String, Object>> values = (List<Map<String, Object>>) (Object) list(g.get("values"));
                Map<String, Object> v = ShopApi.find(values, "insurancevalueId", d.get("insurancevalueId"));
                if (v == null && !values.isEmpty()) v = values.get(0);
                double price = dbl(v == null ? g.get("price") : v.get("price"));
                total += price;
                items.add(Store.row("insurance_name", g.get("insuranceName"), "insurancPrice", v == null ? "" : v.get("insuranceValue"),
                        "units", v == null ? "" : v.get("units"), "price", price, "mustBuy", g.get("mustBuy")));
                lines.add(Store.row("GOODS_ID", g.get("insuranceId"), "GOODS_NAME", d.get("desc"), "GOODS_NUMBER", 1, "GOODS_PRICE", price, "IMG", ""));
            }
            synchronized (st) {
                long id = st.nextId();
                String sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + id;
                st.table("orders").add(Store.row("ORDER_ID", id, "ORDER_SN", sn, "uid", str(u.get("uid")), "BUSS_TYPE", "car_insurance",
                        "USER_ORDER_STATUS", 0, "CAR_NAME", r.param("car_brand", r.param("car_no")), "ADD_TIME", System.currentTimeMillis() / 1000,
                        "GOODS_AMOUNT", total, "SHIPPING_FEE", 0, "SERVICE_ITEM_COST", 0, "BONUS", 0, "ORDER_AMOUNT", total, "MONEY_PAID", 0,
                        "CAR_NO", r.param("car_no"), "CAR_OWNER", r.param("car_owner"), "IDCARD", r.param("idcard"),
                        "ENGINE_NUMBER", r.param("Engine_number"), "CAR_CODE", r.param("car_code"), "REG_DATE", r.param("reg_date"),
                        "OWNER_TEL", r.param("owner_tel"), "EXPRESS_TEL", r.param("express_tel"), "INSURANCE_TYPE", r.param("insurance_type"),
                        "ORDER_TYPE", r.param("order_type", "0"), "GOODSLIST", lines, "INS_ITEMS", items));
                return Store.row("orderId", id, "orderSn", sn);
            }
        });
        s.on("insurance/insuranceDetail.do", r -> {
            synchronized (st) {
                return insOrder(st, r, "ORDER_SN", r.param("order_id")).get("INS_ITEMS");
            }
        });
        s.on("insurance/updateOrder.do", r -> {
            r.requireUser();
            Map<String, Object> info = (Map<String, Object>) Json.parse(r.param("receiverInfo", "{}"));
            if (!r.param("pay_type", "").matches("[01]")) throw new Fail("请选择支付方式");
            synchronized (st) {
                Map<String, Object> o = insOrder(st, r, "ORDER_SN", r.param("insuranceOrderId"));
                if (num(o.get("USER_ORDER_STATUS")) != 0) throw new Fail("订单已支付");
                for (String k : new String[]{"CONSIGNEE", "MOBILE", "ADDRESS"}) if (blank(info.get(k))) throw new Fail("请填写收件人信息");
                Map<String, Object> shop = null;
                if (num(r.param("S3store_id")) != 0) {
                    shop = ShopApi.find(st.table("stations"), "CUID", r.param("S3store_id"));
                    if (shop == null) throw new Fail("推荐门店不存在");
                }
                for (String k : new String[]{"CONSIGNEE", "MOBILE", "ADDRESS"}) o.put(k, info.get(k));
                o.put("S3STORE_ID", shop == null ? 0 : shop.get("CUID"));
                o.put("S3STORE_NAME", shop == null ? null : shop.get("LABEL_CN"));
                o.put("POSTSCRIPT", r.param("userWords", ""));
                o.put("PAY_NAME", "1".equals(r.param("pay_type")) ? "微信支付" : "支付宝");
                return null;
            }
        });
        s.on("insurance/moveback_get.do", r -> {
            r.requireUser();
            List<Object> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> o : st.table("orders")) {
                    if (stoppable(o) && mine(o, r)) {
                        out.add(Store.row("orderId", str(o.get("ORDER_ID")), "carOwner", o.get("CAR_OWNER"), "expressTel", o.get("EXPRESS_TEL"),
                                "carNo", o.get("CAR_NO"), "priceTotal", String.format("￥%.2f", dbl(o.get("MONEY_PAID")))));
                    }
                }
            }
            return out;
        });
        s.on("insurance/moveback.do", r -> {
            r.requireUser();
            synchronized (st) {
                Map<String, Object> o = insOrder(st, r, "ORDER_ID", r.param("order_id"));
                if (!stoppable(o)) throw new Fail("该保单不支持停驾退保");
                LocalDate from = date(r.param("startDate")), to = date(r.param("endDate"));
                if (to.isBefore(from)) throw new Fail("结束日期不能早于开始日期");
                if (from.isBefore(LocalDate.now())) throw new Fail("开始日期不能早于今天");
                for (Map<String, Object> f : st.table("insRefunds")) {
                    if (str(f.get("ORDER_ID")).equals(str(o.get("ORDER_ID"))) && !date(f.get("END_DATE")).isBefore(from)
                            && !date(f.get("START_DATE")).isAfter(to)) throw new Fail("该时段已申请过停驾退保");
                }
                st.table("insRefunds").add(Store.row("REFUND_ID", st.nextId(), "ORDER_ID", o.get("ORDER_ID"), "START_DATE", from.toString(),
                        "END_DATE", to.toString(), "STATUS", "pending"));
                return null;
            }
        });
        s.on("insurance/moveback_income_get.do", r -> {
            r.requireUser();
            long days = 0;
            double income = 0;
            synchronized (st) {
                for (Map<String, Object> f : st.table("insRefunds")) {
                    Map<String, Object> o = ShopApi.find(st.table("orders"), "ORDER_ID", f.get("ORDER_ID"));
                    if (!"granted".equals(f.get("STATUS")) || o == null || !mine(o, r)) continue;
                    long d = ChronoUnit.DAYS.between(date(f.get("START_DATE")), date(f.get("END_DATE"))) + 1;
                    double commercial = 0;
                    for (Object i : list(o.get("INS_ITEMS"))) {
                        if (!"0".equals(((Map<String, Object>) i).get("mustBuy"))) commercial += dbl(((Map<String, Object>) i).get("price"));
                    }
                    days += d;
                    income += d * commercial / 365;
                }
            }
            BigDecimal total = BigDecimal.valueOf(income).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
            return Store.row("stopDriveDay", days, "incomeTotal", total.toPlainString());
        });
    }

    /** The user's insurance order whose key has the value. */
    private static Map<String, Object> insOrder(Store st, Req r, String key, String value) {
        for (Map<String, Object> o : st.table("orders")) {
            if ("car_insurance".equals(o.get("BUSS_TYPE")) && str(o.get(key)).equals(value) && mine(o, r)) return o;
        }
        throw new Fail("保单不存在");
    }

    /** A paid order of the can-stop plan. */
    private static boolean stoppable(Map<String, Object> o) {
        return "car_insurance".equals(o.get("BUSS_TYPE")) && "1".equals(o.get("ORDER_TYPE")) && Boolean.TRUE.equals(o.get("ISPAY"));
    }

    private static LocalDate date(Object text) {
        try {
            return LocalDate.parse(str(text));
        } catch (DateTimeParseException e) {
            throw new Fail("请选择停驾日期");
        }
    }
}
