package com.ralrevel.toc.module.accident_vehicle;

import static com.privetor.activity.QueryJobs.agree;
import static com.privetor.activity.QueryJobs.firstRecord;
import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.route;
import static com.privetor.activity.QueryJobs.tapTopBanner;
import static com.privetor.activity.QueryJobs.text;
import static com.privetor.activity.QueryJobs.type;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.api.ApiClient;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The accident-vehicle query checks a typed VIN with the server, and its records open on the accident-vehicle tab with their rows headed. */
@RunWith(AppTestRunner.class)
public class AccidentVehicleActivityTest {

    @Test
    public void aTypedVinIsCheckedByTheServerAndTheRecordsOpenOnItsTab() {
        login("13800000029");
        AccidentVehicleActivity screen = route("accident_car", AccidentVehicleActivity.class);
        agree(screen, "ACCIDENT_VEHICLE_DIALOG");
        type(screen, R.id.et_vin, "LSVAM4187C2184352");
        waitFor(() -> text(screen, R.id.tv_tip).equals("车架号校验通过，可以查询"));

        // The records open on the accident-vehicle tab; an order's row is headed by its car.
        ApiClient.postJson(false, ApiClient.TYPE_APP, "accident/create_order", Collections.singletonMap("vin", "LSVAM4187C2184352"))
                .toBlocking().first();
        View row = firstRecord(screen, R.id.right, "事故车查询");
        assertEquals("朗逸", ((TextView) row.findViewById(R.id.series_name)).getText().toString());
    }

    /** The top banner's link opens when tapped, though the banner carries no event to report. */
    @Test
    public void theTopBannersLinkOpensWhenTapped() {
        login("13800000029");
        tapTopBanner("accident_top", "accident_car", AccidentVehicleActivity.class, "ACCIDENT_VEHICLE_DIALOG");
    }
}
