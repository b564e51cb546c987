package com.ralrevel.toc.module.keepValue;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.ValuationPages;
import com.privetor.activity.R;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** J23: the residual-value page lists the best-keeping series and opens a series' report. */
@RunWith(AppTestRunner.class)
public class KeepValueActivityTest {

    private static KeepValueActivity open() {
        return ValuationPages.openRoute("query_residual_rate", KeepValueActivity.class);
    }

    @Test
    public void hotSeriesAreListedAndOneOpensItsResidualReport() {
        KeepValueActivity page = open();
        RecyclerView list = page.findViewById(R.id.rl_other);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        TextView first = list.getChildAt(0).findViewById(R.id.tv_series);
        assertEquals("宝马3系", first.getText().toString()); // fewest complaints keeps most

        list.getChildAt(0).performClick();
        Intent report = ValuationPages.next(SimpleWebViewActivity.class);
        assertTrue(report.getStringExtra("url").endsWith("/h5pages/H5pages/securityRateReport"));
        assertTrue(report.getStringExtra("jsonString").contains("\"series_name\":\"宝马3系\""));
    }

    @Test
    public void startingWithoutASeriesAsksForOne() {
        KeepValueActivity page = open();
        page.findViewById(R.id.tv_start).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请选择品牌车系", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ValuationPages.started(SimpleWebViewActivity.class));
    }
}
