/*
 * Opens the VIN camera screen and passes its result back to the caller. requestVinCamera first
 * asks for camera and storage permissions, and only when they are granted starts
 * VinCameraActivity. It then stores a FileCallback in the static pendingCallback that forwards a
 * file to the caller's CameraCallback. Delivery calls onStart, then onSuccess for a file or
 * onError for null, and afterwards clears pendingCallback.
 */
package com.privetor.util;

import android.app.Activity;
import android.content.Intent;

import com.privetor.activity.comstoncamera.VinCameraActivity;
import com.ralrevel.toc.module.carloan.CarLoanActivity;
import com.ralrevel.toc.module.executor.ExecutorActivity;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * vin码相机
 */
public class VinCameraHelper {

    /**
     * Only one request is pending at a time. A new request replaces the stored callback.
     */
    public static FileCallback pendingCallback;
    public static void requestVinCamera(final Activity activity, final CameraCallback callback) {

        com.branerio.permission.PermissionRequest.with(activity, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")
                .request(() -> startCamera(activity,callback));
    }

    private static void startCamera(Activity activity,CameraCallback callback) {
        Intent intent = new Intent(activity, VinCameraActivity.class);

        // These two caller types add the "from" extra with the value "CarLoanActivity". Other
        // callers start the camera without it.
        if (activity instanceof CarLoanActivity || activity instanceof ExecutorActivity) {
            intent.putExtra("from", "CarLoanActivity");
        }
        activity.startActivity(intent);
        // Set right after startActivity, which returns before the new screen starts, so the
        // callback is in place before that screen can report a result.
        pendingCallback = subjectPath -> deliverResult(callback, subjectPath);
    }

    private static void deliverResult(CameraCallback callback, File subjectPath) {
        WeakReference<CameraCallback> callbackWeak = new WeakReference<>(callback);
        CameraCallback cameraCallback = callbackWeak.get();
        if (cameraCallback != null) {
            cameraCallback.onStart();
            // A null file counts as a failed recognition, and onError gets a fixed retry message.
            if (subjectPath != null) {
                cameraCallback.onSuccess(subjectPath);
            } else {
                cameraCallback.onError("识别失败,请重新拍照");
            }
        }
        // Cleared after each delivery, so the same callback is not run twice.
        pendingCallback = null;
    }

    public interface FileCallback {
        void path(File file);
    }

    /**
     * 相机结果回调
     */
    public interface CameraCallback {
        void onStart();

        void onSuccess(File file);

        void onError(String error);
    }
}
