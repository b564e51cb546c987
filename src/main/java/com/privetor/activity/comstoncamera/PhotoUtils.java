/*
 * Saves, names, shrinks, encodes and deletes photo files kept in the app's photos directory. Each
 * bitmap goes through compressBitmap, which caps its width at CameraSizes.MAX_WIDTH and returns
 * JPEG bytes. saveBitmap and saveBitmapAsync write those bytes to a path, and encodeBase64 turns
 * them into a string. getPhotoPath builds paths inside getPhotoDir, and deleteSavedPhotos removes
 * the files listed in the JSON stored under the key path.
 */
package com.privetor.activity.comstoncamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Base64;

import com.privetor.data.DataLoader;
import com.privetor.data.Pathinfo;
import com.privetor.util.CommonUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PhotoUtils {


    public static File getPhotoDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable; the fallback then
        // builds a fixed path under the external storage root.
        File photoDir = context.getExternalFilesDir("photos");
        if (photoDir == null) {
            photoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dj/files/photos");
        }
        return photoDir;
    }


    /**
     * Writes the bitmap as JPEG at quality 50 on a new thread. The caller gets no result, null
     * arguments do nothing and any error is only printed.
     */
    public static void saveBitmapAsync(final Bitmap bitmap, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //1. 确定要保存的图片文件夹
                    if (null == bitmap || null == path) {
                        return;
                    }
                    File savePhotoPath = new File(path);
                    // An existing file is removed and recreated empty, so no bytes from the old
                    // file remain.
                    if (savePhotoPath.exists() && savePhotoPath.isFile()) {
                        savePhotoPath.delete();
                    }


                    savePhotoPath.createNewFile();

                    FileOutputStream fileOutputStream = new FileOutputStream(savePhotoPath);
                    try {
                        fileOutputStream.write(compressBitmap(bitmap, 50).toByteArray());
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Returns "ok", also for null input, which writes nothing; returns null when writing the file
     * fails.
     */
    public static String saveBitmap(Bitmap bitmap, String path, int qualifyMad) {
        String str_photoPath = "ok";
        //1. 确定要保存的图片文件夹
        if (null == bitmap || null == path) {
            return str_photoPath;
        }
        try {
            File savePhotoPath = new File(path);
            if (savePhotoPath.exists() && savePhotoPath.isFile()) {
                savePhotoPath.delete();
            }
            savePhotoPath.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(savePhotoPath);
            try {
                // qualifyMad is passed straight on as the JPEG quality, which Bitmap.compress
                // takes in the range 0 to 100.
                ByteArrayOutputStream baos = compressBitmap(bitmap, qualifyMad);
                fileOutputStream.write(baos.toByteArray());
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            str_photoPath = null;
        }
        return str_photoPath;
    }


    /**
     * 创建一个新的保存图片的存放路径
     *
     * @param context
     * @return
     */

    public static String newPhotoPath(Context context) {

        return getPhotoPath(context, null);
    }

    public static String getPhotoPath(Context context, String path) {
        //1. 创建一个随机数的图片
        String NewSavePhotoName;
        // A null or blank name gets a random UUID-based .jpg name. Any other name is used as given
        // inside the photos directory, so a.jpg becomes the photos directory path plus /a.jpg.
        if (path == null || path.trim().length() == 0) {
            NewSavePhotoName = "Che300_DJ" + UUID.randomUUID().toString() + ".jpg";
        } else {
            NewSavePhotoName = path;
        }


        File newSavePhotoPath = new File(getPhotoDir(context), NewSavePhotoName);
        return newSavePhotoPath.getAbsolutePath();
    }

    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One try wraps the whole loop, so an exception on one path stops the remaining deletions; a
     * null list is caught the same way.
     */
    public static void deleteFiles(List<String> path) {
        try {
            for (String p : path) {
                File file = new File(p);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static ByteArrayOutputStream compressBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 原始尺寸图片的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        //在有需求的前提下，再进行缩小
        if (width > CameraSizes.MAX_WIDTH) {
            //缩放到最大的宽度
            float scale = CameraSizes.MAX_WIDTH / (float) width;
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, false);
        }
        // The returned stream holds the finished JPEG bytes, ready for toByteArray.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return baos;
    }

    public static void deleteSavedPhotos(Context context) {
        // An empty stored value means there is nothing to delete. Otherwise both the map's values
        // and the list entries are collected.
        final String str_pathInfo = DataLoader.getInstance(context).load(context, "path", "");
        final List<String> paths = new ArrayList<>();
        if (!CommonUtils.isBlank(str_pathInfo)) {
            Pathinfo pathinfo = new Gson().fromJson(str_pathInfo, Pathinfo.class);
            for (String key : pathinfo.getMap().keySet()) {
                paths.add(pathinfo.getMap().get(key));
            }
            paths.addAll(pathinfo.getList());
            // Deletion runs on its own thread, so the files may still exist when this method
            // returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PhotoUtils.deleteFiles(paths);
                }
            }).start();
        }
    }

    /**
     * Returns null for a null bitmap or when flushing fails. Base64.DEFAULT breaks the encoded
     * text into lines.
     */
    public static String encodeBase64(Bitmap bitmap, int quality) {
        String imgStr = null;
        //进行Base64编码处理
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = compressBitmap(bitmap, quality);
                try {
                    baos.flush();
                    // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
                    // the bytes afterwards.
                    baos.close();
                    imgStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return imgStr;
    }


}
