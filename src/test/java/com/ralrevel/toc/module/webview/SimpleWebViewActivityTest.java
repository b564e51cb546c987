package com.ralrevel.toc.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.module.keepValue.KeepValueActivity;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.nav.Router;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The web container opened by a link, its bridges, and sharing the page it shows. */
@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewActivityTest {

    private static final String PAGE = "/h5pages/H5pages/cappUserAgreement";

    /** Opens the link the way the app does and creates the screen it starts. */
    private static ActivityController<SimpleWebViewActivity> open(String link) {
        Context app = RuntimeEnvironment.getApplication();
        drain();
        RouteBuilder.Companion.from(app).open(link);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SimpleWebViewActivity.class, started).create();
    }

    /** Drops the screens started so far (start-up opens some on its own). */
    private static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // nothing
        }
    }

    @Test
    public void aWebLinkOpensThePageWithTheAppsBridges() {
        String url = DataLoader.getServerURL() + PAGE;
        SimpleWebViewActivity page = open(Router.webvScheme + url).get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        assertEquals(url, web.getLastLoadedUrl());
        for (String bridge : new String[] {"baseJavascript", "shareSetting", "simpleBridge", "JSInterface", "hisReportJavascript"}) {
            assertNotNull(bridge, web.getJavascriptInterface(bridge));
        }
    }

    /** The page's jump names a bare route key, as the route table holds it: the route's screen opens. */
    @Test
    public void aPagesJumpOpensTheRouteItNames() throws Exception {
        SimpleWebViewActivity page = open(Router.webvScheme + DataLoader.getServerURL() + PAGE).get();
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("baseJavascript");
        bridge.getClass().getMethod("jumpWithData", String.class).invoke(bridge, "{\"url\":\"query_residual_rate\"}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KeepValueActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The page opens a new page by a link that names its title and ends in an anchor. */
    @Test
    public void aPageOpensANewPageTitledByItsLink() throws Exception {
        SimpleWebViewActivity page = open(Router.webvScheme + DataLoader.getServerURL() + PAGE).get();
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("baseJavascript");
        drain();
        bridge.getClass().getMethod("openNew", String.class).invoke(bridge, DataLoader.getServerURL() + PAGE + "?title=用户协议#top");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SimpleWebViewActivity next = Robolectric.buildActivity(SimpleWebViewActivity.class, started).create().get();
        assertEquals("用户协议", ((TextView) next.findViewById(R.id.title)).getText().toString());
    }

    /** Opened with no link, the page says the network failed and stays open. */
    @Test
    public void aPageOpenedWithoutALinkSaysSo() {
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class);
        Robolectric.buildActivity(SimpleWebViewActivity.class, bare).setup();
        assertEquals("网络开小差了，请检查网络！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkThatNeedsLoginCarriesTheUserAndDevice() {
        String url = Router.webvScheme + DataLoader.getServerURL() + PAGE + "?a=1";
        drain();
        RouteBuilder.Companion.from(RuntimeEnvironment.getApplication()).put("need_login", true).open(url);
        String loaded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url");
        assertTrue(loaded, loaded.startsWith(url + "&tel="));
        assertTrue(loaded, loaded.contains("&device_id="));
    }

    /** A page that offers sharing gets the share button; the board copies its link. */
    @Test
    public void aPageThatOffersSharingCanBeSharedByItsLink() throws Exception {
        SimpleWebViewActivity page = open(Router.webvScheme + DataLoader.getServerURL() + PAGE).start().resume().visible().get();
        String shared = DataLoader.getServerURL() + "/share" + PAGE;
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("shareSetting");
        Method checkSharable = bridge.getClass().getMethod("checkSharable", String.class);
        checkSharable.setAccessible(true);
        checkSharable.invoke(bridge, "{\"url\":\"" + shared + "\",\"title\":\"用户协议\",\"shareText\":\"看看\"}");
        shadowOf(Looper.getMainLooper()).idle();
        View share = page.findViewById(R.id.icon2);
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** What a page's file input hands the web view's chrome client: the types its accept attribute names. */
    public static WebChromeClient.FileChooserParams accepting(String... types) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return types; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    /**
     * The camera, started with this intent, writes a photo to the uri the page handed it, which
     * must be a content uri of the app's file provider; the page's input gets that photo.
     */
    public static void takePhoto(Activity page, Intent camera, Uri photo, List<Uri[]> answers) throws IOException {
        assertEquals(photo.toString(), "content", photo.getScheme());
        assertEquals("com.privetor.activity.fileprovider", photo.getAuthority());
        try (OutputStream out = page.getContentResolver().openOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        }
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("answers to the input", 1, answers.size());
        assertEquals(photo, answers.get(0)[0]);
    }

    /** A file input that names no type offers the photo and album picker; closing it answers the input. */
    @Test
    public void aFileInputOfAnyTypeOffersThePickerAndClosingItAnswersThePage() {
        SimpleWebViewActivity page = open(Router.webvScheme + DataLoader.getServerURL() + PAGE).start().resume().visible().get();
        WebView web = page.findViewById(R.id.webview);
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, accepting(""));
        assertNotNull("no picker", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.branerio.imlib.R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("answers to the input", 1, answers.size());
        assertNull(answers.get(0));
    }

    /** The older web page, opened as a detection report row opens it. */
    private static com.privetor.activity.webview.SimpleWebViewActivity report() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.privetor.activity.webview.SimpleWebViewActivity.class)
                .putExtra("url", DataLoader.getServerURL() + "/h5pages/inspect/report?id=702").putExtra("title", "检测报告");
        return Robolectric.buildActivity(com.privetor.activity.webview.SimpleWebViewActivity.class, intent).setup().get();
    }

    /** On the older page a photo input opens the camera on a file of the app's provider, and the photo taken goes to the page. */
    @Test
    public void theOlderPagesPhotoInputGetsThePhotoTheCameraWrote() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        com.privetor.activity.webview.SimpleWebViewActivity page = report();
        WebView web = page.findViewById(R.id.webview);
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, accepting("image/*"));

        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        takePhoto(page, camera.intent, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), answers);
    }

    /** On the older page, refusing the camera answers the file input with no file. */
    @Test
    public void theOlderPagesFileInputIsAnsweredWhenTheCameraIsRefused() {
        com.privetor.activity.webview.SimpleWebViewActivity page = report();
        WebView web = page.findViewById(R.id.webview);
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, accepting("image/*"));

        android.app.Fragment asking = page.getFragmentManager().findFragmentByTag("com.branerio.permission.PermissionRequest");
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        asking.onRequestPermissionsResult(0x50, asked, new int[] {PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("answers to the input", 1, answers.size());
        assertNull(answers.get(0));
    }
}
