/*
 * Shares links, images and mini-program cards through the Umeng social ShareAction API, with a
 * bottom-sheet dialog for picking the target. The public shareWebLink and shareBitmap entry points
 * go to showShareDialog, whose buttons call shareWebTo for one platform. shareWebTo either sends
 * the bitmap or builds a UMWeb card with a thumbnail, and every share path ends in
 * buildShareAction, which chooses a direct share, a share board or neither. Two static fields
 * allow only one dialog at a time while its activity is alive. ShareListener turns results into
 * short toasts, and EmptyShareListener ignores them.
 */
package com.privetor.util.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.DrawableRes;

import com.privetor.activity.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.dranotia.toasty.Toasty;

import java.lang.ref.WeakReference;

public class ShareUtils {


    public final static int REPORT_TYPE_FIRST = 1001;
    public final static int REPORT_TYPE_SECOND = 1002;
    public final static int REPORT_TYPE_THIRD = 1003;

    public final static String KEY_REPORT_SOURCE = "key_report_source";
    public final static int NO_REPORT_TYPE = -1;
    public final static String MAINTENANCE_REPORT = "maintenanceReport";
    public final static String INSURANCE_REPORT = "insuranceReport";
    public final static String COMPREHENSIVE_REPORT = "comprehensiveReport";
    /**
     * Set just after a dialog is shown and cleared by its dismiss listener; together with
     * dialogActivityRef it blocks a second dialog.
     */
    private static boolean isDialogShowing;
    /**
     * Held weakly so the static field does not keep a finished activity alive; a cleared or dead
     * activity lets a new dialog open even if the flag is still set.
     */
    private static WeakReference<Activity> dialogActivityRef;
    /**
     * Sentinel meaning no drawable id was given, which sends thumbnail selection to getShareImage
     * with the image string.
     */
    private final static int NO_IMAGE_RES = -1;


    /**
     * An empty or null image string falls back to the app's mipmap named ic_launcher_1, looked up
     * by name; otherwise the string is handed to UMImage as given.
     */
    public static UMImage getShareImage(Activity activity, String image) {
        UMImage thumb;
        if (TextUtils.isEmpty(image)) {
            int imageResource = getResourceId(activity, "ic_launcher_1", "mipmap");
            thumb = new UMImage(activity, imageResource);
        } else {
            thumb = new UMImage(activity, image);
        }
        return thumb;
    }

    public static UMImage wrapImageRes(Activity activity, @DrawableRes int res) {
        return new UMImage(activity, res);
    }

    /**
     * Zero is the id getIdentifier returns for a missing name and is never a real resource, so it
     * selects the same launcher fallback as getShareImage.
     */
    public static UMImage getImageOrDefault(Activity activity, int imageRes) {
        if (imageRes == 0) {
            /** default share image*/
            int imageResource = getResourceId(activity, "ic_launcher_1", "mipmap");
            return createImageFromRes(activity, imageResource);
        } else {
            return createImageFromRes(activity, imageRes);
        }
    }

    /**
     * The mini-program card always targets WEIXIN and has no callback; path and id are set on the
     * card as given.
     */
    public static void shareMiniProgram(Activity activity, String webPageUrl, String title, UMImage thumb, String path, String id) {
        UMMin umMin = new UMMin(webPageUrl);
        umMin.setPath(path);
        umMin.setUserName(id);
        umMin.setTitle(title);
        umMin.setThumb(thumb);
        ShareAction shareAction = buildShareAction(activity, "", new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN}, null);
        shareAction.withMedia(umMin).share();
    }

    /**
     * A null bitmap does nothing. The empty url hides the copy-link row, and the non-null bitmap
     * makes every share button in the dialog send the image.
     */
    public static void shareBitmap(Activity activity, Bitmap bitmap, final ShareListener listener) {
        if (bitmap == null) {
            return;
        }
        showShareDialog(activity, "", "", NO_IMAGE_RES, "", "", bitmap, listener);
    }

    public static void shareBitmapTo(Activity activity, Bitmap bitmap, SHARE_MEDIA media, final ShareListener listener) {
        if (bitmap == null) {
            return;
        }
        // The image serves as its own thumbnail and is compressed by scaling.
        UMImage image = new UMImage(activity, bitmap);
        image.setThumb(image);
        image.compressStyle = UMImage.CompressStyle.SCALE;
        ShareAction shareAction = buildShareAction(activity, "", new SHARE_MEDIA[]{media}, listener);
        shareAction.withMedia(image).share();
    }

    /**
     * Wraps the share in a ShareListener, so results show toasts.
     */
    public static void shareWebLinkDefault(Activity activity, String url, String title, String image, String text) {
        shareWebLink(activity, url, title, image, text, new ShareListener(activity));
    }

    /**
     * Passes an empty image, so the thumbnail is the launcher fallback.
     */
    public static void shareWebLinkSimple(Activity activity, String url, String title, String text) {
        shareWebLink(activity, url, title, "", text, new ShareListener(activity));
    }

    public static void shareWebLink(Activity activity, String url, String title, String image, String text, final ShareListener listener) {
        showShareDialog(activity, url, title, NO_IMAGE_RES, image, text, null, listener);
    }

    /**
     * Passes an empty image string; imgResId drives the thumbnail, with 0 meaning the launcher
     * fallback.
     */
    public static void shareWebLinkWithResId(Activity activity, String url, String title, int image, String text, final ShareListener listener) {
        showShareDialog(activity, url, title, image, "", text, null, listener);
    }

    private static void showShareDialog(final Activity activity, final String url, final String title, final int imgResId, final String image, final String text, final Bitmap bitmap, final ShareListener listener) {
        // Example: if a dialog is already open on activity A and A is still running, this call
        // returns; if A has finished or been destroyed without the dismiss listener running, a new
        // dialog opens.
        if (isDialogShowing) {
            Activity shown = dialogActivityRef == null ? null : dialogActivityRef.get();
            if (shown != null && !shown.isFinishing() && !shown.isDestroyed()) {
                return;
            }
        }
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_self_share, null);
        final Dialog dialog = new Dialog(activity, R.style.common_dialog);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShowing = false;
            }
        });
        // The flag and the activity reference are set right after show(); the dismiss listener
        // clears only the flag.
        dialog.show();
        isDialogShowing = true;
        dialogActivityRef = new WeakReference<>(activity);
        View.OnClickListener listenerOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share button shares to its platform, and the copy-link button copies the
                // url and notifies the listener. The cancel button matches none of these branches
                // and only dismisses; every click ends by dismissing the dialog.
                int id = v.getId();
                if (id == R.id.ll_share_wx) {
                    shareWebTo(activity, url, title, imgResId, image, text, SHARE_MEDIA.WEIXIN, bitmap, listener);
                } else if (id == R.id.ll_share_wxpyq) {
                    shareWebTo(activity, url, title, imgResId, image, text, SHARE_MEDIA.WEIXIN_CIRCLE, bitmap, listener);
                } else if (id == R.id.ll_share_qq) {
                    shareWebTo(activity, url, title, imgResId, image, text, SHARE_MEDIA.QQ, bitmap, listener);
                } else if (id == R.id.ll_share_qzone) {
                    shareWebTo(activity, url, title, imgResId, image, text, SHARE_MEDIA.QZONE, bitmap, listener);
                } else if (id == R.id.ll_copy_link) {
                    copyToClipboard(activity, "Url", url);
                    showToast(activity, "链接已复制");
                    if (listener != null) {
                        listener.onLinkCopied(url);
                    }
                }
                dialog.dismiss();
            }
        };
        // Without a url there is nothing to copy, so the copy-link row is hidden.
        if (TextUtils.isEmpty(url)) {
            view.findViewById(R.id.ll_copy_link).setVisibility(View.GONE);
        }
        view.findViewById(R.id.ll_share_wx).setOnClickListener(listenerOnClick);
        view.findViewById(R.id.ll_share_wxpyq).setOnClickListener(listenerOnClick);
        view.findViewById(R.id.ll_share_qq).setOnClickListener(listenerOnClick);
        view.findViewById(R.id.ll_share_qzone).setOnClickListener(listenerOnClick);
        view.findViewById(R.id.ll_copy_link).setOnClickListener(listenerOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(listenerOnClick);

        // Removes the decor padding and pins the window full-width at the bottom, so the dialog
        // sits as a bottom sheet.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    /**
     * 字串复制到剪切板
     */
    private static void copyToClipboard(Context context, String label, String copy) {
        //获取剪贴板管理服务
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        //将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText(label, copy));
    }

    /**
     * A bitmap, when present, takes precedence over url, title and image. Otherwise imgResId
     * NO_IMAGE_RES takes the thumbnail from the image string, and any other id uses
     * getImageOrDefault.
     */
    private static void shareWebTo(Activity activity, String url, String title, int imgResId, String image, String text, SHARE_MEDIA shareMedia, Bitmap bitmap, ShareListener listener) {
        if (bitmap != null) {
            shareBitmapTo(activity, bitmap, shareMedia, listener);
        } else {
            ShareAction shareAction = buildShareAction(activity, "", new SHARE_MEDIA[]{shareMedia}, listener);
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            UMImage shareImage = imgResId == NO_IMAGE_RES ? getShareImage(activity, image) : getImageOrDefault(activity, imgResId);
            web.setThumb(shareImage);
            web.setDescription("" + text);
            shareAction.withMedia(web);
            shareAction.share();
        }
    }

    /**
     * Builds the same web card as shareWebTo, without the bitmap branch. It takes a platform
     * array, so it can open a board for several platforms, and it accepts any UMShareListener.
     */
    private static void doShareWeb(Activity activity, String url, String title, int imgResId, String image, String text, SHARE_MEDIA[] shareMedia, UMShareListener listener) {
        ShareAction shareAction = buildShareAction(activity, "", shareMedia, listener);
        final UMWeb web = new UMWeb(url);
        web.setTitle(title);
        if (imgResId == NO_IMAGE_RES) {
            UMImage shareImage = getShareImage(activity, image);
            web.setThumb(shareImage);
        } else {
            UMImage shareImage = getImageOrDefault(activity, imgResId);
            web.setThumb(shareImage);
        }
        web.setDescription("" + text);
        shareAction.withMedia(web);
        shareAction.share();
    }

    private static UMImage createImageFromRes(Activity activity, int res) {
        return new UMImage(activity, res);
    }

    private static int getResourceId(Activity activity, String resName, String resType) {
        return activity.getResources().getIdentifier(resName, resType, activity.getPackageName());
    }

    /**
     * With withText, the share carries only the text and open() shows the board, ignoring title
     * and url. Otherwise a web card is shared with the launcher thumbnail, because the image
     * string is null.
     */
    public static void shareWebOrOpen(Activity activity, String text, String title, String url, boolean withText, SHARE_MEDIA[] shareMedia, UMShareListener listener) {
        if (withText) {
            ShareAction shareAction = buildShareAction(activity, text, shareMedia, listener);
            shareAction.open();
        } else {
            doShareWeb(activity, url, title, NO_IMAGE_RES, null, text, shareMedia, listener);
        }
    }

    /**
     * Example: two or more platforms set a display list for a choice board, exactly one sets that
     * platform for a direct share, and null or an empty array sets neither. Empty text and a null
     * listener are skipped.
     */
    private static ShareAction buildShareAction(Activity activity, String text, SHARE_MEDIA[] shareMedia, UMShareListener listener) {
        ShareAction shareAction = new ShareAction(activity);
        if (!TextUtils.isEmpty(text)) {
            shareAction.withText(text);
        }
        if (shareMedia != null && shareMedia.length > 1) {
            shareAction.setDisplayList(shareMedia);
        } else if (shareMedia != null && shareMedia.length == 1) {
            shareAction.setPlatform(shareMedia[0]);
        }
        if (listener != null) {
            shareAction.setCallback(listener);
        }
        return shareAction;
    }


    private static void showToast(Context context, String share) {
        Toasty.makeToast(context).setText(share).show();
    }

    /**
     * The activity is held weakly so a pending callback does not keep it alive; each toast uses
     * whatever the reference returns when the callback runs.
     */
    public static class ShareListener implements UMShareListener {
        private WeakReference<Activity> activityRef;

        public ShareListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The favourite target is matched by its enum name. Other results show a success toast
            // unless the platform is in the excluded list, which gets no toast.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                showToast(activityRef.get(), "收藏成功啦");
            } else if (platform != SHARE_MEDIA.MORE &&
                    platform != SHARE_MEDIA.SMS &&
                    platform != SHARE_MEDIA.EMAIL &&
                    platform != SHARE_MEDIA.FLICKR &&
                    platform != SHARE_MEDIA.FOURSQUARE &&
                    platform != SHARE_MEDIA.TUMBLR &&
                    platform != SHARE_MEDIA.POCKET &&
                    platform != SHARE_MEDIA.PINTEREST &&
                    platform != SHARE_MEDIA.LINKEDIN &&
                    platform != SHARE_MEDIA.INSTAGRAM &&
                    platform != SHARE_MEDIA.GOOGLEPLUS &&
                    platform != SHARE_MEDIA.YNOTE &&
                    platform != SHARE_MEDIA.EVERNOTE) {
                showToast(activityRef.get(), "分享成功啦");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Failures get a toast under the same platform exclusions as onResult.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST && platform != SHARE_MEDIA.LINKEDIN && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE) {
                showToast(activityRef.get(), "分享失败啦");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancellation always shows a toast, whatever the platform.
            showToast(activityRef.get(), "分享取消了");
        }

        /**
         * No-op hook called by the copy-link button; subclasses can override it to react to a
         * copied url.
         */
        public void onLinkCopied(String url) {

        }
    }

    /**
     * Implements every callback as a no-op, so sharing with it shows no toasts.
     */
    public static class EmptyShareListener implements UMShareListener {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    }
}
