/*
 * onDraw paints the bitmap through a BitmapShader scaled so its shorter side fills the diameter of
 * the inner circle, centred, then strokes up to two rings around it, the outer ring first. Each
 * ring with a non-zero colour takes a band of borderThickness and shrinks the image by the same
 * amount. A drawable that is not a bitmap, or a view of zero size, falls back to normal ImageView
 * drawing.
 */
package com.selnono.yisheng.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selnono.yisheng.R;

/**
 * Shows its image cropped to a centred circle, with optional outer and inner border rings
 * (roundedimageview attributes). A drawable that is not a bitmap is drawn as usual.
 */
public class RoundImageView extends ImageView {

	private int borderThickness;
	private int insideColor;
	private int outsideColor;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		// Colour 0 is both the default and the value meaning no ring, so a fully transparent
		// colour cannot be chosen for a ring.
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		int rings = (insideColor != 0 ? 1 : 0) + (outsideColor != 0 ? 1 : 0);
		// For example, a 100×100 view with thickness 4 and both colours set gives radius 50 and
		// imageRadius 42.
		float imageRadius = radius - borderThickness * rings;

		// Scaling by the shorter side makes the image cover the whole circle, and the longer side
		// is cropped by it. A 200×300 bitmap with imageRadius 42 gets scale 0.42, which makes it
		// 84×126, centred.
		float scale = imageRadius * 2 / Math.min(bitmap.getWidth(), bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, imageRadius, paint);
		// The shader is cleared so the rings are drawn in flat colour.
		paint.setShader(null);
		if (borderThickness <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderThickness);
		// A stroke straddles its path. With radius 50 and thickness 4, the outer ring's path is at
		// 48 and covers 46 to 50. The inner ring's path is at 44 and covers 42 to 46, meeting the
		// image edge at 42.
		float ring = radius - borderThickness / 2f;
		if (outsideColor != 0) {
			paint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, ring, paint);
			ring -= borderThickness;
		}
		if (insideColor != 0) {
			paint.setColor(insideColor);
			canvas.drawCircle(cx, cy, ring, paint);
		}
	}
}
