/*
 * Draws today's and this calendar month's WIFI traffic as two centered label-value-unit rows, with
 * a date-and-time line at the bottom, on a bitmap sized in dip. The constructor loads entries
 * through ServiceStub into the entity field inherited from BackgroundTask and calls
 * initializeWidget at once. That method sizes and fills the bitmap, configures four paints, picks
 * the "W" entry and draws the rows. It then stores a rounded-corner copy for getWidgetLayout. Day
 * and month figures sit in static fields shared by all instances, so a build that finds no "W"
 * entry shows the values from the previous one.
 */
package com.elreNia.widget;

import android.content.Context;
import android.graphics.Bitmap;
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class StyleDayMonthWIFI12 extends BackgroundTask implements IWidgetLayout{

	Bitmap widget;	
	WidgetUnit widgetUnit;
	/**
	 * Static and shared across instances, starting at zero KB until a "W" entry is read.
	 */
	private static CalculatedEntity calculatedDay = new CalculatedEntity(Unit.UNIT_KB, "0");
	private static CalculatedEntity calculatedMonth = new CalculatedEntity(Unit.UNIT_KB, "0");	
	public static final String CLASS_NAME = "StyleDayMonthWIFI12";

	@Override
	public Bitmap getWidgetLayout(){
		return widget;
	}
	
	/**
	 * The order matters: widget data must be loaded into entity before initializeWidget reads it.
	 */
	public StyleDayMonthWIFI12(Context context, WidgetUnit widgetUnit){						
		this.context = context;
		this.widgetUnit = widgetUnit;
		entity = ServiceStub.requestWidgetData(context);
		initializeWidget();
	}
	
	public void initializeWidget(){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Phones use 160 by 80 dip; tablets compute density × dip + 0.5 and truncate, e.g. density
		// 1.5 gives 285.5 and 135.5, so 285 by 135.
		int width = ResolutionUtils.convertDipToPixels(160f, context);
		int height = ResolutionUtils.convertDipToPixels(80f, context);

		if(ResolutionUtils.isTablet(context)){
			width = (int) (190 * dm.density + 0.5f);
			height = (int) (90 * dm.density + 0.5f);
		}
		
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmp);		
		Paint labelPaint = new Paint(); 
		Paint valuePaint = new Paint();
		Paint unitPaint = new Paint();
		Paint datePaint = new Paint();


		
		float size = widgetUnit.getFontSize();
		// A negative font scale falls back to 1; zero is kept.
		if(size < 0){
			size = 1;
		}
		int backCol = widgetUnit.getBackgroundColor();
		int transpar = widgetUnit.getTransparency();
		
		// Transparency is treated as a percent and mapped to alpha with integer division, e.g. 80
		// gives 20400 / 100 = 204; 0 leaves the background fully transparent.
		if (transpar == 0){
			canvas.drawARGB(transpar, Color.red(backCol), Color.green(backCol), Color.blue(backCol));
		}else{		
			canvas.drawARGB(transpar*255/100, Color.red(backCol), Color.green(backCol), Color.blue(backCol));			
		}		

		labelPaint.setAntiAlias(true);
		labelPaint.setSubpixelText(true);
		labelPaint.setColor(widgetUnit.getAccentuateColor());
		labelPaint.setStyle(Paint.Style.FILL);
		// isHeightPhoneResolution is tested first, so a device that also counts as a tablet gets
		// the first size; every other device takes the last branch.
		if (ResolutionUtils.isHeightPhoneResolution(context)){
			labelPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(17, context)*size);
		}else if (ResolutionUtils.isTablet(context)){
			labelPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context)*size);
		}else{
			labelPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(18, context)*size);
		}
		RootControler.reloadFont(context, labelPaint);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		
		valuePaint.setAntiAlias(true);
		valuePaint.setSubpixelText(true);
		valuePaint.setColor(widgetUnit.getMainAccentuateColor());
		RootControler.reloadFont(context, valuePaint);		
		if (ResolutionUtils.isHeightPhoneResolution(context)){
			valuePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(22, context)*size);
		}else if (ResolutionUtils.isTablet(context)){
			valuePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(22, context)*size);
		}else{
			valuePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(25, context)*size);
		}
		valuePaint.setStyle(Paint.Style.FILL);
		valuePaint.setTextAlign(Paint.Align.CENTER);


		unitPaint.setAntiAlias(true);
		unitPaint.setSubpixelText(true);
		unitPaint.setColor(widgetUnit.getStandardColor());
		unitPaint.setStyle(Paint.Style.FILL);
		RootControler.reloadFont(context, unitPaint);
		if (ResolutionUtils.isHeightPhoneResolution(context)){
			unitPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(17, context)*size);
		}else if (ResolutionUtils.isTablet(context)){
			unitPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(17, context)*size);
		}else{
			unitPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(19, context)*size);
		}
		unitPaint.setTextAlign(Paint.Align.CENTER);
		
		
		datePaint.setAntiAlias(true);
		datePaint.setSubpixelText(true);
		datePaint.setColor(widgetUnit.getStandardColor());
		datePaint.setStyle(Paint.Style.FILL);
		RootControler.reloadFont(context, datePaint);
		if (ResolutionUtils.isHeightPhoneResolution(context)){
			datePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(13, context)*size);
		}else if (ResolutionUtils.isTablet(context)){
			datePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(12, context)*size);
		}else{
			datePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(14, context)*size);
		}
		datePaint.setTextAlign(Paint.Align.CENTER);

		
		// A later "W" entry overwrites an earlier one; with no data or no match the shared static
		// values are drawn unchanged.
		if(entity != null && entity.length>0){		
			for(int i=0; i<entity.length; i++){
				// "W" marks the WIFI entry
				if(entity[i].getType().equals("W")){	
						
					calculatedDay = MathUtils.roundedCalculatedEntity(entity[i].getDayTraffic());
					calculatedMonth = MathUtils.roundedCalculatedEntity(entity[i].getCalendarMonthTransfer());
				}
			}
		}
		
		float day = 0.0f;
		if(calculatedDay != null && calculatedDay.getFloatValue() > 0){
			// Truncates to two decimals, e.g. 12.999 becomes 1299 and then 12.99; non-positive
			// values show as 0.0.
			day = (int)(calculatedDay.getFloatValue() * 100)/100f;  	
		}
		
		float month = 0.0f;
		if(calculatedMonth != null && calculatedMonth.getFloatValue() > 0){
			month = (int)(calculatedMonth.getFloatValue() * 100)/100f;  	
		}
		
		
		String wifiString = context.getString(R.string.widget_data_today);
		// Labels over nine characters keep their first nine and gain a dot, so a twelve-character
		// label becomes ten characters.
		if (wifiString.length()>9){
			wifiString=wifiString.substring(0,9)+".";
		}
		
		
		float tmpDayB = labelPaint.measureText(wifiString);
		float tmpDayN = valuePaint.measureText(String.valueOf(day));
		float tmpDayUnitB = unitPaint.measureText(calculatedDay.getUnit().getName());

		// The cast applies to the difference before the integer halving; e.g. width 320 and parts
		// 60, 90 and 50 give start 60, so the label is centered at 90, the value at 165 and the
		// unit at 235.
		int startPointDay = (int) (bmp.getWidth()-(tmpDayB+tmpDayN+tmpDayUnitB)) / 2;
		// Tablets place the baseline at a dip offset (36 here, 66 for the month row); phones use
		// scaled font sizes (32 and 55).
		if (ResolutionUtils.isTablet(context)){
			canvas.drawText(wifiString, startPointDay+ labelPaint.measureText(wifiString)/2, ResolutionUtils.convertDipToPixels(36f, context.getApplicationContext()), labelPaint);
			canvas.drawText(String.valueOf(day), startPointDay+ tmpDayB + valuePaint.measureText(String.valueOf(day))/2, ResolutionUtils.convertDipToPixels(36f, context.getApplicationContext()), valuePaint);
			canvas.drawText(calculatedDay.getUnit().getName(), startPointDay + tmpDayB +tmpDayN+  unitPaint.measureText(calculatedDay.getUnit().getName())/2, ResolutionUtils.convertDipToPixels(36f, context.getApplicationContext()), unitPaint);
		}else{
			canvas.drawText(wifiString, startPointDay+ labelPaint.measureText(wifiString)/2, ResolutionUtils.getCalculatedFontSize(32, context.getApplicationContext()), labelPaint);
			canvas.drawText(String.valueOf(day), startPointDay+ tmpDayB + valuePaint.measureText(String.valueOf(day))/2, ResolutionUtils.getCalculatedFontSize(32, context.getApplicationContext()), valuePaint);
			canvas.drawText(calculatedDay.getUnit().getName(), startPointDay + tmpDayB +tmpDayN+  unitPaint.measureText(calculatedDay.getUnit().getName())/2, ResolutionUtils.getCalculatedFontSize(32, context.getApplicationContext()), unitPaint);
		}

        // The pattern is RootControler's date format followed by 24-hour hours and minutes,
        // formatted for the current time in the default locale; a malformed date format makes the
        // SimpleDateFormat constructor throw IllegalArgumentException.
        String dateTime = RootControler.reloadFormatDate(
                        context) + " HH:mm";
        SimpleDateFormat formatter = new SimpleDateFormat(dateTime);
        Date curDate = new Date();
        String DateToStr = formatter.format(curDate);
        int startPorDate = (int) (bmp.getWidth()-(datePaint.measureText(DateToStr))) / 2;
        
        if(ResolutionUtils.isTablet(context)){
			// On tablets the baseline is the bitmap height minus the paint's descent, so
			// descenders end at the bottom edge; phones use a scaled 73.
			canvas.drawText(DateToStr, startPorDate+ datePaint.measureText(DateToStr)/ 2, (int)(height - datePaint.descent()), datePaint);
		}else{
			canvas.drawText(DateToStr, startPorDate+ datePaint.measureText(DateToStr)/ 2, ResolutionUtils.getCalculatedFontSize(73, context.getApplicationContext()), datePaint);
		}
		
		// The month label is drawn at full length, without the nine-character cut applied to
		// today's label.
		String monthString = context.getString(R.string.widget_data_used);
		
		

		// The width variables are reused for the month row, which is centered the same way as the
		// day row.
		tmpDayB = labelPaint.measureText(monthString);
		tmpDayN = valuePaint.measureText(String.valueOf(month));
		tmpDayUnitB = unitPaint.measureText(calculatedMonth.getUnit().getName());
		
		
		startPointDay = (int) (bmp.getWidth()-(tmpDayB+tmpDayN+tmpDayUnitB)) / 2;

		
		if (ResolutionUtils.isTablet(context)){
			canvas.drawText(monthString, startPointDay+ labelPaint.measureText(monthString)/2, ResolutionUtils.convertDipToPixels(66f, context.getApplicationContext()), labelPaint);
			canvas.drawText(String.valueOf(month), startPointDay+ tmpDayB + valuePaint.measureText(String.valueOf(month))/2, ResolutionUtils.convertDipToPixels(66f, context.getApplicationContext()), valuePaint);
			canvas.drawText(calculatedMonth.getUnit().getName(), startPointDay + tmpDayB +tmpDayN+  unitPaint.measureText(calculatedMonth.getUnit().getName())/2, ResolutionUtils.convertDipToPixels(66f, context.getApplicationContext()), unitPaint);
		}else{
			canvas.drawText(monthString, startPointDay+ labelPaint.measureText(monthString)/2, ResolutionUtils.getCalculatedFontSize(55, context.getApplicationContext()), labelPaint);
			canvas.drawText(String.valueOf(month), startPointDay+ tmpDayB + valuePaint.measureText(String.valueOf(month))/2, ResolutionUtils.getCalculatedFontSize(55, context.getApplicationContext()), valuePaint);
			canvas.drawText(calculatedMonth.getUnit().getName(), startPointDay + tmpDayB +tmpDayN+  unitPaint.measureText(calculatedMonth.getUnit().getName())/2, ResolutionUtils.getCalculatedFontSize(55, context.getApplicationContext()), unitPaint);
		}

		// This rounded copy becomes the bitmap that getWidgetLayout returns.
		widget = PhotoUtil.getRoundedCornerBitmap(bmp, context);		

	}	
	
	@Override
	public String getClassName(){
		return CLASS_NAME;
	}
}
