package com.privetor.activity.webview.nanjingbank;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Nanjing-bank loan page opens the server's bridge page for the logged-in phone. */
@RunWith(AppTestRunner.class)
public class QZWebActivityTest {

    @Test
    public void withItsPermissionsTheBridgePageOfTheUsersPhoneIsLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefsUtil.INSTANCE.putString(app, "username", "13800000000");

        QZWebActivity screen = Robolectric.buildActivity(QZWebActivity.class).setup().get();
        String url = shadowOf((android.webkit.WebView) screen.findViewById(R.id.cw_web)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(DataLoader.getServerURL()) && url.endsWith("/h5pages/H5pages/njyhBridgePer?tel=13800000000"));
    }
}
