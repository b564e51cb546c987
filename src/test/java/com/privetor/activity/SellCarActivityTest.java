package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.privetor.data.SellCarChannelInfo;
import com.privetor.data.SellCarInfo;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The standalone sell page (route sell_my_car, as the valuation results open it) fills in the
 * car it is given and offers the city's sell channels that take a car of that age; the sell tab's
 * history lists the user's sells.
 */
@RunWith(AppTestRunner.class)
public class SellCarActivityTest {

    @Test
    public void theCarIsFilledInAndOnlyChannelsForItsAgeAreOffered() {
        SellCarInfo car = new SellCarInfo();
        car.setBrandId(1);
        car.setBrandName("大众");
        car.setSeriesId(101);
        car.setSeriesName("朗逸");
        // Nine years old: the help-sell channel takes cars up to eight years, dealer buying up to ten.
        car.setRegDate(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 9) + "-05");
        car.setCityId(1);
        car.setCityName("北京");
        car.setProvId(1);
        SellCarActivity page = open(SellCarActivity.class, route("sell_my_car", "sellCarInfo", car));
        assertEquals("大众-朗逸", ((TextView) page.findViewById(R.id.tv_sell_car)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.edittext_phone).getVisibility()); // one phone field: et_tel
        android.widget.GridView grid = page.findViewById(R.id.ng_channel);
        ListAdapter channels = grid.getAdapter();
        waitFor(() -> channels.getCount() > 0);
        settle(500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_channel).getVisibility());
        assertTrue(((TextView) page.findViewById(R.id.tv_sell_city)).getText().toString().startsWith("北京"));
        assertEquals(1, channels.getCount());
        assertEquals("dealer_buy", ((SellCarChannelInfo) channels.getItem(0)).getChannelName());
    }

    @Test
    public void theSellTabsHistoryListsTheUsersSells() {
        login("13800000131");
        SellCarInfo car = new SellCarInfo();
        car.setBrandId(1);
        car.setSeriesId(101);
        car.setRegDate("2019-05");
        car.setCityId(1);
        car.setProvId(1);
        car.setServerName("dealer_buy");
        // A sell the user sent earlier (the sell form's call).
        assertTrue(com.privetor.data.DataLoader.getInstance(app()).addSellCarInfo(car, "13800000131", false).isSuccess());

        NaviActivity navi = open(NaviActivity.class, new android.content.Intent(app(), NaviActivity.class).putExtra("fragment", "SellCarFragmentA"));
        assertEquals(View.GONE, navi.getSupportFragmentManager().findFragmentByTag("SellCarFragmentA").getView().findViewById(R.id.et_tel).getVisibility());
        navi.findViewById(R.id.ib_zx_back).performClick();
        SellCarHistoryActivity history = open(SellCarHistoryActivity.class, next(navi));
        android.widget.ListView list = history.findViewById(R.id.sellcar_history_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, history.findViewById(R.id.ll_his).getVisibility());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("北京"));
    }

    /** Turning the screen rebuilds the page with one sell form in it, not the restored one plus a new one. */
    @Test
    public void turningTheScreenKeepsOneSellForm() {
        org.robolectric.android.controller.ActivityController<SellCarActivity> page =
                org.robolectric.Robolectric.buildActivity(SellCarActivity.class, route("sell_my_car")).setup();
        page.recreate();
        settle(300);
        assertEquals(1, ((android.view.ViewGroup) page.get().findViewById(R.id.fl)).getChildCount());
    }

    @Test
    public void aFormWithoutACarIsRefused() {
        SellCarActivity page = open(SellCarActivity.class, route("sell_my_car"));
        page.findViewById(R.id.sell_submit).performClick();
        settle(300);
        assertEquals("请选择品牌和车系", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
