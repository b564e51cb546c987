/*
 * Checks the emergency-number screen: an insurers list and a road-assistance list fill from the
 * server, and tapping a number opens a confirmation dialog whose yes starts a dial intent. Waiting
 * for the road list's adapter is taken as the sign that loading is done, since the insurers' count
 * is asserted right after it.
 */
package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The emergency numbers, the insurers' and road assistance's from the server; a tap asks, then dials. */
@RunWith(AppTestRunner.class)
public class EmergencyPhoneActivityTest {

    @Test
    public void theServersNumbersAreListedAndATappedOneIsDialledAfterAsking() {
        // The intent of the app's "emergency_call" link.
        EmergencyPhoneActivity screen = Robolectric.buildActivity(EmergencyPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EmergencyPhoneActivity.class)).setup().get();
        ListView insurers = screen.findViewById(R.id.lv_insurance);
        ListView road = screen.findViewById(R.id.lv_road_save);
        waitFor(() -> road.getAdapter() != null);
        assertEquals(2, insurers.getAdapter().getCount());
        // The row at position 1 is built through getView, without layout, to read the insurer's
        // name.
        assertEquals("平安保险", ((TextView) insurers.getAdapter().getView(1, null, insurers).findViewById(R.id.tv_insurance_name)).getText().toString());

        road.performItemClick(road.getAdapter().getView(0, null, road), 0, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("拨打电话95500转1?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.yes).performClick();
        // Idling the main looper runs any work the yes click posted, so the dial intent has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // "95500转1" becomes "tel:95500,1": in a dial string a comma is a pause, after which the
        // extension digit 1 is sent.
        assertEquals("tel:95500,1", dial.getData().toString());

        // 110 is found by its text anywhere in the window, not through either list, and asks
        // before dialling in the same way.
        Screens.text(screen.getWindow().getDecorView(), "110").performClick(); // 报警电话
        assertEquals("拨打电话110?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }
}
