/*
 * Tests two traffic-service screens against the app's server. The first stores a home-page city,
 * opens the service-points route, and checks that the list of points for that city changes with
 * the service picked on the grid. The second logs in, picks Beijing through the city picker that
 * the query screen starts for a result, and hands the picker's result back. It then submits a
 * plate with a wrong and then a right engine number and reads the violation history. The third
 * builds the picker from a one-province map alone. The names helper turns a RefreshLayout's rows
 * into point names, in list order, for comparison.
 */
package com.ralrevel.toc.module.traffic;

import static com.privetor.activity.QueryJobs.click;
import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.route;
import static com.privetor.activity.QueryJobs.text;
import static com.privetor.activity.QueryJobs.toast;
import static com.privetor.activity.QueryJobs.type;
import static com.privetor.activity.QueryJobs.waitForStart;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import com.privetor.activity.GetIllegalQueryCityActivity;
import com.privetor.activity.IllegalHistoryActivity;
import com.privetor.activity.IllegalQueryActivity;
import com.privetor.activity.ValuationPages;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.DataLoader;
import com.privetor.data.ProvinceInfo;
import com.privetor.data.traffic.TrafficAdressInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The traffic-service points of the user's city, for the service picked on the grid; the violations of a plate. */
@RunWith(AppTestRunner.class)
public class TrafficControlNetworkActivityTest {

    @Test
    public void thePointsOfTheCityFollowTheServicePicked() {
        // The city the user picked on the home page (no location fix here).
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).save(RuntimeEnvironment.getApplication(), "HomeLeftTopCityName", "南京");
        TrafficControlNetworkActivity screen = route("traffic_service_points", TrafficControlNetworkActivity.class);
        RefreshLayout points = screen.findViewById(R.id.refresh);
        GridView services = screen.findViewById(R.id.gv_service);
        // Waits for both the service grid and the first list of points, since they come from
        // separate loads.
        waitFor(() -> services.getAdapter() != null && !points.getList().isEmpty());
        assertEquals("南京", text(screen, R.id.dt_location));
        assertEquals(8, services.getAdapter().getCount());
        // Before any pick, only one point is listed for the city.
        assertEquals(List.of("南京市车管所"), names(points));

        // The second service on the grid: vehicle inspection, which two points of the city offer.
        services.performItemClick(services.getAdapter().getView(1, null, services), 1, 1);
        // Runs the work that the item click posted to the main looper, which starts the reload for
        // the second service.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the size rather than the contents, so the old one-point list cannot pass this
        // check.
        waitFor(() -> points.getList().size() == 2);
        assertEquals(List.of("南京市车管所", "南京江宁检测站"), names(points));
    }

    @Test
    public void theViolationsOfAPlateAreFoundInItsCityWithTheEngineNumberItAsksFor() {
        login("13800000033");
        // The common route opens the screen whose class name is given in the "Android" parameter.
        IllegalQueryActivity query = ValuationPages.openRoute("common_router?Android=" + IllegalQueryActivity.class.getName(), IllegalQueryActivity.class);
        // The cities come from the server; the picker returns the one tapped (Beijing needs no second level).
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        // The city row starts the picker only once the cities have arrived from the server, so the
        // click is repeated until a start for a result is recorded; the array lets the lambda hand
        // that start back.
        waitFor(() -> {
            click(query, R.id.ll_city);
            return (pick[0] = shadowOf(query).getNextStartedActivityForResult()) != null;
        });
        // The picker is built from the exact intent the query screen started.
        GetIllegalQueryCityActivity picker = Robolectric.buildActivity(GetIllegalQueryCityActivity.class, pick[0].intent).setup().get();
        ListView provinces = picker.findViewById(R.id.prov_list);
        for (int i = 0; i < provinces.getCount(); i++) {
            if ("北京".equals(((ProvinceInfo) provinces.getItemAtPosition(i)).getProvinceName())) {
                // No row view is needed; the list's item click listener gets the position of
                // Beijing.
                provinces.performItemClick(null, i, i);
            }
        }
        // The original request intent pairs the picker's result with the request the query screen
        // made.
        shadowOf(query).receiveResult(pick[0].intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("京", text(query, R.id.tv_isprefix));
        // The engine-number field appears for Beijing, since that city's query asks for the
        // number.
        assertEquals(View.VISIBLE, query.findViewById(R.id.ll_engine_num).getVisibility());

        // The plate is typed in lower case; the history below shows it upper-cased as "京N12345".
        type(query, R.id.et_license_num, "n12345");
        type(query, R.id.et_engine_num, "DLF000000");
        click(query, R.id.btn_submmit);
        // The first engine number is expected to be refused with a toast, and no history screen is
        // opened.
        waitFor(() -> "发动机号后6位与车牌不符".equals(toast()));
        // The second engine number, ending in 123456, is expected to pass and start the history
        // screen.
        type(query, R.id.et_engine_num, "DLF123456");
        click(query, R.id.btn_submmit);
        IllegalHistoryActivity found = Robolectric.buildActivity(IllegalHistoryActivity.class, waitForStart(query, IllegalHistoryActivity.class)).setup().get();
        assertEquals("京N12345", text(found, R.id.tv_license_num));
        assertEquals("2次", text(found, R.id.tv_times));
        assertEquals("300元", text(found, R.id.tv_price));
    }

    /** When the server's violation-query cities lie in one province only, the picker lists that province. */
    @Test
    public void aSingleProvinceOfQueryCitiesIsListed() {
        // Maps each province to its list of query cities; one key with an empty list is enough for
        // the picker to list that province.
        java.util.HashMap<String, List<com.privetor.data.IllegalQueryInfo>> rules = new java.util.HashMap<>();
        rules.put("北京", new ArrayList<>());
        // The map goes in through the "map" extra, the same way the picker's starter would pass
        // it.
        GetIllegalQueryCityActivity picker = Robolectric.buildActivity(GetIllegalQueryCityActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), GetIllegalQueryCityActivity.class)
                        .putExtra("map", rules)).setup().get();
        ListView provinces = picker.findViewById(R.id.prov_list);
        assertEquals(1, provinces.getCount());
        assertEquals("北京", ((ProvinceInfo) provinces.getItemAtPosition(0)).getProvinceName());
    }

    /**
     * Every row is cast to TrafficAdressInfo.ListInfo, so a row of any other type throws a
     * ClassCastException; an empty list gives an empty result.
     */
    private static List<String> names(RefreshLayout points) {
        List<String> names = new ArrayList<>();
        for (Object spot : points.getList()) {
            names.add(((TrafficAdressInfo.ListInfo) spot).getName());
        }
        return names;
    }
}
