/*
 * Builds a two-slice pie chart that sets the current elapsed mobile transfer against used
 * transfer, both rounded with MathUtils.roundToMB. The chart title carries a date from
 * DataContext. All the work happens in initialize, which the constructor calls, so getChart is
 * ready once construction returns. An optional animation step scales the used slice and decides
 * whether labels appear.
 */
package com.elreNia.gui;

import android.content.Context;
import android.graphics.Color;

import com.elreNia.R;
import com.elreNia.base.DataContext;
import com.elreNia.charts.CategorySeries;
import com.elreNia.charts.ChartFactory;
import com.elreNia.charts.DefaultRenderer;
import com.elreNia.charts.PieChart;
import com.elreNia.charts.SimpleSeriesRenderer;
import com.elreNia.util.MathUtils;

import java.text.DateFormat;
import java.util.Date;

public class LimitChart {
	
	private PieChart chart;
	Context context;
	private double elapsed;
	private double used;
	int animationStep = -1;
	
	public LimitChart(Context context, int... animationStep) {
		this.context = context;
		if (animationStep!=null && animationStep.length>0)
			this.animationStep = animationStep[0];
		initialize();
	}
	
	public PieChart getChart() {
		return chart;
	}
	
	
	public void initialize() {
		// Used is derived as the original elapsed transfer minus this current elapsed value.
		elapsed = DataContext.getInstance(context).getMobileEntity().getElapsedTransfer();
		double orgElapsed = DataContext.getInstance(context).getMobileOriginalElapsedTransfer();
		// Without a positive original figure, the fixed values 100 and 40 are used, so used
		// becomes 60 before rounding.
		if( orgElapsed<=0 ) {
			orgElapsed = 100;
			elapsed = 40;
		}
		used = orgElapsed - elapsed;
		used = MathUtils.roundToMB( used );
		elapsed = MathUtils.roundToMB( elapsed );
		
		// Steps 0 and 1 shrink only the used slice: with used at 60, step 1 gives 30 and step 0
		// gives 0.
		if( (animationStep!=-1) && animationStep < 2 ) {
			used = used / 2 * animationStep; 
		}	
		
		double[] values = new double[2];
		values[0] = elapsed;
		values[1] = used;

		DefaultRenderer renderer = buildCategoryRenderer(new int[] { Color.rgb(102, 153, 0), Color.rgb(204, 0, 0)});
		
		// Grid, axes and labels are switched on only from step 2; step -1 and lower steps hide the
		// labels.
		if(animationStep>=2) {
			renderer.setShowGrid(true);
			renderer.setShowAxes(true);
			renderer.setShowLabels(true);
		} else
			renderer.setShowLabels(false);
		
		
		Date d = DataContext.getInstance(context).getMobileParsedDateElapsedTransfer();
		String sDate=DateFormat.getDateInstance().format(d);
	
		renderer.setChartTitle( context.getApplicationContext().getString(R.string.transfer_available_date) +" "+sDate);
		CategorySeries categorySeries = buildCategoryDataset(values);
		ChartFactory.checkParameters(categorySeries, renderer);
		chart = new PieChart(categorySeries, renderer, 1);
	}


	/**
	 * A slice's label shows its MB value only when that value is positive. The category is still
	 * added when it is not, which keeps both slices aligned with the two renderer colours.
	 */
	protected CategorySeries buildCategoryDataset(double[] values) {
		CategorySeries series = new CategorySeries("");
	    		
			if( elapsed>0 )
				series.add(context.getApplicationContext().getString(R.string.elapsed), values[0], String.valueOf(elapsed)+" MB");
			else series.add(context.getApplicationContext().getString(R.string.elapsed), values[0], "");
			
			if( used>0 )
				series.add(context.getApplicationContext().getString(R.string.used), values[1], String.valueOf(used)+" MB");
			else series.add(context.getApplicationContext().getString(R.string.used), values[1], "");		
		
		return series;
	}
	
	/**
	 * Adds one renderer per colour, in order, so the first colour goes to the elapsed slice and
	 * the second to the used slice.
	 */
	protected DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}
}
