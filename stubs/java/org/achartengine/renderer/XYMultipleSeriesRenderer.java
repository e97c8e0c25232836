// Stand-in for the AChartEngine charting library (see org.achartengine.model.XYSeries): how a chart,
// its axes and labels are drawn, and one XYSeriesRenderer per series.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer
{
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private int xAxisColor = Color.LTGRAY;
    private int yAxisColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private boolean showLabels = true;
    /**
     * Text size, padding, angle and alignment have no setters in this stub, unlike AChartEngine,
     * so they keep these starting values.
     */
    private float labelsTextSize = 10;
    private float xLabelsPadding = 0;
    private float xLabelsAngle = 0;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;

    public void addSeriesRenderer(XYSeriesRenderer renderer)
    {
        seriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index)
    {
        return seriesRenderers.get(index);
    }

    public int getXAxisColor()
    {
        return xAxisColor;
    }

    public void setXAxisColor(int color)
    {
        xAxisColor = color;
    }

    public int getYAxisColor()
    {
        return yAxisColor;
    }

    public void setYAxisColor(int color)
    {
        yAxisColor = color;
    }

    public int getXLabelsColor()
    {
        return xLabelsColor;
    }

    public void setXLabelsColor(int color)
    {
        xLabelsColor = color;
    }

    public boolean isShowLabels()
    {
        return showLabels;
    }

    public void setShowLabels(boolean showLabels)
    {
        this.showLabels = showLabels;
    }

    public float getLabelsTextSize()
    {
        return labelsTextSize;
    }

    public float getXLabelsPadding()
    {
        return xLabelsPadding;
    }

    public float getXLabelsAngle()
    {
        return xLabelsAngle;
    }

    public Paint.Align getXLabelsAlign()
    {
        return xLabelsAlign;
    }
}
