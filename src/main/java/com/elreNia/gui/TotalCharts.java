package com.elreNia.gui;

import android.content.Context;

import com.elreNia.R;
import com.elreNia.charts.XYMultipleSeriesRenderer;
import com.elreNia.service.ServiceStub;

import java.util.ArrayList;

/**
 * Two bars side by side at x = 1: all mobile and all Wi-Fi traffic counted so far, built as
 * MonthMobileChart builds its groups. The data is loaded in the background, so getChart() returns
 * null until initialize() has run with data.
 */
public class TotalCharts extends MonthMobileChart {

	public TotalCharts(boolean preview, Context context) {
		super(preview, context);
	}

	/**
	 * A mobile list and a Wi-Fi list, one value each.
	 */
	@Override
	ArrayList<ArrayList> request() {
		return ServiceStub.requestTotal(context);
	}

	@Override
	int labelGroups(XYMultipleSeriesRenderer renderer, String[] titles) {
		// The range 0 to 2 centres the pair at x = 1: series 0 stands left of it and series 1
		// right, as the label reads.
		renderer.setXAxisMax(2.0);
		renderer.setXLabels(2);
		renderer.addTextLabel(1.0, titles[0] + " / " + titles[1]);
		return R.string.total_chart_str;
	}
}
