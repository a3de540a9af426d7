/*
 * Draws a small bitmap widget that shows the phone-type label with a mobile icon, then today's
 * traffic and this calendar month's traffic, each as a number followed by its unit name. The
 * constructor fetches the data with ServiceStub.requestWidgetData and then runs initializeWidget,
 * which paints everything onto a fresh ARGB_4444 bitmap and stores a rounded-corner copy in
 * widget, the bitmap getWidgetLayout returns. The day and month values live in static fields, so
 * every instance of the class shares them, and a redraw with no "M" entry keeps the values from
 * the last one found.
 */
package com.elreNia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

public class StyleDayMonthGSM11 extends BackgroundTask implements IWidgetLayout {

    public static final String CLASS_NAME = "StyleDayMonthGSM11";

    WidgetUnit widgetUnit;

    /**
     * Static and shared across instances, both start at zero kilobytes. They change only inside
     * the entity loop of initializeWidget, and the unit names drawn beside the numbers come from
     * them.
     */
    private static CalculatedEntity calculatedGSMDay = new CalculatedEntity(Unit.UNIT_KB, "0");
    private static CalculatedEntity calculatedGSMMonth = new CalculatedEntity(Unit.UNIT_KB, "0");

    /**
     * Assigned as the last step of initializeWidget, which the constructor always runs, so it
     * holds the rounded-corner bitmap after construction.
     */
    Bitmap widget;

    @Override
    public Bitmap getWidgetLayout() {
        return widget;
    }

    public StyleDayMonthGSM11(Context context, WidgetUnit widgetUnit) {
        this.context = context;
        this.widgetUnit = widgetUnit;
        // entity and context are inherited fields that initializeWidget reads, so both must be set
        // before the call below.
        this.entity = ServiceStub.requestWidgetData(context);

        initializeWidget();
    }

    public void initializeWidget() {

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        Bitmap widgetTemp;

        // On phones the width is a quarter of ResolutionUtils.getWidth and the height is the
        // scaled value for 70. Tablets replace both with fixed dp sizes. The +0.5 rounds to the
        // nearest pixel, so density 2.0 gives 200 by 180 pixels.
        int pic_width = ResolutionUtils.getWidth(context) / 4;
        int pic_height = ResolutionUtils.getCalculatedFontSize(70, context);

        if (ResolutionUtils.isTablet(context)) {

            pic_width = (int) (100.0f * dm.density + 0.5f);
            pic_height = (int) (90.0f * dm.density + 0.5f);

        }

        widgetTemp = Bitmap.createBitmap(pic_width, pic_height,
                Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(widgetTemp);


        float local_fontSizeMultiplier = widgetUnit.getFontSize();
        // A negative font-size setting falls back to 1.0. Every text size below is multiplied by
        // this factor.
        if (local_fontSizeMultiplier < 0) {
            local_fontSizeMultiplier = 1.0f;
        }

        int backColor = widgetUnit.getBackgroundColor();
        int transparencyPercent = widgetUnit.getTransparency();

        // The percent is mapped to an alpha of 0–255 with integer division, so 50 gives 127 and
        // 100 gives 255. Zero paints with alpha 0, so the new bitmap stays transparent.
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

        // Each paint takes a base size chosen by whether getScaledWidth is at least 1.0. The unit
        // paint uses 16 in both branches.
        if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1.0f) {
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

        if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1.0f) {
            dataPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(18, context) * local_fontSizeMultiplier);
        } else {
            dataPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(19, context) * local_fontSizeMultiplier);
        }
        dataPaint.setStyle(Paint.Style.FILL);
        dataPaint.setTextAlign(Paint.Align.CENTER);


        Paint unit = new Paint();
        unit.setAntiAlias(true);
        unit.setSubpixelText(true);
        unit.setColor(widgetUnit.getStandardColor());
        unit.setStyle(Paint.Style.FILL);
        RootControler.reloadFont(context, unit);

        if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1.0f) {
            unit.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context) * local_fontSizeMultiplier);
        } else {
            unit.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context) * local_fontSizeMultiplier);
        }
        unit.setTextAlign(Paint.Align.CENTER);

        Paint unitSmall = new Paint();
        unitSmall.setAntiAlias(true);
        unitSmall.setSubpixelText(true);
        unitSmall.setColor(widgetUnit.getStandardColor());
        unitSmall.setStyle(Paint.Style.FILL);
        RootControler.reloadFont(context, unitSmall);

        if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1.0f) {
            unitSmall.setTextSize(ResolutionUtils.getCalculatedFontSize(13, context) * local_fontSizeMultiplier);
        } else {
            unitSmall.setTextSize(ResolutionUtils.getCalculatedFontSize(15, context) * local_fontSizeMultiplier);
        }
        unitSmall.setTextAlign(Paint.Align.CENTER);


        // Each entry whose type is "M" overwrites both static values with rounded copies, so the
        // last such entry wins. A null or empty array keeps the values from the previous draw.
        if (null != entity && entity.length > 0) {

            for (int i = 0; i < entity.length; i++) {


                if (entity[i].getType().equals("M")) {


                    StyleDayMonthGSM11.calculatedGSMDay =
                            MathUtils.roundedCalculatedEntity(entity[i].getDayTraffic());
                    StyleDayMonthGSM11.calculatedGSMMonth =
                            MathUtils.roundedCalculatedEntity(entity[i].getCalendarMonthTransfer());

                }
            }

        }

        // These stay 0 when a stored value is null, zero or negative.
        float day_sent_received = 0;
        float month_sent_received = 0;

        // Values are truncated to two decimal places
        if (StyleDayMonthGSM11.calculatedGSMDay != null && StyleDayMonthGSM11.calculatedGSMDay.getFloatValue() > 0) {

            // Multiplying by 100, casting to int and dividing by 100f drops the digits past the
            // second decimal: 1.239 becomes 123.9, then 123, then 1.23.
            day_sent_received = ((int) (StyleDayMonthGSM11.calculatedGSMDay.getFloatValue() * 100) / 100f);
        }
        if (StyleDayMonthGSM11.calculatedGSMMonth != null && StyleDayMonthGSM11.calculatedGSMMonth.getFloatValue() > 0) {

            month_sent_received = ((int) (StyleDayMonthGSM11.calculatedGSMMonth.getFloatValue() * 100) / 100f);

        }


        // The icon is shrunk by a fixed amount in both dimensions. Phones use
        // getCalculatedWidth(30) and tablets use 25 dp in pixels, so density 2.0 removes 50 pixels
        // from each side.
        Bitmap bmpmobile = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobile2);
        Bitmap imgmobile;
        if (!ResolutionUtils.isTablet(context)) {

            imgmobile = PhotoUtil.resizeImage(bmpmobile, bmpmobile.getWidth() - ResolutionUtils.getCalculatedWidth(30, context),
                    bmpmobile.getHeight() - ResolutionUtils.getCalculatedWidth(30, context));
        } else {
            imgmobile = PhotoUtil.resizeImage(bmpmobile, bmpmobile.getWidth() - (int) (dm.density * 25.0f),
                    bmpmobile.getHeight() - (int) (dm.density * 25.0f));

        }
        Paint paint = new Paint();


        String Gsm;
        // The label is "CDMA" only when getPhoneType returns PHONE_TYPE_CDMA. Every other phone
        // type shows "GSM".
        TelephonyManager mTelephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);


        if (mTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {

            Gsm = "GSM";

        } else {
            if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                Gsm = "CDMA";

            } else {
                Gsm = "GSM";

            }
        }


        float twidth = titlePaint.measureText(Gsm);

        float day_val_width = dataPaint.measureText(String.valueOf(day_sent_received));

        float day_text_width = unit.measureText((StyleDayMonthGSM11.calculatedGSMDay.getUnit().getName()));

        // The header row is the icon, a 2-pixel gap and the label, centered across the bitmap. For
        // example, width 200, icon 40 and label 38 give a total of 80 and a start of 60.
        float totalwidth = twidth + imgmobile.getWidth();
        totalwidth += 2;


        int xstarty = (int) ((widgetTemp.getWidth() - totalwidth) / 2);
        // Despite its name, this is the x start of the day row: the value and unit widths
        // together, centered across the bitmap width.
        int ystarty = (int) ((widgetTemp.getWidth() - (day_text_width + day_val_width)) / 2);


        float startXmobile = (xstarty);
        // The icon's top sits at a scaled offset of 5 from the top edge.
        canvas.drawBitmap(imgmobile, startXmobile, ResolutionUtils.getCalculatedHeight(5, context), paint);

        // The paints use CENTER alignment, so each x passed is the text's midpoint. For the label
        // that is the row start, plus the gap, plus the icon width, plus half the label width.
        canvas.drawText(Gsm, xstarty + 2 + imgmobile.getWidth() + titlePaint.measureText(Gsm) / 2,
                ResolutionUtils.getCalculatedFontSize(20, context.getApplicationContext()),

                titlePaint);
        // The value is centered in its own slot, and the unit name starts right after it. Both
        // share the baseline scaled from 40, one row below the header.
        canvas.drawText(String.valueOf(day_sent_received), ystarty + dataPaint.measureText(String.valueOf(day_sent_received)) / 2,
                ResolutionUtils.getCalculatedFontSize(40, context.getApplicationContext()),
                dataPaint);
        canvas.drawText(StyleDayMonthGSM11.calculatedGSMDay.getUnit().getName(), ystarty + unit.measureText(StyleDayMonthGSM11.calculatedGSMDay.getUnit().getName()) / 2 + day_val_width,
                ResolutionUtils.getCalculatedFontSize(40, context.getApplicationContext()),
                unit);


        float month_val_width = dataPaint.measureText(String.valueOf(month_sent_received));

        float month_text_width = unit.measureText((StyleDayMonthGSM11.calculatedGSMMonth.getUnit().getName()));

        float month_totalwidth = month_text_width + month_val_width;


        // The month row is centered the same way as the day row, on a lower baseline scaled from
        // 60.
        int xstartm = (int) ((widgetTemp.getWidth() - (month_totalwidth)) / 2);

        canvas.drawText(String.valueOf(month_sent_received), xstartm + dataPaint.measureText(String.valueOf(month_sent_received)) / 2,
                ResolutionUtils.getCalculatedFontSize(60, context.getApplicationContext()),
                dataPaint);
        canvas.drawText(StyleDayMonthGSM11.calculatedGSMMonth.getUnit().getName(), xstartm + unit.measureText(StyleDayMonthGSM11.calculatedGSMMonth.getUnit().getName()) / 2 + month_val_width,
                ResolutionUtils.getCalculatedFontSize(60, context.getApplicationContext()),
                unit);


        // Corner rounding runs last, on the fully painted bitmap.
        widget = PhotoUtil.getRoundedCornerBitmap(widgetTemp, context);


    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }


}
