/*
 * Draws a horizontal axis line along the bottom edge of the view's clip bounds, taking its width
 * and color from the shared ActBarChartRenderer on each draw.
 */
package com.belvirel.Helper.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ActBarChartStroke extends View {



    private ActBarChartRenderer mRenderer;

    ActBarChartStroke(Context context, ActBarChartRenderer renderer) {
        super(context);
        mRenderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = new Rect();
        canvas.getClipBounds(r);
        Paint p = new Paint();


        p.setAntiAlias(true);

        p.setStrokeWidth(mRenderer.getmAxisXStrokeHeight());
        p.setColor(mRenderer.getmAxisXStrokeColor());
        // The stroke is centered on the bottom edge, so only part of its width lies inside the
        // view.
        canvas.drawLine(r.left, r.bottom, r.right, r.bottom, p);
    }
}
