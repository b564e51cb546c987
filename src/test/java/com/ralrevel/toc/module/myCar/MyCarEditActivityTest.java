/*
 * Drives the edit screen for a saved car under Robolectric. open starts the screen with a fixed
 * car record whose VIN is the only variable. submitWithMile types a mileage, taps submit and
 * returns the text of the latest dialog. The single test logs a user in with the
 * EditMyCarActivityTest helpers and walks through the form chosen by VIN, the mileage and
 * agreement checks, and the save into MyCarActivity. It then runs the delete path, checking each
 * result against the record that myCar returns for the same phone number.
 */
package com.ralrevel.toc.module.myCar;

import static com.ralrevel.toc.module.myCar.EditMyCarActivityTest.logIn;
import static com.ralrevel.toc.module.myCar.EditMyCarActivityTest.myCar;
import static com.ralrevel.toc.module.myCar.EditMyCarActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.data.mycar.MyCarBasicInfo;
import com.ralrevel.toc.module.find.UseCarFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The edit screen opened with the user's saved car: its checks, the save and the delete. */
@RunWith(AppTestRunner.class)
public class MyCarEditActivityTest {

    /**
     * Every field except the VIN is fixed, so callers only choose between a car with a VIN and one
     * without. The looper is idled after setup so that work posted while the screen starts, such
     * as the fragment choice, has run before the caller inspects it.
     */
    private static MyCarEditActivity open(String vin) {
        MyCarBasicInfo.CarInfoBean car = new MyCarBasicInfo.CarInfoBean();
        car.setBrand_id("1");
        car.setSeries_id("101");
        car.setModel_id("10101");
        car.setModel_name("2019款 1.5L 自动舒适版");
        car.setMin_reg_year("2018");
        car.setMax_reg_year("2020");
        car.setReg_date("2019-08-01");
        car.setCity_name("北京");
        // Stored as "5.0" so the test can check that the form trims it to "5".
        car.setMile("5.0");
        car.setVin(vin);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCarEditActivity.class).putExtra("carInfo", car);
        MyCarEditActivity edit = Robolectric.buildActivity(MyCarEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    private static String submitWithMile(MyCarEditActivity edit, String mile) {
        ((TextView) edit.findViewById(R.id.xslicheng)).setText(mile);
        edit.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown();
    }

    /** The screen's messages show in its loading dialog (BaseActivity.showMessage). */
    private static String shown() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void theSavedCarIsShownCheckedSavedAndDeleted() throws Exception {
        // The same phone number is used later with myCar, so the saved and deleted record belongs
        // to this user.
        logIn("13800003402");
        MyCarEditActivity edit = open("LSVAU2180K2123456");
        // A car with a VIN opens its input form, filled; a mileage such as "5.0" shows as "5".
        assertTrue(edit.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof MyCarInputFragment);
        assertEquals("LSVAU2180K2123456", ((TextView) edit.findViewById(R.id.et_vin)).getText().toString().replace(" ", ""));
        assertEquals("5", ((TextView) edit.findViewById(R.id.xslicheng)).getText().toString());

        // Mileage must lie strictly between 0 and 100, with no trailing dot; then the agreement.
        String invalid = edit.getString(R.string.invalid_miles);
        // "100" fails because the upper bound is excluded, and "5." fails on its trailing dot.
        // "6.5" passes the mileage check and is stopped only by the unticked agreement.
        assertEquals(invalid, submitWithMile(edit, "100"));
        assertEquals(invalid, submitWithMile(edit, "5."));
        assertEquals("请同意《用户协议》", submitWithMile(edit, "6.5"));
        // Ticks the agreement, so the next submit with "6.5" is the one that saves.
        edit.findViewById(R.id.lin_check).performClick();
        submitWithMile(edit, "6.5");
        // The save starts MyCarActivity, and next returns that intent. Building it shows
        // UseCarFragment and a dialog reading 提交成功. The stored mileage must then read "6.5".
        MyCarActivity myCar = Robolectric.buildActivity(MyCarActivity.class, next(MyCarActivity.class)).setup().get();
        assertTrue(myCar.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof UseCarFragment);
        assertEquals("提交成功", shown());
        assertEquals("6.5", myCar("13800003402").get("mile").getAsString());

        // A car with no VIN opens the licence photo step; deleting asks first, then reopens the add form.
        MyCarEditActivity noVin = open("");
        // An empty VIN sends the screen to the photo step instead of the input form.
        assertTrue(noVin.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof MyCarPhotoFragment);
        noVin.findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete button first asks for confirmation. Tapping yes confirms it, and only then is
        // the record removed and the add form reopened.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent again = next(MyCarEditActivity.class);
        // The reopened form carries fromHome=true. With the car gone, myCar returns null and the
        // new screen hides its delete button.
        assertTrue(again.getBooleanExtra("fromHome", false));
        assertNull(myCar("13800003402"));
        assertEquals(View.GONE, Robolectric.buildActivity(MyCarEditActivity.class, again).setup().get()
                .findViewById(R.id.tv_delete).getVisibility());
    }
}
