/*
 * Stand-in server calls (see StubServer) of the valuation jobs (free valuation, its result page,
 * prices in other provinces, deal records, cars on sale of the model, valuation history search)
 * and of car loans and 10%-down offers. Values come from StubServer.evalPrice: the model's new
 * price, registration date, mileage and city.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.city;
import static com.privetor.stub.server.StubServer.fail;
import static com.privetor.stub.server.StubServer.modelChain;
import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.ok;
import static com.privetor.stub.server.StubServer.round2;
import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seedArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

final class AssessCalls {

    private AssessCalls() {
    }

    static void register() {
        route("util/eval_result/get_base_eval_info", AssessCalls::baseEvalInfo);
        route("app/EvalResult/getSameAreaEvalPricesSign", req -> {
            String[] car = params(req);
            JsonObject[] chain = modelChain(car[0]);
            if (chain[0] == null) {
                return obj("failed", "没有这个车型");
            }
            JsonArray prices = new JsonArray();
            for (JsonElement p : seedArray("provinces")) {
                JsonObject prov = p.getAsJsonObject();
                int capital = prov.getAsJsonArray("cities").get(0).getAsJsonObject().get("id").getAsInt();
                prices.add(obj("provName", prov.get("name"), "price",
                        String.valueOf(StubServer.evalPrice(chain[0].get("price").getAsDouble(), car[1], number(car[2]), capital))));
            }
            return obj("success", obj("prices", prices));
        });
        route("app/EvalResult/getHistoryCarListSign", req -> {
            String series = req.str("seriesId", req.str("series"));
            JsonArray list = new JsonArray();
            for (JsonObject c : CarCalls.cars(req)) {
                if (series.isEmpty() || c.get("series_id").getAsString().equals(series)) {
                    list.add(obj("model_name", c.get("model_name"), "price", c.get("price"), "sold_price", c.get("price"),
                            "city_name", c.get("city_name"), "prov", c.get("prov"), "model_id", c.get("model_id"),
                            "reg_date", c.get("register_date"), "mile_age", c.get("mile_age"), "update_time", c.get("update_time")));
                }
            }
            return list;
        });
        route("util/car/on_sale_car", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : CarCalls.cars(req)) {
                if (c.get("model_id").getAsString().equals(req.str("model"))
                        || c.get("series_id").getAsString().equals(req.str("series"))) {
                    list.add(c);
                }
            }
            return list;
        });
        route("util/eval_authorized/pricing_fuzzy_query", req -> {
            String name = req.str("model_name").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : OrderCalls.orders(req.user(), "pricing")) {
                if (o.get("model_name").getAsString().toLowerCase(Locale.ROOT).contains(name)) {
                    found.add(o);
                }
            }
            return ok(found);
        });

        // ---- loans
        route("loan_channel/find_by_city", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : inCity(seedArray("loan_channels"), req.integer("city", 0))) {
                list.add(obj("channel_name", c.get("channel_name"), "alias_name", c.get("alias_name"),
                        "channel_desc", c.get("channel_desc"), "choose_times",
                        String.valueOf(StubServer.COUNTERS.getOrDefault("loan:" + c.get("channel_name").getAsString(), 0))));
            }
            return list;
        });
        route("loan/add", AssessCalls::applyLoan);
        route("loan/add_consumption", AssessCalls::applyLoan);
        route("loan/add_strict_car_own_loan", AssessCalls::applyOwnerLoan);
        // What a car-owner loan lends: 70% of the car's value (the price sent, else the model's).
        route("Loan/car_loan_eval", req -> {
            JsonObject[] chain = modelChain(req.str("model"));
            if (chain[0] == null) {
                return fail("没有这个车型");
            }
            double value = number(req.str("eval_price"));
            value = value > 0 ? value : StubServer.evalPrice(chain[0].get("price").getAsDouble(), "", 0, req.integer("city", 0));
            return ok(obj("loan", String.valueOf(round2(value * 0.7))));
        });
        // The 10%-down offers: one a dealer that gives it, with its picture and its page.
        route("home/ten_percents_buy_car", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : seedArray("ten_percents_dealers")) {
                list.add(obj("image", req.url("/pic/ten_percents/" + id.getAsString() + ".png"),
                        "link", req.url("/h5pages/ten_percents_buy_car?dealer_id=" + id.getAsString())));
            }
            return ok(list);
        });
        route("loan/history_list", QueryCalls::loanHistory);
        route("loan/cancel", req -> {
            JsonObject loan = req.user() == null ? null : CarCalls.find(req.user().list("loans"), "id", req.str("loan_id"));
            if (loan == null) {
                return fail("没有这个申请");
            }
            loan.addProperty("status", "已取消");
            return ok(loan);
        });
        route("util/car/loan_fee", req -> {
            double price = Double.parseDouble(req.str("price", "0"));
            double loan = price * 0.7;
            double monthly = loan * 10000 * (1 + 0.045 * 3) / 36;
            return ok(obj("down_payment", String.valueOf(round2(price - loan)), "loan", String.valueOf(round2(loan)),
                    "monthly_payment", String.valueOf(Math.round(monthly)), "months", 36));
        });
    }

    /** {model, regDate, mile, city} of the request (the pages use a few spellings). */
    private static String[] params(StubServer.Req req) {
        return new String[]{req.str("model", req.str("modelId")), req.str("regDate", req.str("reg_date")),
                req.str("mile", req.str("mileAge")), req.str("city", req.str("cityId"))};
    }

    /** A number the request sends as text; 0 when it sends none or no number. */
    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The valuation report: the model, city and the prices of each way of selling. */
    private static Object baseEvalInfo(StubServer.Req req) {
        String[] car = params(req);
        JsonObject[] chain = modelChain(car[0]);
        JsonObject city = city(req.integer("city", 0));
        if (chain[0] == null || city == null) {
            return fail(chain[0] == null ? "请选择车型" : "请选择城市");
        }
        JsonObject model = chain[0];
        double newPrice = model.get("price").getAsDouble();
        double eval = StubServer.evalPrice(newPrice, car[1], number(car[2]), city.get("id").getAsInt());
        double years = StubServer.ageMonths(car[1]) / 12.0;
        JsonObject result = new JsonObject();
        String[][] rates = {{"individual_price", "1"}, {"dealer_price", "1.06"}, {"help_sold_price", "0.98"},
                {"dealer_buy_price", "0.9"}, {"dealer_auction_price", "0.88"}, {"dealer_low_buy_price", "0.85"},
                {"dealer_low_auction_price", "0.83"}, {"individual_low_sold_price", "0.95"},
                {"dealer_low_sold_price", "1.0"}, {"dealer_high_sold_price", "1.12"}, {"low_help_sold_price", "0.93"}};
        for (String[] r : rates) {
            result.addProperty(r[0], String.valueOf(round2(eval * Double.parseDouble(r[1]))));
        }
        String name = chain[2].get("name").getAsString() + " " + chain[1].get("name").getAsString() + " " + model.get("name").getAsString();
        String[] reg = (car[1] + "-1").split("-");
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        JsonObject modelInfo = obj("id", model.get("id").getAsString(), "name", name, "short_name", model.get("name"),
                "brand_name", chain[2].get("name"), "bid", chain[2].get("id").getAsString(),
                "sid", chain[1].get("id").getAsString(), "sname", chain[1].get("name"), "ssname", chain[1].get("name"),
                "price", model.get("price").getAsString(), "year", model.get("year").getAsString(),
                "liter", model.get("liter"), "gear_type", model.get("gear"), "gear_name", model.get("gear"),
                "level_id", chain[1].get("level").getAsString(),
                "fuel_type", "电动".equals(model.get("liter").getAsString()) ? "纯电动" : "汽油",
                "min_reg_year", String.valueOf(model.get("year").getAsInt() - 1), "max_reg_year", String.valueOf(thisYear));
        JsonObject info = obj("modelInfo", modelInfo, "evalResult", result, "mile_age", car[2],
                "reg_year", reg[0], "reg_month", reg.length > 1 ? reg[1] : "1",
                "cityInf", obj("city_id", city.get("id").getAsString(), "city_name", city.get("name"),
                        "prov_id", city.get("prov_id").getAsString(), "initial", city.get("initial"), "plate_prefix", city.get("plate")),
                "provInf", obj("prov_id", city.get("prov_id").getAsString(), "prov_name", city.get("prov_name")),
                "factors", obj("excellent", "1.05", "good", "1", "normal", "0.95", "default", "1"),
                "tip", number(car[2]) > 3 * Math.max(1, years) ? "该车行驶里程偏高，估值已按里程下调" : "",
                "seriesPic", req.base() + "/pic/series/" + chain[1].get("id").getAsString() + ".png",
                "shareTitle", name + "估值" + result.get("individual_price").getAsString() + "万",
                "shareText", "上牌" + car[1] + "，行驶" + car[2] + "万公里", "shareUrl", "", "shareImg", "",
                "logId", String.valueOf(StubServer.count("eval")));
        return ok(info);
    }

    /** The seed items available in the city (an empty "cities" list means every city). */
    static List<JsonObject> inCity(JsonArray items, int cityId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) {
            JsonArray cities = e.getAsJsonObject().getAsJsonArray("cities");
            if (cities.size() == 0 || cities.contains(new com.google.gson.JsonPrimitive(cityId))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /**
     * Keeps a car owner's loan application with the city's lenders it chose, each given the fields it
     * asks for; a number other than the logged-in user's comes with the SMS code sent to it.
     */
    private static Object applyOwnerLoan(StubServer.Req req) {
        String tel = req.str("contact_tel");
        if (!tel.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        StubServer.User user = req.user();
        if (user == null || !tel.equals(user.tel)) {
            String error = StartCalls.useCode(tel, req.str("code"));
            if (error != null) {
                return fail(error);
            }
            user = StubServer.userByTel(tel, true);
        }
        List<String> chosen = new ArrayList<>();
        for (JsonObject c : inCity(seedArray("loan_channels"), req.integer("city", 0))) {
            String name = c.get("channel_name").getAsString();
            if (java.util.Arrays.asList(req.str("loan_channels").split(",")).contains(name)) {
                for (JsonElement field : StubServer.seed.getAsJsonObject("loan_channel_options").getAsJsonArray(name)) {
                    if (req.str(field.getAsString()).isEmpty()) {
                        return fail("请填写" + c.get("alias_name").getAsString() + "所需的信息");
                    }
                }
                chosen.add(name);
            }
        }
        if (chosen.isEmpty()) {
            return fail("当前城市暂无平台支持，请切换其他城市");
        }
        for (String name : chosen) {
            StubServer.count("loan:" + name);
        }
        JsonObject[] chain = modelChain(req.str("model"));
        JsonObject loan = obj("id", String.valueOf(StubServer.nextId()), "channel_name", String.join(",", chosen),
                "customer_name", req.str("customer_name"), "tel", tel, "city", req.str("city"), "car_id", "",
                "model_name", chain[0] == null ? "" : chain[0].get("name").getAsString(), "status", "已提交", "add_time", StubServer.now());
        user.list("loans").add(loan);
        return ok(loan);
    }

    /** Keeps a loan application (for the user, when logged in) and counts its channel's choice. */
    private static Object applyLoan(StubServer.Req req) {
        String tel = req.str("customer_tel", req.str("tel"));
        if (!tel.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        String channel = req.str("channel_name", req.str("source", "bank"));
        StubServer.count("loan:" + channel);
        JsonObject loan = obj("id", String.valueOf(StubServer.nextId()), "channel_name", channel,
                "customer_name", req.str("customer_name"), "tel", tel, "city", req.str("city"),
                "car_id", req.str("car_id"), "status", "已提交", "add_time", StubServer.now());
        StubServer.User user = req.user();
        if (user != null) {
            user.list("loans").add(loan);
            UserCalls.message(user, "loan", "贷款申请已提交", "您的贷款申请已提交，顾问会尽快联系您。");
        }
        return obj("status", true, "message", "申请已提交，顾问会尽快联系您", "data", loan);
    }
}
