// Stand-in for the AChartEngine charting library (see org.achartengine.model.XYSeries): the XY chart
// drawing that BarChart and the project's BelviRelBarChart inherit. draw() lays out the plot area and
// the axes, turns each series into screen points (x, y pairs) and calls drawSeries, drawChartValuesText
// and drawXLabels. Each x unit is one slot, so bars and labels fit between the first and last x.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class XYChart
{
    private static final int MARGIN = 20;

    protected XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer mRenderer;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer)
    {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint)
    {
        paint.setAntiAlias(true);
        int left = x + MARGIN;
        int right = x + width - MARGIN;
        int top = y + MARGIN;
        int bottom = y + height - MARGIN - (int) (mRenderer.getLabelsTextSize() * 2 + mRenderer.getXLabelsPadding());

        // Starting minY and maxY at 0 keeps zero inside the y range, so bars always rise or fall
        // from a zero axis; AChartEngine takes the range from the series values alone, or from
        // limits set on the renderer.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = 0;
        for (int i = 0; i < mDataset.getSeriesCount(); i++)
        {
            XYSeries series = mDataset.getSeriesAt(i);
            for (int k = 0; k < series.getItemCount(); k++)
            {
                minX = Math.min(minX, series.getX(k));
                maxX = Math.max(maxX, series.getX(k));
                if (!isNullValue(series.getY(k)))
                {
                    minY = Math.min(minY, series.getY(k));
                    maxY = Math.max(maxY, series.getY(k));
                }
            }
        }
        if (minX > maxX)
        {
            return;
        }
        // The + 1 gives each x value a whole slot: x from 1 to 3 over 300 pixels gives 100 pixels
        // each. AChartEngine divides by maxX - minX alone.
        double xPixelsPerUnit = (right - left) / (maxX - minX + 1);
        double yPixelsPerUnit = (bottom - top) / (maxY > minY ? maxY - minY : 1);
        float yAxisValue = (float) (bottom + minY * yPixelsPerUnit);

        paint.setColor(mRenderer.getYAxisColor());
        canvas.drawLine(left, top, left, bottom, paint);
        paint.setColor(mRenderer.getXAxisColor());
        canvas.drawLine(left, yAxisValue, right, yAxisValue, paint);

        for (int i = 0; i < mDataset.getSeriesCount(); i++)
        {
            XYSeries series = mDataset.getSeriesAt(i);
            XYSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(i);
            List<Float> points = new ArrayList<>();
            for (int k = 0; k < series.getItemCount(); k++)
            {
                double value = isNullValue(series.getY(k)) ? 0 : series.getY(k);
                points.add((float) (left + (series.getX(k) - minX) * xPixelsPerUnit));
                points.add((float) (bottom - (value - minY) * yPixelsPerUnit));
            }
            if (points.isEmpty())
            {
                continue;
            }
            drawSeries(canvas, paint, points, seriesRenderer, yAxisValue, i, 0);
            if (seriesRenderer.isDisplayChartValues())
            {
                paint.setTextSize(seriesRenderer.getChartValuesTextSize());
                drawChartValuesText(canvas, series, seriesRenderer, paint, points, i, 0);
            }
        }

        List<Double> xLabels = new ArrayList<>();
        // One label for each whole step from minX, centred in its slot; AChartEngine instead picks
        // rounded values, about as many as the renderer's label count asks for.
        for (double label = minX; label <= maxX; label++)
        {
            xLabels.add(label);
        }
        drawXLabels(xLabels, new Double[0], canvas, paint, left, top, bottom, xPixelsPerUnit, minX, maxX);
    }

    public abstract void drawSeries(Canvas canvas, Paint paint, List<Float> points, XYSeriesRenderer seriesRenderer,
                                    float yAxisValue, int seriesIndex, int startIndex);

    protected void drawChartValuesText(Canvas canvas, XYSeries series, XYSeriesRenderer renderer, Paint paint,
                                       List<Float> points, int seriesIndex, int startIndex)
    {
        for (int i = 0; i < points.size(); i += 2)
        {
            double value = series.getY(startIndex + i / 2);
            if (!isNullValue(value))
            {
                drawText(canvas, getLabel(renderer.getChartValuesFormat(), value), points.get(i),
                        points.get(i + 1) - renderer.getChartValuesSpacing(), paint, 0);
            }
        }
    }

    protected void drawXLabels(List<Double> xLabels, Double[] xTextLabelLocations, Canvas canvas, Paint paint,
                               int left, int top, int bottom, double xPixelsPerUnit, double minX, double maxX)
    {
        if (!mRenderer.isShowLabels())
        {
            return;
        }
        paint.setColor(mRenderer.getXLabelsColor());
        paint.setTextSize(mRenderer.getLabelsTextSize());
        paint.setTextAlign(mRenderer.getXLabelsAlign());
        for (double label : xLabels)
        {
            float xLabel = (float) (left + xPixelsPerUnit * (label - minX) + xPixelsPerUnit / 2);
            drawText(canvas, getLabel(null, label), xLabel,
                    bottom + mRenderer.getLabelsTextSize() * 4 / 3 + mRenderer.getXLabelsPadding(), paint,
                    mRenderer.getXLabelsAngle());
        }
    }

    /** Draws text at (x, y), turned by angle degrees around that point. */
    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, float angle)
    {
        if (angle != 0)
        {
            canvas.save();
            canvas.rotate(angle, x, y);
            canvas.drawText(text, x, y, paint);
            canvas.restore();
        }
        else
        {
            canvas.drawText(text, x, y, paint);
        }
    }

    /** The value through the format if one is given; else a whole number without decimals. */
    protected String getLabel(NumberFormat format, double label)
    {
        if (format != null)
        {
            return format.format(label);
        }
        return label == Math.rint(label) ? Long.toString((long) label) : Double.toString(label);
    }

    protected boolean isNullValue(double value)
    {
        return Double.isNaN(value);
    }
}
