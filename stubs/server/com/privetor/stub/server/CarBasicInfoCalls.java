/*
 * Stand-in server calls (see StubServer) of the older car-basic-info screen: the city lists that
 * decide its action buttons, grouped by initial as InspectCalls groups the purchase cities, from
 * the seed data ("purchase" cities, "consumption_loan_cities").
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seed;
import static com.privetor.stub.server.StubServer.seedArray;

final class CarBasicInfoCalls {

    private CarBasicInfoCalls() {
    }

    static void register() {
        // The cities where the buying service runs, grouped by initial.
        route("util/city/list_buy_city", req -> InspectCalls.cityGroups(seed.getAsJsonObject("purchase").getAsJsonArray("cities")));
        // The cities where consumer loans are offered, grouped by initial.
        route("util/city/list_consumption_loan_city", req -> InspectCalls.cityGroups(seedArray("consumption_loan_cities")));
    }
}
