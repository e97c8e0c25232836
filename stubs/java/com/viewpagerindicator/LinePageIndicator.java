/*
 * Stand-in for com.viewpagerindicator.LinePageIndicator (ViewPagerIndicator library, no classes served by a
 * registry). Written for this project from its callers: one short line per ViewPager page, the current one in
 * the fill colour (see PageMarksView).
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class LinePageIndicator extends PageMarksView
{
    public LinePageIndicator(Context context)
    {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void drawMark(Canvas canvas, float cx, float cy, float spacing)
    {
        canvas.drawLine(cx - spacing * 0.35f, cy, cx + spacing * 0.35f, cy, mPaint);
    }
}
