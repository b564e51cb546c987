package com.privetor.activity;

import static com.privetor.activity.QueryJobs.click;
import static com.privetor.activity.QueryJobs.text;
import static com.privetor.activity.QueryJobs.waitForStart;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.privetor.data.DataLoader;
import com.privetor.data.LoanInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The consumer loan page opened from a vehicle-history report: the report's city, if lenders serve it, and its lenders, all chosen; the loan sheet behind the car-owner loan page. */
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

    @Test
    public void theLoanSheetOpensWithItsPickers() {
        LoanSheetActivity sheet = sheet();
        // Its fields hand their hints over on focus.
        sheet.findViewById(R.id.et_name).requestFocus();
        sheet.findViewById(R.id.et_age).requestFocus();
        assertEquals("请输入姓名", ((TextView) sheet.findViewById(R.id.et_name)).getHint().toString());
        click(sheet, R.id.lin_salary_way);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("请选择工资发放形式", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
        picker.findViewById(R.id.tv_cancel).performClick();
        assertFalse(picker.isShowing());
    }

    /** The loan sheet's number fields, left empty, give no range warning: that is left to the submit checks. */
    @Test
    public void theLoanSheetsNumberFieldsLeftEmptyGiveNoRangeWarning() {
        LoanSheetActivity sheet = sheet();
        for (int field : new int[] {R.id.et_year, R.id.et_month, R.id.et_salary, R.id.et_quota, R.id.et_duration}) {
            sheet.findViewById(field).requestFocus();
            sheet.findViewById(R.id.et_name).requestFocus();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The car-owner loan page in 南京, a lender chosen, submitted: the loan sheet it opens. */
    private static LoanSheetActivity sheet() {
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).save(RuntimeEnvironment.getApplication(), "HomeLeftTopCityName", "南京");
        LoanActivity loans = Robolectric.buildActivity(LoanActivity.class).setup().get();
        ListView lenders = loans.findViewById(R.id.lv_loan);
        waitFor(() -> lenders.getAdapter().getCount() > 0);
        if (!((CheckBox) loans.findViewById(R.id.cb)).isChecked()) {
            click(loans, R.id.ll_cb);
        }
        click(loans, R.id.loan_submit);
        return Robolectric.buildActivity(LoanSheetActivity.class, waitForStart(loans, LoanSheetActivity.class)).setup().get();
    }
}
