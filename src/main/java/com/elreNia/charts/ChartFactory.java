package com.elreNia.charts;

/**
 * Checks that a chart's data and its renderer fit together before the chart is built.
 */
public class ChartFactory {

    /**
     * Each series needs its own series renderer. Throws IllegalArgumentException when either
     * argument is null or the series count differs from the series renderer count.
     */
    public static void checkParameters(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        if (dataset == null || renderer == null
                || dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
            throw new IllegalArgumentException("Each series needs its own series renderer");
        }
    }

    /**
     * Each pie slice (category item) needs its own series renderer. Throws
     * IllegalArgumentException when either argument is null or the item count differs from the
     * series renderer count.
     */
    public static void checkParameters(CategorySeries dataset, DefaultRenderer renderer) {
        if (dataset == null || renderer == null
                || dataset.getItemCount() != renderer.getSeriesRendererCount()) {
            throw new IllegalArgumentException("Each pie slice needs its own series renderer");
        }
    }
}
