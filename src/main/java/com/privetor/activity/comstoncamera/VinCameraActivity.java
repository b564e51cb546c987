/*
 * The screen starts in camera mode. A shot or an album pick stores the file in photoFile and
 * switches to the preview frame with the camera stopped. Retake clears photoFile and restarts the
 * camera, and confirm hands photoFile on and closes the screen.
 */
package com.privetor.activity.comstoncamera;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.activity.BaseActivity;
import com.privetor.activity.R;
import com.privetor.util.ImageUtils;
import com.privetor.util.VinCameraHelper;
import com.ralrevel.toc.component.camera.CameraLayout;
import com.ralrevel.toc.helper2.VinRecognizer;

import java.io.File;
import java.util.List;

import butterknife.ButterKnife;
import kotlin.Unit;

/**
 * Takes one picture of a VIN plate or a driving licence, from the camera or the album. After the
 * user confirms it, the file goes to the waiting VinCameraHelper callback and VinRecognizer
 * listener, and the screen closes.
 */
public class VinCameraActivity extends BaseActivity {

    /**
     * Request code of the album screen, checked in onActivityResult.
     */
    private static final int REQUEST_ALBUM = 1;

    RelativeLayout back;
    CameraLayout cameraView;
    ImageView indexImg;
    ImageView tempImg;
    FrameLayout frPre;
    FrameLayout flCl;
    View album;
    View camera;
    View flash;
    TextView reCamere;
    TextView sure;

    /**
     * Non-null while a taken or picked photo is being previewed; onStart leaves the camera off in
     * that case.
     */
    private File photoFile;
    /**
     * Toggled by the flash button: on calls openFlash, and off returns to auto flash rather than
     * turning the flash off.
     */
    private boolean flashOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vin_camera);
        ButterKnife.bind(this);
        showCameraMode();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (photoFile == null) {
            cameraView.startCamera();
        }
    }

    @Override
    protected void onStop() {
        cameraView.stopCamera();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // The retake and confirm buttons are matched by resource id, the other views by reference
        // to the bound fields.
        int id = v.getId();
        if (v == back) {
            finish();
        } else if (v == camera) {
            takePicture();
        } else if (v == album) {
            // The album is opened in single mode with a maximum of one image.
            startActivityForResult(new Intent(this, AlbumDetailActivity.class)
                    .putExtra("mode", "single").putExtra("maxindex", 1), REQUEST_ALBUM);
        } else if (v == flash) {
            flashOn = !flashOn;
            if (flashOn) {
                cameraView.openFlash();
            } else {
                cameraView.enableAutoFlash();
            }
        } else if (id == R.id.re_camere) {
            photoFile = null;
            showCameraMode();
            cameraView.startCamera();
        } else if (id == R.id.sure) {
            if (photoFile != null) {
                deliver(photoFile);
            }
        }
    }

    private void takePicture() {
        // The shutter stays disabled until the shot resolves, so a second tap cannot start another
        // capture.
        camera.setEnabled(false);
        // Each shot gets a new path from ImageUtils.
        final File file = new File(ImageUtils.createPhotoPath(this));
        cameraView.takePhoto().saveToFile(file).whenAvailable(result -> {
            camera.setEnabled(true);
            // A null result means the shot failed and nothing was written to the file.
            if (result != null) {
                showPreview(file);
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes go only to super.
        if (requestCode != REQUEST_ALBUM) {
            return;
        }
        // The picked path is read from the AlbumLoader singleton, not from the result Intent; only
        // the first path is used.
        AlbumLoader loader = AlbumLoader.getInstance(getApplicationContext());
        List<String> paths = loader.getAllPaths();
        if (paths != null && !paths.isEmpty()) {
            showPreview(new File(paths.get(0)));
        }
        // Both lists are cleared, so the next pick starts empty whether or not a path was found.
        loader.getSelectedPaths().clear();
        loader.getAllPaths().clear();
    }

    private void showPreview(File file) {
        photoFile = file;
        // The camera stays stopped while the preview shows; retake or onStart restarts it.
        cameraView.stopCamera();
        tempImg.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        frPre.setVisibility(View.VISIBLE);
        flCl.setVisibility(View.GONE);
    }

    private void showCameraMode() {
        frPre.setVisibility(View.GONE);
        flCl.setVisibility(View.VISIBLE);
    }

    private void deliver(File file) {
        // Both receivers get the same file when they are set. The VinRecognizer listener also gets
        // the "type" extra, or "" when it is absent.
        if (VinCameraHelper.pendingCallback != null) {
            VinCameraHelper.pendingCallback.path(file);
        }
        VinRecognizer.PicCaptureListener listener = VinRecognizer.INSTANCE.getListener();
        if (listener != null) {
            String type = getIntent().getStringExtra("type");
            listener.onPicCaptured(file, type == null ? "" : type);
        }
        // The screen closes only after the file has been handed on.
        finish();
    }
}
