/*
 * Tests the favourites screen of a logged-in user, with helpers such as login, open, waitFor, rows
 * and texts taken from TradeScreens. The first test saves car 1004 from its detail page, finds it
 * in favourites, and checks that the price filter popup hides it under one range and shows it
 * again under another. The second adds three favourites through DataLoader, reaches the screen
 * from the Mine tab, ticks two rows in edit mode and deletes them. Each test logs in with a
 * different phone number.
 */
package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A car saved from its detail page shows up in the user's favourites, their price filter keeps its range, and edit mode deletes the ticked cars. */
@RunWith(AppTestRunner.class)
public class FavoriteActivityTest {

    @Test
    public void aCarSavedOnItsDetailPageIsListedInFavourites() {
        login("13800000201");
        CarDetailActivity detail = open(CarDetailActivity.class,
                new Intent(app(), CarDetailActivity.class).putExtra("id", "1004"));
        // The detail page loads asynchronously; its text containing 雅阁 means car 1004 is shown.
        waitFor(() -> texts(detail).contains("雅阁"));
        detail.findViewById(R.id.add_like_ll).performClick();
        settle(1500);

        FavoriteActivity favourites = open(FavoriteActivity.class, new Intent(app(), FavoriteActivity.class));
        androidx.recyclerview.widget.RecyclerView cars = favourites.findViewById(R.id.car_list);
        // The second argument builds text from the rows and every text on the screen, to describe
        // the state if the wait does not succeed.
        waitFor(() -> rows(cars).contains("雅阁"), () -> rows(cars) + " / " + texts(favourites));
        // 6.10万 lies in the rb_price4 range (5-10万, per the list tests) and outside rb_price5,
        // which the two filter picks below rely on.
        assertTrue(rows(cars), rows(cars).contains("6.10万"));

        // The price filter keeps the cars of its range only.
        favourites.findViewById(R.id.btn_filter).performClick();
        // The filter opens a popup, so its range buttons are found in the latest popup window's
        // content view, not in the activity.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rb_price5).performClick();
        waitFor(() -> !rows(cars).contains("雅阁"), () -> rows(cars));
        favourites.findViewById(R.id.btn_filter).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rb_price4).performClick();
        waitFor(() -> rows(cars).contains("雅阁"), () -> rows(cars));
    }

    /** From the Mine tab: the title's 删除 enters edit mode, whose 删除 button deletes the ticked cars. */
    @Test
    public void twoOfThreeFavouritesAreTickedAndDeleted() {
        login("13800000202");
        for (String car : new String[] {"1001", "1003", "1004"}) {
            // The three cars are added straight through DataLoader, with an empty second argument,
            // instead of from their detail pages.
            DataLoader.getInstance(app()).addFavorite(car, "");
        }
        NaviActivity navi = open(NaviActivity.class, new Intent(app(), NaviActivity.class).putExtra("fragment", "MineFragment"));
        navi.findViewById(R.id.lin_favorite).performClick();
        // The Mine tab's favourites entry starts FavoriteActivity, and that started intent is what
        // the screen is built from.
        FavoriteActivity favourites = open(FavoriteActivity.class, Screens.next(FavoriteActivity.class));
        RecyclerView cars = favourites.findViewById(R.id.car_list);
        waitFor(() -> rows(cars).contains("朗逸") && rows(cars).contains("卡罗拉") && rows(cars).contains("雅阁"), () -> rows(cars));

        // The title's right text enters edit mode, which shows tv_action2 as the 删除 button.
        favourites.findViewById(R.id.text_right).performClick();
        TextView delete = favourites.findViewById(R.id.tv_action2);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals("删除", delete.getText().toString());
        // Rows exist only after layout, so the list is laid out before getChildAt is used.
        Screens.laidOut(cars);
        for (int i = 0; i < cars.getChildCount(); i++) {
            View row = cars.getChildAt(i);
            if (texts(row).contains("朗逸") || texts(row).contains("卡罗拉")) {
                // In edit mode a row click ticks that row, so exactly the 朗逸 and 卡罗拉 rows are
                // ticked and 雅阁 is left unticked.
                row.performClick();
            }
        }
        delete.performClick();
        waitFor(() -> !rows(cars).contains("朗逸") && !rows(cars).contains("卡罗拉"), () -> rows(cars));
        // The unticked car must remain after the delete.
        assertTrue(rows(cars), rows(cars).contains("雅阁"));

        favourites.findViewById(R.id.btn_left).performClick(); // the title's back arrow
        assertTrue(favourites.isFinishing());
    }
}
