/*
 * Builds a horizontal bar chart that compares two or three traffic totals for this billing period
 * and the last one, using data loaded in the background. Unless the chart is a preview,
 * construction starts an AsyncLoad. That task fetches the lists from ServiceStub into the shared
 * volatile collection, and its onPostExecute calls initialize. initialize converts the lists to
 * arrays, scales them to one unit, picks series order, titles and colours, and stores a BarChart
 * in chart for getChart. Callers can rerun initialize with an animation step to redraw partial bar
 * heights. Until data has loaded, initialize returns early and leaves chart untouched.
 */
package com.elreNia.gui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.elreNia.MobileCounter;
import com.elreNia.R;
import com.elreNia.base.CalculatedEntity;
import com.elreNia.base.DataContext;
import com.elreNia.charts.BarChart;
import com.elreNia.charts.CategorySeries;
import com.elreNia.charts.ChartFactory;
import com.elreNia.charts.SimpleSeriesRenderer;
import com.elreNia.charts.XYChart;
import com.elreNia.charts.XYMultipleSeriesDataset;
import com.elreNia.charts.XYMultipleSeriesRenderer;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.MathUtils;
import com.elreNia.util.Preference;

import java.util.ArrayList;
import java.util.List;

public class PeriodBillingChart {

	private XYChart chart;
	boolean preview = false;

	/**
	 * Holds the lists from ServiceStub.requestPeriodBilling: index 0 feeds the mobile series, 1
	 * the Wi-Fi series, and an optional 2 the third series. The background thread replaces the
	 * whole list, and volatile makes the new reference visible to initialize on the UI thread.
	 */
	private volatile ArrayList collection = new ArrayList();
	private Context context = null;

	public PeriodBillingChart(boolean preview, Context context) {
		this.preview = preview;
		this.context = context;

		// Only non-preview charts load on their own; a preview chart keeps the empty list until
		// loadData is called, so its initialize returns before building anything.
		if (!preview) {
			if (collection.size() == 0)
				loadData();
		}
	}

	/**
	 * -1 means no animation. Any other value below 2 multiplies each bar by step/2, so 0 hides the
	 * bars and 1 halves them; 2 or more draws full bars and prints their values.
	 */
	int animationStep = -1;

	public XYChart getChart() {
		return chart;
	}

	/**
	 * Each call creates a new AsyncLoad, so the chart can be reloaded any number of times; the
	 * rebuild happens in onPostExecute.
	 */
	public void loadData() {
		new AsyncLoad().execute();
	}

	/**
	 * Rebuilds chart from the current collection. The optional first argument sets animationStep,
	 * which persists for later calls that pass none, such as the call from onPostExecute.
	 */
	public void initialize(int... k) {

		String sp = DataContext.getInstance(MobileCounter.getInstance())
				.getMobileDateAccountPeriod();

		if (sp == null || sp.length() == 0)
			return;

		if (k != null && k.length > 0)
			animationStep = k[0];

		boolean thrdNework;

		Preference prf = new Preference(MobileCounter.getInstance());

		// Preference "KHE" set to "Y" switches on the third series, whose title is read from "KHN"
		// below.
		thrdNework = prf.readString("KHE").equals("Y");

		// Read the volatile field once so a load that finishes mid-method cannot swap lists under
		// the loops.
		ArrayList collection = this.collection;

		if (collection == null || collection.size() == 0)
			return;

		ArrayList<Double> tx = new ArrayList<Double>();
		ArrayList<Double> ty = new ArrayList<Double>();
		ArrayList<Double> tz = new ArrayList<Double>();

		tx = (ArrayList<Double>) collection.get(0);
		ty = (ArrayList<Double>) collection.get(1);
		// Without a third list tz stays empty, and z, sized like y, keeps all zeros, so the third
		// series still matches the others in length.
		if (collection.size() == 3)
			tz = (ArrayList<Double>) collection.get(2);

		double[] x = new double[tx.size()];
		double[] y = new double[ty.size()];
		double[] z = new double[ty.size()];

		for (int i = 0; i < tx.size(); i++) {
			x[i] = (double) tx.get(i).doubleValue();
		}
		for (int i = 0; i < ty.size(); i++) {
			y[i] = (double) ty.get(i).doubleValue();
		}
		for (int i = 0; i < tz.size(); i++) {
			z[i] = (double) tz.get(i).doubleValue();
		}

		// The scale unit comes from the larger of the mobile and Wi-Fi maxima; the third series is
		// left out and is converted into whatever unit those two dictate.
		double maxvalue = Math.max(MathUtils.maxValue(y),
				MathUtils.maxValue(x));

		CalculatedEntity yBase = MathUtils.roundedCalculatedEntity((float) maxvalue);

		// All three arrays are converted to the same unit as the y-axis title; if none of KB, MB
		// or GB matches, the raw values are kept.
		if (yBase.getUnit().isKB()) {

			for (int i = 0; i < tx.size(); i++)
				x[i] = MathUtils.roundToKB(x[i]);
			for (int i = 0; i < ty.size(); i++)
				y[i] = MathUtils.roundToKB(y[i]);
			for (int i = 0; i < tz.size(); i++)
				z[i] = MathUtils.roundToKB(z[i]);

		} else if (yBase.getUnit().isMB()) {

			for (int i = 0; i < tx.size(); i++)
				x[i] = MathUtils.roundToMB(x[i]);
			for (int i = 0; i < ty.size(); i++)
				y[i] = MathUtils.roundToMB(y[i]);
			for (int i = 0; i < tz.size(); i++)
				z[i] = MathUtils.roundToMB(z[i]);

		} else if (yBase.getUnit().isGB()) {

			for (int i = 0; i < tx.size(); i++)
				x[i] = MathUtils.roundToGB(x[i]);
			for (int i = 0; i < ty.size(); i++)
				y[i] = MathUtils.roundToGB(y[i]);
			for (int i = 0; i < tz.size(); i++)
				z[i] = MathUtils.roundToGB(z[i]);
		}

		// With step 1, a value of 8 becomes 8 / 2 * 1 = 4, and with step 0 it becomes 0. This runs
		// after the unit conversion, so the scaled numbers are already in display units.
		if (animationStep != -1 && animationStep < 2) {

			for (int i = 0; i < x.length; i++)
				x[i] = (double) ((x[i] / ((double) 2)) * animationStep);
			for (int i = 0; i < y.length; i++)
				y[i] = (double) ((y[i] / ((double) 2)) * animationStep);
			for (int i = 0; i < z.length; i++)
				z[i] = (double) ((z[i] / ((double) 2)) * animationStep);
		}

		String bord = prf.readString("KHN");

		String[] titles = null;
		List<double[]> values = new ArrayList<double[]>();
		int[] colors;

		// Series order depends on the raw maximum. If the first mobile value equals it, mobile
		// goes first in green; otherwise Wi-Fi goes first in blue. titles, values and colors are
		// built in the same order because buildBarDataset and buildBarRenderer pair them by index.
		if (tx.isEmpty() == false
				&& maxvalue == (double) ((Double) tx.get(0)).doubleValue()) {

			TelephonyManager telephonyManager = ((TelephonyManager) MobileCounter
					.getInstance().getSystemService(Context.TELEPHONY_SERVICE));

			if (thrdNework) {

				// On CDMA phones the mobile series is titled with the literal "CDMA" instead of
				// the mobile_network string.
				if (telephonyManager.getPhoneType() == telephonyManager.PHONE_TYPE_CDMA) {

					titles = new String[] {
							"CDMA",
							MobileCounter
									.getInstance()
									.getApplicationContext()
									.getString(
											R.string.wifi_network),
							bord };

				} else {

					titles = new String[] {

							MobileCounter
									.getInstance()
									.getApplicationContext()
									.getString(
											R.string.mobile_network),
							MobileCounter
									.getInstance()
									.getApplicationContext()
									.getString(
											R.string.wifi_network),
							bord };

				}

			} else {

				if (telephonyManager.getPhoneType() == telephonyManager.PHONE_TYPE_CDMA) {

					titles = new String[] {
							"CDMA",
							MobileCounter
									.getInstance()
									.getApplicationContext()
									.getString(
											R.string.wifi_network) };

				} else {

					titles = new String[] {

							MobileCounter
									.getInstance()
									.getApplicationContext()
									.getString(
											R.string.mobile_network),
							MobileCounter
									.getInstance()
									.getApplicationContext()
									.getString(
											R.string.wifi_network) };

				}

			}

			values.add(x);
			values.add(y);

			if (thrdNework) {

				colors = new int[] { Color.rgb(102, 153, 0),
						Color.rgb(0, 153, 204), Color.rgb(204, 0, 0) };
				// The third series is always last, in red, matching bord as the last title.
				values.add(z);
			} else
				colors = new int[] { Color.rgb(102, 153, 0),
						Color.rgb(0, 153, 204) };

		} else {

			TelephonyManager telephonyManager = ((TelephonyManager) MobileCounter
					.getInstance().getSystemService(Context.TELEPHONY_SERVICE));

			if (thrdNework) {

				if (telephonyManager.getPhoneType() == telephonyManager.PHONE_TYPE_CDMA) {

					titles = new String[] {

							MobileCounter
									.getInstance()
									.getApplicationContext()
									.getString(
											R.string.wifi_network),
							"CDMA", bord };

				} else {

					titles = new String[] {

							MobileCounter
									.getInstance()
									.getApplicationContext()
									.getString(
											R.string.wifi_network),
							MobileCounter
									.getInstance()
									.getApplicationContext()
									.getString(
											R.string.mobile_network),
							bord };

				}

			} else {

				if (telephonyManager.getPhoneType() == telephonyManager.PHONE_TYPE_CDMA) {

					titles = new String[] {

							MobileCounter
									.getInstance()
									.getApplicationContext()
									.getString(
											R.string.wifi_network),
							"CDMA" };

				} else {

					titles = new String[] {

							MobileCounter
									.getInstance()
									.getApplicationContext()
									.getString(
											R.string.wifi_network),
							MobileCounter
									.getInstance()
									.getApplicationContext()
									.getString(
											R.string.mobile_network) };

				}

			}

			values.add(y);
			values.add(x);

			if (thrdNework) {

				colors = new int[] { Color.rgb(0, 153, 204),
						Color.rgb(102, 153, 0), Color.rgb(204, 0, 0) };
				values.add(z);
			} else
				colors = new int[] { Color.rgb(0, 153, 204),
						Color.rgb(102, 153, 0) };

		}

		// axis top: one and a half times the rounded maximum, computed in float
		float base = yBase.getFloatValue();
		// Example: a base of 3.0 gives ceil(4.5) = 5, and a base of 4.0 gives 6.
		double max = Math.ceil(base + base / 2.0f);

		// All-zero data would give a flat axis, so a fixed top of 10 is used.
		if (max == 0)
			max = 10;

		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

		// The period is split on its dashes: "A-B-C" gives dateSeries "C" and dateSeries2 "B". The
		// string needs at least two dashes, or the second substring call gets a start past its end
		// and throws.
		String dateSeries = sp.substring(
				sp.lastIndexOf("-") + 1, sp.length());

		String dateSeries2 = sp.substring(
				sp.indexOf("-") + 1, sp.lastIndexOf("-"));

		String dateSeriesS = ""
				+ MobileCounter
						.getInstance()
						.getApplicationContext()
						.getString(
								R.string.m_date_period_since)
				+ " " + dateSeries + "." + dateSeries2;

		// The preview title carries a "GSM - " prefix and leaves the unit to the y-axis title,
		// while the full chart appends the unit in parentheses. Both fix x to 0..3 around the
		// labels at 1 and 2, and y to 0..max.
		if (preview == true)
			setChartSettings(
					renderer,
					"GSM - "
							+ MobileCounter
									.getInstance()
									.getApplicationContext()
									.getString(
											R.string.statistics_billing_title),
					"", yBase.getUnit().getName(), 0.0, 3.0, 0,
					(double) max, Color.BLACK, Color.BLACK);
		else
			setChartSettings(
					renderer,
					MobileCounter
							.getInstance()
							.getApplicationContext()
							.getString(
									R.string.statistics_billing_title)
							+ " (" + yBase.getUnit().getName() + ")",
					"", yBase.getUnit().getName(), 0.0, 3.0, 0,
					(double) max, Color.BLACK, Color.BLACK);

		renderer.setXLabels(3);

		if (preview == true)
			renderer.setYLabels(5);
		else
			renderer.setYLabels(8);

		// Label x positions 1 and 2 as this billing period and the last one.
		renderer.addTextLabel(
				1.0,
				MobileCounter
						.getInstance()
						.getApplicationContext()
						.getString(
								R.string.statistics_billing_this_period));
		renderer.addTextLabel(
				2.0,
				MobileCounter
						.getInstance()
						.getApplicationContext()
						.getString(
								R.string.statistics_billing_last_period));

		// With no animation (-1) the values stay hidden; they are printed only for steps of 2 or
		// more.
		if (animationStep >= 2)
			renderer.setDisplayChartValues(true);

		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setShowLabels(true);
		renderer.setShowAxes(true);

		XYMultipleSeriesDataset dataset = buildBarDataset(titles, values);
		ChartFactory.checkParameters(dataset, renderer);

		// The chart type combines preview mode with two or three series.
		if (preview == true) {
			chart = new BarChart(dataset, renderer,
					(thrdNework) ? BarChart.Type.PREVIEW_THRD
							: BarChart.Type.PREVIEW_DOUBLE);
		} else
			chart = new BarChart(dataset, renderer, (thrdNework) ? BarChart.Type.THREE_CHART
					: BarChart.Type.DOUBLE_CHART);
	}

	class AsyncLoad extends AsyncTask<String, Void, String> {

		/**
		 * loadData always calls this on a new task, whose status is PENDING, so it runs on
		 * AsyncTask's thread pool instead of the default serial executor.
		 */
		public void execute() {

			if (this.getStatus() == AsyncTask.Status.FINISHED
					|| this.getStatus() == AsyncTask.Status.RUNNING)
				super.execute();
			else
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		protected String doInBackground(String... strings) {

			// Runs off the UI thread. Replacing the whole reference, instead of filling the
			// existing list, lets a running initialize keep its own snapshot.
			collection = ServiceStub.requestPeriodBilling(context);

			return "";
		}

		@Override
		protected void onPostExecute(final String result) {

			// Runs on the UI thread and keeps whatever animationStep earlier calls left.
			initialize();

		}
	}

	/**
	 * titles and values must match in length and order; each array becomes one CategorySeries,
	 * converted to an XY series for the bar chart.
	 */
	private XYMultipleSeriesDataset buildBarDataset(String[] titles,
			java.util.List<double[]> values) {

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
	 * One SimpleSeriesRenderer is added per colour, so colour i paints series i of the dataset.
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
			double xMax, double yMin, double yMax, int axesColor, int labelsColor) {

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
}
