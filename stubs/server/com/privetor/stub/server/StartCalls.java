/*
 * Stand-in server calls (see StubServer) made by the app's start-up, splash screen and ads,
 * main tabs, home tab and SMS-code login: each answer is computed from the request, the seed data
 * and the users, devices and counters kept in memory.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.byId;
import static com.privetor.stub.server.StubServer.city;
import static com.privetor.stub.server.StubServer.count;
import static com.privetor.stub.server.StubServer.fail;
import static com.privetor.stub.server.StubServer.modelChain;
import static com.privetor.stub.server.StubServer.nativeLink;
import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.ok;
import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seed;
import static com.privetor.stub.server.StubServer.seedArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

final class StartCalls {

    private static final int CODE_MINUTES = 10;
    private static final Random RANDOM = new Random();

    private StartCalls() {
    }

    static void register() {
        // ---- start-up
        route("api/util/citySelector", req -> ok(cityJson()));
        route("util/city/district_list", req -> {
            JsonObject city = city(req.integer("city", -1));
            return city == null ? fail("没有这个城市") : ok(obj("list", city.get("districts")));
        });
        route("util/car/country", req -> {
            Set<String> countries = new LinkedHashSet<>();
            for (JsonElement b : seedArray("brands")) {
                countries.add(b.getAsJsonObject().get("country").getAsString());
            }
            return ok(obj("list", countries));
        });
        route("business/info", req -> {
            JsonElement msg = seed.getAsJsonObject("business_info").get(req.str("business_type"));
            return ok(obj("business_type", req.str("business_type"), "raise_price_msg", msg == null ? "" : msg));
        });
        route("common/is_app_check", req -> ok(obj("app_check", seed.get("app_check"))));
        route("api/app/online_params", req -> {
            JsonObject params = seed.getAsJsonObject("online_params").deepCopy();
            params.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            return ok(params);
        });
        route("util/device/register_device", StartCalls::registerDevice);
        route("home/role_list", req -> ok(seedArray("roles")));
        route("home/submit_role", StartCalls::submitRole);
        route("util/car/car_color", req -> seedArray("colors"));
        route("util/car/car_source", req -> seedArray("car_sources"));
        route("util/series/all_series_level", req -> seedArray("levels"));
        route("util/car/highlight_config", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : seedArray("highlights")) {
                list.add(obj("main", e.getAsJsonObject().get("name"), "attach", e.getAsJsonObject().get("id")));
            }
            return ok(list);
        });
        route("util/brand/hot_brand_list", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : seedArray("brands")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("hot").getAsBoolean()) {
                    list.add(obj("brand", b.get("id"), "title", b.get("name")));
                }
            }
            return list;
        });

        // ---- splash screen and ads
        route("api/advertise/api_sdk", StartCalls::adSlots);
        route("api/advertise", StartCalls::ads);
        route("api/advertise/monitor", req -> ok(obj("count",
                count("monitor:" + req.str("content_id") + ":" + req.str("link_type")))));
        route("api/advertise/counter", req -> ok(obj("count",
                count("counter:" + req.str("track_id") + ":" + req.str("ad_page") + ":" + req.str("action")))));
        route("activity", StartCalls::cover);

        // ---- main tabs: the activity pop-ups of the asking city (city 0 in the seed: every city)
        route("notify_activity/index", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : seedArray("notify_dialogs")) {
                JsonObject d = e.getAsJsonObject();
                int c = d.get("city_id").getAsInt();
                if (c == 0 || c == req.integer("city", 0)) {
                    JsonObject[] images = new JsonObject[2];
                    for (int i = 0; i < 2; i++) {
                        // A pop-up may come without a background picture.
                        if (!d.has(i == 0 ? "bg_image" : "content_image")) continue;
                        images[i] = d.getAsJsonObject(i == 0 ? "bg_image" : "content_image").deepCopy();
                        images[i].addProperty("image", req.url(images[i].get("image").getAsString()));
                    }
                    list.add(obj("title", d.get("title"), "content", d.get("content"), "link", nativeLink(d.get("route").getAsString()),
                            "need_login", d.get("need_login"), "bg_image", images[0], "content_image", images[1]));
                }
            }
            return ok(list);
        });

        // ---- the app's version check: the seed's latest release against the version sent; below its
        // oldest supported version the update is forced ("2"), below the latest it is optional ("1")
        route("api/app/version", req -> {
            JsonObject release = seed.getAsJsonObject("app_release");
            String sent = req.str("version");
            String status = older(sent, release.get("min_version").getAsString()) ? "2"
                    : older(sent, release.get("version").getAsString()) ? "1" : "0";
            return ok(obj("version", release.get("version"), "title", release.get("title"), "desc", release.get("desc"),
                    "update_url", req.url(release.get("update_url").getAsString()), "update_status", status));
        });

        // ---- home tab
        route("home/info", StartCalls::homeInfo);
        route("common/banners", StartCalls::banners);
        route("home/my_car", StartCalls::myCar);
        route("home/buy_car", StartCalls::newCarDeals);
        route("home/newcar_home", req -> ok(obj("buttons", buttons(req, "new_car_home"))));
        route("new_car/buttons", req -> ok(obj("quick_buy_car", priceButtons())));
        route("home/pick_car", StartCalls::complaintRank);
        route("home/recommend_articles", req -> {
            List<JsonObject> news = sorted(seedArray("news"), "visit_count", false);
            JsonArray list = new JsonArray();
            for (JsonObject n : news.subList(0, Math.min(news.size(), req.integer("page_size", 10)))) {
                list.add(obj("uuid", n.get("uuid"), "title", n.get("title"),
                        "cover_image", req.url(n.get("cover").getAsString()), "visit_count", n.get("visit_count").getAsString()));
            }
            return ok(list);
        });
        route("new_car/list", StartCalls::newCarList);
        route("new_car/config", req -> {
            // The choices of the new-car list's filter of this type: the price bands or the colours.
            JsonArray list = new JsonArray();
            if ("price".equals(req.str("type"))) {
                for (JsonElement e : priceButtons()) {
                    JsonObject b = e.getAsJsonObject();
                    list.add(obj("name", b.get("title"), "value", b.getAsJsonObject("condition").get("price")));
                }
            } else if ("color".equals(req.str("type"))) {
                for (JsonElement e : seedArray("colors")) {
                    list.add(obj("name", e, "value", e));
                }
            }
            return ok(obj(req.str("type"), list));
        });
        route("car/car_list", StartCalls::carList);

        // ---- SMS-code login
        route("util/verifycode/get", StartCalls::sendCode);
        route("util/user/login_by_code", StartCalls::loginByCode);
        route("util/user/loginByToken", req -> fail("一键登录不可用，请使用验证码登录"));
        route("util/user/user_log_out", req -> {
            StubServer.User user = req.user();
            if (user != null) {
                user.loggedIn = false;
            }
            return ok(obj("logged_out", user != null));
        });
        route("util/user_authorized/rebind_user_mobile", StartCalls::rebindMobile);
        route("sale_car/need_code", req -> ok(obj("need_code", req.user() == null ? 1 : 0)));
        route("subscribe_authorized/status", req -> {
            for (JsonObject sub : req.user().list("subscriptions")) {
                if (sub.get("id").getAsString().equals(req.str("id"))) {
                    return ok(obj("status", 1));
                }
            }
            return ok(obj("status", -1));
        });
    }

    // ------------------------------------------------------------------ start-up

    /** Whether the dotted version a is below b, part by part as numbers (a missing part counts 0). */
    static boolean older(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }

    /** Provinces by initial, each with its cities, in the shape of the app's bundled city file. */
    private static JsonObject cityJson() {
        Map<String, JsonArray> byInitial = new TreeMap<>();
        for (JsonElement e : seedArray("provinces")) {
            JsonObject p = e.getAsJsonObject();
            JsonArray cities = new JsonArray();
            for (JsonElement c : p.getAsJsonArray("cities")) {
                JsonObject city = c.getAsJsonObject();
                cities.add(obj("city_id", city.get("id"), "city_name", city.get("name"),
                        "initial", city.get("initial"), "all_plate_prefix", city.get("plate")));
            }
            String initial = p.get("initial").getAsString();
            if (!byInitial.containsKey(initial)) {
                byInitial.put(initial, new JsonArray());
            }
            byInitial.get(initial).add(obj("prov_id", p.get("id"), "prov_name", p.get("name"),
                    "initial", initial, "city_list", cities));
        }
        JsonObject provinces = new JsonObject();
        for (Map.Entry<String, JsonArray> e : byInitial.entrySet()) {
            provinces.add(e.getKey(), e.getValue());
        }
        return obj("initial", byInitial.keySet(), "provinces", provinces);
    }

    private static Object registerDevice(StubServer.Req req) {
        String deviceId = req.str("device_id");
        if (deviceId.isEmpty()) {
            return fail("缺少设备号");
        }
        JsonObject device = StubServer.GSON.toJsonTree(req.params).getAsJsonObject();
        synchronized (StubServer.class) {
            JsonObject old = StubServer.DEVICES.get(deviceId);
            device.addProperty("registered_at", old != null ? old.get("registered_at").getAsString() : StubServer.now());
            if (old != null && old.has("role")) {
                device.add("role", old.get("role"));
            }
            StubServer.DEVICES.put(deviceId, device);
        }
        return ok(obj("device_id", deviceId, "registered_at", device.get("registered_at")));
    }

    private static Object submitRole(StubServer.Req req) {
        int type = req.integer("type", 0);
        JsonObject role = null;
        for (JsonElement e : seedArray("roles")) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) {
                role = e.getAsJsonObject();
            }
        }
        if (role == null) {
            return fail("没有这个身份");
        }
        synchronized (StubServer.class) {
            String deviceId = req.str("device_id");
            JsonObject device = StubServer.DEVICES.get(deviceId);
            if (device == null && !deviceId.isEmpty()) {
                device = obj("device_id", deviceId, "registered_at", StubServer.now());
                StubServer.DEVICES.put(deviceId, device);
            }
            if (device != null) {
                device.add("role", role);
            }
        }
        StubServer.User user = req.user();
        if (user != null) {
            user.fields.add("role", role);
        }
        return ok(role);
    }

    // ------------------------------------------------------------------ splash screen and ads

    /** The ad slots: which channels each one tries, in order. */
    private static Object adSlots(StubServer.Req req) {
        JsonObject slots = new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("ad_slots").entrySet()) {
            JsonObject slot = e.getValue().getAsJsonObject();
            JsonArray channels = new JsonArray();
            for (JsonElement name : slot.getAsJsonArray("channels")) {
                channels.add(obj("name", name, "id", e.getKey() + "-" + name.getAsString()));
            }
            slots.add(e.getKey(), obj("show", slot.get("show"), "track_id", e.getKey(), "channel", channels,
                    "img_url", "", "click_url", ""));
        }
        return ok(slots);
    }

    /** The ads, taking turns: each request gets the next one first. */
    private static Object ads(StubServer.Req req) {
        JsonArray all = seedArray("ads");
        JsonArray data = new JsonArray();
        int first = all.size() == 0 ? 0 : count("advertise") % all.size();
        for (int i = 0; i < all.size(); i++) {
            JsonObject ad = all.get((first + i) % all.size()).getAsJsonObject();
            String id = ad.get("content_id").getAsString();
            String monitor = req.base() + "/api/advertise/monitor?content_id=" + id + "&link_type=";
            JsonArray clicks = new JsonArray();
            clicks.add(monitor + "2");
            JsonArray shows = new JsonArray();
            shows.add(monitor + "1");
            data.add(obj("content_id", id, "title", ad.get("title"), "image", req.url(ad.get("image").getAsString()),
                    "deep_link", nativeLink(ad.get("route").getAsString()), "landing_url", "",
                    "ad_source_mark", "广告", "click_Url_List", clicks, "impr_Url_List", shows));
        }
        return obj("code", "1", "msg", "ok", "data", data);
    }

    /** The splash cover of the city (or the one for every city). */
    private static Object cover(StubServer.Req req) {
        int cityId = req.integer("city", 0);
        JsonObject found = null;
        for (JsonElement e : seedArray("covers")) {
            int c = e.getAsJsonObject().get("city_id").getAsInt();
            if (c == cityId || (c == 0 && found == null)) {
                found = e.getAsJsonObject();
            }
        }
        if (found == null) {
            return fail("暂无活动");
        }
        JsonObject reply = obj("status", true, "cover", obj(
                "title", found.get("title"),
                "android_link", nativeLink(found.get("route").getAsString()),
                "tuiguang_not_4s", req.url(found.get("image").getAsString()),
                "ad_monitor_url", req.base() + "/api/advertise/monitor?content_id=cover-" + cityId + "&link_type=1"));
        return reply;
    }

    // ------------------------------------------------------------------ home tab

    private static JsonArray buttons(StubServer.Req req, String key) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonObject("home_buttons").getAsJsonArray(key)) {
            JsonObject b = e.getAsJsonObject();
            list.add(obj("title", b.get("title"), "link", nativeLink(b.get("route").getAsString()),
                    "icon", req.url(b.get("icon").getAsString()), "need_login", b.get("need_login")));
        }
        return list;
    }

    /** Filter buttons: the price bands and the hot brands, each with the car-list condition. */
    private static JsonArray priceButtons() {
        JsonArray list = new JsonArray();
        for (JsonElement e : seedArray("price_bands")) {
            int from = e.getAsJsonArray().get(0).getAsInt();
            int to = e.getAsJsonArray().get(1).getAsInt();
            String title = from == 0 ? to + "万以下" : from + "-" + to + "万";
            list.add(obj("title", title, "condition", obj("price", from + "-" + to)));
        }
        return list;
    }

    private static JsonArray brandButtons(StubServer.Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seedArray("brands")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("hot").getAsBoolean()) {
                list.add(obj("title", b.get("name"), "icon", req.base() + "/pic/brand_logo/" + b.get("id").getAsString() + ".png",
                        "condition", obj("brand", b.get("id").getAsString())));
            }
        }
        return list;
    }

    private static Object homeInfo(StubServer.Req req) {
        int cityId = req.integer("city", 0);
        JsonObject city = city(cityId);
        String cityName = city == null ? "全国" : city.get("name").getAsString();
        List<JsonObject> cars = new ArrayList<>();
        for (JsonElement e : seedArray("cars")) {
            if (city == null || e.getAsJsonObject().get("city_id").getAsInt() == cityId) {
                cars.add(carItem(req, e.getAsJsonObject()));
            }
        }
        cars.sort(Comparator.comparingDouble((JsonObject c) -> c.get("vpr").getAsDouble()).reversed());
        JsonArray recommend = new JsonArray();
        for (JsonObject c : cars.subList(0, Math.min(4, cars.size()))) {
            recommend.add(obj("id", c.get("id"), "pic_url", c.get("pic_url"), "series_name", c.get("series_name"),
                    "price", c.get("price")));
        }
        JsonArray buyButtons = priceButtons();
        buyButtons.addAll(brandButtons(req));

        JsonArray videos = seedArray("videos");
        List<JsonObject> latest = sorted(videos, "time", false);
        JsonObject video = obj("title", "视频看车", "link", nativeLink("video_list"),
                "sub_title_1", videos.size() + "个视频",
                "sub_title_2", latest.isEmpty() ? "" : latest.get(0).get("title").getAsString());

        JsonArray dealers = new JsonArray();
        for (JsonElement e : seedArray("dealers")) {
            JsonObject d = e.getAsJsonObject();
            if (city != null && d.get("city_id").getAsInt() != cityId) {
                continue;
            }
            JsonArray pics = new JsonArray();
            for (JsonElement c : seedArray("cars")) {
                JsonObject car = c.getAsJsonObject();
                if (car.has("dealer_id") && car.get("dealer_id").getAsInt() == d.get("id").getAsInt()) {
                    pics.add(req.base() + "/pic/car/" + car.get("id").getAsString() + ".jpg");
                }
            }
            dealers.add(obj("name", d.get("name"), "address", d.get("address"),
                    "head_img", req.base() + "/pic/dealer/" + d.get("id").getAsString() + ".png",
                    "link", "", "car_img", pics, "sale_car_count", String.valueOf(pics.size())));
        }

        JsonObject info = new JsonObject();
        info.add("top_button", obj("buttons", buttons(req, "top_button")));
        info.add("middle_button", obj("buttons", buttons(req, "middle_button")));
        info.add("buy_car_query", obj("title", "买车必查", "sub_title", "出险 · 维保 · 抵押",
                "buttons", buttons(req, "buy_car_query")));
        info.add("buy_car", obj("title", "好车推荐", "sub_title", cityName + "在售" + cars.size() + "辆",
                "buttons", buyButtons, "recommend_cars", obj("list", recommend), "car_count", String.valueOf(cars.size())));
        info.add("buy_new_car", obj("title", "新车底价", "sub_title", "全国" + seedArray("models").size() + "款车型",
                "brand_buttons", brandButtons(req), "filter_buttons", priceButtons(),
                "pick_cars", obj("title", "口碑榜", "sub_title", "按投诉数排行"),
                "buy_cars", obj("title", "降价榜", "sub_title", "按优惠金额排行"),
                "model_count", String.valueOf(seedArray("models").size())));
        info.add("app_check", seed.get("app_check"));
        info.add("video_car", video);
        info.add("promote_dealer", obj("dealer_list", dealers,
                "invest_info", obj("title", "商家入驻", "sub_title", "已有" + seedArray("dealers").size() + "家车商入驻", "link", "")));
        return ok(info);
    }

    /** Banners of the asked positions (comma separated; all when none) for the city. */
    private static Object banners(StubServer.Req req) {
        int cityId = req.integer("city", 0);
        List<String> positions = new ArrayList<>();
        for (String p : req.str("position").split(",")) {
            if (!p.trim().isEmpty()) {
                positions.add(p.trim());
            }
        }
        JsonObject data = new JsonObject();
        for (JsonElement e : seedArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            String position = b.get("position").getAsString();
            int c = b.get("city_id").getAsInt();
            if ((!positions.isEmpty() && !positions.contains(position)) || (c != 0 && c != cityId)) {
                continue;
            }
            if (!data.has(position)) {
                data.add(position, new JsonArray());
            }
            data.getAsJsonArray(position).add(obj("image_url", req.url(b.get("image").getAsString()),
                    "link", nativeLink(b.get("route").getAsString()), "need_login", b.get("need_login")));
        }
        return ok(data);
    }

    /** The user's car (as set on "my car"), with its value worked out now; null when none. */
    private static Object myCar(StubServer.Req req) {
        StubServer.User user = req.user();
        if (user == null) {
            return fail("请先登录");
        }
        JsonElement car = user.fields.get("my_car");
        if (car == null || !car.isJsonObject()) {
            return ok(JsonNull.INSTANCE);
        }
        JsonObject c = car.getAsJsonObject();
        JsonObject[] chain = modelChain(c.has("model_id") ? c.get("model_id").getAsString() : "");
        String evalPrice = "";
        if (chain[0] != null) {
            evalPrice = String.valueOf(StubServer.evalPrice(chain[0].get("price").getAsDouble(),
                    c.has("reg_date") ? c.get("reg_date").getAsString() : "",
                    c.has("mile") ? c.get("mile").getAsDouble() : 0,
                    c.has("city_id") ? c.get("city_id").getAsInt() : 0));
        }
        return ok(obj("series_name", chain[1] == null ? "" : chain[1].get("name"),
                "car_number", c.has("car_number") ? c.get("car_number") : new JsonPrimitive(""),
                "eval_price", evalPrice,
                "untreated_illegal_count", String.valueOf(user.list("illegal").size()),
                "illegal_query_list_link", nativeLink("illege_query")));
    }

    /** New cars for sale, by the discount off the model's guide price, largest first. */
    private static Object newCarDeals(StubServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seedArray("new_car_sales")) {
            JsonObject sale = e.getAsJsonObject();
            JsonObject[] chain = modelChain(sale.get("model_id").getAsString());
            double guide = chain[0].get("price").getAsDouble();
            double price = sale.get("price").getAsDouble();
            list.add(obj("car_id", sale.get("id"), "series_id", chain[1].get("id").getAsString(),
                    "series_name", chain[1].get("name"),
                    "series_img", req.base() + "/pic/series/" + chain[1].get("id").getAsString() + ".png",
                    "price", String.valueOf(price), "balance", String.valueOf(StubServer.round2(guide - price))));
        }
        list.sort(Comparator.comparingDouble((JsonObject o) -> o.get("balance").getAsDouble()).reversed());
        return ok(obj("list", list));
    }

    /** Series by their complaint count, most first. */
    private static Object complaintRank(StubServer.Req req) {
        List<JsonObject> series = sorted(seedArray("series"), "complaints", false);
        JsonArray ranks = new JsonArray();
        JsonArray rotate = new JsonArray();
        for (JsonObject s : series) {
            ranks.add(obj("series_id", s.get("id").getAsString(), "series_name", s.get("name"),
                    "series_img", req.base() + "/pic/series/" + s.get("id").getAsString() + ".png",
                    "complain_amount", s.get("complaints")));
            if (rotate.size() < 3) {
                rotate.add(s.get("name").getAsString() + "累计投诉" + s.get("complaints").getAsInt() + "起");
            }
        }
        return ok(obj("rotate", rotate, "rank_list", ranks, "show_more", obj("title", "查看完整榜单", "url", "")));
    }

    /** New cars for sale, filtered by brand, series and city ("0": any), colours (comma-separated; "0": any), price and title, 20 (page_size) a page. */
    private static Object newCarList(StubServer.Req req) {
        double[] price = range(req.str("price"));
        String title = req.str("search_title").toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seedArray("new_car_sales")) {
            JsonObject sale = e.getAsJsonObject();
            JsonObject[] chain = modelChain(sale.get("model_id").getAsString());
            JsonObject item = newCarItem(req, sale);
            String name = item.get("model_name").getAsString();
            double p = sale.get("price").getAsDouble();
            if ((!req.str("brand_id").isEmpty() && !"0".equals(req.str("brand_id"))
                    && !req.str("brand_id").equals(chain[2].get("id").getAsString()))
                    || (!req.str("series_id").isEmpty() && !"0".equals(req.str("series_id"))
                    && !req.str("series_id").equals(chain[1].get("id").getAsString()))
                    || (!req.str("city").isEmpty() && !"0".equals(req.str("city"))
                    && !req.str("city").equals(sale.get("city_id").getAsString()))
                    || (!req.str("color").isEmpty() && !"0".equals(req.str("color"))
                    && !Arrays.asList(req.str("color").split(",")).contains(sale.get("color").getAsString()))
                    || p < price[0] || p > price[1] || !name.toLowerCase(Locale.ROOT).contains(title)) {
                continue;
            }
            list.add(item);
        }
        return ok(page(req, list, "list"));
    }

    /** A new car for sale as the new-car lists read it. */
    static JsonObject newCarItem(StubServer.Req req, JsonObject sale) {
        JsonObject[] chain = modelChain(sale.get("model_id").getAsString());
        JsonObject city = city(sale.get("city_id").getAsInt());
        double p = sale.get("price").getAsDouble();
        double guide = chain[0].get("price").getAsDouble();
        return obj("stick", sale.get("stick"), "car_id", sale.get("id"),
                "car_pic", req.base() + "/pic/newcar/" + sale.get("id").getAsString() + ".jpg",
                "model_name", chain[2].get("name").getAsString() + " " + chain[1].get("name").getAsString() + " "
                        + chain[0].get("name").getAsString(), "color_info", sale.get("color"),
                "location_info", city == null ? "" : city.get("name"),
                "price", String.valueOf(p), "balance", String.valueOf(StubServer.round2(guide - p)),
                "car_price", String.valueOf(guide), "publish_time", sale.get("publish_time"),
                "trend", guide > p ? "-1" : "0", "has_video", "0");
    }

    /** A car for sale as the car lists read it, with its value and value-for-money worked out. */
    static JsonObject carItem(StubServer.Req req, JsonObject car) {
        JsonObject[] chain = modelChain(car.get("model_id").getAsString());
        int cityId = car.get("city_id").getAsInt();
        JsonObject city = city(cityId);
        double price = car.get("price").getAsDouble();
        double eval = StubServer.evalPrice(chain[0].get("price").getAsDouble(), car.get("reg_date").getAsString(),
                car.get("mile").getAsDouble(), cityId);
        String source = car.get("source").getAsString();
        String sourceName = "";
        for (JsonElement s : seedArray("car_sources")) {
            if (s.getAsJsonObject().get("car_source").getAsString().equals(source)) {
                sourceName = s.getAsJsonObject().get("source_name").getAsString();
            }
        }
        return obj("id", car.get("id").getAsString(), "brand_id", chain[2].get("id").getAsString(),
                "series_id", chain[1].get("id").getAsString(), "model_id", chain[0].get("id").getAsString(),
                "brand_name", chain[2].get("name"), "series_name", chain[1].get("name"),
                "model_name", chain[2].get("name").getAsString() + " " + chain[1].get("name").getAsString() + " "
                        + chain[0].get("name").getAsString(),
                "city", String.valueOf(cityId), "city_name", city == null ? "" : city.get("name"),
                "prov", city == null ? "" : city.get("prov_id").getAsString(),
                "price", String.valueOf(price), "eval_price", String.valueOf(eval),
                "vpr", String.valueOf(Math.round(eval / price * 100)),
                "mile_age", String.valueOf(car.get("mile").getAsDouble()), "register_date", car.get("reg_date"),
                "pic_url", req.base() + "/pic/car/" + car.get("id").getAsString() + ".jpg",
                "tel", car.get("tel"), "update_time", car.get("update_time"), "color", car.get("color"),
                "car_source", source, "source_name", sourceName,
                "seller_type", "dealer".equals(source) ? 2 : 1, "level", chain[1].get("level").getAsString(),
                "gear", chain[0].get("gear"), "has_video", car.get("has_video"), "stick", false, "url", "", "car_status", "1");
    }

    /** Cars for sale, filtered and sorted by the request's parameters, 20 a page. */
    static Object carList(StubServer.Req req) {
        double[] price = range(req.str("price"));
        double[] mile = range(req.str("mile"));
        double[] age = range(req.str("year"));
        String title = req.str("search_title").toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seedArray("cars")) {
            JsonObject car = e.getAsJsonObject();
            JsonObject item = carItem(req, car);
            double years = StubServer.ageMonths(car.get("reg_date").getAsString()) / 12.0;
            boolean highlight = req.str("highlightConfig").isEmpty()
                    || car.getAsJsonArray("highlights").contains(new JsonPrimitive(req.str("highlightConfig")));
            if (!matches(req, "city", item, "city") || !matches(req, "prov", item, "prov")
                    || !matches(req, "brand", item, "brand_id") || !matches(req, "series", item, "series_id")
                    || !matches(req, "level", item, "level") || !matches(req, "color", item, "color")
                    || !matches(req, "carSource", item, "car_source") || !matches(req, "sellerType", item, "seller_type")
                    || !matches(req, "gear", item, "gear") || !highlight
                    || !item.get("model_name").getAsString().toLowerCase(Locale.ROOT).contains(title)
                    || !within(item.get("price").getAsDouble(), price) || !within(car.get("mile").getAsDouble(), mile)
                    || !within(years, age)) {
                continue;
            }
            list.add(item);
        }
        String order = req.str("order", "update_time");
        boolean asc = "1".equals(req.str("asc")) || "asc".equalsIgnoreCase(req.str("asc"));
        if (!req.str("vprSort").isEmpty()) {
            order = "vpr";
            asc = "asc".equalsIgnoreCase(req.str("vprSort"));
        }
        // The lists' sort menu: one of these keys, valued asc or desc.
        for (String[] sort : new String[][]{{"priceSort", "price"}, {"mileSort", "mile"}, {"regDateSort", "reg"}, {"postDateSort", "update"}}) {
            if (!req.str(sort[0]).isEmpty()) {
                order = sort[1];
                asc = "asc".equalsIgnoreCase(req.str(sort[0]));
            }
        }
        final String key = order.startsWith("mile") ? "mile_age" : order.startsWith("year") || order.startsWith("reg")
                ? "register_date" : order.startsWith("price") || order.equals("vpr") ? order : "update_time";
        Comparator<JsonObject> cmp = key.equals("price") || key.equals("vpr") || key.equals("mile_age")
                ? Comparator.comparingDouble(o -> o.get(key).getAsDouble())
                : Comparator.comparing(o -> o.get(key).getAsString());
        list.sort(asc ? cmp : cmp.reversed());
        return ok(page(req, list, "list"));
    }

    /** True when the request has no (or a "0") value for the parameter, or the item's value equals it. */
    static boolean matches(StubServer.Req req, String param, JsonObject item, String field) {
        String want = req.str(param);
        return want.isEmpty() || "0".equals(want) || want.equals(item.get(field).getAsString());
    }

    /** "a-b" as {a, b}; a missing or 0 upper bound means none. */
    static double[] range(String text) {
        double[] r = {0, Double.MAX_VALUE};
        String[] parts = text.split("-");
        try {
            if (parts.length > 0 && !parts[0].trim().isEmpty()) {
                r[0] = Double.parseDouble(parts[0].trim());
            }
            if (parts.length > 1 && !parts[1].trim().isEmpty() && Double.parseDouble(parts[1].trim()) > 0) {
                r[1] = Double.parseDouble(parts[1].trim());
            }
        } catch (NumberFormatException e) {
            return new double[]{0, Double.MAX_VALUE};
        }
        return r;
    }

    private static boolean within(double v, double[] range) {
        return v >= range[0] && v <= range[1];
    }

    /** One page (page, page_size) of the list, with the page count as max_page_id. */
    static JsonObject page(StubServer.Req req, List<JsonObject> all, String key) {
        int size = Math.max(1, req.integer("page_size", 20));
        int page = Math.max(1, req.integer("page", 1));
        int from = Math.min(all.size(), (page - 1) * size);
        JsonArray list = new JsonArray();
        for (JsonObject o : all.subList(from, Math.min(all.size(), from + size))) {
            list.add(o);
        }
        return obj(key, list, "total", all.size(), "page", page,
                "max_page_id", String.valueOf((all.size() + size - 1) / size));
    }

    private static List<JsonObject> sorted(JsonArray array, String field, boolean asc) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        Comparator<JsonObject> cmp = Comparator.comparing(o -> o.get(field).getAsString(),
                Comparator.comparing((String s) -> s.length()).thenComparing(s -> s));
        list.sort(asc ? cmp : cmp.reversed());
        return list;
    }

    // ------------------------------------------------------------------ SMS-code login

    private static boolean isMobile(String tel) {
        return tel.matches("1\\d{10}");
    }

    /** Sends (here: prints to the server log) a 4-digit code for the phone number. */
    private static Object sendCode(StubServer.Req req) {
        String tel = req.str("tel");
        if (!isMobile(tel)) {
            return fail("请输入正确的手机号");
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        synchronized (StubServer.class) {
            StubServer.CODES.put(tel, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_MINUTES * 60000L)});
        }
        StubServer.log("SMS code for " + tel + ": " + code + ("2".equals(req.str("type")) ? " (voice)" : ""));
        return ok(obj("tel", tel, "expire_minutes", CODE_MINUTES));
    }

    /** Checks and uses up the code last sent to the number; null when it is right. */
    static String useCode(String tel, String code) {
        synchronized (StubServer.class) {
            String[] sent = StubServer.CODES.get(tel);
            if (sent == null || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
                return "请先获取验证码";
            }
            if (!sent[0].equals(code)) {
                return "验证码错误";
            }
            StubServer.CODES.remove(tel);
            return null;
        }
    }

    private static Object loginByCode(StubServer.Req req) {
        String tel = req.str("tel");
        String error = isMobile(tel) ? useCode(tel, req.str("code")) : "请输入正确的手机号";
        if (error != null) {
            return fail(error);
        }
        StubServer.User user = StubServer.userByTel(tel, true);
        user.loggedIn = true;
        if (!req.str("city_id").isEmpty()) {
            user.fields.addProperty("city_id", req.str("city_id"));
            user.fields.addProperty("prov_id", req.str("prov_id"));
        }
        req.setCookie("sid=" + user.sid + "; Path=/");
        JsonObject data = obj("user_id", user.id, "zhuge_id", user.zhugeId, "common_id", user.commonId,
                "user_mobile", user.tel);
        JsonObject reply = ok(data);
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            reply.add(e.getKey(), e.getValue());
        }
        return reply;
    }

    private static Object rebindMobile(StubServer.Req req) {
        String newTel = req.str("new_tel");
        String error = isMobile(newTel) ? useCode(newTel, req.str("code")) : "请输入正确的手机号";
        if (error == null && StubServer.userByTel(newTel, false) != null) {
            error = "该手机号已绑定其他账号";
        }
        if (error != null) {
            return fail(error);
        }
        StubServer.User user = req.user();
        synchronized (StubServer.class) {
            StubServer.USERS.remove(user.tel);
            user.tel = newTel;
            StubServer.USERS.put(newTel, user);
        }
        return ok(obj("user_id", user.id, "zhuge_id", user.zhugeId, "common_id", user.commonId, "user_mobile", newTel));
    }
}
