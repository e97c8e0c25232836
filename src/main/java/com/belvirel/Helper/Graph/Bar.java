/*
 * Draws one bar of a bar chart as a View, scaled so that mMax fills the clip height. The part of
 * the value up to the goal is painted in the renderer's normal color, and any part above the goal
 * in its over color. In AVERAGE, TODAY and GOALED modes the whole bar is filled in one mode color
 * instead. Colors and clickability come from the shared BarChartRenderer.
 */
package com.belvirel.Helper.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

public class Bar extends View {
	
	private Paint mPaint;
		
	private Rect mRect;
	
	private BarChartRenderer mRenderer;
	
	private int mValue;
	private int mMax;
	private int mGoal;
	
	private boolean mClicked = false;
    private BarMode mBarMode = BarMode.DEFAULT;
    
    public static enum BarMode {
    	DEFAULT,
    	AVERAGE,
    	TODAY,
    	GOALED
    }
	
	public Bar(Context context, int value, int max, int goal, BarChartRenderer renderer) {
		super(context);
		
		this.mValue = value;
		this.mMax = max;
		this.mGoal = goal;
		this.mRenderer = renderer;
		
		mRect = new Rect();
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.getClipBounds(mRect);
		
		int t = mRect.top;
		int b = mRect.bottom;
		int l = mRect.left;
		int r = mRect.right;
		int width = mRect.width();
		int height = mRect.height();
		
		int curY = b;
		int goalY = b;
		
		// When mMax is zero or the value is zero or less, both edges stay at the bottom and the
		// rectangles have no height.
		if (mMax != 0 && mValue > 0) {
			int value = mValue;
			if (value < mGoal) { // set to current
				curY = (b - ((value * height) / mMax));
				goalY = curY;
			} else { // set to goal
				goalY = (b - ((value * height) / mMax));
				// curY marks the goal's share of the bar. With height 100, max 200, value 150 and
				// goal 100, the bar spans 150*100/200 = 75 px, and curY sits 100*75/150 = 50 px
				// above the bottom.
				curY = b - (mGoal * ((value * height) / mMax)) / value;
			}
		}

        if (mBarMode != null && mBarMode == BarMode.AVERAGE) {
            drawBar(canvas, l, b, r, goalY, mRenderer.getmBarColorAverage());
        } else if (mBarMode != null && mBarMode == BarMode.TODAY) {
            drawBar(canvas, l, b, r, goalY, mRenderer.getmBarColorToday());
        } else if (mBarMode != null && mBarMode == BarMode.GOALED) {
            drawBar(canvas, l, b, r, goalY, mRenderer.getmBarColorGoal());
        } else {
        	// Clicked colors apply only in DEFAULT mode, and only when the renderer allows clicks.
        	if (mRenderer.isBarClickAble()) {
			    Log.d("Bar:Clicked:", "Value:" + mValue + "  Max:" + mMax + "  Goal:" + mGoal + "   Clicked:" + mClicked);
				if (mClicked) { // clicked color
					drawBar(canvas, l, b, r, curY, mRenderer.getmBarColorClicked());
					drawBar(canvas, l, curY, r, goalY, mRenderer.getmBarColorOverClicked());
				} else { // unclicked color
					drawBar(canvas, l, b, r, curY, mRenderer.getmBarColor());
					drawBar(canvas, l, curY, r, goalY, mRenderer.getmBarColorOver());
				}
        	} else {
				drawBar(canvas, l, b, r, curY, mRenderer.getmBarColor());
				drawBar(canvas, l, curY, r, goalY, mRenderer.getmBarColorOver());
        	}
        }
	}
	
	/**
	 * Callers pass the lower edge as t and the upper edge as b. drawRect takes top before bottom,
	 * so passing b and then t draws the rectangle the right way up.
	 */
	protected void drawBar(Canvas canvas, int l, int t, int r, int b, int color) {
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(l, b, r, t, mPaint);
	}
	
	public void setClicked(boolean isClicked) {
		mClicked = isClicked;
		postInvalidate();
	}

    /* Bar Mode */
    public void setBarMode(BarMode barMode) {
        // Unlike setClicked, this setter and the value setters below do not invalidate, so the
        // change shows only on the next draw.
        mBarMode = barMode;
    }
	
	public void setmValue(int value) {
		this.mValue = value;
	}
	
	public void setmMax(int max) {
		this.mMax = max;
	}
	
	public void setmGoal(int goal) {
		this.mGoal = goal;
	}
	
	public int getmValue() {
		return this.mValue;
	}
	
	public int getmMax() {
		return this.mMax;
	}
	
	public int getmGoal() {
		return this.mGoal;
	}
	
	public boolean getClicked() {
		return mClicked;
	}
}
