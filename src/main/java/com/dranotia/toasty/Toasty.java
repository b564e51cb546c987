package com.dranotia.toasty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

import com.dranotia.toasty.view.ToastContent;

public class Toasty {
    /**
     * Durations are in milliseconds because ToastHandler uses them as message delays.
     */
    public static final int LENGTH_SHORT = 1500;
    public static final int LENGTH_LONG = 2500;
    public static final int DEFAULT_VALUE = -1;

    public static final int NONE = 0;
    public static final int TYPE_CUSTOM = 1;

    /**
     * Offset in dp from the top or bottom edge, used both by the dialogs and by system toasts.
     */
    public static int yOffset = 50;
    public static int animations = DEFAULT_VALUE;

    private static ToastHandler handler;

    private static ToastViewFactory viewFactory;

    private Toasty(Activity context) {

    }

    protected static int getYOffset() {
        return yOffset;
    }

    public static void setYOffset(int yOffset) {
        Toasty.yOffset = yOffset;
    }

    protected static int getAnimations() {
        return animations;
    }

    public static void setAnimations(int animations) {
        Toasty.animations = animations;
    }

    protected static ToastViewFactory getViewFactory() {
        return viewFactory;
    }

    public static void setViewFactory(ToastViewFactory toastViewFactory) {
        Toasty.viewFactory = toastViewFactory;
    }

    @SuppressLint("ShowToast")
    public static ToastBuilder makeToast(Context context) {

        // ToastHandler must be created on the main looper, so building from another thread fails
        // right away.
        if (!isMainThread()) {
            throw new RuntimeException("$ toasty must be builder in MainThread");
        }
        if (Toasty.viewFactory == null) {
            Toasty.viewFactory = createDefaultFactory();
        }

        // The simple class name is kept so ToastHandler can reject a toast built by an activity
        // class other than its current one.
        ToastBuilder builder = new ToastBuilder(context.getClass().getSimpleName());
        if (!(context instanceof Activity)) {
            // A Context that is not an Activity has no window for a dialog, so a system Toast with
            // empty text is made here and its text is filled in by show().
            builder.setToast(Toast.makeText(context, "", Toast.LENGTH_SHORT));
            if (!NotificationUtils.isNotificationEnabled(context)) {
                Log.w("Toasty", "缺少通知权限");
            }
            return builder;
        }

        // Asking for the handler here rebuilds the handler and dialog state whenever the activity
        // differs from the last one.
        handler = ToastHandler.getInstance((Activity) context);
        builder.setHandler(handler);
        return builder;
    }


    /**
     * Default look: 13sp white centred text on a 12dp-rounded translucent black background, with
     * 18dp horizontal and 8dp vertical padding.
     */
    private static ToastViewFactory createDefaultFactory() {
        return new ToastViewFactory() {
            @Override
            public ToastContent createView(Activity activity) {
                ToastView toastView = new ToastView(activity);
                toastView.setTextSize(13);
                toastView.setTextColor(Color.WHITE);
                toastView.setGravity(Gravity.CENTER);
                toastView.setShadowLayer(2.75f, 0.0f, 0.0f, 0xbb000000);
                toastView.setPadding(dp2px(activity, 18), dp2px(activity, 8), dp2px(activity, 18), dp2px(activity, 8));
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(dp2px(activity, 12));
                drawable.setColor(0x77000000);
                toastView.setBackgroundDrawable(drawable);
                return toastView;
            }
        };
    }

    protected static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    private static boolean isMainThread() {
        // Compares threads, not loopers, so the check holds only on the main thread itself.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
