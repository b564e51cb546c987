/*
 * Loads and edits images for the app. Network loading goes through Picasso, set up once by init()
 * with an OkHttp downloader that has a disk cache. Each load() variant builds a Picasso request,
 * gets a Target from ImageLoadHelper and passes both to applyRequest, which applies DisplayOptions
 * and starts the request. The static bitmap helpers compress, decode, Base64-encode, scale, crop
 * and save bitmaps. scaleCenterCrop chains limitSize, getCoverScale, scale and cropCenter, and
 * cropCenter recycles the bitmap it is given, so callers must not reuse a bitmap they pass to it.
 */
package com.privetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;

import com.ralrevel.toc.component.ImageLoadHelper;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 图片工具类
 */
@Deprecated
public class ImageUtils {

    /**
     * Upper bound in pixels that limitSize puts on each side of a scaleCenterCrop result.
     */
    public static final int MAX_WIDTH = 2048;
    public static final int MAX_HEIGHT = 2048;
    /**
     * Set by the first init() call and used by every load path, so init() must run before any
     * load.
     */
    private static Context appContext;

    /**
     * Also used directly by readImageBounds, which fails if init() has not run.
     */
    private static OkHttpDownloader downloader;

    /**
     * 初始化Picasso
     */
    public static void init(Context context) {
        // Only the first call does any work, so the Picasso singleton is installed once and later
        // contexts are ignored.
        if (appContext == null) {
            appContext = context;


            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            final File cacheDir = FileUtil.getCacheDirectory();
            if (null != cacheDir) {
                // 30 * 1024 * 1024 = 31,457,280 bytes of disk cache. When there is no cache
                // directory the client has no disk cache.
                builder.cache(new Cache(cacheDir, 30 * 1024 * 1024));
            }
            downloader = new OkHttpDownloader(builder.build());
            //使用OkHttpDownloader
            Picasso.setSingletonInstance(new Picasso.Builder(context).downloader(downloader).build());
        }
    }

    public static void release() {
    }

    public static void load(String url, ImageView imageView) {
        load(url, imageView, null, null);
    }

    public static void load(String url, ImageView imageView, LoadCallback callback) {
        load(url, imageView, null, callback);
    }

    public static void load(String url, ImageView imageView, DisplayOptions options, LoadCallback callback) {
        // An empty URL starts no request; the view gets the placeholder, or resource id 0 when
        // there are no options.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(options != null ? options.getPlaceholder() : 0);
            return;
        }
        RequestCreator builder = Picasso.with(appContext)
                .load(url);
        // The callback is wrapped before the Target is built, so it is told about the load through
        // that Target.
        Target target = ImageLoadHelper.loadImage(url, imageView, ImageLoadHelper.wrapCallback(callback));
        applyRequest(target, builder, options);

    }

    /**
     * Unlike load(), an empty URL is not checked here. The image is resized to exactly maxWidth x
     * maxHeight, and centerCrop trims the overflow instead of stretching it.
     */
    public static void loadResized(String url, ImageView imageView, boolean isBig, int maxWidth, int maxHeight, DisplayOptions options, LoadCallback callback) {
        RequestCreator builder = Picasso.with(appContext)
                .load(url)
                .resize(maxWidth, maxHeight)
        .centerCrop();
        Target target = ImageLoadHelper.loadImage(url, imageView, ImageLoadHelper.wrapCallback(callback));
        applyRequest(target, builder, options);
    }

    private static void applyRequest(Target target, RequestCreator builder, DisplayOptions options) {
        // Null options fall back to the shared default from DisplayOptionsFactory, which leaves
        // every cache on and sets no placeholder.
        if (options == null)
            options = DisplayOptionsFactory.forType(DisplayOptionsFactory.TYPE_DEFAULT);
        if (!options.isMemoryCache()) {
            //关闭内存缓存
            builder.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        // Only memoryCache and readCache are read here. readCache false turns off both reading
        // from and writing to the disk cache.
        if (!options.isReadCache()) {
            //关闭磁盘缓存
            builder.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
        }
        // Resource id 0 means none, so no placeholder or error drawable is set.
        if (options.getPlaceholder() != 0) {
            builder.placeholder(options.getPlaceholder());
        }
        if (options.getError() != 0) {
            builder.error(options.getError());
        }
        // Starts the asynchronous load. Results arrive only through the Target.
        builder.into(target);
    }

    public static void load(String url, ImageView imageView, DisplayOptions options) {
        load(url, imageView, options, null);
    }

    /**
     * 获取网络图片的尺寸
     */
    public static BitmapFactory.Options readImageBounds(String uri) throws Exception {
        // Network policy 0 makes the downloader send no CacheControl, so the OkHttp cache follows
        // the server's headers. This call blocks.
        Downloader.Response _result = downloader.load(Uri.parse(uri), 0);
        BitmapFactory.Options _bmpFactoryOptions = new BitmapFactory.Options();
        // Only outWidth, outHeight and outMimeType are filled in, and no pixel memory is
        // allocated. The returned options carry the size.
        _bmpFactoryOptions.inJustDecodeBounds = true;
        InputStream in = _result.getInputStream();
        try {
            BitmapFactory.decodeStream(in, null, _bmpFactoryOptions);
        } finally {
            in.close();
        }
        return _bmpFactoryOptions;
    }

    /**
     * 缩放图片
     *
     * @param bitmap 原图
     * @param scale  缩放比例
     */
    public static Bitmap scale(Bitmap bitmap, float scale) {
        // Returns null for a null or zero-sized bitmap.
        if (!isValidBitmap(bitmap)) {
            return null;
        }
        if (scale == 1.0f) {
            // Returns the same instance, not a copy. scaleCenterCrop depends on this to know when
            // it must copy before cropping.
            return bitmap;
        }
        Bitmap resizedBitmap = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            // 创建新的图片
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                    matrix, true);

        } catch (Exception e) {
            // On failure resizedBitmap stays null, so null is returned.
            e.printStackTrace();
        }
        return resizedBitmap;
    }

    /**
     * 是否绘制图片合法
     *
     * @param bitmap
     * @return
     */
    private static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    /**
     * 将Bitmap写入到文件
     *
     * @param bitmap   Bitmap
     * @param _format  Bitmap.CompressFormat.PNG/JPEG
     */
    public static File saveToTempFile(Bitmap bitmap, Bitmap.CompressFormat _format) {
        // Always the same file name, whatever the format, so each call overwrites the previous
        // result.
        File filePic = FileUtil.getExternalFilesFile("screen.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(filePic);
            // Quality 100. PNG ignores the quality value.
            bitmap.compress(_format, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file is returned even when writing failed, so it may be missing or partly written.
        return filePic;
    }

    public static void saveJpeg(File file, Bitmap bm, @IntRange(from = 0, to = 100) int quality) {

        FileOutputStream outStream = null;
        try {
            // Errors are only printed, and the caller is not told.
            outStream = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != outStream) {
                    outStream.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * 图片转byte[]
     *
     * @param bitmap
     * @param format
     * @param isRecycle 是否回收
     * @return
     */
    public static byte[] toBytes(Bitmap bitmap, Bitmap.CompressFormat format, boolean isRecycle) {
        ByteArrayOutputStream baos = null;
        byte[] pic = null;
        try {
            baos = new ByteArrayOutputStream();
            // Quality is fixed at 60 and is ignored for PNG.
            bitmap.compress(format, 60, baos);// quality范围0 - 100
            pic = baos.toByteArray();
            if (isRecycle) {
                // Recycling happens only after the bytes are taken, so the bitmap must not be used
                // afterwards when isRecycle is true.
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when compression threw.
        return pic;
    }


    /**
     * 从path中解析图片
     *
     * @param file
     * @return
     */
    public static Bitmap decodeFile(File file) {
        Bitmap bitmap = null;
        try {
            // BitmapFactory returns null for a file it cannot decode, so null covers both a bad
            // file and an exception.
            bitmap = BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 将图片转为base64字符串
     *
     * @param bitmap
     * @param quality
     * @return
     */
    public static String toBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so quality has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
        byte[] bytes = stream.toByteArray();
        // Base64.DEFAULT wraps lines with newlines.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 将base64转换为bitmap
     *
     * @param url
     * @return
     */
    public static Bitmap fromBase64(String url) {
        try {
            if (null == url)
                return null;
            // Only this exact PNG data-URI prefix is stripped. Any other prefix stays in the
            // string handed to the decoder.
            byte[] decode = Base64.decode(url.replace("data:image/png;base64,", ""), Base64.DEFAULT);
            // Null when the bytes are not a decodable image. A Base64 error is caught below and
            // also gives null.
            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按比例缩放图片
     *
     * @param res
     * @param destWidth
     * @param destHeight
     * @return
     */
    public static Bitmap decodeScaledResource(Context context,
                                              int res, int destWidth, int destHeight) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inInputShareable = true;
        opts.inPurgeable = true;
        InputStream is = context.getResources().openRawResource(res);
        // The whole resource is decoded at full size first, and only then scaled.
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
        return scaleToFit(bitmap, destWidth, destHeight);
    }

    /**
     * 缩放bitmap到fit目标大小
     *
     * @param bitmap     图片
     * @param destWidth  目标宽
     * @param destHeight 目标高
     * @return Bitmap
     */
    public static Bitmap scaleToFit(Bitmap bitmap,
                                    int destWidth, int destHeight) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        float ratio = 0.0f;
        // Takes the smaller ratio, so the whole image fits inside the target and keeps its aspect
        // ratio. For example, 400x200 into 100x100 gives 0.25 against 0.5, so 0.25 and a 100x50
        // result.
        if ((float) destWidth / width < (float) destHeight / height) {
            ratio = (float) destWidth / width;
        } else {
            ratio = (float) destHeight / height;
        }
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 创建照片路径
     *
     * @return String
     */
    public static String createPhotoPath(Context context) {
        String dirType = "";
        File dir = null;
        // getDir creates the private directory when it is missing.
        dir = context.getDir(dirType + "photos", Context.MODE_PRIVATE);
        if (dir == null) {
            dir = new File(context.getDir(dirType, Context.MODE_PRIVATE)
                    .getAbsolutePath() + "/photos");
        }
        // The result looks like "and_" followed by 32 hex characters and ".jpg". Only a path is
        // built; no file is created.
        String fileName = "and";
        String time = UUID.randomUUID().toString().replace("-", "");
        time = fileName + "_" + time + ".jpg";
        File file = new File(dir, time);

        return file.getAbsolutePath();
    }


    public static Bitmap downloadBitmap(String url) {
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            // A blocking HTTP request with default connection settings, so it must run off the
            // main thread.
            URL mURL = new URL(url);
            //使用HttpURLConnection打开连接
            HttpURLConnection urlConn = (HttpURLConnection) mURL.openConnection();
            //得到输入流
            in = urlConn.getInputStream();
            //获得图像
            bitmap = BitmapFactory.decodeStream(in, null, null);
        } catch (Exception e) {
            // Any failure, including a body that does not decode, gives null.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    //关闭流
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * 读取图片的EXIF方向并重新写回
     *
     * @param path 图片路径
     * @return
     */
    public static String fixOrientation(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // Defaults to ORIENTATION_NORMAL when the tag is missing.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    // For each rotated value the tag is set to the value it already holds.
                    exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90 + "");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_180 + "");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_270 + "");
                    break;
                default:
                    break;
            }

            // Rewrites the file's EXIF block for every orientation. An IOException is only
            // printed.
            exifInterface.saveAttributes();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns the same path it was given, whether or not the save worked.
        return path;
    }

    /**
     * 缩放图片铺满目标大小，超出部分居中裁剪
     *
     * @param bitmap     图片
     * @param destWidth  目标宽，不大于0时取原图宽
     * @param destHeight 目标高，不大于0时取原图高
     * @return Bitmap
     */
    public static Bitmap scaleCenterCrop(Bitmap bitmap, int destWidth, int destHeight) {
        // Returns null for an empty bitmap. Otherwise the result may be the input itself, a scaled
        // copy or a cropped new bitmap. For example, 400x300 into 200x200: the cover scale is
        // max(0.5, 0.667) = 0.667, giving about 267x200, which cropCenter trims to 200x200.
        if (!isValidBitmap(bitmap)) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] size = limitSize(width, height, destWidth, destHeight);
        int targetWidth = size[0];
        int targetHeight = size[1];
        Bitmap scaledBitmap = scale(bitmap, getCoverScale(width, height, targetWidth, targetHeight));
        // When the cover scale is exactly 1, scale returns the caller's own bitmap, which
        // cropCenter would recycle. For example, 300x200 into 200x200 gives scale 1, so a copy is
        // cropped instead. The input is left alone, as with any other scale.
        return scaledBitmap.getWidth() > targetWidth || scaledBitmap.getHeight() > targetHeight
                ? cropCenter(scaledBitmap == bitmap ? bitmap.copy(bitmap.getConfig(), false) : scaledBitmap,
                        targetWidth, targetHeight)
                : scaledBitmap;
    }

    /**
     * 计算目标尺寸，宽高不超过最大值
     *
     * @return [宽, 高]
     */
    private static int[] limitSize(int width, int height, int destWidth, int destHeight) {
        // A target of 0 or less keeps the source size on that side. Each side is then capped at
        // 2048, scaling the other side by the cap over the source size. For example, 4000x3000
        // with no target becomes 2048 x (3000 * 2048/4000) = 2048x1536.
        int[] size = new int[2];
        if (destWidth <= 0) {
            destWidth = width;
        }
        if (destHeight <= 0) {
            destHeight = height;
        }
        if (destWidth > MAX_WIDTH) {
            destHeight = (int) (destHeight * ((float) MAX_WIDTH / width));
            destWidth = MAX_WIDTH;
        }
        if (destHeight > MAX_HEIGHT) {
            destWidth = (int) (destWidth * ((float) MAX_HEIGHT / height));
            destHeight = MAX_HEIGHT;
        }
        size[0] = destWidth;
        size[1] = destHeight;
        return size;
    }

    /**
     * 从图片中心裁剪出目标大小，裁剪出新图片时回收原图
     *
     * @param bitmap     图片
     * @param destWidth  目标宽
     * @param destHeight 目标高
     * @return Bitmap
     */
    public static Bitmap cropCenter(Bitmap bitmap, int destWidth, int destHeight) {
        // Both the bitmap and the target size must be positive on each side, or the result is null
        // and the input is not recycled.
        if (!isValidBitmap(bitmap)) {
            return null;
        }
        if (!isValidSize(destWidth, destHeight)) {
            return null;
        }
        Bitmap croppedBitmap = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int y = 0;
            int x;
            // The crop is centred. For example, 267 wide into 200 gives x = 33. A side no larger
            // than the target is kept whole, starting at 0.
            if (width > destWidth) {
                x = (width - destWidth) / 2;
            } else {
                destWidth = width;
                x = 0;
            }
            if (height > destHeight) {
                y = (height - destHeight) / 2;
            } else {
                destHeight = height;
            }
            // createBitmap may return the source itself when the crop covers all of an immutable
            // bitmap, and the check below guards against recycling the result.
            croppedBitmap = Bitmap.createBitmap(bitmap, x, y, destWidth, destHeight);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Once the size checks pass, the input is recycled whenever the result is a different
            // object, including when createBitmap threw and null is returned.
            if (bitmap != null && croppedBitmap != bitmap) {
                bitmap.recycle();
            }
        }
        return croppedBitmap;
    }

    /**
     * 铺满目标大小所需的缩放比例
     */
    private static float getCoverScale(int width, int height, int destWidth, int destHeight) {
        // Takes the larger ratio, so both sides reach at least the target. For example, 400x300
        // into 200x200 gives max(0.5, 0.667) = 0.667.
        float scaleX = (float) destWidth / width;
        float scaleY = (float) destHeight / height;
        return scaleX > scaleY ? scaleX : scaleY;
    }

    private static boolean isValidSize(int width, int height) {
        return width > 0 && height > 0;
    }

    /**
     * Told how a load ended (see ImageLoadHelper.wrapCallback): onLoadStart once the image is
     * shown, onLoadEnd when it could not be loaded.
     */
    public interface LoadCallback {
        void onLoadStart();

        void onLoadEnd();
    }

    /**
     * The Picasso Downloader installed by init(). It maps Picasso's network-policy bits onto
     * OkHttp cache control over the shared OkHttp client.
     */
    public static class OkHttpDownloader implements Downloader {

        OkHttpClient client = null;

        public OkHttpDownloader(OkHttpClient client) {
            this.client = client;
        }


        @Override
        public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
            CacheControl cacheControl = null;
            // Policy 0 sends no CacheControl, so OkHttp's normal cache rules apply.
            if (networkPolicy != 0) {
                if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                    // Offline-only is served from the cache alone.
                    cacheControl = CacheControl.FORCE_CACHE;
                } else {
                    CacheControl.Builder builder = new CacheControl.Builder();
                    // A policy that forbids cache reads becomes noCache, and one that forbids
                    // cache writes becomes noStore.
                    if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                        builder.noCache();
                    }
                    if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                        builder.noStore();
                    }
                    cacheControl = builder.build();
                }
            }

            Request.Builder builder = new Request.Builder().url(uri.toString());
            if (cacheControl != null) {
                builder.cacheControl(cacheControl);
            }

            okhttp3.Response response = client.newCall(builder.build()).execute();
            int responseCode = response.code();
            // Any status of 300 or more is an error. The body is closed before throwing so the
            // connection is released.
            if (responseCode >= 300) {
                response.body().close();
                throw new ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
            }


            // Tells Picasso whether OkHttp answered from its disk cache.
            boolean fromCache = response.cacheResponse() != null;

            ResponseBody responseBody = response.body();
            // contentLength is -1 when the server gave no length. The caller owns the returned
            // stream and must close it.
            return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
        }

        @Override
        public void shutdown() {
            // Closes the OkHttp disk cache if there is one. Close errors are dropped.
            Cache cache = client.cache();
            if (cache != null) {
                try {
                    cache.close();
                } catch (IOException e) {
                    // ignore the exception
                }
            }
        }
    }

    /**
     * 图片加载配置
     */
    public static class DisplayOptions {

        //是否读内存缓存
        private boolean memoryCache;
        //是否读磁盘缓存
        private boolean readCache;
        //是否写磁盘缓存
        private boolean writeCache;

        /**
         * Drawable id, where 0 means none.
         */
        private int placeholderRes;
        private int errorRes;


        public static class DisplayOptionsBuilder {

            /**
             * Every cache flag defaults to true. The placeholder and error drawables default to 0,
             * meaning none.
             */
            private boolean memoryCache = true;
            private boolean readCache = true;
            private boolean writeCache = true;

            private int placeholder;
            private int error;

            public DisplayOptionsBuilder() {
            }

            public DisplayOptionsBuilder writeCache(boolean writeCache) {
                this.writeCache = writeCache;
                return this;
            }


            public DisplayOptionsBuilder memoryCache(boolean memoryCache) {
                this.memoryCache = memoryCache;
                return this;
            }

            public DisplayOptionsBuilder readCache(boolean readCache) {
                this.readCache = readCache;
                return this;
            }

            public DisplayOptionsBuilder placeholder(@DrawableRes int placeholder) {
                this.placeholder = placeholder;
                return this;
            }

            public DisplayOptionsBuilder error(@DrawableRes int error) {
                this.error = error;
                return this;
            }

            public DisplayOptions build() {
                return new DisplayOptions(this);
            }
        }

        /**
         * The options cannot change after build(), so one instance can be shared, as
         * DisplayOptionsFactory does.
         */
        private DisplayOptions(DisplayOptionsBuilder builder) {
            this.memoryCache = builder.memoryCache;
            this.readCache = builder.readCache;
            this.writeCache = builder.writeCache;

            this.placeholderRes = builder.placeholder;
            this.errorRes = builder.error;
        }

        public boolean isMemoryCache() {
            return memoryCache;
        }

        public boolean isReadCache() {
            return readCache;
        }

        public boolean isWriteCache() {
            return writeCache;
        }

        public int getPlaceholder() {
            return placeholderRes;
        }

        public int getError() {
            return errorRes;
        }

    }

    /**
     * Hands out shared DisplayOptions, built lazily on first use and reused after that.
     */
    public static class DisplayOptionsFactory {

        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_NO_CACHE = 1;

        /**
         * One entry per drawable id.
         */
        private static final SparseArray<DisplayOptions> resourceOptions = new SparseArray<>();

        private static DisplayOptions defaultOptions;

        private static DisplayOptions noCacheOptions;

        public static DisplayOptions forType(int type) {
            // Any type other than TYPE_NO_CACHE, including unknown ones, gets the default options.
            if (type == TYPE_NO_CACHE) {
                if (null == noCacheOptions) {
                    // Differs from the default only in writeCache being false.
                    noCacheOptions = new DisplayOptions.DisplayOptionsBuilder()
                            .writeCache(false)
                            .build();
                }
                return noCacheOptions;
            } else {
                if (null == defaultOptions) {
                    defaultOptions = new DisplayOptions.DisplayOptionsBuilder()
                            .memoryCache(true)
                            .readCache(true)
                            .writeCache(true)
                            .build();
                }
                return defaultOptions;
            }
        }

        public static DisplayOptions forResource(@DrawableRes int resId) {
            return forResource(resId, true);
        }

        public static DisplayOptions forResource(@DrawableRes int resId, boolean cache) {
            DisplayOptions options = resourceOptions.get(resId);
            // The entry is built only on the first call for a resId, so the cache flag passed then
            // sticks. A later call with a different flag gets the first entry back.
            if (options == null) {
                options = new DisplayOptions.DisplayOptionsBuilder()
                        .placeholder(resId)
                        .error(resId)
                        .memoryCache(cache)
                        .memoryCache(cache)
                        .build();
                resourceOptions.put(resId, options);
            }
            return options;
        }
    }
}
