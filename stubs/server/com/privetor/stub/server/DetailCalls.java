/*
 * Stand-in server calls (see StubServer) of the car detail page and the valuation report tabs: the
 * maintenance-record entry of a car for sale, a buyer's number left for its seller, the loan entries
 * of a city, the summary of a car's series, and the cities where cars can be sold.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.byId;
import static com.privetor.stub.server.StubServer.fail;
import static com.privetor.stub.server.StubServer.modelChain;
import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.ok;
import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seed;
import static com.privetor.stub.server.StubServer.seedArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Locale;

final class DetailCalls {

    private DetailCalls() {
    }

    static void register() {
        // The maintenance-record entry of a car for sale: offered at the order price ("1") until the
        // user's order for this car is paid, then being queried ("3").
        route("carDetail/authorized_extrainfo", req -> {
            if (byId("cars", req.str("car_id")) == null) {
                return fail("该车源已下架");
            }
            boolean paid = false;
            for (JsonObject o : OrderCalls.orders(req.user(), "mtnc")) {
                JsonObject sheet = o.getAsJsonObject("params");
                paid |= o.get("paid").getAsBoolean() && sheet.has("car_id") && sheet.get("car_id").getAsString().equals(req.str("car_id"));
            }
            JsonObject type = seed.getAsJsonObject("order_types").getAsJsonObject("mtnc");
            return ok(obj("mtnc", obj("show_type", paid ? "3" : "1", "title", type.get("name"), "sub_title", "4S店保养、维修记录一查便知",
                    "price", type.get("price").getAsString(), "btn_title", "查询维保报告", "report_url", "",
                    "tips", paid ? "维保报告查询中，请稍后在订单列表中查看" : "")));
        });
        // A buyer's number left for the seller of a car for sale (the page's own report of a contact sends none).
        route("util/Get_phone_request_method/submit_request_result", req -> {
            if (byId("cars", req.str("car_id")) == null) {
                return fail("该车源已下架");
            }
            String tel = req.str("contact_tel");
            return tel.isEmpty() || tel.matches("1\\d{10}") ? ok(obj("car_id", req.str("car_id"), "contact_tel", tel))
                    : fail("请输入正确的手机号码");
        });
        // The entry of the loan type asked for: shown (1) when a lender of the city offers that type.
        route("loan_channel/check_show", req -> {
            int loanType = req.integer("loan_type", 0);
            for (JsonElement e : seedArray("loan_entries")) {
                JsonObject entry = e.getAsJsonObject();
                if (entry.get("loan_type").getAsInt() == loanType) {
                    boolean offered = false;
                    for (JsonObject c : AssessCalls.inCity(seedArray("loan_channels"), req.integer("city", 0))) {
                        offered |= c.getAsJsonArray("loan_types").contains(new JsonPrimitive(loanType));
                    }
                    String link = entry.get("link").getAsString();
                    JsonArray list = new JsonArray();
                    list.add(obj("loan_type", loanType, "show", offered ? 1 : 0, "title", entry.get("title"),
                            "link", link.startsWith("/") ? req.url(link) : StubServer.nativeLink(link)));
                    return ok(list);
                }
            }
            return fail("没有这种贷款");
        });
        // The series summary of a car: its value where it is (the province's first city), the share of
        // its new price that value keeps, and the cars of the series for sale.
        route("util/series/summary", req -> {
            JsonObject series = byId("series", req.str("series_id"));
            JsonObject[] chain = modelChain(req.str("model"));
            if (series == null || chain[0] == null) {
                return fail("没有这个车型");
            }
            JsonObject prov = byId("provinces", req.str("prov"));
            int city = prov == null ? 0 : prov.getAsJsonArray("cities").get(0).getAsJsonObject().get("id").getAsInt();
            double mile;
            try {
                mile = Double.parseDouble(req.str("mile", "0"));
            } catch (NumberFormatException e) {
                mile = 0;
            }
            double newPrice = chain[0].get("price").getAsDouble();
            double value = StubServer.evalPrice(newPrice, req.str("reg_date"), mile, city);
            int onSale = 0;
            for (JsonObject c : CarCalls.cars(req)) {
                onSale += c.get("series_id").getAsString().equals(series.get("id").getAsString()) ? 1 : 0;
            }
            JsonArray list = new JsonArray();
            list.add(obj("desc", "本车估值", "value", value + "万"));
            list.add(obj("desc", "保值率", "value", String.format(Locale.ROOT, "%.1f%%", value * 100 / newPrice)));
            list.add(obj("desc", series.get("name").getAsString() + "在售", "value", onSale + "辆"));
            return ok(list);
        });
        // The cities where some way of selling is offered (a channel with no cities serves all).
        route("util/city/list_sale_city", req -> {
            JsonArray ids = new JsonArray();
            for (JsonElement p : seedArray("provinces")) {
                for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                    int id = c.getAsJsonObject().get("id").getAsInt();
                    if (!AssessCalls.inCity(seedArray("sell_channels"), id).isEmpty()) {
                        ids.add(id);
                    }
                }
            }
            return InspectCalls.cityGroups(ids);
        });
    }
}
