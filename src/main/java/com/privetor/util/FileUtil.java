/*
 * Handles app-private serialized object files, picks external files and cache directories with
 * fallbacks to internal storage, clears caches at startup, reports cache size in megabytes, and
 * reads a stream into one string. Object writes go through a thread pool while reads are
 * synchronous, so a read issued just after writeObjectAsync may still see the older file or none.
 * init cleans up in a fixed order: images are released first, then the cache directory and the
 * cache helper's default path are emptied.
 */
package com.privetor.util;

import android.content.Context;
import android.util.Log;

import com.ralrevel.toc.application.Car300App;
import com.ralrevel.toc.helper2.CacheHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;

public class FileUtil {

    /**
     * Returns null when the file is missing or cannot be deserialized; callers must cast the
     * result back to the type they wrote.
     */
    public static Object readObject(String fileName, Context context) {
        Object content = null;
        FileInputStream fileIn = null;
        ObjectInputStream oin = null;
        boolean contain = false;
        try {
            // Checking the private file list first avoids a FileNotFoundException from
            // openFileInput for files that were never written.
            String[] fileNames = context.fileList();
            for (String s : fileNames) {
                if (fileName.equals(s)) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                return null;
            }

            fileIn = context.openFileInput(fileName);
            oin = new ObjectInputStream(fileIn);
            content = oin.readObject();
        } catch (Exception e) {
            Log.e("FileUtil", "Can not read object file:" + fileName, e);
            return content;
        } finally {
            if (fileIn != null)
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (oin != null)
                try {
                    oin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return content;
    }

    public static void writeObjectAsync(final String fileName, final Object data, final Context context) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                ObjectOutputStream oos = null;
                try {
                    // MODE_PRIVATE replaces any existing file of that name rather than appending
                    // to it.
                    fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(data);
                    fos.close();
                    oos.close();
                } catch (Exception e) {
                    Log.e("FileUtil", "Can't write content to file " + fileName, e);
                } finally {
                    if (oos != null)
                        try {
                            oos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }
        });
    }

    public static File getExternalFilesFile(String path) {
        Context context = Car300App.getApp();
        // Falls back to internal files storage when external storage is unavailable; the returned
        // File itself is not created.
        File directory = context.getExternalFilesDir(null);
        if (directory == null)
            directory = context.getFilesDir();
        if (!directory.exists())
            directory.mkdirs();
        return new File(directory, path);
    }

    public static File getCacheDirectory() {
        Context context = Car300App.getApp();

        File directory = context.getExternalCacheDir();
        if (directory == null) {
            directory = context.getCacheDir();
        }
        return directory;
    }

    public static void init(Context context) {
        cleanupOldData(context);
        deleteRecursively(getCacheDirectory());
        deleteRecursively(CacheHelper.INSTANCE.getDefaultPath());
    }

    public static void cleanupOldData(Context context) {
        ImageUtils.release();
    }

    public static String getCacheSize() {
        // Bytes divided by 1024×1024 give megabytes: 5,242,880 bytes becomes 5.0 and is shown as
        // "5.00".
        return formatSize(getFolderSize(getCacheDirectory()) / (1024 * 1024f));
    }

    public static String formatSize(float size) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(size);
    }

    /**
     * Deletes files at every depth but leaves the directories themselves, so the tree stays in
     * place, empty; a plain file passed in directly is deleted.
     */
    private static void deleteRecursively(File dir) {
        if (dir == null)
            return;
        File[] arr = dir.listFiles();
        if (arr != null)
            for (File f : arr) {
                if (f.isDirectory())
                    deleteRecursively(f);
                if (f.isFile())
                    f.delete();
            }
        if (dir.isFile())
            dir.delete();
    }

    /**
     * Sums file lengths recursively; a null or unreadable directory contributes 0.
     */
    private static long getFolderSize(File file) {
        long size = 0;
        if (file == null)
            return 0;
        File[] arr = file.listFiles();
        if (arr != null)
            for (File i : arr) {
                if (i.isFile()) {
                    size += i.length();
                } else if (i.isDirectory()) {
                    size += getFolderSize(i);
                }
            }
        return size;
    }

    public static String readStream(InputStream inputStream, String charset) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(inputStream, charset);
            BufferedReader in = new BufferedReader(isr);
            StringBuilder buffer = new StringBuilder();
            String line;
            // readLine drops line terminators and the lines are joined with nothing between them,
            // so "a\nb" comes back as "ab".
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            return buffer.toString();
        } catch (Exception e) {
            // Any failure, including an unsupported charset name, yields null.
            Log.e("FileUtil", "Can not read stream", e);
            return null;
        } finally {
            try {
                isr.close();
            } catch (Exception ignore) {
            }
        }
    }
}
