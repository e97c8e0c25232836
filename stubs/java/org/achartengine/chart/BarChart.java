// Stand-in for the AChartEngine charting library (see XYChart): a bar chart whose series' bars stand
// side by side in the middle of each x slot (the x points are the slots' left edges).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

public class BarChart extends XYChart
{
    public enum Type
    {
        DEFAULT
    }

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type)
    {
        super(dataset, renderer);
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, XYSeriesRenderer seriesRenderer,
                           float yAxisValue, int seriesIndex, int startIndex)
    {
        int seriesNr = mDataset.getSeriesCount();
        float halfSlot = slotWidth(points, points.size()) / 2;
        float halfDiffX = getHalfDiffX(points, points.size(), seriesNr);
        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < points.size(); i += 2)
        {
            float x = points.get(i) + halfSlot;
            drawBar(canvas, x, yAxisValue, x, points.get(i + 1), halfDiffX, seriesNr, seriesIndex, paint);
        }
    }

    /** Half the width of one bar: the series share 70% of the slot between two x values (20 px for a lone value). */
    protected float getHalfDiffX(List<Float> points, int length, int seriesNr)
    {
        return slotWidth(points, length) * 0.35f / seriesNr;
    }

    private static float slotWidth(List<Float> points, int length)
    {
        int pairs = length / 2;
        return pairs > 1 ? (points.get(length - 2) - points.get(0)) / (pairs - 1) : 20;
    }

    /** Draws the bar of series seriesIndex in the slot centred on xMin, from yMin to yMax. */
    protected void drawBar(Canvas canvas, float xMin, float yMin, float xMax, float yMax, float halfDiffX,
                           int seriesNr, int seriesIndex, Paint paint)
    {
        float startX = xMin - halfDiffX * seriesNr + seriesIndex * 2 * halfDiffX;
        float endX = xMax - halfDiffX * seriesNr + (seriesIndex + 1) * 2 * halfDiffX;
        canvas.drawRect(startX, Math.min(yMin, yMax), endX, Math.max(yMin, yMax), paint);
    }
}
