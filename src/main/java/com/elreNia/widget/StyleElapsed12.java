/*
 * Draws a small status widget into a bitmap. It has a row with the elapsed-transfer label, value
 * and unit, a date-and-time line, and a row with the days remaining in the counting period. The
 * constructor loads the data array into entity and renders at once, so the bitmap that
 * getWidgetLayout returns reflects the data and the clock at construction time. The elapsed value
 * lives in a static field, so every instance shares it. When a later data array has no mobile
 * entry, it keeps the last value found.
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
import com.elreNia.interfaces.IWidgetLayout;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.MathUtils;
import com.elreNia.util.PhotoUtil;
import com.elreNia.util.Preference;
import com.elreNia.util.ResolutionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StyleElapsed12 extends BackgroundTask implements IWidgetLayout {

	/**
	 * Identifier returned by getClassName.
	 */
	public static final String CLASS_NAME = "StyleElapsed12";
	/**
	 * Static, so one value serves all instances of this class; it starts at 0 KB and only the
	 * entity loop in initializeWidget replaces it.
	 */
	private static CalculatedEntity calculatedMobile01 = new CalculatedEntity(Unit.UNIT_KB, "0");
	/**
	 * Final rendered image, set at the end of initializeWidget and null until then.
	 */
	Bitmap widget; 
	private WidgetUnit widgetUnit;
	
	@Override
	public Bitmap getWidgetLayout() {
		return widget;
	}
	
	/**
	 * Rendering happens here, so constructing the object is the whole cost; entity must be
	 * assigned before initializeWidget reads it.
	 */
	public StyleElapsed12(Context context, WidgetUnit widgetUnit) {
		this.context = context;
		this.widgetUnit = widgetUnit;
		this.entity = ServiceStub.requestWidgetData(context);
		initializeWidget();
	}

	public void initializeWidget(){			

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Default size is 160 by 80 dp; tablets switch to 190 by 90 dp, rounding the
		// density-scaled pixels to nearest by adding 0.5 before truncation.
		int widgetWidth = ResolutionUtils.convertDipToPixels(160f, context);
		int widgetHeight = ResolutionUtils.convertDipToPixels(80f, context);
		if (ResolutionUtils.isTablet(context)) {
			widgetWidth = (int)(190 * metrics.density + 0.5f);
			widgetHeight = (int)(90 * metrics.density + 0.5f);
		}
		// ARGB_4444 keeps an alpha channel, so the partly transparent background survives.
		Bitmap widgetbg = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_4444);
		Canvas widgetLayout = new Canvas(widgetbg);

		new Preference(context);
		
		float globalFontSize = widgetUnit.getFontSize();

		// Only negative scale factors are replaced by 1; zero and positive values multiply every
		// text size as given.
		if(globalFontSize<0){
			globalFontSize = 1;
		}

		int BGColor = widgetUnit.getBackgroundColor();
		int transparencyLevel = widgetUnit.getTransparency();
		// Transparency is a percentage mapped to alpha with integer math: 50 gives 255*50/100 =
		// 127, 100 gives 255, and 0 draws fully transparent.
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
		// Label paint in the accent color; the same three-way size choice (high-resolution phone,
		// tablet, other) repeats for each paint below.
		Paint mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setSubpixelText(true);
		mTextPaint.setColor(color);
		mTextPaint.setStyle(Paint.Style.FILL);
		
		if (ResolutionUtils.isHeightPhoneResolution(context))
			mTextPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(17, context) * globalFontSize);
		else if (ResolutionUtils.isTablet(context))
			mTextPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(15, context) * globalFontSize);
		else
		mTextPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(19, context) * globalFontSize);
	
		// The font is set before any text is measured, because the later measureText calls depend
		// on this paint's final typeface and size.
		RootControler.reloadFont(context, mTextPaint);
		mTextPaint.setTextAlign(Paint.Align.CENTER);

		color = widgetUnit.getMainAccentuateColor();
		
		// Paint for the numbers (elapsed value and day count), larger than the other texts and in
		// the main accent color.
		Paint dataPaint = new Paint();
		dataPaint.setAntiAlias(true);
		dataPaint.setSubpixelText(true);
		dataPaint.setColor(color);
		RootControler.reloadFont(context, dataPaint);
		
		
		if (ResolutionUtils.isHeightPhoneResolution(context))
			dataPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(23, context) * globalFontSize);
		else if (ResolutionUtils.isTablet(context))
			dataPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(21, context) * globalFontSize);
		else
		dataPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(26, context) * globalFontSize);
		
		dataPaint.setStyle(Paint.Style.FILL);
		dataPaint.setTextAlign(Paint.Align.CENTER);

		color = widgetUnit.getStandardColor();
		// Standard-color paint for the unit name and the days label.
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

		// Smaller paint for the timestamp, reusing the standard color still held in color.
		Paint datePaint = new Paint();
		datePaint.setAntiAlias(true);
		datePaint.setSubpixelText(true);
		datePaint.setColor(color);
		RootControler.reloadFont(context, datePaint);
		
		datePaint.setStyle(Paint.Style.FILL);
		
		if (ResolutionUtils.isHeightPhoneResolution(context))
			datePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(14, context) * globalFontSize);
		else if (ResolutionUtils.isTablet(context))
			datePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(12, context) * globalFontSize);
		else
		datePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(14, context)
					* globalFontSize);
		datePaint.setTextAlign(Paint.Align.CENTER);

		// When several entries have type "M", the last one wins; with no match, the static value
		// from an earlier render stays.
		if (entity != null) {
				if (entity.length > 0) {
				for (int i=0; i<entity.length; i++) {
				if (entity[i].getType().equals("M"))
					calculatedMobile01 = MathUtils.roundedCalculatedEntity(entity[i].getElapsedTransfer());
				}
			}
		}

		// Stays 0 when the value is missing or not positive, so the row then shows "0.0".
		float kolo_1 = 0;
		
		// value truncated to two decimal places
		if ((calculatedMobile01!=null) && (calculatedMobile01.getFloatValue()>0))
			kolo_1 = (((int)(calculatedMobile01.getFloatValue() * 100)))/(float)100;
		
		String elapsedText = context.getString(R.string.elapsed);
		// Labels longer than nine characters are cut to nine plus a period, ten characters in
		// total.
		if (elapsedText.length() > 9)
			elapsedText = elapsedText.substring(0, 9) + ".";
		
		float elapsedTextWidth = mTextPaint.measureText(elapsedText);
		float valueTextWidth = dataPaint.measureText(String.valueOf(kolo_1));
		float unitNameWidth = defaultPaint.measureText(calculatedMobile01.getUnit().getName());
		// Left margin that centers label, value and unit as one row; each piece is drawn at its
		// own center because the paints use center alignment. For a 320 px bitmap with widths 100,
		// 60 and 40, increment is 60 and the centers fall at 110, 190 and 240.
		int increment = (int)(widgetbg.getWidth() - (elapsedTextWidth + valueTextWidth + unitNameWidth)) / 2;
		// Tablets put the baseline at 36 dp; other devices use getCalculatedFontSize(32).
		if (ResolutionUtils.isTablet(context)) {
			widgetLayout.drawText(elapsedText, increment + (elapsedTextWidth/2), ResolutionUtils.convertDipToPixels(35f+1f, context.getApplicationContext()), mTextPaint);
			widgetLayout.drawText(String.valueOf(kolo_1), increment + elapsedTextWidth + (valueTextWidth/2), ResolutionUtils.convertDipToPixels(35f+1f, context.getApplicationContext()), dataPaint);
			widgetLayout.drawText(calculatedMobile01.getUnit().getName(), increment + elapsedTextWidth + valueTextWidth + (unitNameWidth/2), ResolutionUtils.convertDipToPixels(35f+1f, context.getApplicationContext()), defaultPaint);
		}
		else {
			widgetLayout.drawText(elapsedText, increment + (elapsedTextWidth/2), ResolutionUtils.getCalculatedFontSize(32, context.getApplicationContext()), mTextPaint);
			widgetLayout.drawText(String.valueOf(kolo_1), increment + elapsedTextWidth + (valueTextWidth/2), ResolutionUtils.getCalculatedFontSize(32, context.getApplicationContext()), dataPaint);
			widgetLayout.drawText(calculatedMobile01.getUnit().getName(), increment + elapsedTextWidth + valueTextWidth + (unitNameWidth/2), ResolutionUtils.getCalculatedFontSize(32, context.getApplicationContext()), defaultPaint);
		}
		// The pattern is the app's date format followed by 24-hour time.
		String widgetTime = new SimpleDateFormat(RootControler.reloadFormatDate(context)
				+ " HH:mm").format(new Date());

			increment = (int) (widgetbg.getWidth() - datePaint
					.measureText(widgetTime)) / 2;
			// On tablets the baseline is raised by the paint's descent, so descenders end at the
			// bottom edge.
			if (ResolutionUtils.isTablet(context))
				widgetLayout.drawText(widgetTime,increment+datePaint.measureText(widgetTime)/2, (int)(widgetHeight - datePaint.descent()), datePaint);
			else
				widgetLayout.drawText(widgetTime,increment+datePaint.measureText(widgetTime)/2, ResolutionUtils.getCalculatedFontSize(73, context.getApplicationContext()), datePaint);
		
			Date mobileCounterDate;
			mobileCounterDate = DataContext.getInstance(context).getMobileParsedDateElapsedTransfer();
			Date nowDate = new Date();
			
			// whole days left until the end of the period, including today
			int daysLeft = (int)Math.floor((mobileCounterDate.getTime() + 86400000L - nowDate.getTime()) / 86400000.0) + 1; 			
			// A period end 2.5 days ahead gives floor(3.5) + 1 = 4. An end 3 days past gives
			// floor(-2) + 1 = -1, which this check clamps to 0.
			if (daysLeft < 0) {
				daysLeft = 0;
			}

			String daysTextLeft = String.valueOf(daysLeft);
			String daysText = context.getString(R.string.notification_days);
			
			
			// Count and label are centered together, with the number in the value paint and the
			// label directly to its right.
			float sizeData = defaultPaint.measureText(daysText);
			
			float sizeTime = dataPaint.measureText(daysTextLeft);
			increment = (int) (widgetbg.getWidth() - (sizeData + sizeTime))
					/ 2;
			// Tablets put this row at 66 dp; other devices use getCalculatedFontSize(55).
			if (ResolutionUtils.isTablet(context)) {
			widgetLayout.drawText(daysTextLeft, increment+dataPaint.measureText(daysTextLeft)/2, ResolutionUtils.convertDipToPixels(66f, context.getApplicationContext()), dataPaint);
			widgetLayout.drawText(daysText, increment+defaultPaint.measureText(daysText)/2+sizeTime, ResolutionUtils.convertDipToPixels(66f, context.getApplicationContext()), defaultPaint);
			}
			else {
				widgetLayout.drawText(daysTextLeft, increment+dataPaint.measureText(daysTextLeft)/2, ResolutionUtils.getCalculatedFontSize(55, context.getApplicationContext()), dataPaint);
				widgetLayout.drawText(daysText, increment+defaultPaint.measureText(daysText)/2+sizeTime, ResolutionUtils.getCalculatedFontSize(55, context.getApplicationContext()), defaultPaint);
			}
			
		// The canvas bitmap goes through PhotoUtil.getRoundedCornerBitmap, and only that result is
		// kept for getWidgetLayout.
		widget = PhotoUtil.getRoundedCornerBitmap(widgetbg, context);
	}

	@Override
	public String getClassName() {
		
		return CLASS_NAME;
	}

	
	
}
