/*
 * Assembles Umeng ShareAction objects for image and web media and shows a custom share board
 * dialog. Both build paths pick a target from a platform array, attach the media, the result
 * listener and an optional board callback, then leave it to the caller to call open() or share().
 * showShareDialog guards itself with a static flag shared by every instance, so a second dialog is
 * refused until the first is dismissed or its content leaves the window. resolveListener decides
 * which result listener a share gets.
 */
package com.privetor.core.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.umeng_sdks.R;
import com.privetor.core.share.api.ShareBoardClickListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Map;

class ShareHelper {
    /**
     * Static, so it is shared across all ShareHelper instances; it is set after show() and cleared
     * by the dismiss and detach listeners, and while true showShareDialog returns immediately.
     */
    private static boolean dialogShowing;

    public ShareAction buildImageShare(Activity host, UMImage image, ShareParams config,
                                       UMShareListener listener, ShareBoardlistener boardlistener) {
        // A null config falls back to a fresh ShareParams, whose platforms field starts with four
        // entries.
        ShareParams defaultConfig = config == null ? new ShareParams() : config;
        SHARE_MEDIA[] platForms = defaultConfig.platforms;

        ShareAction shareAction = new ShareAction(host);
        // With a null or empty array neither setPlatform nor setDisplayList is called, so the
        // action carries no target from here.
        if (platForms != null && platForms.length > 0) {
            // One entry fixes the target so share() can go straight to it; two or more become the
            // list shown by open(). Example: {WEIXIN} gives setPlatform(WEIXIN), {WEIXIN, QQ}
            // gives setDisplayList.
            if (platForms.length == 1) {
                shareAction.setPlatform(platForms[0]);
            } else {
                shareAction.setDisplayList(platForms);
            }
        }

        shareAction.withMedia(image);
        shareAction.setCallback(listener);
        // The result listener is attached even when null; the board callback only when one is
        // given.
        if (boardlistener != null) shareAction.setShareboardclickCallback(boardlistener);
        return shareAction;
    }

    public ShareAction buildWebShare(Activity host, UMWeb web, ShareParams config,
                                     UMShareListener listener, ShareBoardlistener boardlistener) {
        ShareParams defaultConfig = config == null ? new ShareParams() : config;
        SHARE_MEDIA[] platForms = defaultConfig.platforms;
        // Delegates to the array overload so web shares follow the same one-versus-many platform
        // rule.
        return buildWebShare(host, web, platForms, listener, boardlistener);
    }

    public ShareAction buildWebShare(Activity host, UMWeb web, SHARE_MEDIA[] platforms,
                                     UMShareListener listener, ShareBoardlistener boardlistener) {

        ShareAction shareAction = new ShareAction(host);
        if (platforms != null && platforms.length > 0) {
            if (platforms.length == 1) {
                shareAction.setPlatform(platforms[0]);
            } else {
                shareAction.setDisplayList(platforms);
            }
        }

        shareAction.withMedia(web);
        shareAction.setCallback(listener);
        if (boardlistener != null) shareAction.setShareboardclickCallback(boardlistener);
        return shareAction;
    }

    public void showShareDialog(Activity host, View content, Map<Integer, SHARE_MEDIA> shareItems,
                                WindowManager.LayoutParams params, final ShareBoardClickListener clickListener) {
        // A call made while another dialog is up is dropped whole: its content view and click
        // listener are never used.
        if (dialogShowing) {
            return;
        }
        final Dialog dialog = new Dialog(host, R.style.common_dialog);
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        // A screen destroyed with the dialog open (e.g. on rotation) takes its window without a
        // dismiss; the content leaving the window clears the flag then too.
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                dialogShowing = false;
            }
        });
        dialog.show();
        // Set only after show() returns, so a show() that throws leaves the flag false.
        dialogShowing = true;
        View.OnClickListener shareDialogClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's id is reported as the position; ShareManager looks that id up
                // as a key of the same map used below, and the callback runs before the dialog is
                // dismissed.
                int itemLayoutId = v.getId();
                clickListener.onBoardItemSelected(itemLayoutId);
                dialog.dismiss();
            }
        };
        // Only the map keys matter here; ids not found in the content view are skipped without
        // error.
        for (Map.Entry<Integer, SHARE_MEDIA> entry : shareItems.entrySet()) {
            Integer shareItemId = entry.getKey();
            View itemView = content.findViewById(shareItemId);
            if (itemView != null) {
                itemView.setOnClickListener(shareDialogClick);
            }
        }

        Window window = dialog.getWindow();
        // Clearing the decor view padding lets the content reach the window edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Caller params replace the window attributes whole; without them the current attributes
        // are changed to full width and pinned to the bottom.
        if (params != null) {
            window.setAttributes(params);
        } else {
            WindowManager.LayoutParams mParams = window.getAttributes();
            mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mParams.gravity = Gravity.BOTTOM;
            window.setAttributes(mParams);
        }
    }

    public UMImage createImage(Activity host, Bitmap bitmap) {
        return new UMImage(host, bitmap);
    }

    public UMImage createImage(Activity host, int resourceId) {
        return new UMImage(host, resourceId);
    }

    public UMImage createImage(Activity host, String imageUrl) {
        return new UMImage(host, imageUrl);
    }

    /**
     * Order of choice: an explicit listener, else a WeakShareListener when there is no config,
     * else config.listener, which can itself be null.
     */
    public UMShareListener resolveListener(Activity host, ShareParams config, UMShareListener listener) {
        if (listener != null) {
            return listener;
        } else {

            if (config == null) {
                return new WeakShareListener(host);
            } else {
                return config.listener;
            }
        }
    }

    /**
     * Sets only url and title; callers add thumb and description afterwards.
     */
    public UMWeb createWebPage(String url, String title) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        return web;
    }
}
