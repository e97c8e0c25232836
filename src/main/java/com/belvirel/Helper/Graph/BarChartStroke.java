package com.belvirel.Helper.Graph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Bar chart stroke used to draw the x axis line at the bottom of the view
 * with the color and height taken from the renderer.
 *
 */
@SuppressLint("ViewConstructor")
public class BarChartStroke extends View {

    private BarChartRenderer mRenderer;

    /**
     * Constructor
     *
     * @param context This is the context of the application
     * @param renderer Provides the color and height of the stroke.
     */
    BarChartStroke(Context context, BarChartRenderer renderer) {
        super(context);

        mRenderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line follows the current clip rectangle rather than the view's own size, so it
        // always spans exactly the area being drawn.
        Rect clipBounds = new Rect();
        canvas.getClipBounds(clipBounds);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The stroke width is centered on the line drawn at the bottom edge, so about half of it
        // falls outside and is clipped. A height of 4 px shows roughly 2 px.
        paint.setStrokeWidth(mRenderer.getmAxisXStrokeHeight());
        paint.setColor(mRenderer.getmAxisXStrokeColor());
        // A new Paint is built on every draw, so changes to the renderer's stroke color or height
        // appear at the next redraw.
        canvas.drawLine(clipBounds.left, clipBounds.bottom, clipBounds.right, clipBounds.bottom, paint);

    }
}
