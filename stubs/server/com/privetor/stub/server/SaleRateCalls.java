/*
 * Stand-in server calls (see StubServer) of the sale-rate calculator: the user's sale-rate records
 * (save, list, delete, compute again). A record's sale rate is the chance to sell at its pre-sale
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
        double ratio = Double.parseDouble(record.get("pre_price").getAsString()) / eval;
        long rate = Math.round(Math.max(5, Math.min(98, 80 - (ratio - 1) * 300)));
        record.addProperty("saleRate", rate + "%");
        record.addProperty("saleDateRange", "30天内");
        record.addProperty("update_date", StubServer.now());
    }
}
