/*
 * Builds a seven-day bar chart of mobile data usage, either as a small preview or as a full view.
 * The full-view constructor starts an AsyncLoad that swaps in the week's values from ServiceStub
 * off the UI thread, then calls initialize on the UI thread and redraws an optional BaseView.
 * initialize turns the current list into one series rounded to a unit chosen from its largest
 * value, sets up axes, labels and colors, and stores the BarChart that getChart returns. getChart
 * returns null until initialize has run.
 */
package com.elreNia.gui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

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

public class WeekMobileChart {

	private XYChart chart;
	
	boolean preview = false;
	static int steps;
	/**
	 * -1 means no animation; step 0 draws every bar at zero and step 1 at half height (a value of
	 * 4 becomes 4 / 2 * 1 = 2); 2 or more draws full bars and writes their values on them.
	 */
	int animationStep = -1;
	/**
	 * Volatile because AsyncLoad replaces the whole list from a background thread while initialize
	 * reads it on the UI thread.
	 */
	private volatile ArrayList<Double> mobileValue = new ArrayList<Double>();
	Context context;
	

	public WeekMobileChart(boolean preview,Context context) {
		this.preview = preview;
		this.context = context;
		// Only the full view loads by itself; a preview keeps an empty list until loadData is
		// called and has no chart until initialize runs.
		if(!preview && mobileValue.size()==0)	
			loadData();
		
	}
	
	public XYChart getChart() {
		return chart;
	}

	/**
	 * With exactly one view, the task invalidates it after the chart is rebuilt; with none or
	 * several, the data loads but nothing is redrawn.
	 */
	public void loadData(BaseView...view){
		if(view!=null && view.length ==1 ){
			new AsyncLoad(view[0]).execute();
		}else
			new AsyncLoad().execute();
	}
	
	/**
	 * The optional first argument is stored in animationStep, so later calls with no argument,
	 * such as the one from AsyncLoad, reuse the last step.
	 */
	public void initialize(int... steps) {

		if (steps != null && steps.length > 0)
			animationStep = steps[0];

		ArrayList<Double> mobileValue = this.mobileValue;

		if (mobileValue == null)
			return;

		double[] mobileUsuage = new double[mobileValue != null ? mobileValue
				.size() : 0];

		for (int i = 0; i < mobileValue.size(); i++)
			mobileUsuage[i] = mobileValue.get(i);

		double max = MathUtils.maxValue(mobileUsuage);

		// The unit chosen for the largest value decides how every bar is rounded and becomes the Y
		// axis title; if it is MB, each value goes through roundToMB.
		CalculatedEntity ce = MathUtils.roundedCalculatedEntity((float) max);

		if (ce.getUnit().isKB()) {
			for (int i = 0; i < mobileValue.size(); i++)
				mobileUsuage[i] = MathUtils.roundToKB(mobileUsuage[i]);
		} else if (ce.getUnit().isMB()) {
			for (int i = 0; i < mobileValue.size(); i++)
				mobileUsuage[i] = MathUtils.roundToMB(mobileUsuage[i]);
		} else if (ce.getUnit().isGB()) {
			for (int i = 0; i < mobileValue.size(); i++)
				mobileUsuage[i] = MathUtils.roundToGB(mobileUsuage[i]);
		}

		// animation
		if (animationStep != -1 && animationStep < 2)
			for (int i = 0; i < mobileUsuage.length; i++)
				mobileUsuage[i] = mobileUsuage[i] / 2d * animationStep;

		TelephonyManager telephonyService = (TelephonyManager) MobileCounter
				.getInstance().getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		String[] titles;
		// CDMA phones get a fixed series title; other phone types use the localized mobile network
		// string.
		if (telephonyService.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			titles = new String[] { "CDMA" };
		} else {
			titles = new String[] { MobileCounter.getInstance()
					.getApplicationContext().getApplicationContext()
					.getString(R.string.mobile_network) };
		}

		List<double[]> seperator = new ArrayList<double[]>();
		seperator.add(mobileUsuage);

		// Leaves half again as much headroom above the rounded maximum: 3.2 gives ceil(4.8) = 5.
		// An all-zero week gives 0, which is replaced by 10 so the axis keeps a range.
		double YMax = Math.ceil(ce.getFloatValue() + ce.getFloatValue()/2F);
		if(YMax==0)
			YMax=10d;
		
		XYMultipleSeriesRenderer renderer = buildBarRenderer(new int[] { Color
				.rgb(102, 153, 0) });

		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

		// X runs from 0 to 8 so the labels at 1 through 7 stay clear of both edges; the preview
		// prefixes its title with GSM, while the full view appends the unit.
		if (preview)
			setChartSettings(
					renderer,
					"GSM - "
							+ MobileCounter.getInstance()
									.getApplicationContext().getString(
											R.string.last7days),

					MobileCounter
							.getInstance()
							.getApplicationContext()
							.getApplicationContext()
							.getString(
									R.string.stats_day),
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
					MobileCounter
							.getInstance()
							.getApplicationContext()
							.getString(R.string.last7days)
							+ " (" + ce.getUnit().getName() + ")",
					MobileCounter
							.getInstance()
							.getApplicationContext()
							.getApplicationContext()
							.getString(
									R.string.stats_day),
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
		
		// Labels 2 to 7 are plain digits; label 1, set just above, reads today in the full view.
		renderer.addTextLabel(2.0, "2");
		renderer.addTextLabel(3.0, "3");
		renderer.addTextLabel(4.0, "4");
		renderer.addTextLabel(5.0, "5");
		renderer.addTextLabel(6.0, "6");
		renderer.addTextLabel(7.0, "7");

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
	 * Pairs titles[i] with values.get(i), so values needs at least as many arrays as there are
	 * titles; each array becomes one series.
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

	/**
	 * Series renderer i gets colors[i], which matches it to dataset series i by order.
	 */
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
		BaseView baseView;
		
		AsyncLoad(BaseView baseView) {
			this.baseView=baseView;
		}
		
		AsyncLoad() {
		}
		
		/**
		 * Each loadData call builds a new task, which is still PENDING here, so it runs on the
		 * shared thread pool instead of the default serial executor.
		 */
		public void execute() {
			if (getStatus() == Status.FINISHED || getStatus() == Status.RUNNING)
				super.execute();
			else
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and replaces the whole list, which initialize reads once.
			mobileValue = ServiceStub.requestWeekMobile(context);
			return "";
		}

		/**
		 * Runs on the UI thread after the list has been replaced, so the chart is rebuilt before
		 * the view is asked to redraw.
		 */
		@Override
		protected void onPostExecute(String id) {
			
			initialize();
			
			if(baseView!=null)
				baseView.invalidate();
			
		}
	};

}
