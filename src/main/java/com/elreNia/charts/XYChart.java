package com.elreNia.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.elreNia.MobileCounter;
import com.elreNia.RootControler;
import com.elreNia.util.ResolutionUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An XY chart laid out from its XYMultipleSeriesRenderer: the chart title at the top, y labels
 * and the y title on the left, x labels (the renderer's text labels when it has any) and the x
 * title below the plot, the legend at the bottom, and the grid and axes inside the plot. Each
 * series' values are mapped to screen points against the axis minimum and maximum and handed to
 * drawSeries; drawChartValuesText then prints the values when the renderer displays them.
 * draw lays out the full chart; drawPreview and drawWidget leave out the axis titles and the
 * legend, and drawWidget the chart title as well.
 */
public abstract class XYChart extends AbstractChart {

    private static final int GRID_COLOR = Color.rgb(210, 210, 210);

    private enum Mode {FULL, PREVIEW, WIDGET}

    protected XYMultipleSeriesDataset mDataset;

    protected XYMultipleSeriesRenderer mRenderer;

    public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    /**
     * Draws one series. points holds the screen x,y pairs of the series items in item order, and
     * yAxisValue is the screen y of the value 0 (or of the nearest axis bound when 0 lies outside
     * the y range).
     */
    public abstract void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer,
                                    float yAxisValue, int seriesIndex);

    /**
     * Prints the values of one series at its points. The paint comes centre-aligned in the labels
     * colour and text size.
     */
    protected abstract void drawChartValuesText(Canvas canvas, XYSeries series, Paint paint, float[] points,
                                                int seriesIndex);

    /**
     * The full chart between the left edge x, the top edge y, the right edge width and the bottom
     * edge height.
     */
    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height) {
        drawChart(canvas, MobileCounter.getInstance().getApplicationContext(), x, y, width, height, Mode.FULL);
    }

    /**
     * An overview tile between the left edge x and the right edge width, height pixels tall from
     * y.
     */
    @Override
    public void drawPreview(Canvas canvas, int x, int y, int width, int height) {
        drawChart(canvas, MobileCounter.getInstance().getApplicationContext(), x, y, width, y + height, Mode.PREVIEW);
    }

    /**
     * Plot, labels and bars only, between the left edge x and the right edge width, height pixels
     * tall from y.
     */
    @Override
    public void drawWidget(Context context, Canvas canvas, int x, int y, int width, int height) {
        drawChart(canvas, context, x, y, width, y + height, Mode.WIDGET);
    }

    private void drawChart(Canvas canvas, Context context, int left, int top, int right, int bottom, Mode mode) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        RootControler.reloadFont(context, paint);

        drawBackground(mRenderer, canvas, left, top, right, bottom, paint);

        float labelSize = ResolutionUtils.getCalculatedFontSize(mode == Mode.FULL ? 12 : 10, context);
        float titleSize;
        if (mode != Mode.FULL)
            titleSize = ResolutionUtils.getCalculatedFontSize(12, context);
        else if (ResolutionUtils.getScaledHeight(context) < 1)
            titleSize = 13;
        else
            titleSize = ResolutionUtils.getCalculatedFontSize(16, context);
        float gap = ResolutionUtils.convertDipToPixels(4, context);

        boolean full = mode == Mode.FULL;
        boolean showLabels = mRenderer.isShowLabels();
        String chartTitle = mRenderer.getChartTitle();
        boolean showTitle = mode != Mode.WIDGET && chartTitle != null && chartTitle.length() > 0;
        String xTitle = mRenderer.getXTitle();
        boolean showXTitle = full && xTitle != null && xTitle.length() > 0;
        String yTitle = mRenderer.getYTitle();
        boolean showYTitle = full && yTitle != null && yTitle.length() > 0;

        double[] range = getRange();
        double minX = range[0];
        double maxX = range[1];
        double minY = range[2];
        double maxY = range[3];
        List<Double> yTicks = getLabels(minY, maxY, mRenderer.getYLabels());
        List<Double> xTicks = getLabels(minX, maxX, mRenderer.getXLabels());

        paint.setTextSize(labelSize);
        float yLabelsSpace = gap;
        if (showLabels) {
            float widest = 0;
            for (double tick : yTicks)
                widest = Math.max(widest, paint.measureText(getLabel(tick)));
            yLabelsSpace = widest + 2 * gap;
        }

        int seriesCount = Math.min(mDataset.getSeriesCount(), mRenderer.getSeriesRendererCount());
        String[] titles = new String[seriesCount];
        for (int i = 0; i < seriesCount; i++)
            titles[i] = mDataset.getSeriesAt(i).getTitle();
        int legendSpace = 0;
        if (full && seriesCount > 0)
            legendSpace = Math.round(getLegendRows(titles, left + gap, right, paint) * getLegendRowHeight(paint) + gap);

        float plotLeft = left + (showYTitle ? labelSize + 2 * gap : 0) + yLabelsSpace;
        float plotRight = right - 2 * gap;
        float plotTop = top + (showTitle ? titleSize + 2 * gap : gap) + labelSize / 2;
        float plotBottom = bottom - legendSpace - (showXTitle ? labelSize + gap : 0)
                - (showLabels ? labelSize + 2 * gap : gap);

        if (plotRight - plotLeft >= 1 && plotBottom - plotTop >= 1) {

            float yAxisValue = toScreenY(Math.max(minY, Math.min(0, maxY)), minY, maxY, plotTop, plotBottom);

            if (mRenderer.isShowGrid()) {
                paint.setColor(GRID_COLOR);
                paint.setStrokeWidth(1);
                for (double tick : yTicks) {
                    float y = toScreenY(tick, minY, maxY, plotTop, plotBottom);
                    canvas.drawLine(plotLeft, y, plotRight, y, paint);
                }
                for (double tick : xTicks) {
                    float x = toScreenX(tick, minX, maxX, plotLeft, plotRight);
                    canvas.drawLine(x, plotTop, x, plotBottom, paint);
                }
            }

            if (mRenderer.isShowAxes()) {
                paint.setColor(mRenderer.getAxesColor());
                paint.setStrokeWidth(2);
                canvas.drawLine(plotLeft, plotTop, plotLeft, plotBottom, paint);
                canvas.drawLine(plotLeft, yAxisValue, plotRight, yAxisValue, paint);
                paint.setStrokeWidth(1);
            }

            if (showLabels) {
                paint.setColor(mRenderer.getLabelsColor());
                paint.setTextSize(labelSize);
                paint.setTextAlign(Paint.Align.RIGHT);
                for (double tick : yTicks)
                    drawText(canvas, getLabel(tick), plotLeft - gap,
                            toScreenY(tick, minY, maxY, plotTop, plotBottom) + labelSize / 3, paint, 0);

                paint.setTextAlign(Paint.Align.CENTER);
                float labelY = plotBottom + gap + labelSize;
                Map<Double, String> textLabels = mRenderer.getXTextLabels();
                if (textLabels.isEmpty()) {
                    for (double tick : xTicks)
                        drawText(canvas, getLabel(tick), toScreenX(tick, minX, maxX, plotLeft, plotRight), labelY,
                                paint, 0);
                } else {
                    // Text labels wider than the room between neighbouring labelled positions
                    // are drawn smaller, so that they do not run into each other.
                    float room = Float.MAX_VALUE;
                    float widest = 0;
                    float previous = Float.NaN;
                    for (Map.Entry<Double, String> label : textLabels.entrySet()) {
                        double x = label.getKey();
                        if (x < minX || x > maxX)
                            continue;
                        float screenX = toScreenX(x, minX, maxX, plotLeft, plotRight);
                        if (!Float.isNaN(previous))
                            room = Math.min(room, screenX - previous);
                        previous = screenX;
                        widest = Math.max(widest, paint.measureText(label.getValue()));
                    }
                    if (widest > room - gap)
                        paint.setTextSize(labelSize * Math.max(room - gap, 1) / widest);
                    for (Map.Entry<Double, String> label : textLabels.entrySet()) {
                        double x = label.getKey();
                        if (x >= minX && x <= maxX)
                            drawText(canvas, label.getValue(), toScreenX(x, minX, maxX, plotLeft, plotRight), labelY,
                                    paint, 0);
                    }
                }
            }

            float[][] points = new float[seriesCount][];
            for (int i = 0; i < seriesCount; i++) {
                points[i] = toScreenPoints(mDataset.getSeriesAt(i), minX, maxX, minY, maxY, plotLeft, plotTop,
                        plotRight, plotBottom);
                if (points[i].length > 0)
                    drawSeries(canvas, paint, points[i], mRenderer.getSeriesRendererAt(i), yAxisValue, i);
            }

            if (mRenderer.isDisplayChartValues()) {
                for (int i = 0; i < seriesCount; i++) {
                    if (points[i].length == 0)
                        continue;
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(labelSize);
                    paint.setColor(mRenderer.getLabelsColor());
                    paint.setStyle(Paint.Style.FILL);
                    drawChartValuesText(canvas, mDataset.getSeriesAt(i), paint, points[i], i);
                }
            }

            paint.setColor(mRenderer.getLabelsColor());
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            if (showXTitle) {
                paint.setTextSize(labelSize);
                drawText(canvas, xTitle, (plotLeft + plotRight) / 2,
                        plotBottom + (showLabels ? labelSize + 2 * gap : gap) + labelSize, paint, 0);
            }
            if (showYTitle) {
                paint.setTextSize(labelSize);
                // Turned to read upwards; its glyphs then lie left of the anchor.
                drawText(canvas, yTitle, left + gap + labelSize, (plotTop + plotBottom) / 2, paint, -90);
            }
        }

        if (showTitle) {
            paint.setColor(mRenderer.getLabelsColor());
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(titleSize);
            drawText(canvas, chartTitle, (left + right) / 2f, top + gap + titleSize, paint, 0);
        }

        if (legendSpace > 0) {
            paint.setTextSize(labelSize);
            drawLegend(canvas, mRenderer, titles, Math.round(left + gap), right, top, right, Math.round(bottom - gap),
                    legendSpace, paint);
        }
    }

    /**
     * Maps each item of the series to a screen point: x from minX at left to maxX at right, y from
     * minY at bottom to maxY at top. The result holds the x,y pairs in item order, so item i is at
     * indices 2i and 2i+1. Values outside the range map outside the rectangle.
     */
    protected float[] toScreenPoints(XYSeries series, double minX, double maxX, double minY, double maxY,
                                     float left, float top, float right, float bottom) {
        int count = series.getItemCount();
        float[] points = new float[count * 2];
        for (int i = 0; i < count; i++) {
            points[2 * i] = toScreenX(series.getX(i), minX, maxX, left, right);
            points[2 * i + 1] = toScreenY(series.getY(i), minY, maxY, top, bottom);
        }
        return points;
    }

    private float toScreenX(double x, double minX, double maxX, float left, float right) {
        return (float) (left + (x - minX) * (right - left) / (maxX - minX));
    }

    private float toScreenY(double y, double minY, double maxY, float top, float bottom) {
        return (float) (bottom - (y - minY) * (bottom - top) / (maxY - minY));
    }

    /**
     * minX, maxX, minY, maxY: the renderer's axis bounds, each one not set taken from the data
     * (0 to 1 without data). A range that is empty or reversed gets a maximum of minimum + 1.
     */
    protected double[] getRange() {
        double dataMinX = Double.NaN;
        double dataMaxX = Double.NaN;
        double dataMinY = Double.NaN;
        double dataMaxY = Double.NaN;
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                dataMinX = minOf(dataMinX, series.getX(i));
                dataMaxX = maxOf(dataMaxX, series.getX(i));
                dataMinY = minOf(dataMinY, series.getY(i));
                dataMaxY = maxOf(dataMaxY, series.getY(i));
            }
        }
        double minX = pick(mRenderer.getXAxisMin(), dataMinX, 0);
        double maxX = pick(mRenderer.getXAxisMax(), dataMaxX, 1);
        double minY = pick(mRenderer.getYAxisMin(), dataMinY, 0);
        double maxY = pick(mRenderer.getYAxisMax(), dataMaxY, 1);
        if (!(maxX > minX))
            maxX = minX + 1;
        if (!(maxY > minY))
            maxY = minY + 1;
        return new double[]{minX, maxX, minY, maxY};
    }

    private static double pick(double set, double data, double fallback) {
        if (!Double.isNaN(set))
            return set;
        if (!Double.isNaN(data))
            return data;
        return fallback;
    }

    private static double minOf(double current, double value) {
        return Double.isNaN(current) ? value : Math.min(current, value);
    }

    private static double maxOf(double current, double value) {
        return Double.isNaN(current) ? value : Math.max(current, value);
    }

    /**
     * Evenly spaced label values from min to max, about count steps apart: the step is the raw
     * step (max - min) / count raised to 1, 2 or 5 times a power of ten, and the labels are the
     * multiples of it inside the range. For example, 0 to 11 with 8 labels gives 0, 2, ... 10.
     * None when count is 0 or less or the range is empty.
     */
    protected static List<Double> getLabels(double min, double max, int count) {
        List<Double> labels = new ArrayList<Double>();
        if (count <= 0 || !(max > min))
            return labels;
        double rawStep = (max - min) / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(rawStep)));
        double residual = rawStep / magnitude;
        double step;
        if (residual <= 1)
            step = magnitude;
        else if (residual <= 2)
            step = 2 * magnitude;
        else if (residual <= 5)
            step = 5 * magnitude;
        else
            step = 10 * magnitude;
        double first = Math.ceil(min / step - 1e-9) * step;
        for (int i = 0; ; i++) {
            double value = first + i * step;
            if (value > max + step * 1e-9)
                break;
            labels.add(value);
        }
        return labels;
    }

    /**
     * The value with at most two decimals and no grouping, e.g. 5 gives "5" and 2.345 "2.35" (in
     * the default locale's decimal sign).
     */
    protected String getLabel(double value) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        format.setGroupingUsed(false);
        // Adding 0 turns -0.0 into 0.0, so no "-0" is printed.
        return format.format(value + 0.0);
    }

    /**
     * Draws the text at x,y turned by extraAngle degrees about that point.
     */
    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, float extraAngle) {
        if (extraAngle != 0) {
            canvas.save();
            canvas.rotate(extraAngle, x, y);
            canvas.drawText(text, x, y, paint);
            canvas.restore();
        } else {
            canvas.drawText(text, x, y, paint);
        }
    }
}
