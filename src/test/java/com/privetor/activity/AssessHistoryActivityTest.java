/*
 * Saves a valuation through DataLoader, opens the history list from the valuation tab's left title
 * button, and taps the saved entry. It then checks what the result page's intent carries: the
 * model id, the city id, the registration month and the sell flag. ValuationPages handles login,
 * catching the next started activity and waiting.
 */
package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.DataLoader;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The valuation history, opened from the valuation tab, reopens a past report. */
@RunWith(AppTestRunner.class)
public class AssessHistoryActivityTest {

    @Test
    public void aSavedValuationIsListedAndReopensItsReport() {
        ValuationPages.login("13800000051");
        AssessHistoryInfo saved = new AssessHistoryInfo();
        // The current time as id gives this entry an id of its own.
        saved.setId(System.currentTimeMillis());
        saved.setTitle("2019款 1.5L 自动舒适版");
        saved.setCity("北京");
        // The deprecated Date constructor counts years from 1900 and months from 0, so (119, 7, 1)
        // is 1 August 2019, which the report expects as "2019-08".
        saved.setRegDate(new Date(119, 7, 1));
        saved.setMileStr("4.0");
        saved.setAssDate("2026.12.16 08:00");
        saved.setBrandId(1);
        saved.setSeriesId(101);
        // Model 10101 is what the list scan looks for and what the report's model must echo.
        saved.setModelId(10101);
        saved.setSeriesName("朗逸");
        saved.setPrice("5.10");
        saved.setDealerPrice("6.01");
        // Type "sell" is what makes the report's selectSell extra true.
        saved.setType("sell");
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).addAssessHistory(saved);

        // Opens the navigation host on the valuation fragment, whose left title button leads to
        // the history page.
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "QuickAssessFragment"))
                .setup().get();
        navi.findViewById(R.id.tv_title_left).performClick();
        Intent history = ValuationPages.next(AssessHistoryActivity.class);

        AssessHistoryActivity page = Robolectric.buildActivity(AssessHistoryActivity.class, history).setup().get();
        ListView list = page.findViewById(R.id.lv_history);
        // A one-slot array, because the lambda may capture only effectively final locals but must
        // hand back the row it found.
        int[] row = {-1};
        ValuationPages.await(() -> {
            // The scan covers only laid-out rows, and a null adapter while loading keeps the wait
            // going.
            for (int i = 0; list.getAdapter() != null && i < list.getChildCount(); i++) {
                row[0] = ((AssessHistoryInfo) list.getAdapter().getItem(i)).getModelId() == 10101 ? i : row[0];
            }
            return row[0] >= 0;
        });
        // The row index serves as both position and id.
        list.performItemClick(list.getChildAt(row[0]), row[0], row[0]);
        Intent report = ValuationPages.next(NewAssessResultActivity.class);
        BaseAssessInfo info = (BaseAssessInfo) report.getSerializableExtra("assessInfo");
        assertEquals("10101", info.getModel());
        // The city saved as 北京 reaches the report as its id "1", not as its name.
        assertEquals("1", info.getCity());
        assertEquals("2019-08", info.getRegDate());
        assertEquals(true, report.getBooleanExtra("selectSell", false));
    }
}
