// Stand-in for the AChartEngine charting library (see org.achartengine.model.XYSeries): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import java.text.NumberFormat;

public class XYSeriesRenderer
{
    private int color = Color.BLUE;
    private boolean displayChartValues;
    /**
     * No setter here, unlike AChartEngine, so this stays null and getLabel's default form is used.
     */
    private NumberFormat chartValuesFormat;
    private float chartValuesSpacing = 5;
    private float chartValuesTextSize = 10;

    public int getColor()
    {
        return color;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public boolean isDisplayChartValues()
    {
        return displayChartValues;
    }

    public void setDisplayChartValues(boolean display)
    {
        displayChartValues = display;
    }

    public NumberFormat getChartValuesFormat()
    {
        return chartValuesFormat;
    }

    public float getChartValuesSpacing()
    {
        return chartValuesSpacing;
    }

    public float getChartValuesTextSize()
    {
        return chartValuesTextSize;
    }
}
