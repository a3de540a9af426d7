package com.elreNia.charts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine rules the charts stand on: values map to points between the axis minimum and
 * maximum, bars stand on the axis, and a chart's data and renderer must have as many series.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartEngineTest {

	/** Keeps what XYChart hands its subclass for drawing. */
	private static class Recording extends XYChart {
		float[] points;
		float yAxisValue;

		Recording(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
			super(dataset, renderer);
		}

		@Override
		public void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer,
				float yAxisValue, int seriesIndex) {
			this.points = points;
			this.yAxisValue = yAxisValue;
		}

		@Override
		protected void drawChartValuesText(Canvas canvas, XYSeries series, Paint paint, float[] points, int seriesIndex) {
		}

		@Override
		public void loadData() {
		}

		@Override
		public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, Paint paint) {
		}

		@Override
		public int getLegendShapeWidth() {
			return 10;
		}
	}

	private static XYMultipleSeriesDataset dataset(double[]... xy) {
		XYSeries series = new XYSeries("s");
		for (double[] p : xy)
			series.add(p[0], p[1]);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		return dataset;
	}

	private static XYMultipleSeriesRenderer renderer(int series) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int i = 0; i < series; i++)
			renderer.addSeriesRenderer(new SimpleSeriesRenderer());
		return renderer;
	}

	@Test
	public void valuesMapBetweenAxisMinimumAndMaximum() {
		// x 1..9 runs from left 100 to right 500, y 10..70 from bottom 650 up to top 50; values
		// outside the range land outside.
		Recording chart = new Recording(dataset(), renderer(1));
		float[] points = chart.toScreenPoints(dataset(new double[] { 1, 10 }, new double[] { 9, 70 },
				new double[] { 3, 25 }, new double[] { 11, -5 }).getSeriesAt(0), 1, 9, 10, 70, 100, 50, 500, 650);
		assertArrayEquals(new float[] { 100, 650, 500, 50, 200, 500, 600, 800 }, points, 0.01f);

		// Drawn with the renderer's y range 10..70: 40 lies halfway, and the bars' base (0 lies
		// below the range) is the axis minimum.
		XYMultipleSeriesRenderer renderer = renderer(1);
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(4);
		renderer.setYAxisMin(10);
		renderer.setYAxisMax(70);
		chart = new Recording(dataset(new double[] { 1, 10 }, new double[] { 2, 40 }, new double[] { 3, 70 }),
				renderer);
		chart.drawWidget(RuntimeEnvironment.getApplication(),
				new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)), 0, 0, 400, 300);
		float[] p = chart.points;
		assertEquals(chart.yAxisValue, p[1], 0.01f);
		assertTrue(p[5] < p[1]);
		assertEquals((p[1] + p[5]) / 2, p[3], 0.01f);
		float step = p[2] - p[0];
		assertEquals(step, p[4] - p[2], 0.01f);
		assertTrue("x 0 and 4 inside the canvas", p[0] - step >= 0 && p[4] + step <= 400);

		// Bounds left unset come from the data; an empty range is widened by one.
		XYMultipleSeriesRenderer yFromZero = renderer(1);
		yFromZero.setYAxisMin(0);
		assertArrayEquals(new double[] { 1, 3, 0, 70 }, new Recording(chart.mDataset, yFromZero).getRange(), 0);
		assertArrayEquals(new double[] { 5, 6, 5, 6 },
				new Recording(dataset(new double[] { 5, 5 }), renderer(1)).getRange(), 0);

		// Axis labels step by 1, 2 or 5 times a power of ten.
		assertEquals("[0.0, 2.0, 4.0, 6.0, 8.0, 10.0]", XYChart.getLabels(0, 11, 8).toString());
		assertEquals("[0.0, 50.0, 100.0, 150.0, 200.0]", XYChart.getLabels(0, 225, 8).toString());
	}

	@Test
	public void checkParametersRefusesMismatchedSeriesCounts() {
		XYMultipleSeriesDataset two = dataset(new double[] { 1, 1 });
		two.addSeries(new XYSeries("second"));
		ChartFactory.checkParameters(two, renderer(2));
		for (XYMultipleSeriesRenderer renderer : new XYMultipleSeriesRenderer[] { renderer(1), renderer(3), null }) {
			try {
				ChartFactory.checkParameters(two, renderer);
				fail("two series accepted with " + renderer);
			} catch (IllegalArgumentException expected) {
			}
		}

		CategorySeries slices = new CategorySeries("");
		slices.add("a", 1, "");
		slices.add("b", 2, "");
		ChartFactory.checkParameters(slices, renderer(2));
		try {
			ChartFactory.checkParameters(slices, renderer(1));
			fail("two slices accepted with one renderer");
		} catch (IllegalArgumentException expected) {
		}
	}
}
