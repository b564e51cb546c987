/*
 * Builds one shared in-memory index of device images from the MediaStore. reload starts a thread
 * that takes the loader's lock, clears the old lists, runs scanMediaStore and then posts message
 * 100 to the caller's handler. The scan fills a flat list of items (content URI and rotation) and
 * a map from parent folder name to items. The flat list is also stored in that map under
 * ALL_IMAGES_FOLDER.
 */
package com.privetor.activity.comstoncamera;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.privetor.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumLoader {


    public static final String ALL_IMAGES_FOLDER = "所有图片";

    /**
     * Column order matters: scanMediaStore reads index 0 as the row id, 1 as the file path and 2
     * as the orientation in degrees.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.ORIENTATION
    };
    private static AlbumLoader instance;
    private final Context context;
    List<String> selectedPaths = new ArrayList<>();
    final List<String> allPaths = new ArrayList<>();
    final List<ImageItem> images = new ArrayList<>();
    /**
     * Keyed by the parent directory's name, not its full path, so same-named directories in
     * different places share one list.
     */
    final Map<String, List<ImageItem>> imagesByFolder = new HashMap<>();
    private Cursor cursor;
    /**
     * Set true when reload begins and set false only after a scan has finished its loop.
     */
    private boolean loaded = false;
    /**
     * Only read and written through isLoading and setLoading; nothing in this class changes it.
     */
    private boolean loading;

    public Map<String, List<ImageItem>> getImagesByFolder() {
        return imagesByFolder;
    }

    /**
     * Scans on a new thread under the loader's lock, then sends message 100; readers take no lock,
     * so read the lists after that message.
     */
    public void reload(Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AlbumLoader.this) {
                    // A still-true flag means an earlier scan did not reach its end, so any cursor
                    // it left is closed first.
                    if (loaded) {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    loaded = true;
                    // Clearing images also empties the ALL_IMAGES_FOLDER entry, because that entry
                    // is the same list object.
                    if (hasImages()) {
                        //清空缓存
                        images.clear();
                        imagesByFolder.clear();
                    }
                    scanMediaStore();
                }
                // Sent after the lock is released, so a handler that reads the lists sees the
                // finished scan.
                handler.obtainMessage(100).sendToTarget();
            }
        }).start();

    }

    public boolean hasImages() {
        return images.size() > 0;
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    public List<String> getAllPaths() {
        return allPaths;
    }


    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    private AlbumLoader(Context context) {
        this.context = context;
    }

    /**
     * Keeps the first context it is given; later calls ignore their argument until reset clears
     * the instance.
     */
    public static AlbumLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumLoader(context);
        }
        return instance;
    }

    /**
     * Queries external images of at most 10 * 1024 * 1024 = 10485760 bytes, newest DATE_TAKEN
     * first. It does not clear the lists itself, so entries already present stay and new ones are
     * appended.
     */
    public void scanMediaStore() {
        synchronized (this) {
            //10M
            String longestSize = String.valueOf(10 * 1024 * 1024);
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, MediaStore.MediaColumns.SIZE + "<=" + longestSize, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor == null) {
                return;
            }
            try {
            while (cursor.moveToNext()) {
                if (cursor == null) {
                    return;
                }
                int id = cursor.getInt(0);
                String path = cursor.getString(1);
                File file = new File(path);
                // Rows whose file no longer exists on disk are skipped.
                if (file.exists()) {
                    String uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(Integer.toString(
                            id)).build().toString();
                    if (CommonUtils.isBlank(uri)) {
                        continue;
                    }
                    String key = file.getParentFile().getName();
                    // Images in folders whose name starts with drawable are left out.
                    if (key.startsWith("drawable")) {
                        continue;
                    }
                    ImageItem item = new ImageItem();
                    item.setUri(uri);
                    // A non-zero orientation has 180 added and is then subtracted from 360: 90
                    // gives 90, 180 gives 0 and 270 gives -90. Orientation 0 gives 360.
                    int temp = cursor.getInt(2);
                    if (temp != 0) {
                        temp += 180;
                    }
                    item.setRotation(360 - temp);
                    images.add(item);

                    if (imagesByFolder.containsKey(key)) {
                        imagesByFolder.get(key).add(item);
                    } else {
                        List<ImageItem> folderImages = new ArrayList<>();
                        folderImages.add(item);
                        imagesByFolder.put(key, folderImages);
                    }
                }


            }
            } finally {
                cursor.close();
            }
            // Put after the loop, so this entry replaces any folder entry of the same name.
            imagesByFolder.put(ALL_IMAGES_FOLDER, images);
            loaded = false;
        }
    }

    public List<ImageItem> getImagesInFolder(String imagePath) {
        return imagesByFolder.get(imagePath);
    }

    public static class ImageItem {
        private String uri;
        private String path;
        private int rotation;

        public ImageItem() {
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public int getRotation() {
            return rotation;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }
    }

    public void reset() {
        selectedPaths.clear();
        instance = null;

    }
}
