/*
 * Draws a line chart of priced items: each ItemInfo becomes one evenly spaced point whose height
 * is scaled between the smallest and largest price in the upper part of the view. Around the
 * points it draws a grid, a translucent fill down to a baseline at four fifths of the height,
 * value labels above the points, and names with tick marks below. setPrices replaces the items and
 * invalidates, and onDraw then rebuilds the shared points list in drawLines. drawLabels, drawArea,
 * drawPoints and drawXLabels read that list, so drawLines must run first in each pass. One Paint
 * is shared, so each step sets its own colour, style and width.
 */
package com.privetor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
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

/**
 * LineChartView.java
 * <p/>
 * 示例
 * For example:
 * LineChartView lineChart = (LineChartView) findViewById(R.id.lineChart);
 * List<LineChartView.ItemInfo> prices = new ArrayList<LineChartView.ItemInfo>();
 * prices.add(new LineChartView.ItemInfo(1000.0f,"一月"));
 * prices.add(new LineChartView.ItemInfo(1000.0f,"二月"));
 * prices.add(new LineChartView.ItemInfo(1500.0f,"三月"));
 * prices.add(new LineChartView.ItemInfo(1500.0f,"四月"));
 * prices.add(new LineChartView.ItemInfo(2000.0f,"五月"));
 * prices.add(new LineChartView.ItemInfo(2500.0f,"六月"));
 * prices.add(new LineChartView.ItemInfo(3000.0f,"七月"));
 * lineChart.setPrices(prices);
 */

public class LineChartView extends View {
    /**
     * Number of horizontal grid lines in drawGrid; their spacing puts the last one near the
     * four-fifths baseline.
     */
    private static final int GRID_LINES = 5;
    public List<ItemInfo> items;
    /**
     * Screen positions derived from items, cleared by setPrices and refilled in drawLines; the
     * later draw steps read items with the same index, so the two lists are expected to line up.
     */
    public List<PointF> points;
    private Context context;
    private Paint paint;
    /**
     * Pixel size for the x-axis names, read from the LineChart styleable in init with a 30 px
     * default.
     */
    private int textSize;
    /**
     * Height in dp used when the parent gives no exact height, and the reference height for
     * getDefaultScale.
     */
    private final int defaultHeight = 200;
    /**
     * Assigned only in onMeasure and read by every drawing and position calculation, so all
     * positions are zero before the first measure.
     */
    private int viewWidth, viewHeight;

    /**
     * When true, drawLabels prints whole-number prices without decimals; set through
     * setIntegerLabels.
     */
    private boolean integerLabels;

    /**
     * Passes null attributes to init, so no XML values reach it.
     */
    public LineChartView(Context context) {
        super(context, null);
        items = new ArrayList<LineChartView.ItemInfo>();
        points = new ArrayList<PointF>();
        init(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        items = new ArrayList<LineChartView.ItemInfo>();
        points = new ArrayList<PointF>();
        init(context, attrs);
    }

    /**
     * Copies the entries into items rather than keeping the caller's list, drops the old points
     * and requests a redraw; positions are only computed in the next onDraw. A null list throws
     * from addAll after items has already been cleared.
     */
    public void setPrices(List<ItemInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        this.points.clear();
        invalidate();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Keeps the context for the dp conversions used throughout drawing and creates the single
     * shared Paint.
     */
    public void init(Context context, AttributeSet attrs) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        /*获取自定义属性*/
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineChart);
        // Index 0 is the first attribute of the LineChart styleable; the dimension is converted to
        // whole pixels.
        textSize = a.getDimensionPixelSize(0, 30);
        a.recycle();

    }

    /**
     * Uses the parent's size only in EXACTLY mode; otherwise the width is the full display width
     * and the height is 200 dp, with no clamping to an AT_MOST limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        /*规定控件大小*/
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSize;
        } else {
            viewWidth = UiHelper.getDisplayMetrics(context).widthPixels;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        } else {
            viewHeight = UiHelper.dpToPx(context, defaultHeight);
        }

        /*设置控件大小*/
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * The grid is drawn even with no items, after which drawing stops. Otherwise tipSize is
     * refreshed from the current height before computePoint runs, because point heights and labels
     * depend on it. The fill is painted after the line and the labels, so its translucent colour
     * lies over them. The markers come after the fill so they stay opaque.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*画笔颜色*/
        paint.setColor(getResources().getColor(R.color.back));
        /*画笔边界宽度*/
        paint.setStrokeWidth(UiHelper.dpToPxFloat(context, 1.5f));
        /*画网格*/
        drawGrid(canvas);

        /*画数据线*/
        if (items.size() == 0) {
            return;
        }
        updateTipSize();
        try {
            drawLines(canvas);
            /*画线标签*/
            drawLabels(canvas);
            /*填充区域*/
            drawArea(canvas);
            /*标记点*/
            drawPoints(canvas);
            /*画刻度标签*/
            drawXLabels(canvas);
        } catch (Exception e) {
            // An exception in any drawing step is logged and the remaining steps for that frame
            // are skipped; the grid already drawn stays.
            Log.e("LineChartView", String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Derives tipSize from getDefaultScale, so it follows the measured height.
     */
    public void updateTipSize() {
        tipSize = getDefaultTipSize();
    }

    /**
     * Label text size in pixels, also used as vertical padding by computePoint; it is zero until
     * the first draw with items.
     */
    public int tipSize;

    /**
     * 画网格
     */
    public void drawGrid(Canvas canvas) {
        // The band above the baseline is split into four gaps for five lines starting at the top
        // edge. For example, viewHeight 500 gives 400, then an interval of 100, and lines at y 0,
        // 100, 200, 300 and 400. Integer division can leave the last line a few pixels above the
        // four-fifths baseline used elsewhere.
        paint.setStrokeWidth(UiHelper.dpToPx(context, 0.8f));
        paint.setColor(getResources().getColor(R.color.line));

        /*绘制网格线间隔(垂直方向被占80%)*/
        int interval = (viewHeight * (GRID_LINES - 1)) / GRID_LINES;
        /*垂直方向被占80%*/
        interval = interval / (3 + 1);
        for (int i = 0; i < GRID_LINES; i++) {
            /*垂直方向被占80%*/
            canvas.drawLine(0, i * interval, viewWidth, i * interval, paint);
        }
    }

    /**
     * 画标记点
     *
     * @param canvas 画布
     */
    public void drawPoints(Canvas canvas) {
        // Each marker is a circle of 4 dp radius drawn twice: a white fill that hides the line and
        // fill beneath it, then an orange outline with the same bounds.
        paint.setStrokeWidth(UiHelper.dpToPxFloat(context, 1.5f));
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(new RectF(point.x - UiHelper.dpToPx(context, 4), point.y - UiHelper.dpToPx(context, 4), point.x + UiHelper.dpToPx(context, 4), point.y + UiHelper.dpToPx(context, 4)), 0, 360, true, paint);
            paint.setColor(getResources().getColor(R.color.orange));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(new RectF(point.x - UiHelper.dpToPx(context, 4), point.y - UiHelper.dpToPx(context, 4), point.x + UiHelper.dpToPx(context, 4), point.y + UiHelper.dpToPx(context, 4)), 0, 360, true, paint);
        }
    }

    /**
     * 画线
     *
     * @param canvas 画布
     */
    public void drawLines(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.orange));

        // Rebuilt from scratch on every draw so the positions follow the current view size.
        this.points.clear();
        for (int i = 0; i < items.size(); i++) {
            ItemInfo item = items.get(i);
            float price = item.getPrice();
            PointF point = computePoint(i, price); // X:序号位置 Y:价格高度
            // PointF equality compares x and y, so the same point is not appended twice. This
            // list is rebuilt on every draw, so a new size gives new positions.
            if (!this.points.contains(point)) {
                this.points.add(point);
            }
        }

        /*画线*/
        paint.setStrokeWidth(UiHelper.dpToPxFloat(context, 1.5f));
        // Draws one segment from each point to the next; when it reaches the last point the method
        // returns.
        for (int i = 0; i < points.size(); i++) {
            if (i == points.size() - 1) {
                return;
            }
            PointF startP = points.get(i);
            PointF stopP = points.get(i + 1);
            canvas.drawLine(startP.x, startP.y, stopP.x, stopP.y, paint);
        }

        /*画标记点*/
        for (int i = 0; i < items.size(); i++) {
            PointF point = points.get(i);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);

            RectF rectF = new RectF(point.x - UiHelper.dpToPx(context, 4), point.y - UiHelper.dpToPx(context, 4), point.x + UiHelper.dpToPx(context, 4), point.y + UiHelper.dpToPx(context, 4));

            canvas.drawArc(rectF, 0, 360, true, paint);

            paint.setColor(Color.argb(0x44, 0xFF, 0x66, 0x00));
            canvas.drawArc(rectF, 0, 360, true, paint);

            paint.setColor(getResources().getColor(R.color.orange));
            paint.setStyle(Paint.Style.STROKE);

            rectF = new RectF(point.x - UiHelper.dpToPx(context, 4), point.y - UiHelper.dpToPx(context, 4), point.x + UiHelper.dpToPx(context, 4), point.y + UiHelper.dpToPx(context, 4));
            canvas.drawArc(rectF, 0, 360, true, paint);
        }
    }

    /**
     * 画线标签
     *
     * @param canvas 画布
     */
    public void drawLabels(Canvas canvas) {
        // Value labels use the tipSize text size and sit 8 dp above each point. Items tagged
        // "sellCarTime" get the price plus a percent sign, placed left of the point. Items whose
        // tag CommonUtils.isNotEmpty reports as empty get a centred price. Items with any other
        // tag get no label.
        paint.setColor(Color.BLACK);
        paint.setTextSize(tipSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(UiHelper.dpToPxFloat(context, 1.0f));

        /*画线标签*/
        Rect textBounds = new Rect();
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);

            ItemInfo itemInfo = items.get(i);
            float price = itemInfo.getPrice();

            if (CommonUtils.isNotEmpty(itemInfo.getTag()) && itemInfo.getTag().equals("sellCarTime")) {
                String label1 = CommonUtils.formatBigTwoDecimals(String.valueOf(price)) + "%";
                canvas.drawText(label1, point.x - getDefaultTipSizeWidth() - UiHelper.dpToPx(context, 4), point.y - UiHelper.dpToPx(context, 8), paint);
            }
            if (!CommonUtils.isNotEmpty(itemInfo.getTag())) {

                // The cast comparison holds only for whole values: 1500.0 prints as 1500, while
                // 1500.5 falls through to the two-decimal format.
                if (integerLabels && (int) price == price) {
                    String integerLabel = String.valueOf((int) price);
                    paint.getTextBounds(integerLabel, 0, integerLabel.length(), textBounds);
                    // Subtracting half the measured text width centres the label on the point's x.
                    canvas.drawText(integerLabel, point.x - textBounds.width() / 2, point.y - UiHelper.dpToPx(context, 8), paint);
                    continue;
                }

                String label = CommonUtils.formatBigTwoDecimals(String.valueOf(price));
                paint.getTextBounds(label, 0, label.length(), textBounds);
                canvas.drawText(label, point.x - textBounds.width() / 2, point.y - UiHelper.dpToPx(context, 8), paint);
            }

        }
    }

    /**
     * Takes effect on the next draw; this setter does not invalidate by itself.
     */
    public void setIntegerLabels(boolean integerLabels) {
        this.integerLabels = integerLabels;
    }

    /**
     * 画折线下填充区域
     *
     * @param canvas 画布
     */
    public void drawArea(Canvas canvas) {
        // The path follows the points left to right, drops from the last point to the baseline at
        // viewHeight*4/5, runs back to the first point's x and returns to the first point. The
        // fill therefore lies between the line and the baseline, for example down to y 400 in a
        // 500 px view. With a single point the path encloses no area.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(UiHelper.dpToPxFloat(context, 1.5f));
        paint.setColor(Color.argb(0x44, 0xFF, 0x66, 0x00));
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
            if (i == points.size() - 1) {
                path.lineTo(point.x, viewHeight * 4 / 5);
                path.lineTo(points.get(0).x, viewHeight * 4 / 5);
                path.lineTo(points.get(0).x, points.get(0).y);
            }
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Splits the width into one slot per point and draws points.size()+1 ticks at the slot
     * borders, each hanging 10 dp times the scale below the baseline. The extra pass at i ==
     * points.size() draws only the closing tick. For example, a width of 700 with 7 points gives
     * 100 px slots, ticks from 0 to 700, and names centred at 50, 150 and so on. Names are drawn
     * only for items without a tag.
     */
    public void drawXLabels(Canvas canvas) {
        /*画XLabels*/
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);

        paint.setStrokeWidth(UiHelper.dpToPxFloat(context, 0.8f));
        Rect textBounds = new Rect();
        for (int i = 0; i <= points.size(); i++) {
            /*画刻度*/
            int dateWidth = viewWidth / points.size();
            paint.setColor(getResources().getColor(R.color.line));
            canvas.drawLine(i * dateWidth, viewHeight * 4 / 5, i * dateWidth, viewHeight * 4 / 5 + getDefaultScale() * UiHelper.dpToPxFloat(context, 10), paint);
            if (i == points.size()) {
                return;
            }
            /*画刻度标签*/
            String label = items.get(i).getName();
            paint.getTextBounds(label, 0, label.length(), textBounds);
            if (!CommonUtils.isNotEmpty(items.get(i).getTag())) {
                paint.setColor(getResources().getColor(R.color.chart_bottom_text_color));
                canvas.drawText(label, i * dateWidth + dateWidth / 2 - textBounds.width() / 2, viewHeight * 4 / 5 + tipSize + UiHelper.dpToPx(context, 10) * getDefaultScale(), paint);
            }
        }
    }

    /**
     * 获取价格中最大值与最小值的差值
     */
    public float getDeviationPrice() {
        // The maximum starts at 0, so when every price is negative the maximum used is 0. For
        // example, prices 1000 to 3000 give 3000 - 1000 = 2000. Each call rescans items and calls
        // getMinPrice as well.
        float maxPrice = 0;
        for (ItemInfo item : items) {
            if (item.price >= maxPrice) {
                maxPrice = item.price;
            }
        }
        return maxPrice - getMinPrice();
    }

    /**
     * 获取集合中最小值
     */
    public float getMinPrice() {
        // Starts from Integer.MAX_VALUE widened to float, so an empty list returns that value.
        float minPrice = Integer.MAX_VALUE;
        for (ItemInfo item : items) {
            if (item.price <= minPrice) {
                minPrice = item.price;
            }
        }
        return minPrice;
    }

    /*计算点*/
    public PointF computePoint(int i, float price) {
        // Maps the price range onto the top fifth of the view, shifted down by tipSize plus 10 dp
        // to leave room for labels. The minimum price lands at viewHeight/5 + tipSize + 10 dp and
        // the maximum at tipSize + 10 dp. For example, with viewHeight 500, tipSize 36, 10 dp as
        // 30 px and prices 1000 to 3000, a price of 2000 gives 100 - 1000*100/2000 + 66 = 116.
        // When all prices are equal, the flat line sits at viewHeight/5 - tipSize instead.
        PointF point = new PointF();

        /*计算价格折合为高度*/
        int yAxisHeight = viewHeight * 1 / 5;
        if (getDeviationPrice() == 0) {
            point.y = yAxisHeight - tipSize;
        } else {
            point.y = yAxisHeight - (price - getMinPrice()) * yAxisHeight / getDeviationPrice() + (tipSize + UiHelper.dpToPx(context, 10));
        }

        /*点的位置在刻度正中间*/
        point.x = viewWidth / items.size() * i + viewWidth / (items.size() * 2);
        return point;
    }

    /**
     * 15 dp scaled by getDefaultScale; for example, a scale of 0.8 with 15 dp at 45 px gives 36
     * px.
     */
    public int getDefaultTipSize() {
        return (int) (getDefaultScale() * UiHelper.dpToPx(context, 15));
    }

    public int getDefaultTipSizeWidth() {
        return (int) (getDefaultScale() * UiHelper.dpToPx(context, 15));
    }


    public int getDefaultButtomHeight() {
        return (int) (getDefaultScale() * UiHelper.dpToPx(context, 10));
    }

    /**
     * Ratio of the plot height (four fifths of the view) to the 200 dp default, so text and ticks
     * grow or shrink with the view; a view exactly 200 dp tall gives 0.8. The numerator is
     * integer-divided before the float cast.
     */
    public float getDefaultScale() {
        return (float) (viewHeight * 4 / 5) / UiHelper.dpToPx(context, defaultHeight);
    }

    /**
     * Writes the item count, then one price and name pair per item; the Parcel constructor reads
     * them back in the same order, so the two must change together. Tags are not written, so
     * restored items have a null tag.
     */
    public static class SavedState extends BaseSavedState {
        public List<ItemInfo> items;

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            int size = items.size();
            out.writeInt(size);
            for (int i = 0; i < size; i++) {
                out.writeFloat(items.get(i).getPrice());//价格
                out.writeString(items.get(i).name);
            }
        }

        SavedState(Parcelable superState, List<ItemInfo> items) {
            super(superState);
            this.items = items;
        }

        private SavedState(Parcel in) {
            super(in);
            int size;
            size = in.readInt();
            items = new ArrayList<LineChartView.ItemInfo>();
            for (int i = 0; i < size; i++) {
                float price = 0;
                price = in.readFloat();
                String name = in.readString();
                items.add(new ItemInfo(price, name));
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
        };
    }

    /**
     * One chart entry: price sets the point height, name is the x-axis caption, and tag selects
     * how drawLabels and drawXLabels treat the entry.
     */
    public static class ItemInfo implements Parcelable {
        private float price;
        private String name;
        private String tag = null;

        public ItemInfo(float price, String name) {
            this.price = price;
            this.name = name;
        }

        public ItemInfo(float price, String name, String tag) {
            this.price = price;
            this.name = name;
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        /**
         * Reads price then name, matching writeToParcel; the tag is neither written nor read, so
         * it stays null after a round trip.
         */
        protected ItemInfo(Parcel in) {
            price = in.readFloat();
            name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(price);
            dest.writeString(name);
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
    }
}
