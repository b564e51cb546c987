/*
 * Opens the welfare coupon screen and waits for its list to fill from the server. It checks a
 * coupon title, then taps a coupon's code to copy it to the clipboard. It then follows the footer
 * to a second instance of the same activity, which lists the expired coupons.
 */
package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** the car-friend welfare coupons the server holds, the code copy, and the expired list. */
@RunWith(AppTestRunner.class)
public class CarFriendWelfareActivityTest {

    /**
     * Builds a fresh row view from the adapter (null convertView) instead of reading a laid-out
     * child, so any position can be reached before layout.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theValidCouponsAreListedACodeIsCopiedAndTheFooterOpensTheExpiredOnes() {
        Application app = RuntimeEnvironment.getApplication();
        CarFriendWelfareActivity screen = Robolectric.buildActivity(CarFriendWelfareActivity.class,
                new Intent(app, CarFriendWelfareActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.content_list);
        // two coupons and the footer that offers the expired ones
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The title tells the valid list apart from the expired one, which reuses this activity.
        assertEquals("车友福利", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("保养立减", ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText().toString());

        // Tapping row 0's code copies it, so "W31" is the first coupon's code.
        row(list, 0).findViewById(R.id.tv_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("W31", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Position 2 is the footer, after the two coupons.
        row(list, 2).findViewById(R.id.footer_show_ixpired).performClick();
        // The footer starts another CarFriendWelfareActivity, and its intent is replayed to build
        // the expired list.
        Intent next = shadowOf(screen).getNextStartedActivity();
        CarFriendWelfareActivity expired = Robolectric.buildActivity(CarFriendWelfareActivity.class, next).setup().get();
        ListView expiredList = expired.findViewById(R.id.content_list);
        // Exactly one row, the expired coupon, with no footer after it.
        waitFor(() -> expiredList.getAdapter() != null && expiredList.getAdapter().getCount() == 1);
        assertEquals("过期福利", ((TextView) expired.findViewById(R.id.title)).getText().toString());
        assertEquals("已过期", ((TextView) row(expiredList, 0).findViewById(R.id.tv_code)).getText().toString());
    }
}
