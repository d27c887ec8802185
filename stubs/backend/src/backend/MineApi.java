package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's own area: orders, cart, addresses, cars, coupons, feedback, shipment tracking.
 * Rows belong to a user by "uid" (rows made at run time) or "phone" (seed rows); cars and cart
 * lines of a user who is not logged in belong to "client:" + clientId.
 * Shared tables and the fields read here:
 * - orders: ORDER_ID, ORDER_SN, uid, BUSS_TYPE, USER_ORDER_STATUS (-1 draft, 0 to pay, 1 to ship,
 *   2 to receive, 3 done, 5 cancelled), CAR_NAME, ADD_TIME (s), PAY_NAME, GOODS_AMOUNT,
 *   SHIPPING_FEE, SERVICE_ITEM_COST, BONUS, ORDER_AMOUNT (due), MONEY_PAID, GOODSLIST[{GOODS_ID,
 *   GOODS_NAME, GOODS_NUMBER, GOODS_PRICE, IMG}], SERVICE_LIST, STATION, CONSIGNEE, MOBILE, ADDRESS,
 *   INV_*, SHIPPING_NAME, SHIPPING_CODE, INVOICE_NO, SHIPPING_TIME, RECEIVE_TIME (s), COMMENT_ID.
 * - cart: REC_ID, uid, CAR_ID, GOODS_ID, GOODS_NAME, GOODS_PRICE, GOODS_NUMBER, IMG, SERVICE_ID.
 * - cars: CUID, uid, CAR_ID and the model fields of carModels, CURR_KM, DAY_KM, PURCHASE_DATE, IS_DEFAULT.
 * - addresses: CUID, uid, CONSIGNEE, MOBILE, PROVINCE/CITY/DISTRICT (+ _NAME), ADDRESS, ZIPCODE, DEFAULT.
 * - coupons: BONUS_ID, BONUS_SN, TYPE_NAME, TYPE_MONEY, MIN_GOODS_AMOUNT, USE_START_DATE,
 *   USE_END_DATE (yyyy-MM-dd), uid (null until activated), USED.
 */
public class MineApi {
    private static final String[] STATUS = {"待付款", "待发货", "待收货", "已完成", "申请退换货", "已取消", "待服务", "服务中"};

    @SuppressWarnings("unchecked")
    public static void register(Server s) {
        Store st = s.store;
        Map<String, Object> seed = st.seed("mine");
        for (String t : new String[]{"carModels", "cars", "addresses", "coupons", "orders", "cart"}) {
            st.table(t).addAll((List<Map<String, Object>>) seed.get(t));
        }

        // orders
        s.on("OrderAction/auth/myOrders.do", r -> {
            String type = r.param("type", "");
            int start = r.intParam("start", 0), limit = r.intParam("limit", 10);
            List<Map<String, Object>> all = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> o : st.table("orders")) {
                    int status = (int) num(o.get("USER_ORDER_STATUS"));
                    boolean open = blank(o.get("COMMENT_ID"));
                    if (mine(o, r) && status >= 0 && (type.isEmpty() || type.equals("to_pay") && status == 0
                            || type.equals("to_delevery") && status == 1 || type.equals("to_recever") && status == 2
                            || type.equals("to_comment") && status == 3 && open)) all.add(0, listRow(o));
                }
            }
            List<Map<String, Object>> page = all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size()));
            return new Reply(new ArrayList<>(page)).put("params", Json.write(Store.row("start", start, "limit", limit)));
        });
        s.on("OrderAction/auth/detail.do", r -> {
            synchronized (st) {
                Map<String, Object> o = new LinkedHashMap<>(order(st, r));
                if (o.get("ORDER_SHOW_TYPE") == null) {
                    o.put("ORDER_SHOW_TYPE", 1 | 4 | 64 | (blank(o.get("SHIPPING_NAME")) ? 0 : 2) | (o.get("STATION") == null ? 0 : 8)
                            | (blank(o.get("CONSIGNEE")) ? 0 : 16) | (blank(o.get("INV_PAYEE")) ? 0 : 32));
                }
                return o;
            }
        });
        s.on("OrderAction/auth/receive.do", r -> move(st, r, 2, 3, "RECEIVE_TIME", "确认收货成功", "当前订单不能确认收货"));
        s.on("OrderAction/auth/cancle.do", r -> move(st, r, 0, 5, "CANCEL_TIME", "订单已取消", "当前订单不能取消"));
        s.on("OrderAction/auth/commentGoods.do", r -> {
            synchronized (st) {
                List<Object> goods = new ArrayList<>();
                for (Object g : list(order(st, r).get("GOODSLIST"))) {
                    Map<String, Object> m = (Map<String, Object>) g;
                    goods.add(Store.row("GOODS_ID", m.get("GOODS_ID"), "GOODS_NAME", m.get("GOODS_NAME"), "IMG", m.get("IMG")));
                }
                return goods;
            }
        });
        s.on("OrderAction/auth/commitByOrder.do", r -> {
            List<Object> comments = list(Json.parse(r.param("comments", "[]")));
            synchronized (st) {
                Map<String, Object> o = order(st, r);
                if (num(o.get("USER_ORDER_STATUS")) != 3 || !blank(o.get("COMMENT_ID"))) throw new Fail("当前订单不能评价");
                if (comments.isEmpty()) throw new Fail("没有可评价的商品");
                for (Object c : comments) {
                    Map<String, Object> m = (Map<String, Object>) c;
                    long rank = num(m.get("RANK"));
                    if (rank < 1 || rank > 5) throw new Fail("请为每件商品打分");
                    if (blank(m.get("CONTENT"))) throw new Fail("请填写评价内容");
                }
                o.put("COMMENT_ID", st.nextId());
                o.put("COMMENTS", comments);
                return null;
            }
        });
        s.on("ShippingAction/query.do", r -> {
            String no = r.param("postid", "");
            synchronized (st) {
                for (Map<String, Object> o : st.table("orders")) {
                    if (!no.isEmpty() && no.equals(o.get("INVOICE_NO")) && r.param("type", "").equals(o.get("SHIPPING_CODE"))) {
                        List<Object> data = new ArrayList<>();
                        if (o.get("RECEIVE_TIME") != null) data.add(trace(o.get("RECEIVE_TIME"), "已签收，签收人：" + o.get("CONSIGNEE")));
                        data.add(trace(o.get("SHIPPING_TIME"), o.get("SHIPPING_NAME") + " 已揽收，发往 " + o.get("ADDRESS")));
                        data.add(trace(o.get("ADD_TIME"), "订单已提交，等待发货"));
                        return new Reply(null).put("status", 200).put("data", data);
                    }
                }
            }
            return new Reply(null).put("status", 400).put("message", "没有查到该运单的物流信息");
        });

        // addresses
        s.on("UserAction/auth/userAddressList.do", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> a : st.table("addresses")) {
                    if (mine(a, r)) {
                        if (Boolean.TRUE.equals(a.get("DEFAULT"))) out.add(0, a); else out.add(a);
                    }
                }
            }
            return out;
        });
        s.on("UserAction/auth/saveUserAddress.do", r -> {
            Map<String, Object> in = (Map<String, Object>) Json.parse(r.param("userAddress", "{}"));
            String[][] need = {{"CONSIGNEE", "请填写收货人"}, {"MOBILE", "请填写手机号码"}, {"PROVINCE", "请选择省份"},
                    {"CITY", "请选择城市"}, {"DISTRICT", "请选择区县"}, {"ADDRESS", "请填写详细地址"}};
            for (String[] n : need) if (blank(in.get(n[0]))) throw new Fail(n[1]);
            if (!str(in.get("MOBILE")).matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
            synchronized (st) {
                List<Map<String, Object>> t = st.table("addresses");
                Map<String, Object> a = blank(in.get("CUID")) ? null : own(t, "CUID", in.get("CUID"), r, "地址不存在");
                if (a == null) {
                    a = Store.row("CUID", String.valueOf(st.nextId()), "uid", owner(r));
                    t.add(a);
                }
                for (String k : new String[]{"CONSIGNEE", "MOBILE", "PROVINCE", "CITY", "DISTRICT", "ADDRESS", "ZIPCODE"}) a.put(k, in.get(k));
                Object tree = st.seed("views");
                for (String k : new String[]{"PROVINCE", "CITY", "DISTRICT"}) {
                    String name = placeName(tree, str(in.get(k)));
                    a.put(k + "_NAME", name == null ? in.get(k) : name);
                }
                boolean first = true;
                for (Map<String, Object> x : t) if (x != a && mine(x, r)) first = false;
                if (Boolean.TRUE.equals(in.get("DEFAULT")) || first) {
                    for (Map<String, Object> x : t) if (mine(x, r)) x.put("DEFAULT", x == a);
                } else {
                    a.put("DEFAULT", false);
                }
                return new Reply(a).put("params", Json.write(Store.row("userAddress", Json.write(a))));
            }
        });
        s.on("UserAction/auth/delUserAddress.do", r -> {
            synchronized (st) {
                List<Map<String, Object>> t = st.table("addresses");
                Map<String, Object> a = own(t, "CUID", r.param("cuid"), r, "地址不存在");
                t.remove(a);
                if (Boolean.TRUE.equals(a.get("DEFAULT"))) {
                    for (Map<String, Object> x : t) if (mine(x, r)) { x.put("DEFAULT", true); break; }
                }
                return null;
            }
        });

        // coupons
        s.on("UserAction/auth/bonusList.do", r -> coupons(st, r, false));
        s.on("UserAction/auth/bonusHisList.do", r -> coupons(st, r, true));
        s.on("UserAction/auth/activeBonus.do", r -> {
            String sn = r.param("bonusSn", "").trim();
            if (sn.isEmpty()) throw new Fail("请先输入激活码！");
            synchronized (st) {
                for (Map<String, Object> b : st.table("coupons")) {
                    if (sn.equals(b.get("BONUS_SN"))) {
                        if (b.get("uid") != null || b.get("phone") != null) throw new Fail("该优惠券已被激活");
                        if (expired(b)) throw new Fail("该优惠券已过期");
                        b.put("uid", owner(r));
                        return b;
                    }
                }
            }
            throw new Fail("激活码不存在");
        });

        // cars
        s.on("CarAction/carBrands.do", r -> {
            Map<Object, Map<String, Object>> brands = new LinkedHashMap<>();
            synchronized (st) {
                for (Map<String, Object> m : st.table("carModels")) {
                    brands.putIfAbsent(m.get("BRAND_ID"), Store.row("BRAND_ID", m.get("BRAND_ID"), "BRAND_NAME", m.get("BRAND_NAME"), "BRAND_LOGO", m.get("BRAND_LOGO")));
                }
            }
            return new ArrayList<>(brands.values());
        });
        s.on("CarAction/carModels.do", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> m : st.table("carModels")) if (r.param("brandId", "").equals(str(m.get("BRAND_ID")))) out.add(m);
            }
            return out;
        });
        s.on("CarAction/queryUserCar.do", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> c : st.table("cars")) {
                    if (mine(c, r)) {
                        if (Boolean.TRUE.equals(c.get("IS_DEFAULT"))) out.add(0, c); else out.add(c);
                    }
                }
            }
            return out;
        });
        s.on("CarAction/defaultUserCar.do", r -> {
            synchronized (st) {
                Map<String, Object> c = own(st.table("cars"), "CUID", r.param("cuid"), r, "车辆不存在");
                for (Map<String, Object> x : st.table("cars")) if (mine(x, r)) x.put("IS_DEFAULT", x == c);
                return null;
            }
        });
        s.on("CarAction/delUserCar.do", r -> {
            synchronized (st) {
                st.table("cars").remove(own(st.table("cars"), "CUID", r.param("cuid"), r, "车辆不存在"));
                return null;
            }
        });
        s.on("CarAction/saveUserCar.do", r -> {
            Map<String, Object> in = (Map<String, Object>) Json.parse(r.param("userCar", "{}"));
            synchronized (st) {
                List<Map<String, Object>> t = st.table("cars");
                Map<String, Object> model = null;
                for (Map<String, Object> m : st.table("carModels")) if (str(in.get("CAR_ID")).equals(str(m.get("CAR_ID")))) model = m;
                if (model == null && !blank(in.get("CAR_ID"))) throw new Fail("车型不存在");
                Map<String, Object> c = blank(in.get("MYCARS_ID")) ? null : own(t, "CUID", in.get("MYCARS_ID"), r, "车辆不存在");
                if (c == null) {
                    if (model == null) throw new Fail("请选择车型");
                    // a new car becomes the current one, as the app makes it
                    for (Map<String, Object> x : t) if (mine(x, r)) x.put("IS_DEFAULT", false);
                    c = Store.row("CUID", String.valueOf(st.nextId()), "uid", owner(r), "IS_DEFAULT", true, "CURR_KM", 0, "DAY_KM", 0);
                    t.add(c);
                }
                if (model != null) c.putAll(model);
                for (String k : new String[]{"CURR_KM", "DAY_KM", "PURCHASE_DATE"}) if (in.get(k) != null) c.put(k, in.get(k));
                return c;
            }
        });

        // cart
        s.on("CartAction/cartList.do", r -> {
            Map<Object, Map<String, Object>> groups = new LinkedHashMap<>();
            synchronized (st) {
                for (Map<String, Object> line : st.table("cart")) {
                    if (!mine(line, r)) continue;
                    Map<String, Object> g = groups.get(str(line.get("CAR_ID")));
                    if (g == null) {
                        g = Store.row("CAR", car(st, r, line.get("CAR_ID")), "STATION", station(st, line.get("SERVICE_ID")), "GOODS", new ArrayList<>());
                        groups.put(str(line.get("CAR_ID")), g);
                    }
                    ((List<Object>) g.get("GOODS")).add(line);
                }
            }
            return new ArrayList<>(groups.values());
        });
        s.on("CartAction/setCartStation.do", r -> {
            synchronized (st) {
                for (Object o : list(Json.parse(r.param("cartList", "[]")))) {
                    Map<String, Object> m = (Map<String, Object>) o;
                    own(st.table("cart"), "REC_ID", m.get("REC_ID"), r, "购物车中没有该商品").put("SERVICE_ID", m.get("SERVICE_ID"));
                }
                return null;
            }
        });
        s.on("CartAction/delCart.do", r -> {
            List<Object> ids = list(Json.parse(r.param("idList", "[]")));
            if (ids.isEmpty()) throw new Fail("请选择要删除的商品");
            synchronized (st) {
                for (Object id : ids) st.table("cart").remove(own(st.table("cart"), "REC_ID", id, r, "购物车中没有该商品"));
                return null;
            }
        });

        s.on("UserAction/feedBack.do", r -> {
            String content = r.param("content", "").trim();
            if (content.isEmpty()) throw new Fail("请填写反馈内容");
            synchronized (st) {
                st.table("feedback").add(Store.row("ID", st.nextId(), "uid", owner(r), "content", content,
                        "contact", r.param("contact", ""), "time", System.currentTimeMillis() / 1000));
            }
            return null;
        });
    }

    /** The logged-in user's uid, else the client id the app sends with every request. */
    static String owner(Req r) {
        Map<String, Object> u = r.user();
        if (u != null) return str(u.get("uid"));
        if (blank(r.param("clientId"))) throw new Fail("请先登录", "nologin");
        return "client:" + r.param("clientId");
    }

    static boolean mine(Map<String, Object> row, Req r) {
        Map<String, Object> u = r.user();
        if (u != null && row.get("phone") != null) return row.get("phone").equals(u.get("phone"));
        return row.get("uid") != null && (u != null || !blank(r.param("clientId"))) && str(row.get("uid")).equals(owner(r));
    }

    private static Map<String, Object> own(List<Map<String, Object>> t, String key, Object id, Req r, String missing) {
        for (Map<String, Object> x : t) if (str(x.get(key)).equals(str(id)) && mine(x, r)) return x;
        throw new Fail(missing);
    }

    private static Map<String, Object> order(Store st, Req r) {
        return own(st.table("orders"), "ORDER_ID", r.param("orderId"), r, "订单不存在");
    }

    private static Object move(Store st, Req r, int from, int to, String timeKey, String ok, String bad) {
        synchronized (st) {
            Map<String, Object> o = order(st, r);
            if (num(o.get("USER_ORDER_STATUS")) != from) throw new Fail(bad);
            o.put("USER_ORDER_STATUS", to);
            o.put(timeKey, System.currentTimeMillis() / 1000);
            return new Reply(null).put("msg", ok);
        }
    }

    /** An order as the order list shows it: the row plus its display texts and action bits. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> listRow(Map<String, Object> o) {
        Map<String, Object> m = new LinkedHashMap<>(o);
        int status = (int) num(o.get("USER_ORDER_STATUS"));
        boolean open = blank(o.get("COMMENT_ID")), shipped = !blank(o.get("INVOICE_NO"));
        List<Object> goods = list(o.get("GOODSLIST"));
        long count = 0;
        for (Object g : goods) count += num(((Map<String, Object>) g).get("GOODS_NUMBER"));
        m.put("orderSN", "订单号：" + o.get("ORDER_SN"));
        m.put("orderAmount", String.format("￥%.2f", dbl(o.get("ORDER_AMOUNT")) + dbl(o.get("MONEY_PAID"))));
        m.put("goodsNum", "共" + count + "件商品");
        m.put("serverNum", list(o.get("SERVICE_LIST")).size() + "项服务");
        m.put("orderStutas", status == 3 && open ? "待评价" : status < STATUS.length ? STATUS[status] : "");
        m.put("buttonMark", status == 0 ? 0x03 : status == 2 ? 0x08 | (shipped ? 0x04 : 0)
                : status == 3 ? (open ? 0x10 : 0) | 0x20 | (shipped ? 0x04 : 0) : 0);
        m.put("ORDER_STATUS", status);
        m.put("SHIPPING_PY", o.get("SHIPPING_CODE"));
        if (!goods.isEmpty()) m.put("IMG_PATH", ((Map<String, Object>) goods.get(0)).get("IMG"));
        m.put("shareData", Store.row("URL", "share/order.html?sn=" + o.get("ORDER_SN"), "TITLE", "我在这里完成了一笔订单",
                "BODY", "订单号 " + o.get("ORDER_SN"), "IMG", m.get("IMG_PATH")));
        return m;
    }

    private static Map<String, Object> trace(Object seconds, String context) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return Store.row("time", f.format(new Date(num(seconds) * 1000)), "context", context);
    }

    private static List<Map<String, Object>> coupons(Store st, Req r, boolean history) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (st) {
            for (Map<String, Object> b : st.table("coupons")) {
                boolean used = Boolean.TRUE.equals(b.get("USED")), old = used || expired(b);
                if (mine(b, r) && old == history) {
                    Map<String, Object> m = new LinkedHashMap<>(b);
                    if (history) m.put("STATUS", used ? "已使用" : "已过期");
                    out.add(m);
                }
            }
        }
        return out;
    }

    private static boolean expired(Map<String, Object> b) {
        return str(b.get("USE_END_DATE")).compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
    }

    /** The owner's car of this model, else the model itself. */
    private static Map<String, Object> car(Store st, Req r, Object carId) {
        for (Map<String, Object> c : st.table("cars")) if (str(c.get("CAR_ID")).equals(str(carId)) && mine(c, r)) return c;
        for (Map<String, Object> m : st.table("carModels")) if (str(m.get("CAR_ID")).equals(str(carId))) return m;
        return Store.row("CAR_ID", carId);
    }

    private static Map<String, Object> station(Store st, Object serviceId) {
        if (num(serviceId) == 0) return null;
        for (Map<String, Object> x : st.table("stations")) if (str(ShopApi.pick(x, "SERVICE_ID", "CUID")).equals(str(serviceId))) return x;
        return Store.row("SERVICE_ID", serviceId);
    }

    /** The name of a province, city or district code in the district tree of seed/views.json, or null. */
    @SuppressWarnings("unchecked")
    private static String placeName(Object node, String code) {
        if (node instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) node;
            if (code.equals(str(m.get("CUID")))) return str(m.get("LABEL_CN"));
            node = new ArrayList<>(m.values());
        }
        for (Object n : list(node)) {
            String name = placeName(n, code);
            if (name != null) return name;
        }
        return null;
    }

    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static String str(Object o) { return o == null ? "" : String.valueOf(o); }

    static boolean blank(Object o) { return str(o).trim().isEmpty(); }

    static long num(Object o) {
        try {
            return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(Object o) {
        try {
            return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
