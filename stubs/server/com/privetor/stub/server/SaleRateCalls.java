/*
 * Stand-in server calls (see StubServer) of the sale-rate calculator: the user's sale-rate records
 * (save, list, delete, compute again), and the sale rate of one price on the valuation pages. A record's sale rate is the chance to sell at its pre-sale
 * price within 30 days, from how far that price lies above or below the car's valuation.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.fail;
import static com.privetor.stub.server.StubServer.modelChain;
import static com.privetor.stub.server.StubServer.ok;
import static com.privetor.stub.server.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class SaleRateCalls {

    private static final List<String> FIELDS = Arrays.asList("brand", "brandName", "series", "seriesName",
            "model", "modelName", "reg_date", "max_reg_year", "min_reg_year", "mile", "pre_price", "prov",
            "cityName", "city", "color");

    private SaleRateCalls() {
    }

    static void register() {
        route("app/SaleRate/saveSaleRate", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                return fail("请先登录");
            }
            if (modelChain(req.str("model"))[0] == null) {
                return fail("请选择车型");
            }
            synchronized (user) {
                List<JsonObject> records = user.list("sale_rates");
                JsonObject record = null;
                for (JsonObject r : records) {
                    if (r.get("id").getAsString().equals(req.str("id"))) {
                        record = r;
                    }
                }
                if (record == null) {
                    record = new JsonObject();
                    record.addProperty("id", StubServer.nextId());
                    records.add(0, record);
                }
                for (String field : FIELDS) {
                    record.addProperty(field, req.str(field, record.has(field) ? record.get(field).getAsString() : ""));
                }
                compute(record);
                return ok(record);
            }
        });
        route("app/SaleRate/calcSaleRate", SaleRateCalls::calc);
        route("app/SaleRate/calcSoldPercent", SaleRateCalls::calc);
        route("app/SaleRate/getSaleRateList", req -> list(req, false));
        route("app/SaleRate/recalcSaleRates", req -> list(req, true));
        route("app/SaleRate/deleteSaleRate", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                return fail("请先登录");
            }
            List<String> ids = Arrays.asList(req.str("ids").split(","));
            synchronized (user) {
                user.list("sale_rates").removeIf(r -> ids.contains(r.get("id").getAsString()));
            }
            return ok(new JsonObject());
        });
    }

    /**
     * The sale rate and selling days of one price on the valuation pages (calcSaleRate for selling,
     * calcSoldPercent for buying), fields at the top level of the reply; the rate is a bare number, the
     * pages add the "%".
     */
    private static Object calc(StubServer.Req req) {
        JsonObject model = modelChain(req.str("modelId"))[0];
        if (model == null) {
            return fail("车型不存在");
        }
        double factor = Double.parseDouble(req.str("levelFactor", "1")) * Double.parseDouble(req.str("colorFactor", "1"));
        double eval = factor * StubServer.evalPrice(model.get("price").getAsDouble(), req.str("regDate"),
                Double.parseDouble(req.str("mileAge", "0")), req.integer("cityId", 0));
        double ratio = Double.parseDouble(req.str("prePrice")) / eval;
        JsonObject reply = ok(new JsonObject());
        reply.addProperty("prePrice", req.str("prePrice"));
        reply.addProperty("saleRate", String.valueOf(rate(ratio)));
        reply.addProperty("saleDateRange", "30天内");
        reply.addProperty("dealerSaleDays", String.valueOf(Math.round(7 + Math.max(0, ratio - 0.9) * 100)));
        reply.addProperty("personSaleDays", String.valueOf(Math.round(15 + Math.max(0, ratio - 0.9) * 150)));
        reply.addProperty("min", String.valueOf(StubServer.round2(eval * 0.95)));
        reply.addProperty("max", String.valueOf(StubServer.round2(eval * 1.05)));
        return reply;
    }

    private static long rate(double ratio) {
        return Math.round(Math.max(5, Math.min(98, 80 - (ratio - 1) * 300)));
    }

    private static Object list(StubServer.Req req, boolean recompute) {
        StubServer.User user = req.user();
        if (user == null) {
            return fail("请先登录");
        }
        JsonArray list = new JsonArray();
        synchronized (user) {
            for (JsonObject record : user.list("sale_rates")) {
                if (recompute) {
                    compute(record);
                }
                list.add(record);
            }
        }
        return ok(list);
    }

    /**
     * 80% at the valuation, 15 points less for each 5% the price lies above it (more below it),
     * kept within 5% and 98%.
     */
    static void compute(JsonObject record) {
        JsonObject model = modelChain(record.get("model").getAsString())[0];
        double eval = StubServer.evalPrice(model.get("price").getAsDouble(), record.get("reg_date").getAsString(),
                Double.parseDouble(record.get("mile").getAsString()), Integer.parseInt(record.get("city").getAsString()));
        record.addProperty("saleRate", rate(Double.parseDouble(record.get("pre_price").getAsString()) / eval) + "%");
        record.addProperty("saleDateRange", "30天内");
        record.addProperty("update_date", StubServer.now());
    }
}
