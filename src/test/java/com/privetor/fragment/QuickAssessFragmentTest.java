/*
 * Drives the free valuation from form to report. report() fills the quick valuation form inside
 * the navigation screen: it answers each picker it starts with a car, a city and a date, types the
 * mileage, submits, and builds the report activity from the intent that was started. The tests
 * find the report's sell and buy tab fragments by polling the fragment manager, since they appear
 * asynchronously. Prices are compared with the server's own formula, with the values read back
 * after a reset, and with the price trend fetched from the server. The first test also feeds a
 * screenshot into the media store and checks the valuation history.
 */
package com.privetor.fragment;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.DateActivity;
import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.DeviceBitmapFactory;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.activity.ValuationPages;
import com.privetor.adapter.CarColorAdapter;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.DataLoader;
import com.privetor.data.ModelInfo;
import com.privetor.stub.server.StubServer;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The free valuation on the valuation tab, and its report. */
@RunWith(AppTestRunner.class)
@Config(shadows = DeviceBitmapFactory.class)
public class QuickAssessFragmentTest {

    @Test
    public void userFillsTheFormAndGetsTheReport() throws Exception {
        NewAssessResultActivity result = report();
        TextView[] dealerBuy = new TextView[1];
        // The sell tab's fragment and view exist only after the report loads. The lookup therefore
        // repeats inside the poll until the dealer price has text, and the one-element array lets
        // the lambda hand the view out.
        waitFor(() -> {
            for (Fragment f : result.getSupportFragmentManager().getFragments()) {
                if (f instanceof SellAssessFragment && f.getView() != null) {
                    dealerBuy[0] = f.getView().findViewById(R.id.sell_car).findViewById(R.id.price2);
                }
            }
            return dealerBuy[0] != null && dealerBuy[0].getText().length() > 0;
        });
        // The server's value of this car; "good" condition and the default colour keep it as is.
        double value = StubServer.evalPrice(12.09, "2019-08", 4.0, 1);
        // The dealer buying price is 90% of the server's value, rounded by the server's round2 and
        // printed with two fixed decimals. For example, a value of 10.0 gives 9.0 and is shown as
        // "9.00".
        assertEquals(new DecimalFormat("0.00").format(StubServer.round2(value * 0.9)), dealerBuy[0].getText().toString());

        // The sell tab charts what the car will fetch from a dealer in the coming years; the buy tab
        // shows the monthly cost of use: fuel, maintenance and insurance, and their total.
        View[] tabs = new View[2];
        waitFor(() -> {
            for (Fragment f : result.getSupportFragmentManager().getFragments()) {
                if (f instanceof BuyAssessFragment || f instanceof SellAssessFragment) {
                    // Index 1 holds the sell tab's view and index 0 the buy tab's; the chart is
                    // read from tabs[1] and the costs from tabs[0].
                    tabs[f instanceof SellAssessFragment ? 1 : 0] = f.getView();
                }
            }
            // The poll ends when the sell chart's second child is visible and the buy tab's total
            // cost has text.
            return ((ViewGroup) tabs[1].findViewById(R.id.r_a_barchartview)).getChildAt(1).getVisibility() == View.VISIBLE
                    && ((TextView) tabs[0].findViewById(R.id.cost)).getText().length() > 0;
        });
        int sum = 0;
        for (int id : new int[]{R.id.price_range1, R.id.price_range2, R.id.price_range3}) {
            // Every non-digit is stripped from each range text, so a text with the digits 3, 0, 0
            // among other characters counts as 300. The three parts must add up to the cost shown.
            sum += Integer.parseInt(((TextView) tabs[0].findViewById(id)).getText().toString().replaceAll("\\D", ""));
        }
        assertEquals(String.valueOf(sum), ((TextView) tabs[0].findViewById(R.id.cost)).getText().toString());
        // The buy tab's chance of a sale at the buying price, one percent sign.
        TextView chance = tabs[0].findViewById(R.id.buy_car).findViewById(R.id.text3_bottom);
        waitFor(() -> chance.getText().length() > 0);
        // Any text may surround the number, but there must be exactly one percent sign, directly
        // after digits.
        assertTrue(chance.getText().toString(), chance.getText().toString().matches("[^%]*\\d+%[^%]*"));

        // A screenshot of the report, as the phone's media store takes it in, opens the share dialog.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "Screenshot_report.png");
        row.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/Screenshots");
        // Inserting a row with a relative path under Pictures/Screenshots places the image where a
        // screenshot would land and yields a content uri to write into.
        Uri shot = result.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        View screen = result.getWindow().getDecorView();
        try (OutputStream out = result.getContentResolver().openOutputStream(shot)) {
            // The image is blank; only its size follows the decor view.
            ImageIO.write(new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB), "png", out);
        }
        // notifyChange tells media-store observers about the new image. The looper is idled
        // afterwards so that any callback posted to the main thread runs before the dialog is
        // looked up.
        result.getContentResolver().notifyChange(shot, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(result.getSupportFragmentManager().findFragmentByTag("SHOT_SCREEN_DIALOG"));

        // The valuation is kept in the history, as a sell valuation.
        waitFor(() -> {
            // The history is read on each poll because the save may finish after the report shows.
            // A match needs the model id, the title and the type "sell" together.
            for (AssessHistoryInfo saved : DataLoader.getInstance(result).getAssessHistory()) {
                if (saved.getModelId() == 10101 && "2019款 1.5L 自动舒适版".equals(saved.getTitle()) && "sell".equals(saved.getType())) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * The reset button of the report brings back the report's own prices: on the sell tab after a
     * condition was picked, on the buy tab after a colour was picked (whose name then goes too).
     */
    @Test
    public void resetAfterPickingAConditionOrAColourBringsBackTheReportsPrices() {
        NewAssessResultActivity result = report();
        View sell = tab(result, SellAssessFragment.class);
        TextView dealerBuy = sell.findViewById(R.id.sell_car).findViewById(R.id.price2);
        waitFor(() -> dealerBuy.getText().length() > 0);
        String reported = dealerBuy.getText().toString();
        sell.findViewById(R.id.car_info_excellent).performClick();
        // Picking the excellent condition must change the dealer price. The reset button must then
        // restore exactly the reported text.
        assertNotEquals(reported, dealerBuy.getText().toString());
        sell.findViewById(R.id.re_setting).performClick();
        assertEquals(reported, dealerBuy.getText().toString());

        View buy = tab(result, BuyAssessFragment.class);
        TextView individual = buy.findViewById(R.id.buy_car).findViewById(R.id.price2);
        waitFor(() -> individual.getText().length() > 0);
        String buyReported = individual.getText().toString();
        PopupWindow[] colours = new PopupWindow[1];
        waitFor(() -> {
            // The colour row is clicked again on each poll until the latest popup window is
            // showing.
            buy.findViewById(R.id.assess_car_color_rl).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            colours[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return colours[0] != null && colours[0].isShowing();
        });
        GridView grid = colours[0].getContentView().findViewById(R.id.gv_car_color);
        CarColorAdapter names = (CarColorAdapter) grid.getAdapter();
        // Every entry named red is clicked; the loop does not stop at the first match.
        for (int i = 0; i < names.getCount(); i++) {
            if ("红色".equals(names.getColorName(i))) {
                grid.performItemClick(null, i, i);
            }
        }
        assertNotEquals(buyReported, individual.getText().toString());
        buy.findViewById(R.id.re_setting).performClick();
        assertEquals(buyReported, individual.getText().toString());
        // After the reset, the colour field must no longer name red.
        assertFalse(((TextView) buy.findViewById(R.id.assess_car_color)).getText().toString().contains("红色"));
    }

    /** The buy tab shows how much the new car's price changed over the year, as the server reports it. */
    @Test
    public void theBuyTabShowsTheNewCarPriceChangeOverTheYear() throws Exception {
        NewAssessResultActivity result = report();
        View buy = tab(result, BuyAssessFragment.class);
        TextView lastMonth = buy.findViewById(R.id.tv_last_month_rate);
        waitFor(() -> lastMonth.getText().length() > 0);
        Map<String, String> query = new HashMap<>();
        query.put("city", "1");
        query.put("model", "10101");
        // The trend is fetched from the server directly, with the same city and model ids the form
        // used, to get the expected rate.
        JSONObject trend = new JSONObject(DataLoader.getInstance(result).doPost("util/car/new_car_price_trend?", query).data);
        double rate = Double.parseDouble(trend.getString("last_year"));
        // Only the absolute value is shown, with two decimals and a percent sign, so a last_year
        // of -3.456 must appear as "3.46%". Locale.ROOT keeps the decimal separator a dot.
        assertEquals(String.format(Locale.ROOT, "%.2f%%", Math.abs(rate)),
                ((TextView) buy.findViewById(R.id.tv_last_year_rate)).getText().toString());
    }

    /** Fills the valuation form as a user does (大众 朗逸 2019款 1.5L, 北京, 2019-08, 4万公里) and opens its report. */
    private static NewAssessResultActivity report() {
        // The "fragment" extra selects the valuation tab. The looper is then idled so the fragment
        // transaction has run before the tab is looked up by its tag.
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "QuickAssessFragment"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AssessFragment assess = (AssessFragment) navi.getSupportFragmentManager().findFragmentByTag("QuickAssessFragment");
        View root = null;
        // The form is the QuickAssessFragment among the AssessFragment's children. The last match
        // wins, and root stays null if there is none.
        for (Fragment f : assess.getChildFragmentManager().getFragments()) {
            root = f instanceof QuickAssessFragment ? f.getView() : root;
        }
        ShadowActivity shadow = shadowOf(navi);
        ModelInfo model = new ModelInfo();
        model.setId(10101);
        model.setName("2019款 1.5L 自动舒适版");
        // The model's registration years, 2018 to 2026, contain the 2019-08 date picked below.
        model.setMinRegYear(2018);
        model.setMaxRegYear(2026);
        root.findViewById(R.id.ll_qcpinpai).performClick();
        // Each click starts a picker. ValuationPages.next waits for that picker's intent and skips
        // other started pages. receiveResult then hands the navigation activity the picker's
        // answer as if it had finished with RESULT_OK.
        shadow.receiveResult(ValuationPages.next(CarSelectorActivity.class), Activity.RESULT_OK, new Intent().putExtra("brandId", 1)
                .putExtra("seriesId", 101).putExtra("brandName", "大众").putExtra("series_name", "朗逸").putExtra("modelInfo", model));
        root.findViewById(R.id.ll_qccity).performClick();
        shadow.receiveResult(ValuationPages.next(GetAllCityActivity.class), Activity.RESULT_OK, new Intent().putExtra("cityName", "北京"));
        root.findViewById(R.id.ll_spshijian).performClick();
        shadow.receiveResult(ValuationPages.next(DateActivity.class), Activity.RESULT_OK, new Intent().putExtra("date", "2019-08"));
        ((EditText) root.findViewById(R.id.xslicheng)).setText("4");
        root.findViewById(R.id.sell_submit).performClick();
        // ValuationPages.next waits until the submit has started the report, and the report
        // activity is built from that intent.
        return Robolectric.buildActivity(NewAssessResultActivity.class, ValuationPages.next(NewAssessResultActivity.class)).setup().get();
    }

    /** The view of the report's tab of this class, once it exists. */
    private static View tab(NewAssessResultActivity result, Class<? extends Fragment> type) {
        View[] view = new View[1];
        // The fragment list is scanned on each poll. A later matching fragment with a view
        // replaces an earlier one, and the poll ends once any view has been found.
        waitFor(() -> {
            for (Fragment f : result.getSupportFragmentManager().getFragments()) {
                view[0] = type.isInstance(f) && f.getView() != null ? f.getView() : view[0];
            }
            return view[0] != null;
        });
        return view[0];
    }
}
