package com.ralrevel.toc.module.compQuery;

import static com.privetor.activity.QueryJobs.agree;
import static com.privetor.activity.QueryJobs.route;
import static com.privetor.activity.QueryJobs.tapTopBanner;
import static com.privetor.activity.QueryJobs.text;
import static com.privetor.activity.QueryJobs.type;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The comprehensive vehicle-condition query checks a typed VIN with the server, which may ask for the engine number. */
@RunWith(AppTestRunner.class)
public class CompQueryActivityTest {

    @Test
    public void theServersVinCheckDecidesWhetherTheEngineNumberIsAskedFor() {
        CompQueryActivity screen = route("comp_vehicle_query", CompQueryActivity.class);
        agree(screen, "COMP_DIALOG");
        // A make whose records need the engine number.
        type(screen, R.id.et_vin, "LVGBE40K08G123456");
        waitFor(() -> text(screen, R.id.tv_tip).equals("需要补充发动机号"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_engine).getVisibility());

        type(screen, R.id.et_vin, "LSVAM4187C2184352");
        waitFor(() -> text(screen, R.id.tv_tip).equals("大众朗逸，支持查询"));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_engine).getVisibility());

        // A make the server keeps no records of.
        type(screen, R.id.et_vin, "WBA3A5C51CF256789");
        waitFor(() -> text(screen, R.id.tv_tip).equals("该品牌暂不支持查询"));
    }

    /** The top banner's link opens when tapped, though the banner carries no event to report. */
    @Test
    public void theTopBannersLinkOpensWhenTapped() {
        tapTopBanner("comp_vehicle_query_top", "comp_vehicle_query", CompQueryActivity.class, "COMP_DIALOG");
    }
}
