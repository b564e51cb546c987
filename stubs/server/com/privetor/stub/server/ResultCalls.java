/*
 * Stand-in server calls (see StubServer) of the valuation report's sections (NewAssessResultActivity
 * with its buy and sell tabs) and of the accurate-pricing report's price chart: new cars to look at,
 * colour factors, condition descriptions, when owners sell, the new-car price trend, the monthly cost
 * of use, the residual value in the coming years and the car's value month by month. Values come
 * from StubServer.evalPrice and the seed ("color_factors", "car_condition_descriptions",
 * "new_car_trend", "use_cost", "oil_prices").
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.fail;
import static com.privetor.stub.server.StubServer.modelChain;
import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.ok;
import static com.privetor.stub.server.StubServer.round2;
import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seed;
import static com.privetor.stub.server.StubServer.seedArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ResultCalls {

    /** The share of the car's value each price of the report stands for (as in the report itself). */
    private static final Map<String, Double> RATES = Map.of("individual_price", 1.0, "dealer_price", 1.06,
            "dealer_buy_price", 0.9);

    private ResultCalls() {
    }

    static void register() {
        // ---- new cars beside the car: type 1 (buying) the series near its new price, its own first;
        // type 2 (selling, to trade up) the other series from its new price up to 1.6 times it
        route("util/car/recommend_series_by_type", req -> {
            JsonObject[] chain = modelChain(req.str("model"));
            if (chain[0] == null) {
                return fail("没有这个车型");
            }
            double price = chain[0].get("price").getAsDouble();
            boolean buying = !"2".equals(req.str("type"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : seedArray("series")) {
                JsonObject series = e.getAsJsonObject();
                double[] range = priceRange(series);
                boolean own = series.get("id").equals(chain[1].get("id"));
                boolean near = buying ? own || range[0] <= price * 1.3 && range[1] >= price * 0.7
                        : !own && range[1] >= price && range[0] <= price * 1.6;
                if (near && range[1] > 0) {
                    JsonObject item = obj("seriesId", series.get("id").getAsString(), "seriesName", series.get("name"),
                            "price", String.format(Locale.ROOT, range[0] == range[1] ? "%.2f万" : "%.2f-%.2f万", range[0], range[1]),
                            "picUrl", req.url("/pic/series/" + series.get("id").getAsString() + ".png"));
                    list.add(own ? 0 : list.size(), item);
                }
            }
            return ok(obj("list", list));
        });

        // ---- colour -> price factor, as a JSON text in "success" (the pages parse it a second time)
        route("common/CarController/getCarColorAndFactors", req -> {
            if (modelChain(req.str("model"))[0] == null || StubServer.city(req.integer("city", 0)) == null) {
                return obj("failed", "请选择车型和城市");
            }
            return obj("success", seed.getAsJsonObject("color_factors").toString());
        });

        // ---- what each condition means: the seed's lines, with the engine or the battery line by fuel
        route("util/car/car_condition_description", req -> {
            String fuel = req.str("fuel_type");
            boolean electric = fuel.contains("电") || "2".equals(fuel);
            JsonObject levels = new JsonObject();
            for (Map.Entry<String, JsonElement> level : seed.getAsJsonObject("car_condition_descriptions").entrySet()) {
                JsonArray lines = new JsonArray();
                for (JsonElement l : level.getValue().getAsJsonArray()) {
                    String fuelOnly = l.getAsJsonObject().has("fuel") ? l.getAsJsonObject().get("fuel").getAsString() : "";
                    if (fuelOnly.isEmpty() || fuelOnly.equals(electric ? "electric" : "fuel")) {
                        lines.add(obj("key", l.getAsJsonObject().get("key"), "value", l.getAsJsonObject().get("value")));
                    }
                }
                levels.add(level.getKey(), lines);
            }
            return ok(levels);
        });

        // ---- when to sell: the share (%) of its new price the series loses in each year of age
        route("util/car/sell_car_occasion_analysis", req -> {
            JsonObject series = StubServer.byId("series", req.str("series"));
            if (series == null) {
                return fail("没有这个车系");
            }
            JsonArray list = new JsonArray();
            double kept = 1;
            for (int age = 1; age <= 8; age++) {
                double now = ValuationCalls.residual(series, age, 0);
                list.add(obj("car_age", String.valueOf(age), "sell_ratio", String.format(Locale.ROOT, "%.1f", (kept - now) * 100)));
                kept = now;
            }
            return ok(list);
        });

        // ---- the new car's price in the city over the last 12 months (guide price less a discount that
        // grows by monthly_cut a month since its model year began, slowing towards max_cut), rates
        // against a month and a year ago
        route("util/car/new_car_price_trend", req -> {
            JsonObject[] chain = modelChain(req.str("model"));
            if (chain[0] == null) {
                return fail("没有这个车型");
            }
            JsonObject trend = seed.getAsJsonObject("new_car_trend");
            JsonObject city = StubServer.city(req.integer("city", 0));
            double factor = city != null && city.has("factor") ? city.get("factor").getAsDouble() : 1;
            Calendar month = Calendar.getInstance();
            month.add(Calendar.MONTH, -12);
            JsonArray trends = new JsonArray();
            double[] prices = new double[13];
            for (int i = 0; i <= 12; i++) {
                int onSale = (month.get(Calendar.YEAR) - chain[0].get("year").getAsInt()) * 12 + month.get(Calendar.MONTH);
                double max = trend.get("max_cut").getAsDouble();
                double cut = max * (1 - Math.exp(-Math.max(0, onSale) * trend.get("monthly_cut").getAsDouble() / max));
                prices[i] = round2(chain[0].get("price").getAsDouble() * (1 - cut) * factor);
                if (i > 0) {
                    trends.add(obj("price", String.valueOf(prices[i]),
                            "trend_date", new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(month.getTime())));
                }
                month.add(Calendar.MONTH, 1);
            }
            return obj("status", true, "trends", trends, "last_month", change(prices[11], prices[12]),
                    "last_year", change(prices[0], prices[12]));
        });

        // ---- the monthly cost of use (yuan): fuel for the car's monthly distance at the province's
        // price, maintenance rising with age, insurance on the car's value; the cost object itself
        route("util/car/car_use_cost", req -> {
            JsonObject[] chain = modelChain(req.str("model"));
            if (chain[0] == null) {
                return fail("没有这个车型");
            }
            JsonObject cost = seed.getAsJsonObject("use_cost");
            String reg = req.str("reg_date");
            int months = Math.max(1, StubServer.ageMonths(reg));
            double mileWan = AssessCalls.number(req.str("mile"));
            double kmMonth = mileWan > 0 ? mileWan * 10000 / months : cost.get("default_km_month").getAsDouble();
            String liter = chain[0].get("liter").getAsString();
            double per100 = cost.getAsJsonObject("per_100km").has(liter) ? cost.getAsJsonObject("per_100km").get(liter).getAsDouble() : 7;
            double unitPrice = "电动".equals(liter) ? cost.get("electricity_price").getAsDouble() : oilPrice(req.integer("prov", 0));
            double value = StubServer.evalPrice(chain[0].get("price").getAsDouble(), reg, mileWan, 0) * 10000;
            return obj("oil_cost", Math.round(kmMonth / 100 * per100 * unitPrice),
                    "maintenance_cost", Math.round((cost.get("maintenance_year").getAsDouble()
                            + cost.get("maintenance_rise_year").getAsDouble() * (months / 12)) / 12),
                    "insurance_cost", Math.round((cost.get("insurance_base").getAsDouble()
                            + value * cost.get("insurance_rate").getAsDouble()) / 12),
                    "dep_charge_cost", 0, "cost_tax", 0, "desc", "按每月行驶" + Math.round(kmMonth) + "公里计算");
        });

        // ---- the residual value: the car's price of the asked kind this year and the next four
        route("app/EvalResult/getResidualAnalysis", req -> {
            JsonObject[] chain = modelChain(req.str("model"));
            if (chain[0] == null) {
                return obj("failed", "没有这个车型");
            }
            double rate = RATES.getOrDefault(req.str("type"), 1.0);
            Calendar year = Calendar.getInstance();
            JsonArray list = new JsonArray();
            for (int k = 0; k < 5; k++) {
                double value = StubServer.evalPrice(chain[0].get("price").getAsDouble(), shift(req.str("regDate"), -12 * k),
                        AssessCalls.number(req.str("mile")) + 1.5 * k, req.integer("city", 0));
                list.add(obj("year", String.valueOf(year.get(Calendar.YEAR) + k), "price", String.valueOf(round2(value * rate))));
            }
            return obj("success", list);
        });

        // ---- accurate pricing: the car's price (the one the report shows, of the asked kind) over the
        // next six months and the last six, both following StubServer.evalPrice as the car ages
        route("demo/evaluate/getPriceTrendSign", req -> pricesByMonth(req, 0, 6, "trend_date", "yyyy-MM"));
        route("demo/evaluate/getPriceHistorySign", req -> pricesByMonth(req, -6, 0, "date", "yyyyMM"));
    }

    /** {status 1, data: [{eval_price, dateKey}]} for the months from..to-1 from now (0 = this month). */
    private static Object pricesByMonth(StubServer.Req req, int from, int to, String dateKey, String dateFormat) {
        JsonObject[] chain = modelChain(req.str("model"));
        double price = AssessCalls.number(req.str("price"));
        if (chain[0] == null || price <= 0) {
            return obj("status", 0, "msg", "没有这个车型的价格");
        }
        String reg = req.str("year") + "-" + String.format(Locale.ROOT, "%02d", req.integer("month", 1));
        double newPrice = chain[0].get("price").getAsDouble();
        double mile = AssessCalls.number(req.str("mile"));
        double now = StubServer.evalPrice(newPrice, reg, mile, req.integer("city", 0));
        JsonArray data = new JsonArray();
        for (int k = from; k < to; k++) {
            double then = StubServer.evalPrice(newPrice, shift(reg, -k), Math.max(0, mile + 0.125 * k), req.integer("city", 0));
            Calendar month = Calendar.getInstance();
            month.add(Calendar.MONTH, k);
            data.add(obj("eval_price", round2(price * then / now), dateKey,
                    new SimpleDateFormat(dateFormat, Locale.ROOT).format(month.getTime())));
        }
        return obj("status", 1, "data", data);
    }

    /** The lowest and highest new price of the series' models (10k yuan); {0, 0} when it has none. */
    private static double[] priceRange(JsonObject series) {
        double low = Double.MAX_VALUE;
        double high = 0;
        for (JsonObject m : CarCalls.models(series.get("id").getAsString())) {
            low = Math.min(low, m.get("price").getAsDouble());
            high = Math.max(high, m.get("price").getAsDouble());
        }
        return high == 0 ? new double[]{0, 0} : new double[]{low, high};
    }

    /** The change from one price to another in percent, two decimals ("-1.25"). */
    private static String change(double from, double to) {
        return String.format(Locale.ROOT, "%.2f", (to - from) / from * 100);
    }

    /** A "yyyy-MM" date moved by the months (earlier when negative); unreadable dates as they are. */
    private static String shift(String yearMonth, int months) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.ROOT);
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(yearMonth));
            c.add(Calendar.MONTH, months);
            return format.format(c.getTime());
        } catch (Exception e) {
            return yearMonth;
        }
    }


    /** The 92# petrol price (yuan a litre) in the province of this id: the national price plus its difference. */
    private static double oilPrice(int provId) {
        JsonObject oil = seed.getAsJsonObject("oil_prices");
        double price = oil.getAsJsonObject("grades").get("92#汽油").getAsDouble();
        JsonObject prov = StubServer.byId("provinces", provId);
        JsonObject diff = oil.getAsJsonObject("prov_diff");
        return prov != null && diff.has(prov.get("name").getAsString()) ? price + diff.get(prov.get("name").getAsString()).getAsDouble() : price;
    }
}
