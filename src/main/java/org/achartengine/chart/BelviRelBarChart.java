/*
 * Turns the flat list of screen x,y pairs that BarChart passes to drawSeries into role-colored
 * bars: an average bar from the eighth pair, a today bar from the seventh in VALUED mode, and
 * ordinary bars split at the average height. Each draw ends with a thin x-axis line. Colors and
 * Mode come from the BelviRelRenderer given at construction. X labels show one fixed text, and
 * value labels sit above non-negative points and below negative ones.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BelviRelRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A bar chart that draws its bars from the colors and Mode in BelviRelRenderer; the constructor
 * only accepts that renderer type.
 */
public class BelviRelBarChart extends BarChart {
    public BelviRelBarChart(XYMultipleSeriesDataset dataset, BelviRelRenderer renderer) {
        super(dataset, renderer, Type.DEFAULT);
    }

    /**
     * points needs at least 16 floats (8 x,y pairs) or the fixed reads below throw; the loops are
     * laid out for exactly 16, where the average pair is also the last.
     */
    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex) {

        // The cast holds because the constructor only accepts a BelviRelRenderer.
        BelviRelRenderer frenderer = (BelviRelRenderer)this.mRenderer;

        // 그리기 모드는 BelviRelRenderer에 설정된 값을 사용한다.
        Mode mode = ((BelviRelRenderer)this.mRenderer).getmMode();

        int seriesNr = this.mDataset.getSeriesCount();
        int length = points.size();


        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.FILL);
        float halfDiffX = getHalfDiffX(points, length, seriesNr);
        float halfXPoint = 0;


        float todayY = points.get(15);
        float todayX = points.get(14);
        // The average point is copied here because the VALUED branch reuses todayX and todayY for
        // the seventh pair.
        float avgX = todayX;
        float avgY = todayY;
        int div = length;

        // halfXPoint is the mean gap between pairs and shifts every bar right: with 16 floats, x0
        // = 100 and x7 = 800, div is 14 and halfXPoint is 700 / 14 = 50.
        if(length > 2)
            div = length - 2;
        // 전체 - 금일을 뺀 나머지를 기준으로 x축 시작 위치를 결정한다.
        halfXPoint = (points.get(length - 2) - points.get(0)) / div;

        paint.setColor(frenderer.getmSeriesColorAverage());
        drawBar(canvas, avgX + halfXPoint, yAxisValue, avgX + halfXPoint, avgY, halfDiffX, seriesNr, seriesIndex, paint);

        // 모드 판단해서 VALUED 모드이면 위를 그리도록하고, DEFAULT면 하루 날려서 그린다.
        if(mode == Mode.VALUED){
            todayX = points.get(12);
            todayY = points.get(13);
            paint.setColor(frenderer.getmSeriesColorToday());
            drawBar(canvas, todayX + halfXPoint, yAxisValue, todayX + halfXPoint, todayY, halfDiffX, seriesNr, seriesIndex, paint);

            // The bound length - 4 stops before pairs 6 and 7, which get their own bars; with 16
            // floats i runs 0, 2, ..., 10.
            for (int i = 0; i < length - 4; i += 2) {
                float x = points.get(i);
                float y = points.get(i + 1);

                paint.setColor(frenderer.getmSeriesColor()); //bar color

                // On the Android canvas y grows downward, so avgY < y means the point lies below
                // the average: one plain bar. Otherwise a plain bar rises to the average height
                // and an over-average segment runs from avgY to y.
                if(avgY < y) {
                    drawBar(canvas, x + halfXPoint, yAxisValue, x + halfXPoint, y, halfDiffX, seriesNr, seriesIndex, paint);
                }else{
                    drawBar(canvas, x + halfXPoint, yAxisValue, x + halfXPoint, avgY, halfDiffX, seriesNr, seriesIndex, paint);

                    paint.setColor(frenderer.getmSeriesColorOverAvg()); //over avg bar color
                    drawBar(canvas, x + halfXPoint, avgY, x + halfXPoint, y, halfDiffX, seriesNr, seriesIndex, paint);
                }
            }
        }else{
            // The bound length - 2 draws pair 6 as an ordinary bar, so no today bar appears in
            // this mode.
            for (int i = 0; i < length - 2; i += 2) {
                float x = points.get(i);
                float y = points.get(i + 1);

                paint.setColor(frenderer.getmSeriesColor()); //bar color

                if(avgY < y) {
                    drawBar(canvas, x + halfXPoint, yAxisValue, x + halfXPoint, y, halfDiffX, seriesNr, seriesIndex, paint);
                }else{
                    drawBar(canvas, x + halfXPoint, yAxisValue, x + halfXPoint, avgY, halfDiffX, seriesNr, seriesIndex, paint);

                    paint.setColor(frenderer.getmSeriesColorOverAvg()); //over avg bar color
                    drawBar(canvas, x + halfXPoint, avgY, x + halfXPoint, y, halfDiffX, seriesNr, seriesIndex, paint);
                }
            }
        }

        //X축 선을 여기서 그려준다.
        float tmp = (avgX + (halfDiffX*2) - points.get(0))/100;

        // The axis line runs from the first x to the right edge of the average bar, widened by 1%
        // of that span on each side: x0 = 100, avgX = 800 and halfDiffX = 20 give tmp = 7.4 and a
        // line from 92.6 to 847.4.
        float dummyStartX = points.get(0) - tmp;
        float dummyEndX = avgX + (halfDiffX*2) + tmp;
        paint.setColor(frenderer.getXStrokeColor());
        canvas.drawLine(dummyStartX, yAxisValue, dummyEndX, yAxisValue, paint);

        // The series color is put back on the shared Paint once drawing ends.
        paint.setColor(seriesRenderer.getColor());


    }

    @Override
    protected void drawXLabels(List<Double> xLabels, Double[] xTextLabelLocations, Canvas canvas, Paint paint, int left, int top,
                               int bottom, double xPixelsPerUnit, double minX, double maxX) {
        paint.setColor(Color.parseColor("#000000"));
        paint.setTextSize(this.mRenderer.getLabelsTextSize());
        paint.setTextAlign(this.mRenderer.getXLabelsAlign());

        int length = xLabels.size();
        boolean showLabels = this.mRenderer.isShowLabels();
        // The bound length - 1 skips the last label. Each position is centred in its unit: left
        // 40, xPixelsPerUnit 100, minX 1 and label 3 give 40 + 200 + 50 = 290.
        for (int i = 0; i < length - 1; i++) {
            double label = xLabels.get(i);
            float xLabel = (float)(left + xPixelsPerUnit * (label - minX) + xPixelsPerUnit / 2);
            if (showLabels) {
                paint.setColor(this.mRenderer.getXLabelsColor());

                //XLabel 값 대신 고정된 요일 텍스트를 보여준다.
                drawText(canvas, "MON", xLabel, bottom + mRenderer.getLabelsTextSize() * 4 / 3 + mRenderer.getXLabelsPadding(), paint,
                        this.mRenderer.getXLabelsAngle());
            }
        }

    }

    @Override
    protected void drawChartValuesText(Canvas canvas, XYSeries series, XYSeriesRenderer renderer, Paint paint, List<Float> points,
                                       int seriesIndex, int startIndex) {
        int seriesNr = this.mDataset.getSeriesCount();
        int length = points.size();
        float halfDiffX = getHalfDiffX(points, length, seriesNr);
        for (int i = 0; i < length; i += 2) {
            // Pair i maps to series index startIndex + i / 2, so the value read matches the point
            // being labelled.
            int index = startIndex + i / 2;

            double value = series.getY(index);
            if (!isNullValue(value)) {
                float x = points.get(i);
                // Non-negative values are written above the point by the spacing; negative ones go
                // below it by text size plus spacing minus 3 pixels.
                if (value >= 0) {
                    drawText(canvas, getLabel(renderer.getChartValuesFormat(), value), x + halfDiffX, points.get(i + 1)
                            - renderer.getChartValuesSpacing(), paint, 0);
                } else {
                    drawText(canvas, getLabel(renderer.getChartValuesFormat(), value), x + halfDiffX, points.get(i + 1)
                            + renderer.getChartValuesTextSize() + (renderer.getChartValuesSpacing()) - 3, paint, 0);
                }
            }
        }
    }

    /**
     * VALUED adds a separate today bar from pair 6. DEFAULT, which also applies when no Mode is
     * set, draws that pair as a plain bar.
     */
    public enum Mode {
        DEFAULT,VALUED
    }
}
