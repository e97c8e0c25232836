/*
 * Shows one bar's number as centered text, with the text size read once from the renderer and the
 * color supplied by the caller. Zero or negative values show as empty text.
 */
package com.belvirel.Helper.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class ActBarChartValue extends TextView {
    private int mValue;
    private int mColor;
    private ActBarChartRenderer mRenderer;
    public ActBarChartValue(Context contexts,int value,ActBarChartRenderer renderer, int color){
        super(contexts);
        mValue = value;
        mRenderer = renderer;
        // COMPLEX_UNIT_PX uses the renderer value as raw pixels, with no scaled-pixel conversion.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, renderer.getmBarValuesSize());
        setTextColor(color);
        if(value <= 0){
            setText("");
        }else{
            setText(Integer.toString(value));
        }
        setGravity(Gravity.CENTER);
        // TEXT_ALIGNMENT_GRAVITY lets the CENTER gravity decide horizontal alignment.
        setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
    }
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
    }
    /**
     * Follows the same rule as the constructor: 0 gives "", and 42 gives "42".
     */
    void setValue(int value){
        if(value <= 0){
            setText("");
        }else{
            setText(Integer.toString(value));
        }
        postInvalidate();
    }
    void setSize(int size){
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        postInvalidate();
    }
    void setColor(int color){
        setTextColor(color);
        postInvalidate();
    }
}
