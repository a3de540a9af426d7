/*
 * Draws a three-row mobile-data widget into a bitmap. The constructor sets the inherited context
 * and entity (fetched from ServiceStub), then calls initializeWidget. That method sizes the bitmap
 * in dp, fills the background and builds four paints whose sizes depend on the screen class. It
 * copies today's and the elapsed transfer from the last "M" entity into shared statics, then draws
 * the today, elapsed and days rows at baselines chosen for tablets or phones. The rounded result
 * lands in widget, which getWidgetLayout returns.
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
import com.elreNia.util.ResolutionUtils;

import java.util.Date;

/**
 * Renders today's mobile transfer on the first row, the elapsed mobile transfer (data left in the
 * plan, labelled R.string.elapsed) on the second and the days left in the period on the third.
 */
public class StyleTodayElapsed12 extends BackgroundTask implements IWidgetLayout {

	public static final String CLASS_NAME = "StyleTodayElapsed12";
	/**
	 * Static, so they are shared by all instances and keep the last "M" values between renders.
	 * Until one arrives they are 0 KB.
	 */
	private static CalculatedEntity calculatedToday = new CalculatedEntity(Unit.UNIT_KB, "0");
	private static CalculatedEntity calculatedElapsed = new CalculatedEntity(Unit.UNIT_KB, "0");
	/**
	 * The finished rounded bitmap, set at the end of initializeWidget.
	 */
	Bitmap widget;
	private WidgetUnit widgetUnit;

	@Override
	public Bitmap getWidgetLayout() {
		return widget;
	}

	/**
	 * context and entity must be set before initializeWidget, which reads both.
	 */
	public StyleTodayElapsed12(Context context, WidgetUnit widgetUnit) {
		this.context = context;
		this.widgetUnit = widgetUnit;
		this.entity = ServiceStub.requestWidgetData(context);
		initializeWidget();
	}

	public void initializeWidget() {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Phones get 160 by 80 dp through the helper; tablets overwrite both with 190 by 90 dp,
		// rounded to the nearest pixel by the +0.5 before the cast.
		int widgetWidth = ResolutionUtils.convertDipToPixels(160f, context);
		int widgetHeight = ResolutionUtils.convertDipToPixels(80f, context);
		if (ResolutionUtils.isTablet(context)) {
			widgetWidth = (int)(190 * metrics.density + 0.5f);
			widgetHeight = (int)(90 * metrics.density + 0.5f);
		}
		Bitmap widgetbg = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_4444);
		Canvas widgetLayout = new Canvas(widgetbg);

		float globalFontSize = widgetUnit.getFontSize();
		// Only a negative multiplier is reset to 1; zero and positive values are used as given.
		if (globalFontSize < 0) {
			globalFontSize = 1;
		}

		int BGColor = widgetUnit.getBackgroundColor();
		int transparencyLevel = widgetUnit.getTransparency();
		// Transparency is a 0–100 percentage mapped to alpha 0–255, e.g. 50 gives 127.
		if (transparencyLevel == 0) {
			widgetLayout.drawARGB(0, Color.red(BGColor), Color.green(BGColor),
					Color.blue(BGColor));
		} else {
			// Multiplying before dividing matters: dividing the level by 100 first would give 0 in
			// integer arithmetic for any level under 100.
			widgetLayout.drawARGB(255 * transparencyLevel / 100,
					Color.red(BGColor), Color.green(BGColor),
					Color.blue(BGColor));
		}

		Paint labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setSubpixelText(true);
		labelPaint.setColor(widgetUnit.getAccentuateColor());
		labelPaint.setStyle(Paint.Style.FILL);
		// The height-phone check comes first, so a device that passes both it and isTablet gets
		// the height-phone sizes; all four paints use the same order.
		if (ResolutionUtils.isHeightPhoneResolution(context))
			labelPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(17, context) * globalFontSize);
		else if (ResolutionUtils.isTablet(context))
			labelPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(15, context) * globalFontSize);
		else
			labelPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(19, context) * globalFontSize);
		RootControler.reloadFont(context, labelPaint);
		labelPaint.setTextAlign(Paint.Align.CENTER);

		Paint dataPaint = new Paint();
		dataPaint.setAntiAlias(true);
		dataPaint.setSubpixelText(true);
		dataPaint.setColor(widgetUnit.getMainAccentuateColor());
		RootControler.reloadFont(context, dataPaint);
		if (ResolutionUtils.isHeightPhoneResolution(context))
			dataPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(23, context) * globalFontSize);
		else if (ResolutionUtils.isTablet(context))
			dataPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(21, context) * globalFontSize);
		else
			dataPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(26, context) * globalFontSize);
		dataPaint.setStyle(Paint.Style.FILL);
		dataPaint.setTextAlign(Paint.Align.CENTER);

		Paint unitPaint = new Paint();
		unitPaint.setAntiAlias(true);
		unitPaint.setSubpixelText(true);
		unitPaint.setColor(widgetUnit.getStandardColor());
		RootControler.reloadFont(context, unitPaint);
		unitPaint.setStyle(Paint.Style.FILL);
		if (ResolutionUtils.isHeightPhoneResolution(context))
			unitPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(17, context) * globalFontSize);
		else if (ResolutionUtils.isTablet(context))
			unitPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(15, context) * globalFontSize);
		else
			unitPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(19, context) * globalFontSize);
		unitPaint.setTextAlign(Paint.Align.CENTER);

		// The days row is smaller and in the standard colour.
		Paint daysPaint = new Paint();
		daysPaint.setAntiAlias(true);
		daysPaint.setSubpixelText(true);
		daysPaint.setColor(widgetUnit.getStandardColor());
		RootControler.reloadFont(context, daysPaint);
		daysPaint.setStyle(Paint.Style.FILL);
		// Before the multiplier, the days text is 14 in both phone branches and 12 on tablets.
		if (ResolutionUtils.isHeightPhoneResolution(context))
			daysPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(14, context) * globalFontSize);
		else if (ResolutionUtils.isTablet(context))
			daysPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(12, context) * globalFontSize);
		else
			daysPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(14, context) * globalFontSize);
		daysPaint.setTextAlign(Paint.Align.CENTER);

		if (entity != null && entity.length > 0) {
			for (int i = 0; i < entity.length; i++) {
				// When several entities are "M", the last one sets both values, so today and
				// elapsed always come from the same entry.
				if (entity[i].getType().equals("M")) {
					calculatedToday = MathUtils.roundedCalculatedEntity(entity[i].getDayTraffic());
					calculatedElapsed = MathUtils.roundedCalculatedEntity(entity[i].getElapsedTransfer());
				}
			}
		}

		// Values truncated to two decimal places; non-positive values show 0.
		float today = 0;
		// Truncation example: 0.987 becomes 98.7, then 98, then 0.98.
		if ((calculatedToday != null) && (calculatedToday.getFloatValue() > 0))
			today = (((int)(calculatedToday.getFloatValue() * 100))) / (float)100;
		float elapsed = 0;
		if ((calculatedElapsed != null) && (calculatedElapsed.getFloatValue() > 0))
			elapsed = (((int)(calculatedElapsed.getFloatValue() * 100))) / (float)100;

		// Labels longer than 9 characters are cut to 9 plus "." so each row fits the widget width.
		String todayText = context.getString(R.string.widget_data_today);
		// Example: a 12-character label keeps its first 9 characters and gains a dot, 10 in all;
		// labels of 9 characters or fewer are left as they are.
		if (todayText.length() > 9)
			todayText = todayText.substring(0, 9) + ".";
		String elapsedText = context.getString(R.string.elapsed);
		if (elapsedText.length() > 9)
			elapsedText = elapsedText.substring(0, 9) + ".";

		// Tablets take baselines in dp, with the days row on the bitmap's bottom edge; phones
		// through getCalculatedFontSize.
		int todayY;
		int elapsedY;
		int daysY;
		if (ResolutionUtils.isTablet(context)) {
			todayY = ResolutionUtils.convertDipToPixels(36f, context.getApplicationContext());
			elapsedY = ResolutionUtils.convertDipToPixels(66f, context.getApplicationContext());
			// Paint.descent() is positive, so subtracting it lifts the baseline just enough for
			// descenders to end at the bottom edge.
			daysY = (int)(widgetHeight - daysPaint.descent());
		} else {
			// On phones the baselines 32, 55 and 73 go through the same helper that sizes the
			// text, so they scale with it.
			todayY = ResolutionUtils.getCalculatedFontSize(32, context.getApplicationContext());
			elapsedY = ResolutionUtils.getCalculatedFontSize(55, context.getApplicationContext());
			daysY = ResolutionUtils.getCalculatedFontSize(73, context.getApplicationContext());
		}

		// Each row centres label, value and unit as one group.
		PhotoUtil.drawCentredRow(widgetLayout, todayY, new String[] { todayText, String.valueOf(today),
				calculatedToday.getUnit().getName() }, labelPaint, dataPaint, unitPaint);
		PhotoUtil.drawCentredRow(widgetLayout, elapsedY, new String[] { elapsedText, String.valueOf(elapsed),
				calculatedElapsed.getUnit().getName() }, labelPaint, dataPaint, unitPaint);

		Date mobileCounterDate = DataContext.getInstance(context).getMobileParsedDateElapsedTransfer();
		Date nowDate = new Date();
		// whole days left until the end of the period, including today, as in StyleElapsed12
		int daysLeft = (int)Math.floor((mobileCounterDate.getTime() + 86400000L - nowDate.getTime()) / 86400000d) + 1;
		// Example: a period end 3 days past gives floor(-2) + 1 = -1, clamped here to 0.
		if (daysLeft < 0) {
			daysLeft = 0;
		}
		String daysText = daysLeft + " " + context.getString(R.string.notification_days);
		// The days row is drawn directly with centre alignment at half the bitmap width, not as a
		// grouped row.
		widgetLayout.drawText(daysText, widgetbg.getWidth() / 2f, daysY, daysPaint);

		// Corners are rounded last, after all three rows are on widgetbg.
		widget = PhotoUtil.getRoundedCornerBitmap(widgetbg, context);
	}

	@Override
	public String getClassName() {
		return CLASS_NAME;
	}
}
