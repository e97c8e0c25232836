/*
 * Draws a triangle pointing in mDirection inside the view's clip bounds. Three corners are chosen
 * per direction and the triangle is filled with mColor. The two sides meeting at the apex are then
 * stroked in mLineColor, and the base is left unoutlined.
 */
package com.belvirel.Helper.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class TriangleView extends BaseView {
	
	public enum Direction {
		UP,
		DOWN,
		RIGHT,
		LEFT
	}

	private Direction mDirection;

	private int mColor;
	
	private int mLineColor;

	public TriangleView(Context context, int color, int lineColor, Direction direction) {
		super(context);
		this.mDirection = direction;
		this.mColor = color;
		this.mLineColor = lineColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = canvas.getClipBounds();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(mColor);
		
		float x1=0;
		float y1=0;
		float x2=0;
		float y2=0;
		float x3=0;
		float y3=0;
		// Point 2 is always the apex, at the middle of the edge being pointed to. For example, UP
		// in a 40x20 area gives (0,20), (20,0), (40,20). Coordinates start at 0 rather than
		// rect.left, and a null direction throws at this switch.
		switch(this.mDirection){
		case UP:
			x1=0;
			y1=rect.height();
			x2=rect.width()/2f;
			y2=0;
			x3=rect.width();
			y3=rect.height();
			break;
		case DOWN:
			x1=rect.width();
			y1=0;
			x2=rect.width()/2f;
			y2=rect.height();
			x3=0;
			y3=0;
			break;
		case RIGHT:
			x1=0;
			y1=0;
			x2=rect.width();
			y2=rect.height()/2f;
			x3=0;
			y3=rect.height();
			break;
		case LEFT:
			x1=rect.width();
			y1=rect.height();
			x2=0;
			y2=rect.height()/2f;
			x3=rect.width();
			y3=0;
			break;
		}
		
		Path triangleLine = new Path();
		triangleLine.moveTo(x1, y1);
		triangleLine.lineTo(x2, y2);
        triangleLine.lineTo(x3, y3);
        triangleLine.lineTo(x1, y1);
		canvas.drawPath(triangleLine, paint);

		// Only the edges through the apex are lined; the edge from point 3 back to point 1 stays
		// fill-only.
		paint.setColor(mLineColor);
		canvas.drawLine(x1, y1, x2, y2, paint);
		canvas.drawLine(x2, y2, x3, y3,	paint);
	}

}
