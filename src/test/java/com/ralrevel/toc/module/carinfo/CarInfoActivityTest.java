/*
 * Tests the vehicle-info query screen through QueryJobs helpers. Each test logs in its own phone
 * number, opens the screen by the query_info route and agrees to the CAR_INFO_DIALOG notice before
 * reading anything. Orders are created beforehand, either through ApiClient or closedOrder, so the
 * records list has a row to show. A re-query is modelled by building the screen with vin,
 * car_number, old_id and car_type_id extras, or by tapping a closed order's row.
 */
package com.ralrevel.toc.module.carinfo;

import static com.privetor.activity.QueryJobs.agree;
import static com.privetor.activity.QueryJobs.closedOrder;
import static com.privetor.activity.QueryJobs.firstRecord;
import static com.privetor.activity.QueryJobs.licencePhoto;
import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.queryAgain;
import static com.privetor.activity.QueryJobs.route;
import static com.privetor.activity.QueryJobs.tapTopBanner;
import static com.privetor.activity.QueryJobs.text;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.api.ApiClient;
import com.privetor.stub.server.StubServer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The vehicle-info verification form: the car types from the server, a re-query keeps its type and is checked; the records. */
@RunWith(AppTestRunner.class)
public class CarInfoActivityTest {

    @Test
    public void theCarTypesComeFromTheServerAndAReQueryKeepsItsType() {
        login("13800000031");
        CarInfoActivity screen = route("query_info", CarInfoActivity.class);
        agree(screen, "CAR_INFO_DIALOG");
        // The default type label only appears once the car types have loaded, so the test waits
        // for it.
        waitFor(() -> text(screen, R.id.tv_car_type).equals("小型汽车"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_photo).getVisibility());

        // car_type_id 2 should come back labelled 大型汽车. The same label follows from car_type "2"
        // in the closed-order test.
        CarInfoActivity again = Robolectric.buildActivity(CarInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarInfoActivity.class).putExtra("vin", "LSVAM4187C2184352")
                        .putExtra("car_number", "苏A12345").putExtra("old_id", "100002").putExtra("car_type_id", "2")).setup().get();
        waitFor(() -> text(again, R.id.tv_car_type).equals("大型汽车"));
        // The tip arrives after the VIN check, so it is waited for rather than read at once.
        waitFor(() -> text(again, R.id.tv_tip).equals("车架号校验通过，可以查询"));
        // Once the VIN check has passed, the form section is what shows, whereas a fresh screen
        // shows the photo section.
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_form).getVisibility());
    }

    @Test
    public void theLicencePhotoFillsTheFormAndTheRecordsListTheOrders() throws Exception {
        login("13800000131");
        // toBlocking().first() waits for the order call to finish, so the order exists before the
        // screen and its records load.
        ApiClient.postJson(false, ApiClient.TYPE_APP, "car_info/create_order", Collections.singletonMap("vin", "LSVAM4187C2184352"))
                .toBlocking().first();
        CarInfoActivity screen = route("query_info", CarInfoActivity.class);
        agree(screen, "CAR_INFO_DIALOG");
        // The plate, engine and type checked below are filled from the licence photo step, not
        // typed into the form.
        licencePhoto(screen, R.id.layout_photo, "LFV3A23C8L3012345");
        waitFor(() -> screen.findViewById(R.id.layout_form).getVisibility() == View.VISIBLE);
        assertEquals("粤B6K789", text(screen, R.id.et_car_plate));
        assertEquals("EA888765", text(screen, R.id.et_engine));
        assertEquals("小型汽车", text(screen, R.id.tv_car_type));

        View row = firstRecord(screen, R.id.right, "车辆信息核验");
        assertEquals("待支付", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }

    /** A closed order's row is headed by its car; tapped, it opens the query again with its VIN, plate, engine and type. */
    @Test
    public void aClosedOrderIsQueriedAgainWithItsPlate() throws Exception {
        StubServer.User user = login("13800000231");
        Map<String, String> car = new HashMap<>();
        car.put("vin", "LFV3A23C8L3012345");
        car.put("car_number", "粤B6K789");
        car.put("engine_no", "EA888765");
        car.put("car_type", "2");
        // The car map becomes the closed order's fields, and these are the values the re-query
        // must carry back into the form.
        closedOrder(user, "car_info/create_order", car);
        CarInfoActivity screen = route("query_info", CarInfoActivity.class);
        agree(screen, "CAR_INFO_DIALOG");

        View row = firstRecord(screen, R.id.right, "车辆信息核验");
        assertEquals("帕萨特", ((TextView) row.findViewById(R.id.series_name)).getText().toString());
        assertEquals("交易关闭", ((TextView) row.findViewById(R.id.status)).getText().toString());
        // queryAgain taps the row and builds the screen it starts; the checks then read the fields
        // carried over from the order.
        CarInfoActivity again = queryAgain(row, CarInfoActivity.class);
        waitFor(() -> text(again, R.id.tv_car_type).equals("大型汽车"));
        assertEquals("粤B6K789", text(again, R.id.et_car_plate));
        assertEquals("EA888765", text(again, R.id.et_engine));
    }

    /** The top banner's link opens when tapped, though the banner carries no event to report. */
    @Test
    public void theTopBannersLinkOpensWhenTapped() {
        login("13800000331");
        tapTopBanner("car_info_top", "query_info", CarInfoActivity.class, "CAR_INFO_DIALOG");
    }
}
