package com.privetor.activity;

import static com.privetor.activity.Screens.await;
import static com.privetor.activity.Screens.listed;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.DataLoader;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The older history screen's valuation tab: a saved valuation is listed and deleted by a long press. */
@RunWith(AppTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void aSavedValuationIsListedAndALongPressDeletesIt() {
        DataLoader dataLoader = DataLoader.getInstance(RuntimeEnvironment.getApplication());
        AssessHistoryInfo saved = new AssessHistoryInfo();
        saved.setId(System.currentTimeMillis());
        saved.setTitle("2018款 1.6L 手动风尚版");
        saved.setCity("北京");
        saved.setRegDate(new Date(118, 2, 1));
        saved.setMileStr("6.0");
        saved.setAssDate("2026.12.16 09:00");
        saved.setDealerPrice("5.20");
        dataLoader.addAssessHistory(saved);

        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.assess_history_list);
        await(screen.getWindow().getDecorView(), () -> list != null && listed(list, "2018款 1.6L 手动风尚版"));

        int row = 0;
        while (((AssessHistoryInfo) list.getAdapter().getItem(row)).getId() != saved.getId()) {
            row++;
        }
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        assertFalse(listed(list, "2018款 1.6L 手动风尚版"));
        for (AssessHistoryInfo info : dataLoader.getAssessHistory()) {
            assertFalse(info.getId() == saved.getId());
        }
    }
}
