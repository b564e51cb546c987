/*
 * Renders views into bitmaps and combines bitmaps. The scroll and list variants size the bitmap by
 * summing child heights, fill a background color, and let the view draw itself onto a Canvas over
 * it. captureLinearLayout measures its children first, and captureView copies the root view's
 * drawing cache. mergeBitmapsVertical and tileBitmap build new RGB_565 bitmaps from existing ones,
 * scaling the inputs to a common width.
 */
package com.privetor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import com.ralrevel.toc.util.ViewUtilKt;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 长截图工具类
 */
public class ScreenCaptureUtils {

    private static final int SCREENSHOT_SIZE = 520;
    private static String LOG_TAG = "截图:";

    /**
     * 捕捉 NestedScrollView 生成长图
     */
    public static Bitmap captureNestedScrollView(NestedScrollView nestS) {
        // The summed child heights give the full scrolled content height rather than the visible
        // viewport; if the sum is 0, for example before layout, Bitmap.createBitmap throws
        // IllegalArgumentException.
        int h = 0;
        Bitmap bitmap;
        for (int i = 0; i < nestS.getChildCount(); i++) {
            h += nestS.getChildAt(i).getHeight();
        }
        Log.d(LOG_TAG, "实际高度:" + h);
        Log.d(LOG_TAG, " 高度:" + nestS.getHeight());

        // The width is the screen width, not the view's own width, and RGB_565 has no alpha, so
        // the fill color shows under any transparent areas.
        bitmap = Bitmap.createBitmap(ViewUtilKt.getScreenWidth(nestS.getContext()), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#f2f7fa"));
        nestS.draw(canvas);
        return bitmap;
    }

    public static Bitmap captureScrollView(ScrollView scrollView) {
        int h = 0;
        Bitmap bitmap;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        Log.d(LOG_TAG, "实际高度:" + h);
        Log.d(LOG_TAG, " 高度:" + scrollView.getHeight());

        // Works like captureNestedScrollView but uses ARGB_4444, which keeps 4 bits per channel,
        // alpha included.
        bitmap = Bitmap.createBitmap(ViewUtilKt.getScreenWidth(scrollView.getContext()), h, Bitmap.Config.ARGB_4444);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#f2f7fa"));
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * 捕捉 list 并保存在 file 中
     */
    public static Bitmap captureListToFile(ListView listView, String fileName) {
        int h = 0;
        Bitmap bitmap;
        // A ListView holds only the rows currently attached, so the height covers those rows
        // rather than the whole adapter.
        for (int i = 0; i < listView.getChildCount(); i++) {
            h += listView.getChildAt(i).getHeight();
        }
        Log.d(LOG_TAG, "实际高度:" + h);
        Log.d(LOG_TAG, "list 高度:" + listView.getHeight());

        bitmap = Bitmap.createBitmap(listView.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        listView.draw(canvas);
        FileOutputStream fos = null;
        // If the file cannot be opened, the error is printed and the bitmap is still returned,
        // unsaved.
        try {
            fos = new FileOutputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos != null) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
            }
        }

        return bitmap;
    }

    /**
     * 捕捉 view 的 rootView
     */
    public static Bitmap captureView(View v) {
        View view = v.getRootView();

        if (!view.isDrawingCacheEnabled()) {
            view.setDrawingCacheEnabled(true);
        }
        // Destroying the cache before building it forces a fresh capture instead of a stale one.
        view.destroyDrawingCache();
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            // The cache is copied before it is switched off below, so the returned bitmap stays
            // usable; null is passed through when no cache was built.
            bitmap = Bitmap.createBitmap(bitmap);
        }
        view.setDrawingCacheEnabled(false);

        return bitmap;
    }

    /**
     * 捕捉 LinearLayout 生成图片
     */
    public static Bitmap captureLinearLayout(LinearLayout layout){

        int h = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View view = layout.getChildAt(i);
            // measure(0, 0) passes an UNSPECIFIED spec of size 0, so each child reports its
            // natural height regardless of the layout's current bounds.
            view.measure(0, 0);
            h = h + view.getMeasuredHeight();
        }
        layout.measure(0,0);
        Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(),h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }

    public static Bitmap mergeBitmapsVertical(Bitmap background, Bitmap carPortrait, Bitmap qRCode) {
        int mostWidth = background.getWidth();
        // Both overlays are scaled by the factor that fits the QR code to the background width;
        // for example, a 750-wide background and a 250-wide code give 3.0.
        float scale = (float) mostWidth / (float) qRCode.getWidth();
        carPortrait = ImageUtils.scale(carPortrait,scale);
        qRCode = ImageUtils.scale(qRCode,scale);
        int mostHeight = background.getHeight();
        int window = mostHeight;
        // The output height is the background height plus the scaled code height. The portrait is
        // drawn over the background, aligned to its bottom edge, and the code is placed directly
        // below.
        Bitmap bitmap = Bitmap.createBitmap(mostWidth, qRCode.getHeight() + window, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(carPortrait, 0, window - carPortrait.getHeight(), null);
        canvas.drawBitmap(qRCode, 0, window, null);
        return bitmap;
    }

    /**
     * 制定图片竖向重复填充
     * @param target 作为底图的图片
     * @param src 竖向重复填充的图片
     * @return 填充后的图片
     */
    public static Bitmap tileBitmap(Bitmap target, Bitmap src) {
        src = ImageUtils.scale(src,(float)target.getWidth() / (float) src.getWidth()) ;
        int mostWidth = target.getWidth();
        int mostHeight = target.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(mostWidth, mostHeight, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(target, 0, 0, null);
        // Copies of src are drawn from the top at steps of the scaled src height and cover the
        // target. With a target height of 1000 and a src height of 300, copies go at 0, 300, 600,
        // 900 and 1200; the canvas clips the parts past the bottom, and the last copy falls
        // entirely outside.
        for (int i = 0; i < mostHeight + src.getHeight(); i = i + src.getHeight()) {
            canvas.drawBitmap(src, 0, i, null);
        }
        return bitmap;
    }
}
