/*
 * Stand-in server calls (see StubServer) of the valuation pages (valuation counter, car use
 * types, valuation clicks), the VIN pages, the oil price page and the residual-value and sales
 * rankings. Answers are worked out from the request, the seed ("oil_prices", "car_use_types",
 * "eval_stats", "pricing_condition_levels", "used_car_sales") and the counters kept here.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.fail;
import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.ok;
import static com.privetor.stub.server.StubServer.round2;
import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seed;
import static com.privetor.stub.server.StubServer.seedArray;

import com.google.gson.JsonObject;

import java.util.Map;

final class ValuationCalls {

    private ValuationCalls() {
    }

    static void register() {
        // The counter of valuations on the valuation tab: the seed's base plus those made here.
        route("home/total_eval", req -> {
            JsonObject stats = seed.getAsJsonObject("eval_stats");
            return obj("status", true, "count", stats.get("base_count").getAsLong()
                    + StubServer.COUNTERS.getOrDefault("eval", 0), "rate", stats.get("market_share").getAsString());
        });
        route("common/car_use_types", req -> ok(seedArray("car_use_types")));
        route("util/sta_favor_car_eval_click/add_click", req -> ok(obj("series_id", req.str("series_id"),
                "count", StubServer.count("eval_click:" + req.str("series_id")))));
        route("util/car/buy_car_eval_push", req -> ok(obj("series", req.str("series"),
                "count", StubServer.count("buy_eval:" + req.str("series")))));

        // ---- VIN: the make from the manufacturer code (first three characters), model year from the 10th
        route("util/eval/check_vin", req -> {
            String vin = req.str("vin").toUpperCase(java.util.Locale.ROOT);
            JsonObject brand = brandOfVin(vin);
            if (!vin.matches("[A-HJ-NPR-Z0-9]{17}")) {
                return fail("请输入正确的17位车架号");
            }
            return brand == null ? fail("暂不支持该品牌的车架号") : ok(obj("vin", vin, "brand_id", brand.get("id").getAsString(),
                    "brand_name", brand.get("name"), "model_year", modelYear(vin)));
        });

        // ---- residual value: what a series' newest model keeps of its new price after n years
        route("util/series/hot_series_residual", req -> {
            java.util.List<JsonObject> list = new java.util.ArrayList<>();
            for (com.google.gson.JsonElement e : seedArray("series")) {
                JsonObject series = e.getAsJsonObject();
                list.add(obj("brand_id", series.get("brand_id").getAsString(), "series_id", series.get("id").getAsString(),
                        "series_name", series.get("name"), "series_5years_residual", percent(residual(series, 5, 0))));
            }
            list.sort((a, b) -> Double.compare(Double.parseDouble(b.get("series_5years_residual").getAsString().replace("%", "")),
                    Double.parseDouble(a.get("series_5years_residual").getAsString().replace("%", ""))));
            return ok(list.subList(0, Math.min(5, list.size())));
        });
        route("util/series/query_residual", req -> {
            JsonObject series = StubServer.byId("series", req.str("series_id"));
            if (series == null || !series.get("brand_id").getAsString().equals(req.str("brand_id"))) {
                return fail("请选择品牌车系");
            }
            JsonObject city = StubServer.city(req.integer("city_id", 0));
            com.google.gson.JsonArray years = new com.google.gson.JsonArray();
            for (int n = 1; n <= 5; n++) {
                years.add(obj("year", n, "residual", percent(residual(series, n, req.integer("city_id", 0)))));
            }
            return ok(obj("brand_name", StubServer.byId("brands", series.get("brand_id").getAsString()).get("name"),
                    "series_id", series.get("id").getAsString(), "series_name", series.get("name"),
                    "city_name", city == null ? "全国" : city.get("name").getAsString(), "residual_list", years));
        });

        // ---- rankings: the used cars sold in a province by brand and by series, and the series keeping most value
        route("Used_car_rank/hot_brand_sale_rank", req -> saleRank(req, true));
        route("Used_car_rank/hot_series_sale_rank", req -> saleRank(req, false));
        route("Used_car_rank/series_residual_rank", req -> {
            int cityId = 0;
            for (com.google.gson.JsonElement p : seedArray("provinces")) {
                if (p.getAsJsonObject().get("id").getAsString().equals(req.str("prov_id"))) {
                    cityId = p.getAsJsonObject().getAsJsonArray("cities").get(0).getAsJsonObject().get("id").getAsInt();
                }
            }
            java.util.List<JsonObject> list = new java.util.ArrayList<>();
            for (com.google.gson.JsonElement e : seedArray("series")) {
                JsonObject series = e.getAsJsonObject();
                if (!req.str("car_level").isEmpty() && !req.str("car_level").equals(series.get("level").getAsString())) {
                    continue;
                }
                com.google.gson.JsonArray years = new com.google.gson.JsonArray();
                for (int n = 1; n <= 5; n++) {
                    years.add(obj("residual_rate", percent(residual(series, n, cityId))));
                }
                JsonObject brand = StubServer.byId("brands", series.get("brand_id").getAsString());
                list.add(obj("brand_id", brand.get("id").getAsString(), "brand_name", brand.get("name"),
                        "series_id", series.get("id").getAsString(), "series_name", series.get("name"), "data", years));
            }
            list.sort(java.util.Comparator.comparingDouble((JsonObject o) -> -Double.parseDouble(o.getAsJsonArray("data")
                    .get(4).getAsJsonObject().get("residual_rate").getAsString().replace("%", ""))));
            return list.subList(0, Math.min(req.integer("rank_length", 10), list.size()));
        });

        // ---- photo valuation: the series told from the picture, then its models' values in the city
        route("car/carclassify", req -> {
            byte[] picture;
            try {
                picture = java.util.Base64.getMimeDecoder().decode(req.str("car_image"));
            } catch (IllegalArgumentException e) {
                picture = new byte[0];
            }
            if (picture.length < 8) {
                return fail("未识别到车辆，请重新拍摄");
            }
            // No recognition here: the picture's bytes pick one of the seed series, the same one each time.
            com.google.gson.JsonArray all = seedArray("series");
            JsonObject series = all.get(Math.floorMod(java.util.Arrays.hashCode(picture), all.size())).getAsJsonObject();
            JsonObject brand = StubServer.byId("brands", series.get("brand_id").getAsString());
            return ok(obj("brand_id", brand.get("id").getAsString(), "brand_name", brand.get("name"),
                    "series_id", series.get("id").getAsString(), "series_name", series.get("name"), "model_year", ""));
        });
        route("car/car_identify_eval", ValuationCalls::identifyEval);

        // ---- the accurate-pricing report: only for a car sheet whose pricing order is paid
        route("util/eval_authorized/generateBaseEvalPriceByJson", req -> {
            String text = req.str("params");
            JsonObject sheet = text.startsWith("{") ? com.google.gson.JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            sheet.remove("tel");
            for (JsonObject o : OrderCalls.orders(req.user(), "pricing")) {
                if (o.get("params").equals(sheet) && o.get("paid").getAsBoolean()) {
                    return pricingReport(o, sheet);
                }
            }
            return fail("请先支付精准定价订单");
        });

        // ---- manual VIN check-up: an unpaid order for the four photos, at the price of its type in the seed
        route("api/inception/order_authorized/vin_manual_verify_order_create", req -> {
            for (String pic : new String[]{"licence_pic", "register_pic", "console_pic", "front_pic"}) {
                if (!req.str(pic).startsWith("http")) {
                    return fail("请上传完整的照片");
                }
            }
            JsonObject type = seed.getAsJsonObject("order_types").getAsJsonObject("vin_manual");
            JsonObject order = obj("order_id", "M" + (100000 + StubServer.nextId()), "type", "vin_manual", "title", type.get("name"),
                    "price", type.get("price"), "vin_order_id", req.str("vin_order_id"), "paid", false, "status", "0",
                    "pay_status", "待支付", "params", obj("licence_pic", req.str("licence_pic"), "register_pic", req.str("register_pic"),
                            "console_pic", req.str("console_pic"), "front_pic", req.str("front_pic")),
                    "vin", "", "model_name", "", "add_time", StubServer.now(), "update_time", StubServer.now());
            req.user().list("orders").add(order);
            return ok(obj("orderId", order.get("order_id"), "price", order.get("price")));
        });

        // ---- oil prices: each grade's national price plus the province's difference
        route("oil/get_oil_by_prov", req -> {
            JsonObject oil = seed.getAsJsonObject("oil_prices");
            String prov = req.str("prov_name");
            if (!oil.getAsJsonObject("prov_diff").has(prov)) {
                return fail("暂无" + prov + "的油价");
            }
            double diff = oil.getAsJsonObject("prov_diff").get(prov).getAsDouble();
            JsonObject prices = new JsonObject();
            for (Map.Entry<String, com.google.gson.JsonElement> e : oil.getAsJsonObject("grades").entrySet()) {
                prices.addProperty(e.getKey(), String.format(java.util.Locale.ROOT, "%.2f", round2(e.getValue().getAsDouble() + diff)));
            }
            return obj("status", true, "update_time", oil.get("update_time"), "data", prices);
        });
    }

    /** The report of a paid pricing order: the car's value bought from (c2b) and sold to (b2c) a dealer. */
    private static Object pricingReport(JsonObject order, JsonObject sheet) {
        JsonObject[] chain = StubServer.modelChain(sheet.get("model").getAsString());
        if (chain[0] == null) {
            return fail("没有这个车型");
        }
        String reg = sheet.get("reg_date").getAsString();
        double mile = Double.parseDouble("0" + sheet.get("mile").getAsString());
        int cityId = sheet.has("city") ? sheet.get("city").getAsInt() : 0;
        double eval = StubServer.evalPrice(chain[0].get("price").getAsDouble(), reg, mile, cityId);
        double c2b = round2(eval * 0.9);
        double b2c = round2(eval * 1.06);
        String[] ym = (reg + "-1").split("-");
        JsonObject city = StubServer.city(cityId);
        JsonObject model = chain[0];
        JsonObject report = obj("city", String.valueOf(cityId), "city_name", city == null ? "" : city.get("name").getAsString(),
                "prov", sheet.has("prov") ? sheet.get("prov").getAsString() : "", "mile", sheet.get("mile").getAsString(),
                "reg_year", ym[0], "reg_month", ym[1], "color", sheet.has("color") ? sheet.get("color").getAsString() : "",
                "make_date", sheet.has("make_date") ? sheet.get("make_date").getAsString() : "",
                "transferTimes", sheet.has("transfer_times") ? sheet.get("transfer_times").getAsString() : "",
                "c2b_price", c2b, "b2c_price", b2c, "low_c2b_price", round2(c2b * 0.95), "high_c2b_price", round2(c2b * 1.05),
                "low_b2c_price", round2(b2c * 0.95), "high_b2c_price", round2(b2c * 1.05),
                "new_car_price_tip", "新车指导价" + model.get("price").getAsString() + "万", "reg_date_tip", "上牌" + reg,
                "mile_tip", "行驶" + sheet.get("mile").getAsString() + "万公里", "transfer_times_tip", "", "color_tip", "",
                "hot_level_tip", "", "report_time", order.get("add_time"), "stock", new com.google.gson.JsonArray(),
                "share_url", "", "share_title", "", "share_img", "", "share_text", "", "tip", "", "log_id", order.get("order_id"),
                "modelInfo", obj("id", model.get("id").getAsString(), "name", model.get("name"), "bid", chain[2].get("id").getAsString(),
                        "sid", chain[1].get("id").getAsString(), "sname", chain[1].get("name"), "brand_name", chain[2].get("name"),
                        "year", model.get("year").getAsString(), "price", model.get("price").getAsString(),
                        "min_reg_year", String.valueOf(model.get("year").getAsInt() - 1),
                        "max_reg_year", String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR))));
        // The sheet's condition grades (level_a .. level_d) by name, each with what it means ("" for none).
        for (String[] k : new String[][]{{"surface", "surface"}, {"interior", "interior"}, {"work_state", "workState"}}) {
            JsonObject level = seed.getAsJsonObject("pricing_condition_levels").getAsJsonObject(sheet.has(k[0]) ? sheet.get(k[0]).getAsString() : "");
            report.addProperty(k[1], level == null ? "" : level.get("name").getAsString());
            report.addProperty(k[0] + "_tip", level == null ? "" : level.get(k[0]).getAsString());
        }
        return ok(report);
    }

    /** The models of the identified series by year, each valued at 3 years and 4.5 (10k) km in the city. */
    private static Object identifyEval(StubServer.Req req) {
        JsonObject series = StubServer.byId("series", req.str("series_id"));
        if (series == null) {
            return fail("没有这个车系");
        }
        int cityId = req.integer("city_id", 0);
        java.util.Map<String, java.util.List<JsonObject>> byYear = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
        double low = Double.MAX_VALUE;
        double high = 0;
        double newLow = Double.MAX_VALUE;
        double newHigh = 0;
        java.util.Calendar reg = java.util.Calendar.getInstance();
        reg.add(java.util.Calendar.YEAR, -3);
        String regDate = new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.ROOT).format(reg.getTime());
        for (com.google.gson.JsonElement e : seedArray("models")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("series_id").getAsInt() != series.get("id").getAsInt()) {
                continue;
            }
            double price = m.get("price").getAsDouble();
            double value = StubServer.evalPrice(price, regDate, 4.5, cityId);
            low = Math.min(low, value);
            high = Math.max(high, value);
            newLow = Math.min(newLow, price);
            newHigh = Math.max(newHigh, price);
            byYear.computeIfAbsent(m.get("year").getAsString(), y -> new java.util.ArrayList<>()).add(obj("brand_id",
                    series.get("brand_id").getAsString(), "series_id", series.get("id").getAsString(), "model_id", m.get("id").getAsString(),
                    "model_name", m.get("name"), "new_car_price", m.get("price").getAsString() + "万", "mile_age", "4.5",
                    "reg_date", regDate, "min_reg_year", String.valueOf(m.get("year").getAsInt() - 1),
                    "max_reg_year", String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR))));
        }
        if (byYear.isEmpty()) {
            return fail("该车系暂无车型");
        }
        com.google.gson.JsonArray dealerPrices = new com.google.gson.JsonArray();
        for (String mile : new String[]{"3", "4.5", "6"}) {
            double factor = 1 - 0.02 * (Double.parseDouble(mile) - 4.5);
            dealerPrices.add(obj("mile_age", mile, "dealer_price_range", range(low * factor, high * factor)));
        }
        return ok(obj("brand_id", series.get("brand_id").getAsString(), "series_id", series.get("id").getAsString(),
                "model_year", req.str("model_year"), "model_years", new java.util.ArrayList<>(byYear.keySet()), "model_list", byYear,
                "price_info", obj("default_dealer_price_range", dealerPrices.get(1), "new_car_price_range", range(newLow, newHigh),
                        "dealer_price_list", dealerPrices),
                "4s_info", obj("show", 0, "max_price_off", "")));
    }

    private static String range(double low, double high) {
        return String.format(java.util.Locale.ROOT, low == high ? "%.2f万" : "%.2f-%.2f万", round2(low), round2(high));
    }

    /**
     * The share of its new price that the series' newest model keeps after the years (15k km a
     * year), less 0.1% for each complaint about the series.
     */
    static double residual(JsonObject series, int years, int cityId) {
        JsonObject newest = null;
        for (com.google.gson.JsonElement e : seedArray("models")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("series_id").getAsInt() == series.get("id").getAsInt()
                    && (newest == null || m.get("year").getAsInt() > newest.get("year").getAsInt())) {
                newest = m;
            }
        }
        if (newest == null) {
            return 0;
        }
        java.util.Calendar reg = java.util.Calendar.getInstance();
        reg.add(java.util.Calendar.YEAR, -years);
        String regDate = new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.ROOT).format(reg.getTime());
        double price = newest.get("price").getAsDouble();
        return StubServer.evalPrice(price, regDate, 1.5 * years, cityId) / price * (1 - series.get("complaints").getAsInt() / 1000.0);
    }

    /** The seed's used-car sales of the asked province ("used_car_sales"), summed by brand or by series, most first. */
    private static com.google.gson.JsonArray saleRank(StubServer.Req req, boolean byBrand) {
        Map<String, JsonObject> rows = new java.util.LinkedHashMap<>();
        Map<String, Integer> sold = new java.util.HashMap<>();
        for (com.google.gson.JsonElement e : seedArray("used_car_sales")) {
            JsonObject sale = e.getAsJsonObject();
            if (sale.get("prov_id").getAsString().equals(req.str("prov_id"))) {
                JsonObject series = StubServer.byId("series", sale.get("series_id").getAsString());
                JsonObject brand = StubServer.byId("brands", series.get("brand_id").getAsString());
                JsonObject row = obj("brand_id", brand.get("id").getAsString(), "brand_name", brand.get("name"));
                if (!byBrand) {
                    row.addProperty("series_id", series.get("id").getAsString());
                    row.add("series_name", series.get("name"));
                }
                rows.put(row.toString(), row);
                sold.merge(row.toString(), sale.get("count").getAsInt(), Integer::sum);
            }
        }
        java.util.List<String> keys = new java.util.ArrayList<>(rows.keySet());
        keys.sort((a, b) -> sold.get(b) - sold.get(a));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (String key : keys.subList(0, Math.min(req.integer("rank_length", 10), keys.size()))) {
            list.add(rows.get(key));
        }
        return list;
    }

    static String percent(double share) {
        return String.format(java.util.Locale.ROOT, "%.1f%%", share * 100);
    }

    /** The seed brand of the VIN's manufacturer code ("vin_wmi"), or null. */
    static JsonObject brandOfVin(String vin) {
        JsonObject wmi = seed.getAsJsonObject("vin_wmi");
        return vin.length() < 3 || !wmi.has(vin.substring(0, 3)) ? null : StubServer.byId("brands", wmi.get(vin.substring(0, 3)).getAsString());
    }

    /** The model year of the VIN's 10th character (2010 = A ... 2030 = Y, no I, O, Q, U, Z), or 0. */
    static int modelYear(String vin) {
        int i = vin.length() < 10 ? -1 : "ABCDEFGHJKLMNPRSTVWXY".indexOf(vin.charAt(9));
        return i < 0 ? 0 : 2010 + i;
    }
}
