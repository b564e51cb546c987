package com.privetor.util;

import android.app.Activity;
import android.content.Intent;

import com.branerio.result.RxActivityResult;
import com.ralrevel.toc.module.accident.RegistrationCameraActivity;

import java.io.File;
import java.util.ArrayList;

import rx.Subscriber;

/**
 * Takes one photo (e.g. of a driving licence) with the app's camera screen, which also lets the
 * user pick it from the album, and hands back the picture file.
 */
public final class PhotoUtil {

    /** Told once how the photo request ended. */
    public interface Callback {
        /** The user took or picked a photo; file exists. */
        void onSuccess(File file);

        /** The camera screen could not be opened or returned no readable file. */
        void onFailed(String msg);

        /** The user left the camera screen without a photo. */
        void onCancel();
    }

    private PhotoUtil() {
    }

    public static void takePhoto(Activity activity, final Callback callback) {
        Intent intent = new Intent(activity, RegistrationCameraActivity.class);
        intent.putExtra("max", 1);
        intent.putExtra("index", 0);
        intent.putStringArrayListExtra("photos", new ArrayList<String>());
        RxActivityResult.with(activity).start(intent).subscribe(new Subscriber<Intent>() {
            private boolean delivered;

            @Override
            public void onCompleted() {
                // A cancelled camera screen completes without a value.
                if (!delivered) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(Throwable e) {
                delivered = true;
                callback.onFailed(e.getMessage() == null ? "无法打开相机" : e.getMessage());
            }

            @Override
            public void onNext(Intent data) {
                delivered = true;
                ArrayList<String> paths = data.getStringArrayListExtra("result_pics");
                if (paths == null || paths.isEmpty() || paths.get(0) == null) {
                    callback.onCancel();
                    return;
                }
                File file = new File(paths.get(0));
                if (file.exists()) {
                    callback.onSuccess(file);
                } else {
                    callback.onFailed("照片不存在：" + file.getAbsolutePath());
                }
            }
        });
    }
}
