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
            throw new IllegalArgumentException(
                    "Dataset and renderer should be not null and should have the same number of series");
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
            throw new IllegalArgumentException(
                    "Dataset and renderer should be not null and the dataset number of items should be equal to the number of series renderers");
        }
    }
}
