package com.ralrevel.toc.module.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.core.widget.NestedScrollView;
import com.ralrevel.toc.helper2.AppInitializer;
import com.ralrevel.toc.module.integral.PointShopActivity;
import com.ralrevel.toc.nav.Router;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Weex page calls the app's module, as the app registers it, to open routes and go back. */
@RunWith(RobolectricTestRunner.class)
public class AppModuleTest {

    @Test
    public void aWeexPageOpensARouteAndGoesBack() throws Exception {
        AppInitializer.init(); // as for a user who agreed before: the app's SDKs are set up
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance page = new WXSDKInstance(host);

        while (shadowOf(host).getNextStartedActivity() != null) {
            // Drop the screens start-up opened on its own.
        }
        WXSDKEngine.callModuleMethod(page, "AppModule", "router", Router.nativeScheme + "credit_store");
        assertEquals(PointShopActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        WXSDKEngine.callModuleMethod(page, "AppModule", "back");
        assertTrue(host.isFinishing());
        assertTrue(WXSDKEngine.createComponent(page, "WXScrollerView").getHostView() instanceof NestedScrollView);
    }
}
