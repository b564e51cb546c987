/*
 * Keeps a process-wide static list of live activities that callers add and remove themselves. Code
 * can test for, or finish, activities of an exact class. exitApp tears the whole app down by
 * finishing every tracked activity, closing the data loader's database and ending the process. The
 * class also compares the installed version code with the one last stored through the data loader;
 * isVersionUpgraded must run before saveCurrentVersion, because saving overwrites the stored value
 * that the check reads.
 */
package com.privetor.util;

import android.app.Activity;

import com.privetor.data.DataLoader;
import com.ralrevel.toc.application.Car300App;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private static List<Activity> activities = new ArrayList<>();
    private static Car300App app = Car300App.getApp();
    /**
     * Resolved once when the class loads, so the application object must already exist when this
     * class is first used.
     */
    private static DataLoader dataLoader = Car300App.getApp().getDataLoader();
    /**
     * Stays 0 until isVersionUpgraded reads the stored value; it is 0 as well when nothing was
     * stored, since "0" is the default there.
     */
    private static int cachedVersionCode;

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static boolean hasActivity(Class<? extends Activity> activityClass) {
        for (Activity activity : getActivities()) {
            // Compared with ==, so subclasses of activityClass do not match.
            if (activity.getClass() == activityClass)
                return true;
        }
        return false;
    }

    public static boolean finishActivities(Class<? extends Activity> activityClass) {
        // Matches are collected first and finished afterwards, so the shared list is not being
        // iterated while finish runs.
        ArrayList<Activity> closed = new ArrayList<>();
        for (Activity activity : getActivities()) {
            if (activity.getClass() == activityClass) {
                closed.add(activity);
            }
        }
        for (Activity activity : closed) {
            activity.finish();
        }
        return !closed.isEmpty();
    }

    public static List<Activity> getActivities() {
        return activities;
    }

    public static void exitApp() {
        ArrayList<Activity> toClose = new ArrayList<>(activities);
        for (Activity activity : toClose) {
            activity.finish();
        }
        dataLoader.closeDB();
        MobclickAgent.onKillProcess(app);
        System.exit(0);
    }

    /**
     * 保存当前APP版本
     */
    private static void saveVersionCode(int code) {
        dataLoader.save(app, "lastVersionCode", Integer.toString(code));
    }

    /**
     * 是否为新版本升级
     */
    public static boolean isVersionUpgraded() {
        if (app != null) {
            cachedVersionCode = Integer.parseInt(dataLoader.load(app, "lastVersionCode", "0"));
            return CommonUtils.getVersionCode(app) > cachedVersionCode;
        } else {
            return false;
        }
    }

    public static void saveCurrentVersion() {
        saveVersionCode(CommonUtils.getVersionCode(app));
    }

    /**
     * The version code the app last ran with, as read by isVersionUpgraded.
     */
    public static int getLastVersionCode() {
        return cachedVersionCode;
    }
}
