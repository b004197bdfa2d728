/*
 * Draws three layers in order: the background ring, the progress arc and the centred text. All
 * three use one shared Paint, whose style, width and colour are reset before each layer. The
 * attributes are read once in the constructor. setProgress is the only call that changes state,
 * and it redraws through postInvalidate, which may be called from a thread other than the UI
 * thread.
 */
package com.selnono.yisheng.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selnono.yisheng.R;

/**
 * Round score gauge (RoundProgressBar attributes): a ring, an arc for progress out of max and the
 * score in the middle. A negative progress means no score yet; the ring then reads 计算, as tapping
 * it starts the calculation.
 */
public class CircleRoundView extends View {

	private Paint paint = new Paint();
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	/**
	 * Starts at -1 so that a new view shows 计算 until a score is set.
	 */
	private int progress = -1;

	public CircleRoundView(Context context) {
		this(context, null);
	}

	public CircleRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		// Colour defaults apply only when the layout leaves an attribute unset.
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xff42a5f5);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 10);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xff42a5f5);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 40);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, 0);
		a.recycle();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The gauge uses the shorter side and sits in the top-left square. In a 200×120 view,
		// centre is 60. Radius subtracts half the stroke so the ring stays inside: with roundWidth
		// 10 the radius is 55 and the stroke covers 50 to 60.
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		float radius = centre - roundWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		// A progress of 0 draws no arc but still shows "0". A progress above max is clamped to a
		// full circle.
		if (progress > 0 && max > 0) {
			paint.setColor(roundProgressColor);
			oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
			// For example, progress 30 with max 100 gives a sweep of 108 degrees, clockwise from
			// -90, which is the top of the circle.
			float sweep = 360f * Math.min(progress, max) / max;
			// Style 1 fills a pie wedge through the centre; any other style strokes the arc only.
			if (style == 1) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawArc(oval, -90, sweep, true, paint);
			} else {
				canvas.drawArc(oval, -90, sweep, false, paint);
			}
		}

		if (textIsDisplayable) {
			String text = progress >= 0 ? String.valueOf(progress) : "计算";
			paint.setStyle(Paint.Style.FILL);
			// Resets the stroke width left over from the rings so the text is not thickened.
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			float textWidth = paint.measureText(text);
			// Shifting down by a third of the text size puts the baseline roughly so that the
			// glyphs sit centred vertically.
			canvas.drawText(text, centre - textWidth / 2, centre + textSize / 3, paint);
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}
}
