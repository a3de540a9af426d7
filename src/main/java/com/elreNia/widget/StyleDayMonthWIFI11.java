/*
 * Renders a small bitmap widget that shows today's and this calendar month's WIFI traffic under a
 * wireless icon and title. The constructor loads traffic entries through ServiceStub into the
 * entity field inherited from BackgroundTask, then runs initializeWidget straight away. That
 * method sizes the bitmap, fills the background, sets up the paints, picks the "W" entry and draws
 * three centered rows. getWidgetLayout returns the rounded-corner result. Day and month figures
 * live in static fields, so every instance shares them.
 */
package com.elreNia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.elreNia.R;
import com.elreNia.RootControler;
import com.elreNia.base.CalculatedEntity;
import com.elreNia.base.Unit;
import com.elreNia.base.WidgetUnit;
import com.elreNia.interfaces.IWidgetLayout;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.MathUtils;
import com.elreNia.util.PhotoUtil;
import com.elreNia.util.ResolutionUtils;

public class StyleDayMonthWIFI11 extends BackgroundTask implements IWidgetLayout{

	Bitmap widget;	
	WidgetUnit widgetUnit;
	/**
	 * Static, so shared by every instance; it starts at zero KB and keeps the last WIFI figures
	 * read, which are drawn again when a later build finds no "W" entry.
	 */
	private static CalculatedEntity calculatedWIFIDay = new CalculatedEntity(Unit.UNIT_KB, "0");
	private static CalculatedEntity calculatedWIFIMonth = new CalculatedEntity(Unit.UNIT_KB, "0");
	public static final String CLASS_NAME = "StyleDayMonthWIFI11";

	@Override
	public Bitmap getWidgetLayout(){
		// Set by initializeWidget, which the constructor always runs, so any constructed instance
		// returns the finished rounded bitmap.
		return widget;
	}
	
	public StyleDayMonthWIFI11(Context context, WidgetUnit widgetUnit){						
		this.context = context;
		this.widgetUnit = widgetUnit;
		// Data must be in entity before initializeWidget runs, because the drawing step reads it.
		entity = ServiceStub.requestWidgetData(context);
		initializeWidget();
	}
		
	public void initializeWidget(){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Phones take a quarter of the width ResolutionUtils reports; tablets replace both sizes
		// with fixed dip values rounded to pixels, e.g. density 2.0 gives 200.5 and 180.5,
		// truncated to 200 by 180.
		int width = ResolutionUtils.getWidth(context)/4;
		int height = ResolutionUtils.getCalculatedFontSize(70, context);

		if(ResolutionUtils.isTablet(context)){
			width = (int) (100 * dm.density + 0.5f);
			height = (int) (90 * dm.density + 0.5f);
		}
		
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmp);		
		Paint titlePaint = new Paint(); 
		Paint tmp = new Paint();
		Paint tmpDayUnit = new Paint();
		Paint tmpMonthUnit = new Paint();

		
		float size = widgetUnit.getFontSize();
		// A negative font scale falls back to 1; zero is kept as is.
		if(size < 0){
			size = 1;
		}
		int backCol = widgetUnit.getBackgroundColor();
		int transpar = widgetUnit.getTransparency();
		
		// Transparency is treated as a percent and mapped to alpha 0–255 with integer division,
		// e.g. 50 gives 12750 / 100 = 127; 0 leaves the canvas fully transparent.
		if (transpar == 0){
			canvas.drawARGB(transpar, Color.red(backCol), Color.green(backCol), Color.blue(backCol));
		}else{		
			canvas.drawARGB(transpar*255/100, Color.red(backCol), Color.green(backCol), Color.blue(backCol));			
		}		 

		titlePaint.setAntiAlias(true);
		titlePaint.setSubpixelText(true);
		titlePaint.setColor(widgetUnit.getAccentuateColor());
		titlePaint.setStyle(Paint.Style.FILL);
		// Each text size depends on whether the scaled width is at least 1 and is then multiplied
		// by the user font scale.
		if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1){
			titlePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context)*size);
		}else{
			titlePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(18, context)*size);
		}
		RootControler.reloadFont(context, titlePaint);
		titlePaint.setTextAlign(Paint.Align.CENTER);

		tmp.setAntiAlias(true);
		tmp.setSubpixelText(true);
		tmp.setColor(widgetUnit.getMainAccentuateColor());
		RootControler.reloadFont(context, tmp);
		if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1){
			tmp.setTextSize(ResolutionUtils.getCalculatedFontSize(18, context)*size);
		}else{
			tmp.setTextSize(ResolutionUtils.getCalculatedFontSize(19, context)*size);
		}
		tmp.setStyle(Paint.Style.FILL);
		tmp.setTextAlign(Paint.Align.CENTER);
		
	
		tmpDayUnit.setAntiAlias(true);
		tmpDayUnit.setSubpixelText(true);
		tmpDayUnit.setColor(widgetUnit.getStandardColor());
		tmpDayUnit.setStyle(Paint.Style.FILL); 
		RootControler.reloadFont(context, tmpDayUnit);

		if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1){
			tmpDayUnit.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context)*size);
		}else{
			tmpDayUnit.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context)*size);
		}			
		tmpDayUnit.setTextAlign(Paint.Align.CENTER);
		
		tmpMonthUnit.setAntiAlias(true);
		tmpMonthUnit.setSubpixelText(true);
		tmpMonthUnit.setColor(widgetUnit.getStandardColor());
		tmpMonthUnit.setStyle(Paint.Style.FILL); 
		RootControler.reloadFont(context, tmpMonthUnit);

		if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1){
			tmpMonthUnit.setTextSize(ResolutionUtils.getCalculatedFontSize(13, context)*size);
		}else{
			tmpMonthUnit.setTextSize(ResolutionUtils.getCalculatedFontSize(15, context)*size);
		}			
		tmpMonthUnit.setTextAlign(Paint.Align.CENTER);		
		
		
		// A later "W" entry overwrites an earlier one, so the last match wins; with no data or no
		// match the static values stay as they were.
		if(entity != null && entity.length>0){		
			for(int i=0; i<entity.length; i++){
				// "W" marks the WIFI entry
				if(entity[i].getType().equals("W")){	
						
					calculatedWIFIDay = MathUtils.roundedCalculatedEntity(entity[i].getDayTraffic());
					calculatedWIFIMonth = MathUtils.roundedCalculatedEntity(entity[i].getCalendarMonthTransfer());
				}
			}
		}
		
		float tmpDayFloat = 0.0f;
		// Truncates to two decimals rather than rounding, e.g. 3.149 becomes 314 and then 3.14;
		// zero or negative values show as 0.0.
		if(calculatedWIFIDay != null && calculatedWIFIDay.getFloatValue() > 0){
			tmpDayFloat = (int)(calculatedWIFIDay.getFloatValue() * 100)/100f;  	
		}
		
		float tmpMonthFloat = 0.0f;
		if(calculatedWIFIMonth != null && calculatedWIFIMonth.getFloatValue() > 0){
			tmpMonthFloat = (int)(calculatedWIFIMonth.getFloatValue() * 100)/100f;  	
		}						
															
		Bitmap wifiIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.wireless);
		// Phones shrink the icon in each direction by a scaled 30, tablets by 25 dip.
		if(!ResolutionUtils.isTablet(context)){			
			wifiIcon = PhotoUtil.resizeImage(wifiIcon, wifiIcon.getWidth()-ResolutionUtils.getCalculatedWidth(30, context), wifiIcon.getHeight()-ResolutionUtils.getCalculatedWidth(30, context));			
		}else{
			wifiIcon = PhotoUtil.resizeImage(wifiIcon, wifiIcon.getWidth()-(int)(25*dm.density), wifiIcon.getHeight()-(int)(25*dm.density));			
		}
		Paint fPaintWIFI = new Paint();
			
		float tmpDayB = titlePaint.measureText("WIFI ");			
		float tmpDayN = tmp.measureText(String.valueOf(tmpDayFloat));
		float tmpDayUnitB = tmpDayUnit.measureText(calculatedWIFIDay.getUnit().getName());
		
		// The title row centers the icon, a 2-pixel gap and the title as one group; e.g. width
		// 200, title 40 and icon 30 give (200 - 72) / 2 = 64, so the icon starts at 64 and the
		// title's midpoint is at 64 + 2 + 30 + 20 = 116.
		int startPointDay = (int) ((bmp.getWidth()-(tmpDayB+wifiIcon.getWidth()+2)) / 2);
		// Value rows center the number plus its unit; because the paints align CENTER, each piece
		// is drawn at its left edge plus half its width.
		int startPointMonth = (int) ((bmp.getWidth()-(tmpDayUnitB+tmpDayN)) / 2);

		canvas.drawBitmap(wifiIcon, startPointDay, ResolutionUtils.getCalculatedHeight(5, context), fPaintWIFI);
		// The values 20, 40 and 60 pass through getCalculatedFontSize and serve as the baselines
		// of the three rows.
		canvas.drawText("WIFI ", startPointDay+2+wifiIcon.getWidth()+titlePaint.measureText("WIFI ")/2, ResolutionUtils.getCalculatedFontSize(20, context.getApplicationContext()), titlePaint);
		
		canvas.drawText(String.valueOf(tmpDayFloat), startPointMonth+ tmp.measureText(String.valueOf(tmpDayFloat))/2, ResolutionUtils.getCalculatedFontSize(40, context.getApplicationContext()), tmp);
		canvas.drawText(calculatedWIFIDay.getUnit().getName(), startPointMonth + tmpDayN + tmpDayUnit.measureText(calculatedWIFIDay.getUnit().getName())/2, ResolutionUtils.getCalculatedFontSize(40, context.getApplicationContext()), tmpDayUnit);

		// The month row reuses the width variables and the day unit paint, measured again for the
		// month strings.
		tmpDayN = tmp.measureText(String.valueOf(tmpMonthFloat));
		tmpDayUnitB = tmpDayUnit.measureText(calculatedWIFIMonth.getUnit().getName());

		startPointMonth = (int) ((bmp.getWidth()-(tmpDayUnitB+tmpDayN)) / 2);
		canvas.drawText(String.valueOf(tmpMonthFloat), startPointMonth+ tmp.measureText(String.valueOf(tmpMonthFloat))/2, ResolutionUtils.getCalculatedFontSize(60, context.getApplicationContext()), tmp);
		canvas.drawText(calculatedWIFIMonth.getUnit().getName(), startPointMonth + tmpDayN + tmpDayUnit.measureText(calculatedWIFIMonth.getUnit().getName())/2, ResolutionUtils.getCalculatedFontSize(60, context.getApplicationContext()), tmpDayUnit);

		// This rounded copy is what getWidgetLayout hands out.
		widget = PhotoUtil.getRoundedCornerBitmap(bmp, context);		
		
	}
	
	@Override
	public String getClassName(){
		return CLASS_NAME;
	}

}
