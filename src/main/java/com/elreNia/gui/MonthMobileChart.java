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
import com.elreNia.util.Preference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Grouped bars comparing this calendar month (x = 1) with the last one (x = 2): mobile, Wi-Fi
 * and, when the service returns a third list (hotspot counting "KHE" on), the hotspot under its
 * "KHN" name. The data is loaded in the background, so getChart() returns null until
 * initialize() has run with data.
 */
public class MonthMobileChart {

	private static final int[] MONTHS = { R.string.month_01, R.string.month_02, R.string.month_03,
			R.string.month_04, R.string.month_05, R.string.month_06, R.string.month_07, R.string.month_08,
			R.string.month_09, R.string.month_10, R.string.month_11, R.string.month_12 };

	private XYChart chart;
	boolean preview = false;

	/**
	 * Lists of totals in KB, as request() gives them: mobile, Wi-Fi, then hotspot when enabled;
	 * here each with this month at index 0 and the last month at index 1.
	 */
	private ArrayList<ArrayList> collection = new ArrayList<ArrayList>();
	Context context = null;

	/**
	 * -1 means no animation scaling. Steps 0 and 1 scale every bar to 0% and 50% of its value;
	 * step 2 or more draws full values with value labels. The field persists, so a call without
	 * arguments keeps the last step.
	 */
	int animationStep = -1;

	/**
	 * Only a full chart starts loading here; a preview stays empty until loadData() is called.
	 */
	public MonthMobileChart(boolean preview, Context context) {
		this.preview = preview;
		this.context = context;
		if (!preview)
			loadData();
	}

	public XYChart getChart() {
		return chart;
	}

	public void loadData() {
		new AsyncLoad().execute();
	}

	/**
	 * Rebuilds the chart from the loaded lists. The optional first argument sets the animation
	 * step. Without at least the mobile and the Wi-Fi list the previous chart stays.
	 */
	public void initialize(int... k) {

		if (k != null && k.length > 0)
			animationStep = k[0];

		ArrayList<ArrayList> loaded = collection;
		if (loaded == null || loaded.size() < 2)
			return;

		int seriesCount = Math.min(loaded.size(), 3);
		double[][] values = new double[seriesCount][];
		double maxvalue = 0;
		for (int s = 0; s < seriesCount; s++) {
			ArrayList list = loaded.get(s);
			values[s] = new double[list.size()];
			for (int i = 0; i < list.size(); i++)
				values[s][i] = ((Double) list.get(i)).doubleValue();
			maxvalue = Math.max(maxvalue, MathUtils.maxValue(values[s]));
		}

		// Every series is converted to the unit of the largest value, so the bars share one axis.
		CalculatedEntity yBase = MathUtils.roundedCalculatedEntity((float) maxvalue);
		for (int s = 0; s < seriesCount; s++) {
			for (int i = 0; i < values[s].length; i++) {
				if (yBase.getUnit().isKB())
					values[s][i] = MathUtils.roundToKB(values[s][i]);
				else if (yBase.getUnit().isMB())
					values[s][i] = MathUtils.roundToMB(values[s][i]);
				else if (yBase.getUnit().isGB())
					values[s][i] = MathUtils.roundToGB(values[s][i]);

				if (animationStep != -1 && animationStep < 2)
					values[s][i] = values[s][i] / 2d * animationStep;
			}
		}

		String[] titles = new String[seriesCount];
		titles[0] = getMobileTitle();
		titles[1] = MobileCounter.getInstance().getApplicationContext().getString(R.string.wifi_network);
		if (seriesCount == 3)
			titles[2] = new Preference(MobileCounter.getInstance()).readString("KHN");

		int[] colors = new int[seriesCount];
		colors[0] = Color.rgb(102, 153, 0);
		colors[1] = Color.rgb(0, 153, 204);
		if (seriesCount == 3)
			colors[2] = Color.rgb(204, 0, 0);

		List<double[]> seperator = new ArrayList<double[]>();
		for (int s = 0; s < seriesCount; s++)
			seperator.add(values[s]);

		// Half again as much headroom above the largest value; an empty month still gets a range.
		float base = yBase.getFloatValue();
		double max = Math.ceil(base + base / 2.0f);
		if (max == 0)
			max = 10;

		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);

		String title = MobileCounter.getInstance().getApplicationContext().getString(labelGroups(renderer, titles));
		if (!preview)
			title += " (" + yBase.getUnit().getName() + ")";
		renderer.setChartTitle(title);
		renderer.setYTitle(yBase.getUnit().getName());
		renderer.setXAxisMin(0.0);
		renderer.setYAxisMin(0.0);
		renderer.setYAxisMax(max);
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
		if (preview)
			renderer.setYLabels(5);
		else
			renderer.setYLabels(8);

		// Values are labelled only once the bars have reached full height.
		if (animationStep >= 2)
			renderer.setDisplayChartValues(true);

		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setShowLabels(true);
		renderer.setShowAxes(true);

		XYMultipleSeriesDataset dataset = buildBarDataset(titles, seperator);
		ChartFactory.checkParameters(dataset, renderer);

		if (preview)
			chart = new BarChart(dataset, renderer,
					seriesCount == 3 ? BarChart.Type.PREVIEW_THRD : BarChart.Type.PREVIEW_DOUBLE);
		else
			chart = new BarChart(dataset, renderer,
					seriesCount == 3 ? BarChart.Type.THREE_CHART : BarChart.Type.DOUBLE_CHART);
	}

	/**
	 * Sets the x axis, this month's group of bars at x = 1 and the last one's at 2 named by their
	 * months; returns the chart title's string.
	 */
	int labelGroups(XYMultipleSeriesRenderer renderer, String[] titles) {
		// The range 0 to 3 leaves a margin around the two groups.
		renderer.setXAxisMax(3.0);
		renderer.setXLabels(3);
		int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
		renderer.addTextLabel(1.0, MobileCounter.getInstance().getApplicationContext().getString(MONTHS[thisMonth]));
		renderer.addTextLabel(2.0, MobileCounter.getInstance().getApplicationContext().getString(MONTHS[(thisMonth + 11) % 12]));
		return R.string.month;
	}

	/**
	 * The lists to draw, in KB.
	 */
	ArrayList<ArrayList> request() {
		return ServiceStub.requestMonthMobile(context);
	}

	/**
	 * "CDMA" on CDMA phones, the localized mobile network name on all others.
	 */
	private String getMobileTitle() {
		TelephonyManager telephonyManager = (TelephonyManager) MobileCounter.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
			return "CDMA";
		return MobileCounter.getInstance().getApplicationContext().getString(R.string.mobile_network);
	}

	/**
	 * Pairs titles[i] with values.get(i); the values of each series stand at x = 1, 2, ...
	 */
	private XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		for (int i = 0; i < titles.length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);
			for (int k = 0; k < v.length; k++)
				series.add(v[k]);
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}

	/**
	 * One series renderer per colour, in the order of the dataset series.
	 */
	private XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int i = 0; i < colors.length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Fetches the totals off the main thread; onPostExecute then builds the chart on the
	 * main thread.
	 */
	class AsyncLoad extends AsyncTask<String, Void, String> {

		public void execute() {
			// A task not yet started runs on the thread pool, not queued behind other AsyncTasks.
			if (getStatus() == Status.FINISHED || getStatus() == Status.RUNNING)
				super.execute();
			else
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		protected String doInBackground(String... params) {
			collection = request();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			initialize();
		}
	}
}
