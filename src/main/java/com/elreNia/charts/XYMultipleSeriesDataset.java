package com.elreNia.charts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The series of one XY chart. Series i is drawn with series renderer i of the chart's
 * XYMultipleSeriesRenderer, so both must be added in the same order (ChartFactory.checkParameters
 * checks that the counts agree).
 */
public class XYMultipleSeriesDataset implements Serializable {

    private List<XYSeries> mSeries = new ArrayList<XYSeries>();

    public void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    public XYSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }

    public int getSeriesCount() {
        return mSeries.size();
    }
}
