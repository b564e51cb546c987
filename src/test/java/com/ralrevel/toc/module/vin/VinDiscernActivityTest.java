package com.ralrevel.toc.module.vin;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.ValuationPages;
import com.privetor.activity.R;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J10: the VIN page, opened by its route, tells the make of a typed VIN, or why it can't. */
@RunWith(AppTestRunner.class)
public class VinDiscernActivityTest {

    private static String tipFor(String vin) {
        VinDiscernActivity page = ValuationPages.openRoute("vin_identify", VinDiscernActivity.class);
        ((TextView) page.findViewById(R.id.et_vin)).setText(vin);
        TextView tip = page.findViewById(R.id.tv_tip);
        waitFor(() -> !tip.getText().toString().startsWith("正在查询中"));
        return tip.getText().toString();
    }

    @Test
    public void aTypedVinShowsTheMakeOfTheCar() {
        assertEquals("大众", tipFor("LSVAB2BM0KN123456"));
    }

    @Test
    public void aVinOfAnUnknownMakeShowsTheServersReason() {
        assertEquals("暂不支持该品牌的车架号", tipFor("WDDAB2BM0KN123456"));
    }
}
