/*
 * Drives the used-car list and detail screens through the static helpers imported from
 * TradeScreens. The list, opened by route with a brand filter, is scanned for the row holding
 * 325Li, and that row's tap gives the intent that builds the detail page. The detail page's
 * configuration tap in turn builds the configuration page, whose web view URL is checked. The
 * other two tests open the detail page directly by id: one after login to submit a number through
 * the contact dialog, one with id 9999 to see the off-sale toast.
 */
package com.ralrevel.toc.module.car_deatil;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.CarConfigureActivity;
import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.R;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A car tapped in the used-car list opens its detail page with its model, price, gear, maintenance-record entry and configuration; a buyer leaves a number for its seller. */
@RunWith(AppTestRunner.class)
public class CarDetailActivityTest {

    @Test
    public void tappingACarInTheListShowsItsDetail() {
        FilterCarListActivity list = open(FilterCarListActivity.class,
                route("car_search_result", "brandId", "4", "brandName", "宝马"));
        RecyclerView cars = list.findViewById(R.id.car_list);
        // The list fills in after it opens, so the test waits until some row holds 325Li before
        // scanning positions.
        waitFor(() -> rows(cars).contains("325Li"));
        int position = 0;
        // The scan stops at the first row whose texts include 325Li, which the wait above has
        // already seen among the rows.
        while (!texts(row(cars, position)).contains("325Li")) {
            position++;
        }
        row(cars, position).performClick();
        Intent detail = next(list);
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The id extra 1002 is the same id the next test passes directly to open the detail page.
        assertEquals("1002", detail.getStringExtra("id"));

        CarDetailActivity page = open(CarDetailActivity.class, detail);
        TextView name = page.findViewById(R.id.name);
        waitFor(() -> name.length() > 0);
        assertTrue(name.getText().toString(), name.getText().toString().contains("325Li"));
        assertEquals("16.20", ((TextView) page.findViewById(R.id.price1)).getText().toString());
        // The model's gear, read from its code.
        TextView gear = page.findViewById(R.id.tv_car_rate);
        waitFor(() -> gear.length() > 0);
        assertEquals("自动/2.0T", gear.getText().toString());
        // The maintenance-record entry offers its query at the order's price.
        TextView report = page.findViewById(R.id.btn_query_report);
        waitFor(() -> "￥29.9 查询维保报告".equals(report.getText().toString()));
        // Its whole configuration opens the model's configuration page.
        page.findViewById(R.id.all_config).performClick();
        CarConfigureActivity config = open(CarConfigureActivity.class, next(page));
        String url = shadowOf((WebView) config.findViewById(R.id.webview)).getLastLoadedUrl();
        // The trailing & ensures 40101 is the whole modelId value, not the start of a longer id.
        assertTrue(url, url.contains("modelId=40101&"));
    }

    @Test
    public void aBuyerLeavesANumberForTheSeller() {
        login("13800000162");
        CarDetailActivity page = open(CarDetailActivity.class, new Intent(app(), CarDetailActivity.class).putExtra("id", "1002"));
        // The bottom bar's buttons are only tapped once the bar is visible.
        waitFor(() -> page.findViewById(R.id.lin_bottom).getVisibility() == View.VISIBLE);
        // The bottom bar's contact button (the sections have their own).
        page.findViewById(R.id.lin_bottom).findViewById(R.id.tv_contact).performClick();
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("CarDetailSubmitTelDialog") != null);
        android.view.ViewGroup form = (android.view.ViewGroup) page.getSupportFragmentManager()
                .findFragmentByTag("CarDetailSubmitTelDialog").getView();
        // The dialog's fields are reached by child index: the second child shows the logged-in
        // number already filled in, and the third is tapped to submit. If the dialog's layout
        // order changes, these indexes must change too.
        assertEquals("13800000162", ((TextView) form.getChildAt(1)).getText().toString());
        form.getChildAt(2).performClick();
        waitFor(() -> "提交成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCarNoLongerForSaleSaysSo() {
        open(CarDetailActivity.class, new Intent(app(), CarDetailActivity.class).putExtra("id", "9999"));
        waitFor(() -> "该车源已下架".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
