/*
 * Draws a wider widget bitmap with a chart on the left and text on the right. The text is the
 * percentage of the transfer limit used plus a row with a shortened elapsed label, value and unit;
 * a centered line below gives the days remaining. The constructor loads the data array into entity
 * and renders at once, storing the result that getWidgetLayout returns. The limit comes from a
 * stored preference and is converted into the unit of the elapsed value before the percentage is
 * taken. The elapsed value is a static field shared by all instances, so it survives between
 * renders when no mobile entry is found.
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
import com.elreNia.base.DataContext;
import com.elreNia.base.Unit;
import com.elreNia.base.WidgetUnit;
import com.elreNia.charts.AbstractChart;
import com.elreNia.gui.LimitChart;
import com.elreNia.interfaces.IWidgetLayout;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.MathUtils;
import com.elreNia.util.PhotoUtil;
import com.elreNia.util.Preference;
import com.elreNia.util.ResolutionUtils;

import java.util.Date;

public class StyleElapsed12Circle extends BackgroundTask implements IWidgetLayout {

	/**
	 * Identifier returned by getClassName.
	 */
	public static final String CLASS_NAME = "StyleElapsed12Circle";
	Bitmap widget; 
	WidgetUnit widgetUnit;
	/**
	 * Static, so every instance shares one value; it starts at 0 KB and is replaced only when the
	 * data array holds a type "M" entry.
	 */
	private static CalculatedEntity leftGSM = new CalculatedEntity(Unit.UNIT_KB, "0");
	
	@Override
	public Bitmap getWidgetLayout() {
		return widget;
	}
	
	/**
	 * entity is set before initializeWidget so the render can read it; creating the object
	 * performs the whole render.
	 */
	public StyleElapsed12Circle(Context context, WidgetUnit widgetUnit) {
		this.context = context;
		this.widgetUnit = widgetUnit;
		this.entity = ServiceStub.requestWidgetData(context);
		initializeWidget();
	}

	public void initializeWidget(){			

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// On phones the width is half of ResolutionUtils.getWidth and the height comes from
		// getCalculatedFontSize(70); tablets use a fixed 190 by 90 dp, rounded to the nearest
		// pixel.
		int widgetWidth = ResolutionUtils.getWidth(context)/2;
		int widgetHeight = ResolutionUtils.getCalculatedFontSize(70, context);
		if (ResolutionUtils.isTablet(context)) {
			widgetWidth = (int)(190 * metrics.density + 0.5f);
			widgetHeight = (int)(90 * metrics.density + 0.5f);
		}
		
		Bitmap widgetbg = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_4444);
		Canvas widgetLayout = new Canvas(widgetbg);

		float globalFontSize = widgetUnit.getFontSize();

		// Only negative factors fall back to 1; zero is kept and multiplies every text size.
		if(globalFontSize<0){
			globalFontSize = 1;
		}

		int BGColor = widgetUnit.getBackgroundColor();
		int transparencyLevel = widgetUnit.getTransparency();
		// Alpha is the transparency percentage scaled with integer math: 40 gives 255*40/100 =
		// 102, and 0 means fully transparent.
		if (transparencyLevel == 0) {
			widgetLayout.drawARGB(0, Color.red(BGColor), Color.green(BGColor),
					Color.blue(BGColor));
		} else {
			widgetLayout.drawARGB(255 * transparencyLevel / 100,
					Color.red(BGColor), Color.green(BGColor),
					Color.blue(BGColor));
		}

		int color;

		color = widgetUnit.getAccentuateColor();
		// Paint for the percentage, the largest text. It uses the accent color and carries a white
		// shadow layer with radius 40 and offsets 90, 90.
		Paint whitePaint = new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setSubpixelText(true);
		whitePaint.setColor(color);
		whitePaint.setStyle(Paint.Style.FILL);

		whitePaint.setShadowLayer((float)40.0, (float)90.0, (float)90.0, Color.WHITE);
		
		
		if (ResolutionUtils.isHeightPhoneResolution(context))
			whitePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(25, context) * globalFontSize);
		else if (ResolutionUtils.isTablet(context))
			whitePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(23, context) * globalFontSize);
		else
		whitePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(25, context) * globalFontSize);
	
		RootControler.reloadFont(context, whitePaint);
		whitePaint.setTextAlign(Paint.Align.CENTER);

		color = widgetUnit.getMainAccentuateColor();
		
		// Paint for the elapsed number, in the main accent color.
		Paint dataPaint = new Paint();
		dataPaint.setAntiAlias(true);
		dataPaint.setSubpixelText(true);
		dataPaint.setColor(color);
		RootControler.reloadFont(context, dataPaint);
		
		
		if (ResolutionUtils.isHeightPhoneResolution(context))
			dataPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(17, context) * globalFontSize);
		else if (ResolutionUtils.isTablet(context))
			dataPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(15, context) * globalFontSize);
		else
		dataPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(19, context) * globalFontSize);

		RootControler.reloadFont(context, dataPaint);
		
		dataPaint.setStyle(Paint.Style.FILL);
		dataPaint.setTextAlign(Paint.Align.CENTER);

		color = widgetUnit.getAccentuateColor();
		// Label paint, in the same accent color as the percentage.
		Paint defaultPaint = new Paint();
		defaultPaint.setAntiAlias(true);
		defaultPaint.setSubpixelText(true);
		defaultPaint.setColor(color);
		RootControler.reloadFont(context, defaultPaint);
		defaultPaint.setStyle(Paint.Style.FILL);

		if (ResolutionUtils.isHeightPhoneResolution(context))
			defaultPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(17, context) * globalFontSize);
		else if (ResolutionUtils.isTablet(context))
			defaultPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(15, context) * globalFontSize);
		else
			defaultPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(19, context) * globalFontSize);
		
		defaultPaint.setTextAlign(Paint.Align.CENTER);

		color = widgetUnit.getStandardColor();
		// Standard-color paint for the unit name and the days line.
		Paint unitPaint = new Paint();
		unitPaint.setAntiAlias(true);
		unitPaint.setSubpixelText(true);
		unitPaint.setColor(color);
		unitPaint.setStyle(Paint.Style.FILL);
		RootControler.reloadFont(context, unitPaint);
		
		if (ResolutionUtils.isHeightPhoneResolution(context))
			unitPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(14, context) * globalFontSize);
		else if (ResolutionUtils.isTablet(context))
			unitPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(12, context) * globalFontSize);
		else
			unitPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context) * globalFontSize);
		unitPaint.setTextAlign(Paint.Align.CENTER);

		Paint datePaint = new Paint();
		datePaint.setAntiAlias(true);
		datePaint.setSubpixelText(true);
		datePaint.setColor(color);
		datePaint.setStyle(Paint.Style.FILL);
		RootControler.reloadFont(context, datePaint);
		
		
		if (ResolutionUtils.isHeightPhoneResolution(context))
			datePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(12, context) * globalFontSize);
		else if (ResolutionUtils.isTablet(context))
			datePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(10, context) * globalFontSize);
		else
			datePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(15, context) * globalFontSize);
		datePaint.setTextAlign(Paint.Align.CENTER);

		// With several type "M" entries the last one wins; with none, the static value from a
		// previous render stays.
		if (entity != null) {
				if (entity.length > 0) {
				for (int i=0; i<entity.length; i++) {
				if (entity[i].getType().equals("M"))
					leftGSM = MathUtils.roundedCalculatedEntity(entity[i].getElapsedTransfer());
				}
			}
		}

		// Stays 0 unless the elapsed value is positive.
		float mobile01 = 0;
		
		// value truncated to two decimal places
		if ((leftGSM!=null) && (leftGSM.getFloatValue()>0))
			mobile01 = (((int)(leftGSM.getFloatValue() * 100)))/(float)100;
		
		long standardValue;
		Preference prefs = new Preference(context);
		// The limit is read from preference key "MEO" and converted with roundToMB, roundToGB or
		// roundToKB to match the elapsed value's unit, so the two can be divided; any other unit
		// leaves it at 0. The percentage below uses the untruncated value: 1.5 GB used of a 4 GB
		// limit gives (int)(150 / 4) = 37%, and a zero limit shows 0%.
		standardValue = prefs.readLong("MEO");
		float standardValueFloat = 0;
		Unit currentUnit = leftGSM.getUnit();
		if (currentUnit.equals(Unit.UNIT_MB))
			standardValueFloat = (float) MathUtils.roundToMB(standardValue);
		else if (currentUnit.equals(Unit.UNIT_GB))
			standardValueFloat = (float) MathUtils.roundToGB(standardValue);
		else if (currentUnit.equals(Unit.UNIT_KB))
			standardValueFloat = (float) MathUtils.roundToKB(standardValue);
		
		MathUtils.calculatedEntity(standardValue);

		// elapsed transfer as a percentage of the limit, in the same unit
		String percentString = String.valueOf(standardValueFloat > 0 ? (int)(leftGSM.getFloatValue() * 100 / standardValueFloat) : 0) + "%";

		// Keeps only the first four characters of the label plus a period; the string resource
		// must have at least four characters, or substring throws.
		String elapsedText = context.getString(R.string.elapsed).substring(0, 4) + ".";
		float percentTextWidth = whitePaint.measureText(percentString);
		float elapsedTextWidth = defaultPaint.measureText(elapsedText);
		float valueTextWidth = dataPaint.measureText(String.valueOf(mobile01));
		float unitNameWidth = unitPaint.measureText(leftGSM.getUnit().getName());

		// both lines are placed to the right of the chart
		int percentLeft = (int) ((widgetbg.getWidth()/2 - percentTextWidth)/2f + widgetbg.getWidth()/2.5);
		// Like percentLeft, each block is centered in a half-width span that starts at W/2.5,
		// where W/2 uses integer division. For a 400 px bitmap and a 60 px percentage, percentLeft
		// is (200 - 60)/2 + 160 = 230 and the text is centered at 260; this row applies the same
		// rule to its combined width.
		int lineLeft = (int) ((widgetbg.getWidth()/2 - (elapsedTextWidth + valueTextWidth + unitNameWidth))/2f
				+ widgetbg.getWidth()/2.5);
		// Tablets use baselines at 30 dp and 56 dp; other devices use getCalculatedFontSize(25)
		// and getCalculatedFontSize(45).
		if (ResolutionUtils.isTablet(context)) {
			widgetLayout.drawText(percentString, percentLeft + whitePaint.measureText(percentString)/2, ResolutionUtils.convertDipToPixels(30f, context.getApplicationContext()), whitePaint);
			widgetLayout.drawText(elapsedText, lineLeft + elapsedTextWidth/2, ResolutionUtils.convertDipToPixels(56f, context.getApplicationContext()), defaultPaint);
			widgetLayout.drawText(String.valueOf(mobile01), lineLeft + elapsedTextWidth + valueTextWidth/2, ResolutionUtils.convertDipToPixels(56f, context.getApplicationContext()), dataPaint);
			widgetLayout.drawText(leftGSM.getUnit().getName(), lineLeft + elapsedTextWidth + valueTextWidth + unitNameWidth/2, ResolutionUtils.convertDipToPixels(56f, context.getApplicationContext()), unitPaint);
		}
		else {
			widgetLayout.drawText(percentString, percentLeft + whitePaint.measureText(percentString)/2, ResolutionUtils.getCalculatedFontSize(25, context.getApplicationContext()), whitePaint);
			widgetLayout.drawText(elapsedText, lineLeft + elapsedTextWidth/2, ResolutionUtils.getCalculatedFontSize(45, context.getApplicationContext()), defaultPaint);
			widgetLayout.drawText(String.valueOf(mobile01), lineLeft + elapsedTextWidth + valueTextWidth/2, ResolutionUtils.getCalculatedFontSize(45, context.getApplicationContext()), dataPaint);
			widgetLayout.drawText(leftGSM.getUnit().getName(), lineLeft + elapsedTextWidth + valueTextWidth + unitNameWidth/2, ResolutionUtils.getCalculatedFontSize(45, context.getApplicationContext()), unitPaint);
		}
		
		Date mobileCounterDate;
		mobileCounterDate = DataContext.getInstance(context).getMobileParsedDateElapsedTransfer();
		Date nowDate = new Date();
		
		int daysLeftTMP = 0;
		
		// Days are counted only when the period end lies in the future; otherwise the count stays
		// 0. With an end 2.5 days ahead, integer division truncates 3.5 days to 3, then adds 1,
		// giving 4.
		if (mobileCounterDate.getTime() > nowDate.getTime()) {
			daysLeftTMP = (int)((mobileCounterDate.getTime() +  (24*60*60*1000) - nowDate.getTime()) / (1000 * 60 * 60 * 24)+1);
		}

		String dateText = context.getString(R.string.notification_text_date);
		// A date label longer than eleven characters is cut to eleven followed by ". ", then
		// joined with a space, the count, a space and the days word.
		String daysText = (dateText.length() > 11 ? dateText.substring(0, 11) + ". " : dateText) + " " + daysLeftTMP + " "
				+ context.getString(R.string.notification_days);
		float daysTextWidth = unitPaint.measureText(daysText);
		int daysMarginLeft = (int) ((widgetbg.getWidth() - daysTextWidth)/2f);
		// Tablets put this line at 83 dp; other devices use getCalculatedFontSize(63).
		if (ResolutionUtils.isTablet(context)) {
			widgetLayout.drawText(daysText, daysMarginLeft + unitPaint.measureText(daysText)/2, ResolutionUtils.convertDipToPixels(83f, context.getApplicationContext()), unitPaint);
		}
		else {
			widgetLayout.drawText(daysText, daysMarginLeft + unitPaint.measureText(daysText)/2, ResolutionUtils.getCalculatedFontSize(63, context.getApplicationContext()), unitPaint);
		}

		// The chart is drawn last, so it paints over any text it overlaps; tablets pass dp-scaled
		// arguments, and phones pass values from getCalculatedWidth and getCalculatedFontSize.
		AbstractChart chart = new LimitChart(context).getChart();
		if (!ResolutionUtils.isTablet(context)) {
			chart.drawWidget(context, widgetLayout, ResolutionUtils.getCalculatedWidth(5, context.getApplicationContext()), 0,
					ResolutionUtils.getCalculatedWidth(50, context.getApplicationContext()),
					ResolutionUtils.getCalculatedFontSize(50, context.getApplicationContext()));
		}
		else {
			chart.drawWidget(context, widgetLayout, (int)(5 * metrics.density), 0,
					(int)(60 * metrics.density), (int)(60 * metrics.density));
		}
		
		// Only the result of PhotoUtil.getRoundedCornerBitmap is kept for getWidgetLayout.
		widget = PhotoUtil.getRoundedCornerBitmap(widgetbg, context);
	}

	@Override
	public String getClassName() {
		
		return CLASS_NAME;
	}

	
	
}
