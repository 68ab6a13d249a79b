/*
 * Replaces ImageView's own drawing in onDraw. The drawable becomes a bitmap, which is cut into a
 * circle small enough to leave room for each ring and drawn centred; then the rings are stroked
 * outward from the circle's edge. Border settings are read only by the two constructors that take
 * attributes, so the one-argument constructor keeps thickness and colours at 0 and draws no rings.
 * New bitmaps are built on every draw.
 */
package com.evdatra.cassiopeia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evdatra.cassiopeia.R;

/**
 * Round head picture: the image, centre-cropped to a circle as big as the view's shorter side,
 * with up to two rings around it (roundedimageview attributes): border_inside_color next to the
 * image, border_outside_color outside it, each border_thickness wide. A colour left unset draws
 * no ring.
 */
public class RoundImageView extends ImageView {

	private int mBorderThickness = 0;
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;
	/**
	 * One paint serves both rings: drawRing sets its colour before each circle, and readAttrs sets
	 * the stroke style and width.
	 */
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttrs(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttrs(context, attrs);
	}

	private void readAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Nothing is drawn without a drawable, or before layout has given the view a size.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap bitmap = drawableToBitmap(drawable);
		if (bitmap == null) {
			return;
		}
		// 圆图半径：让出各圈边框
		int radius = Math.min(getWidth(), getHeight()) / 2;
		// A colour of 0 counts as unset, so a fully transparent colour also draws no ring.
		boolean inside = mBorderInsideColor != 0 && mBorderThickness > 0;
		boolean outside = mBorderOutsideColor != 0 && mBorderThickness > 0;
		// Each ring takes one thickness off the radius; e.g. a 100×80 view with thickness 4 and
		// both colours set gives 40 - 4 - 4 = 32.
		if (inside) {
			radius -= mBorderThickness;
		}
		if (outside) {
			radius -= mBorderThickness;
		}
		// When the rings are thicker than half the shorter side, there is no room for the picture
		// and nothing at all is drawn.
		if (radius <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawBitmap(getCroppedRoundBitmap(bitmap, radius), cx - radius, cy - radius, null);

		// A stroke is centred on its circle, so the first ring's centre line sits half a thickness
		// out. E.g. radius 32 and thickness 4 give 34, which covers 32 to 36, and the outer ring
		// is then centred at 38.
		float ring = radius + mBorderThickness / 2f;
		if (inside) {
			drawRing(canvas, cx, cy, ring, mBorderInsideColor);
			ring += mBorderThickness;
		}
		if (outside) {
			drawRing(canvas, cx, cy, ring, mBorderOutsideColor);
		}
	}

	private void drawRing(Canvas canvas, float cx, float cy, float radius, int color) {
		mBorderPaint.setColor(color);
		canvas.drawCircle(cx, cy, radius, mBorderPaint);
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is used as it is; any other drawable is rendered once into
		// a new ARGB bitmap.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as plain colours, take the view's size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Takes the centre square of bmp, scales it to the circle's diameter and cuts the circle out.
	 */
	private Bitmap getCroppedRoundBitmap(Bitmap bmp, int radius) {
		int diameter = radius * 2;
		int side = Math.min(bmp.getWidth(), bmp.getHeight());
		// Takes the centre square; e.g. a 200×120 bitmap gives side 120, with the crop starting at
		// x 40, y 0.
		Bitmap square = Bitmap.createBitmap(bmp, (bmp.getWidth() - side) / 2, (bmp.getHeight() - side) / 2, side, side);
		// Scaling is skipped when the square already matches the diameter.
		Bitmap scaled = side == diameter ? square : Bitmap.createScaledBitmap(square, diameter, diameter, true);

		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawCircle(radius, radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the opaque circle was drawn, which leaves
		// the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaled, 0, 0, paint);
		return output;
	}
}
