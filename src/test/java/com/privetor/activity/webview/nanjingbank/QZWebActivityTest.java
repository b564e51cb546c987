/*
 * Tests QZWebActivity's web view. With phone-state and storage permissions granted and a username
 * stored, the page must load the server's bridge url carrying that phone. The chrome client's
 * image file chooser is tested twice: once with a camera app resolvable and the camera permission
 * granted, and once with the camera permission refused. The photo test takes the chooser intent
 * the screen started for a result and passes the capture intent's output uri to the shared
 * takePhoto helper. The refusal test answers the permission fragment directly and expects a single
 * null answer.
 */
package com.privetor.activity.webview.nanjingbank;

import static com.ralrevel.toc.module.webview.SimpleWebViewActivityTest.accepting;
import static com.ralrevel.toc.module.webview.SimpleWebViewActivityTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The Nanjing-bank loan page opens the server's bridge page for the logged-in phone. */
@RunWith(AppTestRunner.class)
public class QZWebActivityTest {

    @Test
    public void withItsPermissionsTheBridgePageOfTheUsersPhoneIsLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The stored username is the phone the loaded url must carry as its tel parameter.
        PrefsUtil.INSTANCE.putString(app, "username", "13800000000");

        QZWebActivity screen = Robolectric.buildActivity(QZWebActivity.class).setup().get();
        String url = shadowOf((android.webkit.WebView) screen.findViewById(R.id.cw_web)).getLastLoadedUrl();
        // The url must begin with the server URL from DataLoader and end with the bridge path and
        // tel query.
        assertTrue(url, url.startsWith(DataLoader.getServerURL()) && url.endsWith("/h5pages/H5pages/njyhBridgePer?tel=13800000000"));
    }

    /** The page's photo input offers the phone's camera on a file of the app's provider; the photo taken goes to the page. */
    @Test
    public void aPhotoInputGetsThePhotoTheCameraWrote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // Registering a ResolveInfo for ACTION_IMAGE_CAPTURE makes the package manager report a
        // camera app for a capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // as on a phone, the shared Pictures folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        QZWebActivity screen = Robolectric.buildActivity(QZWebActivity.class).setup().get();
        WebView web = screen.findViewById(R.id.cw_web);
        List<Uri[]> answers = new ArrayList<>();
        // answers::add acts as the input's value callback, so every answer the page's input gets
        // is collected in order, including a null one.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, accepting("image/*"));

        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The first entry of EXTRA_INITIAL_INTENTS is taken as the camera capture intent. Its
        // EXTRA_OUTPUT is the uri the camera is to write the photo to.
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        takePhoto(screen, chooser.intent, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), answers);
    }

    /** Refusing the camera answers the page's photo input with no file. */
    @Test
    public void aPhotoInputIsAnsweredWhenTheCameraIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // CAMERA is left out of the granted permissions here, so the chooser has to ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QZWebActivity screen = Robolectric.buildActivity(QZWebActivity.class).setup().get();
        WebView web = screen.findViewById(R.id.cw_web);
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, accepting("image/*"));

        // The permission fragment is looked up by its tag in the platform fragment manager.
        android.app.Fragment asking = screen.getFragmentManager().findFragmentByTag("com.branerio.permission.PermissionRequest");
        // Delivers a refusal of CAMERA straight to the permission fragment, in place of a user's
        // answer to the system dialog.
        asking.onRequestPermissionsResult(0x50, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("answers to the input", 1, answers.size());
        // The refusal answers the input exactly once, and with null rather than an empty array.
        assertNull(answers.get(0));
    }
}
