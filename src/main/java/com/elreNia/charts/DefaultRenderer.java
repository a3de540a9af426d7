package com.elreNia.charts;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings shared by every chart: one SimpleSeriesRenderer per series (per slice for a pie), the
 * chart title, and whether labels, axes, grid and the background fill are drawn. Everything is
 * off until set; the background, when applied, is white.
 */
public class DefaultRenderer implements Serializable {

    private String mChartTitle = "";

    private List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();

    private boolean mShowLabels;

    private boolean mShowAxes;

    private boolean mShowGrid;

    private boolean mApplyBackgroundColor;

    private int mBackgroundColor = Color.WHITE;

    public String getChartTitle() {
        return mChartTitle;
    }

    public void setChartTitle(String title) {
        mChartTitle = title;
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public boolean isShowLabels() {
        return mShowLabels;
    }

    public void setShowLabels(boolean showLabels) {
        mShowLabels = showLabels;
    }

    public boolean isShowAxes() {
        return mShowAxes;
    }

    public void setShowAxes(boolean showAxes) {
        mShowAxes = showAxes;
    }

    public boolean isShowGrid() {
        return mShowGrid;
    }

    public void setShowGrid(boolean showGrid) {
        mShowGrid = showGrid;
    }

    public boolean isApplyBackgroundColor() {
        return mApplyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }
}
