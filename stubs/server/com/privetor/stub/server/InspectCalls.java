/*
 * Stand-in server calls (see StubServer) of the inspection job (the
 * cities and fees of the car inspection, its stories, booking an inspection, the user's inspection
 * reports, their deletion, the paged remote-detection list and the inspected cars for sale), and
 * the new-car models of a series with the lowest-price request to the partner platforms. Answers
 * come from the seed ("inspect", "purchase", the catalogue) and what the user has booked, asked or
 * deleted while the server runs.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.byId;
import static com.privetor.stub.server.StubServer.city;
import static com.privetor.stub.server.StubServer.evalPrice;
import static com.privetor.stub.server.StubServer.fail;
import static com.privetor.stub.server.StubServer.modelChain;
import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.ok;
import static com.privetor.stub.server.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class InspectCalls {

    private static final int PAGE_SIZE = 10;
    /** The inspection reports of each phone: the seed's, then what it booked, less what it deleted. */
    private static final Map<String, List<JsonObject>> REPORTS = new HashMap<>();

    private InspectCalls() {
    }

    private static JsonObject inspect() {
        return StubServer.seed.getAsJsonObject("inspect");
    }

    static void register() {
        registerNewCar();
        registerCoupons();
        // The inspection cities, grouped by initial like the other city lists.
        route("util/city/list_inspect_city", req -> cityGroups(inspect().getAsJsonArray("cities")));
        route("inspect/fee_list", req -> inspect().getAsJsonArray("fees"));
        route("inspect/article_list", req -> {
            JsonArray all = inspect().getAsJsonArray("articles");
            int size = Math.max(1, req.integer("page_size", PAGE_SIZE));
            int from = (Math.max(1, req.integer("page", 1)) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(all.size(), from + size); i++) {
                JsonObject a = all.get(i).getAsJsonObject().deepCopy();
                a.addProperty("url", req.url(a.get("url").getAsString()));
                page.add(a);
            }
            return page;
        });
        route("inspect/add", req -> {
            int cityId = req.integer("city", 0);
            boolean served = false;
            for (JsonElement id : inspect().getAsJsonArray("cities")) {
                served |= id.getAsInt() == cityId;
            }
            if (!served) {
                return fail("该城市暂未开通检测服务");
            }
            String tel = req.str("contact_tel");
            if (!tel.matches("1\\d{10}")) {
                return fail("请输入11位手机号");
            }
            JsonObject car = byId("cars", req.str("car_id"));
            JsonObject booking = obj("id", String.valueOf(StubServer.nextId()), "tel", tel, "city", cityId,
                    "model_id", car == null ? null : car.get("model_id"), "report_time", StubServer.now().substring(0, 10),
                    "source", req.str("source"), "pending", true);
            String owner = req.str("tel", tel);
            reports(owner).add(0, booking);
            return ok(obj("id", booking.get("id")));
        });
        route("inspect/history", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject r : reports(req.str("tel"))) {
                JsonObject[] chain = modelChain(r.get("model_id"));
                JsonObject c = city(r.get("city").getAsInt());
                boolean pending = r.has("pending");
                list.add(obj("id", r.get("id"),
                        "model_name", chain[0] == null ? "待检车辆" : chain[2].get("name").getAsString() + chain[1].get("name").getAsString() + " " + chain[0].get("name").getAsString(),
                        "city_name", c == null ? "" : c.get("name"), "report_time", r.get("report_time"),
                        "status", pending ? "待检测" : "已出报告", "report_url", pending ? "" : reportUrl(req, r)));
            }
            return list;
        });
        route("inspect/delete", req -> {
            List<String> ids = Arrays.asList(req.str("ids").split(","));
            List<JsonObject> reports = reports(req.str("tel"));
            int before = reports.size();
            reports.removeIf(r -> ids.contains(r.get("id").getAsString()));
            return before == reports.size() ? fail("没有找到要删除的报告") : ok(obj("deleted", before - reports.size()));
        });
        // The inspected cars for sale (the seed's "direct_cars") of the asked brand, series and model ("0": any)
        // and source (none: any), ten a page.
        route("util/direct_inspect_car/list", req -> {
            List<JsonObject> cars = new ArrayList<>();
            for (JsonElement id : inspect().getAsJsonArray("direct_cars")) {
                JsonObject car = StartCalls.carItem(req, byId("cars", id.getAsString()));
                boolean wanted = true;
                for (String key : new String[]{"brand_id", "series_id", "model_id", "car_source"}) {
                    wanted &= StartCalls.matches(req, key, car, key);
                }
                if (wanted) {
                    cars.add(car);
                }
            }
            int from = (Math.max(1, req.integer("page", 1)) - 1) * PAGE_SIZE;
            JsonArray page = new JsonArray();
            for (JsonObject car : cars.subList(Math.min(cars.size(), from), Math.min(cars.size(), from + PAGE_SIZE))) {
                page.add(obj("title", car.get("model_name"), "pic_url", car.get("pic_url"), "reg_date", car.get("register_date"),
                        "mile_age", car.get("mile_age"), "city_name", car.get("city_name"), "price", car.get("price"),
                        "post_time", car.get("update_time").getAsString().substring(0, 10),
                        "url", req.url("/h5pages/inspect/direct_car?id=" + car.get("id").getAsString())));
            }
            return ok(page);
        });
        // Remote detection: the finished reports of the phone asking, a page at a time.
        route("cloud_detection/report_list", req -> {
            List<JsonObject> done = new ArrayList<>();
            for (JsonObject r : reports(req.str("tel"))) {
                if (!r.has("pending")) {
                    done.add(r);
                }
            }
            int from = (Math.max(1, req.integer("page", 1)) - 1) * PAGE_SIZE;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(done.size(), from + PAGE_SIZE); i++) {
                JsonObject r = done.get(i);
                JsonObject[] chain = modelChain(r.get("model_id"));
                JsonObject c = city(r.get("city").getAsInt());
                String reg = r.get("reg_date").getAsString();
                page.add(obj("report_id", r.get("id"), "model_name", chain[0].get("name"),
                        "city_name", c.get("name"), "prov_name", c.get("prov_name"), "report_time", r.get("report_time"),
                        "car_level", r.get("car_level"), "reg_year", reg.substring(0, 4), "reg_month", reg.substring(5, 7),
                        "image_url", req.base() + "/pic/model/" + chain[0].get("id").getAsString() + ".png",
                        "eval_price", String.valueOf(evalPrice(chain[0].get("price").getAsDouble(), reg,
                                r.get("mile").getAsDouble(), c.get("id").getAsInt())),
                        "is_accident_car", r.get("is_accident_car"), "report_url", reportUrl(req, r)));
            }
            return page;
        });
    }

    /**
     * The welfare coupons of the phone asking: the valid ones (expiring today or later) or the
     * expired ones, ten a page; total_rows counts the whole list asked for.
     */
    private static void registerCoupons() {
        route("coupon/welfare_list", req -> {
            String today = StubServer.now().substring(0, 10);
            boolean expired = "expired".equals(req.str("status"));
            String tel = req.str("tel");
            List<JsonObject> chosen = new ArrayList<>();
            for (JsonElement e : StubServer.seedArray("welfare_coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (expired == (c.get("expire_time").getAsString().compareTo(today) < 0)) {
                    chosen.add(c);
                }
            }
            int from = (Math.max(1, req.integer("page", 1)) - 1) * PAGE_SIZE;
            JsonArray data = new JsonArray();
            for (int i = from; i < Math.min(chosen.size(), from + PAGE_SIZE); i++) {
                JsonObject c = chosen.get(i).deepCopy();
                c.addProperty("user_tel", tel);
                c.addProperty("code", "W" + c.get("code_id").getAsString() + (tel.length() >= 4 ? tel.substring(tel.length() - 4) : tel));
                c.addProperty("detail_url", req.url(c.get("detail_url").getAsString()));
                data.add(c);
            }
            return obj("total_rows", String.valueOf(chosen.size()), "page_size", String.valueOf(PAGE_SIZE), "data", data);
        });
    }

    /** The new-car models of a series and the lowest-price request to the partner platforms. */
    private static void registerNewCar() {
        route("util/series/new_model_list", req -> {
            Map<String, JsonArray> byYear = new TreeMap<>(Comparator.reverseOrder());
            Set<Integer> gears = new TreeSet<>();
            Set<String> liters = new TreeSet<>();
            for (JsonElement e : StubServer.seedArray("models")) {
                JsonObject m = e.getAsJsonObject();
                if (!m.get("series_id").getAsString().equals(req.str("series"))) {
                    continue;
                }
                JsonObject[] chain = modelChain(m.get("id"));
                int gear = "手动".equals(m.get("gear").getAsString()) ? 1 : 2;
                String liter = m.get("liter").getAsString().replaceAll("[^0-9.]", "");
                liter = liter.isEmpty() ? "0.0" : liter;
                gears.add(gear);
                liters.add(liter);
                byYear.computeIfAbsent(m.get("year").getAsString(), k -> new JsonArray()).add(obj(
                        "model_id", m.get("id").getAsString(), "model_name", m.get("name"), "price", m.get("price").getAsString(),
                        "brand_id", chain[2].get("id").getAsString(), "brand_name", chain[2].get("name"),
                        "series_id", chain[1].get("id").getAsString(), "series_name", chain[1].get("name"),
                        "year", m.get("year"), "liter", liter, "gear_type", gear));
            }
            JsonObject groups = new JsonObject();
            byYear.forEach(groups::add);
            List<Integer> years = new ArrayList<>();
            byYear.keySet().forEach(y -> years.add(Integer.parseInt(y)));
            return obj("modelBeen", groups, "gearTypeFilterList", gears, "literFilterList", liters, "yearFilterList", years);
        });
        route("purchase/list_purchase_cities", req -> cityGroups(purchase().getAsJsonArray("cities")));
        route("purchase/all_partner_list", req -> partners(0, 0));
        route("purchase/validate_partner_list", req -> partners(req.integer("city", 0), req.integer("brand", 0)));
        route("purchase/add_low_price_request_record", req -> {
            if (!req.str("customer_tel").matches("1\\d{10}")) {
                return fail("请输入正确的手机号");
            }
            JsonArray valid = partners(req.integer("city", 0), req.integer("brand", 0));
            List<String> ids = Arrays.asList(req.str("company_ids").split(","));
            for (String id : ids) {
                boolean found = false;
                for (JsonElement p : valid) {
                    found |= p.getAsJsonObject().get("id").getAsString().equals(id);
                }
                if (!found) {
                    return fail("所选平台不在该城市报价");
                }
            }
            // One request per phone, model and platform.
            for (String id : ids) {
                String key = "low_price:" + req.str("customer_tel") + ":" + req.str("model") + ":" + id;
                if (StubServer.count(key) > 1) {
                    return fail("您已询过该车型的底价，请等待回电");
                }
            }
            return ok(obj("id", StubServer.nextId()));
        });
    }

    private static JsonObject purchase() {
        return StubServer.seed.getAsJsonObject("purchase");
    }

    /** The partners quoting in this city for this brand; 0 for either means any. */
    private static JsonArray partners(int cityId, int brandId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : purchase().getAsJsonArray("partners")) {
            JsonObject p = e.getAsJsonObject();
            if ((cityId == 0 || p.getAsJsonArray("cities").contains(new JsonPrimitive(cityId)))
                    && (brandId == 0 || p.getAsJsonArray("brands").contains(new JsonPrimitive(brandId)))) {
                list.add(obj("id", p.get("id"), "name", p.get("name"), "desc", p.get("desc")));
            }
        }
        return list;
    }

    /** These cities grouped by initial, in the shape of the app's city lists. */
    static JsonObject cityGroups(JsonArray cityIds) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement id : cityIds) {
            JsonObject c = city(id.getAsInt());
            groups.computeIfAbsent(c.get("initial").getAsString(), k -> new JsonArray())
                    .add(obj("name", c.get("name"), "id", c.get("id"), "prov", c.get("prov_id")));
        }
        JsonObject group = new JsonObject();
        groups.forEach(group::add);
        return obj("initial", groups.keySet(), "group", group);
    }

    private static String reportUrl(StubServer.Req req, JsonObject report) {
        return req.base() + "/h5pages/inspect/report?id=" + report.get("id").getAsString();
    }

    /** The reports of this phone (none for no phone), starting from the seed's reports of it. */
    private static synchronized List<JsonObject> reports(String tel) {
        if (tel.isEmpty()) {
            return new ArrayList<>();
        }
        List<JsonObject> list = REPORTS.get(tel);
        if (list == null) {
            list = new ArrayList<>();
            for (JsonElement e : inspect().getAsJsonArray("reports")) {
                if (e.getAsJsonObject().get("tel").getAsString().equals(tel)) {
                    list.add(e.getAsJsonObject().deepCopy());
                }
            }
            REPORTS.put(tel, list);
        }
        return list;
    }
}
