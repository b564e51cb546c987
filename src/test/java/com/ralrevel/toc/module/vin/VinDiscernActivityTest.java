/*
 * Tests the VIN screens against the app's server. tipFor opens the "vin_identify" route, types a
 * VIN and returns the tip once it no longer shows the querying text; two tests compare that tip
 * for a known make and an unknown one. The order tests create VIN orders through ApiClient, mark
 * them paid, and open the result from the records list or by intent. They check the matched
 * models, a correction prefilled from an earlier submission and then changed, and the model
 * picker. The last test hands an open result a second order through newIntent.
 */
package com.ralrevel.toc.module.vin;

import static com.privetor.activity.QueryJobs.text;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.QueryJobs;
import com.privetor.activity.ValuationPages;
import com.privetor.activity.R;
import com.privetor.api.ApiClient;
import com.privetor.data.vin.TagInfo;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.module.vin.correct_vin.CorrectVinActivity;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The VIN page, opened by its route, tells the make of a typed VIN, or why it can't; a paid order's models (and its correction). */
@RunWith(AppTestRunner.class)
public class VinDiscernActivityTest {

    /**
     * The route opens a new page on each call, so every VIN is checked on a fresh screen.
     */
    private static String tipFor(String vin) {
        VinDiscernActivity page = ValuationPages.openRoute("vin_identify", VinDiscernActivity.class);
        ((TextView) page.findViewById(R.id.et_vin)).setText(vin);
        TextView tip = page.findViewById(R.id.tv_tip);
        // The wait ends on any tip that does not start with the querying text, which covers both a
        // make and an error reason.
        waitFor(() -> !tip.getText().toString().startsWith("正在查询中"));
        return tip.getText().toString();
    }

    @Test
    public void aTypedVinShowsTheMakeOfTheCar() {
        assertEquals("大众", tipFor("LSVAB2BM0KN123456"));
    }

    @Test
    public void aVinOfAnUnknownMakeShowsTheServersReason() {
        assertEquals("暂不支持该品牌的车架号", tipFor("WDDAB2BM0KN123456"));
    }

    @Test
    public void aPaidOrderInTheRecordsShowsTheModelsOfItsVinAndTakesACorrection() throws Exception {
        // The returned user is the handle later used to mark orders paid and to read what the
        // server stored.
        StubServer.User user = QueryJobs.login("13800000010");
        Map<String, String> sheet = new HashMap<>();
        sheet.put("vin", "LSVAB2BM0KN123456");
        // Blocks for the first reply and takes data.order_id, the id every later step refers to.
        String id = ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/vin_order_create", sheet)
                .toBlocking().first().getAsJsonObject("data").get("order_id").getAsString();
        QueryJobs.markPaid(user, id);
        VinDiscernActivity page = ValuationPages.openRoute("vin_identify", VinDiscernActivity.class);
        // Finds the first record of the "车型识别" kind through the R.id.right entry; a paid order is
        // expected to show a finished report.
        View row = QueryJobs.firstRecord(page, R.id.right, "车型识别");
        assertEquals("报告已出", ((TextView) row.findViewById(R.id.status)).getText().toString());

        // The order's result: the two models of the maker's series, the first one's data listed.
        row.performClick();
        VinResultActivity result = Robolectric.buildActivity(VinResultActivity.class, ValuationPages.next(VinResultActivity.class)).setup().get();
        // The VIN text is awaited first, so the counts below are read from the loaded order and
        // not from empty views.
        waitFor(() -> text(result, R.id.tv_vin).equals("LSVAB2BM0KN123456"));
        assertEquals("已匹配2款车型", text(result, R.id.tv_model_num));
        assertEquals("2019款 1.5L 自动舒适版", text(result, R.id.tv_banner_title));
        // Item 1 of the result list is expected to hold the price of the first model.
        assertEquals("12.09万", ((TagInfo) ((ListView) result.findViewById(R.id.lv_result)).getAdapter().getItem(1)).getValue());

        // A correction sent earlier comes back on the correction page; the changed one is sent.
        sheet.put("order_no", id);
        // The same map is reused, so the submission also carries the VIN set above.
        sheet.put("content", "车型不对");
        // Each of the four photo fields gets a URL on the test server.
        for (String pic : new String[]{"drive_licence_pic", "vehicle_licence_pic", "console_pic", "front_pic"}) {
            sheet.put(pic, System.getProperty("privetor.server") + "/pic/correct/" + pic + ".jpg");
        }
        // Sent straight to the API, so the correction page should find it already stored and
        // prefill it.
        ApiClient.postJson(false, ApiClient.TYPE_APP, "car_vin_correct_authorized/submit", sheet).toBlocking().first();
        // Runs the posted work that shows the popup whose content view opens the correction page.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        CorrectVinActivity correct = Robolectric.buildActivity(CorrectVinActivity.class, ValuationPages.next(CorrectVinActivity.class)).setup().get();
        // The earlier content being prefilled shows that the page loaded the stored correction.
        waitFor(() -> text(correct, R.id.et_correct_desc).equals("车型不对"));
        QueryJobs.type(correct, R.id.et_correct_desc, "应为2021款");
        QueryJobs.click(correct, R.id.tv_apply);
        waitFor(() -> "提交成功，感谢您的纠错".equals(QueryJobs.toast()));
        // The first order stored for the user is expected to be this one, holding the correction
        // that was just sent.
        JsonObject sent = QueryJobs.orders(user).get(0).getAsJsonObject("correction");
        assertEquals("应为2021款", sent.get("content").getAsString());

        // The matched models, to pick one by the configurations they differ in.
        QueryJobs.click(result, R.id.tv_model_num);
        // visible() attaches the window, so the model recycler lays out its rows and the child
        // count can be checked.
        VinSelectModelActivity select = Robolectric.buildActivity(VinSelectModelActivity.class, ValuationPages.next(VinSelectModelActivity.class)).setup().visible().get();
        androidx.recyclerview.widget.RecyclerView models = select.findViewById(R.id.rv_model);
        // Both the adapter count and the laid-out children must reach 2, so the rows have been
        // bound before the grid is read.
        waitFor(() -> models.getAdapter().getItemCount() == 2 && models.getChildCount() == 2);
        assertEquals("2019款", ((android.widget.GridView) select.findViewById(R.id.gv_config)).getAdapter().getItem(0));
    }

    @Test
    public void anOpenResultShowsTheOrderOfANewIntent() throws Exception {
        StubServer.User user = QueryJobs.login("13800000011");
        Intent[] intents = new Intent[2];
        String[] vins = {"LSVAB2BM0KN123456", "LSVAB2BM0KN654321"};
        // Each pass creates and pays for its own order and builds a result intent with that
        // order's id and VIN.
        for (int i = 0; i < 2; i++) {
            String id = ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/vin_order_create",
                    Collections.singletonMap("vin", vins[i])).toBlocking().first().getAsJsonObject("data").get("order_id").getAsString();
            QueryJobs.markPaid(user, id);
            intents[i] = new Intent(RuntimeEnvironment.getApplication(), VinResultActivity.class)
                    .putExtra("order_id", id).putExtra("vin", vins[i]);
        }
        // The controller is kept so that a new intent can be delivered to the same instance later.
        ActivityController<VinResultActivity> controller = Robolectric.buildActivity(VinResultActivity.class, intents[0]).setup();
        waitFor(() -> text(controller.get(), R.id.tv_vin).equals(vins[0]));
        // The open result is handed the other order, as a tapped push would.
        controller.newIntent(intents[1]);
        // The same screen, now showing the second VIN, shows that the new intent reloaded the
        // screen and that no second screen was created.
        waitFor(() -> text(controller.get(), R.id.tv_vin).equals(vins[1]));
    }
}
