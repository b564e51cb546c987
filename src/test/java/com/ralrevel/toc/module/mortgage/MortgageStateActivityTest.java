/*
 * Tests the mortgage-state query screen through the QueryJobs helpers. Each test logs in, routes
 * to the screen by the pledge_status route and accepts the mortgage dialog before using the form.
 * The first test checks the car type the server supplies, the licence-photo toast on a bare
 * submit, and a re-query opened with vin, car_number and old_id extras. The second creates an
 * order through the API, picks a car type, fills the form from a licence photo and reads the first
 * record. The third reads a closed order's row and re-opens the query from it.
 */
package com.ralrevel.toc.module.mortgage;

import static com.privetor.activity.QueryJobs.agree;
import static com.privetor.activity.QueryJobs.click;
import static com.privetor.activity.QueryJobs.closedOrder;
import static com.privetor.activity.QueryJobs.firstRecord;
import static com.privetor.activity.QueryJobs.licencePhoto;
import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.queryAgain;
import static com.privetor.activity.QueryJobs.route;
import static com.privetor.activity.QueryJobs.text;
import static com.privetor.activity.QueryJobs.toast;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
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

/** The mortgage-state query form: its choices from the server, the licence photo first, a re-query checked by the server, the records. */
@RunWith(AppTestRunner.class)
public class MortgageStateActivityTest {

    @Test
    public void theFormTakesItsChoicesFromTheServerAndAReQueryIsChecked() {
        login("13800000026");
        MortgageStateActivity screen = route("pledge_status", MortgageStateActivity.class);
        agree(screen, "MORTGAGE_DIALOG");
        // The car type shown first comes from the server's choices, so waiting on it waits for
        // that request.
        waitFor(() -> text(screen, R.id.tv_car_type).equals("小型汽车"));
        // The state area stays hidden on a fresh form.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_state).getVisibility());
        // A new query starts from the driving-licence photo.
        click(screen, R.id.sell_submit);
        // With no licence photo yet, the submit is refused with a toast asking for one.
        assertEquals("请上传行驶证图片", toast());

        // A re-query of an earlier order, as its row in the records opens it: the form, with the VIN checked.
        MortgageStateActivity again = Robolectric.buildActivity(MortgageStateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MortgageStateActivity.class).putExtra("vin", "LSVAM4187C2184352")
                        .putExtra("car_number", "苏A12345").putExtra("old_id", "100001")).setup().get();
        // With these extras the form shows at once, whereas a new query shows it only after the
        // photo step, as the second test waits for.
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_form).getVisibility());
        // The tip changes only after the VIN passed in has been checked by the server.
        waitFor(() -> text(again, R.id.tv_tip).equals("车架号校验通过，可以查询"));
        assertEquals("苏A12345", text(again, R.id.et_car_plate));
    }

    @Test
    public void theLicencePhotoFillsTheFormAndTheRecordsListTheOrders() throws Exception {
        login("13800000126");
        // toBlocking().first() blocks until the order exists on the server, before the screen
        // reads its records.
        ApiClient.postJson(false, ApiClient.TYPE_APP, "car_mortgage/create_order", Collections.singletonMap("vin", "LSVAM4187C2184352"))
                .toBlocking().first();
        MortgageStateActivity screen = route("pledge_status", MortgageStateActivity.class);
        agree(screen, "MORTGAGE_DIALOG");
        // The car types in the option pop-up.
        waitFor(() -> text(screen, R.id.tv_car_type).equals("小型汽车"));
        click(screen, R.id.rl_car_type);
        GridView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_pop);
        // Position 1 is the second entry in the pop-up grid, and 1 is passed as the id too.
        types.performItemClick(null, 1, 1);
        assertEquals("大型汽车", text(screen, R.id.tv_car_type));

        licencePhoto(screen, R.id.layout_photo, "LSVAU2180K2123456");
        waitFor(() -> screen.findViewById(R.id.layout_form).getVisibility() == View.VISIBLE);
        assertEquals("京N12345", text(screen, R.id.et_car_plate));
        // Reading the licence sets the car type back to the first choice, overriding the pick made
        // above.
        assertEquals("小型汽车", text(screen, R.id.tv_car_type));

        // The order created through the API at the start is the row read here, still unpaid.
        View row = firstRecord(screen, R.id.right, "抵押状态核验");
        assertEquals("待支付", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }

    /** A closed order's row is headed by its car; tapped, it opens the query again with its VIN and plate. */
    @Test
    public void aClosedOrderIsQueriedAgainWithItsPlate() throws Exception {
        StubServer.User user = login("13800000226");
        Map<String, String> car = new HashMap<>();
        car.put("vin", "LSVAM4187C2184352");
        car.put("car_number", "苏A12345");
        // The car map gives the order the VIN and plate that the re-query is expected to carry.
        closedOrder(user, "car_mortgage/create_order", car);
        MortgageStateActivity screen = route("pledge_status", MortgageStateActivity.class);
        agree(screen, "MORTGAGE_DIALOG");

        View row = firstRecord(screen, R.id.right, "抵押状态核验");
        assertEquals("朗逸", ((TextView) row.findViewById(R.id.series_name)).getText().toString());
        assertEquals("交易关闭", ((TextView) row.findViewById(R.id.status)).getText().toString());
        // queryAgain taps the row and builds the screen it starts, so the plate shown arrives
        // through that intent.
        MortgageStateActivity again = queryAgain(row, MortgageStateActivity.class);
        assertEquals("苏A12345", text(again, R.id.et_car_plate));
    }
}
