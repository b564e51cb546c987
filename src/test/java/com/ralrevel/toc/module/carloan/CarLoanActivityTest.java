/*
 * Opens the car-owner loan screen by route, with city_name in the route's query, and reads its
 * lender list, which comes from the stub server's seed data. One test adds a field to a lender's
 * options in that seed through reflection and takes it out again in finally. The 10%-down screen
 * is opened through common_router by class name, and the test checks the URL its first row's tap
 * starts. The history test posts a loan application through ApiClient, opens the history from the
 * loan screen, then cancels the application through the confirm dialog.
 */
package com.ralrevel.toc.module.carloan;

import static com.privetor.activity.QueryJobs.click;
import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.route;
import static com.privetor.activity.QueryJobs.waitForStart;
import static com.privetor.activity.QueryJobs.text;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.privetor.api.ApiClient;
import com.privetor.component.refresh.RefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privetor.data.carloan.CarLoanHistoryInfo;
import com.privetor.stub.server.StubServer;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.DeviceBitmapFactory;
import com.privetor.activity.OnePaymentActivity;
import com.privetor.activity.R;
import com.privetor.activity.ValuationPages;
import com.privetor.activity.webview.AdWebviewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The car-owner loan page shows the lenders of the city it opens for, and the fields they ask for; the 10%-down page lists its offers. */
// The lenders' icons are drawn over a placeholder of no resource, which a device decodes to nothing.
@Config(shadows = DeviceBitmapFactory.class)
@RunWith(AppTestRunner.class)
public class CarLoanActivityTest {

    @Test
    public void theLendersOfTheCityAreOfferedAllChosen() {
        CarLoanActivity screen = route("car_owner_loan?city_name=南京", CarLoanActivity.class);
        assertEquals("南京", text(screen, R.id.tv_city));
        RecyclerView lenders = screen.findViewById(R.id.rl_channel);
        waitFor(() -> lenders.getAdapter() != null && lenders.getAdapter().getItemCount() > 0);
        // The seed data gives 南京 exactly two lenders, and both are listed.
        assertEquals(2, lenders.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_channel).getVisibility());
        // Both lenders ask for the customer's name.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_name).getVisibility());
    }

    @Test
    public void aLenderAskingForThePhoneButNoCarShowsNoCarModel() throws Exception {
        // seed is a private static field of StubServer, so it is reached by reflection and read
        // with get(null).
        Field seed = StubServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        JsonArray bank = ((JsonObject) seed.get(null)).getAsJsonObject("loan_channel_options").getAsJsonArray("bank");
        // The seed is static and shared by every test, so the finally block removes the last
        // element, the one added here, to leave the seed unchanged for later tests.
        bank.add("mobile_phone");
        try {
            CarLoanActivity screen = route("car_owner_loan?city_name=南京", CarLoanActivity.class);
            RecyclerView lenders = screen.findViewById(R.id.rl_channel);
            waitFor(() -> lenders.getAdapter() != null && lenders.getAdapter().getItemCount() > 0);
            assertEquals(View.GONE, screen.findViewById(R.id.rl_car_model).getVisibility());
        } finally {
            bank.remove(bank.size() - 1);
        }
    }

    @Test
    public void theTenPercentDownOffersOpenTheirPages() {
        // common_router with an Android parameter names the screen class, so OnePaymentActivity is
        // opened through the router rather than by an explicit intent.
        OnePaymentActivity screen = ValuationPages.openRoute("common_router?Android=" + OnePaymentActivity.class.getName(), OnePaymentActivity.class);
        RefreshLayout list = screen.findViewById(R.id.layout);
        waitFor(() -> list.getList().size() == 2);
        // getView with a null convertView builds the first row on its own, and that row's click
        // handler is what gets tapped.
        list.getListView().getAdapter().getView(0, null, list.getListView()).performClick();
        String url = waitForStart(screen, AdWebviewActivity.class).getStringExtra("url");
        assertTrue(url, url.endsWith("/h5pages/ten_percents_buy_car?dealer_id=1"));
    }

    @Test
    public void anApplicationIsInTheHistoryUntilItIsCancelled() {
        login("13800000025");
        // An application the user made earlier (the loan sheet's call).
        Map<String, String> sheet = new HashMap<>(ApiClient.commonParams());
        // The common parameters are copied into a new map before the sheet's fields are added, so
        // the map returned by commonParams is left untouched.
        sheet.put("customer_tel", "13800000025");
        sheet.put("channel_name", "bank,finance");
        sheet.put("city", "111");
        ApiClient.postJson(true, ApiClient.TYPE_DEFAULT, "loan/add", sheet).toBlocking().first();

        CarLoanActivity screen = route("car_owner_loan", CarLoanActivity.class);
        click(screen, R.id.icon2);
        CarLoanHistoryActivity history = Robolectric.buildActivity(CarLoanHistoryActivity.class,
                waitForStart(screen, CarLoanHistoryActivity.class)).setup().get();
        RefreshLayout list = history.findViewById(R.id.rl_list);
        waitFor(() -> !list.getList().isEmpty());
        View row = list.getListView().getAdapter().getView(0, null, list.getListView());
        // Only the first three characters are compared: the city name and the space that follows
        // it.
        assertEquals("南京 ", ((TextView) row.findViewById(R.id.tv_application_info)).getText().toString().substring(0, 3));
        assertEquals("取消贷款", ((TextView) row.findViewById(R.id.tv_handle_loan)).getText().toString());

        row.findViewById(R.id.tv_handle_loan).performClick();
        // The cancel tap opens a confirm dialog, and its yes button is what sends the
        // cancellation.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitFor(() -> "2".equals(((CarLoanHistoryInfo.ListInfo) list.getList().get(0)).status));
        // The row is built again because the one read earlier was made from the item's old status.
        row = list.getListView().getAdapter().getView(0, null, list.getListView());
        assertEquals("已提交取消申请", ((TextView) row.findViewById(R.id.tv_handle_loan)).getText().toString());
    }
}
