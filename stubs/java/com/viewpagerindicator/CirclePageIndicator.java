/*
 * Stand-in for com.viewpagerindicator.CirclePageIndicator (ViewPagerIndicator library, no classes served by a
 * registry). Written for this project from its callers: one dot per ViewPager page, the current one in the
 * fill colour set by setFillColor (see PageMarksView).
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class CirclePageIndicator extends PageMarksView
{
    public CirclePageIndicator(Context context)
    {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void drawMark(Canvas canvas, float cx, float cy, float spacing)
    {
        canvas.drawCircle(cx, cy, Math.min(spacing * 0.25f, getHeight() / 2f), mPaint);
    }
}
