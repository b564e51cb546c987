package com.privetor.activity.comstoncamera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Collections;
import java.util.List;

/**
 * Shows the back camera's preview and runs zoom, focus, torch and capture on it for CameraLayout.
 * The camera opens with the preview and is released when the surface goes away.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void startPreview() {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (Exception e) {
            // no camera, or it is held by another app
            e.printStackTrace();
        }
    }

    public void stopPreview() {
        if (camera != null) camera.stopPreview();
    }

    public int getZoom() {
        return camera == null ? 0 : camera.getParameters().getZoom();
    }

    /**
     * @return true when the camera took a new zoom value
     */
    public boolean setZoom(int zoom) {
        if (camera == null) return false;
        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) return false;
        zoom = Math.max(0, Math.min(zoom, params.getMaxZoom()));
        if (zoom == params.getZoom()) return false;
        params.setZoom(zoom);
        camera.setParameters(params);
        return true;
    }

    /**
     * Focuses on a square around point (view coordinates), mapped to the camera's -1000..1000 area.
     */
    public void focusAt(Point point, Camera.AutoFocusCallback callback) {
        if (camera == null || getWidth() == 0 || getHeight() == 0) return;
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() > 0) {
                int x = point.x * 2000 / getWidth() - 1000;
                int y = point.y * 2000 / getHeight() - 1000;
                Rect rect = new Rect(Math.max(-1000, x - 100), Math.max(-1000, y - 100),
                        Math.min(1000, x + 100), Math.min(1000, y + 100));
                params.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
                camera.setParameters(params);
            }
            camera.cancelAutoFocus();
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            // preview not running
            e.printStackTrace();
        }
    }

    /**
     * jpegCallback gets the shot; without a camera captureListener is told at once with no image.
     */
    public void takePicture(Camera.PictureCallback jpegCallback, CameraLayout.CaptureListener captureListener) {
        if (camera == null) {
            if (captureListener != null) captureListener.onCaptured(null);
            return;
        }
        camera.takePicture(null, null, jpegCallback);
    }

    public void releaseCamera() {
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void turnOnFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void turnOffFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }
}
