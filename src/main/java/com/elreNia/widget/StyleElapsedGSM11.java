/*
 * Draws a small mobile-data widget into a bitmap. The constructor stores the context and style,
 * fetches the widget entities from ServiceStub, then runs initializeWidget, which needs all of
 * these set first. initializeWidget sizes and fills the background and builds four paints from the
 * WidgetUnit colours and font multiplier. It then copies the elapsed value from the last "M"
 * entity into a shared static and draws the header, the value row and the days row. Finally it
 * rounds the corners into widget, which getWidgetLayout returns.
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
 * Small widget: the phone-type header, the elapsed mobile transfer (data left in the plan) and the
 * days left in the period, rendered into one bitmap that is ready once the constructor returns.
 */
public class StyleElapsedGSM11 extends BackgroundTask implements IWidgetLayout {

    public static final String CLASS_NAME = "StyleElapsedGSM11";

    WidgetUnit widgetUnit;

    /**
     * Static, so the last elapsed value is shared by every instance and kept between refreshes; a
     * refresh with no "M" entry redraws the previous value.
     */
    private static CalculatedEntity calculatedGSMElapsed = new CalculatedEntity(Unit.UNIT_KB, "0");

    /**
     * Holds the finished rounded bitmap; it stays unset until initializeWidget has run to its end.
     */
    Bitmap widget;

    @Override
    public Bitmap getWidgetLayout() {
        return widget;
    }

    /**
     * context and entity are fields inherited from BackgroundTask; both are set before
     * initializeWidget reads them, and the entity array is fetched anew for every instance.
     */
    public StyleElapsedGSM11(Context context, WidgetUnit widgetUnit) {
        this.context = context;
        this.widgetUnit = widgetUnit;
        this.entity = ServiceStub.requestWidgetData(context);

        initializeWidget();
    }

    public void initializeWidget() {

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Same size as the other small styles: a quarter of the screen width on phones, fixed dp
        // on tablets.
        int pic_width = ResolutionUtils.getWidth(context) / 4;
        // On phones the height goes through the same font-scaling helper as the text baselines
        // below (40 and 60), so it grows with the text.
        int pic_height = ResolutionUtils.getCalculatedFontSize(70, context);

        if (ResolutionUtils.isTablet(context)) {
            // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.625, 100 dp
            // gives 262.5 + 0.5 and becomes 263, and 90 dp gives 236.25 + 0.5 and becomes 236.
            pic_width = (int) (100.0f * dm.density + 0.5f);
            pic_height = (int) (90.0f * dm.density + 0.5f);
        }

        Bitmap widgetTemp = Bitmap.createBitmap(pic_width, pic_height,
                Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(widgetTemp);

        float local_fontSizeMultiplier = widgetUnit.getFontSize();
        // Only a negative multiplier is replaced; zero and positive values pass through as given.
        if (local_fontSizeMultiplier < 0) {
            local_fontSizeMultiplier = 1.0f;
        }

        int backColor = widgetUnit.getBackgroundColor();
        int transparencyPercent = widgetUnit.getTransparency();

        // transparencyPercent works as opacity in percent, mapped to alpha 0..255.
        if (transparencyPercent == 0) {
            canvas.drawARGB(0, Color.red(backColor), Color.green(backColor),
                    Color.blue(backColor));
        } else {
            // Multiplying before dividing keeps integer precision: 40 percent gives 40 * 255 / 100
            // = 102, and 100 percent gives full alpha 255.
            int transparency = (transparencyPercent * 255 / 100);
            canvas.drawARGB(transparency, Color.red(backColor),
                    Color.green(backColor), Color.blue(backColor));
        }

        Paint titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setSubpixelText(true);
        titlePaint.setColor(widgetUnit.getAccentuateColor());
        titlePaint.setStyle(Paint.Style.FILL);
        // A scaled width of 1.0 or more picks the smaller base sizes (16 title, 18 data, 13 small
        // unit); below 1.0 the larger ones are used.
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
        // The unit paint has no scaled-width branch: its base size is always 16 before the
        // multiplier.
        unit.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context) * local_fontSizeMultiplier);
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

        if (null != entity && entity.length > 0) {
            // Every entity is checked, so when more than one has type "M" the last one's elapsed
            // transfer is kept.
            for (int i = 0; i < entity.length; i++) {
                if (entity[i].getType().equals("M")) {
                    StyleElapsedGSM11.calculatedGSMElapsed =
                            MathUtils.roundedCalculatedEntity(entity[i].getElapsedTransfer());
                }
            }
        }

        // Truncated to two decimal places; a zero or negative value stays 0.
        float elapsed_sent_received = 0;
        if (StyleElapsedGSM11.calculatedGSMElapsed != null && StyleElapsedGSM11.calculatedGSMElapsed.getFloatValue() > 0) {
            // Example: 1.239 becomes 123.9, is cast to 123 and divided to 1.23; the cast truncates
            // rather than rounds, so 1.999 shows 1.99.
            elapsed_sent_received = ((int) (StyleElapsedGSM11.calculatedGSMElapsed.getFloatValue() * 100) / 100f);
        }

        Bitmap bmpmobile = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobile2);
        Bitmap imgmobile;
        // The mobile icon is shrunk in each dimension by 30 scaled units on phones and by 25 dp on
        // tablets, so its final size depends on the drawable's own pixel size.
        if (!ResolutionUtils.isTablet(context)) {
            imgmobile = PhotoUtil.resizeImage(bmpmobile, bmpmobile.getWidth() - ResolutionUtils.getCalculatedWidth(30, context),
                    bmpmobile.getHeight() - ResolutionUtils.getCalculatedWidth(30, context));
        } else {
            imgmobile = PhotoUtil.resizeImage(bmpmobile, bmpmobile.getWidth() - (int) (dm.density * 25.0f),
                    bmpmobile.getHeight() - (int) (dm.density * 25.0f));
        }
        Paint paint = new Paint();

        TelephonyManager mTelephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        String Gsm = "GSM";
        // Any phone type other than CDMA, including none, is shown as GSM.
        if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            Gsm = "CDMA";
        }

        // Header: icon, a 2 px gap and the network type, centred together.
        float totalwidth = titlePaint.measureText(Gsm) + imgmobile.getWidth() + 2;
        // Left edge of the centred group; a 270 px widget with a 150 px group starts it at (270 -
        // 150) / 2 = 60.
        int xstarty = (int) ((widgetTemp.getWidth() - totalwidth) / 2);
        canvas.drawBitmap(imgmobile, xstarty, ResolutionUtils.getCalculatedHeight(5, context), paint);
        // The title paint aligns to centre, so x is the icon's end plus the 2 px gap plus half the
        // text width, which puts the text's left edge right after the gap.
        canvas.drawText(Gsm, xstarty + 2 + imgmobile.getWidth() + titlePaint.measureText(Gsm) / 2,
                ResolutionUtils.getCalculatedFontSize(20, context.getApplicationContext()),
                titlePaint);

        // Elapsed row: value and unit centred as one group, baseline 40 (scaled).
        PhotoUtil.drawCentredRow(canvas, ResolutionUtils.getCalculatedFontSize(40, context.getApplicationContext()),
                new String[] { String.valueOf(elapsed_sent_received), StyleElapsedGSM11.calculatedGSMElapsed.getUnit().getName() },
                dataPaint, unit);

        // Days row: whole days left until the end of the period, including today, baseline 60.
        Date mobileCounterDate = DataContext.getInstance(context).getMobileParsedDateElapsedTransfer();
        // Example: a period end 2.5 days ahead gives floor(3.5) + 1 = 4; an end 1.5 days past
        // gives floor(-0.5) + 1 = 0, and ends further past go negative and are clamped below.
        int daysLeft = (int) Math.floor((mobileCounterDate.getTime() + 86400000L - new Date().getTime()) / 86400000d) + 1;
        if (daysLeft < 0) {
            daysLeft = 0;
        }
        PhotoUtil.drawCentredRow(canvas, ResolutionUtils.getCalculatedFontSize(60, context.getApplicationContext()),
                new String[] { String.valueOf(daysLeft), " " + context.getString(R.string.notification_days) },
                dataPaint, unitSmall);

        // Corner rounding comes last, so widget is assigned only after every row is on widgetTemp.
        widget = PhotoUtil.getRoundedCornerBitmap(widgetTemp, context);
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }
}
