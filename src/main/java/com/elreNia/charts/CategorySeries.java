/*
 * Holds a titled series of category labels and values in parallel lists, plus an optional list of
 * transfer strings, and converts the values to an XYSeries.
 */
package com.elreNia.charts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategorySeries implements Serializable {


    private List<String> mCategories = new ArrayList<String>();

    private List<Double> mValues = new ArrayList<Double>();


    /**
     * Filled only by the three-argument add, so it can be shorter than the other lists; remove
     * checks its size first.
     */
    private List<String> mTransfer = new ArrayList<String>();

    private String mTitle;


    public CategorySeries(String title) {

        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }


    public void add(double value) {
        // Names the category after its position, so the first three values get categories 0, 1 and
        // 2.
        add("" + mCategories.size(), value);
    }


    public void add(String category, double value) {
        mCategories.add(category);
        mValues.add(value);
    }

    public void add(String category, double value, String transfer) {
        mCategories.add(category);
        mValues.add(value);
        mTransfer.add(transfer);
    }

    public void remove(int index) {
        mCategories.remove(index);
        mValues.remove(index);
        if (index < mTransfer.size()) {
            mTransfer.remove(index);
        }
    }


    public void clear() {
        mCategories.clear();
        mValues.clear();
        mTransfer.clear();
    }

    public double getValue(int index) {
        return mValues.get(index);
    }

    public String getCategory(int index) {
        return mCategories.get(index);
    }

    public String getTransfer(int index) {
        return mTransfer.get(index);
    }

    public int getItemCount() {
        return mCategories.size();
    }

    public XYSeries toXYSeries() {
        XYSeries xySeries = new XYSeries(mTitle);
        int index = 0;
        for (double value : mValues) {
            // Pre-increment starts x at 1: values [5, 8] become points (1, 5) and (2, 8);
            // categories and transfers are not carried over.
            xySeries.add(++index, value);
        }
        return xySeries;
    }
}
