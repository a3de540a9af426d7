/*
 * Renders a small traffic tile into a bitmap for an app widget. The constructor pulls entity data
 * from ServiceStub, then initializeWidget sizes the bitmap, builds paints from the WidgetUnit
 * colours and font scale, and stores the image in widget for getWidgetLayout. Day and month
 * traffic come from the entity of type "M" and are kept in static fields shared by every instance,
 * so a render with no such entity shows the values of an earlier one. The single text actually
 * drawn is the month figure, centred horizontally; the other paints, the icon and the network
 * caption are prepared alongside it.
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
import com.elreNia.interfaces.IEntity;
import com.elreNia.interfaces.IWidgetLayout;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.MathUtils;
import com.elreNia.util.PhotoUtil;
import com.elreNia.util.ResolutionUtils;

public class ICSDayMonthGSM11 extends BackgroundTask implements IWidgetLayout {
	public static final String CLASS_NAME = "StyleDayMonthGSM11";
	Bitmap widget;
	WidgetUnit widgetUnit;
	/**
	 * Hides BackgroundTask.context; the constructor fills this copy, so the inherited field stays
	 * null for this class.
	 */
	Context context;
	/**
	 * Hides the static array in BackgroundTask, so data fetched here stays separate from what
	 * ICSStyleDayMonthGSM12 stores there.
	 */
	private static IEntity[] entity;

	/**
	 * Static, so the last rounded day value survives between instances; it starts as "0" in
	 * kilobytes.
	 */
	private static CalculatedEntity calculatedGSMDay = new CalculatedEntity(
			Unit.UNIT_KB, "0");
	private static CalculatedEntity calculatedGSMMonth = new CalculatedEntity(
			Unit.UNIT_KB, "0");

	@Override
	public Bitmap getWidgetLayout() {
		return widget;
	}

	/**
	 * Data is fetched before rendering because initializeWidget reads entity; the bitmap is ready
	 * once construction returns.
	 */
	public ICSDayMonthGSM11(Context context, WidgetUnit widgetUnit) {		
		this.context = context;
		this.widgetUnit = widgetUnit;
		entity = ServiceStub.requestWidgetData(context);
		initializeWidget();
	}

	public void initializeWidget() {		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Phones get a square of 120 calculated units; tablets use 100 by 90 dp rounded to the
		// nearest pixel, e.g. density 2.0 gives 200.5 to 200 and 180.5 to 180 pixels.
		int getWidth = ResolutionUtils.getCalculatedFontSize(120, context);
		int getHeight = ResolutionUtils.getCalculatedFontSize(120, context);
		if (ResolutionUtils.isTablet(context)) { 
			getWidth = (int) (100 * metrics.density + 0.5f);
			getHeight = (int) (90 * metrics.density + 0.5f);
		} 
		Bitmap image = Bitmap.createBitmap(getWidth, getHeight,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(image);

		final int finalColor = widgetUnit.getBackgroundColor();
		final int blue = Color.blue(finalColor);
		final int green = Color.green(finalColor);
		final int red = Color.red(finalColor);
		widgetUnit.getTransparency(); 
		// A negative font scale falls back to 1.0; zero passes through and yields zero-sized text.
		float size = widgetUnit.getFontSize();
		if (size < 0) {
			size = 1.0f;
		}
		// the background is always drawn fully transparent
		canvas.drawARGB(0, red, green, blue);

		Paint txtPaint = new Paint();
		txtPaint.setAntiAlias(true);
		txtPaint.setSubpixelText(true);
		txtPaint.setColor(widgetUnit.getAccentuateColor());
		txtPaint.setStyle(Style.FILL);

		// A scaled width of at least 1 picks the smaller 16-unit caption size, otherwise 18, each
		// times the font scale.
		if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1){
			txtPaint.setTextSize(((ResolutionUtils.getCalculatedFontSize(16, context)*size)));
		}else{
			txtPaint.setTextSize(((ResolutionUtils.getCalculatedFontSize(18, context)*size)));
		}
		
		RootControler.reloadFont(context, txtPaint);
		txtPaint.setTextAlign(Align.CENTER);
 
		Paint mainText = new Paint();
		mainText.setAntiAlias(true);
		mainText.setSubpixelText(true);
		mainText.setColor(widgetUnit.getMainAccentuateColor());
		RootControler.reloadFont(context, mainText);

		if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1){
			mainText.setTextSize(((ResolutionUtils.getCalculatedFontSize(50, context)*size)));
		}else{
			mainText.setTextSize(((ResolutionUtils.getCalculatedFontSize(50, context)*size)));

		}

		mainText.setStyle(Style.FILL);
		mainText.setTextAlign(Align.CENTER);

		Paint trafficNameText = new Paint();
		trafficNameText.setAntiAlias(true);
		trafficNameText.setSubpixelText(true);
		trafficNameText.setColor(widgetUnit.getStandardColor());
		trafficNameText.setStyle(Style.FILL);
		RootControler.reloadFont(context, trafficNameText);

		if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1){
			trafficNameText.setTextSize(((ResolutionUtils.getCalculatedFontSize(25, context)*size)));
		}else{
			trafficNameText.setTextSize(((ResolutionUtils.getCalculatedFontSize(25, context)*size)));
		}
		trafficNameText.setTextAlign(Align.CENTER);

		Paint captionsText = new Paint();
		captionsText.setAntiAlias(true);
		captionsText.setSubpixelText(true);
		captionsText.setColor(widgetUnit.getStandardColor());
		captionsText.setStyle(Style.FILL);		
		RootControler.reloadFont(context, captionsText);
		if (ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1){				
			captionsText.setTextSize(((ResolutionUtils.getCalculatedFontSize(13, context)*size)));
		}else{	
			captionsText.setTextSize(((ResolutionUtils.getCalculatedFontSize(15, context)*size)));
		}
		captionsText.setTextAlign(Align.CENTER);

		// Each entity of type "M" overwrites both statics, so the last match wins; with none, the
		// values from an earlier render stay.
		if (entity != null) { 
			if (entity.length > 0) {
				for (int i = 0; i < entity.length; i++) {
					if (entity[i].getType().equals("M")) {
						calculatedGSMDay = MathUtils.roundedCalculatedEntity(entity[i].getDayTraffic());
						calculatedGSMMonth = MathUtils.roundedCalculatedEntity(entity[i].getCalendarMonthTransfer());
					} 
				}
			}

		}  
		float dayTraffic = 0.00f;
		// Null, zero or negative values show as 0.0; positive ones are cut, not rounded, to two
		// decimals, e.g. 3.456 becomes 345 then 3.45.
		if (calculatedGSMDay != null) {
			if (calculatedGSMDay.getFloatValue() > 0) {
				dayTraffic = calculatedGSMDay.getFloatValue();
				dayTraffic = (int) (dayTraffic * 100) / 100f;
			}
		}
		float trafficGSM = 0.00f;
		if (calculatedGSMMonth != null) {
			if (calculatedGSMMonth.getFloatValue() > 0) {
				trafficGSM = calculatedGSMMonth.getFloatValue();
				trafficGSM = (int) (trafficGSM * 100) / 100f;
			}
		}

		// The icon shrinks by a calculated 30 units per side on phones, or by 25 dp on tablets,
		// e.g. 50 pixels at density 2.0.
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobile2);
		if(!ResolutionUtils.isTablet(context)){			
			icon = PhotoUtil.resizeImage(icon, (icon.getWidth() - ResolutionUtils.getCalculatedWidth(30, context)), (icon.getHeight() - ResolutionUtils.getCalculatedWidth(30, context)));
		}else{
			icon = PhotoUtil.resizeImage(icon, (icon.getWidth() -  (int)(25 * metrics.density)), (icon.getHeight() -  (int)(25 * metrics.density)));				 
		}
		Paint mPaint = new Paint();

		String captionGSMName = "GSM";
		final TelephonyManager telephonyManager =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		
		// CDMA phones get the "CDMA" caption; NONE, GSM and any type not listed keep "GSM".
		int phoneType = telephonyManager.getPhoneType();
		switch (phoneType) { 
		case TelephonyManager.PHONE_TYPE_NONE:
			captionGSMName = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			captionGSMName = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			captionGSMName = "CDMA";
			break;
		}
		float captionGSMNameWidthFloat = txtPaint.measureText(captionGSMName);

		String trafficGSMDayString = String.valueOf(dayTraffic);
		float trafficGSMWidthFloat = mainText.measureText(trafficGSMDayString);
		
		float unitGSMWidth = trafficNameText.measureText(calculatedGSMDay.getUnit().getName());
		  
		float trafficGSMMonthWidth = mainText.measureText(String.valueOf(trafficGSM));
		float unitGSMMonthWidth = trafficNameText.measureText(calculatedGSMMonth.getUnit().getName());
		// With a 240-pixel bitmap and a 100-pixel month string, startCaptionX is 70 and the x
		// passed below is 120, the middle, because mainText aligns to centre.
		int startCaptionX = (int) ((image.getWidth() - trafficGSMMonthWidth) / 2);

		canvas.drawText(String.valueOf(trafficGSM), startCaptionX + mainText.measureText(String.valueOf(trafficGSM)) / 2,
				ResolutionUtils.getCalculatedFontSize(80, context.getApplicationContext()), mainText);
	 
		// widget stays null until this assignment, so getWidgetLayout only returns an image after
		// rendering finishes.
		widget = image; 
	}

	@Override
	public String getClassName() {
		return CLASS_NAME;
	}

}
