package com.elreNia.charts;

import android.graphics.Color;

import java.util.Map;
import java.util.TreeMap;

/**
 * Settings of an XY chart on top of DefaultRenderer: axis titles, the visible value range, how
 * many labels each axis gets, text labels that name x positions and colours.
 * An axis bound that was never set is NaN, and XYChart then takes it from the data.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {

    /**
     * HORIZONTAL keeps the x axis along the bottom, as XYChart draws every chart.
     */
    public enum Orientation {
        HORIZONTAL
    }

    private String mXTitle = "";

    private String mYTitle = "";

    private double mXAxisMin = Double.NaN;

    private double mXAxisMax = Double.NaN;

    private double mYAxisMin = Double.NaN;

    private double mYAxisMax = Double.NaN;

    private int mXLabels = 5;

    private int mYLabels = 5;

    private boolean mDisplayChartValues;

    private int mAxesColor = Color.LTGRAY;

    private int mLabelsColor = Color.LTGRAY;

    private Map<Double, String> mXTextLabels = new TreeMap<Double, String>();

    public String getXTitle() {
        return mXTitle;
    }

    public void setXTitle(String title) {
        mXTitle = title;
    }

    public String getYTitle() {
        return mYTitle;
    }

    public void setYTitle(String title) {
        mYTitle = title;
    }

    public double getXAxisMin() {
        return mXAxisMin;
    }

    public void setXAxisMin(double min) {
        mXAxisMin = min;
    }

    public double getXAxisMax() {
        return mXAxisMax;
    }

    public void setXAxisMax(double max) {
        mXAxisMax = max;
    }

    public double getYAxisMin() {
        return mYAxisMin;
    }

    public void setYAxisMin(double min) {
        mYAxisMin = min;
    }

    public double getYAxisMax() {
        return mYAxisMax;
    }

    public void setYAxisMax(double max) {
        mYAxisMax = max;
    }

    /**
     * The approximate number of steps the x axis is divided into (grid lines and, when there are
     * no text labels, numeric labels). 0 or less draws none.
     */
    public int getXLabels() {
        return mXLabels;
    }

    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    public int getYLabels() {
        return mYLabels;
    }

    public void setYLabels(int yLabels) {
        mYLabels = yLabels;
    }

    public boolean isDisplayChartValues() {
        return mDisplayChartValues;
    }

    public void setDisplayChartValues(boolean display) {
        mDisplayChartValues = display;
    }

    public int getAxesColor() {
        return mAxesColor;
    }

    public void setAxesColor(int color) {
        mAxesColor = color;
    }

    public int getLabelsColor() {
        return mLabelsColor;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    /**
     * HORIZONTAL, the only orientation, is the one XYChart draws in: the charts' choice of it
     * changes nothing.
     */
    public void setOrientation(Orientation orientation) {
    }

    /**
     * Names the x position x. Once any text label exists, the text labels are shown on the x axis
     * in place of the numeric ones. A second label for the same x replaces the first.
     */
    public void addTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    /**
     * The labelled x positions in ascending order, each with its text.
     */
    public Map<Double, String> getXTextLabels() {
        return mXTextLabels;
    }
}
