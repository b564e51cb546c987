package com.privetor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.text.MessageFormat;

/**
 * Phone calls started from a screen.
 */
public class CallUtil {

    /**
     * Asks first, under the given title, and then opens the dialer with the number filled in.
     */
    public static void call(final Activity activity, String title, final String tel) {
        if (activity.isFinishing() || CommonUtils.isEmpty(tel)) {
            return;
        }
        new BaseDialogBuilder(activity).setMessage(MessageFormat.format("确定拨打:{0}吗？\n(在拨号界面直接拨号即可)", tel))
                .setTitle(title).setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
                } catch (Exception e) {
                    ToastUtils.showShortToast(activity, "未找到系统拨号页面");
                }
            }
        }).create().show();
    }
}
