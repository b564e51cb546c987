package com.ralrevel.toc.module.carinfo;

import static com.privetor.activity.QueryJobs.agree;
import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.route;
import static com.privetor.activity.QueryJobs.text;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J31: the vehicle-info verification form: the car types from the server, a re-query keeps its type and is checked. */
@RunWith(AppTestRunner.class)
public class CarInfoActivityTest {

    @Test
    public void theCarTypesComeFromTheServerAndAReQueryKeepsItsType() {
        login("13800000031");
        CarInfoActivity screen = route("query_info", CarInfoActivity.class);
        agree(screen, "CAR_INFO_DIALOG");
        waitFor(() -> text(screen, R.id.tv_car_type).equals("小型汽车"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_photo).getVisibility());

        CarInfoActivity again = Robolectric.buildActivity(CarInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarInfoActivity.class).putExtra("vin", "LSVAM4187C2184352")
                        .putExtra("car_number", "苏A12345").putExtra("old_id", "100002").putExtra("car_type_id", "2")).setup().get();
        waitFor(() -> text(again, R.id.tv_car_type).equals("大型汽车"));
        waitFor(() -> text(again, R.id.tv_tip).equals("车架号校验通过，可以查询"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_form).getVisibility());
    }
}
