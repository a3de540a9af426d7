package com.elreNia.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Base of every chart. A chart is drawn three ways: full size (draw), as a small overview tile
 * (drawPreview) and into a home-screen widget bitmap (drawWidget). In all three, x and y are the
 * left and top edges and width is the right edge. For draw, height is the bottom edge; for
 * drawPreview of a bar chart and for drawWidget it is the height below y.
 */
public abstract class AbstractChart {

    /** Colour of the legend texts. */
    private static final int LEGEND_TEXT_COLOR = Color.rgb(50, 50, 50);

    public abstract void draw(Canvas canvas, int x, int y, int width, int height);

    public abstract void drawPreview(Canvas canvas, int x, int y, int width, int height);

    public abstract void drawWidget(Context context, Canvas canvas, int x, int y, int width, int height);

    /**
     * Loads whatever the chart reads at draw time.
     */
    public abstract void loadData();

    /**
     * Draws the legend mark of one series at x, centred vertically on y, in the paint's colour.
     */
    public abstract void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, Paint paint);

    /**
     * The width drawLegendShape covers.
     */
    public abstract int getLegendShapeWidth();

    /**
     * Fills the rectangle left x, top y, right width, bottom height with the renderer's background
     * colour, only when the renderer applies a background. The paint's colour and style are
     * restored afterwards.
     */
    protected void drawBackground(DefaultRenderer renderer, Canvas canvas, int x, int y, int width, int height, Paint paint) {
        if (renderer.isApplyBackgroundColor()) {
            int color = paint.getColor();
            Paint.Style style = paint.getStyle();
            paint.setColor(renderer.getBackgroundColor());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, y, width, height, paint);
            paint.setColor(color);
            paint.setStyle(style);
        }
    }

    /**
     * Draws one entry per title: the legend shape in the colour of series renderer i, then the
     * title, in the paint's text size. Entries run from left to the right, and an entry that
     * would pass the right edge (right, or width when that is smaller) starts a new row. The
     * rows sit at the bottom of the area that ends at height, the last one ending there; they
     * start no higher than legendSize above height, and never above y. Titles without a series
     * renderer are skipped.
     */
    protected void drawLegend(Canvas canvas, DefaultRenderer renderer, String[] titles, int left, int right, int y,
                              int width, int height, int legendSize, Paint paint) {
        if (titles == null)
            return;
        int count = Math.min(titles.length, renderer.getSeriesRendererCount());
        float textSize = paint.getTextSize();
        float rowHeight = getLegendRowHeight(paint);
        float limit = Math.min(right, width);
        float currentX = left;
        float rowsHeight = Math.min(legendSize, getLegendRows(titles, left, limit, paint) * rowHeight);
        float currentY = Math.max(y, height - rowsHeight) + rowHeight / 2;
        int shapeWidth = getLegendShapeWidth();

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            String text = titles[i] == null ? "" : titles[i];
            float entryWidth = getLegendEntryWidth(text, paint);
            if (currentX > left && currentX + entryWidth > limit) {
                currentX = left;
                currentY += rowHeight;
            }
            SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
            paint.setColor(seriesRenderer.getColor());
            drawLegendShape(canvas, seriesRenderer, currentX, currentY, paint);
            paint.setColor(LEGEND_TEXT_COLOR);
            // The baseline a third of the text size below the row's centre centres the text on it.
            canvas.drawText(text, currentX + shapeWidth + textSize / 2, currentY + textSize / 3, paint);
            currentX += entryWidth + textSize * 1.5f;
        }
    }

    /**
     * The number of rows drawLegend needs for these titles between left and limit.
     */
    protected int getLegendRows(String[] titles, float left, float limit, Paint paint) {
        if (titles == null || titles.length == 0)
            return 0;
        int rows = 1;
        float currentX = left;
        for (String title : titles) {
            float entryWidth = getLegendEntryWidth(title == null ? "" : title, paint);
            if (currentX > left && currentX + entryWidth > limit) {
                currentX = left;
                rows++;
            }
            currentX += entryWidth + paint.getTextSize() * 1.5f;
        }
        return rows;
    }

    protected float getLegendRowHeight(Paint paint) {
        return paint.getTextSize() * 1.6f;
    }

    private float getLegendEntryWidth(String text, Paint paint) {
        return getLegendShapeWidth() + paint.getTextSize() / 2 + paint.measureText(text);
    }
}
