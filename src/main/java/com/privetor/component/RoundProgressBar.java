/*
 * Draws a circular progress indicator: a full ring in cricleColor, an arc or filled wedge in
 * cricleProgressColor sweeping clockwise from three o'clock by progress over max, and an optional
 * centred percentage. Colours, sizes, max, text visibility and style come from the
 * RoundProgressBar styleable in the three-argument constructor. setProgress clamps its value and
 * requests a redraw, while the other setters only take effect on the next draw.
 */
package com.privetor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.privetor.activity.R;

public class RoundProgressBar extends View {
	private Paint paint= new Paint();;

	private int cricleColor;
	private int cricleProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private boolean textVisible;

	public static final int STYLE_STROKE = 0;
	public static final int STYLE_FILL = 1;

	private int style; // 样式风格

	private int progress;

	private RectF oval;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes are read by their position in the styleable array, so that array's order has
		// to match the indices used below.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

		int defaultColor = this.getResources().getColor(R.color.orange);

		
		final float density = context.getResources().getDisplayMetrics().density;


		cricleColor = mTypedArray.getColor(1, Color.LTGRAY);
		cricleProgressColor = mTypedArray.getColor(2, defaultColor);
		textColor = mTypedArray.getColor(5, defaultColor);
		// Defaults scale with density, e.g. 15 dp text and a 5 dp ring become 30 px and 10 px at
		// density 2.
		textSize = mTypedArray.getDimension(7, density * 15);
		roundWidth = mTypedArray.getDimension(3, density * 5);
		max = mTypedArray.getInteger(0, 100);
		textVisible = mTypedArray.getBoolean(6, true);

		style = mTypedArray.getInt(4, 0);

		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		
		// Only the width is used for both axes, so the view is drawn as a square. With a width of
		// 100 and a ring width of 10, the centre is 50 and the radius 45, so the stroke's outer
		// edge touches the view edge.
		int centre = getWidth() / 2; 
		int radius = (int) (centre - roundWidth / 2); 
		paint.setColor(cricleColor); 
		paint.setStyle(Paint.Style.STROKE); 
		paint.setStrokeWidth(roundWidth); 
		paint.setAntiAlias(true); 
		canvas.drawCircle(centre, centre, radius, paint);
		
		paint.setStrokeWidth(roundWidth); 
		paint.setColor(cricleProgressColor); 
		RectF oval = getOval(); 
		switch (style) {
		case STYLE_STROKE: {
			paint.setStyle(Paint.Style.STROKE);
			// The sweep is proportional, e.g. 25 of 100 gives 90 degrees.
			canvas.drawArc(oval, 0, progress * 360.0f / max, false, paint); 
			break;
		}
		case STYLE_FILL: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// The wedge includes the centre and is skipped at zero progress.
			if (progress != 0)
				canvas.drawArc(oval, 0, progress * 360.0f / max, true, paint);  
			break;
		}
		}
		

		paint.setStrokeWidth(0);
		paint.setColor(textColor);

		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT); 
		
		// Truncates to a whole percent, e.g. 2 of 3 shows 66%.
		int percent = (int) (((float) progress / (float) max) * 100);  
		
		float textWidth = paint.measureText(percent + "%");   
		
		if (textVisible) {
			// Placing the baseline half a text size below the centre roughly centres the digits
			// vertically.
			canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); 
		}
	}
	
	/**
	 * Computed from the size and ring width at the first draw and then reused, so later changes to
	 * either leave the arc where it was.
	 */
	private synchronized RectF getOval() {
		if (oval == null) {
			int centre = getWidth() / 2;
			int radius = (int) (centre - roundWidth / 2);
			oval = new RectF(centre - radius, centre - radius, centre + radius,
					centre + radius);
		}

		return oval;
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are clamped, e.g. 150 with max 100 stores 100.
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			// postInvalidate schedules the redraw and, unlike invalidate, may be called from a
			// non-UI thread.
			postInvalidate();
		}
	}

	public int getCricleColor() {
		return cricleColor;
	}

	/**
	 * Colour and size setters request no redraw; the new value appears when the view is next
	 * drawn.
	 */
	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return cricleProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {

		this.cricleProgressColor = cricleProgressColor;
	}

	public int getTextColor() {

		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
