/*
 * Three tests of VIN and licence reading. The first opens EditMyCarActivity with licence info,
 * taps the VIN icon and checks that VinScanActivity with VinCameraFragment was started for a
 * result. It then hands the edit screen a licence picture and waits for the VIN, engine number and
 * plate to fill. The second calls both readers directly on an unreadable file and collects each
 * callback's message. The third picks an album picture on the scan screen, retakes with the
 * camera, and checks that the picked file is untouched.
 */
package com.ralrevel.toc.module.orc;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static com.ralrevel.toc.module.myCar.EditMyCarActivityTest.licencePhoto;
import static com.ralrevel.toc.module.myCar.EditMyCarActivityTest.logIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.data.VinInfo;
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo;
import com.ralrevel.toc.module.myCar.EditMyCarActivity;
import com.ralrevel.toc.module.myCar.LicenseRecognizer;
import com.ralrevel.toc.module.scan.VinCameraFragment;
import com.ralrevel.toc.module.scan.VinScanActivity;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowActivity;

/** The VIN scan screen, opened from the my-car form; the licence picture is uploaded and read. */
@RunWith(AppTestRunner.class)
public class VinOcrHelperTest {

    @Test
    public void theLicencePictureTakenOnTheScanScreenFillsTheVinEngineAndPlate() throws Exception {
        logIn("13800001201");
        DrvingLicenseInfo info = new DrvingLicenseInfo();
        // The plate passed in is 京A00001. After recognition the field reads 粤B6K789, so the
        // recognised plate replaces the one the screen opened with.
        info.setPlate_num("京A00001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditMyCarActivity.class).putExtra("licenseInfo", info);
        EditMyCarActivity edit = Robolectric.buildActivity(EditMyCarActivity.class, open).setup().get();
        edit.findViewById(R.id.iv_vin).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult scan = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(VinScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        VinScanActivity screen = Robolectric.buildActivity(VinScanActivity.class, scan.intent).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof VinCameraFragment);

        // The picture the licence tab hands back.
        Intent picture = new Intent().putExtra("vin_camera_path", licencePhoto("LFV3A23C8L3012345").getPath()).putExtra("type", "1");
        // Passing the same request intent routes the result to the edit screen's handler for the
        // scan.
        shadowOf(edit).receiveResult(scan.intent, Activity.RESULT_OK, picture);
        TextView vin = edit.findViewById(R.id.et_vin);
        // Recognition fills the field later, so the test waits for any text. The VIN may be shown
        // with spaces, which are removed before comparing.
        waitFor(() -> vin.length() > 0);
        assertEquals("LFV3A23C8L3012345", vin.getText().toString().replace(" ", ""));
        assertEquals("EA888765", ((TextView) edit.findViewById(R.id.et_engine)).getText().toString());
        assertEquals("粤B6K789", ((TextView) edit.findViewById(R.id.et_car)).getText().toString());
    }

    @Test
    public void aPictureWithNoVinIsReportedAsNotRecognisedByBothReaders() throws Exception {
        Activity host = Robolectric.buildActivity(EditMyCarActivity.class).setup().get();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blurred.jpg");
        // A four-byte file, too short to hold a readable picture, so both readers must fail.
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 0, 0});
        // Each callback prefixes its reader's name, so the assertions do not depend on which
        // reader answers first.
        List<String> heard = new ArrayList<>();
        VinOcrHelper.uploadAndRecognize(host, photo, new VinOcrHelper.ScanCallback() {
            @Override
            public void onSuccess(VinInfo info) {
                heard.add("vin " + info.getVin());
            }

            @Override
            public void onFailure(String msg, String filePath) {
                heard.add("vin: " + msg);
            }

            @Override
            public void onStart() {
            }
        }, "1", null);
        LicenseRecognizer.uploadPicAndRecognize(host, photo, new LicenseRecognizer.RecognitionCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRecognized(DrvingLicenseInfo info) {
                heard.add("licence " + info.getVin());
            }

            @Override
            public void onError(String msg, String filePath) {
                heard.add("licence: " + msg);
            }
        }, "1");
        // Exactly two entries are expected, one result from each reader.
        waitFor(() -> heard.size() == 2);
        // The VIN reader gives its hint for the server's short text; the licence reader passes it on.
        assertTrue(heard.toString(), heard.contains("vin: 识别失败，请核对输入"));
        assertTrue(heard.toString(), heard.contains("licence: 识别失败"));
    }

    /** An album picture, then a retake on the camera: the photo goes to the screen's own file, the picked picture stays as it was. */
    @Test
    public void aPhotoTakenAfterARetakeLeavesTheAlbumPictureAsItWas() throws Exception {
        // The camera permission and one camera entry let the scan screen open its camera under
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        File picked = licencePhoto("LFV3A23C8L3012345");
        byte[] before = Files.readAllBytes(picked.toPath());
        VinScanActivity screen = Robolectric.buildActivity(VinScanActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VinScanActivity.class).putExtra(VinScanActivity.EXTRA_TYPE, VinScanActivity.TYPE_DRIVE_LICENSE)).setup().get();
        screen.findViewById(R.id.ivAlbum).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>(List.of(picked.getPath()));
        // The album reply lists the chosen picture under photo_album_paths, the key the scan
        // screen reads.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photo_album_paths", paths));
        // The retake button appears after a short delay, so the clock is advanced 300 ms before
        // checking it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screen.findViewById(R.id.tvReCamera).isShown());
        screen.findViewById(R.id.tvReCamera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.ivCamera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> screen.findViewById(R.id.tvSure).isShown());
        screen.findViewById(R.id.tvSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed photo must come back under a different path from the picked picture, and
        // the picked file's bytes must be unchanged.
        assertNotEquals(picked.getPath(), shadowOf(screen).getResultIntent().getStringExtra("vin_camera_path"));
        assertArrayEquals(before, Files.readAllBytes(picked.toPath()));
    }
}
