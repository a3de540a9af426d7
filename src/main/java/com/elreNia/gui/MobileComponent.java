package com.elreNia.gui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import com.elreNia.R;
import com.elreNia.base.Type;

/**
 * Holds the canvas and the rectangles, paints and gradients for one network type's panels. The
 * same instance draws onto the canvas given at construction.
 */
public class MobileComponent {

	public static final int COMPONENT_SPACE = 10;

	private BaseView baseView;
	
	private Canvas canvas;

	private int componentHeight;
	
	private Type type;
		
	private String componentName = "";

	/**
	 * Looked up once in the constructor, so a later language change appears only in a newly
	 * created component.
	 */
	private String TODAY, WEEK, MONTH, LAST_7_DAYS, LAST_30_DAYS, PLAN;

	/**
	 * Public, unlike the other labels, so callers outside this class can read the network names.
	 */
	public String TYPE_WIFI_NAME, TYPE_MOBILE_NAME;

	private Rect mobileTopPanel;

	private Rect mobileBottomPanel;

	private Rect progressBarPanel;
	
    private Rect progressBarBackgroundPanel;
	
    private Rect progressBarStylePanel;
	
	private Rect mobileTodayPanel;
	
	private Rect mobileWeekPanel;
	
	private Rect mobileMonthPanel;
	
	private Rect mobileMonthRightPanel;

	private Rect mobileSpeedPanel;

	private Rect mobilePlanPanel;
	
    private Rect wirelessHotspot;
	
	private Rect mobileRoamingTeth;

    private Rect mobileTodayRoamingTeth;
	
	// text
	private Paint mobileMonthData;

	private Paint mobileMonthUnit;

	private Paint mobileWeekData;

	private Paint mobileWeekUnit;

	private Paint mobileTodayData;

	private Paint mobileTodayUnit;

	private Paint mobileMonthDesc;

	private Paint mobileWeekDesc;
	
	private Paint mobileTodayDesc;

	private Paint mobileProgressText;	

	private Paint mobileSpeedData;
	
	private Paint mobileSpeedUnit;	
	
	private Paint mobileTopText;

	private Paint mobileBottomText;	
	
    // gradients
	private GradientDrawable mobileWeekGradient;

	private GradientDrawable mobileMonthGradient;

	private GradientDrawable mobileMonthRightGradient;

	private GradientDrawable mobileTodayGradient;

	private GradientDrawable mobileTopGradient;
	
	private GradientDrawable mobileBottomGradient;
	
	private GradientDrawable wifiWeekGradient;

	private GradientDrawable wifiMonthGradient;

	private GradientDrawable wifiTodayGradient;

	private GradientDrawable wifiTopGradient;
	
	private GradientDrawable wifiBottomGradient;
	
	private GradientDrawable mobileSpeedGradient;
	
	private GradientDrawable mobilePlanGradient;

	private GradientDrawable mobilePlanCenterGradient;
	
	private GradientDrawable mobileProgressBackgroundGradient;
	
	private GradientDrawable mobileProgressStyleGradient;
	
	private GradientDrawable mobileProgressGradient;
	
	private GradientDrawable hotspotGradient;
	
	private GradientDrawable mobileRoamingTethGradient;
	
	private GradientDrawable mobileTodayRoamingTethGradient;

	/**
	 * baseView must not be null, since its context is dereferenced for every label. The canvas
	 * reference is kept as given, not copied.
	 */
	public MobileComponent(Canvas canvas, BaseView baseView, Type type, int componentHeight) {
		super();
		this.baseView = baseView;
		this.canvas = canvas;
		this.type = type;
		this.componentHeight = componentHeight;
		TODAY = baseView.getContext().getApplicationContext().getString(R.string.today);
		WEEK = baseView.getContext().getApplicationContext().getString(R.string.week);
		MONTH = baseView.getContext().getApplicationContext().getString(R.string.month);
		LAST_7_DAYS = baseView.getContext().getApplicationContext().getString(R.string.maingui_last7);
		LAST_30_DAYS = baseView.getContext().getApplicationContext().getString(R.string.maingui_last30);
		TYPE_WIFI_NAME = baseView.getContext().getApplicationContext().getString(R.string.wifi_network);
		TYPE_MOBILE_NAME = baseView.getContext().getApplicationContext().getString(R.string.mobile_network);
		PLAN =  baseView.getContext().getApplicationContext().getString(R.string.plan_main_wnd);
		// Called last, so every field set above, including all labels, is already assigned when
		// initialize() runs.
		initialize();
	}

}
