/*
 * Draws a flat-coloured horizontal progress bar: onDraw paints a track in mColorInner across the
 * clip bounds, then a fill in mColorOutter up to a width scaled by mProgress/mMax. The
 * programmatic constructor takes max and both colours, while the XML constructor uses fixed
 * colours with max 100. setProgress stores the value and calls invalidate to trigger the next
 * onDraw.
 */
package com.belvirel.Helper.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalProgressBar2 extends View {
	private int mMax;
	private int mProgress;
	private int mColorOutter;
	private int mColorInner;
	private int mColorChar;

	public HorizontalProgressBar2(Context context, int max, 
			int colorInner, int colorOutter) {
		super(context);
		// A max of zero or less is stored as 0, which onDraw draws as a full bar.
		this.mMax = max > 0 ? max : 0;
		this.mProgress = 0;
		this.mColorOutter = colorOutter;
		this.mColorInner = colorInner;
		this.mColorChar = Color.parseColor("#ffffffff");
	}

	public HorizontalProgressBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMax = 100;
		mProgress = 0;
		mColorOutter = Color.parseColor("#5d99d5");
		mColorInner = Color.parseColor("#cfcfcf");
		mColorChar = Color.parseColor("#ffffffff");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect rect = canvas.getClipBounds();
		Paint paint = new Paint();

		// The corner radius is half the view width, recomputed on each draw from the clip bounds.
		float ovalRadius = rect.width()/2f;
		float[] outterOval = new float[] { ovalRadius, ovalRadius, ovalRadius,
				ovalRadius, ovalRadius, ovalRadius, ovalRadius, ovalRadius };
		float[] innerOval = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

		int progressWidth;
		// Same clamping as the gradient bar, e.g. right 200, progress 3, max 4 gives 600/4 = 150.
		if (mMax == 0) {
			progressWidth = rect.right;
		} else if (mProgress >= mMax) {
			progressWidth = rect.right;
		} else {
			progressWidth = rect.right * mProgress / mMax;
		}
		
		RectF rectF_innneroval = new RectF(rect.left, rect.top, progressWidth,
				rect.bottom);
		RectF rectF_outteroval = new RectF(rect.left, rect.top, rect.right,
				rect.bottom);

		// The track is painted over the full bounds first; the fill painted next covers it from
		// the left edge to progressWidth.
		ShapeDrawable sd0 = new ShapeDrawable(new RoundRectShape(outterOval,
				rectF_innneroval, innerOval));
		sd0.setBounds(rect.left, rect.top, rect.right, rect.bottom);
		sd0.getPaint().setColor(mColorInner);
		sd0.draw(canvas);

		ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(outterOval,
				rectF_outteroval, innerOval));
		sd.setBounds(rect.left, rect.top, progressWidth, rect.bottom);
		sd.getPaint().setColor(mColorOutter);
		sd.draw(canvas);
	}

	public void setProgress(int mProgress) {
		this.mProgress = mProgress;
		// invalidate must run on the UI thread, unlike postInvalidate.
		invalidate();
	}
}
