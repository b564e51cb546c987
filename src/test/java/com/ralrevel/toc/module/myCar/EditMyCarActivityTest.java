/*
 * Tests the my-car flow: adding a car from a driving-licence photo and saving it on the stub
 * server, the camera and scan screens, and the order of the form's submit checks. Public static
 * helpers log a user in, pop started activities, write a licence photo and fetch the saved car
 * over HTTP, so other tests can reuse them. The main test opens the illege_query entry, drives the
 * edit page through the recogniser's listener and submits. It then reads the server's car, checks
 * the find tab, and checks that the same entry now leads there. Throughout, a click starts an
 * intent, next() finds it, and Robolectric builds the screen from it.
 */
package com.ralrevel.toc.module.myCar;

import static com.privetor.activity.Screens.await;
import static com.privetor.activity.Screens.listed;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.activity.comstoncamera.VinCameraActivity;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.DataLoader;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo;
import com.ralrevel.toc.helper2.AppCheckHelper;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.VinRecognizer;
import com.ralrevel.toc.module.scan.VinScanActivity;
import com.ralrevel.toc.module.scan.VinScanFragment;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.nav.Router;
import com.ralrevel.toc.util.PrefsUtil;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My car, added from a photo of the driving licence, saved on the server. */
@RunWith(AppTestRunner.class)
public class EditMyCarActivityTest {

    /** A logged-in user (on the app and the server stand-in) with the camera permitted. */
    public static StubServer.User logIn(String tel) {
        Application app = RuntimeEnvironment.getApplication();
        // These permissions are granted up front, so permission checks in the photo and scan
        // screens pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StubServer.User user = StubServer.userByTel(tel, true);
        // Both the server-side flag and the app's stored username are set, so the login screen is
        // never driven.
        user.loggedIn = true;
        PrefsUtil.put(app, "username", tel);
        return user;
    }

    /** Waits for the activity to start one of this class, skipping others. */
    public static Intent next(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        // waitFor retries the drain until a matching intent appears, because the wanted screen may
        // be started after others.
        waitFor(() -> {
            // Drains started intents in order and stops at the first match; intents for other
            // screens are discarded for good.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(app).getNextStartedActivity()) {
                // A non-match sets null and keeps the loop going; a match ends it.
                found[0] = type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A picture of a driving licence (the stand-in reads the VIN printed on it). */
    public static File licencePhoto(String vin) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence_" + vin + ".jpg");
        // The file holds plain ASCII text carrying the VIN, not image data.
        Files.write(photo.toPath(), ("driving licence VIN " + vin).getBytes(StandardCharsets.US_ASCII));
        return photo;
    }

    /** The user's car as the server answers it to the app. */
    public static JsonObject myCar(String tel) throws Exception {
        // The base URL comes from the privetor.server system property, and the car is read
        // straight from the server's util endpoint rather than through the app.
        try (InputStream in = new URL(System.getProperty("privetor.server") + "/util/user/mycar?tel=" + tel).openStream()) {
            JsonElement car = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data").get("car_info");
            // A JSON null car_info means the user has no car, and it comes back as Java null.
            return car.isJsonNull() ? null : car.getAsJsonObject();
        }
    }

    @Test
    public void theMyCarEntryReadsTheLicencePhotoAndSavesTheCar() throws Exception {
        logIn("13800003401");
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class).setup().get();
        // With no car saved yet, this entry leads to the edit page; the last step shows it goes to
        // the find tab once a car exists.
        RouteBuilder.Companion.from(navi).open(Router.INSTANCE.toNativeUrl("illege_query"));

        // No car yet: the edit page, on its licence photo step; the photo goes to the camera screen.
        EditMyCarActivity edit = Robolectric.buildActivity(EditMyCarActivity.class, next(EditMyCarActivity.class)).setup().get();
        edit.findViewById(R.id.ll_photo).performClick();
        // Idling the main looper runs the work posted by the click, so the camera screen's intent
        // gets started.
        shadowOf(Looper.getMainLooper()).idle();
        next(VinCameraActivity.class);
        // What the camera screen does with the picture taken.
        VinRecognizer.INSTANCE.getListener().onPicCaptured(licencePhoto("LSVAU2180K2123456"), "1");

        // The licence read fills the input form.
        waitFor(() -> edit.findViewById(R.id.tv_model_name) != null
                && ((TextView) edit.findViewById(R.id.tv_model_name)).length() > 0);
        // City and plate come from the licence read, alongside the model name waited on above.
        assertEquals("北京", ((TextView) edit.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("京N12345", ((TextView) edit.findViewById(R.id.et_car)).getText().toString());

        // The plate check's pattern is one of the app's hidden strings (empty here), so no plate
        // passes it: the car is saved without one.
        ((TextView) edit.findViewById(R.id.et_car)).setText("");
        ((CheckBox) edit.findViewById(R.id.checkbox)).setChecked(true);
        // With an empty plate and the agreement ticked, the submit goes through.
        edit.findViewById(R.id.submit).performClick();
        // Saving returns to the navigation activity, asking for the find fragment.
        Intent tab = next(NaviActivity.class);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("FindFragment", tab.getStringExtra("fragment"));
        JsonObject car = myCar("13800003401");
        // Model id and engine number were never typed into the form, so they come from the licence
        // read.
        assertEquals("10101", car.get("model_id").getAsString());
        assertEquals("LSVAU2180K2123456", car.get("vin").getAsString());
        assertEquals("DLF123456", car.get("engine_no").getAsString());

        // The tab's 用车 page shows the saved car; its edit button opens the car's edit page.
        await(() -> !AppCheckHelper.INSTANCE.isAppCheckPassed());
        NaviActivity find = Robolectric.buildActivity(NaviActivity.class, tab).setup().get();
        ((TabLayout) find.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Tab index 1 is selected just above, and its car list sits inside this refresh layout.
        ListView list = ((RefreshLayout) find.findViewById(R.id.rl_user_car_list)).getListView();
        // Polls against the window's decor view until the list shows the car's series name.
        await(find.getWindow().getDecorView(), () -> listed(list, "朗逸"));
        find.findViewById(R.id.iv_edit).performClick();
        // The edit button passes the car as a licenseInfo parcel whose VIN is the one saved.
        DrvingLicenseInfo edited = next(EditMyCarActivity.class).getParcelableExtra("licenseInfo");
        assertEquals("LSVAU2180K2123456", edited.getVin());

        // With the car saved, the same entry goes to the car on the find tab.
        RouteBuilder.Companion.from(navi).open(Router.INSTANCE.toNativeUrl("illege_query"));
        assertEquals("FindFragment", next(NaviActivity.class).getStringExtra("fragment"));
    }

    /** A shot the camera can't take (no camera here) is not handed on as the licence photo. */
    @Test
    public void aShotTheCameraCouldNotTakeIsNotConfirmed() {
        File[] captured = new File[1];
        // The listener records any file handed on, so it stays null unless a shot is confirmed.
        VinRecognizer.INSTANCE.setListener((file, type) -> captured[0] = file);
        VinCameraActivity camera = Robolectric.buildActivity(VinCameraActivity.class).setup().get();
        camera.findViewById(R.id.camera).performClick();
        // The camera button is disabled while a shot is attempted; once it is enabled again, the
        // attempt has ended, here without a picture.
        waitFor(() -> camera.findViewById(R.id.camera).isEnabled());
        camera.findViewById(R.id.sure).performClick();
        assertNull(captured[0]);
    }

    @Test
    public void theFormsScanButtonOpensTheScanScreenWhoseScanVinTabOpens() {
        logIn("13800003403");
        DrvingLicenseInfo licence = new DrvingLicenseInfo();
        licence.getModel_info().setModelName("2019款 1.5L 自动舒适版");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditMyCarActivity.class).putExtra("licenseInfo", licence);
        EditMyCarActivity edit = Robolectric.buildActivity(EditMyCarActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.iv_vin).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // It opens on the licence tab; the scan-VIN tab puts its finder over the camera preview.
        VinScanActivity scan = Robolectric.buildActivity(VinScanActivity.class, next(VinScanActivity.class)).setup().get();
        scan.findViewById(R.id.tv_scan_vin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is the fragment shown in the container after the tab switch.
        VinScanFragment tab = (VinScanFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        ViewGroup preview = tab.requireView().findViewById(R.id.rlVinScan);
        // The camera surface is the preview's first child and the finder view its second, so the
        // finder is drawn on top.
        assertTrue(preview.getChildAt(0) instanceof SurfaceView);
        assertSame(tab.getVinFinderView(), preview.getChildAt(1));
    }

    /**
     * Clicks submit, runs the main looper so the checks execute, and returns the newest toast; a
     * check that shows no toast leaves an earlier toast as the answer.
     */
    private static String submit(EditMyCarActivity edit) {
        edit.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theFormIsCheckedInOrderThenTheAgreementThenALoggedOutUserIsSentToLogIn() {
        // Waits until DataLoader has online info before the form is opened.
        waitFor(() -> DataLoader.getOnlineInfo() != null);
        DrvingLicenseInfo licence = new DrvingLicenseInfo();
        licence.getModel_info().setModelName("2019款 1.5L 自动舒适版");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditMyCarActivity.class).putExtra("licenseInfo", licence);
        EditMyCarActivity edit = Robolectric.buildActivity(EditMyCarActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Each failing check stops the submit with its own toast. Filling one field at a time
        // proves the order: date, city, mileage, VIN, agreement.
        assertEquals("请选择上牌日期", submit(edit));
        ((TextView) edit.findViewById(R.id.tv_date)).setText("2019-08");
        assertEquals("请选择城市", submit(edit));
        ((TextView) edit.findViewById(R.id.tv_city)).setText("北京");
        ((TextView) edit.findViewById(R.id.et_mile)).setText("0");
        // A mileage of 0 is refused, and 3 is then accepted.
        assertEquals("行驶里程必须大于0", submit(edit));
        ((TextView) edit.findViewById(R.id.et_mile)).setText("3");
        ((TextView) edit.findViewById(R.id.et_vin)).setText("LSVAU2180");
        // A nine-character VIN is refused, while an empty one passes this check.
        assertEquals("请输入正确车架号", submit(edit));
        ((TextView) edit.findViewById(R.id.et_vin)).setText("");
        assertEquals("请同意《用户协议》", submit(edit));
        ((CheckBox) edit.findViewById(R.id.checkbox)).setChecked(true);
        // All checks pass with no user logged in, so the submit starts the login screen instead of
        // saving.
        submit(edit);
        // The activity shadow pops the login intent directly, with no waiting.
        Intent login = shadowOf(edit).getNextStartedActivity();
        assertTrue(LoginManager.INSTANCE.isLoginActivity(login.getComponent().getClassName()));
    }
}
