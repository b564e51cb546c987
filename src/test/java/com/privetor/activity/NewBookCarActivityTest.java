/*
 * Covers car subscriptions through the TradeScreens helpers. The filtered list's "subscribe" route
 * opens the form; submitting it shows a dialog and finishes with RESULT_OK; the new subscription
 * then appears in SubscriptionActivity, whose row opens SubscriptionCarListActivity with only that
 * brand's cars. Other cases seed subscriptions with DataLoader.doPost, remove one of two left-out
 * city chips, open the province-based city picker, and delete ticked subscriptions in edit mode.
 */
package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.module.selector.CitySelectorActivity;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;

/** Subscribing to the cars of the list's filter (route subscribe), then finding it and its cars under My subscriptions; the cities it leaves out are picked by province. */
@RunWith(AppTestRunner.class)
public class NewBookCarActivityTest {

    @Test
    public void theListsFilterBecomesASubscription() {
        // The subscription is saved for the logged-in user, and My subscriptions lists it later.
        login("13800000191");
        // The brandId and brandName route parameters set the list's filter, which the subscription
        // takes over.
        FilterCarListActivity list = open(FilterCarListActivity.class,
                route("car_search_result", "brandId", "2", "brandName", "丰田"));
        waitFor(() -> rows(list.findViewById(R.id.car_list)).contains("卡罗拉"));

        // The "subscribe" route started from the list must open the subscription form.
        Intent intent = route(list, "subscribe");
        assertEquals(NewBookCarActivity.class.getName(), intent.getComponent().getClassName());
        NewBookCarActivity form = open(NewBookCarActivity.class, intent);
        settle(1000);
        form.findViewById(R.id.text_submit).performClick();
        // The success dialog shows asynchronously, so wait until it is showing before reading its
        // text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(texts(done.getWindow().getDecorView()).contains("订阅成功"));
        done.dismiss();
        // Dismissing the dialog finishes the form, and the form reports RESULT_OK.
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        SubscriptionActivity mine = open(SubscriptionActivity.class, new Intent(app(), SubscriptionActivity.class));
        android.widget.ListView subs = mine.findViewById(R.id.sub_list);
        waitFor(() -> subs.getAdapter() != null && subs.getAdapter().getCount() > 0);
        // The first row is built directly from the adapter and must name the subscribed brand.
        android.view.View row = subs.getAdapter().getView(0, null, subs);
        assertTrue(texts(row), texts(row).contains("丰田"));

        // The subscription's cars: Toyota's, and no other brand's.
        subs.performItemClick(row, 0, 0);
        // next returns the intent that the row click started from mine.
        Intent cars = next(mine);
        assertEquals(SubscriptionCarListActivity.class.getName(), cars.getComponent().getClassName());
        SubscriptionCarListActivity found = open(SubscriptionCarListActivity.class, cars);
        androidx.recyclerview.widget.RecyclerView list2 = found.findViewById(R.id.car_list);
        // The second lambda supplies the screen's texts as the message if the wait fails.
        waitFor(() -> rows(list2).contains("卡罗拉"), () -> texts(found));
        // Another Toyota model is listed and a model of another brand is not, so the cars follow
        // the subscription's brand.
        assertTrue(rows(list2), rows(list2).contains("RAV4") && !rows(list2).contains("朗逸"));
    }

    /** In a subscription's cars, taking away one left-out city's chip keeps the other left-out city. */
    @Test
    public void removingOneLeftOutCityKeepsTheOther() {
        login("13800000193");
        // This seeds a subscription for brand "2" with two left-out cities, which show as the
        // chips 屏蔽广州 and 屏蔽深圳.
        DataLoader.getInstance(app()).doPost("subscribe_authorized/add", new HashMap<>(Map.of("brand", "2", "ignore_cities", "97,98")));
        SubscriptionActivity mine = open(SubscriptionActivity.class, new Intent(app(), SubscriptionActivity.class));
        ListView subs = mine.findViewById(R.id.sub_list);
        waitFor(() -> Screens.listed(subs, "丰田"));
        subs.performItemClick(subs.getAdapter().getView(0, null, subs), 0, 0);
        SubscriptionCarListActivity found = open(SubscriptionCarListActivity.class, next(mine));
        androidx.recyclerview.widget.RecyclerView cars = found.findViewById(R.id.car_list);
        waitFor(() -> rows(cars).contains("卡罗拉"), () -> texts(found));
        com.privetor.component.HorizontalListView chips = found.findViewById(R.id.lv_filter);
        assertTrue(chips(chips).toString(), chips(chips).contains("屏蔽广州") && chips(chips).contains("屏蔽深圳"));

        // The click targets the chip's position and passes no view, relying on the item-click
        // handler not to need one.
        chips.performItemClick(null, chips(chips).indexOf("屏蔽广州"), 0);
        // Only the tapped city's chip goes; the other left-out city's chip stays.
        assertTrue(chips(chips).toString(), !chips(chips).contains("屏蔽广州") && chips(chips).contains("屏蔽深圳"));
    }

    /**
     * Labels come from String.valueOf of each adapter item, so they depend on the items' toString.
     */
    private static java.util.List<String> chips(com.privetor.component.HorizontalListView chips) {
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < chips.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(chips.getAdapter().getItem(i)));
        }
        return labels;
    }

    /** The cities whose cars a subscription leaves out are picked province by province. */
    @Test
    public void theCitiesToLeaveOutArePickedByProvince() {
        // This opens without a login, carrying the subscription-type and entry extras the form
        // reads.
        NewBookCarActivity form = open(NewBookCarActivity.class, new Intent(app(), NewBookCarActivity.class)
                .putExtra("bookCarActivityType", 2).putExtra("intoBookFlag", "mineInto"));
        form.findViewById(R.id.ll_ignore_city).performClick();
        CitySelectorActivity picker = open(CitySelectorActivity.class, Screens.next(CitySelectorActivity.class));
        android.widget.ListView provinces = picker.findViewById(R.id.province_list);
        // The picker lists provinces, and 江苏 must be among them once they load.
        waitFor(() -> Screens.listed(provinces, "江苏"));
    }

    /** From the Mine tab: in My subscriptions' edit mode (the title's 删除) the ticked subscriptions go with the bottom 删除. */
    @Test
    public void twoOfThreeSubscriptionsAreTickedAndDeleted() {
        login("13800000192");
        // This seeds three subscriptions, one each for brands "1", "2" and "3", shown as 大众, 丰田
        // and 本田.
        for (String brand : new String[] {"1", "2", "3"}) {
            DataLoader.getInstance(app()).doPost("subscribe_authorized/add", new HashMap<>(Map.of("brand", brand)));
        }
        NaviActivity navi = open(NaviActivity.class, new Intent(app(), NaviActivity.class).putExtra("fragment", "MineFragment"));
        navi.findViewById(R.id.lin_subscription).performClick();
        SubscriptionActivity mine = open(SubscriptionActivity.class, Screens.next(SubscriptionActivity.class));
        ListView subs = mine.findViewById(R.id.sub_list);
        waitFor(() -> Screens.listed(subs, "大众") && Screens.listed(subs, "丰田") && Screens.listed(subs, "本田"));

        // The title's right-hand text enters edit mode so that rows can be ticked.
        mine.findViewById(R.id.text_right).performClick();
        // Every row except the one naming 本田 is ticked. Its index serves as both the position and
        // the id.
        for (int i = 0; i < 3; i++) {
            View row = subs.getAdapter().getView(i, null, subs);
            if (!texts(row).contains("本田")) {
                subs.performItemClick(row, i, i);
            }
        }
        // The bottom bar deletes the ticked subscriptions, and the list reloads without them.
        mine.findViewById(R.id.bottomBar).performClick();
        waitFor(() -> !Screens.listed(subs, "大众") && !Screens.listed(subs, "丰田"));
        assertTrue(Screens.listed(subs, "本田"));

        mine.findViewById(R.id.back_button2).performClick(); // the title's back arrow
        // The back arrow closes the screen while it is still in edit mode.
        assertTrue(mine.isFinishing());
    }
}
