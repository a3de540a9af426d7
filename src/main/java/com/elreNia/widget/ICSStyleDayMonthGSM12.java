/*
 * Renders a titled card with today, month and total traffic rows into a rounded-corner bitmap for
 * an app widget. The constructor records the traffic type, "M" by default, loads entity data and
 * the totals collection from ServiceStub, then calls initializeWidget, which draws the background,
 * three separator lines and the text and stores the result in widget. Day and month values come
 * from the matching entity, the total from the mobile or Wi-Fi list of the collection. The three
 * rounded values live in static fields shared by every instance of either type, so a render that
 * finds no new data repeats what an earlier render left.
 */
package com.elreNia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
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

import java.util.ArrayList;

public class ICSStyleDayMonthGSM12 extends BackgroundTask implements IWidgetLayout  {

	Bitmap widget;
	WidgetUnit widgetUnit;
	/**
	 * Raw, untyped list from requestTotal; its elements are cast to ArrayList and then Double when
	 * read.
	 */
	ArrayList collection; 
	public static final String CLASS_NAME = "ICSStyleDayMonthGSM12";

	
	/**
	 * Day, month and total in that order; static, so "M" and "W" instances overwrite each other's,
	 * e.g. a Wi-Fi card rendered just before leaves its day value for a mobile card whose data
	 * lacks an "M" entry.
	 */
	private static CalculatedEntity calculatedMobile01 = new CalculatedEntity(Unit.UNIT_KB, "0");
	private static CalculatedEntity calculatedMobile02 = new CalculatedEntity(Unit.UNIT_KB, "0");
	private static CalculatedEntity calculatedMobile03 = new CalculatedEntity(Unit.UNIT_KB, "0");
	
	@Override
	public Bitmap getWidgetLayout() {
		return widget;
	}

	/**
	 * "M" draws the mobile values under "GSM"; ICSStyleDayMonthWIFI12 passes "W" for Wi-Fi.
	 */
	String type;

	/**
	 * The public constructor always renders the mobile variant.
	 */
	public ICSStyleDayMonthGSM12(Context context, WidgetUnit widgetUnit) {
		this(context, widgetUnit, "M");
	}

	/**
	 * type is set before initializeWidget because the entity filter, the collection index and the
	 * header all read it. entity here is the inherited static, so this replaces the array seen by
	 * any other BackgroundTask subclass using that field.
	 */
	ICSStyleDayMonthGSM12(Context context, WidgetUnit widgetUnit, String type) {
		this.context = context;
		this.type = type;
		this.widgetUnit = widgetUnit;
		entity = ServiceStub.requestWidgetData(context);
		collection = ServiceStub.requestTotal(context);
		initializeWidget();
	} 
	
	public void initializeWidget() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Phones use 190 by 90 calculated units; tablets use 190 by 85 dp rounded, e.g. 380 by 170
		// pixels at density 2.0.
		int getWidth = ResolutionUtils.getCalculatedFontSize(190, context);
		int getHeight = ResolutionUtils.getCalculatedFontSize(90, context);
		if (ResolutionUtils.isTablet(context)) { 
			getWidth = (int) (190 * metrics.density + 0.5f);
			getHeight = (int) (85 * metrics.density + 0.5f);
		}   
		Bitmap image = Bitmap
				.createBitmap(getWidth, getHeight, Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(image);
		float size = widgetUnit.getFontSize();
		if (size < 0) {
			size = 1.0f;
		}
		
		int finalColor = widgetUnit.getBackgroundColor();
		int backgroundTransparency = widgetUnit.getTransparency(); 

		// Transparency is a percentage mapped to alpha with integer division, e.g. 50 gives 12750
		// / 100 = 127 and 100 gives 255.
		if (backgroundTransparency == 0) {
			canvas.drawARGB(0, Color.red(finalColor),
					Color.green(finalColor), Color.blue(finalColor));
		} else {
			int tempInt = backgroundTransparency * 255 / 100;
			canvas.drawARGB(tempInt, Color.red(finalColor),
					Color.green(finalColor), Color.blue(finalColor));
		}
  
		final Paint paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setColor(widgetUnit.getMainAccentuateColor());			
		RootControler.reloadFont(context, paintLine);

		// Index 0 styles the header in the accent colour, index 1 the three data rows in the
		// standard colour.
		Paint [] paintLayer = new Paint[2];

		paintLayer[0] = new Paint();
		paintLayer[0].setAntiAlias(true);
		paintLayer[0].setSubpixelText(true);
		paintLayer[0].setColor(widgetUnit.getAccentuateColor());			
		paintLayer[0].setStyle(Style.FILL);			
		RootControler.reloadFont(context, paintLayer[0]);		 
			// Size priority is the high-resolution phone dimension, then the tablet dimension,
			// then a calculated 16 units, each times the font scale.
			if (ResolutionUtils.isHeightPhoneResolution(context)) {					
				paintLayer[0].setTextSize(context.getResources().getDimension(R.dimen.text_size12) * size);
			} else {					
				if (ResolutionUtils.isTablet(context)) { 
					paintLayer[0].setTextSize(context.getResources().getDimension(R.dimen.text_size15) * size);
				} else {
					paintLayer[0].setTextSize((ResolutionUtils.getCalculatedFontSize(16, context) *  size));
				}
			}
		paintLayer[0].setTextAlign(Align.CENTER);

		paintLayer[1] = new Paint();
		paintLayer[1].setAntiAlias(true);
		paintLayer[1].setSubpixelText(true);
		paintLayer[1].setColor(widgetUnit.getStandardColor());			
		paintLayer[1].setStyle(Style.FILL);			
		RootControler.reloadFont(context, paintLayer[1]);
			if (ResolutionUtils.isHeightPhoneResolution(context)) { 					
				paintLayer[1].setTextSize(context.getResources().getDimension(R.dimen.text_size14) * size);
			} else { 
				if (ResolutionUtils.isTablet(context)) { 
					paintLayer[1].setTextSize(context.getResources().getDimension(R.dimen.text_size15) * size);
				} else {
					paintLayer[1].setTextSize((ResolutionUtils.getCalculatedFontSize(16, context) *  size));
				}
			}
		paintLayer[1].setTextAlign(Align.CENTER);

		if (entity != null) { 
			if (entity.length > 0) {
				for (int i = 0; i < entity.length; i++) {
					// If several entries have the type, the last one wins. With no match, the
					// static values from the previous render remain.
					if (entity[i].getType().equals(type)) {
						calculatedMobile01 = MathUtils.roundedCalculatedEntity(entity[i].getDayTraffic());				 
						calculatedMobile02 = MathUtils.roundedCalculatedEntity(entity[i].getCalendarMonthTransfer());
					} 
				}
			}

		}  
		
		// Same two-decimal cut for day and month, e.g. 12.349 gives 1234 then 12.34; null, zero or
		// negative values show 0.0.
		float dayTraffic = 0.00f;
		if (calculatedMobile01 != null) {
			if (calculatedMobile01.getFloatValue() > 0) {
				dayTraffic = calculatedMobile01.getFloatValue();
				dayTraffic = (int) (dayTraffic * 100) / 100f;
			}
		}
		float monthTraffic = 0.00f;
		if (calculatedMobile02 != null) {
			if (calculatedMobile02.getFloatValue() > 0) {				
				monthTraffic = calculatedMobile02.getFloatValue();
				monthTraffic = (int) (monthTraffic * 100) / 100f; 
			}
		}
		
		// Starts empty so an absent or short collection leaves the total at zero; any type other
		// than "M" reads index 1.
		ArrayList tmpCollection = new ArrayList();  
		if(collection != null){
			// The total collection holds the mobile list first and the Wi-Fi list second. Its
			// first element in turn must be a Double, or the casts below throw.
			int index = type.equals("M") ? 0 : 1;
			if(collection.size() > index){
				// Becomes null if that element is null, which the check below allows for.
				tmpCollection	 = (ArrayList)collection.get(index);					
			}
		}
 
		Double totalTraffic = new Double(0.0); 
		if(tmpCollection != null){
			if(tmpCollection.size() > 0){  
				// An empty list skips this, leaving calculatedMobile03 from an earlier render,
				// which then replaces the zero total below if positive.
				totalTraffic = (Double)tmpCollection.get(0);
				calculatedMobile03 = MathUtils.roundedCalculatedEntity(totalTraffic);
			}
		}
		Double totalTrafficPrepare = new Double(0);
		// A positive rounded total replaces the raw list value; multiplying by 100 and dividing by
		// 100.00 keeps it as is, with no truncation. Otherwise the raw Double, or 0.0, is printed.
		if (calculatedMobile03 != null) {
			if (calculatedMobile03.getDoubleValue() > 0) {					
				totalTrafficPrepare = Double.valueOf(calculatedMobile03.getDoubleValue());
				totalTrafficPrepare = Double.valueOf(totalTrafficPrepare * 100) / 100.00;					
				totalTraffic = totalTrafficPrepare;
			}
		}
		// paintLayer[1] drops to alpha 70 around the separator drawing and is back at 255 before
		// any text; the lines themselves use paintLine.
		paintLayer[1].setAlpha(70);

		// Each separator is horizontal, inset by the same 0.606 distance from both edges; tablets
		// use slightly larger y distances than phones.
		if(ResolutionUtils.isTablet(context)){
			canvas.drawLine(ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext()), ResolutionUtils.getCalculatedPixelsDistance(1.3f, context.getApplicationContext()), image.getWidth() - ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext()), ResolutionUtils.getCalculatedPixelsDistance(1.3f, context.getApplicationContext()), paintLine);
			canvas.drawLine(ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext()), ResolutionUtils.getCalculatedPixelsDistance(2.53f, context.getApplicationContext()), image.getWidth() - ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext()), ResolutionUtils.getCalculatedPixelsDistance(2.53f, context.getApplicationContext()), paintLine);			
			canvas.drawLine(ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext()), ResolutionUtils.getCalculatedPixelsDistance(3.74f, context.getApplicationContext()), image.getWidth() - ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext()), ResolutionUtils.getCalculatedPixelsDistance(3.74f, context.getApplicationContext()), paintLine);	
		}else{				
			canvas.drawLine(ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext()), ResolutionUtils.getCalculatedPixelsDistance(1.1f, context.getApplicationContext()), image.getWidth() - ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext()), ResolutionUtils.getCalculatedPixelsDistance(1.1f, context.getApplicationContext()), paintLine);			
			canvas.drawLine(ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext()), ResolutionUtils.getCalculatedPixelsDistance(2.33f, context.getApplicationContext()), image.getWidth() - ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext()), ResolutionUtils.getCalculatedPixelsDistance(2.33f, context.getApplicationContext()), paintLine);			
			canvas.drawLine(ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext()), ResolutionUtils.getCalculatedPixelsDistance(3.52f, context.getApplicationContext()), image.getWidth() - ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext()), ResolutionUtils.getCalculatedPixelsDistance(3.52f, context.getApplicationContext()), paintLine);
		
		}
	
		paintLayer[1].setAlpha(255);  
		 
		// Any type other than "M" is captioned "WIFI".
		String header = type.equals("M") ? "GSM" : "WIFI";
		// Each row joins a localized label, the value and its entity's unit name; float and Double
		// print in Java's default form, so zero appears as 0.0.
		String traffic01Text = context.getString(R.string.today) + ": "+dayTraffic+" " + calculatedMobile01.getUnit().getName(); 
		String traffic02Text = context.getString(R.string.month) + ": "+monthTraffic+" " + calculatedMobile02.getUnit().getName();
		String traffic03Text = context.getString(R.string.notification_total) + ": "+totalTraffic+" " + calculatedMobile03.getUnit().getName();
  
		// With centre alignment, x is half the text width plus the 0.606 margin, which puts the
		// left edge at the margin, e.g. an 80-pixel row with a 10-pixel margin is centred at 50
		// and spans 10 to 90. The baseline arguments 1.01, 2.23 and 3.44 are each a little smaller
		// than the separator arguments 1.3, 2.53 and 3.74, and the total row at 4.65 is past the
		// last one.
		if(ResolutionUtils.isTablet(context)){
			canvas.drawText(header, (paintLayer[0].measureText(header)/2 + ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext())), ResolutionUtils.getCalculatedPixelsDistance(1.01f, context.getApplicationContext()), paintLayer[0]);
			canvas.drawText(traffic01Text, (paintLayer[1].measureText(traffic01Text)/2 + ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext())), ResolutionUtils.getCalculatedPixelsDistance(2.23f, context.getApplicationContext()), paintLayer[1]);
			canvas.drawText(traffic02Text, (paintLayer[1].measureText(traffic02Text)/2 + ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext())), ResolutionUtils.getCalculatedPixelsDistance(3.44f, context.getApplicationContext()), paintLayer[1]);
			canvas.drawText(traffic03Text, (paintLayer[1].measureText(traffic03Text)/2 + ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext())), ResolutionUtils.getCalculatedPixelsDistance(4.65f, context.getApplicationContext()), paintLayer[1]);
		}else{
			canvas.drawText(header, (paintLayer[0].measureText(header)/2 + ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext())), ResolutionUtils.getCalculatedPixelsDistance(0.81f, context.getApplicationContext()), paintLayer[0]);
			canvas.drawText(traffic01Text, (paintLayer[1].measureText(traffic01Text)/2 + ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext())), ResolutionUtils.getCalculatedPixelsDistance(2.03f, context.getApplicationContext()), paintLayer[1]);
			canvas.drawText(traffic02Text, (paintLayer[1].measureText(traffic02Text)/2 + ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext())), ResolutionUtils.getCalculatedPixelsDistance(3.23f, context.getApplicationContext()), paintLayer[1]);
			canvas.drawText(traffic03Text, (paintLayer[1].measureText(traffic03Text)/2 + ResolutionUtils.getCalculatedPixelsDistance(0.606f, context.getApplicationContext())), ResolutionUtils.getCalculatedPixelsDistance(4.45f, context.getApplicationContext()), paintLayer[1]);
		}
		// The stored widget is the rounded-corner bitmap PhotoUtil returns for image, not image
		// itself.
		widget = PhotoUtil.getRoundedCornerBitmap(image, context);
	}

	@Override
	public String getClassName() {
		return CLASS_NAME;
	}


}
