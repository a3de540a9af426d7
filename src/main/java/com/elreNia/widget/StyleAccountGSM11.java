/*
 * Renders a small mobile-traffic widget into a bitmap that `getWidgetLayout` returns. The
 * constructor stores the context and settings, fetches the widget data, then calls
 * `initializeWidget`. `initializeWidget` sizes the canvas, fills the background and prepares four
 * text paints. It then takes today's and the period's traffic from the data entry of type "M" and
 * draws three rows: a phone icon with the network label, today's value with its unit, and the
 * period value with its unit. The final image gets rounded corners.
 */
package com.elreNia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.telephony.TelephonyManager;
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

public class StyleAccountGSM11 extends BackgroundTask implements IWidgetLayout {

	public static final String CLASS_NAME = "StyleAccountGSM11";

	/**
	 * Static, so every instance shares these values; if the data holds no "M" entry, the values
	 * left by an earlier render are drawn, starting at 0 KB.
	 */
	private static CalculatedEntity calculatedGSMDay = new CalculatedEntity(
			Unit.UNIT_KB, "0");
	private static CalculatedEntity calculatedGSMMonth = new CalculatedEntity(
			Unit.UNIT_KB, "0");
	Bitmap widget;
	WidgetUnit widgetUnit;

	@Override
	public Bitmap getWidgetLayout() {
		return widget;
	}

	public StyleAccountGSM11(Context context, WidgetUnit widgetUnit) {
		this.context = context;
		this.widgetUnit = widgetUnit;
		// The data must be fetched before `initializeWidget` runs, because that method reads
		// `entity` straight away.
		entity = ServiceStub.requestWidgetData(context);
		initializeWidget();
	}

	public void initializeWidget() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// On phones the width is a quarter of the screen width. On tablets both sides are fixed in
		// dp, rounded to the nearest pixel; at density 2.0 that gives 200 x 180 px.
		int widget_width = ResolutionUtils.getWidth(context) / 4;
		int widget_height = ResolutionUtils.getCalculatedFontSize(70, context);
		if (ResolutionUtils.isTablet(context)) {
			widget_width = ((int) (100 * metrics.density + 0.5f));
			widget_height = ((int) (90 * metrics.density + 0.5f));
		}

		Bitmap image = Bitmap.createBitmap(widget_width, widget_height,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(image);

		float changeSize = widgetUnit.getFontSize();
		// A negative font scale falls back to 1. Zero is kept and scales all text sizes to zero.
		if (changeSize < 0) {
			changeSize = 1f;
		}
		// Transparency is a percentage turned into alpha 0–255 with integer math; 50 gives 12750 /
		// 100 = 127. The fill covers the whole bitmap before anything is drawn.
		int backColor = widgetUnit.getBackgroundColor(); // цвет подложки
		int widgetTransparency = widgetUnit.getTransparency(); // прозрачность
		// подложки
		if (widgetTransparency == 0)
			canvas.drawARGB(0, Color.red(backColor), Color.green(backColor),
					Color.blue(backColor));
		else
			canvas.drawARGB((widgetTransparency * 255) / 100,
					Color.red(backColor), Color.green(backColor),
					Color.blue(backColor));
		Paint textPaintAccent = new Paint();
		textPaintAccent.setAntiAlias(true); // убираем зазубрины
		textPaintAccent.setSubpixelText(true); // сглаживаем шрифты
		textPaintAccent.setColor(widgetUnit.getAccentuateColor()); // Текст
		textPaintAccent.setStyle(Style.FILL); // стиль заливки
		// When the scaled width is at least 1, smaller base sizes are used: 16 instead of 18 for
		// the accent text and 18 instead of 19 for values.
		if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1) {
			textPaintAccent.setTextSize(ResolutionUtils.getCalculatedFontSize(
					16, context) * changeSize);
		} else {
			textPaintAccent.setTextSize(ResolutionUtils.getCalculatedFontSize(
					18, context) * changeSize);
		}
		RootControler.reloadFont(context, textPaintAccent);
		textPaintAccent.setTextAlign(Align.CENTER);
		Paint textPaintMainAccent = new Paint();
		textPaintMainAccent.setAntiAlias(true); // убираем зазубрины
		textPaintMainAccent.setSubpixelText(true); // сглаживаем шрифты
		textPaintMainAccent.setColor(widgetUnit.getMainAccentuateColor()); // Текст
		RootControler.reloadFont(context, textPaintMainAccent);
		if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1) {
			textPaintMainAccent.setTextSize(ResolutionUtils
					.getCalculatedFontSize(18, context) * changeSize);
		} else {
			textPaintMainAccent.setTextSize(ResolutionUtils
					.getCalculatedFontSize(19, context) * changeSize);
		}
		textPaintMainAccent.setStyle(Style.FILL); // стиль заливки
		textPaintMainAccent.setTextAlign(Align.CENTER);

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true); // убираем зазубрины
		textPaint.setSubpixelText(true); // сглаживаем шрифты
		textPaint.setColor(widgetUnit.getStandardColor()); // Текст
		textPaint.setStyle(Style.FILL); // стиль заливки
		RootControler.reloadFont(context, textPaint);
		// Both branches give the standard text the same base size of 16.
		if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1) {
			textPaint.setTextSize(ResolutionUtils
					.getCalculatedFontSize(16, context) * changeSize);
		} else {
			textPaint.setTextSize(ResolutionUtils
					.getCalculatedFontSize(16, context) * changeSize);
		}

		textPaint.setTextAlign(Align.CENTER);
		// `textPaintMeasure` is set up here, but nothing below measures or draws with it.
		Paint textPaintMeasure = new Paint();
		textPaintMeasure.setAntiAlias(true); // убираем зазубрины
		textPaintMeasure.setSubpixelText(true); // сглаживаем шрифты
		textPaintMeasure.setColor(widgetUnit.getStandardColor()); // Текст
		textPaintMeasure.setStyle(Style.FILL); // стиль заливки
		RootControler.reloadFont(context, textPaintMeasure);
		if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1) {
			textPaintMeasure.setTextSize(ResolutionUtils
					.getCalculatedFontSize(13, context) * changeSize);
		} else {
			textPaintMeasure.setTextSize(ResolutionUtils
					.getCalculatedFontSize(15, context) * changeSize);
		}
		textPaintMeasure.setTextAlign(Align.CENTER);

		// If several entries have type "M", the last one wins.
		if (entity != null && entity.length > 0) {
			for (int i = 0; i < entity.length; i++) {
				if (entity[i].getType().equals("M")) {
					calculatedGSMDay = MathUtils.roundedCalculatedEntity(entity[i]
							.getDayTraffic());
					calculatedGSMMonth = MathUtils.roundedCalculatedEntity(entity[i]
							.getAccountPeriodMonth());
				}
			}
		}

		float dayGSMTraffic = 0;
		if (calculatedGSMDay != null && calculatedGSMDay.getFloatValue() > 0) {
			// Truncates to two decimals rather than rounding: 12.349 becomes 1234.9, then 1234,
			// then 12.34. Zero or negative values are shown as 0.
			dayGSMTraffic = (int) (calculatedGSMDay.getFloatValue() * 100) / 100f;
		}

		float monthGSMTraffic = 0;
		if (calculatedGSMMonth != null && calculatedGSMMonth.getFloatValue() > 0) {
			monthGSMTraffic = (int) (calculatedGSMMonth.getFloatValue() * 100) / 100f;
		}

		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mobile2);
		Bitmap imgResize = null;
		// The icon is shrunk by a resolution-scaled 30 on phones and by 25 dp on tablets, in both
		// dimensions.
		if (!ResolutionUtils.isTablet(context)) {
			imgResize = PhotoUtil.resizeImage(bmp, bmp.getWidth()
					- ResolutionUtils.getCalculatedWidth(30, context),
					bmp.getHeight()
							- ResolutionUtils.getCalculatedWidth(30, context));
		} else {
			imgResize = PhotoUtil.resizeImage(bmp, bmp.getWidth()
					- ((int) (25 * metrics.density)), bmp.getHeight()
					- ((int) (25 * metrics.density)));
		}

		Paint bmpPaint = new Paint();

		int padding_left_right = 0;

		String mobileTypeNetwork = null;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Any phone type other than CDMA is labelled "GSM".
		if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
			mobileTypeNetwork = "GSM";

		} else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			mobileTypeNetwork = "CDMA";
		} else {
			mobileTypeNetwork = "GSM";
		}

		String dayNameGSM = calculatedGSMDay.getUnit().getName();
		String monthNameGSM = calculatedGSMMonth.getUnit().getName();
		String currentGSMType = mobileTypeNetwork;
		float currentGSMMonthWidth = textPaintMainAccent.measureText(String
				.valueOf(monthGSMTraffic));
		float currentGSMUnitMonthNameWidth = textPaint
				.measureText(monthNameGSM);
		float currentDayGSMWidth = textPaintMainAccent.measureText(String
				.valueOf(dayGSMTraffic));
		float currentDayNameWidth = textPaint.measureText(dayNameGSM);
		float currentGSMTypeWidth = textPaintAccent.measureText(currentGSMType);

		// icon and network type are centered together in the header row
		padding_left_right = (int) ((widget_width - 2 - imgResize.getWidth() - currentGSMTypeWidth) / 2);

		// Each traffic row centres the value and unit together: the left edge is half of the width
		// that remains after both texts.
		int today_GSM_width = (int) ((widget_width - currentDayNameWidth - currentDayGSMWidth) / 2);
		int left_GSM_padding = (int) ((widget_width - currentGSMUnitMonthNameWidth - currentGSMMonthWidth) / 2);

		canvas.drawBitmap(imgResize, padding_left_right,
				ResolutionUtils.getCalculatedHeight(5, context), bmpPaint);
		// Because the text is centred, its x is the left edge plus half its width. Here the left
		// edge is 2 px right of the icon, so in the example above the label centre is 2 + 89 + 40
		// + 25 = 156.
		canvas.drawText(currentGSMType, 2 + padding_left_right
				+ imgResize.getWidth()
				+ (textPaintAccent.measureText(currentGSMType) / 2),
				ResolutionUtils.getCalculatedFontSize(20, context
						.getApplicationContext()), textPaintAccent);
		canvas.drawText(String.valueOf(dayGSMTraffic), today_GSM_width
				+ (textPaintMainAccent.measureText(String
						.valueOf(dayGSMTraffic)) / 2),
				ResolutionUtils.getCalculatedFontSize(40, context
						.getApplicationContext()), textPaintMainAccent);

		// The unit is drawn directly after the value on the same baseline. Its centre is the row
		// start plus the value width plus half the unit width.
		canvas.drawText(
				dayNameGSM,
				today_GSM_width
						+ (textPaintMainAccent.measureText(String.valueOf(dayGSMTraffic))) + (textPaint.measureText(dayNameGSM) / 2),
				ResolutionUtils.getCalculatedFontSize(40, context.getApplicationContext()),
				textPaint);

		// The period row uses the same layout as the day row, one step lower at calculated height
		// 60.
		canvas.drawText(String.valueOf(monthGSMTraffic), left_GSM_padding
				+ (textPaintMainAccent.measureText(String
						.valueOf(monthGSMTraffic)) / 2),
				ResolutionUtils.getCalculatedFontSize(60, context
						.getApplicationContext()), textPaintMainAccent);

		canvas.drawText(
				monthNameGSM,
				left_GSM_padding
						+ (textPaintMainAccent.measureText(String
								.valueOf(monthGSMTraffic)))
						+ (textPaint.measureText(monthNameGSM) / 2),
				ResolutionUtils.getCalculatedFontSize(60, context
						.getApplicationContext()), textPaint);

		// The rounded copy, not `image`, is what `getWidgetLayout` returns.
		widget = PhotoUtil.getRoundedCornerBitmap(image, context);
	}

	@Override
	public String getClassName() {
		// Returns the fixed identifier used for this layout.
		return CLASS_NAME;	
	}
}
