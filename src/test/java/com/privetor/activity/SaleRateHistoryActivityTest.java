package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.data.ModelInfo;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J24: the sale-rate calculator: a record added on the form is listed with its computed rate. */
@RunWith(AppTestRunner.class)
public class SaleRateHistoryActivityTest {

    @Before
    public void logIn() {
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "username", "13900000024");
        StubServer.userByTel("13900000024", true).loggedIn = true;
    }

    /** Taps a row (its touch listener opens the picker) and answers the picker with data. */
    private static void pick(AddSaleRateActivity form, int row, Intent data) {
        form.findViewById(row).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    private static AddSaleRateActivity fillForm(Intent intent, String mile, String price) {
        AddSaleRateActivity form = Robolectric.buildActivity(AddSaleRateActivity.class, intent).setup().get();
        ModelInfo model = new ModelInfo();
        model.setId(10101);
        model.setName("2019款 1.5L 自动舒适版");
        model.setMinRegYear(2019);
        model.setMaxRegYear(2020);
        pick(form, R.id.layout_model, new Intent().putExtra("modelInfo", model).putExtra("brandId", 1).putExtra("seriesId", 101));
        pick(form, R.id.layout_root, new Intent().putExtra("cityName", "北京"));
        pick(form, R.id.layout_reg_date, new Intent().putExtra("date", "2019-06"));
        ((EditText) form.findViewById(R.id.ed_mile)).setText(mile);
        ((EditText) form.findViewById(R.id.ed_pre_price)).setText(price);
        return form;
    }

    @Test
    public void aRecordAddedOnTheFormIsListedWithItsSaleRate() {
        SaleRateHistoryActivity history = Robolectric.buildActivity(SaleRateHistoryActivity.class).setup().get();
        waitFor(() -> !history.loading);
        history.findViewById(R.id.add_sale_rate_button).performClick();
        Intent formIntent = shadowOf(history).getNextStartedActivityForResult().intent;

        AddSaleRateActivity form = fillForm(formIntent, "3.5", "8");
        View submit = form.findViewById(R.id.btn_submit);
        assertTrue(submit.isClickable());
        submit.performClick();
        waitFor(() -> !form.loadingDialog.isShowing());
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.matches("成交率\\d+%"));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        shadowOf(history).receiveResult(formIntent, Activity.RESULT_OK, null);
        waitFor(() -> !history.loading);
        ListView list = history.findViewById(R.id.sale_rate_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2019款 1.5L 自动舒适版", ((TextView) row.findViewById(R.id.tv_model)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_sale_rate)).getText().toString().matches("30天内成交率\\d+%"));
    }

    /** Submit needs a mileage strictly between 0 and 100 (10k km) and a price above 0. */
    @Test
    public void theFormRejectsMileagesOutOfRange() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSaleRateActivity.class);
        AddSaleRateActivity form = fillForm(intent, "100", "8");
        assertFalse(form.findViewById(R.id.btn_submit).isClickable());
        EditText mile = form.findViewById(R.id.ed_mile);
        EditText price = form.findViewById(R.id.ed_pre_price);
        mile.setText("0");
        price.setText("8");
        assertFalse(form.findViewById(R.id.btn_submit).isClickable());
        mile.setText("12.5");
        price.setText("8");
        assertTrue(form.findViewById(R.id.btn_submit).isClickable());
        price.setText("0");
        assertFalse(form.findViewById(R.id.btn_submit).isClickable());
    }
}
