package com.ralrevel.toc.module.accident_vehicle;

import static com.privetor.activity.QueryJobs.agree;
import static com.privetor.activity.QueryJobs.click;
import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.route;
import static com.privetor.activity.QueryJobs.text;
import static com.privetor.activity.QueryJobs.type;
import static com.privetor.activity.QueryJobs.waitForStart;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.viewpager.widget.ViewPager;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.MyOrderActivity;
import com.privetor.activity.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J29: the accident-vehicle query checks a typed VIN with the server, and its records open on the accident-vehicle tab. */
@RunWith(AppTestRunner.class)
public class AccidentVehicleActivityTest {

    @Test
    public void aTypedVinIsCheckedByTheServerAndTheRecordsOpenOnItsTab() {
        login("13800000029");
        AccidentVehicleActivity screen = route("accident_car", AccidentVehicleActivity.class);
        agree(screen, "ACCIDENT_VEHICLE_DIALOG");
        type(screen, R.id.et_vin, "LSVAM4187C2184352");
        waitFor(() -> text(screen, R.id.tv_tip).equals("车架号校验通过，可以查询"));

        click(screen, R.id.right);
        MyOrderActivity records = Robolectric.buildActivity(MyOrderActivity.class, waitForStart(screen, MyOrderActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager tabs = records.findViewById(R.id.MyOrder_viewpagerID);
        assertEquals("事故车查询", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));
    }
}
