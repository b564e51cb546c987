/*
 * Stand-in server call (see StubServer) of the "worth buying" car list (ValueBuyCarActivity):
 * the cars for sale, of the request's city when it names one, best value rate first, 20 a page.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.route;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ValueBuyCalls {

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
            return StartCalls.page(req, found, "list").getAsJsonArray("list");
        });
    }
}
