/*
 * Stand-in for part of the ViewPagerIndicator library (com.viewpagerindicator), which no registry serves as
 * classes. Written for this project from its callers: the common part of LinePageIndicator and
 * CirclePageIndicator. It follows a ViewPager and draws one mark per page in a centred row, the mark of the
 * current page in the fill colour and the others in a pale grey.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

abstract class PageMarksView extends View
{
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mFillColor = Color.WHITE;
    private int mPageColor = 0xFFBBBBBB;
    private ViewPager mViewPager;

    PageMarksView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Draws one mark centred on (cx, cy) with the given spacing between mark centres.
     */
    protected abstract void drawMark(Canvas canvas, float cx, float cy, float spacing);

    public void setViewPager(ViewPager viewPager)
    {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                invalidate();
            }
        });
        invalidate();
    }

    public void setFillColor(int fillColor)
    {
        mFillColor = fillColor;
        invalidate();
    }

    private int getPageCount()
    {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    private int getCurrentPage()
    {
        return mViewPager == null ? 0 : mViewPager.getCurrentItem();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0)
            return;
        float spacing = Math.min(getHeight() * 3f, (float) getWidth() / count);
        float left = (getWidth() - spacing * count) / 2f;
        for (int i = 0; i < count; i++)
        {
            mPaint.setColor(i == getCurrentPage() ? mFillColor : mPageColor);
            drawMark(canvas, left + spacing * (i + 0.5f), getHeight() / 2f, spacing);
        }
    }
}
