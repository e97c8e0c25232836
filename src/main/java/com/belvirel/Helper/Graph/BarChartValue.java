/*
 * Shows the number for one bar as centered text, with its size and color read once from the
 * renderer at construction, so later renderer changes don't affect an existing view.
 */
package com.belvirel.Helper.Graph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This sub class is used to show the value of one bar.
 *
 */
@SuppressLint("AppCompatCustomView")
public class BarChartValue extends TextView {

    private int mValue;
    private BarChartRenderer mRenderer;

    public BarChartValue(Context contexts, int value, BarChartRenderer renderer) {
        super(contexts);

        this.mValue = value;
        this.mRenderer = renderer;

        // The renderer keeps this size in pixels (setMode converts from dp), so the pixel unit
        // stops a second scaling; its default of 0 yields no visible text.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, renderer.getmBarValuesSize());
        this.setTextColor(mRenderer.getmBarValuesColor());

        // A value of 0 shows empty text rather than "0".
        if(value == 0) {
            this.setText("");
        } else {
            this.setText(Integer.toString(value));
        }

        setGravity(Gravity.CENTER);
        // TEXT_ALIGNMENT_GRAVITY makes the alignment follow the CENTER gravity set just above.
        setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);

    }

    @Override
    protected void onDraw (Canvas canvas){
        super.onDraw(canvas);
    }




}
