/*
 * Stand-in server calls (see StubServer) of the selling and buying jobs: the keyword search, the
 * new-car and new-energy pages, car comparison and booking, the guaranteed-sale (ensure-sale)
 * pricing orders and the pickers' city lists. Each answer is computed from the request, the seed
 * data and what the user has created while the server runs. Orders are created unpaid.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.byId;
import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.ok;
import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seedArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class TradeCalls {

    private TradeCalls() {
    }

    static void register() {
        // ---- keyword search: a series, else a brand, else a title search (type 3)
        route("util/fuzzy/search", TradeCalls::search);
        route("util/car/hotCarSource", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : seedArray("car_sources")) {
                String source = e.getAsJsonObject().get("car_source").getAsString();
                long count = CarCalls.cars(req).stream().filter(c -> source.equals(c.get("car_source").getAsString())).count();
                list.add(obj("car_source", source, "title", e.getAsJsonObject().get("source_name"), "car_count", String.valueOf(count),
                        "icon_url", req.base() + "/pic/source/" + source + ".png"));
            }
            return list;
        });

        // ---- comparison: the cars' parameters by category; diff_only=1 keeps those that differ
        route("util/car/new_compare_cars", TradeCalls::compare);

        // ---- new-energy cars: the series whose models run on electricity (type 1, pure electric)
        route("green_car/energy_types", req -> {
            JsonArray list = new JsonArray();
            list.add(obj("text", "纯电动", "type", 1));
            list.add(obj("text", "插电混动", "type", 2));
            return ok(list);
        });
        route("green_car/series_list", TradeCalls::greenSeries);
        route("green_car/brand_series", TradeCalls::greenSeries);
        route("green_car/top", req -> {
            // The page's buttons (seed), and the brands that have a new-energy series.
            JsonArray buttons = new JsonArray();
            for (JsonElement e : seedArray("new_energy_buttons")) {
                JsonObject b = e.getAsJsonObject();
                buttons.add(obj("title", b.get("title"), "imageUrl", req.url(b.get("icon").getAsString()),
                        "link", StubServer.nativeLink(b.get("route").getAsString()), "needLogin", b.get("need_login").getAsBoolean() ? 1 : 0));
            }
            JsonArray brands = new JsonArray();
            Set<String> seen = new HashSet<>();
            for (JsonElement e : ((JsonObject) greenSeries(req)).getAsJsonObject("data").getAsJsonArray("lists")) {
                JsonObject s = e.getAsJsonObject();
                if (seen.add(s.get("brand_id").getAsString())) {
                    brands.add(obj("brandId", s.get("brand_id"), "brandName", s.get("brand_name"),
                            "icon", req.base() + "/pic/brand_logo/" + s.get("brand_id").getAsString() + ".png"));
                }
            }
            return ok(obj("buttons", buttons, "hotBrands", brands));
        });

        // ---- reporting a listing: the reasons, and one report a user per car
        route("Car_accuse_authorized/accuse_reason", req -> {
            JsonArray list = new JsonArray();
            String[] reasons = {"车已售出", "价格不实", "电话打不通", "虚假车源"};
            for (int i = 0; i < reasons.length; i++) {
                list.add(obj("content_id", i + 1, "content", reasons[i]));
            }
            return ok(list);
        });
        route("Car_accuse_authorized/accuse", req -> {
            int reason = req.integer("content_id", 0);
            if (byId("cars", req.str("car_id")) == null || reason < 1 || reason > 4) {
                return StubServer.fail(reason < 1 || reason > 4 ? "请选择原因" : "该车源已下架");
            }
            List<JsonObject> reports = req.user().list("car_reports");
            synchronized (reports) {
                if (CarCalls.find(reports, "car_id", req.str("car_id")) != null) {
                    return StubServer.fail("您已举报过该车源");
                }
                reports.add(obj("car_id", req.str("car_id"), "content_id", reason, "add_time", StubServer.now()));
            }
            StubServer.count("accuse:" + req.str("car_id"));
            return ok(obj("car_id", req.str("car_id")));
        });

        // ---- help-buy booking: one booking a user per city and wanted car
        route("car/bookingBuyCarBanner", req -> {
            for (JsonElement e : seedArray("banners")) {
                if (e.getAsJsonObject().get("position").getAsString().equals("booking_buy_car")) {
                    return ok(obj("image_url", req.url(e.getAsJsonObject().get("image").getAsString())));
                }
            }
            return StubServer.fail("暂无图片");
        });
        route("buy_car_authorized/add_booking", req -> {
            if (StubServer.city(req.integer("city", 0)) == null) {
                return StubServer.fail("请选择地区");
            }
            String key = req.str("city") + "/" + req.str("brand") + "/" + req.str("series") + "/" + req.str("price");
            List<JsonObject> bookings = req.user().list("help_buy");
            synchronized (bookings) {
                if (CarCalls.find(bookings, "key", key) != null) {
                    return StubServer.fail("该预约已经提交过了");
                }
                bookings.add(obj("key", key, "id", String.valueOf(StubServer.nextId()), "city_name", req.str("city_name"),
                        "brand_name", req.str("brand_name"), "series_name", req.str("series_name"),
                        "buy_condition", req.str("buy_condition"), "add_time", StubServer.now()));
            }
            UserCalls.message(req.user(), "buy", "帮买预约已提交", "顾问会按您的条件找车并联系您。");
            JsonObject reply = ok(obj("key", key));
            reply.addProperty("msg", "预约成功，顾问会尽快联系您");
            return reply;
        });

        // ---- the new-car select wizard: the models that meet level, guide price and displacement, by series
        route("util/car_model/model_filter_count", req -> {
            int count = 0;
            for (List<JsonObject> models : wizard(req).values()) {
                count += models.size();
            }
            JsonObject reply = ok(obj("count", count));
            reply.addProperty("count", count);
            return reply;
        });
        route("util/car_model/model_filter_series_list", req -> {
            JsonArray list = new JsonArray();
            wizard(req).forEach((series, models) -> {
                double low = models.stream().mapToDouble(m -> m.get("price").getAsDouble()).min().orElse(0);
                double high = models.stream().mapToDouble(m -> m.get("price").getAsDouble()).max().orElse(0);
                list.add(obj("series_id", series.get("id").getAsString(), "series_name", series.get("name"),
                        "lowest_price", String.valueOf(low), "highest_price", String.valueOf(high), "count", String.valueOf(models.size())));
            });
            return list;
        });

        // ---- guaranteed sale: the cities it is offered in, and the licence photo read for the order
        route("util/city/list_ensure_sale_pricing_city", req -> {
            JsonObject group = new JsonObject();
            JsonArray initial = new JsonArray();
            for (JsonElement p : seedArray("provinces")) {
                for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                    JsonObject city = c.getAsJsonObject();
                    String letter = city.get("initial").getAsString();
                    if (!group.has(letter)) {
                        group.add(letter, new JsonArray());
                        initial.add(letter);
                    }
                    group.getAsJsonArray(letter).add(obj("name", city.get("name"), "id", city.get("id"),
                            "prov", p.getAsJsonObject().get("id")));
                }
            }
            return ok(obj("initial", initial, "group", group));
        });
        route("util/license/license_recognize", req -> {
            // The photo's reading: the car and city the form names, as a licence of that car would show.
            JsonObject city = StubServer.city(req.integer("city_id", 0));
            JsonObject[] chain = StubServer.modelChain(req.str("model_id"));
            if (req.str("license_pic").isEmpty() || city == null || chain[0] == null) {
                return StubServer.fail("未识别到行驶证，请重新拍摄");
            }
            String vin = String.format(Locale.ROOT, "LSV%014d", Math.abs(req.str("license_pic").hashCode()) % 100000000000000L);
            return ok(obj("brand_id", chain[2].get("id").getAsString(), "city_name", city.get("name"),
                    "license_pic", req.base() + "/pic/license/" + req.str("license_pic"), "vehicle_usage", "非营运",
                    "vin", vin, "car_no", city.get("plate").getAsString() + "12345", "engine_no", "E" + vin.substring(9)));
        });
    }

    /** A "min-max" range (an empty or 0 max: no upper end) or a lone min above 0 (no upper end); null when the text is no range. */
    private static double[] range(String text) {
        String[] parts = text.split("-");
        try {
            if (parts.length == 1 && Double.parseDouble(parts[0].trim()) > 0) {
                return new double[]{Double.parseDouble(parts[0].trim()), Double.MAX_VALUE};
            }
            double max = parts.length > 1 && !parts[1].trim().isEmpty() ? Double.parseDouble(parts[1].trim()) : 0;
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), max == 0 ? Double.MAX_VALUE : max} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The series (in seed order) whose models meet the wizard's level, price (10k yuan) and liter ranges, with those models. */
    private static Map<JsonObject, List<JsonObject>> wizard(StubServer.Req req) {
        double[] price = range(req.str("price"));
        double[] liter = range(req.str("liter"));
        Map<JsonObject, List<JsonObject>> result = new LinkedHashMap<>();
        for (JsonElement e : seedArray("series")) {
            JsonObject s = e.getAsJsonObject();
            String level = req.str("level");
            if (!level.isEmpty() && !"0".equals(level) && !level.equals(s.get("level").getAsString())) {
                continue;
            }
            for (JsonObject m : CarCalls.models(s.get("id").getAsString())) {
                double p = m.get("price").getAsDouble();
                String l = m.get("liter").getAsString().replaceAll("[^0-9.]", "");
                boolean literOk = liter == null || !l.isEmpty() && Double.parseDouble(l) >= liter[0] && Double.parseDouble(l) <= liter[1];
                if ((price == null || p >= price[0] && p <= price[1]) && literOk) {
                    result.computeIfAbsent(s, k -> new ArrayList<>()).add(m);
                }
            }
        }
        return result;
    }

    /** The new-energy series (brand_series: all of them), by price range (10k yuan), endurance (km), brand and fuel type, a page of them. */
    private static Object greenSeries(StubServer.Req req) {
        double[] price = StartCalls.range(req.str("price"));
        // The endurance asked for (km): a bare number is the least range, as the tab's 续航 buttons send it.
        double[] endurance = StartCalls.range(req.str("endurance"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seedArray("series")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject b = byId("brands", s.get("brand_id").getAsString());
            double low = Double.MAX_VALUE;
            double high = 0;
            for (JsonObject m : CarCalls.models(s.get("id").getAsString())) {
                double km = m.get("liter").getAsString().equals("电动") ? m.get("endurance").getAsDouble() : -1;
                if (km >= endurance[0] && km <= endurance[1]) {
                    low = Math.min(low, m.get("price").getAsDouble());
                    high = Math.max(high, m.get("price").getAsDouble());
                }
            }
            boolean brand = req.str("brand_id").isEmpty() || req.str("brand_id").equals(b.get("id").getAsString());
            boolean fuel = req.str("fuel_type").isEmpty() || "1".equals(req.str("fuel_type"));
            if (high == 0 || !brand || !fuel || high < price[0] || low > price[1]) {
                continue;
            }
            list.add(obj("brand_group", b.get("initial"), "brand_id", b.get("id").getAsString(), "brand_name", b.get("name"),
                    "series_id", s.get("id").getAsString(), "series_name", s.get("name"), "price_range", low + "-" + high + "万",
                    "fuel_and_endurance", "纯电动", "image", ""));
        }
        JsonObject page = StartCalls.page(req, list, "lists");
        JsonArray initial = new JsonArray();
        for (JsonObject o : list) {
            if (!initial.contains(o.get("brand_group"))) {
                initial.add(o.get("brand_group"));
            }
        }
        return ok(obj("initial", initial, "lists", page.get("lists")));
    }

    private static final String[][] COMPARED = {
            {"基本信息", "price:售价(万)", "register_date:上牌时间", "mile_age:表显里程(万公里)", "city_name:所在城市"},
            {"车辆配置", "gear:变速箱", "color:车身颜色", "source_name:车源类型"}};

    private static Object compare(StubServer.Req req) {
        List<JsonObject> cars = new ArrayList<>();
        for (String id : req.str("carIds").split(",")) {
            JsonObject car = byId("cars", id.trim());
            if (car != null) {
                cars.add(StartCalls.carItem(req, car));
            }
        }
        if (cars.size() < 2) {
            return StubServer.fail("请至少选择两辆车对比");
        }
        boolean diffOnly = "1".equals(req.str("diff_only"));
        JsonArray order = new JsonArray();
        JsonObject data = new JsonObject();
        for (JsonObject car : cars) {
            data.add(car.get("id").getAsString(), new JsonObject());
        }
        for (String[] category : COMPARED) {
            order.add(category[0]);
            for (JsonObject car : cars) {
                data.getAsJsonObject(car.get("id").getAsString()).add(category[0], new JsonObject());
            }
            for (int i = 1; i < category.length; i++) {
                String[] field = category[i].split(":");
                Set<String> values = new HashSet<>();
                for (JsonObject car : cars) {
                    values.add(car.get(field[0]).getAsString());
                }
                if (diffOnly && values.size() < 2) {
                    continue;
                }
                for (JsonObject car : cars) {
                    data.getAsJsonObject(car.get("id").getAsString()).getAsJsonObject(category[0]).add(field[1],
                            obj("value", car.get(field[0]).getAsString(), "color", values.size() > 1 ? "#ff6600" : "#333333"));
                }
            }
        }
        return obj("order", order, "data", data);
    }

    private static Object search(StubServer.Req req) {
        String text = req.str("string").trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) {
            return StubServer.fail("请输入搜索内容");
        }
        for (JsonElement e : seedArray("series")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject b = byId("brands", s.get("brand_id").getAsString());
            if (s.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                return ok(obj("type", 1, "brandId", b.get("id").getAsString(), "seriesId", s.get("id").getAsString(),
                        "brand_name", b.get("name"), "series_name", s.get("name"),
                        "title", b.get("name").getAsString() + " " + s.get("name").getAsString()));
            }
        }
        for (JsonElement e : seedArray("brands")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                return ok(obj("type", 2, "brandId", b.get("id").getAsString(), "seriesId", "0",
                        "brand_name", b.get("name"), "series_name", "", "title", b.get("name")));
            }
        }
        return ok(obj("type", 3, "title", req.str("string").trim()));
    }
}
