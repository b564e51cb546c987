/*
 * Stand-in server calls (see StubServer) of the query jobs (maintenance records, mortgage state,
 * vehicle info, accident and comprehensive queries, dishonest executors, traffic violations), the
 * loans and the car services. Each answer is computed from the request, the seed data ("vin_makers",
 * "query_configs" ...) and the orders the user has made while the server runs.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.byId;
import static com.privetor.stub.server.StubServer.fail;
import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.ok;
import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seed;
import static com.privetor.stub.server.StubServer.seedArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class QueryCalls {

    private static final String VIN = "[A-HJ-NPR-Z0-9]{17}";

    private QueryCalls() {
    }

    static void register() {
        route("util/eval/check_vin_support", QueryCalls::vinSupport);
        // Whether an order type is sold, which the maintenance page asks before it shows its form (3: maintenance records).
        route("util/eval/order_price", req -> "3".equals(req.str("order_type")) ? ok(obj()) : fail("暂不支持该订单类型"));
        // The comprehensive query's check, in the envelope: the same makers, the same engine-number rule.
        route("util/eval/check_comp_vehicle_support", req -> {
            JsonObject flat = (JsonObject) vinSupport(req);
            if (!flat.get("status").getAsBoolean()) {
                return fail(flat.get("error").getAsString());
            }
            JsonObject reply = ok(obj("need_engine_no", flat.get("need_engine_no")));
            reply.add("msg", flat.get("msg"));
            return reply;
        });
        // The vehicle-history valuation's and the car-owner loan's check, in the envelope: the series of the VIN's
        // maker (else of the series picked), with the same engine-number rule.
        route("util/eval/check_vehicle_support", req -> {
            String vin = vin(req);
            JsonObject series = vin.isEmpty() ? byId("series", req.str("series_id")) : series(vin);
            if (series == null) {
                return fail(vin.isEmpty() ? "请选择车辆型号" : "该品牌暂不支持查询");
            }
            JsonObject brand = byId("brands", series.get("brand_id").getAsString());
            JsonObject reply = ok(obj("brand_id", brand.get("id"), "series_id", series.get("id"), "series_name", series.get("name"),
                    "need_engine_no", "日本".equals(brand.get("country").getAsString())));
            reply.addProperty("msg", brand.get("name").getAsString() + series.get("name").getAsString() + "，支持查询");
            return reply;
        });
        // The emergency numbers (a bare body), their icons on this server.
        route("emergency_tel", req -> {
            JsonObject tel = seed.getAsJsonObject("emergency_tel").deepCopy();
            tel.getAsJsonArray("insurance_tel").forEach(e -> e.getAsJsonObject().addProperty("full_icon",
                    req.url(e.getAsJsonObject().get("full_icon").getAsString())));
            return tel;
        });
        // The car services page: the banners, the hot services and each group's services (the seed's
        // "support_services") and the toolbox ("car_services"); a service's shops in the asked city (shops with
        // no cities serve all).
        route("util/service/index", req -> {
            JsonObject services = seed.getAsJsonObject("support_services");
            JsonArray banners = new JsonArray();
            for (JsonElement e : services.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                banners.add(obj("image", req.url(b.get("image").getAsString()), "link", req.url(b.get("link").getAsString())));
            }
            JsonArray hot = new JsonArray();
            JsonArray groups = new JsonArray();
            for (JsonElement g : services.getAsJsonArray("groups")) {
                JsonArray list = new JsonArray();
                for (JsonElement e : g.getAsJsonObject().getAsJsonArray("services")) {
                    JsonObject service = e.getAsJsonObject();
                    String id = service.get("id").getAsString();
                    boolean isHot = service.get("hot").getAsBoolean();
                    list.add(obj("id", id, "name", service.get("name"), "desc", service.get("desc"),
                            "icon", isHot ? req.url("/pic/service/hot.png") : ""));
                    if (isHot) {
                        hot.add(obj("name", service.get("name"), "desc", service.get("desc"), "icon", req.url("/pic/service/" + id + ".png"),
                                "link", req.url("/h5pages/service/detail?id=" + id)));
                    }
                }
                groups.add(obj("service_name", g.getAsJsonObject().get("name"), "service_list", list));
            }
            JsonArray tools = new JsonArray();
            for (JsonElement e : seedArray("car_services")) {
                JsonObject t = e.getAsJsonObject();
                String link = t.get("link").getAsString();
                tools.add(obj("title", t.get("tramTitle"), "image", req.url(t.get("icon").getAsString()), "android_event_id", "service_" + link,
                        "protocol", StubServer.nativeLink(link), "need_login", t.get("need_login")));
            }
            return ok(obj("banner", banners, "hot_service", obj("service_name", "热门服务", "service_list", hot),
                    "common_service", groups, "tool_list", tools));
        });
        route("util/service/detail", req -> {
            for (JsonElement g : seed.getAsJsonObject("support_services").getAsJsonArray("groups")) {
                for (JsonElement e : g.getAsJsonObject().getAsJsonArray("services")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(req.str("id"))) {
                        JsonArray shops = new JsonArray();
                        for (JsonElement sh : e.getAsJsonObject().getAsJsonArray("shops")) {
                            JsonObject shop = sh.getAsJsonObject();
                            JsonArray cities = shop.getAsJsonArray("cities");
                            if (cities.size() == 0 || cities.contains(new JsonPrimitive(req.integer("city", 0)))) {
                                shops.add(obj("name", shop.get("name"), "desc", shop.get("desc"),
                                        "icon", req.url(shop.get("icon").getAsString()), "link", req.url(shop.get("link").getAsString()),
                                        "max_limit", shop.get("max_limit")));
                            }
                        }
                        return ok(obj("total_count", String.valueOf(shops.size()), "shop_list", shops));
                    }
                }
            }
            return fail("没有这项服务");
        });
        // Traffic-service points: the services (the first of each group on the home grid, then the rest), and
        // the points of a service in a city (any city for "全国", id 0), ten a page.
        route("gov/service_list", req -> {
            JsonArray home = new JsonArray();
            for (int i = 0; i < 3; i++) {
                for (JsonElement group : seedArray("traffic_services")) {
                    JsonArray list = group.getAsJsonObject().getAsJsonArray("list");
                    if (i < list.size()) {
                        home.add(list.get(i));
                    }
                }
            }
            return ok(obj("home", home, "list", seedArray("traffic_services")));
        });
        route("gov/spot_list", req -> {
            JsonArray spots = new JsonArray();
            int city = req.integer("city", 0);
            for (JsonElement e : seedArray("traffic_spots")) {
                JsonObject spot = e.getAsJsonObject();
                if ((city <= 0 || spot.get("city").getAsInt() == city) && spot.getAsJsonArray("services").contains(new JsonPrimitive(req.str("service_id")))) {
                    spots.add(spot);
                }
            }
            int from = (Math.max(1, req.integer("page", 1)) - 1) * 10;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(spots.size(), from + 10); i++) {
                page.add(spots.get(i));
            }
            return ok(obj("list", page));
        });
        // Traffic violations (bare bodies): the cities whose violations can be asked for, by province, with the
        // plate's prefix and how many last characters of the engine number and of the VIN each city asks for.
        route("util/illegal_query_authorized/get_all_carorg", req -> {
            JsonObject provinces = new JsonObject();
            for (JsonElement p : seedArray("provinces")) {
                JsonArray cities = new JsonArray();
                for (JsonElement e : p.getAsJsonObject().getAsJsonArray("cities")) {
                    JsonObject c = e.getAsJsonObject();
                    JsonObject rule = illegalRule(c.get("id").getAsString());
                    String plate = c.get("plate").getAsString();
                    if (rule != null) {
                        cities.add(obj("name", c.get("name"), "carorg", c.get("id").getAsString(), "engineno", rule.get("engineno"),
                                "frameno", rule.get("frameno"), "lsprefix", plate.substring(0, 1), "lsnum", plate.substring(1)));
                    }
                }
                if (cities.size() > 0) {
                    provinces.add(p.getAsJsonObject().get("name").getAsString(), cities);
                }
            }
            return obj("status", true, "provinces", provinces);
        });
        route("util/illegal_query_authorized", QueryCalls::illegalQuery);
        // Insurance (claims) records: an unpaid order for a VIN with its engine number.
        route("api/inception/order_authorized/insurance_order_create", req -> vin(req).isEmpty() || req.str("engine_no").isEmpty()
                ? fail("请输入正确的车架号和发动机号") : OrderCalls.create(req, "insurance"));
        // Car-owner loans: the lenders of the city with the fields each asks for, and the latest applications.
        route("loan_channel/channel_options", req -> {
            JsonArray list = new JsonArray();
            int city = req.integer("city", 0);
            for (JsonElement e : seedArray("loan_channels")) {
                JsonObject c = e.getAsJsonObject();
                if (c.getAsJsonArray("cities").size() == 0 || c.getAsJsonArray("cities").contains(new JsonPrimitive(city))) {
                    JsonArray options = new JsonArray();
                    seed.getAsJsonObject("loan_channel_options").getAsJsonArray(c.get("channel_name").getAsString())
                            .forEach(name -> options.add(obj("name", name)));
                    list.add(obj("channelName", c.get("channel_name"), "icon", req.url("/pic/loan/" + c.get("channel_name").getAsString() + ".png"),
                            "options", options));
                }
            }
            return ok(list);
        });
        // The cities some lender serves (a lender with no cities serves all), grouped by initial.
        route("util/city/list_loan_city", req -> {
            JsonObject group = new JsonObject();
            java.util.TreeSet<String> initials = new java.util.TreeSet<>();
            for (JsonElement p : seedArray("provinces")) {
                for (JsonElement e : p.getAsJsonObject().getAsJsonArray("cities")) {
                    JsonObject c = e.getAsJsonObject();
                    boolean served = false;
                    for (JsonElement l : seedArray("loan_channels")) {
                        JsonArray cities = l.getAsJsonObject().getAsJsonArray("cities");
                        served |= cities.size() == 0 || cities.contains(c.get("id"));
                    }
                    if (served) {
                        String initial = c.get("initial").getAsString();
                        initials.add(initial);
                        if (!group.has(initial)) {
                            group.add(initial, new JsonArray());
                        }
                        group.getAsJsonArray(initial).add(obj("name", c.get("name"), "id", c.get("id"), "prov", p.getAsJsonObject().get("id")));
                    }
                }
            }
            return obj("status", true, "initial", initials, "group", group);
        });
        route("buy_car/loan_list", req -> {
            JsonArray list = new JsonArray();
            synchronized (StubServer.class) {
                for (StubServer.User user : StubServer.USERS.values()) {
                    for (JsonObject loan : user.list("loans")) {
                        // Applications for a car on sale: 70% of its price lent.
                        JsonObject car = byId("cars", loan.get("car_id").getAsString());
                        JsonObject city = car == null ? null : StubServer.city(car.get("city_id").getAsInt());
                        String tel = loan.get("tel").getAsString();
                        if (car != null) {
                            list.add(obj("cityName", city == null ? "" : city.get("name"), "tel", tel.substring(0, 3) + "****" + tel.substring(7),
                                    "loanInfo", "成功申请" + StubServer.round2(car.get("price").getAsDouble() * 0.7) + "万元车贷"));
                        }
                    }
                }
            }
            return ok(list);
        });
        // Coupons: taken from a coupon activity (once each), listed by state, and offered as a package at pay time.
        route("coupon_activity/receive_coupon", QueryCalls::receiveCoupon);
        route("util/User_authorized/pay_buy_coupon_list", req -> {
            JsonObject pkg = seed.getAsJsonObject("coupon_packages").getAsJsonObject(req.str("business_type"));
            return pkg == null ? fail("暂无可购买的券包") : ok(obj("desc", "购券包本单立减", "list", new Object[]{pkg}));
        });
        // After payment the app asks the maintenance-record query to start: only a paid maintenance order starts.
        route("api/inception/maintenance_query/maintenance_query_authorized/start_query", req -> {
            JsonObject order = OrderCalls.byOrderId(req.user(), req.str("order"));
            if (order == null || !order.get("type").getAsString().equals("mtnc") || !order.get("paid").getAsBoolean()) {
                return fail(order == null ? "订单不存在" : "订单未支付");
            }
            order.addProperty("query_started", StubServer.now());
            return ok(obj("order_id", order.get("order_id")));
        });
        // The signature of an Alipay order text (its digest here); Alipay itself is not reached.
        route("api/inception/maintenance_query/sign/do_sign", req -> req.str("signStr").isEmpty() ? fail("缺少签名内容")
                : obj("status", true, "sign", digest(req.str("signStr"))));
    }

    private static JsonObject illegalRule(String cityId) {
        return seed.getAsJsonObject("illegal_query").getAsJsonObject("cities").getAsJsonObject(cityId);
    }

    /**
     * The violations of the plate in the city (carorg) as a bare list; where the seed knows the plate's
     * licence, the last characters of the engine number and VIN that the city asks for must match it.
     */
    private static Object illegalQuery(StubServer.Req req) {
        JsonObject rule = illegalRule(req.str("carorg"));
        String plate = (req.str("lsprefix") + req.str("lsnum")).toUpperCase();
        if (rule == null) {
            return fail("暂不支持该城市的违章查询");
        }
        for (JsonElement e : seedArray("licenses")) {
            JsonObject l = e.getAsJsonObject();
            for (String[] c : new String[][]{{"engine_num", "engineno", "发动机号"}, {"vin", "frameno", "车架号"}}) {
                String known = l.get(c[0]).getAsString();
                int n = rule.get(c[1]).getAsInt();
                if (l.get("plate_num").getAsString().equals(plate) && n > 0
                        && !known.substring(Math.max(0, known.length() - n)).equalsIgnoreCase(req.str(c[1]))) {
                    return fail(c[2] + "后" + n + "位与车牌不符");
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonObject("illegal_query").getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("plate_num").getAsString().equals(plate)) {
                list.add(obj("time", r.get("time"), "address", r.get("address"), "content", r.get("content"),
                        "price", r.get("price"), "score", r.get("score")));
            }
        }
        return list;
    }

    private static Object receiveCoupon(StubServer.Req req) {
        StubServer.User user = req.user();
        JsonObject activity = seed.getAsJsonObject("coupon_activities").getAsJsonObject(req.str("activity_id"));
        if (user == null || activity == null) {
            return fail(user == null ? "请先登录" : "活动不存在");
        }
        for (JsonObject c : user.list("coupons")) {
            if (c.get("activity_id").getAsString().equals(req.str("activity_id"))) {
                return fail("您已领取过该优惠券");
            }
        }
        JsonObject coupon = obj("coupon_id", "c" + StubServer.nextId(), "activity_id", req.str("activity_id"), "name", activity.get("name"),
                "type", activity.get("type"), "business_type", activity.get("business_type"), "minus_price", activity.get("minus_price"),
                "end_date", LocalDate.now().plusDays(activity.get("days").getAsInt()).toString(), "used", false);
        user.list("coupons").add(coupon);
        return ok(coupon);
    }

    /** The user's coupons in a state (1 unused, 2 used, 3 expired), of the business type when one is given, ten a page. */
    static Object coupons(StubServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (JsonObject c : req.user().list("coupons")) {
            boolean used = c.get("used").getAsBoolean();
            boolean expired = !used && c.get("end_date").getAsString().compareTo(today) < 0;
            String state = used ? "2" : expired ? "3" : "1";
            String type = c.has("business_type") ? c.get("business_type").getAsString() : "";
            if (state.equals(req.str("status", "1")) && req.str("business_type", type).equals(type)) {
                list.add(c);
            }
        }
        int from = (Math.max(1, req.integer("page", 1)) - 1) * 10;
        return ok(list.subList(Math.min(from, list.size()), Math.min(from + 10, list.size())));
    }

    /** Pays an order with a coupon of the user's that is unused, unexpired, of the order's business and covers its price. */
    static Object payByCoupon(StubServer.Req req, JsonObject order) {
        for (JsonObject c : req.user().list("coupons")) {
            if (c.get("coupon_id").getAsString().equals(req.str("coupon_id")) && !c.get("used").getAsBoolean()
                    && c.get("end_date").getAsString().compareTo(LocalDate.now().toString()) >= 0
                    && c.get("business_type").getAsString().equals(req.str("order_type"))
                    && ("1".equals(c.get("type").getAsString())
                    || Double.parseDouble(c.get("minus_price").getAsString()) >= order.get("price").getAsDouble())) {
                c.addProperty("used", true);
                order.addProperty("paid", true);
                order.addProperty("pay_status", "已支付");
                return ok(obj("order_id", order.get("order_id"), "pay_type", "5"));
            }
        }
        return fail("优惠券不可用");
    }

    /** The user's maintenance-record orders, ten a page, at the top level ("lists"): 1 unpaid, 2 paid and being queried. */
    static Object maintenanceList(StubServer.Req req) {
        List<JsonObject> all = OrderCalls.orders(req.user(), "mtnc");
        JsonArray lists = new JsonArray();
        int from = (Math.max(1, req.integer("page", 1)) - 1) * 10;
        for (JsonObject o : all.subList(Math.min(from, all.size()), Math.min(from + 10, all.size()))) {
            JsonObject series = series(o.get("vin").getAsString());
            lists.add(obj("order_id", o.get("order_id"), "status", o.get("paid").getAsBoolean() ? "2" : "1", "vin", o.get("vin"),
                    "model_name", o.get("model_name"), "series_name", series == null ? "" : series.get("name"), "price", o.get("price"),
                    "update_time", o.get("update_time"), "report_url", "", "failed_reason", "", "requery_status", "0", "type", "3",
                    "engineNo", o.get("params").getAsJsonObject().has("engine_no") ? o.get("params").getAsJsonObject().get("engine_no") : ""));
        }
        return obj("status", true, "code", 1, "msg", "ok", "lists", lists, "query_time_msg", "");
    }

    /** The user's loan applications, newest first: status 1 while it stands, 2 once cancelled; the lenders' icons. */
    static Object loanHistory(StubServer.Req req) {
        JsonArray list = new JsonArray();
        List<JsonObject> loans = new ArrayList<>(req.user() == null ? new ArrayList<>() : req.user().list("loans"));
        java.util.Collections.reverse(loans);
        for (JsonObject loan : loans) {
            JsonObject city = StubServer.city(Integer.parseInt("0" + loan.get("city").getAsString().replaceAll("\\D", "")));
            JsonArray channels = new JsonArray();
            for (String channel : loan.get("channel_name").getAsString().split(",")) {
                channels.add(obj("icon", req.url("/pic/loan/" + channel.trim() + ".png")));
            }
            list.add(obj("id", loan.get("id"), "modelName", loan.has("model_name") ? loan.get("model_name") : "", "cityName",
                    city == null ? "" : city.get("name"), "datetime", loan.get("add_time"),
                    "status", "已取消".equals(loan.get("status").getAsString()) ? "2" : "1", "channels", channels));
        }
        return ok(obj("list", list));
    }

    /** The user's insurance-record orders, ten a page: 1 unpaid, 2 paid and being queried. */
    static Object insuranceList(StubServer.Req req) {
        List<JsonObject> all = OrderCalls.orders(req.user(), "insurance");
        JsonArray data = new JsonArray();
        int from = (Math.max(1, req.integer("page", 1)) - 1) * 10;
        for (JsonObject o : all.subList(Math.min(from, all.size()), Math.min(from + 10, all.size()))) {
            JsonObject series = series(o.get("vin").getAsString());
            JsonObject sheet = o.get("params").getAsJsonObject();
            data.add(obj("order_id", o.get("order_id"), "series_name", series == null ? "" : series.get("name"), "vin", o.get("vin"),
                    "engine_no", sheet.has("engine_no") ? sheet.get("engine_no") : "", "car_no", o.get("car_number"), "id_no", o.get("id_no"),
                    "price", o.get("price"), "update_time", o.get("update_time"), "alipay_callback", "", "product_name", o.get("title"),
                    "product_desc", o.get("title"), "report_url", "", "status", o.get("paid").getAsBoolean() ? 2 : 1,
                    "stroke_color", "", "solid_color", "", "failed_reason", ""));
        }
        return obj("status", true, "code", 1, "msg", "ok", "data", data);
    }

    /** A WeChat payment (pay_type 4) also gets its prepay request for the WeChat app, signed over its fields. */
    static JsonObject prepay(StubServer.Req req, JsonObject reply) throws Exception {
        if ("4".equals(req.str("pay_type"))) {
            String tradeNo = reply.get("out_trade_no").getAsString();
            reply.addProperty("appid", "stand-in");
            reply.addProperty("partnerid", "stand-in");
            reply.addProperty("prepayid", "wx" + tradeNo);
            reply.addProperty("noncestr", digest(tradeNo).substring(0, 16));
            reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            reply.addProperty("package", "Sign=WXPay");
            reply.addProperty("sign", digest(reply.get("prepayid").getAsString() + reply.get("noncestr").getAsString()
                    + reply.get("timestamp").getAsString()));
        }
        return reply;
    }

    /** The choices of a query form (car types ...) from the seed, added to the given configs. */
    static JsonObject configs(String type, JsonObject base) {
        JsonObject choices = seed.getAsJsonObject("query_configs").getAsJsonObject(type);
        if (choices != null) {
            choices.entrySet().forEach(e -> base.add(e.getKey(), e.getValue()));
        }
        return base;
    }

    static String digest(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The VIN among the request's values (the pages name the parameter differently), or "". */
    static String vin(StubServer.Req req) {
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (e.getValue().toUpperCase().matches(VIN)) {
                return e.getValue().toUpperCase();
            }
        }
        return "";
    }

    /** The series whose maker's code (the VIN's first three characters) the seed knows, or null. */
    static JsonObject series(String vin) {
        JsonObject makers = seed.getAsJsonObject("vin_makers");
        return vin.length() < 3 || !makers.has(vin.substring(0, 3)) ? null : byId("series", makers.get(vin.substring(0, 3)).getAsString());
    }

    /** A flat reply: records are kept for the makers the seed knows; the engine number is asked for Japanese makes. */
    private static Object vinSupport(StubServer.Req req) {
        String vin = vin(req);
        JsonObject series = series(vin);
        if (series == null) {
            return obj("status", false, "error", vin.isEmpty() ? "请输入正确的17位车架号" : "该品牌暂不支持查询");
        }
        JsonObject brand = byId("brands", series.get("brand_id").getAsString());
        return obj("status", true, "series_name", series.get("name"), "need_engine_no", "日本".equals(brand.get("country").getAsString()),
                "msg", brand.get("name").getAsString() + series.get("name").getAsString() + "，支持查询");
    }
}
