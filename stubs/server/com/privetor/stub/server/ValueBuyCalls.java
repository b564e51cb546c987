/*
 * Stand-in server call (see StubServer) of the "worth buying" car list (ValueBuyCarActivity):
 * the cars for sale, of the request's city when it names one, best value rate first, 20 a page.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ValueBuyCalls {

    private static final int PAGE_SIZE = 20;

    private ValueBuyCalls() {
    }

    static void register() {
        route("car/worth_car_list", req -> {
            String city = req.str("city");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject car : CarCalls.cars(req)) {
                if (city.isEmpty() || car.get("city").getAsString().equals(city)) {
                    car.add("title", car.get("model_name"));
                    found.add(car);
                }
            }
            found.sort(Comparator.comparingInt((JsonObject c) -> c.get("vpr").getAsInt()).reversed());
            int from = (Math.max(req.integer("page", 1), 1) - 1) * PAGE_SIZE;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + PAGE_SIZE, found.size()); i++) {
                page.add(found.get(i));
            }
            return page;
        });
    }
}
