/*
 * Stand-in server calls (see StubServer) of the paid query jobs (VIN model identification and its correction, accurate
 * pricing, accident / car-info / mortgage / dishonest-executor / comprehensive / maintenance /
 * history / insurance queries, guaranteed-sale pricing) and of paying for them. Orders are kept per
 * user; an order is created unpaid at the price of its type in the seed, and nothing here marks
 * one paid: a payment is only asked for (out_trade_no), and its state stays "NOTPAY" until a real
 * payment is recorded on the order (field "paid").
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.fail;
import static com.privetor.stub.server.StubServer.modelChain;
import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.ok;
import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class OrderCalls {

    private static final String INC = "api/inception/";
    private static final String VIN = "[A-HJ-NPR-Z0-9]{17}";
    /** How long an order may stay unpaid before it is closed. */
    private static final int CLOSE_MINUTES = 30;

    private OrderCalls() {
    }

    static void register() {
        // ---- VIN checks and order creation, by type
        for (String type : new String[]{"accident", "car_info", "car_mortgage"}) {
            route(type + "/check_vin", OrderCalls::checkVin);
            route(type + "/create_order", req -> create(req, type));
            route(type + "/order_list", req -> ok(obj("lists", camelList(req, type))));
            route(type + "/delete", req -> delete(req, type, "orders"));
            route(type + "/order_status", req -> status(req, type));
            route(type + "/configs", req -> ok(QueryCalls.configs(type, obj("price", price(type), "name", name(type)))));
        }
        route("dishonest/create_order", req -> req.str("name").isEmpty() || !req.str("id_no").matches("\\d{17}[\\dXx]")
                ? fail("请输入正确的姓名和身份证号") : create(req, "dishonest"));
        route("dishonest/order_list", req -> ok(obj("list", camelList(req, "dishonest"))));
        route("dishonest/delete", req -> delete(req, "dishonest", "order_ids"));
        route("dishonest/order_status", req -> status(req, "dishonest"));
        route("dishonest/order_detail", req -> status(req, "dishonest"));

        String ord = INC + "order_authorized/";
        route(ord + "check_vin", req -> {
            if (vin(req).isEmpty()) {
                return fail("请输入正确的17位车架号");
            }
            JsonObject order = null;
            for (JsonObject o : orders(req.user(), "vin")) {
                order = order == null && o.get("vin").getAsString().equals(vin(req)) && !o.get("paid").getAsBoolean() ? o : order;
            }
            order = (order != null ? order : (JsonObject) ((JsonObject) create(req, "vin")).get("data")).deepCopy();
            order.addProperty("status", "1");
            return ok(order);
        });
        route(ord + "vin_order_create", req -> existingOrCreate(req, "vin"));
        route(ord + "vin_order_list", req -> {
            // 1 unpaid, 2 paid with its model not picked yet, 3 paid with the model the user picked.
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : orders(req.user(), "vin")) {
                JsonObject row = o.deepCopy();
                row.addProperty("status", !o.get("paid").getAsBoolean() ? "1" : o.getAsJsonObject("data").has("model_id") ? "3" : "2");
                list.add(row);
            }
            return obj("status", true, "data", list);
        });
        route(ord + "vin_recognize_detail", OrderCalls::recognizeDetail);
        route(ord + "vin_determine_model", req -> chooseModel(req, req.str("model_id")));
        route(ord + "clear_vin_model", req -> chooseModel(req, ""));
        route(ord + "delete_vin_order", req -> delete(req, "vin", "orders"));
        // The models a VIN's result left open, each with its configurations (year, gearbox, engine), and those they differ in.
        route("util/vin/model_diff_config", req -> {
            String[] ids = req.str("modelId").split(",");
            JsonArray models = new JsonArray();
            Map<String, Integer> shared = new java.util.LinkedHashMap<>();
            for (String id : ids) {
                JsonObject m = StubServer.byId("models", id.trim());
                if (m == null) {
                    return fail("没有这个车型");
                }
                List<String> params = java.util.Arrays.asList(m.get("year").getAsString() + "款", m.get("gear").getAsString(), m.get("liter").getAsString());
                params.forEach(p -> shared.merge(p, 1, Integer::sum));
                models.add(obj("model_id", m.get("id").getAsString(), "name", m.get("name"), "price", m.get("price").getAsString(), "parameters", params));
            }
            List<String> diff = new ArrayList<>();
            shared.forEach((p, n) -> {
                if (n < ids.length && diff.size() < req.integer("diff_count", 30)) {
                    diff.add(p);
                }
            });
            return ok(obj("diff_config", diff, "model_list", models));
        });
        // The model the user settled on among them, with the configurations chosen, kept on the user.
        route("api/util/vin_collection", req -> {
            JsonObject pick = obj("vin", req.str("vin"), "model_id", req.str("model_id"), "sel_config", req.str("sel_config"), "type", req.str("type"));
            if (req.user() != null) {
                req.user().list("vin_collections").add(pick);
            }
            return ok(pick);
        });
        // The correction of a paid VIN order's result: the one the user sent (none yet: empty), and sending one.
        route("car_vin_correct_authorized/report", req -> {
            JsonObject o = paidVinOrder(req, "order_no");
            return o == null ? fail("订单不存在或未支付") : ok(o.has("correction") ? o.get("correction") : new JsonObject());
        });
        route("car_vin_correct_authorized/submit", req -> {
            JsonObject o = paidVinOrder(req, "order_no");
            String[] pics = {req.str("drive_licence_pic"), req.str("vehicle_licence_pic"), req.str("console_pic"), req.str("front_pic")};
            if (o == null || req.str("content").isEmpty() || java.util.Arrays.asList(pics).contains("")) {
                return fail(o == null ? "订单不存在或未支付" : "请填写纠错内容并上传图片");
            }
            o.add("correction", obj("content", req.str("content"), "driveLicencePic", pics[0], "vehicleLicencePic", pics[1],
                    "consolePic", pics[2], "frontPic", pics[3], "pic", com.google.gson.JsonParser.parseString(req.str("pic", "[]"))));
            JsonObject reply = ok(obj("order_no", o.get("order_id")));
            reply.addProperty("msg", "提交成功，感谢您的纠错");
            return reply;
        });
        route(ord + "check_pricing", req -> {
            for (JsonObject o : orders(req.user(), "pricing")) {
                if (o.get("params").equals(sheet(req))) {
                    return ok(obj("price", o.get("price"), "order_id", o.get("order_id"), "status", o.get("paid").getAsBoolean() ? "2" : "1"));
                }
            }
            return ok(obj("price", price("pricing"), "order_id", "", "status", ""));
        });
        route(ord + "pricing_order_create", req -> create(req, "pricing"));
        route(ord + "pricing_order_list", req -> obj("status", true, "data", orders(req.user(), "pricing")));
        route(ord + "delete_pricing_order", req -> delete(req, "pricing", "orders"));
        route(ord + "mtnc_order_create", req -> existingOrCreate(req, "mtnc"));
        route(ord + "vc_history_order_create", req -> create(req, "vc_history"));
        route(ord + "ensure_sale_pricing_order_create", req -> {
            // The guaranteed-sale page reads status "1" as created and waiting to be paid.
            JsonObject reply = (JsonObject) create(req, "ensure_sale");
            if (reply.get("data") != null && reply.get("data").isJsonObject()) {
                reply.getAsJsonObject("data").addProperty("status", "1");
            }
            return reply;
        });
        route(ord + "insurance_order_list", QueryCalls::insuranceList);
        route(ord + "delete_insurance_order", req -> delete(req, "insurance", "orders"));
        route(INC + "comp_vehicle_query/query_authorized/order_create", req -> create(req, "comp"));
        route(INC + "comp_vehicle_query/query_authorized/order_list", req -> ok(orders(req.user(), "comp")));
        route(INC + "comp_vehicle_query/query_authorized/delete_orders", req -> delete(req, "comp", "orders"));
        route(INC + "maintenance_query/maintenance_query_authorized/list", QueryCalls::maintenanceList);
        route(INC + "maintenance_query/maintenance_query_authorized/delete", req -> delete(req, "mtnc", "orders"));
        route(INC + "vehicle_history/vehicle_history_query_authorized/get_order_list",
                req -> obj("status", true, "data", orders(req.user(), "vc_history")));
        route(INC + "vehicle_history/vehicle_history_query_authorized/delete_order", req -> delete(req, "vc_history", "orders"));
        route(INC + "ensure_sale/ensure_sale_query_authorized/get_order_list",
                req -> obj("status", true, "data", orders(req.user(), "ensure_sale")));
        route(INC + "ensure_sale/ensure_sale_query_authorized/delete_order", req -> delete(req, "ensure_sale", "orders"));

        // ---- paying: asked for only; the state comes from the order
        route(ord + "order_status", req -> status(req, null));
        route("util/User_authorized/pay_info", req -> status(req, null));
        route(ord + "pay", req -> {
            JsonObject order = byOrderId(req.user(), req.str("order_id"));
            if (order == null) {
                return fail("订单不存在");
            }
            if ("5".equals(req.str("pay_type"))) {
                return QueryCalls.payByCoupon(req, order);
            }
            String tradeNo = "T" + order.get("order_id").getAsString() + "-" + StubServer.count("pay:" + order.get("order_id").getAsString());
            order.addProperty("out_trade_no", tradeNo);
            return ok(QueryCalls.prepay(req, obj("out_trade_no", tradeNo, "order_number", tradeNo, "order_id", order.get("order_id"),
                    "pay_type", req.str("pay_type"), "price", order.get("price"))));
        });
        route(ord + "query_order", OrderCalls::tradeState);
        // Alipay's query answers by its status alone: true only for a paid order.
        route(ord + "alipay_single_order_query", req -> {
            JsonObject state = (JsonObject) tradeState(req);
            return state.get("status").getAsBoolean() && !state.getAsJsonObject("data").get("trade_state").getAsString().equals("SUCCESS")
                    ? fail("订单未支付") : state;
        });
        route("util/User_authorized/coupon_list", QueryCalls::coupons);
    }

    private static String price(String type) {
        return seed.getAsJsonObject("order_types").getAsJsonObject(type).get("price").getAsString();
    }

    private static String name(String type) {
        return seed.getAsJsonObject("order_types").getAsJsonObject(type).get("name").getAsString();
    }

    /** The VIN among the request's values (the pages name the parameter differently), or "". */
    private static String vin(StubServer.Req req) {
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (e.getValue().toUpperCase().matches(VIN)) {
                return e.getValue().toUpperCase();
            }
        }
        return "";
    }

    private static Object checkVin(StubServer.Req req) {
        String vin = vin(req);
        String type = req.path.contains("/") ? req.path.substring(0, req.path.indexOf('/')) : "";
        JsonObject reply = ok(obj("vin", vin, "support", true, "price", seed.getAsJsonObject("order_types").has(type) ? price(type) : ""));
        reply.addProperty("msg", "车架号校验通过，可以查询");
        return vin.isEmpty() ? fail("请输入正确的17位车架号") : reply;
    }

    /** This user's orders of the type (all types for null), newest first. */
    static List<JsonObject> orders(StubServer.User user, String type) {
        List<JsonObject> list = new ArrayList<>();
        if (user == null) {
            return list;
        }
        synchronized (user.list("orders")) {
            for (JsonObject o : user.list("orders")) {
                if (type == null || o.get("type").getAsString().equals(type)) {
                    list.add(o);
                }
            }
        }
        Collections.reverse(list);
        return list;
    }

    static JsonObject byOrderId(StubServer.User user, String id) {
        for (JsonObject o : orders(user, null)) {
            if (o.get("order_id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** A new unpaid order of the type with what the request tells of the car or person. */
    static Object create(StubServer.Req req, String type) {
        StubServer.User user = req.user();
        if (user == null) {
            return fail("请先登录");
        }
        JsonObject sheet = sheet(req);
        JsonObject[] chain = modelChain(req.str("model_id", sheet.has("model") ? sheet.get("model").getAsString() : ""));
        String id = String.valueOf(100000 + StubServer.nextId());
        JsonObject order = obj("order_id", id, "type", type, "title", name(type), "price", price(type),
                "vin", vin(req), "model_name", chain[0] == null ? req.str("model_name", name(type)) : chain[2].get("name").getAsString()
                        + " " + chain[1].get("name").getAsString() + " " + chain[0].get("name").getAsString(),
                "name", req.str("name"), "id_no", req.str("id_no"), "car_number", req.str("car_number"),
                "status", "0", "paid", false, "pay_status", "待支付", "params", sheet,
                "add_time", StubServer.now(), "update_time", StubServer.now(), "url", "", "failed_reason", "");
        if (type.equals("vin")) {
            order.addProperty("model_name", "");
            order.add("data", obj("vin", vin(req)));
        }
        if (chain[0] != null && sheet.has("reg_date")) {
            // The car of an accurate-pricing order, with its value worked out now.
            String reg = sheet.get("reg_date").getAsString();
            double mile = sheet.has("mile") ? Double.parseDouble("0" + sheet.get("mile").getAsString()) : 0;
            double eval = StubServer.evalPrice(chain[0].get("price").getAsDouble(), reg, mile, req.integer("city", sheet.has("city")
                    ? sheet.get("city").getAsInt() : 0));
            JsonObject city = StubServer.city(sheet.has("city") ? sheet.get("city").getAsInt() : 0);
            String[] ym = (reg + "-1").split("-");
            for (Object[] kv : new Object[][]{{"city_name", city == null ? "" : city.get("name").getAsString()}, {"reg_year", ym[0]},
                    {"reg_month", ym[1]}, {"mile_age", String.valueOf(mile)}, {"c2b_price", String.valueOf(StubServer.round2(eval * 0.9))},
                    {"b2c_price", String.valueOf(StubServer.round2(eval * 1.06))}, {"report_time", StubServer.now()}}) {
                order.addProperty((String) kv[0], (String) kv[1]);
            }
            for (String k : new String[]{"color", "transfer_times", "work_state", "surface", "interior"}) {
                order.add(k, sheet.get(k));
            }
        }
        user.list("orders").add(order);
        UserCalls.message(user, "order", name(type) + "订单已创建", "订单" + id + "待支付，金额" + price(type) + "元。");
        return ok(order);
    }

    /** The car sheet of the request: its "params" JSON object, else all its parameters. */
    private static JsonObject sheet(StubServer.Req req) {
        String text = req.str("params");
        JsonObject sheet = text.startsWith("{") ? com.google.gson.JsonParser.parseString(text).getAsJsonObject()
                : StubServer.GSON.toJsonTree(req.params).getAsJsonObject();
        sheet.remove("tel");
        return sheet;
    }

    /** The unpaid order the request names (orderId / order_id), or a new one. */
    private static Object existingOrCreate(StubServer.Req req, String type) {
        JsonObject order = byOrderId(req.user(), req.str("orderId", req.str("order_id")));
        return order != null ? ok(order) : create(req, type);
    }

    /** Sets (or, for "", clears) the model the user picked for a VIN order. */
    private static Object chooseModel(StubServer.Req req, String modelId) {
        JsonObject o = byOrderId(req.user(), req.str("order_id"));
        JsonObject[] chain = modelChain(modelId);
        if (o == null || !o.get("type").getAsString().equals("vin") || (!modelId.isEmpty() && chain[0] == null)) {
            return fail(o == null ? "订单不存在" : "没有这个车型");
        }
        JsonObject data = chain[0] == null ? obj("vin", o.get("vin")) : obj("vin", o.get("vin"),
                "brand_id", chain[2].get("id"), "series_id", chain[1].get("id"), "model_id", chain[0].get("id"),
                "brand_name", chain[2].get("name"), "series_name", chain[1].get("name"), "model_name", chain[0].get("name"),
                "model_year", chain[0].get("year").getAsString(), "model_price", chain[0].get("price").getAsString());
        o.add("data", data);
        o.addProperty("model_name", chain[0] == null ? "" : chain[0].get("name").getAsString());
        o.addProperty("update_time", StubServer.now());
        return ok(o);
    }

    private static JsonObject paidVinOrder(StubServer.Req req, String param) {
        JsonObject o = byOrderId(req.user(), req.str(param));
        return o == null || !o.get("type").getAsString().equals("vin") || !o.get("paid").getAsBoolean() ? null : o;
    }

    /**
     * A paid VIN order's result: the models of the series the VIN's maker stands for (the one the user
     * picked, once picked); an unpaid order has none yet.
     */
    private static Object recognizeDetail(StubServer.Req req) {
        JsonObject o = byOrderId(req.user(), req.str("order_id"));
        JsonObject series = o == null ? null : QueryCalls.series(o.get("vin").getAsString());
        if (o == null || !o.get("type").getAsString().equals("vin") || !o.get("paid").getAsBoolean()) {
            return fail(o == null || !o.get("type").getAsString().equals("vin") ? "订单不存在" : "订单未支付");
        } else if (series == null) {
            return fail("暂不支持该品牌的车架号");
        }
        JsonObject brand = StubServer.byId("brands", series.get("brand_id").getAsString());
        JsonObject level = StubServer.byId("levels", series.get("level").getAsString());
        JsonArray all = new JsonArray();
        JsonArray shown = new JsonArray();
        List<String> ids = new ArrayList<>();
        for (JsonObject m : CarCalls.models(series.get("id").getAsString())) {
            String pic = req.url("/pic/model/" + m.get("id").getAsString() + ".jpg");
            JsonObject model = obj("model_id", m.get("id"), "brand_id", brand.get("id"), "series_id", series.get("id"),
                    "model_name", m.get("name"), "brand_name", brand.get("name"), "series_name", series.get("name"),
                    "model_price", m.get("price"), "model_year", m.get("year"), "gear_name", m.get("gear"), "model_liter", m.get("liter"),
                    "level", level == null ? "" : level.get("name"), "pic", pic,
                    "net_pic", new Object[]{obj("title", m.get("name"), "url", pic, "url_thumb", pic, "type", 1)});
            all.add(model);
            ids.add(m.get("id").getAsString());
            if (m.get("id").equals(o.getAsJsonObject("data").get("model_id"))) {
                shown.add(model);
            }
        }
        return ok(obj("vin", o.get("vin"), "manual", false, "research", false, "model_list", shown.size() == 0 ? all : shown,
                "verify_model_list", all, "verify_model_count", all.size(), "verify_model_ids", String.join(",", ids),
                "accuracy_msg", "厂方数据", "detail_button", new JsonArray()));
    }

    /**
     * The orders of the type in the camel-case shape of the query order lists: headed by the series the VIN's maker
     * stands for (else the query's name), with the plate, engine number and car type the order was created with
     * (a re-query starts from them); an order left unpaid for CLOSE_MINUTES is closed (-4).
     */
    private static List<JsonObject> camelList(StubServer.Req req, String type) {
        List<JsonObject> list = new ArrayList<>();
        String closedBefore = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT)
                .format(new java.util.Date(System.currentTimeMillis() - CLOSE_MINUTES * 60000L));
        for (JsonObject o : orders(req.user(), type)) {
            JsonObject sheet = o.getAsJsonObject("params");
            JsonObject series = QueryCalls.series(o.get("vin").getAsString());
            int status = o.get("paid").getAsBoolean() ? 2 : o.get("add_time").getAsString().compareTo(closedBefore) < 0 ? -4 : 1;
            list.add(obj("orderId", o.get("order_id"), "name", o.get("name").getAsString().isEmpty() ? o.get("title") : o.get("name"),
                    "idNo", o.get("id_no"), "status", status, "price", o.get("price"),
                    "updateTime", o.get("update_time"), "reportUrl", "", "failedReason", "", "vin", o.get("vin"),
                    "title", series == null ? o.get("title") : series.get("name"), "carNumber", o.get("car_number"),
                    "engineNo", sheet.has("engine_no") ? sheet.get("engine_no") : "", "carType", sheet.has("car_type") ? sheet.get("car_type") : ""));
        }
        return list;
    }

    private static Object delete(StubServer.Req req, String type, String param) {
        int n = 0;
        for (String id : req.str(param).replaceAll("[\\[\\]\"]", "").split(",")) {
            JsonObject o = byOrderId(req.user(), id.trim());
            if (o != null && o.get("type").getAsString().equals(type)) {
                n += req.user().list("orders").remove(o) ? 1 : 0;
            }
        }
        return n == 0 ? fail("没有可删除的订单") : obj("status", true, "code", 1, "msg", "已删除" + n + "个订单", "data", obj("count", n));
    }

    private static Object status(StubServer.Req req, String type) {
        JsonObject o = byOrderId(req.user(), req.str("order_id", req.str("orderId")));
        return o == null || (type != null && !o.get("type").getAsString().equals(type)) ? fail("订单不存在") : ok(o);
    }

    private static Object tradeState(StubServer.Req req) {
        StubServer.count("trade_query:" + req.str("out_trade_no"));
        for (JsonObject o : orders(req.user(), null)) {
            if (o.has("out_trade_no") && o.get("out_trade_no").getAsString().equals(req.str("out_trade_no"))) {
                return ok(obj("trade_state", o.get("paid").getAsBoolean() ? "SUCCESS" : "NOTPAY", "order_id", o.get("order_id")));
            }
        }
        return fail("没有这笔支付");
    }
}
