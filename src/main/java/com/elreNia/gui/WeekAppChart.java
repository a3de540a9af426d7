package com.elreNia.gui;

import android.content.Context;
import android.graphics.Color;

import com.elreNia.R;
import com.elreNia.apps.AppFragment;
import com.elreNia.base.Application;
import com.elreNia.base.CalculatedEntity;
import com.elreNia.charts.BarChart;
import com.elreNia.charts.CategorySeries;
import com.elreNia.charts.ChartFactory;
import com.elreNia.charts.SimpleSeriesRenderer;
import com.elreNia.charts.XYChart;
import com.elreNia.charts.XYMultipleSeriesDataset;
import com.elreNia.charts.XYMultipleSeriesRenderer;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.MathUtils;

import java.util.ArrayList;

/**
 * The last seven days of one application, the one last picked in the apps list
 * (AppFragment.application): one bar per day, today at x = 1 and six days ago at x = 7. The
 * popup's view draws it at once, so the constructor loads the values and builds the chart
 * before it returns; getChart() is never null.
 */
public class WeekAppChart {

	private XYChart chart;
	boolean preview = false;
	private Context context;

	/**
	 * One value per day in KB, today at index 0, as ServiceStub.requestChartWeekApps gives
	 * them. Empty without a picked application.
	 */
	private ArrayList<Double> appValue = new ArrayList<Double>();

	public WeekAppChart(boolean preview, Context context) {
		this.preview = preview;
		this.context = context;
		Application application = AppFragment.application;
		if (application != null) {
			ArrayList<Double> loaded = ServiceStub.requestChartWeekApps(context, application.getUid());
			if (loaded != null)
				appValue = loaded;
		}
		initialize(application);
	}

	public XYChart getChart() {
		return chart;
	}

	private void initialize(Application application) {

		// At most seven days are shown; days the service left out stay at 0.
		double[] appUsage = new double[Math.min(appValue.size(), 7)];
		for (int i = 0; i < appUsage.length; i++)
			appUsage[i] = appValue.get(i);

		// Every bar is converted to the unit of the largest day, so all bars share one axis.
		CalculatedEntity ce = MathUtils.roundedCalculatedEntity((float) MathUtils.maxValue(appUsage));
		for (int i = 0; i < appUsage.length; i++) {
			if (ce.getUnit().isKB())
				appUsage[i] = MathUtils.roundToKB(appUsage[i]);
			else if (ce.getUnit().isMB())
				appUsage[i] = MathUtils.roundToMB(appUsage[i]);
			else if (ce.getUnit().isGB())
				appUsage[i] = MathUtils.roundToGB(appUsage[i]);
		}

		String seriesTitle = application != null && application.getName() != null ? application.getName()
				: context.getString(R.string.menu_appslist);

		// Half again as much headroom above the largest day; a week without traffic gets 0 to 10.
		double yMax = Math.ceil(ce.getFloatValue() + ce.getFloatValue() / 2F);
		if (yMax == 0)
			yMax = 10d;

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
		seriesRenderer.setColor(Color.rgb(250, 107, 0));
		renderer.addSeriesRenderer(seriesRenderer);

		String title = context.getString(R.string.last7days);
		if (!preview)
			title += " (" + ce.getUnit().getName() + ")";
		renderer.setChartTitle(title);
		renderer.setXTitle(context.getString(R.string.stats_day));
		renderer.setYTitle(ce.getUnit().getName());
		// The range 0 to 8 leaves a margin around the seven bars at x = 1 to 7.
		renderer.setXAxisMin(0.0);
		renderer.setXAxisMax(8.0);
		renderer.setYAxisMin(0.0);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setXLabels(8);
		renderer.setYLabels(preview ? 5 : 8);

		renderer.addTextLabel(1.0, preview ? "1" : context.getString(R.string.today));
		for (int day = 2; day <= 7; day++)
			renderer.addTextLabel(day, String.valueOf(day));

		renderer.setDisplayChartValues(true);
		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setShowLabels(true);
		renderer.setShowAxes(true);

		CategorySeries series = new CategorySeries(seriesTitle);
		for (double value : appUsage)
			series.add(value);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series.toXYSeries());

		ChartFactory.checkParameters(dataset, renderer);
		chart = new BarChart(dataset, renderer, preview ? BarChart.Type.PREVIEW : BarChart.Type.STACKED);
	}
}
