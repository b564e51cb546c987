/*
 * Turns a push payload, a map of short string keys, into a navigation action. handleAction may
 * first divert to the message center when the "b" tag matches none of the configured message keys
 * or the "v" number is above 337; it then dispatches on "t", sending URL types through
 * RouteBuilder and OPEN types through MessageRouter. When not yet after login, the _L variants
 * hand the same map to runWhenReady, whose login callback calls handleAction again with
 * isAfterLogin true, so the second pass takes the direct branch.
 */
package com.privetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.privetor.activity.NaviActivity;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.ReportableEvent;
import com.ralrevel.toc.module.message.MessageConfigHelper;
import com.ralrevel.toc.module.message.MessageRouter;
import com.ralrevel.toc.module.message.MessageActivity;
import com.ralrevel.toc.nav.LoginRouteKt;
import com.ralrevel.toc.nav.RouteBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushRouter {

    public static boolean hasNaviActivity() {
        // Iterates over a copy of the activity list, so changes to the stack during the loop do
        // not affect it.
        ArrayList<Activity> activities = new ArrayList<>(ActivityStack.getActivities());
        for (Activity activity : activities){
            if (activity instanceof NaviActivity){
                return true;
            }
        }
        return false;
    }
    /**
     * 处理动作分发
     *
     * @param context context
     * @param params  参数
     * @param isAfterLogin 是否在登录后执行
     */
    public static void handleAction(final Context context, final HashMap<String, String> params, final boolean isAfterLogin) {

        String targetType = params.get("t");

        // "DEFAULT" returns before the tag and version checks, so such payloads never open the
        // message center.
        if ("DEFAULT".equals(targetType)) {
            return;
        }
        String tag = params.get("b");
        // The tag must equal one of the configured keys: a match breaks out of the loop, while
        // reaching the last key without one opens the message center and stops. An empty key list
        // skips the loop, and dispatch continues.
        if (CommonUtils.isNotEmpty(tag)) {
            List<String> keys = MessageConfigHelper.getAllMessageKeys();
            boolean isSame = false;
            for (int i = 0, length = keys.size(); i < length; i++) {
                if (keys.get(i).equals(tag)) {
                    isSame = true;
                    break;
                }
                if (i == length - 1 && !isSame) {
                    openMessageCenter(context);
                    return;
                }
            }
        }

        String version = params.get("v");
        if (CommonUtils.isNotEmpty(version)) {
            // A non-numeric "v" is ignored and dispatch continues; only a parsed value above 337,
            // for example "338", diverts to the message center.
            try {
                Integer version_1 = Integer.parseInt(version);
                Integer version_2 = Integer.parseInt("337");
                if (version_1 > version_2) {
                    openMessageCenter(context);
                    return;
                }
            } catch (NumberFormatException num) {
            }
        }

        // This check must come before the switch, because switching on a null String throws
        // NullPointerException; a missing "t" still passes through the tag and version checks
        // above.
        if (targetType == null) {
            return;
        }

        // A missing "u" leaves an empty string, which the URL cases treat the same as a blank one.
        String unionUrl = "";
        String url = params.get("u");
        if (url != null) {
            unionUrl = url.trim();
        }
        String action = params.get("a");
        switch (targetType) {
            case "URL_L":
                if (TextUtils.isEmpty(unionUrl)) {
                    return;
                }
                if (isAfterLogin) {
                    openUrlWithFlag(context, unionUrl);
                } else {
                    // Deferred until login; the callback re-enters handleAction with this same
                    // map.
                    runWhenReady(context, params);
                }
                break;
            case "URL":
                if (TextUtils.isEmpty(unionUrl)) {
                    return;
                }
                openUrl(context, unionUrl);
                break;
            case "OPEN":
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                openMessageDetail(context, params);
                break;
            case "OPEN_L": {
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                if (isAfterLogin) {
                    openMessageDetail(context, params);
                }else {
                    runWhenReady(context, params);
                }
                break;
            }
            default:
                break;
        }
    }

    private static void runWhenReady(final Context context, final HashMap<String, String> params) {
        LoginManager.startLogin(context, new ReportableEvent() {
            @Override
            public void run() {
                // An empty map is dropped instead of being dispatched again.
                if (params != null && params.size() > 0) {
                    handleAction(context, params, true);
                }
            }
        });
    }


    private static void openMessageCenter(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        if (!hasNaviActivity()) {
            intent.putExtra("fromNotify", "notify");
        }
        // Android requires the new-task flag when an activity is started from a context that is
        // not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void openUrl(Context context, String url) {
        RouteBuilder.Companion.from(context).open(url);
    }


    private static void openUrlWithFlag(Context context, String url) {
        RouteBuilder routeBuilder = RouteBuilder.Companion.from(context);
        // Unlike openUrl, the URL is built into a route and passed to routeWithLogin instead of
        // being opened directly.
        LoginRouteKt.routeWithLogin(routeBuilder.build(url), true, null);
    }

    private static void openMessageDetail(Context context, HashMap<String, String> params) {
        MessageRouter.dispatchParams(context, params);
    }
}
