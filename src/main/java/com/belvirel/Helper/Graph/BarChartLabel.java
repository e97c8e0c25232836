/*
 * Draws the text labels under a bar chart, each centered on the x position given for its bar, over
 * the renderer's label background color. Nothing is drawn until setLabels supplies non-null labels
 * and positions. When setmIndexClicked selects an index, a strip of bar width is filled behind
 * that label and its text uses the clicked color; -1 clears the selection.
 */
package com.belvirel.Helper.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;

public class BarChartLabel extends View {
	
	private Paint mPaint;
		
	private Rect mRect;
	
	private BarChartRenderer mRenderer;
	
	private String mLabels[];
	
	private int mXPoints[];
	
	private int mIndexClicked;
	
	private int mWidth;
	
	private boolean mIsSetLabels = false;
	
	public static enum LabelAlign {
		CENTER,
		BOTTOM
	}
	
	public BarChartLabel(Context context, int[] xPoints, String labels[], BarChartRenderer renderer) {
		super(context);
		
		this.mLabels = labels;
		this.mXPoints = xPoints;
		this.mRenderer = renderer;
		
		mRect = new Rect();
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		
		mIndexClicked = -1;
		// Starts at the renderer's bar width; setLabels replaces it.
		mWidth = renderer.getmBarWidth();
		
		this.setBackgroundColor(mRenderer.getmLabelSpaceColor());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.getClipBounds(mRect);
		
		if (mIsSetLabels) {
			int top = mRect.top;
			int bottom = mRect.bottom;
			int left = mRect.left;
			int right = mRect.right;
			int width = mRect.width();
			int height = mRect.height();
			
			if (mIndexClicked != -1) {
				drawClicked(canvas, mIndexClicked, top, bottom, mRenderer.getmLabelSpaceClickedColor());
			}
			
			// draw labels
			int yPos = 0;
			// BOTTOM puts the text baseline on the view's bottom edge. CENTER sets the baseline at
			// (height + text size)/2, for example 30 for a 40 px view with 20 px text, so the text
			// sits roughly mid-height.
			if (mRenderer.getmLabelAlignVertical() == LabelAlign.BOTTOM) {
				drawStrings(canvas, height);
			} else {
				yPos = (height + (int)mRenderer.getmLabelSize()) / 2; // CENTER(default)
				drawStrings(canvas, yPos);
			}
	    }
	}
	
	protected void drawClicked(Canvas canvas, int index, int t, int b, int color) {
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
		// The strip spans half the width to each side and is one pixel wider on the right: width
		// 30 at x 100 covers 85 to 116.
		canvas.drawRect(mXPoints[mIndexClicked]-(mWidth/2), t, 
				mXPoints[mIndexClicked]+(mWidth/2)+1, b, mPaint);
	}
	
	protected void drawBackground(Canvas canvas, int l, int t, int r, int b, int color) {
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(l, b, r, t, mPaint);
	}
	
	protected void drawStrings(Canvas canvas, int yPos) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mRenderer.getmLabelSize());
		for (int i=0; i<mLabels.length; i++) {
			if (mIndexClicked == i) {
				mPaint.setColor(mRenderer.getmLabelClickedColor());
			} else {
				mPaint.setColor(mRenderer.getmLabelColor());
			}
			// A label with no matching x position raises an exception, which is reported and
			// logged, and the loop goes on with the next label.
			try {
                if (mLabels[i] != null)
                    canvas.drawText(mLabels[i], mXPoints[i], yPos , mPaint);
            } catch (Exception e) {

                Crashlytics.logException(e);

                Log.e("BARCHART AIOB", e.getMessage() ,e);
            }
        }
	}
	
	public void setLabels(String[] labels, int[] xPoints, int width) {
        if (labels != null && xPoints != null) {
            this.mLabels = labels;
            this.mXPoints = xPoints;
            mIsSetLabels = true;
            this.mWidth = width;
        }
	}
	
	public void setmIndexClicked(int indexClicked) {
        mIndexClicked = indexClicked;
        postInvalidate();
	}
}
