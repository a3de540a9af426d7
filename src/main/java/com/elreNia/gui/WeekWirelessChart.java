/*
 * Builds a seven-day bar chart of Wi-Fi usage, in preview or full form, using a single Wi-Fi
 * series title and a blue bar color. The full-view constructor starts an AsyncLoad that fetches
 * the week's values from ServiceStub off the UI thread and then calls initialize to rebuild the
 * chart. No view is redrawn after loading, so a caller sees the new data only by calling getChart
 * again once the task has finished. initialize derives the display unit, the rounding and the Y
 * range from the largest value before building the dataset and renderer.
 */
package com.elreNia.gui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.elreNia.MobileCounter;
import com.elreNia.R;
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
import java.util.List;

public class WeekWirelessChart {

	BaseView baseView;
	private XYChart chart;
	
	boolean preview = false;
	/**
	 * -1 disables animation; 0 and 1 scale each bar by step / 2, so 6 becomes 0 or 3, and 2 or
	 * more shows full bars with their values printed.
	 */
	int animationStep = -1;
	/**
	 * Volatile because the background task assigns a new list that initialize later reads on the
	 * UI thread.
	 */
	private volatile ArrayList<Double> wirelessValue = new ArrayList<Double>();
	Context context;
	

	public WeekWirelessChart(boolean preview,Context context) {
		this.preview = preview;
		this.context = context;
		// A preview never loads by itself, so its list stays empty until loadData runs.
		if(!preview && wirelessValue.size()==0)	
			loadData();
		
	}
	
	public XYChart getChart() {
		return chart;
	}

	public void loadData(){
		new AsyncLoad().execute(); 
	}
	
	/**
	 * The first optional argument replaces animationStep; the no-argument call from AsyncLoad
	 * keeps the previous step.
	 */
	public void initialize(int... steps) {

		if (steps != null && steps.length > 0)
			animationStep = steps[0];

		// Reads the field once so the rest of the method works on a single list even if a new load
		// replaces it.
		ArrayList<Double> wirelessValue = this.wirelessValue;

		if (wirelessValue == null)
			return;

		double[] wirelessUsuage = new double[wirelessValue.size()];

		for (int i = 0; i < wirelessValue.size(); i++)
			wirelessUsuage[i] = wirelessValue.get(i);

		double max = MathUtils.maxValue(wirelessUsuage);

		// The unit of the rounded maximum decides which rounding every value gets and which unit
		// name titles the Y axis.
		CalculatedEntity ce = MathUtils.roundedCalculatedEntity((float) max);

		if (ce.getUnit().isKB()) {
			for (int i = 0; i < wirelessValue.size(); i++)
				wirelessUsuage[i] = MathUtils.roundToKB(wirelessUsuage[i]);
		} else if (ce.getUnit().isMB()) {
			for (int i = 0; i < wirelessValue.size(); i++)
				wirelessUsuage[i] = MathUtils.roundToMB(wirelessUsuage[i]);
		} else if (ce.getUnit().isGB()) {
			for (int i = 0; i < wirelessValue.size(); i++)
				wirelessUsuage[i] = MathUtils.roundToGB(wirelessUsuage[i]);
		}

		// animation
		if (animationStep != -1 && animationStep < 2)
			for (int i = 0; i < wirelessUsuage.length; i++)
				wirelessUsuage[i] = wirelessUsuage[i] / 2d * animationStep;

		String[] titles = new String[] { context.getApplicationContext().getString(R.string.wifi_network) };

		List<double[]> seperator = new ArrayList<double[]>();
		seperator.add(wirelessUsuage);

		// Adds 50 percent headroom and rounds up: a maximum of 2 gives 3. A zero maximum falls
		// back to 10 so the axis is not empty.
		double YMax = Math.ceil(ce.getFloatValue() + ce.getFloatValue()/2F);
		if(YMax==0)
			YMax=10d;
		
		XYMultipleSeriesRenderer renderer = buildBarRenderer(new int[] { Color
				.rgb(0, 153, 204) });

		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

		// The preview title is prefixed with WIFI, while the full title ends with the unit in
		// parentheses; both place seven bars between X limits 0 and 8.
		if (preview)
			setChartSettings(
					renderer,
					"WIFI - "	+ MobileCounter.getInstance().getApplicationContext().getString(R.string.last7days),
					context.getApplicationContext().getString(R.string.stats_day),
					ce.getUnit().getName(),
					0.0,
					8.0,
					0.0,
					YMax,
					Color.BLACK,
					Color.BLACK);
		else
			setChartSettings(
					renderer,
					MobileCounter.getInstance().getApplicationContext().getString(R.string.last7days)+ " ("+ ce.getUnit().getName() + ")",
					MobileCounter.getInstance().getString(R.string.stats_day) , 
					ce.getUnit().getName(),
					0.0,
					8.0,
					0.0,
					YMax,
					Color.BLACK,
					Color.BLACK);

		// multi xlabels
		renderer.setXLabels(8);
		// multi ylabels
		if (preview)
			renderer.setYLabels(5);
		else
			renderer.setYLabels(8);

		// multi lables
		if (preview)
			renderer.addTextLabel(
					1.0,
				"1"
						);
		else
			renderer.addTextLabel(
					1.0,
					MobileCounter
					.getInstance()
					.getApplicationContext().getString(R.string.today));
		
		// Positions 2 to 7 carry plain digits; position 1 shows today only in the full view.
		renderer.addTextLabel(2.0, "2");
		renderer.addTextLabel(3.0, "3");
		renderer.addTextLabel(4.0, "4");
		renderer.addTextLabel(5.0, "5");
		renderer.addTextLabel(6.0, "6");
		renderer.addTextLabel(7.0, "7");

		// Values are printed on the bars only once the animation reaches full height.
		if (animationStep >= 2)
			renderer.setDisplayChartValues(true);

		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setShowLabels(true);
		renderer.setShowAxes(true);

		XYMultipleSeriesDataset dataset = buildBarDataset(titles, seperator);

		ChartFactory.checkParameters(dataset, renderer);
		if (preview)
			chart = new BarChart(dataset, renderer, BarChart.Type.PREVIEW);
		else
			chart = new BarChart(dataset, renderer, BarChart.Type.STACKED);

	}

	/**
	 * titles[i] is paired with values.get(i), so values needs at least one array per title.
	 */
	private XYMultipleSeriesDataset buildBarDataset(String[] titles,
			List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(v[k]);
			}
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}

	private XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);

			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	private void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}
	
	class AsyncLoad extends AsyncTask<String, Void, String> {
		
		/**
		 * A task made by loadData is still PENDING here, so it goes to the shared thread pool
		 * rather than the serial default executor.
		 */
		public void execute() {
			if (getStatus() == Status.FINISHED || getStatus() == Status.RUNNING)
				super.execute();
			else
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		protected String doInBackground(String... params) {
			wirelessValue = ServiceStub.requestWeekWireless(context);
			return "";
		}

		@Override
		protected void onPostExecute(String id) {
			
			// Runs on the UI thread after doInBackground has replaced the list, rebuilding the
			// chart from the fresh values.
			initialize();
			
		}
	};

}
