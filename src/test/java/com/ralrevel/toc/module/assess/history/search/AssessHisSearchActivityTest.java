/*
 * Tests searching the valuation history by series. save puts records into DataLoader's history.
 * The first test walks from NaviActivity's title button to AssessHistoryActivity and on to
 * AssessHisSearchActivity, building each activity from the Intent the previous one started. After
 * a series name is typed, quickResults searches the fragment tree for the RefreshLayout of a
 * QuickAssessSearchListFragment, and the test waits until it holds matches. The second test
 * recreates the search screen first, then checks that a search still produces results.
 */
package com.ralrevel.toc.module.assess.history.search;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.AssessHistoryActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.activity.ValuationPages;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.module.assess.history.search.result.QuickAssessSearchListFragment;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Searching the valuation history by series, from the history page's search icon. */
@RunWith(AppTestRunner.class)
public class AssessHisSearchActivityTest {

    /**
     * Apart from the id, title, series and model, every record gets the same city, dates, mileage,
     * prices and type, so only the series tells the records apart in a search.
     */
    private static void save(long id, String title, int seriesId, String seriesName, int modelId) {
        AssessHistoryInfo saved = new AssessHistoryInfo();
        saved.setId(id);
        saved.setTitle(title);
        saved.setCity("北京");
        // The deprecated Date constructor counts years from 1900 and months from 0, so (119, 7, 1)
        // is 1 August 2019.
        saved.setRegDate(new Date(119, 7, 1));
        saved.setMileStr("4.0");
        saved.setAssDate("2026.12.16 08:00");
        saved.setSeriesId(seriesId);
        saved.setSeriesName(seriesName);
        saved.setModelId(modelId);
        saved.setPrice("5.10");
        saved.setDealerPrice("6.01");
        saved.setType("buy");
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).addAssessHistory(saved);
    }

    /**
     * Searches depth-first. A QuickAssessSearchListFragment with a view yields its refresh_list.
     * Any other added fragment is searched through its child manager, and the result is null when
     * nothing matches.
     */
    private static RefreshLayout quickResults(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            RefreshLayout found = f instanceof QuickAssessSearchListFragment && f.getView() != null
                    ? f.getView().findViewById(R.id.refresh_list) : f.isAdded() ? quickResults(f.getChildFragmentManager()) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aSeriesNameFindsOnlyItsValuationsWhichReopenTheirReport() {
        ValuationPages.login("13800000053");
        // Two different series, so the search has a record to leave out.
        save(1, "2019款 1.5L 自动舒适版", 101, "朗逸", 10101);
        save(2, "2020款 325Li M运动套装", 401, "宝马3系", 40101);
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "QuickAssessFragment"))
                .setup().get();
        // The title button starts the history page. The test reads that Intent and builds the
        // activity itself.
        navi.findViewById(R.id.tv_title_left).performClick();
        AssessHistoryActivity history = Robolectric.buildActivity(AssessHistoryActivity.class,
                ValuationPages.next(AssessHistoryActivity.class)).setup().get();
        history.findViewById(R.id.share).performClick();
        AssessHisSearchActivity search = Robolectric.buildActivity(AssessHisSearchActivity.class,
                ValuationPages.next(AssessHisSearchActivity.class)).setup().get();

        ((EditText) search.findViewById(R.id.et_input)).setText("朗逸");
        RefreshLayout[] results = new RefreshLayout[1];
        // The wait covers the fragment appearing, its list filling and the ListView laying out
        // rows, so getChildAt below has a view to click.
        ValuationPages.await(() -> (results[0] = quickResults(search.getSupportFragmentManager())) != null
                && !results[0].getList().isEmpty() && results[0].getListView().getChildCount() > 0);
        // Every result must be in the searched series, so the record for the other series must be
        // absent.
        for (Object found : results[0].getList()) {
            assertEquals("朗逸", ((AssessHistoryInfo) found).getSeriesName());
        }

        ListView list = results[0].getListView();
        // ListView positions count the header views first, so the first data row's position equals
        // the header count. With one header, position 1 is list item 0, the item read back below.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, row);
        BaseAssessInfo report = (BaseAssessInfo) ValuationPages.next(NewAssessResultActivity.class).getSerializableExtra("assessInfo");
        // The report receives the clicked record's model id as a string, for example 10101 becomes
        // "10101".
        assertEquals(String.valueOf(((AssessHistoryInfo) results[0].getList().get(0)).getModelId()), report.getModel());
    }

    @Test
    public void aSearchAfterTheScreenIsRecreatedShowsItsResults() {
        save(3, "2019款 1.5L 自动舒适版", 101, "朗逸", 10101);
        ActivityController<AssessHisSearchActivity> controller = Robolectric.buildActivity(AssessHisSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AssessHisSearchActivity.class)).setup();
        // recreate destroys the activity and builds a new one, and get() returns the new instance
        // that the search is typed into.
        AssessHisSearchActivity search = controller.recreate().get();

        ((EditText) search.findViewById(R.id.et_input)).setText("朗逸");
        RefreshLayout[] results = new RefreshLayout[1];
        // The wait passes only when results appear in the recreated screen's own fragments.
        ValuationPages.await(() -> (results[0] = quickResults(search.getSupportFragmentManager())) != null
                && !results[0].getList().isEmpty());
    }
}
