package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J20: a car saved from its detail page shows up in the user's favourites, and their price filter keeps its range. */
@RunWith(AppTestRunner.class)
public class FavoriteActivityTest {

    @Test
    public void aCarSavedOnItsDetailPageIsListedInFavourites() {
        login("13800000201");
        CarDetailActivity detail = open(CarDetailActivity.class,
                new Intent(app(), CarDetailActivity.class).putExtra("id", "1004"));
        waitFor(() -> texts(detail).contains("雅阁"));
        detail.findViewById(R.id.add_like_ll).performClick();
        settle(1500);

        FavoriteActivity favourites = open(FavoriteActivity.class, new Intent(app(), FavoriteActivity.class));
        androidx.recyclerview.widget.RecyclerView cars = favourites.findViewById(R.id.car_list);
        waitFor(() -> rows(cars).contains("雅阁"), () -> rows(cars) + " / " + texts(favourites));
        assertTrue(rows(cars), rows(cars).contains("6.10万"));

        // The price filter keeps the cars of its range only.
        favourites.findViewById(R.id.btn_filter).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rb_price5).performClick();
        waitFor(() -> !rows(cars).contains("雅阁"), () -> rows(cars));
        favourites.findViewById(R.id.btn_filter).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rb_price4).performClick();
        waitFor(() -> rows(cars).contains("雅阁"), () -> rows(cars));
    }
}
