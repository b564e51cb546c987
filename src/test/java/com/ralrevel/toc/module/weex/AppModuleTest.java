package com.ralrevel.toc.module.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.ralrevel.toc.module.integral.PointShopActivity;
import com.ralrevel.toc.nav.Router;
import com.taobao.weex.WXSDKInstance;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J53: the app's Weex module, called by a page, opens routes and goes back (the Weex host is a stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AppModuleTest {

    @Test
    public void aWeexPageOpensARouteAndGoesBack() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppModule module = new AppModule();
        module.mWXSDKInstance = new WXSDKInstance(host);

        while (shadowOf(host).getNextStartedActivity() != null) {
            // Drop the screens start-up opened on its own.
        }
        module.router(Router.nativeScheme + "credit_store");
        assertEquals(PointShopActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        module.back();
        assertTrue(host.isFinishing());
    }
}
