/*
 * Stand-in server calls (see StubServer) of the older new-car select wizard (the Java
 * RequireSelectFragment): its filters, built from the seed's car levels and price bands, plus a
 * displacement range typed in. The count of matching models is TradeCalls' model_filter_count.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seedArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class RequireSelectCalls {

    private RequireSelectCalls() {
    }

    static void register() {
        route("util/car_model/model_filter_config", req -> {
            JsonArray levels = options();
            for (JsonElement e : seedArray("levels")) {
                JsonObject level = e.getAsJsonObject();
                levels.add(obj("name", level.get("name"), "value", level.get("id").getAsString()));
            }
            JsonArray prices = options();
            for (JsonElement e : seedArray("price_bands")) {
                JsonArray band = e.getAsJsonArray();
                String value = band.get(0).getAsInt() + "-" + band.get(1).getAsInt();
                prices.add(obj("name", value + "万", "value", value));
            }
            JsonArray filters = new JsonArray();
            filters.add(obj("title", "级别", "filter_field_name", "level", "type", 0, "options", levels));
            filters.add(obj("title", "价格", "filter_field_name", "price", "type", 0, "options", prices));
            filters.add(obj("title", "排量(L)", "filter_field_name", "liter", "type", 1));
            return filters;
        });
    }

    /** A choice list that starts with the no-limit entry. */
    private static JsonArray options() {
        JsonArray list = new JsonArray();
        list.add(obj("name", "不限", "value", ""));
        return list;
    }
}
