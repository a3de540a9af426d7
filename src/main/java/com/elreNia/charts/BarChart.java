/*
 * Draws bar charts on an Android canvas in the layout chosen by mType. drawSeries draws one
 * rectangle per point, from its y down to yAxisValue. drawChartValuesText writes each value just
 * above its bar. Both get the bar half-width from getHalfDiffX with the same arguments, so labels
 * line up with bars. Grouped layouts place the series side by side around each x, and most types
 * first paint a black rectangle so a thin outline shows around the coloured bar.
 */
package com.elreNia.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.elreNia.MobileCounter;
import com.elreNia.util.ResolutionUtils;

/**
 * Bar width and placement depend on mType: each type adds its own resolution-scaled half-width,
 * which grouped types share among all series; STACKED and SINGLE_CHART keep it whole.
 */
public class BarChart extends XYChart {

    /**
     * Side of the legend square in pixels; getLegendShapeWidth reports the same value, so the
     * stated width matches the drawn square.
     */
    private static final int SHAPE_WIDTH = 12;


    public enum Type {DEFAULT, STACKED, SINGLE_CHART, DOUBLE_CHART, DOUBLE_CHART_WIDGET, THREE_CHART, PREVIEW, PREVIEW_DOUBLE,  PREVIEW_THRD}

    /**
     * Read on every draw call, so changing it after construction changes both bar layout and label
     * offsets on the next draw.
     */
    public Type mType = Type.DEFAULT;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {

        super(dataset, renderer);

        mType = type;

    }


    public void loadData() {

    }


    /**
     * points holds x,y pairs, so n values give 2n floats; the half-width is computed once because
     * it depends only on the type, the first two x values and the series count.
     */
    public void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex) {

        int seriesNr = mDataset.getSeriesCount();

        int length = points.length;

        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.FILL);

        float halfDiffX = getHalfDiffX(points, length, seriesNr);
        for (int i = 0; i < length; i += 2) {

            float x = points[i];
            float y = points[i + 1];

            if (mType == Type.STACKED) {

                // The black rectangle is 1 pixel larger on the left, right and top, so once the
                // coloured bar covers its middle only a 1-pixel outline stays visible.
                Paint paint1 = new Paint();
                paint1.setColor(Color.BLACK);


                float left = x - halfDiffX;
                float right = x + halfDiffX;

                canvas.drawRect(left - 1, y - 1, right + 1, yAxisValue, paint1);

                canvas.drawRect(left, y, right, yAxisValue, paint);

            } else if (mType == Type.SINGLE_CHART) {

                float left = x - halfDiffX;

                float right = x + halfDiffX;

                canvas.drawRect(left, y, right, yAxisValue, paint);

            } else if (mType == Type.DOUBLE_CHART || mType == Type.THREE_CHART) {

                Paint paint1 = new Paint();

                paint1.setColor(Color.BLACK);

                // Series slots sit side by side across x ± seriesNr·halfDiffX, each 2·halfDiffX
                // wide: with x = 100, 2 series and halfDiffX = 10, series 0 covers 80 to 100 and
                // series 1 covers 100 to 120.
                float left = x - seriesNr * halfDiffX + 2 * seriesIndex * halfDiffX;

                float right = left + 2 * halfDiffX;

                // Outline inset 1 pixel and bar inset 2 pixels inside the slot leave a 2-pixel gap
                // between neighbouring slots and a 1-pixel black border.
                canvas.drawRect(left + 1, y - 1, right - 1, yAxisValue, paint1);

                canvas.drawRect(left + 2, y, right - 2, yAxisValue, paint);


            } else if (mType == Type.DOUBLE_CHART_WIDGET) {


                // No outline and no inset, so adjacent series bars touch.
                float left = x - seriesNr * halfDiffX + 2 * seriesIndex * halfDiffX;

                float right = left + 2 * halfDiffX;

                canvas.drawRect(left , y , right , yAxisValue, paint);



            }   else  if (mType == Type.PREVIEW) {


                Paint paint1 = new Paint();

                paint1.setColor(Color.BLACK);

                float left = x - seriesNr * halfDiffX + 2 * seriesIndex * halfDiffX;

                float right = left + 2 * halfDiffX;

                canvas.drawRect(left + 1, y - 1, right - 1, yAxisValue, paint1);

                canvas.drawRect(left + 2, y, right - 2, yAxisValue, paint);


            }  else  if (mType == Type.PREVIEW_DOUBLE || mType == Type.PREVIEW_THRD) {


                Paint paint1 = new Paint();

                paint1.setColor(Color.BLACK);

                float left = x - seriesNr * halfDiffX + 2 * seriesIndex * halfDiffX;

                float right = left + 2 * halfDiffX;

                canvas.drawRect(left + 1, y - 1, right - 1, yAxisValue, paint1);

                canvas.drawRect(left + 2, y, right - 2, yAxisValue, paint);


            } else {


                // Same slots, but the outline extends 1 pixel outside them, so neighbouring
                // outlines overlap by 2 pixels.
                float left = x - seriesNr * halfDiffX + 2 * seriesIndex * halfDiffX;

                Paint paint1 = new Paint();
                paint1.setColor(Color.BLACK);

                float right = left + 2 * halfDiffX;

                canvas.drawRect(left - 1, y - 1, right + 1, yAxisValue, paint1);

                canvas.drawRect(left, y, right, yAxisValue, paint);


            }

        }

        // Resets the shared paint from the series colour to black after this series is drawn.
        paint.setColor(Color.BLACK);

    }


    /**
     * For DEFAULT the label x becomes the slot's left edge plus 1.5·halfDiffX; with x = 100, 2
     * series, halfDiffX = 10 and series 0 it lands at 95. The double and three-series types move
     * it a further scaled 10 or 8 units left; other types keep the point's own x.
     */
    @Override
    protected void drawChartValuesText(Canvas canvas, XYSeries series, Paint paint, float[] points, int seriesIndex) {


        int seriesNr = mDataset.getSeriesCount();

        float halfDiffX = getHalfDiffX(points, points.length, seriesNr);

        for (int i = 0; i < points.length; i += 2) {
            float x = points[i];

            if (mType == Type.DEFAULT) {


                x += 2 * seriesIndex * halfDiffX - (seriesNr - 1.5f) * halfDiffX;

            } else if (mType == Type.DOUBLE_CHART) {


                x += 2 * seriesIndex * halfDiffX - (seriesNr - 1.5f) * halfDiffX - ResolutionUtils.getCalculatedWidth(10,
                        MobileCounter.getInstance().getApplicationContext());


            } else if (mType == Type.THREE_CHART) {


                x += 2 * seriesIndex * halfDiffX - (seriesNr - 1.5f) * halfDiffX - ResolutionUtils.getCalculatedWidth(8,
                        MobileCounter.getInstance().getApplicationContext());

            } else if (mType == Type.PREVIEW_DOUBLE) {


                x += 2 * seriesIndex * halfDiffX - (seriesNr - 1.5f) * halfDiffX - ResolutionUtils.getCalculatedWidth(10,
                        MobileCounter.getInstance().getApplicationContext());

            } else if (mType == Type.PREVIEW_THRD) {


                x += 2 * seriesIndex * halfDiffX - (seriesNr - 1.5f) * halfDiffX - ResolutionUtils.getCalculatedWidth(8,
                        MobileCounter.getInstance().getApplicationContext());

            }

            // The orange stays on the passed paint after this method returns.
            if (mType == Type.SINGLE_CHART) {
                paint.setColor(Color.rgb(240, 100, 0));
            }

            // Pair i belongs to value i / 2, placed 3.5 pixels above the bar top.
            drawText(canvas, getLabel(series.getY(i / 2)), x, points[i + 1] - 3.5f, paint, 0);

        }
    }


    public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, Paint paint) {

        canvas.drawRect(x, y - 6, x + SHAPE_WIDTH, y + 6, paint);

    }


    public int getLegendShapeWidth() {
        return SHAPE_WIDTH;
    }


    /**
     * The base width for the type is divided by the series count (not for STACKED and
     * SINGLE_CHART, whose series share one position), so the total width of one x
     * group stays at twice the base. For example, with a base of 46 and 2 series, each bar is 46
     * wide and the group is 92. The base is cut to 0.45 of the distance between the first two
     * items, so that neighbouring groups do not overlap.
     */
    private float getHalfDiffX(float[] points, int length, int seriesNr) {
        float
                halfDiffX = 0f;


        // These blocks are mutually exclusive and cover every Type value, so exactly one base
        // width is added to zero.
        if (mType == Type.DOUBLE_CHART) {

            halfDiffX += ResolutionUtils.getCalculatedWidth(46,
                    MobileCounter.getInstance().getApplicationContext());
        }

        if (mType == Type.PREVIEW_DOUBLE) {

            halfDiffX += ResolutionUtils.getCalculatedWidth(20,
                    MobileCounter.getInstance().getApplicationContext());
        }

        if (mType == Type.PREVIEW_THRD) {

            halfDiffX += ResolutionUtils.getCalculatedWidth(20,
                    MobileCounter.getInstance().getApplicationContext());
        }

        if (mType == Type.THREE_CHART) {

            halfDiffX += ResolutionUtils.getCalculatedWidth(45,
                    MobileCounter.getInstance().getApplicationContext());
        }

        if (mType == Type.DOUBLE_CHART_WIDGET) {

            halfDiffX +=
                    ResolutionUtils.getCalculatedWidth(18,
                            MobileCounter.getInstance().getApplicationContext());
        }

        if (mType == Type.STACKED || mType == Type.SINGLE_CHART || mType == Type.DEFAULT) {

            halfDiffX += ResolutionUtils.getCalculatedWidth(14,
                    MobileCounter.getInstance().getApplicationContext());
        }

        if (mType == Type.PREVIEW) {


            halfDiffX += ResolutionUtils.getCalculatedWidth(7,
                    MobileCounter.getInstance().getApplicationContext());
        }


        // With a single point there is no spacing to measure, so the base stays unclamped;
        // clamping before the division keeps a whole group at most 0.9 of the point spacing.
        if (length > 2)
            halfDiffX = Math.min(halfDiffX, (points[2] - points[0]) * 0.45f);

        if (mType != Type.STACKED && mType != Type.SINGLE_CHART) {
            halfDiffX /= seriesNr;
        }

        return halfDiffX;
    }

}
