/*
 * Stand-in server calls (see StubServer) of the older car-basic-info screen: the city lists that
 * decide its action buttons. Each answer is computed from the seed data ("purchase" cities,
 * "consumption_loan_cities") and the provinces' cities.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seed;
import static com.privetor.stub.server.StubServer.seedArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.TreeSet;

final class CarBasicInfoCalls {

    private CarBasicInfoCalls() {
    }

    static void register() {
        // The cities where the buying service runs, grouped by initial.
        route("util/city/list_buy_city", req -> cities(seed.getAsJsonObject("purchase").getAsJsonArray("cities")));
        // The cities where consumer loans are offered, grouped by initial.
        route("util/city/list_consumption_loan_city", req -> cities(seedArray("consumption_loan_cities")));
    }

    /** The provinces' cities whose id is in ids, as {status, initial: [...], group: {initial: [{name, id, prov}]}}. */
    static Object cities(JsonArray ids) {
        JsonObject group = new JsonObject();
        TreeSet<String> initials = new TreeSet<>();
        for (JsonElement p : seedArray("provinces")) {
            for (JsonElement e : p.getAsJsonObject().getAsJsonArray("cities")) {
                JsonObject c = e.getAsJsonObject();
                if (ids.contains(c.get("id"))) {
                    String initial = c.get("initial").getAsString();
                    initials.add(initial);
                    if (!group.has(initial)) {
                        group.add(initial, new JsonArray());
                    }
                    group.getAsJsonArray(initial).add(obj("name", c.get("name"), "id", c.get("id"), "prov", p.getAsJsonObject().get("id")));
                }
            }
        }
        return obj("status", true, "initial", initials, "group", group);
    }
}
