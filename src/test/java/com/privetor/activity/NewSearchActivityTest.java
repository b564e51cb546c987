/*
 * Exercises the buy-car search screen by typing text, pressing the keyboard's search action, and
 * reading the map the screen returns under NewCarSearchMap. A known series name gives back its
 * brand and series ids, and any other text gives back only a title search. A past search appears
 * again in the history grid of a new screen. Tapping a hot-platform row returns that row's car
 * source. The page helper gives every test the same opening, in the buy category as the car tab
 * uses.
 */
package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The buy-car search turns a typed series name into the series filter it hands back to the list. */
@RunWith(AppTestRunner.class)
public class NewSearchActivityTest {

    private static NewSearchActivity page() {
        // Both extras copy how the car tab opens the screen; in this mode a search finishes the
        // screen and returns a map.
        return open(NewSearchActivity.class, new Intent(app(), NewSearchActivity.class)
                .putExtra("category", "buy").putExtra("last_class_name", "carFragment"));
    }

    /** Types the text into the buy-car search, as the car tab opens it, and presses search; returns what it hands back. */
    private static Map<?, ?> search(String text) {
        NewSearchActivity search = page();
        EditText input = search.findViewById(R.id.search_input);
        input.setText(text);
        // The search is triggered through the editor action, as the keyboard's search key would
        // do, not by tapping a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Finishing marks the point where the result has been set, so the code and the map can be
        // read only after it.
        waitFor(search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        return (Map<?, ?>) shadowOf(search).getResultIntent().getSerializableExtra("NewCarSearchMap");
    }

    @Test
    public void searchingASeriesNameReturnsItsBrandAndSeries() {
        Map<?, ?> result = search("朗逸");
        assertEquals("1", result.get("brand"));
        assertEquals("101", result.get("series"));
        assertTrue(String.valueOf(result), "朗逸".equals(result.get("series_name")));
    }

    @Test
    public void textThatNamesNoCarBecomesATitleSearch() {
        Map<?, ?> result = search("七座商务车");
        // The typed text comes back unchanged as search_title.
        assertEquals(String.valueOf(result), "七座商务车", result.get("search_title"));
        // A size of 1 proves that no brand or series keys come back alongside the title.
        assertEquals(1, result.size());
    }

    @Test
    public void aSearchIsOfferedAgainInTheHistory() {
        search("帕萨特");
        // A new screen must show the history entry written by the earlier search; the entry "大众
        // 帕萨特" carries the brand even though only the series was typed.
        NewSearchActivity again = page();
        android.view.View history = again.findViewById(R.id.grid_history);
        waitFor(() -> texts(history).contains("大众 帕萨特"), () -> texts(again));
    }

    @Test
    public void eachHotPlatformShowsAndPicksItsCars() {
        NewSearchActivity search = page();
        RecyclerView platforms = search.findViewById(R.id.rv_hotSource);
        // Exactly two hot-platform rows are expected; tapping row 1 should return carSource
        // "dealer".
        waitFor(() -> platforms.getChildCount() == 2, () -> platforms.getChildCount() + " rows laid out");
        platforms.getChildAt(1).performClick();
        waitFor(search::isFinishing);
        assertEquals("dealer", ((Map<?, ?>) shadowOf(search).getResultIntent().getSerializableExtra("NewCarSearchMap")).get("carSource"));
    }
}
