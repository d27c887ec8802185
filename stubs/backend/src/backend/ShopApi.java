package backend;

import static backend.MineApi.blank;
import static backend.MineApi.dbl;
import static backend.MineApi.list;
import static backend.MineApi.mine;
import static backend.MineApi.num;
import static backend.MineApi.owner;
import static backend.MineApi.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shop: categories, brands and goods (seed/shop.json), self-help maintenance (items due by
 * mileage, goods and prices for them), the order form and payments.
 * An order form is a draft row of "orders" (USER_ORDER_STATUS -1, see MineApi) made by createOrder
 * from goods, from the items due at a mileage, or from cart lines; submitOrder turns it into an order
 * to pay (0) or, paid at the station, to serve (6). Amounts: goods + service (only with a station) +
 * freight (express only: by the receiver's city, free from freight.free of goods) - coupons (each
 * needs MIN_GOODS_AMOUNT of goods; at most the goods amount). Payments ("payments": PAY_ID, ORDER_ID,
 * PAY_TYPE, AMOUNT, STATUS) are asked for per order; the provider's notification (payNotify) or
 * else paySuccess settles the one asked for.
 */
public class ShopApi {
    private static final int STEP = 5000;

    @SuppressWarnings("unchecked")
    public static void register(Server s) {
        Store st = s.store;
        Map<String, Object> seed = st.seed("shop");
        List<Map<String, Object>> cats = (List<Map<String, Object>>) seed.get("categories");
        List<Map<String, Object>> goods = (List<Map<String, Object>>) seed.get("goods");
        List<Map<String, Object>> items = (List<Map<String, Object>>) seed.get("items");
        List<Map<String, Object>> brands = (List<Map<String, Object>>) seed.get("brands");
        for (Map<String, Object> g : goods) g.put("BRAND_NAME", find(brands, "BRAND_ID", g.get("BRAND_ID")).get("BRAND_NAME"));
        Shop shop = new Shop(st, seed, goods, items);

        s.on("GoodsAction/getCategory.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : cats) {
                out.add(Store.row("CAT_ID", c.get("CAT_ID"), "CAT_NAME", c.get("CAT_NAME"),
                        "CATEGORY", Store.row("ADVERT", c.get("ADVERT"), "CATEGORY", c.get("CHILDREN"))));
            }
            return out;
        });
        s.on("GoodsAction/brand.do", r -> {
            Set<String> cs = catSet(cats, r.param("catIds", "[]"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> b : brands) {
                for (Map<String, Object> g : goods) {
                    if (cs.contains(str(g.get("CAT_ID"))) && num(b.get("BRAND_ID")) == num(g.get("BRAND_ID"))) {
                        out.add(b);
                        break;
                    }
                }
            }
            return out;
        });
        s.on("GoodsAction/goodsList.do", r -> {
            Set<String> cs = catSet(cats, r.param("catIds", "[]"));
            long brand = num(r.param("brandId"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : goods) {
                if (cs.contains(str(g.get("CAT_ID"))) && (brand == 0 || brand == num(g.get("BRAND_ID")))) out.add(g);
            }
            return out;
        });
        s.on("GoodsAction/goodsDetail.do", r -> shop.goods(r.param("goodsId")));
        s.on("CartAction/addCart.do", r -> {
            Map<String, Object> g = shop.goods(r.param("goodsId"));
            long n = r.intParam("number", 1), carId = num(r.param("carId"));
            if (n < 1) throw new Fail("数量不正确");
            synchronized (st) {
                for (Map<String, Object> line : st.table("cart")) {
                    if (mine(line, r) && num(line.get("GOODS_ID")) == num(g.get("GOODS_ID")) && num(line.get("CAR_ID")) == carId) {
                        line.put("GOODS_NUMBER", num(line.get("GOODS_NUMBER")) + n);
                        return line;
                    }
                }
                Map<String, Object> line = Store.row("REC_ID", st.nextId(), "uid", owner(r), "CAR_ID", carId, "GOODS_ID", g.get("GOODS_ID"),
                        "GOODS_NAME", g.get("GOODS_NAME"), "GOODS_PRICE", g.get("GOODS_PRICE"), "GOODS_NUMBER", n, "IMG", g.get("IMG"), "SERVICE_ID", 0);
                st.table("cart").add(line);
                return line;
            }
        });

        // self-help maintenance
        s.on("SelfHelpAction/getMaintainMileageDetails.do", r -> {
            needCar(r);
            long km = num(r.param("mileage")), next = (km / STEP + 1) * STEP;
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> i : items) {
                list.add(Store.row("itemID", i.get("itemID"), "itemName", i.get("itemName"), "recommend", next % num(i.get("interval")) == 0));
            }
            return Store.row("items", Collections.singletonList(Store.row("group", Store.row("groupId", 1, "groupName", "保养项目"), "items", list)),
                    "hint", "距下次保养（" + next + "KM）还有" + (next - km) + "KM");
        });
        s.on("SelfHelpAction/getMaintainManual.do", r -> {
            needCar(r);
            List<Object> out = new ArrayList<>();
            for (long km = STEP; km <= 12 * STEP; km += STEP) {
                List<String> names = new ArrayList<>();
                for (Map<String, Object> i : items) if (km % num(i.get("interval")) == 0) names.add(str(i.get("itemName")));
                out.add(Store.row("mileage", km, "items", String.join("+", names)));
            }
            return out;
        });
        s.on("SelfHelpAction/getSelfHelpProject.do", r -> {
            needCar(r);
            List<Object> ids = r.intParam("type", 0) > 0 ? list(((Map<String, Object>) seed.get("packages")).get(r.param("type")))
                    : new ArrayList<>(java.util.Arrays.asList(r.param("itemIdList", "").split(",")));
            List<Object> lines = new ArrayList<>();
            double goodsAmount = 0, service = 0, ssss = 0;
            for (Object id : ids) {
                Map<String, Object> g = shop.cheapest(id);
                if (g == null) continue;
                lines.add(shop.line(g, 1));
                goodsAmount += dbl(g.get("GOODS_PRICE"));
                service += dbl(shop.item(id).get("SERVICE_PRICE"));
                ssss += dbl(shop.item(id).get("SSSS_PRICE"));
            }
            Map<String, Object> station = shop.nearest(r.param("locationInfo"));
            Map<String, Object> out = Store.row("goodsList", lines, "message", "",
                    "stationInfo", station == null ? null : Store.row("serverId", num(pick(station, "SERVICE_ID", "CUID")),
                            "serverName", pick(station, "SERVICE_NAME", "LABEL_CN", "LABELCN"),
                            "serverAddress", pick(station, "SERVICE_ADDRESS", "ADDRESS"), "serverImg", station.get("IMG")),
                    "COST", Store.row("goodsAmount", goodsAmount, "serviceAmount", service, "serviceCount", lines.size(),
                            "orderAmount", goodsAmount + service, "ssssOrderAmount", ssss));
            if (r.intParam("type", 0) == 0 && blank(r.param("stationId"))) {
                out.put("DIALOG", Store.row("TITLE", "选择服务店", "BODY", "", "LTEXT", "取消", "RTEXT", "选择服务店",
                        "LClick", "finish", "RClick", "station"));
            }
            return out;
        });

        // order form
        s.on("OrderAction/auth/createOrder.do", r -> {
            List<Object> lines = new ArrayList<>();
            if (r.param("mileage") != null) {
                long next = (num(r.param("mileage")) / STEP + 1) * STEP;
                for (Map<String, Object> i : items) {
                    Map<String, Object> g = next % num(i.get("interval")) == 0 ? shop.cheapest(i.get("itemID")) : null;
                    if (g != null) lines.add(shop.line(g, 1));
                }
            } else {
                for (Object o : list(Json.parse(r.param("goods", "[]")))) {
                    Map<String, Object> in = (Map<String, Object>) o;
                    if (num(in.get("GOODS_NUMBER")) < 1) throw new Fail("数量不正确");
                    lines.add(shop.line(shop.goods(in.get("GOODS_ID")), num(in.get("GOODS_NUMBER"))));
                }
            }
            if (lines.isEmpty()) throw new Fail("请选择商品");
            Map<String, Object> station = null;
            if (num(r.param("serviceId")) > 0) {
                station = shop.station(r.param("serviceId"));
                if (station == null) throw new Fail("服务店不存在");
            }
            List<Object> services = new ArrayList<>(), itemIds = new ArrayList<>();
            for (Object o : lines) {
                Map<String, Object> l = (Map<String, Object>) o;
                if (station != null && num(l.get("SERVICE_ITEM_ID")) > 0) {
                    services.add(Store.row("SERVICE_ITEM_ID", l.get("SERVICE_ITEM_ID"), "SERVICE_ITEM_NAME", l.get("SERVICE_ITEM_NAME"),
                            "SERVICE_PRICE", l.get("SERVICE_PRICE")));
                    itemIds.add(l.get("SERVICE_ITEM_ID"));
                }
            }
            synchronized (st) {
                long id = st.nextId();
                Map<String, Object> address = shop.address(r);
                Map<String, Object> o = Store.row("ORDER_ID", id, "ORDER_SN", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id,
                        "uid", owner(r), "BUSS_TYPE", "shop", "USER_ORDER_STATUS", -1, "CAR_ID", num(r.param("carId")),
                        "CAR_NAME", r.param("carName", "其他"), "ADD_TIME", System.currentTimeMillis() / 1000, "GOODSLIST", lines,
                        "SERVICE_ID", station == null ? 0 : num(pick(station, "SERVICE_ID", "CUID")),
                        "STATION", station == null ? null : Store.row("SERVICE_NAME", pick(station, "SERVICE_NAME", "LABEL_CN", "LABELCN"),
                                "SERVICE_PHONE", pick(station, "SERVICE_PHONE", "PHONE"), "SERVICE_ADDRESS", pick(station, "SERVICE_ADDRESS", "ADDRESS"),
                                "IMG", station.get("IMG"), "CITY_ID", num(pick(station, "CITY_ID", "CITY")), "DISTRICT_ID", num(pick(station, "DISTRICT_ID", "DISTRICT"))),
                        "SERVICE_LIST", services, "ITEMLIST", Json.write(itemIds), "BONUSLIST", new ArrayList<>(),
                        "CITY", address == null ? 0 : num(address.get("CITY")), "CART_IDS", list(Json.parse(r.param("cartIdList", "[]"))));
                shop.price(o);
                st.table("orders").add(o);
                return String.valueOf(id);
            }
        });
        s.on("OrderAction/auth/FormOrder.do", r -> {
            synchronized (st) {
                Map<String, Object> o = shop.draft(r), address = shop.address(r);
                Map<String, Object> order = shop.cost(o);
                for (String k : new String[]{"GOODSLIST", "STATION", "CAR_NAME", "SERVICE_ID", "ITEMLIST", "BONUSLIST"}) order.put(k, o.get(k));
                order.put("SERVICE_ITEM_COUNT", list(o.get("SERVICE_LIST")).size());
                if (address != null) {
                    address = new LinkedHashMap<>(address);
                    address.put("ADDRESS_ID", num(address.get("CUID")));
                }
                return Store.row("order", order, "address", address, "invoiceTypeList", seed.get("invoiceTypeList"),
                        "invoiceContentList", seed.get("invoiceContentList"));
            }
        });
        s.on("OrderAction/auth/modifyOrder.do", r -> {
            synchronized (st) {
                Map<String, Object> o = shop.draft(r);
                o.put("CITY", num(r.param("cityId")));
                shop.price(o);
                return shop.cost(o);
            }
        });
        s.on("OrderAction/auth/bonusList.do", r -> {
            synchronized (st) {
                Map<String, Object> o = shop.draft(r);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> b : st.table("coupons")) {
                    if (shop.open(b, r)) {
                        Map<String, Object> m = new LinkedHashMap<>(b);
                        m.put("USABLE", dbl(o.get("GOODS_AMOUNT")) >= dbl(b.get("MIN_GOODS_AMOUNT")));
                        out.add(m);
                    }
                }
                return out;
            }
        });
        s.on("OrderAction/auth/useBonus.do", r -> {
            synchronized (st) {
                Map<String, Object> o = shop.draft(r);
                shop.useBonus(o, r, list(Json.parse(r.param("bonusList", "[]"))));
                return shop.cost(o);
            }
        });
        s.on("OrderAction/auth/submitOrder.do", r -> {
            Map<String, Object> in = (Map<String, Object>) Json.parse(r.param("order", "{}"));
            Map<String, Object> rc = (Map<String, Object>) in.get("receiver");
            synchronized (st) {
                Map<String, Object> o = shop.draft(r);
                boolean atStation = o.get("STATION") != null;
                if (rc == null) throw new Fail("请添加收货地址");
                if (blank(rc.get("CONSIGNEE")) || blank(rc.get("MOBILE")) || blank(rc.get("ADDRESS"))) throw new Fail("收货信息不完整");
                if (blank(in.get("bespokeTime"))) throw new Fail("请填写到店保养时间");
                boolean payAtStation = num(in.get("afterPayment")) == 1;
                if (payAtStation && !atStation) throw new Fail("到店支付仅限服务店订单");
                shop.useBonus(o, r, list(r.param("bonusList") != null ? Json.parse(r.param("bonusList")) : o.get("BONUSLIST")));
                o.put("CITY", num(rc.get("CITY")));
                shop.price(o);
                for (Object b : list(o.get("BONUSLIST"))) {
                    Map<String, Object> c = find(st.table("coupons"), "BONUS_ID", ((Map<String, Object>) b).get("BONUS_ID"));
                    c.put("USED", true);
                    c.put("ORDER_ID", o.get("ORDER_ID"));
                }
                Map<String, Object> inv = in.get("invoice") instanceof Map ? (Map<String, Object>) in.get("invoice") : new LinkedHashMap<>();
                boolean needInvoice = "true".equals(str(inv.get("needInvoice")));
                o.put("INV_TYPE", needInvoice ? inv.get("INV_TYPE") : "");
                o.put("INV_PAYEE", needInvoice ? inv.get("INV_PAYEE") : "");
                o.put("INV_CONTENT", needInvoice ? inv.get("INV_CONTENT") : "");
                for (String k : new String[]{"CONSIGNEE", "MOBILE", "ADDRESS", "DISTRICT"}) o.put(k, rc.get(k));
                o.put("NOTE", in.get("note"));
                o.put("BESPOKE_TIME", num(in.get("bespokeTime")));
                o.put("PAY_NAME", payAtStation ? "到店支付" : "");
                boolean free = dbl(o.get("ORDER_AMOUNT")) == 0;
                o.put("ISPAY", free);
                o.put("USER_ORDER_STATUS", payAtStation || free && atStation ? 6 : free ? 1 : 0);
                o.put("ADD_TIME", System.currentTimeMillis() / 1000);
                List<Object> cartIds = r.param("cartIdList") == null || "null".equals(r.param("cartIdList"))
                        ? list(o.get("CART_IDS")) : list(Json.parse(r.param("cartIdList")));
                Set<String> ids = new HashSet<>();
                for (Object c : cartIds) ids.add(str(c));
                st.table("cart").removeIf(line -> ids.contains(str(line.get("REC_ID"))) && mine(line, r));
                return String.valueOf(o.get("ORDER_ID"));
            }
        });

        // payments
        s.on("OrderAction/auth/detailToPay.do", r -> {
            synchronized (st) {
                Map<String, Object> o = new LinkedHashMap<>(shop.order(r));
                o.put("ISPAY", Boolean.TRUE.equals(o.get("ISPAY")));
                return o;
            }
        });
        s.on("PayAction/auth/getAlipayPayInfo.do", r -> {
            synchronized (st) {
                Map<String, Object> p = shop.ask(r, "alipay");
                String info = "partner=\"telbelio\"&out_trade_no=\"" + p.get("ORDER_SN") + "\"&subject=\"订单" + p.get("ORDER_SN")
                        + "\"&total_fee=\"" + String.format("%.2f", dbl(p.get("AMOUNT"))) + "\"&notify_url=\"" + notifyUrl(s, p) + "\"";
                return Store.row("payInfo", info + "&sign=\"" + Integer.toHexString(info.hashCode()) + "\"");
            }
        });
        s.on("PayAction/auth/wxPay.do", r -> {
            synchronized (st) {
                Map<String, Object> p = shop.ask(r, "wxpay");
                // the prepay id names where the stand-in WeChat reports the payment
                String prepay = notifyUrl(s, p), time = String.valueOf(System.currentTimeMillis() / 1000);
                return Store.row("PARTNERID", "telbelio", "PREPAYID", prepay, "NONCESTR", Long.toHexString(st.nextId()),
                        "TIMESTAMP", time, "PACKAGE", "Sign=WXPay", "SIGN", Integer.toHexString((prepay + time).hashCode()));
            }
        });
        // the pay provider's notification, sent by the Alipay and WeChat stand-ins when they answer paid
        s.on("PayAction/payNotify.do", r -> {
            synchronized (st) {
                Map<String, Object> pay = find(st.table("payments"), "PAY_ID", r.param("payId"));
                if (pay == null) throw new Fail("没有待确认的支付");
                Map<String, Object> o = find(st.table("orders"), "ORDER_ID", pay.get("ORDER_ID"));
                if ("TRADE_SUCCESS".equals(r.param("trade_status")) && "unpaid".equals(pay.get("STATUS")) && !Boolean.TRUE.equals(o.get("ISPAY"))) {
                    pay.put("STATUS", "notified");
                    settle(o, pay);
                }
                return null;
            }
        });
        s.on("PayAction/auth/paySuccess.do", r -> {
            synchronized (st) {
                Map<String, Object> o = shop.order(r);
                if (!notified(st, o)) {
                    Map<String, Object> pay = null;
                    for (Map<String, Object> p : st.table("payments")) {
                        if ("unpaid".equals(p.get("STATUS")) && str(p.get("ORDER_ID")).equals(str(o.get("ORDER_ID")))) pay = p;
                    }
                    if (Boolean.TRUE.equals(o.get("ISPAY"))) throw new Fail("订单已支付");
                    if (pay == null) throw new Fail("没有待确认的支付");
                    pay.put("STATUS", "paid");
                    settle(o, pay);
                }
                return Json.parse(Json.write(seed.get("payShare")).replace("{SN}", str(o.get("ORDER_SN"))));
            }
        });
        s.on("PayAction/payShare.do", r -> {
            synchronized (st) {
                Map<String, Object> o = find(st.table("orders"), "ORDER_ID", r.param("orderId"));
                if (o == null) throw new Fail("订单不存在");
                long status = num(r.param("status"));
                st.table("shares").add(Store.row("ORDER_ID", o.get("ORDER_ID"), "STATUS", status, "TIME", System.currentTimeMillis() / 1000));
                if (status == 1) {
                    o.put("SHARED", true);
                    return new Reply(null).put("message", "分享成功");
                }
                return null;
            }
        });
    }

    /** Goods, items, stations, the user's orders and coupons, and the order's amounts. */
    private static class Shop {
        final Store st;
        final Map<String, Object> seed;
        final List<Map<String, Object>> goods, items;

        Shop(Store st, Map<String, Object> seed, List<Map<String, Object>> goods, List<Map<String, Object>> items) {
            this.st = st;
            this.seed = seed;
            this.goods = goods;
            this.items = items;
        }

        Map<String, Object> goods(Object id) {
            Map<String, Object> g = find(goods, "GOODS_ID", id);
            if (g == null) throw new Fail("商品不存在");
            return g;
        }

        Map<String, Object> item(Object id) {
            Map<String, Object> i = find(items, "itemID", id);
            return i == null ? new LinkedHashMap<>() : i;
        }

        /** The cheapest goods for a maintenance item, or null. */
        Map<String, Object> cheapest(Object itemId) {
            Map<String, Object> best = null;
            for (Map<String, Object> g : goods) {
                if (num(g.get("ITEM_ID")) == num(itemId) && num(itemId) > 0
                        && (best == null || dbl(g.get("GOODS_PRICE")) < dbl(best.get("GOODS_PRICE")))) best = g;
            }
            return best;
        }

        /** An order line of the goods, with the service of its maintenance item. */
        Map<String, Object> line(Map<String, Object> g, long n) {
            Map<String, Object> i = item(g.get("ITEM_ID"));
            return Store.row("GOODS_ID", g.get("GOODS_ID"), "GOODS_NAME", g.get("GOODS_NAME"), "IMG", g.get("IMG"),
                    "GOODS_PRICE", g.get("GOODS_PRICE"), "marketPrice", g.get("MARKET_PRICE"), "GOODS_NUMBER", n,
                    "SERVICE_ITEM_ID", num(g.get("ITEM_ID")), "SERVICE_ITEM_NAME", i.get("itemName"), "SERVICE_PRICE", dbl(i.get("SERVICE_PRICE")));
        }

        Map<String, Object> station(Object id) {
            synchronized (st) {
                for (Map<String, Object> x : st.table("stations")) if (str(pick(x, "SERVICE_ID", "CUID")).equals(str(id))) return x;
            }
            return null;
        }

        /** The repair station (TYPES 1) nearest to "lng,lat" (the first one without a location), or null. */
        Map<String, Object> nearest(String location) {
            String[] ll = str(location).split(",");
            Map<String, Object> best = null;
            double bestD = Double.MAX_VALUE;
            synchronized (st) {
                for (Map<String, Object> x : st.table("stations")) {
                    if (x.get("TYPES") != null && !list(x.get("TYPES")).contains(1L)) continue;
                    double d = ll.length < 2 ? 0 : Math.pow(dbl(x.get("LONGITUDE")) - dbl(ll[0]), 2) + Math.pow(dbl(x.get("LATITUDE")) - dbl(ll[1]), 2);
                    if (best == null || d < bestD) {
                        best = x;
                        bestD = d;
                    }
                }
            }
            return best;
        }

        /** The user's default address (else the first), or null. */
        Map<String, Object> address(Req r) {
            Map<String, Object> first = null;
            for (Map<String, Object> a : st.table("addresses")) {
                if (mine(a, r)) {
                    if (Boolean.TRUE.equals(a.get("DEFAULT"))) return a;
                    if (first == null) first = a;
                }
            }
            return first;
        }

        Map<String, Object> order(Req r) {
            for (Map<String, Object> o : st.table("orders")) {
                if (str(o.get("ORDER_ID")).equals(r.param("orderId")) && mine(o, r) && num(o.get("USER_ORDER_STATUS")) >= 0) return o;
            }
            throw new Fail("订单不存在");
        }

        Map<String, Object> draft(Req r) {
            if (blank(r.param("orderId"))) throw new Fail("缺少订单号");
            for (Map<String, Object> o : st.table("orders")) {
                if (str(o.get("ORDER_ID")).equals(r.param("orderId")) && mine(o, r)) {
                    if (num(o.get("USER_ORDER_STATUS")) != -1) throw new Fail("订单已提交");
                    return o;
                }
            }
            throw new Fail("订单不存在");
        }

        /** A coupon of the user, not used and not expired. */
        boolean open(Map<String, Object> b, Req r) {
            return mine(b, r) && !Boolean.TRUE.equals(b.get("USED"))
                    && str(b.get("USE_END_DATE")).compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0;
        }

        /** Puts the coupons (ids or coupon rows) on the draft, each checked against its goods amount. */
        @SuppressWarnings("unchecked")
        void useBonus(Map<String, Object> o, Req r, List<Object> chosen) {
            List<Object> used = new ArrayList<>();
            for (Object c : chosen) {
                Object id = c instanceof Map ? ((Map<String, Object>) c).get("BONUS_ID") : c;
                Map<String, Object> b = find(st.table("coupons"), "BONUS_ID", id);
                if (b == null || !open(b, r)) throw new Fail("优惠券不可用");
                if (dbl(o.get("GOODS_AMOUNT")) < dbl(b.get("MIN_GOODS_AMOUNT"))) {
                    throw new Fail(b.get("TYPE_NAME") + "需商品满" + b.get("MIN_GOODS_AMOUNT") + "元");
                }
                used.add(Store.row("BONUS_ID", b.get("BONUS_ID"), "TYPE_NAME", b.get("TYPE_NAME"), "TYPE_MONEY", b.get("TYPE_MONEY")));
            }
            o.put("BONUSLIST", used);
            price(o);
        }

        @SuppressWarnings("unchecked")
        void price(Map<String, Object> o) {
            double goods = 0, service = 0, bonus = 0;
            for (Object l : list(o.get("GOODSLIST"))) {
                Map<String, Object> m = (Map<String, Object>) l;
                goods += dbl(m.get("GOODS_PRICE")) * num(m.get("GOODS_NUMBER"));
            }
            for (Object l : list(o.get("SERVICE_LIST"))) service += dbl(((Map<String, Object>) l).get("SERVICE_PRICE"));
            for (Object b : list(o.get("BONUSLIST"))) bonus += dbl(((Map<String, Object>) b).get("TYPE_MONEY"));
            bonus = Math.min(bonus, goods);
            Map<String, Object> f = (Map<String, Object>) seed.get("freight");
            Object cityFee = ((Map<String, Object>) f.get("cities")).get(str(o.get("CITY")));
            double freight = o.get("STATION") != null || goods >= dbl(f.get("free")) ? 0 : dbl(cityFee != null ? cityFee : f.get("default"));
            o.put("GOODS_AMOUNT", goods);
            o.put("SERVICE_ITEM_COST", service);
            o.put("SHIPPING_FEE", freight);
            o.put("BONUS", bonus);
            o.put("ORDER_AMOUNT", goods + service + freight - bonus);
        }

        /** The amounts as the order form reads them. */
        Map<String, Object> cost(Map<String, Object> o) {
            return Store.row("GOODS_AMOUNT", o.get("GOODS_AMOUNT"), "SERVICE_AMOUNT", o.get("SERVICE_ITEM_COST"),
                    "FREIGHT_AMOUNT", o.get("SHIPPING_FEE"), "DISCOUNT_AMOUNT", o.get("BONUS"), "PAID_AMOUNT", o.get("ORDER_AMOUNT"));
        }

        /** Asks for a payment of the order's amount due. */
        Map<String, Object> ask(Req r, String type) {
            Map<String, Object> o = order(r);
            if (Boolean.TRUE.equals(o.get("ISPAY")) || dbl(o.get("ORDER_AMOUNT")) <= 0) throw new Fail("订单已支付");
            if (num(o.get("USER_ORDER_STATUS")) == 5) throw new Fail("订单已取消");
            Map<String, Object> p = Store.row("PAY_ID", st.nextId(), "ORDER_ID", o.get("ORDER_ID"), "ORDER_SN", o.get("ORDER_SN"),
                    "PAY_TYPE", type, "AMOUNT", o.get("ORDER_AMOUNT"), "STATUS", "unpaid");
            st.table("payments").add(p);
            return p;
        }
    }

    private static String notifyUrl(Server s, Map<String, Object> pay) {
        return "http://127.0.0.1:" + s.port() + "/PayAction/payNotify.do?payId=" + pay.get("PAY_ID");
    }

    /** The order paid in full by the payment: a refuel order is done, a station order to serve, others to ship. */
    private static void settle(Map<String, Object> o, Map<String, Object> pay) {
        o.put("MONEY_PAID", dbl(o.get("MONEY_PAID")) + dbl(o.get("ORDER_AMOUNT")));
        o.put("ORDER_AMOUNT", 0.0);
        o.put("ISPAY", true);
        o.put("PAY_NAME", "wxpay".equals(pay.get("PAY_TYPE")) ? "微信支付" : "支付宝");
        o.put("PAY_TIME", System.currentTimeMillis() / 1000);
        o.put("USER_ORDER_STATUS", "gasstation".equals(o.get("BUSS_TYPE")) ? 3 : o.get("STATION") != null ? 6 : 1);
    }

    /** Whether the provider's notification settled a payment of the order; the app's report of it is taken now. */
    static boolean notified(Store st, Map<String, Object> o) {
        for (Map<String, Object> p : st.table("payments")) {
            if ("notified".equals(p.get("STATUS")) && str(p.get("ORDER_ID")).equals(str(o.get("ORDER_ID")))) {
                p.put("STATUS", "paid");
                return true;
            }
        }
        return false;
    }

    private static void needCar(Req r) {
        if (blank(r.param("carId"))) throw new Fail("还未设定车型！");
    }

    static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object id) {
        for (Map<String, Object> x : rows) if (str(x.get(key)).equals(str(id))) return x;
        return null;
    }

    static Object pick(Map<String, Object> m, String... keys) {
        for (String k : keys) if (m.get(k) != null) return m.get(k);
        return null;
    }

    /** The given category ids with their sub-categories. */
    @SuppressWarnings("unchecked")
    private static Set<String> catSet(List<Map<String, Object>> cats, String catIds) {
        Set<String> out = new HashSet<>();
        for (Object id : list(Json.parse(catIds))) out.add(str(id));
        for (Map<String, Object> c : cats) {
            if (out.contains(str(c.get("CAT_ID")))) {
                for (Object sub : list(c.get("CHILDREN"))) out.add(str(((Map<String, Object>) sub).get("CAT_ID")));
            }
        }
        return out;
    }
}
