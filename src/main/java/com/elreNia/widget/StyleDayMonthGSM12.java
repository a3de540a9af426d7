/*
 * Draws a wider bitmap widget with two labeled rows, today's traffic and the traffic used this
 * calendar month, plus a date-and-time stamp of the drawing moment at the bottom. The constructor
 * loads data with ServiceStub.requestWidgetData and immediately runs initializeWidget, which
 * chooses sizes, sets up four paints, reads the "M" entry, lays out each row centered and stores a
 * rounded-corner copy in widget for getWidgetLayout. The day and month values are static, so all
 * instances share the last ones found, and a draw with no "M" entry reuses them. Tablets take
 * separate fixed dp positions for every row.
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

public class StyleDayMonthGSM12 extends BackgroundTask implements IWidgetLayout {

    public static final String CLASS_NAME = "StyleDayMonthGSM12";

    WidgetUnit widgetUnit;
    /**
     * Shared by every instance and initialised to zero kilobytes, these supply both the numbers
     * and the unit names drawn in each row.
     */
    private static CalculatedEntity calculatedDay = new CalculatedEntity(Unit.UNIT_KB, "0");
    private static CalculatedEntity calculatedMonth = new CalculatedEntity(Unit.UNIT_KB, "0");

    /**
     * Set at the end of initializeWidget, so the constructor leaves it filled.
     */
    Bitmap widget;

    @Override
    public Bitmap getWidgetLayout() {
        return widget;
    }

    public StyleDayMonthGSM12(Context context, WidgetUnit widgetUnit) {
        this.context = context;
        this.widgetUnit = widgetUnit;
        // The fetch comes before initializeWidget because that method reads entity.
        this.entity = ServiceStub.requestWidgetData(context);

        initializeWidget();
    }

    public void initializeWidget() {

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Bitmap widgetTemp;
        // Phones get 160 by 80 dp. Tablets get 190 by 90 dp, rounded to the nearest pixel by the
        // +0.5, so density 1.5 gives 285 by 135.
        int pic_width = ResolutionUtils.convertDipToPixels(160, context);
        int pic_height = ResolutionUtils.convertDipToPixels(80, context);

        if (ResolutionUtils.isTablet(context)) {

            pic_width = (int) (190.0f * dm.density + 0.5f);
            pic_height = (int) (90.0f * dm.density + 0.5f);

        }
        widgetTemp = Bitmap.createBitmap(pic_width, pic_height,
                Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(widgetTemp);
        int backColor = widgetUnit.getBackgroundColor();
        int transparencyPercent = widgetUnit.getTransparency();

        float local_fontSizeMultiplier = widgetUnit.getFontSize();

        // Negative settings fall back to a factor of 1.0, which then scales every text size.
        if (local_fontSizeMultiplier < 0) {
            local_fontSizeMultiplier = 1.0f;
        }

        // Percent becomes an alpha by integer math: 30 gives 7650 / 100 = 76. Zero paints nothing
        // visible and leaves the bitmap transparent.
        if (transparencyPercent == 0) {
            canvas.drawARGB(0, Color.red(backColor), Color.green(backColor),
                    Color.blue(backColor));
        } else {
            int transparency = (transparencyPercent * 255 / 100);
            canvas.drawARGB(transparency, Color.red(backColor),
                    Color.green(backColor), Color.blue(backColor));
        }

        Paint titlePaint = new Paint();

        titlePaint.setAntiAlias(true);
        titlePaint.setSubpixelText(true);
        titlePaint.setColor(widgetUnit.getAccentuateColor());
        titlePaint.setStyle(Paint.Style.FILL);

        // isHeightPhoneResolution is tested before isTablet, so a device matching both gets the
        // first size. The same three-way choice repeats for the data, unit and time paints.
        if (ResolutionUtils.isHeightPhoneResolution(context)) {
            titlePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(17, context) * local_fontSizeMultiplier);
        } else if (ResolutionUtils.isTablet(context)) {
            titlePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context) * local_fontSizeMultiplier);
        } else {
            titlePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(18, context) * local_fontSizeMultiplier);
        }
        RootControler.reloadFont(context, titlePaint);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        Paint dataPaint = new Paint();
        dataPaint.setAntiAlias(true);
        dataPaint.setSubpixelText(true);
        dataPaint.setColor(widgetUnit.getMainAccentuateColor());
        RootControler.reloadFont(context, dataPaint);

        if (ResolutionUtils.isHeightPhoneResolution(context)) {
            dataPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(22, context) * local_fontSizeMultiplier);
        } else if (ResolutionUtils.isTablet(context)) {
            dataPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(22, context) * local_fontSizeMultiplier);
        } else {
            dataPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(25, context) * local_fontSizeMultiplier);
        }
        dataPaint.setStyle(Paint.Style.FILL);
        dataPaint.setTextAlign(Paint.Align.CENTER);


        Paint unit = new Paint();
        unit.setAntiAlias(true);
        unit.setSubpixelText(true);
        unit.setColor(widgetUnit.getStandardColor());
        unit.setStyle(Paint.Style.FILL);
        RootControler.reloadFont(context, unit);

        if (ResolutionUtils.isHeightPhoneResolution(context)) {
            unit.setTextSize(ResolutionUtils.getCalculatedFontSize(17, context) * local_fontSizeMultiplier);
        } else if (ResolutionUtils.isTablet(context)) {
            unit.setTextSize(ResolutionUtils.getCalculatedFontSize(17, context) * local_fontSizeMultiplier);
        } else {
            unit.setTextSize(ResolutionUtils.getCalculatedFontSize(19, context) * local_fontSizeMultiplier);
        }
        unit.setTextAlign(Paint.Align.CENTER);


        Paint time = new Paint();
        time.setAntiAlias(true);
        time.setSubpixelText(true);
        time.setColor(widgetUnit.getStandardColor());
        time.setStyle(Paint.Style.FILL);
        RootControler.reloadFont(context, time);

        if (ResolutionUtils.isHeightPhoneResolution(context)) {
            time.setTextSize(ResolutionUtils.getCalculatedFontSize(13, context) * local_fontSizeMultiplier);
        } else if (ResolutionUtils.isTablet(context)) {
            time.setTextSize(ResolutionUtils.getCalculatedFontSize(12, context) * local_fontSizeMultiplier);
        } else {
            time.setTextSize(ResolutionUtils.getCalculatedFontSize(14, context) * local_fontSizeMultiplier);
        }
        time.setTextAlign(Paint.Align.CENTER);


        // Every "M" entry replaces both static values with rounded copies, and the last one in the
        // array wins. A null or empty array leaves the earlier values in place.
        if (null != entity && entity.length > 0) {

            for (int i = 0; i < entity.length; i++) {

                if (entity[i].getType().equals("M")) {


                    StyleDayMonthGSM12.calculatedDay =
                            MathUtils.roundedCalculatedEntity(entity[i].getDayTraffic());
                    StyleDayMonthGSM12.calculatedMonth =
                            MathUtils.roundedCalculatedEntity(entity[i].getCalendarMonthTransfer());

                }
            }

        }

        // A null, zero or negative stored value leaves these at 0.
        float day_sent_received = 0;
        float month_sent_received = 0;

        // Values are truncated to two decimal places
        if (StyleDayMonthGSM12.calculatedDay != null && StyleDayMonthGSM12.calculatedDay.getFloatValue() > 0) {

            // For example, 0.999 becomes 99.9, then 99 after the cast, then 0.99 after the
            // division.
            day_sent_received = ((int) (StyleDayMonthGSM12.calculatedDay.getFloatValue() * 100) / 100f);
        }
        if (StyleDayMonthGSM12.calculatedMonth != null && StyleDayMonthGSM12.calculatedMonth.getFloatValue() > 0) {

            month_sent_received = ((int) (StyleDayMonthGSM12.calculatedMonth.getFloatValue() * 100) / 100f);

        }

        // Only the day label is shortened. A 12-character label becomes its first 9 characters
        // plus ".", 10 characters in all.
        String day = context.getString(R.string.widget_data_today);
        String month = context.getString(R.string.widget_data_used);

        // Long labels are shortened to fit the widget
        if (day.length() > 9) {
            day = day.substring(0, 9) + ".";
        }
        float day_text_width = titlePaint.measureText(day);
        float day_val_width = dataPaint.measureText(String.valueOf(day_sent_received));
        float day_dim_width = unit.measureText((StyleDayMonthGSM12.calculatedDay.getUnit().getName()));
        int scaledWidth = widgetTemp.getWidth();
        // The label, value and unit are measured together and the row is centered: the cast
        // truncates the leftover space before the integer halving, so width 320 and content 199.5
        // give (int) 120.5 = 120, then 60.
        int day_totalWidth = (int) (scaledWidth - (day_text_width + day_val_width + day_dim_width)) / 2;


        // With CENTER alignment each x is a midpoint. Each piece starts where the previous widths
        // end: label, then value after day_text_width, then unit after both. Tablets use a 36 dp
        // baseline and phones a scaled 32.
        if (ResolutionUtils.isTablet(context)) {


            canvas.drawText(day, day_totalWidth + titlePaint.measureText(day) / 2,
                    ResolutionUtils.convertDipToPixels(36, context.getApplicationContext()),
                    titlePaint);
            canvas.drawText(String.valueOf(day_sent_received), day_totalWidth + dataPaint.measureText(String.valueOf(day_sent_received)) / 2 + day_text_width,
                    ResolutionUtils.convertDipToPixels(36, context.getApplicationContext()),
                    dataPaint);
            canvas.drawText(StyleDayMonthGSM12.calculatedDay.getUnit().getName(), day_totalWidth + unit.measureText(StyleDayMonthGSM12.calculatedDay.getUnit().getName()) / 2 + day_text_width + day_val_width,
                    ResolutionUtils.convertDipToPixels(36, context.getApplicationContext()),
                    unit);

        } else {

            canvas.drawText(day, day_totalWidth + titlePaint.measureText(day) / 2,
                    ResolutionUtils.getCalculatedFontSize(32, context.getApplicationContext()),
                    titlePaint);
            canvas.drawText(String.valueOf(day_sent_received), day_totalWidth + dataPaint.measureText(String.valueOf(day_sent_received)) / 2 + day_text_width,
                    ResolutionUtils.getCalculatedFontSize(32, context.getApplicationContext()),
                    dataPaint);
            canvas.drawText(StyleDayMonthGSM12.calculatedDay.getUnit().getName(), day_totalWidth + unit.measureText(StyleDayMonthGSM12.calculatedDay.getUnit().getName()) / 2 + day_text_width + day_val_width,
                    ResolutionUtils.getCalculatedFontSize(32, context.getApplicationContext()),
                    unit);
        }


        // The pattern is the date format from RootControler.reloadFormatDate plus " HH:mm",
        // applied to the current time each time the widget is drawn.
        SimpleDateFormat tempDate = new SimpleDateFormat(RootControler.reloadFormatDate(context) + " HH:mm");
        String snew = tempDate.format(new Date());


        float time_text_width = time.measureText(snew);


        // The stamp is centered on its own, independent of the rows above.
        int time_totalWidth = (int) (scaledWidth - time_text_width) / 2;

        if (ResolutionUtils.isTablet(context)) {

            // On tablets the baseline sits one descent above the bottom edge, so descenders end at
            // the bitmap's last row. Phones use a scaled 73 instead.
            canvas.drawText(snew, time_totalWidth + time.measureText(snew) / 2,
                    (int) (pic_height - time.descent()),
                    time);


        } else {
            canvas.drawText(snew, time_totalWidth + time.measureText(snew) / 2,
                    ResolutionUtils.getCalculatedFontSize(73, context.getApplicationContext()),
                    time);


        }

        float month_text = titlePaint.measureText(month);

        float month_val_width = dataPaint.measureText(String.valueOf(month_sent_received));

        float month_dim_width = unit.measureText((StyleDayMonthGSM12.calculatedMonth.getUnit().getName()));

        int month_scaledWidth = widgetTemp.getWidth();

        // The month row uses the same measure-and-center steps as the day row, with the
        // unshortened month label.
        int month_totalWidth = (int) (month_scaledWidth - (month_text + month_val_width + month_dim_width)) / 2;

        if (ResolutionUtils.isTablet(context)) {



            // Tablets place the month row at a 66 dp baseline and phones at a scaled 55. Each
            // piece is again offset by the widths before it.
            canvas.drawText(month, month_totalWidth + titlePaint.measureText(month) / 2,
                    ResolutionUtils.convertDipToPixels(66, context.getApplicationContext()),
                    titlePaint);

            canvas.drawText(String.valueOf(month_sent_received), month_totalWidth + dataPaint.measureText(String.valueOf(month_sent_received)) / 2 + month_text,
                    ResolutionUtils.convertDipToPixels(66, context.getApplicationContext()),
                    dataPaint);
            canvas.drawText(StyleDayMonthGSM12.calculatedMonth.getUnit().getName(), month_totalWidth + unit.measureText(StyleDayMonthGSM12.calculatedMonth.getUnit().getName()) / 2 + month_text + month_val_width,
                    ResolutionUtils.convertDipToPixels(66, context.getApplicationContext()),
                    unit);

        } else {
            canvas.drawText(month, month_totalWidth + titlePaint.measureText(month) / 2,
                    ResolutionUtils.getCalculatedFontSize(55, context.getApplicationContext()),
                    titlePaint);

            canvas.drawText(String.valueOf(month_sent_received), month_totalWidth + dataPaint.measureText(String.valueOf(month_sent_received)) / 2 + month_text,
                    ResolutionUtils.getCalculatedFontSize(55, context.getApplicationContext()),
                    dataPaint);
            canvas.drawText(StyleDayMonthGSM12.calculatedMonth.getUnit().getName(), month_totalWidth + unit.measureText(StyleDayMonthGSM12.calculatedMonth.getUnit().getName()) / 2 + month_text + month_val_width,
                    ResolutionUtils.getCalculatedFontSize(55, context.getApplicationContext()),
                    unit);

        }

        // Corner rounding is applied after all drawing, to the finished bitmap.
        widget = PhotoUtil.getRoundedCornerBitmap(widgetTemp, context);
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }


}
