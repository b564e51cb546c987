/*
 * Installs itself as the process's default uncaught-exception handler. On a crash it logs the
 * stack trace, shows a toast, waits two seconds, optionally writes a crash file, then shuts the
 * app down through ActivityStack.exitApp. init must run first so the toast and the channel check
 * have a context. Device and package details reach the crash file only if collectDeviceInfo was
 * called beforehand; otherwise the file holds just the traces.
 */
package com.privetor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String LOG_TAG = "Activity";
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    private Context context;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Created eagerly with the class; getInstance always returns this one object.
     */
    private static CrashHandler INSTANCE = new CrashHandler();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        logStackTrace(ex);
        showToast(context, "很抱歉，应用遭遇异常，即将退出！");
        try {
            // Gives the toast thread time to show its message before exitApp ends the process.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (context != null) {
            String channelId = CommonUtils.getChannelId(context);
            // Crash files are written only for this one channel id; every other build just logs
            // and exits.
            if (channelId.equals("fortest")) {
                saveCrashLog(ex);
            }
        }
        ActivityStack.exitApp();
    }

    public void init(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private void showToast(Context context, String message) {
        // The toast runs on a new thread with its own Looper, since the crashing thread may have
        // none or may be the stuck main thread; Looper.loop keeps that thread alive so the toast
        // can display.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }).start();
    }

    private void logStackTrace(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        pw.close();
        Log.e(LOG_TAG, sw.toString());
    }

    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "an error occured when collect package info", e);
        }
        // Reads every static field declared on Build by reflection; each field is tried on its
        // own, so one that fails or holds null is skipped with a log line and the rest are still
        // recorded.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d(LOG_TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e(LOG_TAG, "an error occured when collect crash info", e);
            }
        }
    }

    private String saveCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        // Each cause's trace is printed again after the top-level trace, which already ends with
        // its own Caused-by lines.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        sb.append(writer.toString());
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // Combining the formatted second with the millisecond timestamp keeps names distinct
            // for crashes within the same second.
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory() + File.separator + "che300" + File.separator + "crash" + File.separator;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
            // The name is returned even when storage is not mounted and nothing was written; null
            // comes back only when writing throws.
            return fileName;
        } catch (Exception e) {
            Log.e(LOG_TAG, "an error occured while writing file...", e);
        }
        return null;
    }

}
