/*
 * Draws a horizontal progress bar as two rounded rectangles with vertical gradients. A grey track
 * covers the full clip bounds, then a blue fill is drawn whose right edge is rect.right scaled by
 * mProgress/mMax. setProgress stores the value and calls postInvalidate, so each later onDraw
 * recomputes the fill width from the current fields.
 */
package com.belvirel.Helper.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalProgressBar extends View {
	/**
	 * Denominator for the fill ratio; onDraw treats 0 as a full bar rather than dividing by it.
	 */
	int mMax = 100;
	int mProgress = 0;
	int mColorOutter;
	int mColorInner;
	int mColorChar;

	public HorizontalProgressBar(Context context) {
		super(context);
		mColorOutter = Color.parseColor("#ff0000ff");
		mColorInner = Color.parseColor("#ff333333");
		mColorChar = Color.parseColor("#ffffffff");
	}

	public HorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColorOutter = Color.parseColor("#5d99d5");
		mColorInner = Color.parseColor("#cfcfcf");
		mColorChar = Color.parseColor("#ffffffff");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect rect = canvas.getClipBounds();
		Paint paint = new Paint();

		float ovalRadius = 7;
		float[] outterOval = new float[] { ovalRadius, ovalRadius, ovalRadius,
				ovalRadius, ovalRadius, ovalRadius, ovalRadius, ovalRadius };
		float[] innerOval = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

		int progressWidth;
		// A zero max and a progress at or past max both give a full-width fill. Otherwise the code
		// multiplies before dividing so integer division keeps precision, e.g. right 300, progress
		// 40, max 100 gives 12000/100 = 120.
		if (mMax == 0) {
			progressWidth = rect.right;
		} else if (mProgress >= mMax) {
			progressWidth = rect.right;
		} else {
			progressWidth = rect.right * mProgress / mMax;
		}
		RectF rectF_innneroval = new RectF(rect.left, rect.top, rect.right,
				rect.bottom);
		RectF rectF_outteroval = new RectF(rect.left, rect.top, progressWidth,
				rect.bottom);

		// The track is drawn before the fill so the fill paints over it.
		ShapeDrawable sd0 = new ShapeDrawable(new RoundRectShape(outterOval,
				rectF_innneroval, innerOval));
		sd0.setBounds(rect.left, rect.top, rect.right, rect.bottom);
		// The gradient runs from y=0 to y=70 in canvas coordinates; CLAMP repeats the end colour
		// below y=70 on taller views.
		sd0.getPaint().setShader(
				new LinearGradient(0, 0, 0, 70, Color.parseColor("#cecece"),
						Color.parseColor("#c6c6c6"), Shader.TileMode.CLAMP));
		sd0.draw(canvas);

		ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(outterOval,
				rectF_outteroval, innerOval));
		sd.setBounds(rect.left, rect.top, progressWidth, rect.bottom);
		sd.getPaint().setShader(
				new LinearGradient(0, 0, 0, 70, Color.parseColor("#3177cd"),
						Color.parseColor("#8db1d3"), Shader.TileMode.CLAMP));
		sd.draw(canvas);
	}

	/**
	 * Stores the value unchanged; onDraw does the clamping, and postInvalidate may be called off
	 * the UI thread to schedule that redraw.
	 */
	public void setProgress(int mProgress) {
		this.mProgress = mProgress;
		postInvalidate();
	}
}
