/*
 * Lets the user paint strokes over an image and export the result at the image's own resolution.
 * The source bitmap is drawn scaled to fit the view through displayMatrix. Finished strokes are
 * painted onto a view-sized overlay bitmap through mosaicCanvas and kept in paths for undo.
 * onSizeChanged must run before drawing or fitting, because it creates the overlay and its canvas.
 * fitImage then sets the scale, the image rectangle (offset, imageWidth, imageHeight) and
 * bitmapMatrix, which getMosaicBitmap uses to map the overlay back onto the source.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

/**
 * 该类用于实现对原图片上任意位置添加蒙板, 同时对原图片进行修改
 * 使用时, 先用 setBitmap方法设置原始指定的图片, 新的图片将叠加到原始图片之上进行修改
 */
public class MosaicView extends View {
    //画笔
    private Paint paint;
    //展示的位图
    private Bitmap sourceBitmap = null;
    //蒙版的图
    private Bitmap mosaicBitmap;
    //将涂抹的内容保存到历史记录
    private Canvas mosaicCanvas;
    //按下位置是否在图片范围之外
    private boolean outside;
    //每滑动一次增加一个路径
    private Path currentPath;
    //存储历史路径
    private LinkedList<Path> paths;
    //清除模式, 用于撤销时擦除路径
    private PorterDuffXfermode clearMode;

    /**
     * Stroke colour, white unless setColor changes it.
     */
    private int color;
    private float strokeWidth = 7f;               // 粗细

    private float lastX;                    // 上一个事件的位置
    private float lastY;

    /**
     * Scales overlay pixels back to source pixels; its factor is the reciprocal of the scale in
     * displayMatrix.
     */
    Matrix bitmapMatrix;                    // 为实现缩放的矩阵
    private float imageWidth;               // 实际图宽度
    private float imageHeight;
    /**
     * Top-left corner of the fitted image inside the view; with imageWidth and imageHeight it
     * bounds where touches are accepted.
     */
    private float[] offset = new float[2];  // 换算成绘制图的区域
    Matrix displayMatrix;

    /**
     * Minimum movement in pixels on either axis before a new curve segment is added, which filters
     * jitter.
     */
    private static final float MIN_MOVE = 3f;

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = Color.WHITE;
        outside = false;

        // 初始化画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(strokeWidth);
        // CLEAR wipes the pixels it paints over; undo redraws a saved path in this mode to erase
        // it.
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        //初始化路径记录
        paths = new LinkedList<>();
    }

    public MosaicView(Context context) {
        this(context, null);
    }

    /**
     * 绘制图画
     *
     * @param canvas 画布
     */
    @Override
    public void onDraw(Canvas canvas) {
        //绘制原图
        canvas.drawBitmap(sourceBitmap, displayMatrix, null);
        //绘制蒙版
        canvas.drawBitmap(mosaicBitmap, 0, 0, null);
        //绘制新路径
        if (currentPath != null)
            canvas.drawPath(currentPath, paint);
    }


    /**
     * A gesture that starts outside the fitted image is ignored until its ACTION_UP clears the
     * flag. Inside the image, ACTION_DOWN starts a new path, ACTION_MOVE adds curve segments, and
     * ACTION_UP paints the path onto the overlay and records it for undo. Returning true keeps the
     * rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (x < offset[0] || x > offset[0] + imageWidth) {
                outside = true;
            }
            if (y < offset[1] || y > offset[1] + imageHeight) {
                outside = true;
            }
        }
        if (outside) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                outside = false;
            }
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves that leave the image rectangle are dropped, so a stroke stops at the image
                // edge while the gesture continues.
                if (x < offset[0] || x > offset[0] + imageWidth) {
                    break;
                }
                if (y < offset[1] || y > offset[1] + imageHeight) {
                    break;
                }
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(lastY - y);

                if (dx >= MIN_MOVE || dy >= MIN_MOVE) {
                    // Ending at the midpoint, with the previous touch as control point, smooths
                    // the stroke. For example, a last point of (10,10) and a new one of (20,14)
                    // add a curve ending at (15,12).
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                // Redraws on every move so the unfinished currentPath appears as it grows.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                //将涂抹内容绘制到历史画面中
                mosaicCanvas.drawPath(currentPath, paint);
                //将涂抹的路径放入历史记录中, 用于撤销
                paths.add(currentPath);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 返回画笔颜色
     *
     * @return 画笔颜色
     */
    public int getColor() {
        return color;
    }

    /**
     * 设置画笔颜色
     *
     * @param color 画笔颜色
     */
    public void setColor(int color) {
        this.color = color;
        this.paint.setColor(color);
    }

    /**
     * 返回画笔宽度
     *
     * @return 画笔宽度
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * 设置画笔宽度
     *
     * @param strokeWidth 画笔宽度
     */
    public void setStrokeWidth(float strokeWidth) {
        // undo redraws a saved path with the current Paint, so changing the width between drawing
        // and undo erases a wider or narrower band than was painted.
        this.strokeWidth = strokeWidth;
        this.paint.setStrokeWidth(strokeWidth);
    }

    /**
     * 设置位图, 根据图片宽度和高度, 以及控件大小缩放位图
     *
     * @param mBitmap 位图
     * @return 成功或者失败
     */
    public boolean setBitmap(Bitmap mBitmap) {
        if (mBitmap == null)
            return false;
        // Fitting happens here only once the overlay canvas exists; a bitmap set before the first
        // onSizeChanged is fitted there instead.
        this.sourceBitmap = mBitmap;
        fitImage();
        return true;
    }

    /**
     * 获取原始图片, 未做修改的原图
     *
     * @return 原始图片
     */
    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    /**
     * The axis with the larger source-to-view ratio fills the view and the other axis is centred.
     * For example, a 2000x1000 source in a 1000x1000 view gives ratios 2 and 1. The image is then
     * drawn at 0.5 scale as 1000x500 at offset (0, 250), and bitmapMatrix scales by 2.
     */
    private void fitImage() {
        // The view size comes from the canvas made in onSizeChanged, so nothing is fitted before
        // then.
        if (mosaicCanvas == null) {
            return;
        }
        float wide = (float) sourceBitmap.getWidth() / mosaicCanvas.getWidth();
        float height = (float) sourceBitmap.getHeight() / mosaicCanvas.getHeight();
        displayMatrix = new Matrix();
        bitmapMatrix = new Matrix();
        if (wide >= height) {
            imageWidth = mosaicCanvas.getWidth();
            displayMatrix.postScale(1 / wide, 1 / wide);
            bitmapMatrix.postScale(wide, wide);
            imageHeight = sourceBitmap.getHeight() / wide;
            float translateY = (mosaicCanvas.getHeight() - imageHeight) / 2;
            offset[0] = 0;
            offset[1] = translateY;
            displayMatrix.postTranslate(offset[0], offset[1]);
        } else {
            imageHeight = mosaicCanvas.getHeight();
            displayMatrix.postScale(1 / height, 1 / height);
            bitmapMatrix.postScale(height, height);
            imageWidth = sourceBitmap.getWidth() / height;
            float translateX = (mosaicCanvas.getWidth() - imageWidth) / 2;
            offset[0] = translateX;
            offset[1] = 0;
            displayMatrix.postTranslate(offset[0], offset[1]);
        }
    }

    /**
     * 清除画布
     */
    public void clear() {
        if (mosaicCanvas == null)
            return;
        //清除画布上的线条
        mosaicBitmap = Bitmap.createBitmap(mosaicCanvas.getWidth(), mosaicCanvas.getHeight(), Bitmap.Config.ARGB_8888);
        // The canvas now draws into the new blank overlay, and the undo history is discarded with
        // it.
        mosaicCanvas.setBitmap(mosaicBitmap);
        currentPath = null;
        paths = new LinkedList<>();
        invalidate();
    }

    /**
     * 获取蒙版后的位图
     *
     * @return 蒙版后的位图
     */
    public Bitmap getMosaicBitmap() {
        return composeBitmap(sourceBitmap, mosaicBitmap);
    }


    /**
     * 当屏幕大小发生变化时调用该方法, 及第一次进行创建视图时会调用该方法
     *
     * @param w    宽度
     * @param h    高度
     * @param oldw 原宽度
     * @param oldh 原高度
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //初始化位图
        if (sourceBitmap == null) {
            // Without a source, a blank view-sized bitmap is created so that onDraw and fitImage
            // have one to work with.
            sourceBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // The overlay is recreated on every size change, so strokes drawn before a resize
        // disappear from it while paths still holds them.
        mosaicBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        //初始化画布
        mosaicCanvas = new Canvas(mosaicBitmap);
        fitImage();
    }

    /**
     * 合成两张图
     */
    public Bitmap composeBitmap(Bitmap sourceBitmap, Bitmap mosaicBitmap) {
        // The result has the source's size. The overlay is cropped to the fitted image rectangle
        // and scaled by bitmapMatrix; in the fitImage example, the 1000x500 crop at (0, 250) is
        // scaled by 2 to cover the 2000x1000 source.
        if (sourceBitmap == null)
            return null;
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        // Reassigns only the parameter, so the view's own overlay is unchanged.
        mosaicBitmap = Bitmap.createBitmap(mosaicBitmap, (int) offset[0], (int) offset[1], (int) imageWidth, (int) imageHeight);
        canvas.drawBitmap(mosaicBitmap, bitmapMatrix, null);
        return resultBitmap;
    }

    /**
     * 撤销操作, 从历史记录中取出最新一条路径并擦除
     */
    public void undo() {
        // Erasing with CLEAR removes every overlay pixel under the stroke, including parts of
        // earlier strokes it crossed. The previous Xfermode is restored afterwards so later
        // strokes paint normally.
        if (paths.size() <= 0)
            return;
        Path path = paths.get(paths.size() - 1);
        Xfermode xfermode = paint.getXfermode();
        paint.setXfermode(clearMode);
        mosaicCanvas.drawPath(path, paint);
        paths.remove(path);
        paint.setXfermode(xfermode);
        currentPath = null;
        invalidate();
    }
}
