package com.privetor.activity;

import static com.privetor.activity.QueryJobs.text;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.privetor.data.LoanInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J25: the consumer loan page opened from a vehicle-history report: the report's city, if lenders serve it, and its lenders, all chosen. */
@RunWith(AppTestRunner.class)
public class CarUserLoanActivityTest {

    @Test
    public void theReportsCityAndItsLendersAreOfferedAllChosen() {
        // The intent of the report page's "mortgage loan" action.
        CarUserLoanActivity screen = Robolectric.buildActivity(CarUserLoanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarUserLoanActivity.class)
                        .putExtra("source", "android_vh_his").putExtra("cityName", "南京")).setup().get();
        ListView lenders = screen.findViewById(R.id.lv_loan);
        waitFor(() -> lenders.getAdapter() != null && lenders.getAdapter().getCount() == 2);
        assertEquals("南京", text(screen, R.id.qccity));
        for (int i = 0; i < 2; i++) {
            assertTrue(((LoanInfo) lenders.getAdapter().getItem(i)).isCheck());
        }
        assertEquals("已有0人选择", ((TextView) lenders.getAdapter().getView(0, null, lenders).findViewById(R.id.count)).getText().toString());
    }
}
