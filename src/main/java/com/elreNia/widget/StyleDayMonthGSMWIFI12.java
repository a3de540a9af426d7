/*
 * Draws a fixed-size traffic widget as a bitmap. The left half shows mobile traffic and the right
 * half shows WIFI traffic; each half has a title, a day figure and a month figure with its unit,
 * and a date-time line sits across the bottom. The constructor stores the context and the widget
 * settings, fetches the traffic entries through ServiceStub, and then calls initializeWidget. That
 * method paints everything onto a canvas and stores a rounded-corner copy in widget, which
 * getWidgetLayout returns. The four traffic values are static fields shared by every instance of
 * this class, so they carry over between builds.
 */
package com.elreNia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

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

/**
 * Widget layout showing daily and monthly mobile (left) and WIFI (right) traffic with the current date.
 */
public class StyleDayMonthGSMWIFI12 extends BackgroundTask implements IWidgetLayout {

    /**
     * Returned by getClassName as this layout's identifying string.
     */
    public static final String CLASS_NAME = "StyleDayMonthGSMWIFI12";

    /**
     * Static, so values survive across instances and rebuilds; each starts as zero KB and is
     * replaced only when the fetched entries contain a matching type.
     */
    private static CalculatedEntity calculatedGSMDay = new CalculatedEntity(Unit.UNIT_KB, "0");
    private static CalculatedEntity calculatedGSMMonth = new CalculatedEntity(Unit.UNIT_KB, "0");
    private static CalculatedEntity calculatedWIFIDay = new CalculatedEntity(Unit.UNIT_KB, "0");
    private static CalculatedEntity calculatedWIFIMonth = new CalculatedEntity(Unit.UNIT_KB, "0");

    /**
     * Final rendered image, assigned at the very end of initializeWidget and returned as is by
     * getWidgetLayout.
     */
    Bitmap widget;
    /**
     * Supplies the colors, font scale and transparency that initializeWidget reads.
     */
    WidgetUnit widgetUnit;

    @Override
    public Bitmap getWidgetLayout() {
        return widget;
    }

    /**
     * Order matters here: context and widgetUnit must be set and entity fetched before
     * initializeWidget runs, because drawing reads all three.
     */
    public StyleDayMonthGSMWIFI12(Context context, WidgetUnit widgetUnit) {
        this.context = context;
        this.widgetUnit = widgetUnit;
        entity = ServiceStub.requestWidgetData(context);

        initializeWidget();
    }

    public void initializeWidget() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Phones get 160x80 dp; tablets switch to 190x90 scaled by density with +0.5f for
        // rounding, e.g. density 2.0 gives 380x180 pixels.
        int tempWidth = ResolutionUtils.convertDipToPixels(160, context);
        int tempHeight = ResolutionUtils.convertDipToPixels(80, context);
        if (ResolutionUtils.isTablet(context)) {
            tempWidth = (int) (190 * metrics.density + 0.5f);
            tempHeight = (int) (90 * metrics.density + 0.5f);
        }
        Bitmap myBitmap = Bitmap.createBitmap(tempWidth, tempHeight, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(myBitmap);
        // A negative scale is replaced by 1; any other value, including zero, multiplies every
        // text size set below.
        float scaleFont=widgetUnit.getFontSize();
        if (scaleFont < 0) {
            scaleFont = 1;
        }

        int colorB = widgetUnit.getBackgroundColor();
        int alpha = widgetUnit.getTransparency();
        // Transparency is used as a percentage of 255 with integer arithmetic, e.g. 50 gives
        // 255*50/100 = 127; the background keeps only the RGB of the configured color.
        if (alpha==0){
             myCanvas.drawARGB(0, Color.red(colorB), Color.green(colorB), Color.blue(colorB));
        }else {
            myCanvas.drawARGB(255 * alpha / 100, Color.red(colorB), Color.green(colorB), Color.blue(colorB));
        }
        // Titles use the accent color, numbers (myPaintBold) use the main accent color, and units
        // and date use the standard color. Each size is chosen in order: high-resolution phone,
        // then tablet, then default.
        Paint myPaint = new Paint();
        myPaint.setAntiAlias(true);
        myPaint.setSubpixelText(true);
        myPaint.setColor(widgetUnit.getAccentuateColor());
        myPaint.setStyle(Paint.Style.FILL);
        if (ResolutionUtils.isHeightPhoneResolution(context)) {
            myPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(15, context)*scaleFont);
        } else if (ResolutionUtils.isTablet(context)) {
            myPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(13, context)*scaleFont);
        } else {
            myPaint.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context)*scaleFont);
        }
        RootControler.reloadFont(context, myPaint);
        // With center alignment, the x passed to drawText is the text's midpoint, which is why
        // later calls add half the measured width to a computed left edge.
        myPaint.setTextAlign(Paint.Align.CENTER);

        Paint myPaintBold = new Paint();
        myPaintBold.setAntiAlias(true);
        myPaintBold.setSubpixelText(true);
        myPaintBold.setColor(widgetUnit.getMainAccentuateColor());
        RootControler.reloadFont(context, myPaintBold);
        if (ResolutionUtils.isHeightPhoneResolution(context)) {
            myPaintBold.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context)*scaleFont);
        } else if (ResolutionUtils.isTablet(context)) {
            myPaintBold.setTextSize(ResolutionUtils.getCalculatedFontSize(14, context)*scaleFont);
        } else {
            myPaintBold.setTextSize(ResolutionUtils.getCalculatedFontSize(18, context)*scaleFont);
        }
        myPaintBold.setStyle(Paint.Style.FILL);
        myPaintBold.setTextAlign(Paint.Align.CENTER);
        Paint paintUnit = new Paint();
        paintUnit.setAntiAlias(true);
        paintUnit.setSubpixelText(true);
        paintUnit.setColor(widgetUnit.getStandardColor());
        paintUnit.setStyle(Paint.Style.FILL);
        RootControler.reloadFont(context, paintUnit);
        if (ResolutionUtils.isHeightPhoneResolution(context)) {
            paintUnit.setTextSize(ResolutionUtils.getCalculatedFontSize(15, context)*scaleFont);
        } else if (ResolutionUtils.isTablet(context)) {
            paintUnit.setTextSize(ResolutionUtils.getCalculatedFontSize(13, context)*scaleFont);
        } else {
            paintUnit.setTextSize(ResolutionUtils.getCalculatedFontSize(13, context)*scaleFont);
        }
        paintUnit.setTextAlign(Paint.Align.CENTER);

        Paint paintDate = new Paint();
        paintDate.setAntiAlias(true);
        paintDate.setSubpixelText(true);
        paintDate.setColor(widgetUnit.getStandardColor());
        paintDate.setStyle(Paint.Style.FILL);
        RootControler.reloadFont(context, paintDate);
        if (ResolutionUtils.isHeightPhoneResolution(context)) {
            paintDate.setTextSize(ResolutionUtils.getCalculatedFontSize(12, context)*scaleFont);
        } else if (ResolutionUtils.isTablet(context)) {
            paintDate.setTextSize(ResolutionUtils.getCalculatedFontSize(12, context)*scaleFont);
        } else {
            paintDate.setTextSize(ResolutionUtils.getCalculatedFontSize(14, context)*scaleFont);
        }
        paintDate.setTextAlign(Paint.Align.CENTER);
        // Entries of type "M" feed the mobile values and "W" the WIFI values; if several share a
        // type, the last one wins, and a null or empty array leaves the previous static values in
        // place.
        if (entity != null && entity.length > 0) {
            for (int i = 0; i < entity.length; i++) {
                if (entity[i].getType().equals("M")) {
                    calculatedGSMDay = MathUtils.roundedCalculatedEntity(entity[i].getDayTraffic());
                    calculatedGSMMonth = MathUtils.roundedCalculatedEntity(entity[i].getCalendarMonthTransfer());
                }
                if (entity[i].getType().equals("W")) {
                    calculatedWIFIDay = MathUtils.roundedCalculatedEntity(entity[i].getDayTraffic());
                    calculatedWIFIMonth = MathUtils.roundedCalculatedEntity(entity[i].getCalendarMonthTransfer());
                }

            }
        }
        // Truncates to two decimals rather than rounding: 12.349 times 100 casts to 1234, divided
        // by 100f gives 12.34; zero or negative values stay 0.
        float valueDayGSM = 0;

        if (calculatedGSMDay != null) {

            if (calculatedGSMDay.getFloatValue() > 0) {
                valueDayGSM = (int) (calculatedGSMDay.getFloatValue() * 100) / 100f;
            }
        }

        float valueMonthGSM = 0;
        if (calculatedGSMMonth != null) {

            if (calculatedGSMMonth.getFloatValue() > 0) {
                valueMonthGSM = (int) (calculatedGSMMonth.getFloatValue() * 100) / 100f;
            }
        }
        // Defaults to GSM and switches to CDMA only when the phone type is CDMA; the empty first
        // branch keeps GSM for every other type.
        String titleGSM = "GSM";
        TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {

        } else if (phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            titleGSM = "CDMA";
        }
        float centerTitleWidthGSM = myPaint.measureText(titleGSM);

        float centerWidthDay = myPaintBold.measureText(String.valueOf(valueDayGSM));

        float centerWidthUnit = paintUnit.measureText(calculatedGSMDay.getUnit().getName());

        // Each row is centered inside the left half: with width 320 and a title 40 wide, xPosition
        // is (160-40)/2 = 60, and adding half the title width puts the midpoint at 80, the center
        // of that half.
        int xPosition = (int) ((myBitmap.getWidth() / 2 - centerTitleWidthGSM) / 2);
        // Number and unit are centered as one group; xModDay is the group's left edge, the number
        // is centered at xModDay plus half its width, and the unit starts after centerWidthDay.
        int xModDay = (int) ((myBitmap.getWidth() / 2 - (centerWidthUnit + centerWidthDay)) / 2);
        // Tablets place baselines by converting fixed dips (29, 51, 72), while other devices use
        // getCalculatedFontSize (25, 42, 60) for the title, day and month rows.
        if (ResolutionUtils.isTablet(context)) {
            myCanvas.drawText(titleGSM, xPosition + myPaint.measureText(titleGSM) / 2, ResolutionUtils.convertDipToPixels(29, context.getApplicationContext()), myPaint);
        } else {
            myCanvas.drawText(titleGSM, xPosition + myPaint.measureText(titleGSM) / 2, ResolutionUtils.getCalculatedFontSize(25, context.getApplicationContext()), myPaint);
        }
        if (ResolutionUtils.isTablet(context)) {
            myCanvas.drawText(String.valueOf(valueDayGSM), xModDay + myPaintBold.measureText(String.valueOf(valueDayGSM)) / 2, ResolutionUtils.convertDipToPixels(51, context.getApplicationContext()), myPaintBold);

            myCanvas.drawText(calculatedGSMDay.getUnit().getName(), xModDay + centerWidthDay + paintUnit.measureText(calculatedGSMDay.getUnit().getName()) / 2, ResolutionUtils.convertDipToPixels(51, context.getApplicationContext()), paintUnit);
        } else {
            myCanvas.drawText(String.valueOf(valueDayGSM), xModDay + myPaintBold.measureText(String.valueOf(valueDayGSM)) / 2, ResolutionUtils.getCalculatedFontSize(42, context.getApplicationContext()), myPaintBold);
            myCanvas.drawText(calculatedGSMDay.getUnit().getName(), xModDay + centerWidthDay + paintUnit.measureText(calculatedGSMDay.getUnit().getName()) / 2, ResolutionUtils.getCalculatedFontSize(42, context.getApplicationContext()), paintUnit);
        }
        //MONTH
        centerWidthDay = myPaintBold.measureText(String.valueOf(valueMonthGSM));
        // The month row reuses centerWidthDay and xModDay, recomputed from the month figures, so
        // the unit lands after the month number's width.
        centerWidthUnit = paintUnit.measureText(calculatedGSMMonth.getUnit().getName());

        xModDay = (int) ((myBitmap.getWidth() / 2 - (centerWidthUnit + centerWidthDay)) / 2);
        if (ResolutionUtils.isTablet(context)) {
            myCanvas.drawText(String.valueOf(valueMonthGSM), xModDay + myPaintBold.measureText(String.valueOf(valueMonthGSM)) / 2, ResolutionUtils.convertDipToPixels(72, context.getApplicationContext()), myPaintBold);
            myCanvas.drawText(calculatedGSMMonth.getUnit().getName(), xModDay + centerWidthDay + paintUnit.measureText(calculatedGSMMonth.getUnit().getName()) / 2, ResolutionUtils.convertDipToPixels(72, context.getApplicationContext()), paintUnit);
        } else {
            myCanvas.drawText(String.valueOf(valueMonthGSM), xModDay + myPaintBold.measureText(String.valueOf(valueMonthGSM)) / 2, ResolutionUtils.getCalculatedFontSize(60, context.getApplicationContext()), myPaintBold);
            myCanvas.drawText(calculatedGSMMonth.getUnit().getName(), xModDay + centerWidthDay + paintUnit.measureText(calculatedGSMMonth.getUnit().getName()) / 2, ResolutionUtils.getCalculatedFontSize(60, context.getApplicationContext()), paintUnit);
        }

        // WIFI figures use the same two-decimal truncation and the same zero default as the mobile
        // ones.
        float valueDayWIFI = 0;
        if (calculatedWIFIDay != null) {
            if (calculatedWIFIDay.getFloatValue() > 0) {
                valueDayWIFI = (int) (calculatedWIFIDay.getFloatValue() * 100) / 100f;
            }
        }
        float valueMonthWIFI = 0;
        if (calculatedWIFIMonth != null) {
            if (calculatedWIFIMonth.getFloatValue() > 0) {
                valueMonthWIFI = (int) (calculatedWIFIMonth.getFloatValue() * 100) / 100f;
            }
        }
        String titleWIFI = "WIFI";

        // The title width is measured separately because titleWIFI differs in length from the
        // mobile title, so its centering offset changes.
        float centerTitleWidthWIFI = myPaint.measureText(titleWIFI);

        centerWidthDay = myPaintBold.measureText(String.valueOf(valueDayWIFI));

        centerWidthUnit = paintUnit.measureText(calculatedWIFIDay.getUnit().getName());

        // right half of the widget
        xPosition = (int) ((myBitmap.getWidth() / 2 - centerTitleWidthWIFI) / 2 + myBitmap.getWidth() / 2);
        // Same centering formula as the left half, shifted by width/2 so every group is centered
        // in the right half; with width 320 the right half spans 160 to 320.
        xModDay = (int) ((myBitmap.getWidth() / 2 - (centerWidthUnit + centerWidthDay)) / 2 + myBitmap.getWidth() / 2);

        if (ResolutionUtils.isTablet(context)) {
            myCanvas.drawText(titleWIFI, xPosition + myPaint.measureText(titleWIFI) / 2, ResolutionUtils.convertDipToPixels(29, context.getApplicationContext()), myPaint);
        } else {
            myCanvas.drawText(titleWIFI, xPosition + myPaint.measureText(titleWIFI) / 2, ResolutionUtils.getCalculatedFontSize(25, context.getApplicationContext()), myPaint);
        }
        if (ResolutionUtils.isTablet(context)) {
            myCanvas.drawText(String.valueOf(valueDayWIFI), xModDay + myPaintBold.measureText(String.valueOf(valueDayWIFI)) / 2, ResolutionUtils.convertDipToPixels(51, context.getApplicationContext()), myPaintBold);

            // The unit's midpoint is xModDay plus half the unit width plus the number width, the
            // same position as on the left side with the terms reordered.
            myCanvas.drawText(calculatedWIFIDay.getUnit().getName(), xModDay + paintUnit.measureText(calculatedWIFIDay.getUnit().getName()) / 2 + centerWidthDay, ResolutionUtils.convertDipToPixels(51, context.getApplicationContext()), paintUnit);
        } else {
            myCanvas.drawText(String.valueOf(valueDayWIFI), xModDay + myPaintBold.measureText(String.valueOf(valueDayWIFI)) / 2, ResolutionUtils.getCalculatedFontSize(42, context.getApplicationContext()), myPaintBold);

            myCanvas.drawText(calculatedWIFIDay.getUnit().getName(), xModDay + paintUnit.measureText(calculatedWIFIDay.getUnit().getName()) / 2 + centerWidthDay, ResolutionUtils.getCalculatedFontSize(42, context.getApplicationContext()), paintUnit);
        }
        //MONTH
        centerWidthDay = myPaintBold.measureText(String.valueOf(valueMonthWIFI));
        centerWidthUnit = paintUnit.measureText(calculatedWIFIMonth.getUnit().getName());

        // Recomputed from the month number and unit widths, again offset into the right half.
        xModDay = (int) ((myBitmap.getWidth() / 2 - (centerWidthUnit + centerWidthDay)) / 2 + myBitmap.getWidth() / 2);


        if (ResolutionUtils.isTablet(context)) {
            myCanvas.drawText(String.valueOf(valueMonthWIFI), xModDay + myPaintBold.measureText(String.valueOf(valueMonthWIFI)) / 2, ResolutionUtils.convertDipToPixels(72, context.getApplicationContext()), myPaintBold);
            myCanvas.drawText(calculatedWIFIMonth.getUnit().getName(), xModDay + paintUnit.measureText(calculatedWIFIMonth.getUnit().getName()) / 2 + centerWidthDay, ResolutionUtils.convertDipToPixels(72, context.getApplicationContext()), paintUnit);
        } else {
            myCanvas.drawText(String.valueOf(valueMonthWIFI), xModDay + myPaintBold.measureText(String.valueOf(valueMonthWIFI)) / 2, ResolutionUtils.getCalculatedFontSize(60, context.getApplicationContext()), myPaintBold);
            myCanvas.drawText(calculatedWIFIMonth.getUnit().getName(), xModDay + paintUnit.measureText(calculatedWIFIMonth.getUnit().getName()) / 2 + centerWidthDay, ResolutionUtils.getCalculatedFontSize(60, context.getApplicationContext()), paintUnit);
        }
        // The date pattern comes from the user's setting via reloadFormatDate with 24-hour time
        // appended, and it is formatted for the current moment in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(RootControler.reloadFormatDate(context) + " HH:mm");
        Date dt = new Date();


        String date = sdf.format(dt);
        // Centered across the full width; the int cast applies before the division by 2, so odd
        // differences round down by one pixel.
        int centerWidthDate = (int) (myBitmap.getWidth() - paintDate.measureText(date)) / 2;
        // Tablets put the baseline at the bitmap height minus the paint's descent so letters that
        // hang below the line stay inside the image; other devices use the calculated position 75.
        if (ResolutionUtils.isTablet(context)) {
            myCanvas.drawText(date, centerWidthDate + paintDate.measureText(date) / 2, (int)(tempHeight - paintDate.descent()), paintDate);
        } else {
            myCanvas.drawText(date, centerWidthDate + paintDate.measureText(date) / 2, ResolutionUtils.getCalculatedFontSize(75, context.getApplicationContext()), paintDate);
        }
        // The rounded-corner copy becomes the published image; the square myBitmap is not kept in
        // any field.
        widget = PhotoUtil.getRoundedCornerBitmap(myBitmap, context);


    }

    /**
     * Reports CLASS_NAME, the same constant exposed publicly above.
     */
    @Override
    public String getClassName() {
        return CLASS_NAME;
    }
}
