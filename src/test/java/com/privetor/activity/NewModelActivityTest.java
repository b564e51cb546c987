/*
 * Checks a series' model list and the lowest-price request that a model opens, building each
 * activity directly with Robolectric. The city saved under HomeLeftTopCityName decides which shops
 * and partner platforms the request lists. A city chosen later through onActivityResult reloads
 * those lists. When no platform is left, the platform block hides and submit opens the filtered
 * used-car list instead.
 */
package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.data.DataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A series' new-car models, and the lowest-price request that a model opens. */
@RunWith(AppTestRunner.class)
public class NewModelActivityTest {

    @Test
    public void aModelOpensItsPriceRequestWithTheCitysShopsAndAPlatformlessBuyCityTurnsItToUsedCars() {
        Application app = RuntimeEnvironment.getApplication();
        DataLoader dataLoader = DataLoader.getInstance(app);
        // The request is expected to list this city's shops, so the city is stored before either
        // screen is built.
        dataLoader.save(dataLoader.getContext(), "HomeLeftTopCityName", "北京");
        NewModelActivity models = Robolectric.buildActivity(NewModelActivity.class, new Intent(app, NewModelActivity.class)
                .putExtra("series_name", "雅阁").putExtra("series", "301")).setup().get();
        ListView list = models.findViewById(R.id.list);
        // Series 301 is expected to have exactly two models; row 0 shows its year label.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("2018款", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.caryear)).getText().toString());

        // Row 1 carries model id 30101 into the request screen's intent.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(models).getNextStartedActivity();
        assertEquals("30101", next.getStringExtra("modelId"));
        FreeAskLowestCarPriceActivity ask = Robolectric.buildActivity(FreeAskLowestCarPriceActivity.class, next).setup().get();
        // Both lists load separately, so the wait needs one shop and two platforms at the same
        // time.
        waitFor(() -> ask.lv4s.getAdapter().getCount() == 1 && ask.lvPlatform.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, ask.llPlatform.getVisibility());

        // No partner platform quotes this brand in 广州: the platforms go, and submit lists used cars.
        ask.onActivityResult(8000, Activity.RESULT_OK, new Intent().putExtra("cityName", "广州"));
        // The reload after the city change is asynchronous, so the empty platform list is awaited
        // before its container's visibility is checked.
        waitFor(() -> ask.lvPlatform.getAdapter().getCount() == 0);
        assertEquals(View.GONE, ask.llPlatform.getVisibility());
        ask.submit.performClick();
        assertEquals(FilterCarListActivity.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
    }
}
