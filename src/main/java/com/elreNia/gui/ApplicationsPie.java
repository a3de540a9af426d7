/*
 * Builds a pie chart of per-application transfer totals from a static list of applications that
 * every instance shares. A constructor starts a background load only while that list is still
 * null; the load fetches the list from the service handler, and onPostExecute then calls draw on
 * the UI thread. draw takes at most six entries, pairs each with a fixed colour, can scale slices
 * for an animation step, and builds the series and renderer into the PieChart that getChart
 * returns. When the list is already loaded, the constructor does not draw, so chart stays null
 * until draw is called.
 */
package com.elreNia.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.elreNia.base.Application;
import com.elreNia.base.ApplicationColored;
import com.elreNia.base.CalculatedEntity;
import com.elreNia.charts.CategorySeries;
import com.elreNia.charts.ChartFactory;
import com.elreNia.charts.DefaultRenderer;
import com.elreNia.charts.PieChart;
import com.elreNia.charts.SimpleSeriesRenderer;
import com.elreNia.service.ServiceHandlerProxy;
import com.elreNia.util.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplicationsPie {
	
	private PieChart chart;
	private ProgressDialog progDailog;
	Context context;
	
	/**
	 * Shared by every instance; once it is non-null, later constructors skip loading and reuse it.
	 */
	public static List<Application> apps;
	
	BaseView baseView;
	boolean preview = false;
	/**
	 * -1 leaves slice sizes alone; steps 0 and 1 scale every slice after the first; labels appear
	 * only from step 2 on, so -1 also hides them.
	 */
	int animationStep = -1;
	
	/**
	 * Only the first vararg is used; with none given, animationStep stays -1.
	 */
	public ApplicationsPie(BaseView baseView, boolean preview, int... animationStep) {
		this.baseView = baseView;
		this.context = baseView.getContext();
		this.preview = preview;
		if (animationStep!=null && animationStep.length>0)
			this.animationStep = animationStep[0];
		if(apps == null)
			loadData();
	}
	
	/**
	 * Unlike the other constructor, this one leaves baseView null.
	 */
	public ApplicationsPie(boolean preview, Context context, int... animationStep) {		
		this.preview = preview;
		this.context = context;
		if (animationStep!=null && animationStep.length>0)
			this.animationStep = animationStep[0];
		if(apps == null)
			loadData();
	}
	
	class AsyncLoad extends AsyncTask<String, Void, String>  {
		
		public void execute () {
			  if ((this.getStatus () == AsyncTask.Status.FINISHED) || (this.getStatus () == AsyncTask.Status.RUNNING))
			    super.execute ();
			  else
			    executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
			}
		
		@Override
		protected String doInBackground(String... urls) {
			// The shared list is replaced only when the request returns non-null, so a failed
			// request keeps the previous value, and draw does nothing while that is still null.
			if(ServiceHandlerProxy.getServiceHandler(context).requestTop5Applications(context, preview)!=null)
				apps = ServiceHandlerProxy.getServiceHandler(context).requestTop5Applications(context, preview).getUserApplications();
			return "";
		}
		
		@Override
		protected void onPostExecute(String string) {
			// Runs on the UI thread after doInBackground, so draw builds the chart from the
			// freshly loaded list.
			draw();
		}
	}
	
	
	public void loadData() {
		new AsyncLoad().execute();
	}	
	
	
	public PieChart getChart() {
		return chart;
	}
	
	
	/**
	 * Does nothing while apps is null, so chart keeps its previous value.
	 */
	public void draw() {
		if (apps != null) {
			
			int x = apps.size();
			// The cap matches the six entries of the colour array; indexing colors[i] beyond that
			// would throw.
			if(x>6) {
				x = 6;
			}
	
			int[] colors = new int[] { Color.rgb(0, 150, 0),Color.rgb(200, 0, 0), Color.rgb(00, 100, 185),
								Color.rgb(250, 107, 0), Color.rgb(120, 80, 80), Color.rgb(51, 50, 50)};
			
			ArrayList<ApplicationColored> appsColored = new ArrayList<ApplicationColored>();
			
			// A lone app whose total is zero gets mobile received transfer set to 1 on the shared
			// Application object itself, so its single slice has a non-zero size.
			if( x==1 ) {
				Application a = apps.get(0);
				if( a.getTotal()==0 )
					a.setMobileReceivedTransfer(1);
				appsColored.add(new ApplicationColored(a, colors[0]));
			} else
			for(int i=0;i<x;i++) {
				
				Application a = apps.get(i);						
						
				// For steps 0 and 1, each slice after the first comes from a copy whose four
				// transfers are halved and then multiplied by the step: 1000 becomes 500 at step 1
				// and 0 at step 0. The first slice and the shared list stay unchanged.
				if( (animationStep!=-1) && animationStep < 2 && i>0 ) {
							Application aa = new Application(a.getUid(), a.getUidShared(), a.getName(), a.getIcon());
							aa.setExcluded(a.isExcluded());
							aa.setNetworkPermission(a.isNetworkPermission());
							aa.setPackageName(a.getPackageName());
							aa.setProgressPercent(a.getProgressPercent());
							aa.setMobileReceivedTransfer((a.getMobileReceivedTransfer()/2)*animationStep );
							aa.setMobileSentTransfer((a.getMobileSentTransfer()/2)*animationStep);
							aa.setWirelessReceivedTransfer((a.getWirelessReceivedTransfer()/2)*animationStep);
							aa.setWirelessSentTransfer(((a.getWirelessSentTransfer()/2)*animationStep));
							
						appsColored.add(new ApplicationColored(aa, colors[i]));
				} else {
					appsColored.add(new ApplicationColored(a, colors[i]));
				}  
			}
			
			// Create a customized renderer
			DefaultRenderer renderer = buildCategoryRenderer(appsColored);
			renderer.setShowGrid(true);
			renderer.setShowAxes(true);
			if(animationStep>=2)
				renderer.setShowLabels(true);
			else
				renderer.setShowLabels(false);
			
			CategorySeries categorySeries = buildCategoryDataset(appsColored);
			ChartFactory.checkParameters(categorySeries, renderer);
			chart = new PieChart(categorySeries, renderer, 2);
		}
	}
	
	/**
	 * Adds one category per app, sized by its raw total and labelled with
	 * MathUtils.calculatedEntity's value and unit. The value is truncated rather than rounded to
	 * two decimals: 3.4567 becomes 345 and then 3.45.
	 */
	protected CategorySeries buildCategoryDataset(ArrayList<ApplicationColored> appsColored) {

		// Category Transfer - Applications
		CategorySeries series = new CategorySeries("");

		for (ApplicationColored a : appsColored) {
			CalculatedEntity e = MathUtils.calculatedEntity(a.getApp().getTotal());
			float val = e.getFloatValue();
			int i = (int)(val * 100);
			val = (float)i / 100;		
			
			series.add(a.getApp().getName(), a.getApp().getTotal(), String.valueOf(val)+" " +e.getUnit().getName());
		}
		
		return series;
	}
	
	/**
	 * Adds one renderer per app in the same order as the dataset, so slice i takes the colour of
	 * appsColored.get(i).
	 */
	protected DefaultRenderer buildCategoryRenderer(ArrayList<ApplicationColored> appsColored) {
		DefaultRenderer renderer = new DefaultRenderer();
		SimpleSeriesRenderer r;
		
		for (ApplicationColored ac : appsColored) {
			r = new SimpleSeriesRenderer();
			r.setColor(ac.getColor());
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}
	
}
