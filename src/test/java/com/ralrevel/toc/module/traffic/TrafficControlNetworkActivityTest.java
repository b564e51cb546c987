package com.ralrevel.toc.module.traffic;

import static com.privetor.activity.QueryJobs.route;
import static com.privetor.activity.QueryJobs.text;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.DataLoader;
import com.privetor.data.traffic.TrafficAdressInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** J33: the traffic-service points of the user's city, for the service picked on the grid. */
@RunWith(AppTestRunner.class)
public class TrafficControlNetworkActivityTest {

    @Test
    public void thePointsOfTheCityFollowTheServicePicked() {
        // The city the user picked on the home page (no location fix here).
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).save(RuntimeEnvironment.getApplication(), "HomeLeftTopCityName", "南京");
        TrafficControlNetworkActivity screen = route("traffic_service_points", TrafficControlNetworkActivity.class);
        RefreshLayout points = screen.findViewById(R.id.refresh);
        GridView services = screen.findViewById(R.id.gv_service);
        waitFor(() -> services.getAdapter() != null && !points.getList().isEmpty());
        assertEquals("南京", text(screen, R.id.dt_location));
        assertEquals(8, services.getAdapter().getCount());
        assertEquals(List.of("南京市车管所"), names(points));

        // The second service on the grid: vehicle inspection, which two points of the city offer.
        services.performItemClick(services.getAdapter().getView(1, null, services), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> points.getList().size() == 2);
        assertEquals(List.of("南京市车管所", "南京江宁检测站"), names(points));
    }

    private static List<String> names(RefreshLayout points) {
        List<String> names = new ArrayList<>();
        for (Object spot : points.getList()) {
            names.add(((TrafficAdressInfo.ListInfo) spot).getName());
        }
        return names;
    }
}
