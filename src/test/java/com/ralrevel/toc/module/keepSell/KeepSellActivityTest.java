/*
 * Tests the guaranteed-sale flow: the pricing page reached by a link, the conditions page it opens
 * for a chosen model, and the pricing order. form opens the conditions page with a fixed model,
 * brand, series and date plus the given mileage. refusal taps submit and returns the texts of the
 * latest dialog. The tests cover the mileage and colour checks, a licence photo returned through
 * an activity result, a model picked by hand or through a paid VIN order, and recreating the
 * pricing page. open, next, login, waitFor, settle and app come from the static TradeScreens
 * import.
 */
package com.ralrevel.toc.module.keepSell;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.QueryJobs;
import com.privetor.activity.R;
import com.privetor.activity.ValuationPages;
import com.privetor.api.ApiClient;
import com.privetor.data.ModelInfo;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.module.vin.VinDiscernActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The guaranteed-sale pages: the link's pricing page, the conditions page's checks, the licence photo read and the pricing order. */
@RunWith(AppTestRunner.class)
public class KeepSellActivityTest {

    /** The conditions page as the guaranteed-sale page opens it for a chosen model. */
    private static KeepSellActivity form(String mile) {
        // The model's registration-year range, 2018 to 2026, brackets the 2019-08 date passed to
        // the page below.
        ModelInfo model = new ModelInfo();
        model.setId(10101);
        model.setName("2019款 1.5L 自动舒适版");
        model.setMinRegYear(2018);
        model.setMaxRegYear(2026);
        return open(KeepSellActivity.class, new Intent(app(), KeepSellActivity.class)
                .putExtra("model", model).putExtra("brandId", 1).putExtra("seriesId", 101)
                .putExtra("brandName", "大众").putExtra("seriesName", "朗逸").putExtra("date", "2019-08").putExtra("mile", mile));
    }

    /** What the page says after submit is tapped. */
    private static String refusal(KeepSellActivity form) {
        form.findViewById(R.id.submit).performClick();
        // Idling the main looper runs the work posted by the click, so the refusal dialog has been
        // shown before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void aMileageOutsideOneToNinetyNineOrWithDecimalsOrNoColourIsRefused() {
        String invalid = app().getString(R.string.invalid_miles);
        // 100, 5.5 and 0 each fail the mileage check, being above 99, not whole, and below 1 in
        // turn.
        assertTrue(refusal(form("100")).contains(invalid));
        assertTrue(refusal(form("5.5")).contains(invalid));
        assertTrue(refusal(form("0")).contains(invalid));
        // 5 passes the mileage check, so the next refusal is the missing body colour.
        assertTrue(refusal(form("5")).contains("请选择车身颜色"));
    }

    @Test
    public void theLicencePhotoIsReadAndShownForTheOrder() throws Exception {
        login("13800000141");
        KeepSellActivity form = form("5");
        TextView city = form.findViewById(R.id.qccity);
        // Waits until the city field is filled, so the later steps act on a loaded page.
        waitFor(() -> city.length() > 0);

        form.findViewById(R.id.ll_color).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GridView colours = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_pop);
        // Clicks the colour grid item at position 1 with id 1, which the page then shows as the
        // chosen colour.
        colours.performItemClick(null, 1, 1);
        assertEquals("白色", ((TextView) form.findViewById(R.id.sp_color)).getText().toString());

        form.findViewById(R.id.rl_photo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The photo row starts an activity for result. The test answers it with a list of one file
        // path under result_pics.
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        // A real temp file with three bytes is written, so the page has a file to read and upload.
        File photo = File.createTempFile("licence", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result_pics", new ArrayList<>(Arrays.asList(photo.getPath()))));
        // The upload prompt goes once the photo the server read is shown.
        waitFor(() -> form.findViewById(R.id.ll_photo).getVisibility() == View.GONE);

        // The pricing order is the user's, created unpaid, and the pay page opens for it.
        form.findViewById(R.id.submit).performClick();
        Intent[] pay = new Intent[1];
        // next pops started intents until the pay page's intent appears, and the array lets the
        // lambda keep it.
        waitFor(() -> (pay[0] = next(form)) != null && pay[0].getComponent().getClassName().equals(KeepSellPayActivity.class.getName()));
        assertTrue(pay[0].getStringExtra("orderId").length() > 0);
        // The order's price reaches the pay page as the string 19.9.
        assertEquals("19.9", pay[0].getStringExtra("price"));
    }

    @Test
    public void theLinkWithoutAValuationOpensThePricingWhoseModelGoesOnToTheConditions() {
        login("13800000142");
        // Opens the pricing page through the common route with its class name, the way a link
        // would.
        KeepSellWithBackActivity page = ValuationPages.openRoute("common_router?Android=" + KeepSellWithBackActivity.class.getName(),
                KeepSellWithBackActivity.class);
        page.findViewById(R.id.rl_model).performClick();
        // The model row starts a selector for result. Its answer is fed back below with brand,
        // series and model extras.
        Intent selector = next(page);
        ModelInfo model = new ModelInfo();
        model.setId(10101);
        model.setName("2019款 1.5L 自动舒适版");
        shadowOf(page).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("brandId", 1).putExtra("seriesId", 101)
                .putExtra("modelInfo", model).putExtra("brandName", "大众").putExtra("series_name", "朗逸"));
        // Idling lets the page handle the returned result before its model text is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2019款 1.5L 自动舒适版", ((TextView) page.findViewById(R.id.tv_model)).getText().toString());

        page.findViewById(R.id.tv_submit).performClick();
        Intent conditions = next(page);
        assertEquals(KeepSellActivity.class.getName(), conditions.getComponent().getClassName());
        // The picked model is passed on whole as a serialized ModelInfo, so its id survives into
        // the conditions page.
        assertEquals(10101, ((ModelInfo) conditions.getSerializableExtra("model")).getId());
    }

    /** A model picked on a paid VIN order goes on to the conditions with its brand and series names. */
    @Test
    public void aModelPickedThroughAVinGoesOnWithItsBrandAndSeriesNames() throws Exception {
        StubServer.User user = QueryJobs.login("13800000143");
        // Creates a VIN order through the API directly, blocks for the first response, and takes
        // order_id from its data object.
        String id = ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/vin_order_create",
                Collections.singletonMap("vin", "LSVAB2BM0KN123456")).toBlocking().first().getAsJsonObject("data").get("order_id").getAsString();
        // Marks the order paid and then fixes its model to 10101, so the VIN screen has a paid
        // record with a determined model.
        QueryJobs.markPaid(user, id);
        Map<String, String> pick = new HashMap<>();
        pick.put("order_id", id);
        pick.put("model_id", "10101");
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/vin_determine_model", pick).toBlocking().first();
        KeepSellWithBackActivity page = ValuationPages.openRoute("common_router?Android=" + KeepSellWithBackActivity.class.getName(),
                KeepSellWithBackActivity.class);
        page.findViewById(R.id.ll_go2_vin).performClick();
        // Opens the VIN screen the page started and taps the first record's recognition control,
        // which hands that model back to the pricing page.
        QueryJobs.firstRecord(open(VinDiscernActivity.class, next(page)), R.id.right, "车型识别").performClick();
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_model)).getText().toString().equals("2019款 1.5L 自动舒适版"));

        page.findViewById(R.id.tv_submit).performClick();
        Intent conditions = next(page);
        // The brand and series names reach the conditions page even though the model came from the
        // VIN record rather than the selector.
        assertEquals("大众 朗逸", conditions.getStringExtra("brandName") + " " + conditions.getStringExtra("seriesName"));
    }

    /** Turning the screen rebuilds the pricing page with one pricing form in it, not the restored one plus a new one. */
    @Test
    public void turningTheScreenKeepsOnePricingForm() {
        // Builds a new controller from the routed page's intent so that recreate can be driven on
        // it.
        ActivityController<KeepSellWithBackActivity> page = Robolectric.buildActivity(
                KeepSellWithBackActivity.class, ValuationPages.openRoute("common_router?Android=" + KeepSellWithBackActivity.class.getName(),
                        KeepSellWithBackActivity.class).getIntent()).setup();
        page.recreate();
        // Lets pending work run after the rebuild before the form container is counted.
        settle(300);
        assertEquals(1, ((ViewGroup) page.get().findViewById(R.id.fl)).getChildCount());
    }
}
