/*
 * Checks the home tab of NaviActivity against the stub server's modules. Tests cover its four top
 * buttons, the valuation button switching to the valuation fragment, the used-car rows of its
 * bottom list, and the violation bubble on the my-car entry before and after logout. Series and
 * brand searches go through searchFromHome, which runs the search activity, feeds its result back
 * to the home page and builds the new-car list that follows. carRows searches nested fragment
 * managers for the bottom list's rows.
 */
package com.ralrevel.toc.module.home.v2;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.MoreActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.NewSearchActivity;
import com.privetor.activity.R;
import com.privetor.activity.Screens;
import com.privetor.activity.TradeScreens;
import com.privetor.activity.ValuationPages;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.module.newCar.NewCarListActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The home tab shows the server's modules, and its buttons open their pages; its search of a series or a brand. */
@RunWith(AppTestRunner.class)
public class HomeV2FragmentTest {

    @Test
    public void homeTabShowsTheTopButtonsAndTheValuationButtonOpensTheValuationTab() {
        // The controller is kept so a later intent can be delivered to this same running activity.
        ActivityController<NaviActivity> controller = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class)).setup();
        NaviActivity navi = controller.get();
        RecyclerView buttons = navi.findViewById(R.id.rv_top_list);
        waitFor(() -> buttons.getAdapter() != null && buttons.getChildCount() > 0);
        // The server's top module has four buttons; the first is the free valuation.
        assertEquals(4, buttons.getAdapter().getItemCount());
        TextView first = buttons.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("免费估值", first.getText().toString());
        // The bottom list's used cars are drawn as rows.
        RecyclerView[] cars = new RecyclerView[1];
        // The bottom car list sits in a nested fragment, so carRows searches for it and the wait
        // retries until rows are drawn.
        waitFor(() -> (cars[0] = carRows(navi.getSupportFragmentManager())) != null && cars[0].getChildCount() > 0);

        buttons.getChildAt(0).performClick();
        Intent next = ValuationPages.next(NaviActivity.class);
        // Delivering the valuation intent to the running NaviActivity switches its current
        // fragment, checked by tag.
        controller.newIntent(next);
        assertEquals("QuickAssessFragment", navi.getCurrentFragmentTag());
    }

    /** A user whose car has an untreated violation sees the bubble on the my-car entry, and no longer once logged out. */
    @Test
    public void theViolationBubbleGoesWhenTheUserLogsOut() {
        LoginActivityTest.login("13800017777");
        StubServer.User user = StubServer.userByTel("13800017777", false);
        user.fields.add("my_car", StubServer.obj("car_number", "京A12345"));
        // One untreated violation with a fine of 200 is enough for the bubble to show on the
        // my-car entry.
        user.list("illegal").add(StubServer.obj("fine", "200"));
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class)).setup().get();
        View bubble = navi.findViewById(R.id.iv_illegal_bubble);
        TextView car = ((View) bubble.getParent()).findViewById(R.id.tv_my_car);
        // The car label and the bubble are found in the same parent, and both must update once the
        // user's car loads.
        waitFor(() -> "京A12345".contentEquals(car.getText()) && bubble.getVisibility() == View.VISIBLE);

        Robolectric.buildActivity(MoreActivity.class).setup().get().findViewById(R.id.btn_logout).performClick();
        // After logout the label falls back to the plain valuation text and the bubble is hidden.
        waitFor(() -> "爱车估价".contentEquals(car.getText()));
        assertEquals(View.GONE, bubble.getVisibility());
    }

    /** A series searched from the home page's search box opens the new-car list headed by the series block with its price range. */
    @Test
    public void aSeriesSearchedFromHomeShowsTheSeriesBlockWithItsPriceRange() {
        NewCarListActivity list = searchFromHome("朗逸");
        View[] block = new View[1];
        // The series block is looked up on each poll until it is shown with the series' price
        // range.
        waitFor(() -> (block[0] = list.findViewById(R.id.layout_series)) != null && block[0].isShown()
                && "12.09-12.49万".equals(((TextView) block[0].findViewById(R.id.tv_price)).getText().toString()));
        assertEquals("大众 朗逸", ((TextView) block[0].findViewById(R.id.tv_series_name)).getText().toString());
    }

    /** A brand searched from the home page's search box lists that brand's new cars only. */
    @Test
    public void aBrandSearchedFromHomeListsThatBrandsCarsOnly() {
        NewCarListActivity list = searchFromHome("大众");
        RecyclerView cars = ((com.branerio.library.RefreshLayout) list.findViewById(R.id.refresh_layout)).getRecyclerView();
        waitFor(() -> TradeScreens.texts(Screens.laidOut(cars)).contains("朗逸"));
        // The failure message lists the row texts, so a failing run shows what the list held.
        assertFalse(TradeScreens.texts(cars), TradeScreens.texts(cars).contains("卡罗拉"));
    }

    /** Types the text into the search that the home page's search box opens, and opens the list it leads to. */
    private static NewCarListActivity searchFromHome(String text) {
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class)).setup().get();
        View searchBox = navi.findViewById(R.id.tv_search);
        // The search box gets its click listener only after the home page loads, so tapping
        // earlier would do nothing.
        waitFor(searchBox::hasOnClickListeners);
        searchBox.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(navi).getNextStartedActivityForResult();
        // Other activities may be started for result first, so started intents are drained until
        // the search activity's appears.
        while (!NewSearchActivity.class.getName().equals(asked.intent.getComponent().getClassName())) {
            asked = shadowOf(navi).getNextStartedActivityForResult();
        }
        NewSearchActivity search = Robolectric.buildActivity(NewSearchActivity.class, asked.intent).setup().get();
        EditText input = search.findViewById(R.id.search_input);
        input.setText(text);
        // The search is fired as the keyboard's search action, not by a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(search::isFinishing);
        // Handing the search result back to navi makes it start the new-car list, whose intent
        // Screens.next returns.
        shadowOf(navi).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        return Robolectric.buildActivity(NewCarListActivity.class, Screens.next(NewCarListActivity.class)).setup().get();
    }

    /**
     * Depth-first like videoList, but returns the rv_list of the shown HomeCarListFragment, or
     * null while none is shown.
     */
    private static RecyclerView carRows(androidx.fragment.app.FragmentManager manager) {
        for (androidx.fragment.app.Fragment f : manager.getFragments()) {
            RecyclerView found = f instanceof com.ralrevel.toc.module.home.v2.module.bottom_list.HomeCarListFragment && f.getView() != null
                    ? f.getView().findViewById(R.id.rv_list) : carRows(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
