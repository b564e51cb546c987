/*
 * Exercises the camera screen with Robolectric's shadow camera. Each test first registers a camera
 * info at index 0 and grants CAMERA, then builds the screen. The tests tap the shutter, retake,
 * next and finish buttons and read the pathList in the result intent. The first test also hands
 * the returned file to QiniuUploader, downloads it again from the answered domain plus pic, and
 * compares the bytes. Shots after the first go through take, which lets two seconds of main-looper
 * time pass before each shutter tap.
 */
package com.ralrevel.toc.module.camera;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.ralrevel.qiniu_upload.UploadCallback;
import com.ralrevel.qiniu_upload.upload.UploadFile;
import com.ralrevel.toc.helper2.QiniuUploader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/** A photo taken on the camera screen comes back as a file, and the app's uploader sends it to the picture store. */
@RunWith(AppTestRunner.class)
public class CameraActivityTest {

    /** A tap on the shutter; it takes one tap in 2 s. */
    private static void take(CameraActivity camera) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        camera.findViewById(R.id.v_take).performClick();
    }

    @Test
    public void aPhotoTakenAndFinishedIsReturnedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The shadow camera reports only the infos added to it, so a back-facing camera is
        // registered at index 0 before the screen is built.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        // maskRes names the front-mask drawable; it is the only extra this run sets.
        Intent open = new Intent(app, CameraActivity.class).putExtra("maskRes", R.drawable.img_mask_front);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, open).setup();
        CameraActivity camera = controller.get();
        // The first shot is tapped straight after setup without take, since no earlier tap has to
        // wait out its two seconds.
        camera.findViewById(R.id.v_take).performClick();
        waitFor(() -> camera.findViewById(R.id.tv_finish).isShown());
        camera.findViewById(R.id.tv_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // One shutter tap followed by finish leaves exactly one path in pathList, and that path is
        // used as the upload's file.
        ArrayList<String> paths = shadowOf(camera).getResultIntent().getStringArrayListExtra("pathList");
        assertEquals(1, paths.size());
        File photo = new File(paths.get(0));

        String[] answer = new String[1];
        // The callback writes either the success JSON or a "failed:" message into answer, so the
        // wait ends on both outcomes. A failure then fails the test when the answer is read as a
        // JSON object.
        QiniuUploader.INSTANCE.uploadWithCallback(app, new UploadFile(photo, 0, 1, 2, 3600), new UploadCallback() {
            @Override
            public void onSuccess(String json) {
                answer[0] = json;
            }

            @Override
            public void onFailure(IOException e) {
                answer[0] = "failed: " + e;
            }

            @Override
            public void onProgress(float progress) {
            }
        });
        waitFor(() -> answer[0] != null);
        JsonObject pic = JsonParser.parseString(answer[0]).getAsJsonObject();
        // The picture store now serves the file at the address the upload answered.
        try (InputStream in = new URL(pic.get("domain").getAsString() + pic.get("pic").getAsString()).openStream()) {
            // The whole byte arrays are compared rather than their sizes, so the download must be
            // exactly the photo file.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void withTwoPhotosAskedTheScreenCountsThemAndARetakeDropsTheShot() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A default CameraInfo is enough here; its facing is left unset.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // maxCount 2 makes the counter start at 1/2 and puts a next step between the two photos.
        Intent open = new Intent(app, CameraActivity.class).putExtra("maxCount", 2);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        TextView index = camera.findViewById(R.id.tv_index);
        assertEquals("1/2", index.getText().toString());

        take(camera);
        waitFor(() -> camera.findViewById(R.id.tv_re_take).isShown());
        camera.findViewById(R.id.tv_re_take).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Finish stays hidden after the retake, which shows the retaken shot no longer counts as
        // photo one.
        assertFalse(camera.findViewById(R.id.tv_finish).isShown());

        take(camera);
        // With one more photo still to take, the shot offers next rather than finish.
        waitFor(() -> camera.findViewById(R.id.tv_next).isShown());
        camera.findViewById(R.id.tv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", index.getText().toString());
        take(camera);
        // The last photo offers only "finish".
        waitFor(() -> camera.findViewById(R.id.tv_finish).isShown());
        assertFalse(camera.findViewById(R.id.tv_next).isShown());
        camera.findViewById(R.id.tv_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two paths come back, one for each photo kept; the retaken shot is not among them.
        assertEquals(2, shadowOf(camera).getResultIntent().getStringArrayListExtra("pathList").size());
    }

    @Test
    public void aRetakenShotIsNotOfferedAgainAfterTheScreenIsRecreated() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The controller is kept rather than only its activity, because recreate is called on it
        // later.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class)).setup();
        take(controller.get());
        waitFor(() -> controller.get().findViewById(R.id.tv_re_take).isShown());
        controller.get().findViewById(R.id.tv_re_take).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate takes the screen through destruction and a new creation. The activity must be
        // fetched again from the controller, since the old instance is gone.
        CameraActivity camera = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Finish hidden after recreation shows the retaken shot did not come back with the
        // restored screen.
        assertFalse(camera.findViewById(R.id.tv_finish).isShown());
    }
}
