/*
 * Contract for capturing one photo: a JPEG picture callback plus a capture listener.
 */
package com.privetor.activity.comstoncamera;

import android.hardware.Camera;

public interface PhotoTaker {
    void takePicture(Camera.PictureCallback jpegHandler, CameraLayout.CaptureListener captureListener);
}
