package com.ralrevel.toc.module.newEnergy;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.privetor.data.newEnergy.NewEnergyListInfo;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.component.refresh.RefreshLayout;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J22: a hot brand tapped on the new-energy tab lists that brand's new-energy series. */
@RunWith(AppTestRunner.class)
public class ConditionSelectCarActivityTest {

    @Test
    public void aHotBrandListsItsNewEnergySeries() {
        ConditionSelectCarActivity page = open(ConditionSelectCarActivity.class,
                new Intent(app(), ConditionSelectCarActivity.class).putExtra("brand_id", "5").putExtra("brand_name", "比亚迪"));
        RefreshLayout list = page.findViewById(R.id.rl_list);
        waitFor(() -> list.getList() != null && !list.getList().isEmpty());
        assertEquals(1, list.getList().size());
        NewEnergyListInfo.ListsInfo series = (NewEnergyListInfo.ListsInfo) list.getList().get(0);
        assertEquals("汉", series.getSeriesName());
        assertEquals("25.98-25.98万", series.getPriceRange());
        assertEquals("纯电动", series.getFuelAndEndurance());
    }
}
