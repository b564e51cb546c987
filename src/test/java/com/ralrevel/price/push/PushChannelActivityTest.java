package com.ralrevel.price.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.ralrevel.toc.module.integral.PointShopActivity;
import com.ralrevel.toc.nav.Router;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tap on a push notification of a vendor channel opens the page its link names. */
@RunWith(RobolectricTestRunner.class)
public class PushChannelActivityTest {

    @Test
    public void tappingAPushOpensThePageOfItsLink() {
        Intent click = new Intent(RuntimeEnvironment.getApplication(), PushChannelActivity.class)
                .putExtra("body", "{\"extra\":{\"t\":\"URL\",\"u\":\"" + Router.nativeScheme + "credit_store\"}}");
        Activity push = Robolectric.buildActivity(PushChannelActivity.class, click).setup().get();
        Intent opened;
        do { // start-up may open other pages too (the role selection for a new user)
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!PointShopActivity.class.getName().equals(opened.getComponent().getClassName()));
        assertTrue(push.isFinishing());
    }
}
