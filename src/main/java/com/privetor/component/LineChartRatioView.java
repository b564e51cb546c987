/*
 * Draws a line chart of ratio values, each shown above its point as a percentage. The top of the
 * view holds the line, while the X axis sits at four fifths of the height with labels below it.
 * setRates stores the items and triggers a redraw. onDraw then draws the grid, converts each value
 * to a point with calcPointPosition, and draws lines, percentage labels, a filled area, point
 * markers and the axis from the shared points list. Sizes used for text and markers scale with the
 * view height relative to a 200dp default, and the items are written into and read back from the
 * saved instance state.
 */
package com.privetor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.privetor.activity.R;
import com.privetor.util.CommonUtils;
import com.privetor.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class LineChartRatioView extends View {

    private final static int GRID_LINES = 5;

    private int viewWidth, viewHeight;

    private Context context;

    private Paint paint;

    /**
     * Source data for each draw; points is recomputed from it in drawLines.
     */
    public  List<ItemInfo> rates = new ArrayList<ItemInfo>();

    /**
     * Screen positions of the plotted values, rebuilt in drawLines and then read by drawLabels,
     * drawArea, drawPoints and drawXAxis, so those must run after it.
     */
    public List<PointF> points = new ArrayList<PointF>();

    /**
     * Text size for the X-axis labels, taken from the styled attributes with a default of 30px.
     */
    private int textSize;

    private final int defaultHeight=200;
    /**
     * Text size for the percentage labels, updated from the view height on every draw.
     */
    public int tipSize;

    /**
     * Copies the items into the existing list, so later changes to the caller's list do not reach
     * the chart.
     */
    public void setRates(List<ItemInfo> list){
        this.rates.clear();
        this.rates.addAll(list);
        invalidate();
    }


    /**
     * One chart item: the value to plot and its X-axis label. The parcel writes the value first
     * and the label second, and the Parcel constructor reads them back in that same order.
     */
    public static class ItemInfo implements Parcelable{
        private float price;
        private String label;

        public ItemInfo(float price,String label){
            this.price = price;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public static final Creator<ItemInfo> CREATOR = new Creator<ItemInfo>() {
            @Override
            public ItemInfo createFromParcel(Parcel in) {
                return new ItemInfo(in);
            }

            @Override
            public ItemInfo[] newArray(int size) {
                return new ItemInfo[size];
            }
        };



        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int i) {
            dest.writeFloat(price);
            dest.writeString(label);
        }

        protected ItemInfo(Parcel in) {
            price = in.readFloat();
            label = in.readString();
        }
    }
    /**
     * This constructor and the three-argument one leave paint unset, so initPaint must be called
     * before the first draw.
     */
    public LineChartRatioView(Context context) {
        super(context);
    }


    public LineChartRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public LineChartRatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 不需要属性集合
     */
    public void initPaint(Context context){
        this.context=context;
        paint = new Paint();
        paint.setAntiAlias(true);
    }


    /**
     * 解析XML中自定义属性
     */
    public void initAttributes(Context context, AttributeSet attrs) {
        this.context=context;
        paint = new Paint();
        paint.setAntiAlias(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineChart);
        // Reads index 0 of the LineChart styleable as a pixel dimension.
        textSize = typedArray.getDimensionPixelSize(0, 30);
        typedArray.recycle();
    }

    /**
     * 测量View
     */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // When the size is not fixed (AT_MOST or UNSPECIFIED), the width falls back to the full
        // display width and the height to 200dp.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSpecSize;
        } else {
            viewWidth =  UiHelper.getDisplayMetrics(context).widthPixels;
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSpecSize;
        } else {
            viewHeight =  UiHelper.dpToPx(context, defaultHeight);
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(getResources().getColor(R.color.back));
        paint.setStrokeWidth(UiHelper.dpToPxFloat(context, 1.5f));

        drawGrid(canvas);

        // Stopping here with no data also avoids the divisions by rates.size() and points.size()
        // in the later steps.
        if (rates.size() == 0)
            return;
        updateTipSize();
        // A failure in any later drawing step is logged, and the rest of the chart for that frame
        // is skipped instead of throwing out of onDraw.
        try{
            drawLines(canvas);
            drawLabels(canvas);
            drawArea(canvas);
            drawPoints(canvas);
            drawXAxis(canvas);
        }catch (Exception e)
        {
            Log.e("LineChartRatioView", "draw failed", e);
        }
    }
    public void updateTipSize()
    {
        tipSize=getDefaultTipSize();
    }
    /**
     * 网格线
     */
    public void drawGrid(Canvas canvas) {
        paint.setStrokeWidth(UiHelper.dpToPx(context, 0.8f));
        paint.setColor(getResources().getColor(R.color.line));


        // With a height of 500px, block is 100 and lines fall at 0, 100, 200, 300 and 400, so the
        // last line lies on the X-axis baseline at four fifths of the height.
        int block = viewHeight / GRID_LINES;

        // 每次把Y坐标加上图像高度的1/N，来计算每个网格线Y点的位置上
        for (int i = 0; i < GRID_LINES; i++) {
            float y = i * block;
            canvas.drawLine(0, y, viewWidth, y, paint);
        }
    }

    /**
     * Core points
     * @param canvas
     */
    public void drawPoints(Canvas canvas)
    {
        // Each marker is a 4dp-radius disc: white fill, then translucent orange fill over it, then
        // an orange ring.
        paint.setStrokeWidth(UiHelper.dpToPxFloat(context, 1.5f));

        for (int i = 0; i < points.size(); i++) {
            PointF pointF = points.get(i);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            RectF rectF = new RectF(pointF.x - UiHelper.dpToPx(context, 4), pointF.y - UiHelper.dpToPx(context, 4), pointF.x + UiHelper.dpToPx(context, 4), pointF.y + UiHelper.dpToPx(context, 4));
            canvas.drawArc(rectF, 0, 360, true, paint);
            paint.setColor(Color.argb(68, 255, 102, 0));
            canvas.drawArc(rectF, 0, 360, true, paint);
            paint.setColor(getResources().getColor(R.color.orange));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(new RectF(pointF.x - UiHelper.dpToPx(context, 4), pointF.y - UiHelper.dpToPx(context, 4), pointF.x + UiHelper.dpToPx(context, 4), pointF.y + UiHelper.dpToPx(context, 4)), 0, 360, true, paint);
        }
    }



    /**
     * 绘制折线，每相邻的两个点直接连接
     */
    public void drawLines(Canvas canvas) {


        paint.setColor(getResources().getColor(R.color.orange));


        //create point(s)
        points.clear();
        for (int i = 0; i < rates.size(); i++) {
            PointF pointF = calcPointPosition(i, rates.get(i).getPrice());
            // PointF equality compares x and y, so redrawing with the same geometry adds no
            // duplicates. points is rebuilt from rates on every draw.
            if(!points.contains(pointF))
            {
                points.add(pointF);
            }
        }

        // Each point is joined to the next one; the loop stops at the last point.
        paint.setStrokeWidth(UiHelper.dpToPxFloat(context, 1.5f));
        //draw lines
        for (int i = 0; i < points.size(); i++) {
            if (i == points.size() - 1) {
                return;
            }
            PointF pointF = points.get(i);
            PointF pointNext = points.get(i + 1);
            canvas.drawLine(pointF.x, pointF.y, pointNext.x, pointNext.y, paint);
        }
        for (int i = 0; i < rates.size(); i++) {
            PointF pointF = points.get(i);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            RectF rectF = new RectF(pointF.x - UiHelper.dpToPx(context, 4), pointF.y - UiHelper.dpToPx(context, 4), pointF.x + UiHelper.dpToPx(context, 4), pointF.y + UiHelper.dpToPx(context, 4));
            canvas.drawArc(rectF, 0, 360, true, paint);
            paint.setColor(Color.argb(68, 255, 102, 0));
            canvas.drawArc(rectF, 0, 360, true, paint);
            paint.setColor(getResources().getColor(R.color.orange));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(new RectF(pointF.x - UiHelper.dpToPx(context, 4), pointF.y - UiHelper.dpToPx(context, 4), pointF.x + UiHelper.dpToPx(context, 4), pointF.y + UiHelper.dpToPx(context, 4)), 0, 360, true, paint);
        }
    }

    /*
       标签
     */
    public void drawLabels(Canvas canvas) {

        // 设置文本画笔的颜色
        paint.setColor(Color.BLACK);
        // 设置字体大小
        paint.setTextSize(tipSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(UiHelper.dpToPxFloat(context, 1f));

        for (int i = 0; i < points.size(); i++) {
            PointF pointF = points.get(i);
            // The value is multiplied by 100 for the percentage, so 0.125 is formatted from 12.5.
            // The text is shifted left by half the scaled 30dp width and placed 8dp above the
            // point.
            canvas.drawText(CommonUtils.formatIntTrim(Double.valueOf(String.valueOf(rates.get(i).getPrice() * 100f))) + "%", pointF.x - getDefaultTipSizeWidth() / 2, pointF.y - UiHelper.dpToPx(context, 8), paint);
        }

    }


    /**
     * 绘制填充区域：沿折线绘制路径，再连接到底部坐标轴，
     * 最后回到第一个点
     */
    public void drawArea(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(UiHelper.dpToPxFloat(context, 1.5f));
        paint.setColor(Color.argb(68, 255, 102, 0));
        Path path = new Path();

        // The path follows the points, drops from the last point to the baseline, runs back along
        // it to below the first point and closes at the first point.
        for (int i = 0; i < points.size(); i++) {
            PointF pointF = points.get(i);
            if (i == 0) {
                path.moveTo(pointF.x, pointF.y);
            } else {
                path.lineTo(pointF.x, pointF.y);
            }
            if (i == points.size() - 1) {
                path.lineTo(pointF.x, viewHeight * 4 / 5);
                path.lineTo(points.get(0).x, viewHeight * 4 / 5);
                path.lineTo(points.get(0).x, points.get(0).y);
            }
        }
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制X轴坐标 绘制X轴刻度线 绘制X轴坐标值
     *
     * @param canvas
     */
    public void drawXAxis(Canvas canvas) {

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(UiHelper.dpToPxFloat(context, 0.8f));
        // 画X轴的分割线
        // spacing 间距
        for (int i = 0; i <= points.size(); i++) {

            // Splits the width into equal columns, one per point; ticks fall on the n+1 column
            // edges and each label sits under its own column.
            int spacingDefault = viewWidth / points.size();
            paint.setColor(getResources().getColor(R.color.line));
            canvas.drawLine(spacingDefault * i, viewHeight * 4 / 5, spacingDefault * i, viewHeight * 4 / 5 + getDefaultScale() * UiHelper.dpToPxFloat(context, 10), paint);
            paint.setColor(getResources().getColor(R.color.chart_bottom_text_color));
            if (i == points.size())
                break;
            // Centres the label under its column by assuming a label width of 34dp times the
            // scale.
            canvas.drawText(rates.get(i).getLabel(), spacingDefault * i + (spacingDefault - getDefaultScale() * UiHelper.dpToPx(context, 34)) / 2, viewHeight * 4 / 5 + tipSize + UiHelper.dpToPx(context, 10) * getDefaultScale(), paint);

        }
    }

    /**
     * 差价
     */
    public float getDeviationPrice() {
        // Starts at 0, so the largest value is never taken below zero.
        float max = 0;
        for (ItemInfo itemInfo : rates) {
            if (itemInfo.price >= max) {
                max = itemInfo.price;
            }
        }
        return (max - getMinPrice());
    }

    /**
     * 最小值
     */
    public float getMinPrice() {
        // With no items, the minimum stays at Integer.MAX_VALUE.
        float min = Integer.MAX_VALUE;
        for (ItemInfo itemInfo : rates) {
            if (itemInfo.price <= min) {
                min = itemInfo.price;
            }
        }
        return min;
    }

    /**
     * 给定坐标索引，求出对应折点坐标
     *
     * @param index
     * @return
     */
    public PointF calcPointPosition(int index, float availableRate) {
        PointF pointF = new PointF();
        // The top fifth of the height is the vertical range of the line: the largest value maps to
        // y = tipSize + 10dp, and the smallest to standHeight more than that.
        int standHeight = viewHeight * 1 / 5;
        // When all values are equal, every point is put at the level of the smallest value, which
        // also avoids dividing by zero.
        if (getDeviationPrice() == 0) {
            pointF.y = standHeight + (tipSize + UiHelper.dpToPx(context, 10));
        } else {
            pointF.y = standHeight - (availableRate - getMinPrice()) * standHeight / getDeviationPrice() + (tipSize + UiHelper.dpToPx(context, 10));
        }
        // Puts each point in the middle of its column: with a width of 1000 and 4 items, x is 125,
        // 375, 625 and 875.
        pointF.x = (viewWidth / rates.size()) * index + viewWidth / (rates.size() * 2);
        return pointF;
    }


    public int getDefaultTipSize()
    {
        return (int)(getDefaultScale()* UiHelper.dpToPx(context,15));
    }
    public int getDefaultTipSizeWidth()
    {
        return  (int)(getDefaultScale()*UiHelper.dpToPx(context,30));
    }
    public int getDefaultButtomHeight()
    {
        return (int)( getDefaultScale()*UiHelper.dpToPx(context,10));
    }

    public float getDefaultScale()
    {
        // The axis height divided by 200dp in pixels: at the default height of 200dp this is about
        // 0.8, so the 15dp tip text comes out at about 12dp.
        return (float)(viewHeight*4/5)/UiHelper.dpToPx(context,defaultHeight);
    }
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Saves the live rates list; its items are written out by SavedState.writeToParcel.
        return new SavedState(superState, rates);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Only the data is restored; points and tipSize are recomputed on the next draw.
        rates = savedState.rates;
    }

    /**
     * Parcels the items after the parent state as a count followed by value/label pairs, and reads
     * them back in that same order.
     */
    public static class SavedState extends BaseSavedState {
        public List<ItemInfo> rates;

        private SavedState(Parcel source) {
            super(source);
            int size = source.readInt();
            rates=new ArrayList<>();
            for(int i=0;i<size;i++)
            {
                float rate=source.readFloat();
                String label=source.readString();
                rates.add(new ItemInfo(rate,label));
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest,flags);
            int size=rates.size();
            dest.writeInt(size);
            for(int i=0;i<size;i++)
            {
                dest.writeFloat(rates.get(i).getPrice());
                dest.writeString(rates.get(i).label);
            }
        }

        SavedState(Parcelable superState,List<ItemInfo> rates)
        {
            super(superState);
            this.rates=rates;
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
