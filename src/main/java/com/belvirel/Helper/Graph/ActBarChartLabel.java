/*
 * Draws a row of text labels, each centered horizontally on the x coordinate at the same index in
 * a parallel array, and fills a bar-width column behind the clicked label. Nothing is drawn until
 * setLabels receives two non-null arrays, and the x array must be at least as long as the label
 * array. Background and text colors, font size, bar width and vertical alignment come from the
 * shared ActBarChartRenderer.
 */
package com.belvirel.Helper.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ActBarChartLabel extends View {
    private String[] mLabels;
    private int[] mXPoints;
    private Rect mRect;
    private Paint mPaint;
    private ActBarChartRenderer mRenderer;
    private int mIndexClicked;
    private int mIndexToday;
    private int mIndexAvg;
    private boolean mIsSetLabels = false;

    public enum ActLabelAlign{
        CENTER,
        BOTTOM
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
    }
    public ActBarChartLabel(Context context,int[] x,String[] labels,ActBarChartRenderer renderer){
        super(context);
        mLabels = labels;
        mXPoints = x;
        mRenderer = renderer;
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // -1 means no label is highlighted, and onDraw skips drawClicked in that case.
        mIndexClicked = -1;
        mIndexToday = -1;
        mIndexAvg = -1;

        setBackgroundColor(mRenderer.getmLabelSpaceColor());

    }
    @Override
    protected void onDraw(Canvas canvas){
        canvas.getClipBounds(mRect);
        if(mIsSetLabels){
            int top = mRect.top;
            int bottom = mRect.bottom;
            int left = mRect.left;
            int right = mRect.right;
            int width = mRect.width();
            int height = mRect.height();
            if (mIndexClicked != -1) {
                drawClicked(canvas, mIndexClicked, top, bottom, mRenderer.getmLabelSpaceClickedColor());
            }
            if(mRenderer.getmLabelAlignVertical() == ActLabelAlign.BOTTOM){
                drawStrings(canvas,height);
            }else{
                // CENTER puts the text baseline halfway between the label size and the height:
                // height 30 with size 11 gives y = 20. BOTTOM uses the full height as the
                // baseline.
                drawStrings(canvas,(mRenderer.getmLabelSize() + height)/2);
            }
        }
    }
    protected void drawClicked(Canvas canvas, int index, int top, int bottom, int color){
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        // The column is the renderer's bar width centered on the clicked x point; halving is
        // integer division, so width 35 gives 17 px on each side.
        canvas.drawRect(mXPoints[mIndexClicked] - mRenderer.getmBarWidth()/2,top,mXPoints[mIndexClicked] + mRenderer.getmBarWidth()/2,bottom,mPaint);
    }
    protected void drawBackground(Canvas canvas,int left,int bottom,int right,int top, int color){
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left,top,right,bottom,mPaint);
    }
    protected void drawStrings(Canvas canvas, int y){
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mRenderer.getmLabelSize());
        for(int i=0;i<mLabels.length;i++){
            // The clicked label gets its own text color; null entries are skipped but keep their
            // slot and x position.
            if(mIndexClicked == i){
                mPaint.setColor(mRenderer.getmLabelClickedColor());
            }else{
                mPaint.setColor(mRenderer.getmLabelColor());
            }
            if(mLabels[i]!=null){
                canvas.drawText(mLabels[i],mXPoints[i],y,mPaint);
            }
        }
    }
    public void setLabels(String[] labels,int[] xPoints){
        if(labels == null || xPoints == null)return;
        mLabels = labels;
        mXPoints = xPoints;
        mIsSetLabels = true;
        postInvalidate();
    }
    /**
     * Pass -1 to clear the highlight; any other value must be a valid index into the x points,
     * because drawClicked reads that slot.
     */
    public void setmIndexClicked(int index){
        mIndexClicked = index;
        postInvalidate();
    }
}
