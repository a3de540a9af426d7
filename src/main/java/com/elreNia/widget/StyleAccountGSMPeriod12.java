/*
 * Draws a wider widget bitmap showing mobile traffic for the account period together with the
 * period's start date. The constructor fetches the widget data and then calls `initializeWidget`,
 * which fills the background and sets up three paints. It takes the period and day traffic from
 * the "M" entry and reads the period start from `DataContext`. The date is drawn right-aligned at
 * the top right, the icon and period total on the left, and a "today" line beside the icon. The
 * result is stored with rounded corners for `getWidgetLayout`.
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

import java.util.Calendar;

public class StyleAccountGSMPeriod12 extends BackgroundTask implements IWidgetLayout {

	public static final String CLASS_NAME = "StyleAccountGSMPeriod12";
	/**
	 * Static and shared by every instance: without an "M" entry, the last values seen by any
	 * instance are drawn, starting at 0 KB.
	 */
	private static CalculatedEntity calculatedMonth = new CalculatedEntity(
			Unit.UNIT_KB, "0");
	private static CalculatedEntity calculatedDay = new CalculatedEntity(
			Unit.UNIT_KB, "0");
	Bitmap widget;
	private WidgetUnit widgetUnit;

	@Override
	public Bitmap getWidgetLayout() {
		return widget;
	}

	public StyleAccountGSMPeriod12(Context context, WidgetUnit widgetUnit) {
		this.context = context;
		this.widgetUnit = widgetUnit;
		// `entity` must be filled before `initializeWidget`, which reads it.
		entity = ServiceStub.requestWidgetData(context);
		initializeWidget();
	}

	public void initializeWidget() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The phone size is 160 x 80 dp. Tablets override this with 190 x 90 dp, rounded to the
		// nearest pixel.
		int widget_width = ResolutionUtils.convertDipToPixels(160, context);
		int widget_height = ResolutionUtils.convertDipToPixels(80, context);
		if (ResolutionUtils.isTablet(context)) {
			widget_width = ((int) (190 * metrics.density + 0.5f));
			widget_height = ((int) (90 * metrics.density + 0.5f));
		}
		Bitmap image = Bitmap.createBitmap(widget_width, widget_height,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(image);

		float changeSize = widgetUnit.getFontSize();
		if (changeSize < 0) {
			changeSize = 1f;
		}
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
		// Three size tiers, checked in this order: high-resolution phone, then tablet, then
		// everything else. The tablet tier uses the smallest bases.
		if (ResolutionUtils.isHeightPhoneResolution(context)) {
			textPaintAccent.setTextSize(ResolutionUtils
					.getCalculatedFontSize(16, context) * changeSize);
		} else if (ResolutionUtils.isTablet(context)) {
			textPaintAccent.setTextSize(ResolutionUtils
					.getCalculatedFontSize(14, context) * changeSize);
		} else {
			textPaintAccent.setTextSize(ResolutionUtils
					.getCalculatedFontSize(17, context) * changeSize);
		}
		RootControler.reloadFont(context, textPaintAccent);
		textPaintAccent.setTextAlign(Align.CENTER);
		Paint textPaintMainAccent = new Paint();
		textPaintMainAccent.setAntiAlias(true); // убираем зазубрины
		textPaintMainAccent.setSubpixelText(true); // сглаживаем шрифты
		textPaintMainAccent.setColor(widgetUnit.getMainAccentuateColor()); // Текст
		RootControler.reloadFont(context, textPaintMainAccent);
		if (ResolutionUtils.isHeightPhoneResolution(context)) {
			textPaintMainAccent.setTextSize(ResolutionUtils
					.getCalculatedFontSize(18, context) * changeSize);
		} else if (ResolutionUtils.isTablet(context)) {
			textPaintMainAccent.setTextSize(ResolutionUtils
					.getCalculatedFontSize(16, context) * changeSize);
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
		if (ResolutionUtils.isHeightPhoneResolution(context)) {
			textPaint.setTextSize(ResolutionUtils
					.getCalculatedFontSize(15, context) * changeSize);
		} else if (ResolutionUtils.isTablet(context)) {
			textPaint.setTextSize(ResolutionUtils
					.getCalculatedFontSize(13, context) * changeSize);
		} else {
			textPaint.setTextSize(ResolutionUtils
					.getCalculatedFontSize(17, context) * changeSize);
		}
		textPaint.setTextAlign(Align.CENTER);

		// If several entries have type "M", the last one wins.
		if (entity != null && entity.length > 0) {
			for (int i = 0; i < entity.length; i++) {
				if (entity[i].getType().equals("M")) {
					calculatedMonth = MathUtils.roundedCalculatedEntity(entity[i]
							.getAccountPeriodMonth());
					calculatedDay = MathUtils.roundedCalculatedEntity(entity[i]
							.getDayTraffic());
				}
			}
		}

		float allMonthTraffic = 0;
		if (calculatedMonth != null && calculatedMonth.getFloatValue() > 0) {
			// Truncated to two decimals, not rounded: 3.459 becomes 3.45. Values of zero or below
			// are shown as 0.
			allMonthTraffic = (int) (calculatedMonth.getFloatValue() * 100) / 100f;
		}

		float dayTraffic = 0;
		if (calculatedDay != null && calculatedDay.getFloatValue() > 0) {
			dayTraffic = (int) (calculatedDay.getFloatValue() * 100) / 100f;
		}

		com.elreNia.base.MasterDataContext dataContext = DataContext.getInstance(context);
		// `dataContext` is assumed non-null, and so is the date it returns; the length check below
		// needs a string.
		String dateAccountPeriod = dataContext.getMobileDateAccountPeriod();
		String month = "";
		String day = "";
		String year = "";

		// account period start is stored as year-month-day
		if (dateAccountPeriod.length() > 0) {
			// The stored date is split on dashes. The day is after the last dash, the month is
			// between the first and last dash, and the year is before the first dash. So the text
			// must hold at least two dashes in the order year-month-day.
			day = dateAccountPeriod.substring(
					dateAccountPeriod.lastIndexOf("-") + 1,
					dateAccountPeriod.length());
			month = dateAccountPeriod.substring(
					dateAccountPeriod.indexOf("-") + 1,
					dateAccountPeriod.lastIndexOf("-"));
			year = dateAccountPeriod.substring(0,
					dateAccountPeriod.indexOf("-"));
		} else {
			// With no stored date, the period is taken to start on the 1st of the current month;
			// `Calendar.MONTH` is zero-based, hence the + 1.
			Calendar cal = Calendar.getInstance();
			day = "01";
			month = String.valueOf(cal.get(Calendar.MONTH) + 1);
			year = String.valueOf(cal.get(Calendar.YEAR));
		}

		// Leading zeros are accepted, so "05" parses to 5. A number outside 1–12 is shown as
		// digits, and text that is not a number makes `parseInt` throw.
		switch (Integer.parseInt(month)) {
		case 1:
			month = context.getString(R.string.month_01);
			break;
		case 2:
			month = context.getString(R.string.month_02);
			break;
		case 3:
			month = context.getString(R.string.month_03);
			break;
		case 4:
			month = context.getString(R.string.month_04);
			break;
		case 5:
			month = context.getString(R.string.month_05);
			break;
		case 6:
			month = context.getString(R.string.month_06);
			break;
		case 7:
			month = context.getString(R.string.month_07);
			break;
		case 8:
			month = context.getString(R.string.month_08);
			break;
		case 9:
			month = context.getString(R.string.month_09);
			break;
		case 10:
			month = context.getString(R.string.month_10);
			break;
		case 11:
			month = context.getString(R.string.month_11);
			break;
		case 12:
			month = context.getString(R.string.month_12);
			break;
		}

		String currentDate = day + " " + month;
		String separator = context.getString(R.string.m_date_period_since) + " ";

		// The 5 px added to each width leaves a right margin. Padding is the widget width minus
		// that total, so a text 100 px wide in a 320 px widget starts at 215 and ends at 315.
		float dateWidth = 5 + textPaintAccent.measureText(currentDate);
		float yearWidth = 5 + textPaintAccent.measureText(year);
		float separatorWidth = textPaint.measureText(separator);

		int datePadding = (int) (widget_width - dateWidth);
		int yearPadding = (int) (widget_width - yearWidth);
		// The separator is placed immediately left of the year, so both read as one right-aligned
		// line.
		int separatorPadding = (int) (widget_width - yearWidth - separatorWidth);

		if (ResolutionUtils.isTablet(context)) {
			// The tablet date baseline sits at 67 instead of 70; the separator and year rows match
			// the phone branch.
			canvas.drawText(currentDate,
					datePadding + (textPaintAccent.measureText(currentDate) / 2),
					ResolutionUtils.getCalculatedFontSize(67, context.getApplicationContext()), textPaintAccent);
			canvas.drawText(separator,
					separatorPadding + 2 + (textPaint.measureText(separator) / 2),
					ResolutionUtils.getCalculatedFontSize(50, context.getApplicationContext()), textPaint);
			canvas.drawText(year,
					yearPadding + (textPaintAccent.measureText(year) / 2),
					ResolutionUtils.getCalculatedFontSize(50, context.getApplicationContext()), textPaintAccent);
		} else {
			canvas.drawText(currentDate,
					datePadding + (textPaintAccent.measureText(currentDate) / 2),
					ResolutionUtils.getCalculatedFontSize(70, context.getApplicationContext()), textPaintAccent);
			canvas.drawText(separator,
					separatorPadding + 2 + (textPaint.measureText(separator) / 2),
					ResolutionUtils.getCalculatedFontSize(50, context.getApplicationContext()), textPaint);
			canvas.drawText(year,
					yearPadding + (textPaintAccent.measureText(year) / 2),
					ResolutionUtils.getCalculatedFontSize(50, context.getApplicationContext()), textPaintAccent);
		}

		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mobile2);
		Bitmap imgResize = null;
		if (!ResolutionUtils.isTablet(context)) {
			// The icon is shrunk by a resolution-scaled 30 on phones and by 25 dp on tablets.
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

		float currentSendMeasureWidth = textPaintMainAccent
				.measureText(String.valueOf(allMonthTraffic));
		// The left padding is one fifth of the space left in the widget's left half after the
		// total's text. Width 320 with text 60 gives (160 - 60) / 5 = 20. A total wider than half
		// the widget makes it negative.
		int padding_left = (int) ((widget_width / 2 - currentSendMeasureWidth) / 5);

		canvas.drawBitmap(imgResize, padding_left,
				ResolutionUtils.getCalculatedHeight(5, context), bmpPaint);

		// The day line joins the localized "today" label, the truncated day value and its unit,
		// with spaces between them.
		String currentDayInFormat = context.getString(R.string.today) + " "
				+ dayTraffic + " " + calculatedDay.getUnit().getName();

		if (ResolutionUtils.isTablet(context)) {
			canvas.drawText(String.valueOf(allMonthTraffic), padding_left
					+ (textPaintMainAccent.measureText(String
							.valueOf(allMonthTraffic)) / 2),
					ResolutionUtils.getCalculatedFontSize(50, context.getApplicationContext()), textPaintMainAccent);

			// The unit name sits right after the total value on the same baseline, at the value
			// width plus half the unit width.
			canvas.drawText(
					calculatedMonth.getUnit().getName(),
					padding_left
							+ currentSendMeasureWidth
							+ textPaint.measureText(calculatedMonth.getUnit()
									.getName()) / 2,
					ResolutionUtils.getCalculatedFontSize(50, context.getApplicationContext()), textPaint);

			// The today line starts 2 px right of the icon's right edge, above the total row at
			// height 30.
			canvas.drawText(
					currentDayInFormat,
					padding_left + imgResize.getWidth() + 2
							+ (textPaint.measureText(currentDayInFormat) / 2),
					ResolutionUtils.getCalculatedFontSize(30, context.getApplicationContext()), textPaint);
		} else {
			// The phone branch draws the same three texts at the same heights as the tablet
			// branch.
			canvas.drawText(String.valueOf(allMonthTraffic), padding_left
					+ (textPaintMainAccent.measureText(String
							.valueOf(allMonthTraffic)) / 2),
					ResolutionUtils.getCalculatedFontSize(50, context.getApplicationContext()), textPaintMainAccent);

			canvas.drawText(
					calculatedMonth.getUnit().getName(),
					padding_left
							+ currentSendMeasureWidth
							+ textPaint.measureText(calculatedMonth.getUnit()
									.getName()) / 2,
					ResolutionUtils.getCalculatedFontSize(50, context.getApplicationContext()), textPaint);

			canvas.drawText(
					currentDayInFormat,
					padding_left + imgResize.getWidth() + 2
							+ (textPaint.measureText(currentDayInFormat) / 2),
					ResolutionUtils.getCalculatedFontSize(30, context.getApplicationContext()), textPaint);
		}

		// `getWidgetLayout` returns this rounded copy, not `image`.
		widget = PhotoUtil.getRoundedCornerBitmap(image, context);
	}

	@Override
	public String getClassName() {
		// Returns the fixed identifier used for this layout.
		return CLASS_NAME;	
	}
}
