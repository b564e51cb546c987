package com.ralrevel.toc.module.car_deatil;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.R;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J16: a car tapped in the used-car list opens its detail page with its model, price and maintenance-record entry. */
@RunWith(AppTestRunner.class)
public class CarDetailActivityTest {

    @Test
    public void tappingACarInTheListShowsItsDetail() {
        FilterCarListActivity list = open(FilterCarListActivity.class,
                route("car_search_result", "brandId", "4", "brandName", "宝马"));
        RecyclerView cars = list.findViewById(R.id.car_list);
        waitFor(() -> rows(cars).contains("325Li"));
        int position = 0;
        while (!texts(row(cars, position)).contains("325Li")) {
            position++;
        }
        row(cars, position).performClick();
        Intent detail = next(list);
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("id"));

        CarDetailActivity page = open(CarDetailActivity.class, detail);
        TextView name = page.findViewById(R.id.name);
        waitFor(() -> name.length() > 0);
        assertTrue(name.getText().toString(), name.getText().toString().contains("325Li"));
        assertEquals("16.20", ((TextView) page.findViewById(R.id.price1)).getText().toString());
        // The maintenance-record entry offers its query at the order's price.
        TextView report = page.findViewById(R.id.btn_query_report);
        waitFor(() -> "￥29.9 查询维保报告".equals(report.getText().toString()));
    }

    @Test
    public void aCarNoLongerForSaleSaysSo() {
        open(CarDetailActivity.class, new Intent(app(), CarDetailActivity.class).putExtra("id", "9999"));
        waitFor(() -> "该车源已下架".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
