/*
 * A camera view driven by touch: it inflates a preview surface and a focus indicator, and forwards
 * opening, closing, pausing and capturing to the surface. While attached, a runnable on the view's
 * handler refocuses every 3000 ms at the last tapped point or the centre and shows the indicator
 * there. A tap reruns it at once, and a pinch changes the zoom and refocuses when it ends. A
 * capture decodes the returned bytes into a Bitmap, restarts the preview and hands the Bitmap to
 * the stored CaptureListener.
 */
package com.privetor.activity.comstoncamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.privetor.activity.R;

public class CameraLayout extends FrameLayout implements PhotoTaker {

    private CameraSurfaceView surfaceView;
    private FocusImageView focusImage;
    private ScaleGestureDetector scaleDetector;
    /**
     * Last tapped point in view pixels; null until the first tap or the first refocus, which then
     * picks the centre.
     */
    private Point focusPoint;

    public CameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        setOnTouchListener(new TouchListener());
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_camera_container, this);
        surfaceView = (CameraSurfaceView) findViewById(R.id.cameraView);
        focusImage = (FocusImageView) findViewById(R.id.focusImageView);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The new zoom is the current level times the pinch factor, rounded: zoom 10 with
                // factor 1.06 gives (int)(10.6 + 0.5) = 11. From zoom 0 every factor gives 0, so a
                // spreading pinch is bumped to 1 to leave zero.
                int newZoom = (int) (surfaceView.getZoom() * factor + 0.5f);
                if (newZoom == 0 && factor > 1)
                    newZoom = 1;
                // Returning false makes the detector keep accumulating the scale factor from the
                // last handled event; the value returned is the negation of setZoom's result.
                return !surfaceView.setZoom(newZoom);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // The pending refocus is removed before posting so only one self-repeating chain
                // exists.
                getHandler().removeCallbacks(focusRunnable);
                getHandler().post(focusRunnable);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the refocus loop once the view is attached and has a handler.
        getHandler().postDelayed(focusRunnable, focusIntervalMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop before detaching, since the runnable keeps reposting itself.
        getHandler().removeCallbacks(focusRunnable);
        super.onDetachedFromWindow();
    }

    public void openCamera() {
        surfaceView.startPreview();
    }

    public void takePicture(CaptureListener captureListener) {
        // Stored for pictureCallback, which delivers the decoded photo to it.
        this.captureListener = captureListener;
        this.takePicture(pictureCallback, captureListener);
    }

    @Override
    public void takePicture(Camera.PictureCallback callback, CaptureListener captureListener) {
        surfaceView.takePicture(callback, captureListener);
    }

    public void closeCamera() {
        surfaceView.releaseCamera();
    }

    private CaptureListener captureListener;

    private final long focusIntervalMs = 3000;

    // refocuses on the last touched point (or the center) periodically
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            if (focusPoint == null) {
                // Defaults to the view centre, e.g. (540, 960) for a 1080 x 1920 view.
                focusPoint = new Point((int) (getWidth() / 2.0f), (int) (getHeight() / 2.0f));
            }
            surfaceView.focusAt(focusPoint, autoFocusCallback);
            focusImage.showAt(focusPoint);
            // Reposts itself, so focusing repeats every focusIntervalMs until the callbacks are
            // removed.
            getHandler().postDelayed(focusRunnable, focusIntervalMs);
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                focusImage.showSuccess();
            } else {
                focusImage.showFailure();
            }
        }
    };

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = null;
            try {
                // A decoding failure leaves bitmap null, and the listener still receives it.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Restarted here because android.hardware.Camera stops the preview after a capture.
            camera.startPreview();
            if (captureListener != null) {
                captureListener.onCaptured(bitmap);
            }
        }
    };

    private final class TouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_MASK drops the pointer index bits; a finger lift moves the focus point there
            // and refocuses at once, consuming the event, while every other event feeds the pinch
            // detector.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    getHandler().removeCallbacks(focusRunnable);
                    focusPoint = new Point((int) event.getX(), (int) event.getY());
                    getHandler().post(focusRunnable);
                    return true;
            }
            return scaleDetector.onTouchEvent(event);
        }
    }

    public void pausePreview() {
        surfaceView.stopPreview();
    }

    public void resumePreview() {
        surfaceView.startPreview();
    }

    public static int dp2px(Context context, float dpValue) {
        DisplayMetrics dm = getDisplayMetrics(context);
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives (int)(27.5 + 0.5) = 28.
        return (int) (dpValue * dm.density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics of the default display, read through the WindowManager system service.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Receives the decoded photo, which is null when decoding failed.
     */
    public interface CaptureListener {
        void onCaptured(Bitmap data);
    }
}
