/*
 * Paints one vertical bar filling the view's clip bounds, its height scaled from mValue against
 * mMax and split at mGoal into a lower and an upper segment. Colors and the click permission come
 * from the shared ActBarChartRenderer at draw time. AVERAGE, TODAY and GOALED draw the whole bar
 * in one color, while DEFAULT draws two segments, in clicked colors when the renderer allows bar
 * clicks and setClicked(true) was called. Setters only store values, so the caller must invalidate
 * the view to see a change.
 */
package com.belvirel.Helper.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

public class ActBar extends View {
    private Paint mPaint;
    private int mValue;
    private int mMax;
    private int mGoal;
    private Rect mRect;
    private ActBarChartRenderer mRenderer;
    private ActBarMode mBarMode = ActBarMode.DEFAULT;
    private boolean mClicked = false;
    public enum ActBarMode {
        DEFAULT,
        AVERAGE,
        TODAY,
        GOALED
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
    }
    public ActBar(Context context,int value,int max,int goal,ActBarChartRenderer renderer){
        super(context);
        mValue = value;
        mMax = max;
        mGoal = goal;
        mRenderer = renderer;
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }
    @Override
    protected void onDraw(Canvas canvas){
        canvas.getClipBounds(mRect);
        int top = mRect.top;
        int bottom = mRect.bottom;
        int left = mRect.left;
        int right = mRect.right;
        int width = mRect.width();
        int height = mRect.height();
        // Both ends start at the bottom edge, so a max of 0 or a value of 0 or less draws nothing
        // visible.
        int yClickedEnd = bottom;
        int yOverEnd = bottom;

        if(mMax != 0 && mValue > 0){
            // For example, height 200, value 150 and max 300 give 100 px; a value above max gives
            // more than the height and the excess is clipped at the top.
            int standard = height * mValue / mMax;
            if(mValue < mGoal){
                yClickedEnd = bottom - standard;
                yOverEnd = yClickedEnd;
            }else{
                // The goal uses the same pixels per unit: goal 100 gives bottom - 100*100/150 =
                // bottom - 66, leaving 34 px above it for the over segment.
                yClickedEnd = bottom - mGoal * standard/mValue;
                yOverEnd = bottom - standard;
            }
        }

        if(mBarMode == ActBarMode.AVERAGE){
            drawBar(canvas,left,bottom,right,yOverEnd,mRenderer.getmBarColorAverage());
        }else if(mBarMode == ActBarMode.TODAY){
            drawBar(canvas,left,bottom,right,yOverEnd,mRenderer.getmBarColorToday());
        }else if(mBarMode == ActBarMode.GOALED){
            drawBar(canvas,left,bottom,right,yOverEnd,mRenderer.getmBarColorGoal());
        }else if(mRenderer.isBarClickAble()){
            if(mClicked){
                drawBar(canvas, left, bottom, right, yClickedEnd, mRenderer.getmBarColorClicked());
                drawBar(canvas, left, yClickedEnd, right, yOverEnd, mRenderer.getmBarColorOverClicked());
            }else{
                drawBar(canvas, left, bottom, right, yClickedEnd, mRenderer.getmBarColor());
                drawBar(canvas, left, yClickedEnd, right, yOverEnd, mRenderer.getmBarColorOver());
            }

        }else{
            drawBar(canvas, left, bottom, right, yClickedEnd, mRenderer.getmBarColor());
            drawBar(canvas, left, yClickedEnd, right, yOverEnd, mRenderer.getmBarColorOver());
        }
    }
    /**
     * Takes bottom before top, unlike Canvas.drawRect; equal ends give an empty rectangle, as
     * happens for the upper segment when value is below goal.
     */
    protected void drawBar(Canvas canvas,int left,int bottom,int right,int top, int color){
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left,top,right,bottom,mPaint);
    }
    public void setClicked(boolean clicked){

        Log.d("haha", "Clicked:true val:"+mValue);
        mClicked = clicked;
    }
    public void setBarMode(ActBarMode mode){
        mBarMode = mode;
    }
    public void setmValue(int value){
        mValue = value;
    }
    public void setmMax(int max){
        mMax = max;
    }
    public void setmGoal(int goal){
        mGoal = goal;
    }
    public int getmValue(){
        return mValue;
    }
    public int getmMax(){
        return mMax;
    }
    public int getmGoal(){
        return mGoal;
    }
    public boolean getClicked(){
        return mClicked;
    }
}
