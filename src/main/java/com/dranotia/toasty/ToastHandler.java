/*
 * Runs on the main thread and shows toast dialogs inside one activity at a time. sendToast posts
 * MSG_ENQUEUE; dispatch then shows the toast, replaces the text of the toast already on screen, or
 * queues the toast. showDialog displays the dialog, and its show listener schedules MSG_DISMISS.
 * The class keeps static state: the current handler, weak references to the activity and dialog,
 * and the pending queue. getInstance replaces all of it whenever a different activity asks for a
 * handler.
 */
package com.dranotia.toasty;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

/**
 * The no-argument Handler constructor binds to the current thread's Looper; Toasty.makeToast
 * throws off the main thread, so when reached from there this is always the main looper.
 */
public class ToastHandler extends Handler {

    private static final int MSG_ENQUEUE = 3001;
    private static final int MSG_DISPLAY = 3002;
    private static final int MSG_DISMISS = 3003;

    private static ToastHandler instance;
    private static WeakReference<Activity> activityRef;
    //传递消息的dialog
    private static WeakReference<ToastDialog> dialogRef;

    private static ArrayDeque<ToastBuilder> pendingQueue = new ArrayDeque<>();

    private ToastHandler(Activity activity) {
        // Pending messages of the previous handler are dropped so they cannot act on the new
        // dialog.
        if (instance != null) instance.removeCallbacksAndMessages(null);
        ToastDialog oldDialog = dialogRef == null ? null : dialogRef.get();
        Activity oldActivity = activityRef == null ? null : activityRef.get();
        // A destroyed activity's window is already gone, so its dialog can no longer be dismissed.
        if (oldDialog != null && oldDialog.isShowing() && oldActivity != null && !oldActivity.isDestroyed()) {
            // The dismiss listener is removed first so dismissing the old dialog does not pull a
            // queued toast and show it.
            oldDialog.setOnDismissListener(null);
            oldDialog.dismiss();
        }
        activityRef = new WeakReference<>(activity);
        ToastDialog toastDialog = ToastDialog.create(Toasty.getViewFactory().createView(activity));
        dialogRef = new WeakReference<>(toastDialog);
        clearQueue();
    }

    /**
     * 默认同一个activity使用同一个handler,否则会同时显示多个dialog
     * 注意线程同步
     */
    protected static ToastHandler getInstance(Activity activity) {

        if (activityRef == null
                || activityRef.get() == null
                || !activityRef.get().equals(activity)) {//活动不一样时都要重新生成
            instance = new ToastHandler(activity);
        }

        // The dialog is held weakly and can be collected while the activity stays the same, so it
        // is rebuilt from the view factory when needed.
        if (dialogRef == null || dialogRef.get() == null) {// dialog佚失时生成新的
            ToastDialog toastDialog = ToastDialog.create(Toasty.getViewFactory().createView(activity));
            dialogRef = new WeakReference<>(toastDialog);
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        // When the activity is gone or finishing, clearQueue also removes every message type,
        // because isFinishing is true, so nothing more is handled for that activity.
        if (activityRef.get() == null || activityRef.get().isFinishing()) {//context无效时清空队列,同时需要清空其它消息
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                dismissDialog();
            }
            clearQueue();
            return;
        }
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_ENQUEUE:
                dispatch((ToastBuilder) msg.obj);
                break;
            case MSG_DISPLAY:
                showDialog((ToastBuilder) msg.obj);
                break;
            case MSG_DISMISS:
                dismissDialog();
                break;
        }
    }

    /**
     * dialog正在显示时按类型直接覆盖显示或加入队列,否则直接显示toast
     *
     * @param obj toast内容
     */
    private void dispatch(ToastBuilder obj) {
        ToastDialog toastDialog = dialogRef.get();
        // When nothing is on screen, the content is filled in now and showing is posted as a
        // separate MSG_DISPLAY message, so showDialog runs on a later pass of the looper.
        if (toastDialog == null || !toastDialog.isShowing()) {
            applyToast(obj);
            Message msg = obtainMessage();
            msg.obj = obj;
            msg.what = MSG_DISPLAY;
            sendMessage(msg);

        } else if (obj.getYOffset() == 0) {// 直接覆盖显示
            applyToast(obj);
            removeMessages(MSG_DISMISS);
            sendEmptyMessageDelayed(MSG_DISMISS, obj.getDuration());
        } else if (obj.getYOffset() == Toasty.TYPE_CUSTOM) {// 加入队列,等待当前toast消失后显示
            pendingQueue.add(obj);
        }
    }

    private void applyToast(ToastBuilder obj) {
        ToastDialog toastDialog = dialogRef.get();
        if (toastDialog == null) return;
        toastDialog.getContent().setMessage(obj.getText());
        // For BOTTOM and TOP, the window's y is Toasty.yOffset in dp, so 50dp at density 3.0 is
        // 150px. CENTER sets y to 0. Any other gravity changes only the text and leaves the
        // window's position as it was.
        switch (obj.getGravity()) {
            case Gravity.BOTTOM:
                toastDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
                toastDialog.getWindow().getAttributes().y = Toasty.dp2px(toastDialog.getContext(), Toasty.yOffset);
                break;
            case Gravity.TOP:
                toastDialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER);
                toastDialog.getWindow().getAttributes().y = Toasty.dp2px(toastDialog.getContext(), Toasty.yOffset);
                break;
            case Gravity.CENTER:
                toastDialog.getWindow().setGravity(Gravity.CENTER);
                toastDialog.getWindow().getAttributes().y = 0;
        }
    }

    /**
     * 注意:Activity 销毁时要清空它所有的消息
     */
    private void clearQueue() {
        pendingQueue.clear();
        if (activityRef.get() == null || activityRef.get().isFinishing()) {
            removeMessages(MSG_ENQUEUE);
            removeMessages(MSG_DISPLAY);
            removeMessages(MSG_DISMISS);
        }
    }


    private void showDialog(final ToastBuilder builder) {
        Activity activity = activityRef.get();
        // A builder made by a different activity class than the current one makes the dialog close
        // and the queue empty instead of showing.
        if (activity == null || activity.isFinishing() || !builder.getCallerName().equals(activity.getClass().getSimpleName())) {
            ToastDialog toastDialog = dialogRef.get();
            if (toastDialog == null) return;
            toastDialog.dismiss();
            clearQueue();
            return;
        }
        final ToastDialog toastDialog = dialogRef.get();
        if (toastDialog == null) return;
        toastDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The dismiss timer starts only once the dialog is actually on screen, with the
                // duration taken as milliseconds.
                sendEmptyMessageDelayed(MSG_DISMISS, builder.getDuration());
            }
        });
        toastDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogRef.get() == null) return;
                if (pendingQueue.isEmpty()) return;
                // removeLast takes the most recently queued toast. If B and then C wait behind A,
                // C is shown when A goes away, and B after that.
                ToastBuilder pending = pendingQueue.removeLast();
                applyToast(pending);
                showDialog(pending);
            }
        });
        toastDialog.show();

    }

    private void dismissDialog() {
        ToastDialog toastDialog = dialogRef.get();
        if (toastDialog == null) return;
        toastDialog.dismiss();
    }

    protected void sendToast(ToastBuilder toastBuilder) {
        Message msg = obtainMessage();
        msg.obj = toastBuilder;
        msg.what = MSG_ENQUEUE;
        sendMessage(msg);
    }
}
