/*
 * Reports screenshots by watching the media store's external image table. start registers this
 * observer for that table and the rows under it, and each change makes onChange read the newest
 * row by date added. That row goes to the listener only when its path contains "screenshot" in any
 * letter case, it was added within RECENT_SECONDS of now, and it differs from the last path
 * reported. onChange runs on the main looper's handler, and stop unregisters the observer.
 */
package com.privetor.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Tells when the user takes a screenshot: watches new pictures in the media store and reports
 * one whose path names a screenshot and that was added in the last seconds.
 */
public class ScreenShotObserver extends ContentObserver {

    public interface ScreenShotListener {
        void onShot(String imagePath);
    }

    /**
     * Seconds, matching DATE_ADDED, which the media store keeps in seconds since the epoch.
     */
    private static final long RECENT_SECONDS = 10;

    private final Context context;
    private ScreenShotListener listener;
    /**
     * Last path passed to the listener, so another change while the same row is still newest does
     * not report it twice.
     */
    private String lastPath;

    private ScreenShotObserver(Context context) {
        super(new Handler(Looper.getMainLooper()));
        this.context = context.getApplicationContext();
    }

    public static ScreenShotObserver attach(Context context) {
        return new ScreenShotObserver(context);
    }

    public void setListener(ScreenShotListener listener) {
        this.listener = listener;
    }

    public void start() {
        // The true flag also matches child uris, so changes to single image rows reach onChange.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
    }

    public void stop() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        String[] columns = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            // No cursor or an empty table leaves nothing to report.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            // Example: a row added at 1000 s and seen at 1008 s gives 8, which counts as recent;
            // seen at 1011 s it gives 11, which does not.
            boolean recent = System.currentTimeMillis() / 1000 - added <= RECENT_SECONDS;
            if (path != null && recent && path.toLowerCase().contains("screenshot") && !path.equals(lastPath)) {
                lastPath = path;
                if (listener != null) {
                    listener.onShot(path);
                }
            }
        } catch (SecurityException ignored) {
            // Without the storage permission no screenshot can be seen.
        }
    }
}
