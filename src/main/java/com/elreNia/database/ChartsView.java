/*
 * Holds the dashboard's preview charts, draws them in a two-column, three-row grid on the canvas
 * passed in by BaseView, and reloads their data off the UI thread. The constructor creates either
 * the billing-period chart or the monthly mobile chart, chosen by the "KSTT" preference, so
 * exactly one of the two is non-null. loadData runs every chart's loadData in an AsyncTask and
 * then invalidates baseView, which leads to draw running again with fresh data. draw checks each
 * chart and its inner chart for null before drawing.
 */
package com.elreNia.database;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;

import com.elreNia.MobileCounter;
import com.elreNia.charts.AbstractChart;
import com.elreNia.gui.ApplicationsPie;
import com.elreNia.gui.BaseView;
import com.elreNia.gui.LimitChart;
import com.elreNia.gui.MonthMobileChart;
import com.elreNia.gui.PeriodBillingChart;
import com.elreNia.gui.TotalCharts;
import com.elreNia.gui.WeekMobileChart;
import com.elreNia.gui.WeekWirelessChart;
import com.elreNia.util.Preference;
import com.elreNia.util.ResolutionUtils;

public class ChartsView {
	
	private WeekMobileChart weekMobileChart;
	private WeekWirelessChart weekWirelessChart;
	private PeriodBillingChart periodBillingChart;
	private MonthMobileChart monthMobileChart;
	private TotalCharts totalChart;
	private ApplicationsPie appPie;
	private AbstractChart appChart;
	private LimitChart limitChart;
	private Context context;
	private BaseView baseView;

	
	public WeekMobileChart getWeekMobileChart() {
		return weekMobileChart;
	}
	
	public ChartsView(BaseView view){	
		baseView = view;
		context = view.getContext();
		weekMobileChart = new WeekMobileChart(true, view.getContext());
		weekWirelessChart = new WeekWirelessChart(true, view.getContext());
		// A stored "KSTT" value of 2 selects the billing-period chart over the monthly one.
		boolean isPeriodSelected = (new Preference(MobileCounter.getInstance()).readInt("KSTT") == 2);

			
		if(isPeriodSelected)
			periodBillingChart = new PeriodBillingChart(true, context);
		else
		monthMobileChart = new MonthMobileChart(true, context);
		
		totalChart = new TotalCharts(true, context);
		
		limitChart = new LimitChart(context);

		
		appPie = new ApplicationsPie(false, context);
		// On SDK 7 and below appChart stays null, so it is neither drawn nor loaded.
		if(Build.VERSION.SDK_INT > 7)
			appChart = appPie.getChart();
	}



	public void draw(Canvas canvas, int height, int width, int distanceLeft, float viewPercent,int leftScrollMargin, int rightScrollMargin){
		

		int chartHeight = 0;

		// The space left below the first row's top offset (width) and the gaps is split into three
		// rows. Smaller scaled screens reserve ten gaps instead of six. For example, height 1200,
		// width 480, distanceLeft 10 and scale ≥1 give (1200-480-60)/3 = 220.
		if(ResolutionUtils.getScaledHeight(MobileCounter.getInstance().getApplicationContext()) < 1)
			chartHeight = (height-width-distanceLeft*10)/3;
		else
			chartHeight = (height-width-distanceLeft*6)/3;
		
		// The left column shifts by viewPercent×10 pixels; 0.5 gives 5.
		int distance = Math.round(viewPercent * 10);
		// x position of the charts in the left column
		int leftChartX = leftScrollMargin + distance;
		
	
			
			// Each chart is initialized before drawPreview. Left-column charts start at leftChartX
			// and right-column charts at (right-left)/2+left. The rows start at y = width,
			// width+chartHeight+2·distanceLeft and width+2·chartHeight+2·distanceLeft.
			if(weekMobileChart != null){
				weekMobileChart.initialize();
				if(weekMobileChart.getChart() != null)
					weekMobileChart.getChart().drawPreview(canvas, leftChartX, width, (rightScrollMargin-leftScrollMargin)/2-leftScrollMargin, chartHeight);
			}
			
			if(weekWirelessChart != null){
				weekWirelessChart.initialize();
				if(weekWirelessChart.getChart() != null)
					weekWirelessChart.getChart().drawPreview(canvas, (rightScrollMargin-leftScrollMargin)/2+leftScrollMargin, width, rightScrollMargin-leftScrollMargin, chartHeight);
			}
			
			if(periodBillingChart != null){
				periodBillingChart.initialize();
				if(periodBillingChart.getChart() != null)
					periodBillingChart.getChart().drawPreview(canvas, leftChartX, width + chartHeight + distanceLeft*2, (rightScrollMargin-leftScrollMargin)/2-leftScrollMargin, chartHeight);
																																									
			}
			if(monthMobileChart != null){
				monthMobileChart.initialize();
				if(monthMobileChart.getChart() != null)
					monthMobileChart.getChart().drawPreview(canvas, leftChartX, width + chartHeight + distanceLeft*2, (rightScrollMargin-leftScrollMargin)/2-leftScrollMargin, chartHeight);

			}

			
			if(totalChart != null){
				totalChart.initialize();
				if(totalChart.getChart() != null)
					totalChart.getChart().drawPreview(canvas, (rightScrollMargin-leftScrollMargin)/2+leftScrollMargin, width + chartHeight + distanceLeft*2, rightScrollMargin-leftScrollMargin, chartHeight);
			}

			if(limitChart != null){
				limitChart.initialize();
				if(limitChart.getChart() != null)
					limitChart.getChart().drawPreview(canvas, leftChartX, width + chartHeight*2 + distanceLeft*2, (rightScrollMargin-leftScrollMargin)/2-leftScrollMargin, width + chartHeight*3 + distanceLeft*2);
			}
			
			// appPie.draw() runs on every frame and appChart is fetched again afterwards, so the
			// drawn pie follows the latest data.
			if(Build.VERSION.SDK_INT > 7 && appPie != null){
				appPie.draw();
				appChart = appPie.getChart();
			}
			if(appChart != null){
				appChart.drawPreview(canvas, (rightScrollMargin-leftScrollMargin)/2+leftScrollMargin, width + chartHeight*2 + distanceLeft*2,rightScrollMargin-leftScrollMargin,width + chartHeight*3 + distanceLeft*2);
			}
		
	}
	
	public void loadData(){
		new LoadBackgroundData().execute();
	}
	
	/**
	 * Loads chart data on a background thread. weekMobileChart is the only chart that gets
	 * baseView.
	 */
	class LoadBackgroundData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			if(weekWirelessChart != null)
				weekWirelessChart.loadData();
			if(periodBillingChart != null)
				periodBillingChart.loadData();
			if(monthMobileChart != null)
				monthMobileChart.loadData();
			if(totalChart != null)
				totalChart.loadData();
			if(appChart != null)
				appChart.loadData();
			if(weekMobileChart != null)	
				weekMobileChart.loadData(baseView);
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after all the loads finish and triggers a redraw with the new
			// data.
			baseView.invalidate();
			super.onPostExecute(result);
		}


		
	}
	

}
