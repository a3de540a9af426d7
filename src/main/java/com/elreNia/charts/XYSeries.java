package com.elreNia.charts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of x/y pairs. Items keep the order in which they were added; XYChart maps them to
 * points in that order, and BarChart reads item i back as pair i of those points.
 */
public class XYSeries implements Serializable {

    private String mTitle;

    private List<Double> mX = new ArrayList<Double>();

    private List<Double> mY = new ArrayList<Double>();

    public XYSeries(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void add(double x, double y) {
        mX.add(x);
        mY.add(y);
    }

    public double getX(int index) {
        return mX.get(index);
    }

    public double getY(int index) {
        return mY.get(index);
    }

    public int getItemCount() {
        return mX.size();
    }
}
