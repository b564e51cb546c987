/*
 * Stand-in server calls (see StubServer) of the used-car jobs: the brand / series / model
 * catalogue, car search and detail, favourites and subscriptions. Each answer is computed from the
 * request, the seed data and what the user has saved while the server runs.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.byId;
import static com.privetor.stub.server.StubServer.city;
import static com.privetor.stub.server.StubServer.fail;
import static com.privetor.stub.server.StubServer.modelChain;
import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.ok;
import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seedArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class CarCalls {

    private CarCalls() {
    }

    static void register() {
        // ---- catalogue
        route("util/brand/list", CarCalls::brandList);
        route("util/brand/online_brand_list", CarCalls::brandList);
        route("util/brand/find_series_by_brand", CarCalls::seriesOfBrand);
        route("util/brand/find_online_series_by_brand", CarCalls::seriesOfBrand);
        route("util/series/find_model_by_series", CarCalls::modelsOfSeries);
        route("util/fuzzy/brand_or_series", CarCalls::fuzzy);
        route("util/brand/hot_search_list", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : seedArray("series")) {
                JsonObject s = e.getAsJsonObject();
                JsonObject brand = byId("brands", s.get("brand_id").getAsString());
                if (brand.get("hot").getAsBoolean()) {
                    list.add(obj("brand", brand.get("id").getAsString(), "series", s.get("id").getAsString(),
                            "title", s.get("name"), "model", "",
                            "brand_img", req.base() + "/pic/brand_logo/" + brand.get("id").getAsString() + ".png"));
                }
            }
            return list;
        });

        // ---- used cars
        route("util/car/mixed_car_count", req -> {
            JsonObject page = ((JsonObject) StartCalls.carList(req)).getAsJsonObject("data");
            JsonArray list = new JsonArray();
            list.add(obj("count", String.valueOf(page.get("total").getAsInt()), "type", "all"));
            return list;
        });
        route("util/car/find_recommend_car_by_city", req -> {
            // The city's cars, then others, at least four.
            List<JsonObject> all = cars(req);
            all.sort(Comparator.comparing(c -> c.get("city").getAsString().equals(req.str("city")) ? 0 : 1));
            JsonArray list = new JsonArray();
            for (JsonObject car : all) {
                if (car.get("city").getAsString().equals(req.str("city")) || list.size() < 4) {
                    list.add(car);
                }
            }
            return list;
        });
        route("util/car/view_history_cars", req -> {
            JsonArray list = new JsonArray();
            for (String id : req.str("carIds").split(",")) {
                JsonObject car = byId("cars", id.trim());
                if (car != null) {
                    list.add(vprFraction(detail(req, car)));
                }
            }
            return list;
        });
        route("app/CarDetail/getInfo/*", req -> {
            JsonObject car = byId("cars", req.path.substring(req.path.lastIndexOf('/') + 1));
            return car == null ? obj("failed", "该车源已下架") : obj("success", vprFraction(detail(req, car)));
        });
        route("CarDetail/load_recommend_cars", req -> {
            // Other cars of the same series, and of a price within 20% of this one.
            double price = Double.parseDouble("0" + req.str("price").replaceAll("[^0-9.]", ""));
            JsonArray samePrice = new JsonArray();
            JsonArray sameSeries = new JsonArray();
            for (JsonObject car : cars(req)) {
                if (car.get("id").getAsString().equals(req.str("carId"))) {
                    continue;
                }
                if (car.get("series_id").getAsString().equals(req.str("series"))) {
                    sameSeries.add(detail(req, byId("cars", car.get("id").getAsString())));
                }
                if (Math.abs(car.get("price").getAsDouble() - price) <= price * 0.2) {
                    samePrice.add(detail(req, byId("cars", car.get("id").getAsString())));
                }
            }
            return obj("success", obj("price", samePrice, "series", sameSeries));
        });
        route("car/car_list_top_count", req -> {
            // Series, most first: for "new_car" the brand's series by their models, else by the cars for sale
            // of the brand and price range in the city and province.
            Map<String, Integer> counts = new LinkedHashMap<>();
            if ("new_car".equals(req.str("type"))) {
                for (JsonElement e : seedArray("models")) {
                    JsonObject[] chain = modelChain(e.getAsJsonObject().get("id").getAsString());
                    if (chain[2].get("id").getAsString().equals(req.str("brand"))) {
                        counts.merge(chain[1].get("id").getAsString(), 1, Integer::sum);
                    }
                }
            } else {
                double[] price = StartCalls.range(req.str("price"));
                for (JsonObject car : cars(req)) {
                    double p = car.get("price").getAsDouble();
                    if (StartCalls.matches(req, "brand", car, "brand_id") && StartCalls.matches(req, "city", car, "city")
                            && StartCalls.matches(req, "prov", car, "prov") && p >= price[0] && p <= price[1]) {
                        counts.merge(car.get("series_id").getAsString(), 1, Integer::sum);
                    }
                }
            }
            JsonArray list = new JsonArray();
            counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(c -> list.add(obj("seriesId", c.getKey(), "seriesName", byId("series", c.getKey()).get("name"),
                            "count", String.valueOf(c.getValue()))));
            return ok(list);
        });

        // ---- favourites
        route("favorite_authorized/add", req -> {
            JsonObject car = byId("cars", req.str("carId"));
            if (car == null) {
                return fail("该车源已下架");
            }
            List<JsonObject> favs = req.user().list("favorites");
            synchronized (favs) {
                if (find(favs, "id", req.str("carId")) == null) {
                    favs.add(obj("id", req.str("carId"), "comments", "", "add_time", StubServer.now()));
                }
            }
            return obj("status", true, "message", "收藏成功");
        });
        route("favorite_authorized/del", req -> {
            List<JsonObject> favs = req.user().list("favorites");
            synchronized (favs) {
                for (String id : req.str("carId").split(",")) {
                    favs.remove(find(favs, "id", id.trim()));
                }
            }
            return obj("status", true, "message", "已取消收藏");
        });
        route("favorite_authorized/add_comments", req -> {
            JsonObject fav = find(req.user().list("favorites"), "id", req.str("carId"));
            if (fav == null) {
                return fail("请先收藏该车源");
            }
            fav.addProperty("comments", req.str("comments"));
            return obj("status", true, "message", "备注已保存");
        });
        route("favorite_authorized/is_collected", req -> obj("status", true,
                "exist", find(req.user().list("favorites"), "id", req.str("carId")) != null ? "1" : "0"));
        route("favorite_authorized/list", CarCalls::favorites);

        // ---- new cars: favourite series, detail, 4S shop prices and price asks
        route("util/user_authorized/favor_series", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : new ArrayList<>(req.user().list("favor_series"))) {
                JsonObject s = byId("series", f.get("id").getAsString());
                JsonObject b = byId("brands", s.get("brand_id").getAsString());
                String[] range = priceRange(s.get("id").getAsString());
                list.add(obj("seriesId", s.get("id").getAsString(), "seriesName", s.get("name"), "brandId", b.get("id").getAsString(),
                        "brandName", b.get("name"), "seriesImage", req.base() + "/pic/series/" + s.get("id").getAsString() + ".png",
                        "priceRange", range[0] + "-" + range[1] + "万"));
            }
            return ok(StartCalls.page(req, list, "list").get("list"));
        });
        route("util/user_authorized/change_favor_series", req -> {
            List<JsonObject> favs = req.user().list("favor_series");
            synchronized (favs) {
                for (String id : req.str("series_id").split(",")) {
                    JsonObject old = find(favs, "id", id.trim());
                    if ("2".equals(req.str("op"))) {
                        favs.remove(old);
                    } else if (old == null && byId("series", id.trim()) != null) {
                        favs.add(obj("id", id.trim()));
                    }
                }
            }
            return ok(obj("count", favs.size()));
        });
        // The series block of a new-car search by series: its models' guide prices, the pages to ask its lowest price and
        // to see its models (with the asking city).
        route("util/series/series_info", req -> {
            JsonObject s = byId("series", req.str("series"));
            String[] range = s == null ? null : priceRange(s.get("id").getAsString());
            if (s == null || range[0].isEmpty()) {
                return fail("没有这个车系");
            }
            String id = s.get("id").getAsString();
            String query = "?series=" + id + "&city_id=" + req.str("city");
            return ok(obj("pic", req.base() + "/pic/series/" + id + ".png",
                    "name", byId("brands", s.get("brand_id").getAsString()).get("name").getAsString() + " " + s.get("name").getAsString(),
                    "subTitle", byId("levels", s.get("level").getAsString()).get("name").getAsString() + " · " + models(id).size() + "款车型在售",
                    "priceRange", (range[0].equals(range[1]) ? range[0] : range[0] + "-" + range[1]) + "万",
                    "lowPriceLink", req.url("/h5pages/new_car/ask_low_price" + query),
                    "modelLink", req.url("/h5pages/H5pages/newCarFloorPrice" + query)));
        });
        route("new_car/detail", CarCalls::newCarDetail);
        route("util/sale_shop/online_shop_list", req -> {
            JsonObject[] chain = modelChain(req.str("model"));
            JsonArray list = new JsonArray();
            for (JsonElement e : seedArray("dealers")) {
                JsonObject d = e.getAsJsonObject();
                if (chain[0] != null && d.get("city_id").getAsString().equals(req.str("city"))) {
                    list.add(obj("dealer_id", d.get("id").getAsString(), "dealer_name", d.get("name"), "dealer_address", d.get("address"),
                            "tel", d.get("tel"), "price", String.valueOf(lowestPrice(chain, req.integer("city", 0)))));
                }
            }
            return list;
        });
        route("util/Sale_shop/online_4s_shop_request_submit", req -> {
            JsonObject[] chain = modelChain(req.str("model"));
            if (chain[0] == null) {
                return fail("请选择车型");
            }
            StubServer.count("price_ask:" + req.str("dealer_id"));
            if (req.user() != null) {
                req.user().list("price_asks").add(obj("model_id", req.str("model"), "dealer_id", req.str("dealer_id"),
                        "city", req.str("city"), "type", req.str("type"), "add_time", StubServer.now()));
                UserCalls.message(req.user(), "buy", "询价已提交", chain[1].get("name").getAsString() + "的底价询问已发给商家，商家会尽快联系您。");
            }
            return ok(obj("lowest_price", String.valueOf(lowestPrice(chain, req.integer("city", 0)))));
        });

        // ---- subscriptions
        route("subscribe_authorized/add", CarCalls::subscribe);
        route("subscribe_authorized/update", CarCalls::subscribe);
        route("subscribe_authorized/list", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject sub : req.user().list("subscriptions")) {
                JsonObject copy = sub.deepCopy();
                copy.addProperty("has_new", cars(req).stream().anyMatch(c -> c.get("update_time").getAsString()
                        .compareTo(sub.get("add_time").getAsString()) > 0 && subMatches(sub, c)) ? 1 : 0);
                list.add(copy);
            }
            return list;
        });
        route("subscribe_authorized/del", req -> {
            List<JsonObject> subs = req.user().list("subscriptions");
            synchronized (subs) {
                for (String key : req.str("subKey").split(",")) {
                    subs.remove(find(subs, "sub_key", key.trim()));
                }
            }
            return obj("status", true, "message", "已删除订阅");
        });
    }

    // ------------------------------------------------------------------ catalogue

    /** Brands grouped by initial, with the hot brands; asked with unlimited=1, first a "#" group holding "不限品牌" (id 0). */
    private static Object brandList(StubServer.Req req) {
        Map<String, JsonArray> groups = new TreeMap<>();
        JsonArray hot = new JsonArray();
        if (req.str("unlimited").equals("1")) {
            groups.computeIfAbsent("#", k -> new JsonArray()).add(obj("id", 0, "name", "不限品牌"));
        }
        for (JsonElement e : seedArray("brands")) {
            JsonObject b = e.getAsJsonObject();
            groups.computeIfAbsent(b.get("initial").getAsString(), k -> new JsonArray())
                    .add(obj("id", b.get("id"), "name", b.get("name")));
            if (b.get("hot").getAsBoolean()) {
                hot.add(obj("brand", b.get("id"), "title", b.get("name")));
            }
        }
        JsonObject data = new JsonObject();
        groups.forEach(data::add);
        return obj("initial", groups.keySet(), "data", data, "hot_brand_list", hot);
    }

    /** The brand's series, grouped under the brand's name, with their models' price range. */
    private static Object seriesOfBrand(StubServer.Req req) {
        JsonObject brand = byId("brands", req.str("brand"));
        JsonArray list = new JsonArray();
        for (JsonElement e : seedArray("series")) {
            JsonObject s = e.getAsJsonObject();
            if (brand == null || !s.get("brand_id").getAsString().equals(brand.get("id").getAsString())) {
                continue;
            }
            String[] range = priceRange(s.get("id").getAsString());
            list.add(obj("id", s.get("id"), "name", s.get("name"), "price_range_low", range[0], "price_range_high", range[1],
                    "image", req.base() + "/pic/series/" + s.get("id").getAsString() + ".png", "stop_sale", "0"));
        }
        if (list.size() == 0) {
            return obj("keys", new JsonArray(), "data", "[]");
        }
        String key = brand.get("name").getAsString();
        JsonArray keys = new JsonArray();
        keys.add(key);
        return obj("keys", keys, "data", obj(key, list));
    }

    /** The series' models grouped by model year (newest first), with the gears and liters. */
    private static Object modelsOfSeries(StubServer.Req req) {
        JsonObject[] chain = null;
        Map<String, JsonArray> byYear = new TreeMap<>(Comparator.reverseOrder());
        Map<String, Map<String, JsonObject>> liters = new LinkedHashMap<>();
        int thisYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        for (JsonObject m : models(req.str("series"))) {
            chain = modelChain(m.get("id").getAsString());
            int year = m.get("year").getAsInt();
            byYear.computeIfAbsent(String.valueOf(year), k -> new JsonArray()).add(obj("id", m.get("id"),
                    "name", m.get("name"), "full_name", chain[2].get("name").getAsString() + " "
                            + chain[1].get("name").getAsString() + " " + m.get("name").getAsString(),
                    "price", m.get("price"), "liter", m.get("liter"), "gear_type", m.get("gear"),
                    "min_reg_year", year - 1, "max_reg_year", thisYear, "min_make_year", year - 1, "max_make_year", year + 1));
            liters.computeIfAbsent(m.get("gear").getAsString(), k -> new LinkedHashMap<>())
                    .put(m.get("liter").getAsString(), obj("name", m.get("liter"), "value", m.get("liter")));
        }
        if (chain == null) {
            return fail("没有这个车系");
        }
        JsonObject data = new JsonObject();
        byYear.forEach(data::add);
        JsonObject literJson = new JsonObject();
        liters.forEach((gear, l) -> literJson.add(gear, StubServer.GSON.toJsonTree(l.values())));
        return obj("keys", byYear.keySet(), "data", data, "gears", liters.keySet(), "liters", literJson);
    }

    /** The lowest and highest new price of the series' models ("" when it has none). */
    private static String[] priceRange(String seriesId) {
        double low = Double.MAX_VALUE;
        double high = 0;
        for (JsonObject m : models(seriesId)) {
            low = Math.min(low, m.get("price").getAsDouble());
            high = Math.max(high, m.get("price").getAsDouble());
        }
        return high == 0 ? new String[]{"", ""} : new String[]{String.valueOf(low), String.valueOf(high)};
    }

    static List<JsonObject> models(String seriesId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seedArray("models")) {
            if (e.getAsJsonObject().get("series_id").getAsString().equals(seriesId)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** Series (and brands) whose name contains the typed text (sent encoded twice). */
    private static Object fuzzy(StubServer.Req req) throws Exception {
        String text = URLDecoder.decode(req.str("string"), "UTF-8").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonElement e : seedArray("series")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject b = byId("brands", s.get("brand_id").getAsString());
            String title = b.get("name").getAsString() + " " + s.get("name").getAsString();
            if (!text.isEmpty() && title.toLowerCase(Locale.ROOT).contains(text)) {
                list.add(obj("brand", b.get("id").getAsString(), "series", s.get("id").getAsString(), "title", title,
                        "brand_name", b.get("name"), "series_name", s.get("name")));
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ used cars

    /** Every car for sale as the lists read it (StartCalls.carItem), plus the favourite list's keys. */
    static List<JsonObject> cars(StubServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seedArray("cars")) {
            JsonObject item = StartCalls.carItem(req, e.getAsJsonObject());
            item.addProperty("qa_flag", 0);
            item.addProperty("inspected", 0);
            item.addProperty("tag", "");
            item.addProperty("tag_bg_color", "");
            item.addProperty("car_status", "1");
            list.add(item);
        }
        return list;
    }

    /** A car's own page and the comparison read its vpr as a fraction (0.95); the car lists read a percent (95). */
    private static JsonObject vprFraction(JsonObject detail) {
        detail.addProperty("vpr", detail.get("vpr").getAsDouble() / 100);
        return detail;
    }

    /** A car's detail: the list item with the names, city and description the detail page reads. */
    static JsonObject detail(StubServer.Req req, JsonObject car) {
        JsonObject item = null;
        for (JsonObject c : cars(req)) {
            if (c.get("id").getAsString().equals(car.get("id").getAsString())) {
                item = c;
            }
        }
        JsonObject city = city(car.get("city_id").getAsInt());
        JsonObject dealer = car.has("dealer_id") ? byId("dealers", car.get("dealer_id").getAsString()) : null;
        item.add("title", item.get("model_name"));
        item.add("name", item.get("model_name"));
        item.add("cityName", item.get("city_name"));
        item.add("provName", city == null ? null : city.get("prov_name"));
        item.addProperty("reg_year", car.get("reg_date").getAsString().substring(0, 4));
        item.add("liter", modelChain(car.get("model_id").getAsString())[0].get("liter"));
        item.addProperty("car_desc", item.get("source_name").getAsString() + (dealer == null ? "" : "，" + dealer.get("name").getAsString()
                + "，" + dealer.get("address").getAsString()) + "，表显里程" + car.get("mile").getAsString() + "万公里");
        // The model's facts and its new price, as the detail page reads them (gear_type a code: 1 manual, 2 automatic).
        JsonObject model = modelChain(car.get("model_id").getAsString())[0];
        item.add("modelInfo", obj("year", model.get("year").getAsString(), "price", model.get("price").getAsString(),
                "gear_type", "手动".equals(model.get("gear").getAsString()) ? "1" : "2", "level", item.get("level"), "discharge_standard", "国六", "highlight_config", "",
                "min_reg_year", String.valueOf(model.get("year").getAsInt() - 1), "max_reg_year", String.valueOf(model.get("year").getAsInt() + 7)));
        item.add("newCarPriceBean", obj("price", model.get("price").getAsString(), "label_two_price", "", "label_two", ""));
        // The detail page shows the seller type as a label in its own colours.
        item.addProperty("seller_type", dealer == null ? "个人车主" : "认证车商");
        item.addProperty("seller_color_text", dealer == null ? "#3a8ee6" : "#ff6600");
        item.addProperty("seller_color_solid", dealer == null ? "#3a8ee6" : "#ff6600");
        JsonArray pics = new JsonArray();
        pics.add(item.get("pic_url"));
        item.add("picUrls", pics);
        item.addProperty("enable_contact", 1);
        item.addProperty("hideLoan", false);
        return item;
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        synchronized (list) {
            for (JsonObject o : list) {
                if (o.has(key) && o.get(key).getAsString().equals(value)) {
                    return o;
                }
            }
        }
        return null;
    }

    /** The user's favourite cars, sorted by the asked field (sort=field, order=asc|desc). */
    private static Object favorites(StubServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject fav : new ArrayList<>(req.user().list("favorites"))) {
            JsonObject car = byId("cars", fav.get("id").getAsString());
            if (car == null) {
                continue;
            }
            JsonObject c = StartCalls.carItem(req, car);
            list.add(obj("id", c.get("id"), "brand", c.get("brand_id"), "series", c.get("series_id"), "model", c.get("model_id"),
                    "vpr", c.get("vpr"), "price", c.get("price"), "pic_url", c.get("pic_url"), "mile", c.get("mile_age"),
                    "reg_date", c.get("register_date"), "city_name", c.get("city_name"), "title", c.get("model_name"),
                    "seller_type", c.get("seller_type"), "qa_flag", 0, "inspected", 0, "tag", "", "tag_bg_color", "",
                    "update_date", c.get("update_time"), "car_status", "1", "eval_price", c.get("eval_price"),
                    "comments", fav.get("comments"), "source_name", c.get("source_name"), "has_video", c.get("has_video"),
                    "register_date", c.get("register_date"), "mile_age", c.get("mile_age"), "update_time", c.get("update_time")));
        }
        String sort = req.str("sort");
        if (!sort.isEmpty() && !list.isEmpty() && list.get(0).has(sort)) {
            Comparator<JsonObject> cmp = sort.equals("register_date") || sort.equals("update_time")
                    ? Comparator.comparing(o -> o.get(sort).getAsString())
                    : Comparator.comparingDouble(o -> o.get(sort).getAsDouble());
            list.sort("desc".equalsIgnoreCase(req.str("order")) ? cmp.reversed() : cmp);
        }
        return obj("status", true, "data", list.isEmpty() ? (Object) "[]" : list);
    }

    // ------------------------------------------------------------------ new cars

    /** The lowest new-car offer of the model's series in the city, else 3% off the guide price. */
    private static double lowestPrice(JsonObject[] chain, int cityId) {
        double lowest = StubServer.round2(chain[0].get("price").getAsDouble() * 0.97);
        for (JsonElement e : seedArray("new_car_sales")) {
            JsonObject sale = e.getAsJsonObject();
            if (sale.get("model_id").getAsString().equals(chain[0].get("id").getAsString()) && sale.get("city_id").getAsInt() == cityId) {
                lowest = Math.min(lowest, sale.get("price").getAsDouble());
            }
        }
        return lowest;
    }

    /** A new car for sale with its model, guide price, discount and dealer contact. */
    private static Object newCarDetail(StubServer.Req req) {
        JsonObject sale = byId("new_car_sales", req.str("car_id"));
        if (sale == null) {
            return fail("该车源已下架");
        }
        JsonObject[] chain = modelChain(sale.get("model_id").getAsString());
        double guide = chain[0].get("price").getAsDouble();
        double price = sale.get("price").getAsDouble();
        String tel = "";
        for (JsonElement d : seedArray("dealers")) {
            if (d.getAsJsonObject().get("city_id").getAsInt() == sale.get("city_id").getAsInt()) {
                tel = d.getAsJsonObject().get("tel").getAsString();
            }
        }
        JsonObject city = city(sale.get("city_id").getAsInt());
        // Other offers of the same series, and of a price within 20% of this one.
        JsonArray sameSeries = new JsonArray();
        JsonArray samePrice = new JsonArray();
        for (JsonElement e : seedArray("new_car_sales")) {
            JsonObject other = e.getAsJsonObject();
            if (!other.get("id").equals(sale.get("id"))) {
                if (modelChain(other.get("model_id").getAsString())[1].get("id").equals(chain[1].get("id"))) {
                    sameSeries.add(StartCalls.newCarItem(req, other));
                }
                if (Math.abs(other.get("price").getAsDouble() - price) <= price * 0.2) {
                    samePrice.add(StartCalls.newCarItem(req, other));
                }
            }
        }
        String cityName = city == null ? "" : city.get("name").getAsString();
        return ok(obj("model_id", chain[0].get("id").getAsString(), "model_name", chain[2].get("name").getAsString() + " "
                        + chain[1].get("name").getAsString() + " " + chain[0].get("name").getAsString(),
                "car_info", obj("general_color", sale.get("color"), "location", cityName, "sale_locations", cityName),
                "recommend_series", sameSeries, "recommend_price", samePrice,
                "series_name", chain[1].get("name"), "price", String.valueOf(price), "car_price", String.valueOf(guide),
                "balance", String.valueOf(StubServer.round2(guide - price)), "publish_time", sale.get("publish_time"),
                "contact_mobile", tel, "status", "1", "notice_msg", "", "trend", guide > price ? "-1" : "0",
                "desc", sale.get("color").getAsString() + "，" + (city == null ? "" : city.get("name").getAsString() + "提车"),
                "highlight_config", "", "show_install", false));
    }

    // ------------------------------------------------------------------ subscriptions

    /** Saves the filter of the request as a subscription (update: the one with this id). */
    private static Object subscribe(StubServer.Req req) {
        List<JsonObject> subs = req.user().list("subscriptions");
        JsonObject old = req.str("id").isEmpty() ? null : find(subs, "id", req.str("id"));
        if (req.path.endsWith("update") && old == null) {
            return fail("没有这个订阅");
        }
        JsonObject[] chain = modelChain(req.str("model"));
        JsonObject brand = byId("brands", req.str("brand"));
        JsonObject series = byId("series", req.str("series"));
        JsonObject city = city(req.integer("city", 0));
        String id = old != null ? old.get("id").getAsString() : String.valueOf(StubServer.nextId());
        JsonObject sub = obj("id", id, "sub_key", "sub" + id, "brand_id", req.str("brand"), "series_id", req.str("series"),
                "model_id", req.str("model"), "car_price", req.str("price"), "car_age", req.str("year"),
                "car_liter", req.str("liter"), "prov_id", req.str("prov"), "city_id", req.str("city"),
                "seller_type", req.str("sellerType"), "gear_type", req.str("gear"), "engine_type", req.str("engine"),
                "ds", req.str("ds"), "level", req.str("level"), "car_mile", req.str("mile"), "color", req.str("color"),
                "car_source", req.str("carSource"), "fuel_type", req.str("fuel_type"), "maker_type", req.str("maker_type"),
                "ignore_cities", req.str("ignore_cities"), "body_type", req.str("bodyType"),
                "city_name", city == null ? "" : city.get("name").getAsString(),
                "prov_name", city == null ? "" : city.get("prov_name").getAsString(),
                "brand_name", brand == null ? "" : brand.get("name").getAsString(),
                "series_name", series == null ? "" : series.get("name").getAsString(),
                "model_name", chain[0] == null ? "" : chain[0].get("name").getAsString(),
                "add_time", StubServer.now());
        synchronized (subs) {
            if (old != null) {
                subs.set(subs.indexOf(old), sub);
            } else {
                subs.add(sub);
            }
        }
        return obj("status", true, "message", "订阅成功", "data", sub);
    }

    /** True when the car meets the subscription's city, brand, series and price. */
    private static boolean subMatches(JsonObject sub, JsonObject car) {
        String[][] pairs = {{"city_id", "city"}, {"brand_id", "brand_id"}, {"series_id", "series_id"}};
        for (String[] p : pairs) {
            String want = sub.get(p[0]).getAsString();
            if (!want.isEmpty() && !"0".equals(want) && !want.equals(car.get(p[1]).getAsString())) {
                return false;
            }
        }
        String[] price = sub.get("car_price").getAsString().split("-");
        double p = car.get("price").getAsDouble();
        try {
            return price.length < 2 || (p >= Double.parseDouble(price[0]) && (Double.parseDouble(price[1]) == 0
                    || p <= Double.parseDouble(price[1])));
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
