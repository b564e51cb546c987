package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The older car search (nothing in the app opens it): hot keywords, suggestions for typed text, and the history of picks. */
@RunWith(AppTestRunner.class)
public class SearchActivityTest {

    private static SearchActivity page() {
        return open(SearchActivity.class, new Intent(app(), SearchActivity.class).putExtra("fromCarSelector", true));
    }

    @Test
    public void aSuggestedSeriesGoesBackToTheCarSelectorAndIntoTheHistory() {
        SearchActivity page = page();
        TextView hot = page.findViewById(R.id.keyword1);
        waitFor(() -> "朗逸".contentEquals(hot.getText()), () -> texts(page));

        ((EditText) page.findViewById(R.id.search_input)).setText("帕萨特");
        ListView suggestions = page.findViewById(R.id.filter_car_list);
        waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0);
        assertEquals("大众 帕萨特", String.valueOf(suggestions.getAdapter().getItem(0)));
        suggestions.performItemClick(null, 0, 0);
        assertTrue(page.isFinishing());
        Map<?, ?> picked = (Map<?, ?>) shadowOf(page).getResultIntent().getSerializableExtra("CarSearchMap");
        assertEquals("102", picked.get("series"));
        assertEquals("大众 帕萨特", picked.get("series_name"));

        SearchActivity again = page();
        ListView history = again.findViewById(R.id.search_history_list);
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0);
        assertEquals("大众 帕萨特", String.valueOf(history.getAdapter().getItem(0)));
    }
}
