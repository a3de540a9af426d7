package com.elreNia.gui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import com.elreNia.RootControler;
import com.elreNia.base.DataContext;
import com.elreNia.util.ResolutionUtils;

/*
 * Lazily created paints and gradient drawables used to draw the mobile and Wi-Fi panels.
 */
public class MobileComponent {

	private BaseView baseView;
	
	private Rect mobileBottomPanel;
	
	/**
	 * Each paint is built on its first request from baseView's context and kept afterwards. Font
	 * size and typeface are fixed at that moment and do not follow later context changes.
	 */
	private Paint mobileTodayData; 
	private Paint mobileTodayDesc;
	private Paint mobileTodayUnit;
	private Paint mobileSpeedData; 
	private Paint mobileSpeedUnit;
	private Paint mobileWeekData; 
	private Paint mobileWeekDesc;
	private Paint mobileWeekUnit;
	private Paint mobileMonthData; 
	private Paint mobileMonthDesc;
	private Paint mobileMonthUnit;
	private Paint mobileBottomText;
	private Paint mobileTopText;
	private Paint mobileProgressText;
	
	/**
	 * Each drawable is created once and the same instance is returned on every call. Bounds or
	 * alpha set by one caller stay on it for the next caller.
	 */
	private GradientDrawable mobileWeekGradient;
	private GradientDrawable mobileMonthGradient;
	private GradientDrawable mobileTodayGradient;
	private GradientDrawable mobileSpeedGradient;
	private GradientDrawable mobilePlanGradient;
	private GradientDrawable mobilePlanCenterGradient;
	private GradientDrawable hotspotGradient;
	private GradientDrawable mobileTodayRoamingTethGradient;
	private GradientDrawable mobileRoamingTethGradient;
	private GradientDrawable mobileMonthRightGradient;
	private GradientDrawable mobileBottomGradient;
	private GradientDrawable mobileProgressGradient;
	private GradientDrawable mobileProgressBackgroundGradient;
	private GradientDrawable mobileProgressStyleGradient;
	
	private GradientDrawable wifiTopGradient;
	private GradientDrawable wifiTodayGradient;
	private GradientDrawable wifiWeekGradient;
	private GradientDrawable wifiMonthGradient;
	private GradientDrawable wifiBottomGradient;
	
	/**
	 * Returns the field as it stands, with no lazy creation. It is null until the private
	 * getMobileMonthUnit(Rect, Canvas) has run once.
	 */
	public Paint getMobileMonthUnit() {
		return mobileMonthUnit;
	}

	// Only for mobile component
	private Paint getTopMobileText(Rect rect, Canvas canvas) {
		if (mobileTopText == null) {
			mobileTopText = new Paint();
			mobileTopText.setStyle(Paint.Style.FILL);
			mobileTopText.setColor(Color.BLACK);
			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileTopText);
			mobileTopText.setTextSize(ResolutionUtils.getCalculatedFontSize(18, baseView.getContext()));
			mobileTopText.setAntiAlias(true);
			// Draws a white shadow with radius 1, offset 2 px right and 2 px down, behind the
			// black text.
			mobileTopText.setShadowLayer(1, 2, 2, Color.WHITE);
		}

		return mobileTopText;
	}

	// Only for mobile component
	private Paint getMobileTodayData(Rect rect, Canvas canvas) {
		if (mobileTodayData == null) {	
			mobileTodayData = new Paint();
			mobileTodayData.setStyle(Paint.Style.FILL);
			mobileTodayData.setColor(Color.BLACK);

			mobileTodayData.setTextSize(ResolutionUtils.getCalculatedFontSize(20, baseView.getContext()));

			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileTodayData);

			mobileTodayData.setAntiAlias(true);
		}

		return mobileTodayData;
	}

	// Only for mobile component
	private Paint getMobileSpeedData(Rect rect, Canvas canvas) {
		if (mobileSpeedData == null) {	
			mobileSpeedData = new Paint();
			mobileSpeedData.setStyle(Paint.Style.FILL);
			mobileSpeedData.setColor(Color.BLACK);

			mobileSpeedData.setTextSize(ResolutionUtils.getCalculatedFontSize(20, baseView.getContext()));

			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileSpeedData);

			mobileSpeedData.setAntiAlias(true);
		}

		return mobileSpeedData;
	}

	/**
	 * Only for mobile component
	 */
	private Paint getMobileTodayDesc(Rect rect, Canvas canvas) {
		if (mobileTodayDesc == null) {
			mobileTodayDesc = new Paint();
			mobileTodayDesc.setStyle(Paint.Style.FILL);
			mobileTodayDesc.setColor(Color.BLACK);

			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileTodayDesc);
			mobileTodayDesc.setTextSize(ResolutionUtils.getCalculatedFontSize(16, baseView.getContext()));
			mobileTodayDesc.setAntiAlias(true);
		}
		return mobileTodayDesc;
	}
	
	/**
	 * Only for mobile component
	 */
	private Paint getMobileTodayUnit(Rect rect, Canvas canvas) {
		if (mobileTodayUnit == null) {
			mobileTodayUnit = new Paint();
			mobileTodayUnit.setStyle(Paint.Style.FILL);
			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileTodayUnit);
			// Units use dark grey (56, 56, 56) so they stand apart from the black figures beside
			// them.
			mobileTodayUnit.setColor( Color.rgb(56,56,56));

			// The two comparisons together mean "scale is not exactly 1". The 14-point base is
			// used for any other scale and the 10-point base only at exactly 1. A NaN scale fails
			// both tests and also gets 10.
			if(ResolutionUtils.getFontScaledHeight(baseView.getContext()) > 1 || ResolutionUtils.getFontScaledHeight(baseView.getContext()) < 1){
				mobileTodayUnit.setTextSize( Math.round(ResolutionUtils.getCalculatedFontSize(14, baseView.getContext())));
			} else{
				mobileTodayUnit.setTextSize(Math.round(ResolutionUtils.getCalculatedFontSize(10, baseView.getContext())));
			}

			mobileTodayUnit.setAntiAlias(true);
		}
		return mobileTodayUnit;
	}
	
	private Paint getMobileSpeedUnit(Rect rect, Canvas canvas) {
		if (mobileSpeedUnit == null) {
			mobileSpeedUnit = new Paint();
			mobileSpeedUnit.setStyle(Paint.Style.FILL);
			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileSpeedUnit);
			mobileSpeedUnit.setColor( Color.rgb(56,56,56));

			// Same "not exactly 1" test as the today unit paint, so the speed unit sizes itself
			// the same way.
			if(ResolutionUtils.getFontScaledHeight(baseView.getContext()) > 1 || ResolutionUtils.getFontScaledHeight(baseView.getContext()) < 1){
				mobileSpeedUnit.setTextSize( Math.round(ResolutionUtils.getCalculatedFontSize(14, baseView.getContext())));
			} else{
				mobileSpeedUnit.setTextSize(Math.round(ResolutionUtils.getCalculatedFontSize(10, baseView.getContext())));
			}

			mobileSpeedUnit.setAntiAlias(true);
		}
		return mobileSpeedUnit;
	}

	/**
	 * Only for mobile component
	 */
	private Paint getMobileWeekData(Rect rect, Canvas canvas) {
		if (mobileWeekData == null) {	
			mobileWeekData = new Paint();
			mobileWeekData.setStyle(Paint.Style.FILL);
			mobileWeekData.setColor(Color.BLACK);

			mobileWeekData.setTextSize(ResolutionUtils.getCalculatedFontSize(20, baseView.getContext()));

			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileWeekData);
			mobileWeekData.setAntiAlias(true);
		}

		return mobileWeekData;
	}

	/**
	 * Only for mobile component
	 */
	private Paint getMobileWeekDesc(Rect rect, Canvas canvas) {
		if (mobileWeekDesc == null) {
			mobileWeekDesc = new Paint();
			mobileWeekDesc.setStyle(Paint.Style.FILL);
			mobileWeekDesc.setColor(Color.BLACK);

			mobileWeekDesc.setTextSize(ResolutionUtils.getCalculatedFontSize(16, baseView.getContext()));
			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileWeekDesc);
			mobileWeekDesc.setAntiAlias(true);
		}
		return mobileWeekDesc;
	}

	/**
	 * Only for mobile component
	 */
	private Paint getMobileWeekUnit(Rect rect, Canvas canvas) {
		if (mobileWeekUnit == null) {
			mobileWeekUnit = new Paint();
			mobileWeekUnit.setStyle(Paint.Style.FILL);
			mobileWeekUnit.setColor( Color.rgb(56,56,56));

			// Same "not exactly 1" test as the today unit paint. Here the font is reloaded after
			// the size is set rather than before.
			if(ResolutionUtils.getFontScaledHeight(baseView.getContext()) > 1 || ResolutionUtils.getFontScaledHeight(baseView.getContext()) < 1){
				mobileWeekUnit.setTextSize( Math.round(ResolutionUtils.getCalculatedFontSize(14, baseView.getContext())));
			} else{
				mobileWeekUnit.setTextSize(Math.round(ResolutionUtils.getCalculatedFontSize(10, baseView.getContext())));
			}

			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileWeekUnit);
			mobileWeekUnit.setAntiAlias(true);
		}
		return mobileWeekUnit;
	}

	/**
	 * Only for mobile component
	 */
	private Paint getMobilemMonthData(Rect rect, Canvas canvas) {
		if (mobileMonthData == null) {	
			mobileMonthData = new Paint();
			mobileMonthData.setStyle(Paint.Style.FILL);
			mobileMonthData.setColor(Color.BLACK);

			mobileMonthData.setTextSize(ResolutionUtils.getCalculatedFontSize(20, baseView.getContext()));

			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileMonthData);
			mobileMonthData.setAntiAlias(true);
		}

		return mobileMonthData;
	}

	/**
	 * Only for mobile component
	 */
	private Paint getMobileMonthDesc(Rect rect, Canvas canvas) {
		if (mobileMonthDesc == null) {
			mobileMonthDesc = new Paint();
			mobileMonthDesc.setStyle(Paint.Style.FILL);
			mobileMonthDesc.setColor(Color.BLACK);

			mobileMonthDesc.setTextSize(ResolutionUtils.getCalculatedFontSize(16, baseView.getContext()));
			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileMonthDesc);
			mobileMonthDesc.setAntiAlias(true);
		}
		return mobileMonthDesc;
	}

	/**
	 * Only for mobile component
	 */
	private Paint getMobileMonthUnit(Rect rect, Canvas canvas) {
		if (mobileMonthUnit == null) {
			mobileMonthUnit = new Paint();
			mobileMonthUnit.setStyle(Paint.Style.FILL);
			mobileMonthUnit.setColor( Color.rgb(56,56,56));

			// Same "not exactly 1" test as the today unit paint.
			if(ResolutionUtils.getFontScaledHeight(baseView.getContext()) > 1 || ResolutionUtils.getFontScaledHeight(baseView.getContext()) < 1){
				mobileMonthUnit.setTextSize( Math.round(ResolutionUtils.getCalculatedFontSize(14, baseView.getContext())));
			} else{
				mobileMonthUnit.setTextSize(Math.round(ResolutionUtils.getCalculatedFontSize(10, baseView.getContext())));
			}
			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileMonthUnit);
			mobileMonthUnit.setAntiAlias(true);
		}
		return mobileMonthUnit;
	}

	
	
	private Paint getMobileBottomTxt(Rect rect, Canvas canvas) {
		if (mobileBottomText == null) {
			mobileBottomText = new Paint();
			mobileBottomText.setStyle(Paint.Style.FILL);
			mobileBottomText.setColor(Color.BLACK);
 
			mobileBottomText.setTextSize(ResolutionUtils.getCalculatedFontSize(16, baseView.getContext()));
			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileBottomText);
			mobileBottomText.setAntiAlias(true);
			// The white shadow is offset 2 px right and down, matching the top text.
			mobileBottomText.setShadowLayer(1, 2, 2, Color.WHITE);
		}

		return mobileBottomText;
	}
	
	private Paint getMobileProgressTxt(Rect rect, Canvas canvas) {
		if (mobileProgressText == null) {
			mobileProgressText = new Paint();
			mobileProgressText.setStyle(Paint.Style.FILL);
			mobileProgressText.setColor(Color.WHITE);

			mobileProgressText.setTextSize(ResolutionUtils.getCalculatedFontSize(22, baseView.getContext()));
			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileProgressText);
			mobileProgressText.setAntiAlias(true);
			// White text with a black shadow offset 1 px. This keeps it readable on both the
			// coloured bar and its grey background.
			mobileProgressText.setShadowLayer(1, 1, 1, Color.BLACK);
		}

		return mobileProgressText;
	}
	

	public Rect getMobileBottomPanel() {
		return mobileBottomPanel;
	}
	
	/**
	 * Only for mobile component
	 * @return Gradient
	 */
	public GradientDrawable getMobileTodayGradient() {
		if (mobileTodayGradient == null) {
			// Both stops are white, so this draws a flat white fill and the TL_BR orientation has
			// no visible effect. The same holds for every two-white gradient below.
			mobileTodayGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
						Color.WHITE, 
						Color.WHITE
						});
		}
		return mobileTodayGradient;
	}
	
	/**
	 * Only for mobile component
	 * @return Gradient
	 */
	public GradientDrawable getMobileSpeedGradient() {
		if (mobileSpeedGradient == null) {
			mobileSpeedGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
						Color.WHITE, 
						Color.WHITE
						});
		}
		return mobileSpeedGradient;
	}
	
	/**
	 * Only for mobile component
	 * @return Gradient
	 */
	public GradientDrawable getMobileTodayRoamingTethGradient() {
		if (mobileTodayRoamingTethGradient == null) {
			mobileTodayRoamingTethGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
						Color.WHITE, 
						Color.WHITE
						});
		}
		return mobileTodayRoamingTethGradient;
	}
	
	/**
	 * Only for mobile component
	 * @return Gradient
	 */
	public GradientDrawable getMobileWeekGradient() {
		if (mobileWeekGradient == null) {
			mobileWeekGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
						Color.WHITE, 
						Color.WHITE
						});
		}
		return mobileWeekGradient;
	}
	

	/**
	 * Only for mobile component
	 * @return Gradient
	 */
	public GradientDrawable getMobilePlanGradient() {
		if (mobilePlanGradient == null) {
			mobilePlanGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
						Color.WHITE, 
						Color.WHITE
						});
		}
		return mobilePlanGradient;
	}
	
	/**
	 * Only for mobile component
	 * @return Gradient
	 */
	public GradientDrawable getMobilePlanCenterGradient() {
		if (mobilePlanCenterGradient == null) {
			mobilePlanCenterGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
						Color.WHITE, 
						Color.WHITE
						});
		}
		return mobilePlanCenterGradient;
	}
	
	/**
	 * Only for mobile component
	 * @return Gradient
	 */
	public GradientDrawable getHotspotGradient() {
		if (hotspotGradient == null) {
			hotspotGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
						Color.WHITE, 
						Color.WHITE
						});
		}
		return hotspotGradient;
	}
	
	/**
	 * Only for mobile component
	 * @return Gradient
	 */
	public GradientDrawable getMobileRoamingTethGradient() {
		if (mobileRoamingTethGradient == null) {
			mobileRoamingTethGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
						Color.WHITE, 
						Color.WHITE
						});
		}
		return mobileRoamingTethGradient;
	}
	
	/**
	 * Only for mobile component
	 * @return Gradient
	 */
	public GradientDrawable getMobileMonthGradient() {
		if (mobileMonthGradient == null) {
			mobileMonthGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
						Color.WHITE, 
						Color.WHITE
						});
		}
		return mobileMonthGradient;
	}
	
	/**
	 * Only for mobile component
	 * @return Gradient
	 */
	public GradientDrawable getMobileRightMonthGradient() {
		if (mobileMonthRightGradient == null) {
			mobileMonthRightGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
						Color.WHITE, 
						Color.WHITE
						});
		}
		return mobileMonthRightGradient;
	}
	
	/**
	 * Only for mobile component
	 */
	public GradientDrawable getMobileBottomGradient() {
		if (mobileBottomGradient == null) {
			// Equal stops give a flat light grey (215, 215, 215), the same shade as the Wi-Fi top
			// and bottom panels.
			mobileBottomGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
							Color.rgb(215, 215, 215), 
							Color.rgb(215, 215, 215)
							});
		}

		return mobileBottomGradient;
	}
	
	/**
	 * Only for mobile component; the colour depends on the percentage of the plan still left.
	 */
	public GradientDrawable getMobileProgressGradient() {
		// The colour is picked only on the first call and then cached. Nothing in this class
		// clears the field, so later traffic changes do not recolour the bar through this getter.
		if (mobileProgressGradient == null) {
			
			// Multiplying by 100.0 makes this a double division, so the share is a percentage
			// truncated toward zero by the int cast. For example, 305 used of 1000 gives 30.5,
			// stored as 30. A zero divisor throws nothing: a positive numerator gives Infinity,
			// which casts to Integer.MAX_VALUE, and a zero numerator gives NaN, which casts to 0.
			int currTraffic = (int)(DataContext.getInstance(baseView.getContext().getApplicationContext()
					.getApplicationContext()).getMobileEntity().getElapsedTransfer()*100.0 / DataContext.getInstance(baseView.getContext()).
					getMobileOriginalElapsedTransfer());
			// Bands on the truncated percentage: above 40 is blue, 21 to 40 is orange, and 20 or
			// less, including negatives, is red. Because of truncation, 40.9 counts as 40 and
			// shows orange.
			if(currTraffic > 40){
				mobileProgressGradient = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 
						Color.parseColor("#0099CC"), 
						Color.parseColor("#0082CC") 
						});
			}
			else if(currTraffic>20 && currTraffic<= 40){
				mobileProgressGradient = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 
						Color.parseColor("#FFBB33"), 
						Color.parseColor("#FF8800") 
						});
			}
			else {
				// red
				mobileProgressGradient = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 
						Color.parseColor("#FF4444"), 
						Color.parseColor("#CC0000") 
						});
			}
			
		}

		return mobileProgressGradient;
	}
	
	/**
	 * Only for mobile component
	 */
	public GradientDrawable getMobileProgressBackgroundGradient() {
		if (mobileProgressBackgroundGradient == null) {
			// Runs from lighter grey (180) at the top to darker grey (100) at the bottom. It
			// serves as the track behind the coloured progress gradient.
			mobileProgressBackgroundGradient = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 
							Color.rgb(180, 180, 180), 
							Color.rgb(100, 100, 100)
							});
		}

		return mobileProgressBackgroundGradient;
	}
	
	/**
	 * Only for mobile component
	 */
	public GradientDrawable getMobileProgressStyleGradient() {
		if (mobileProgressStyleGradient == null) {
			mobileProgressStyleGradient = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 
							Color.WHITE, 
							Color.WHITE
							});
			
			// Alpha runs 0 to 255, so 100 is roughly 39 % opacity. The white layer brightens what
			// lies under it instead of hiding it.
			mobileProgressStyleGradient.setAlpha(100);
		}

		return mobileProgressStyleGradient;
	}

	
	/**
	 * Only for Wi-Fi component
	 */
	public GradientDrawable getWifiTopGradient() {
		if (wifiTopGradient == null) {
			// Flat light grey, matching the mobile bottom panel so both panels share one frame
			// colour.
			wifiTopGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
						Color.rgb(215, 215, 215), 
						Color.rgb(215, 215, 215)
						});
		}

		return wifiTopGradient;
	}

	/**
	 * Only for Wi-Fi component
	 */
	public GradientDrawable getWifiTodayGradient() {
		if (wifiTodayGradient == null) {
			wifiTodayGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] {
						Color.WHITE,
						Color.WHITE
						});
		}

		return wifiTodayGradient;
	}

	/**
	 * Only for Wi-Fi component
	 */
	public GradientDrawable getWifiWeekGradient() {
		if (wifiWeekGradient == null) {
			wifiWeekGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
							Color.WHITE, 
							Color.WHITE
							});
		}

		return wifiWeekGradient;
	}

	/**
	 * Only for Wi-Fi component
	 */
	public GradientDrawable getWifiMonthGradient() {
		if (wifiMonthGradient == null) {
			wifiMonthGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] {
							Color.WHITE, 
							Color.WHITE
							});
		}

		return wifiMonthGradient;
	}

	/**
	 * Only for Wi-Fi component
	 */
	public GradientDrawable getWifiBottomGradient() {
		if (wifiBottomGradient == null) {
			// Flat light grey, the same value as the Wi-Fi top gradient.
			wifiBottomGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
							Color.rgb( 215, 215, 215), 
							Color.rgb( 215, 215, 215)
							});
		}

		return wifiBottomGradient;
	}
}
