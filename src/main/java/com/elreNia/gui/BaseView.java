/*
 * Draws the app's single screen by hand: a grey content area, a black bottom menu of four icons,
 * and the content picked by the static actualView. Layout heights are computed once in the
 * constructor from the display size, and every drawing method positions itself from them. The
 * network view starts a Handler poller that samples the wireless and mobile counters every 10 s,
 * turns the deltas into speeds and invalidates. The stats view shows an overview grid or one of
 * six previews chosen by taps, each drawn across several redraws for animation. Each draw
 * re-registers the touch listener with hit boxes from that draw's menu positions.
 */
package com.elreNia.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.elreNia.MobileCounter;
import com.elreNia.R;
import com.elreNia.RootControler;
import com.elreNia.base.CalculatedEntity;
import com.elreNia.base.Entity;
import com.elreNia.base.Type;
import com.elreNia.charts.AbstractChart;
import com.elreNia.database.ChartsView;
import com.elreNia.interfaces.IEntity;
import com.elreNia.service.ServiceHandlerProxy;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.Device;
import com.elreNia.util.MathUtils;
import com.elreNia.util.Permissions;
import com.elreNia.util.PhotoUtil;
import com.elreNia.util.Preference;
import com.elreNia.util.ResolutionUtils;

public class BaseView extends View {
	/**
	 * Set once in the constructor: 7 scaled pixels when ResolutionUtils.getScaledWidth is below 1,
	 * otherwise 15; charts are inset by it on both sides.
	 */
	private final int margin;
	/**
	 * Unscaled gap; layout code scales it through getSpace or ResolutionUtils.getCalculatedHeight
	 * before use.
	 */
	public final int space = 4;
	/**
	 * Built by the field initializer, so it is bound to the looper of the thread that constructs
	 * the view; repaint posts through it.
	 */
	Handler mHandler = new Handler();
	private int itemHeight;
	private int menuHeight;
	private int networkHeight;
	private int mobileHeight;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Screen modes kept in actualView. REFRESH lasts for one draw: onDraw handles it and switches
	 * back to NETWORK_VIEW.
	 */
	public static final int NETWORK_VIEW = 0;
	public static final int LOGS_VIEW = 1;
	public static final int STATS_VIEW = 2;
	public static final int REFRESH = 3;
	/**
	 * Static, so every BaseView instance shares one mode; its default 0 equals NETWORK_VIEW.
	 */
	private static int actualView;
	/**
	 * Indexes of the six stats previews; actualStatsPreview holds one of them, or -1 for the
	 * overview grid.
	 */
	private static final int PREV_STAT_01 = 0;
	private static final int PREV_STAT_02 = 1;
	private static final int PREV_STAT_03 = 2;
	private static final int PREV_STAT_04 = 3;
	private static final int PREV_STAT_05 = 4;
	private static final int PREV_STAT_06 = 5;
	private static int actualStatsPreview = -1;
	/**
	 * Each preview is drawn at steps 0, 1 and 2, one redraw each, before the animation stops.
	 */
	public static final int ANIMATION_STEPS = 2;
	public static boolean isAnimationRun = false;
	/**
	 * Starts at -1; changeStatsView sets it to 0 while the overview grid is shown, and
	 * startAnimation raises it up to ANIMATION_STEPS.
	 */
	private static int animationStep = -1;
	private Context context;
	/**
	 * Poller state: m_handler posts m_statusChecker while isRun is true; clearThread cancels and
	 * nulls both.
	 */
	private Handler m_handler;
	private Runnable m_statusChecker;
	public boolean isRun;
	/**
	 * Static speed samples: the *Value fields hold the last per-second delta, the last* fields the
	 * counter reading it was measured from.
	 */
	private static long wifiValue;
	private static long gsmValue;
	private static long lastWifiValue;
	private static long lastGSMValue;
	private CalculatedEntity wifiCalc;
	private CalculatedEntity gsmCalc;
	/**
	 * Seconds between two samples; the divisor in updateStatus.
	 */
	private int seconds = 5;
	private IEntity wifiEntity;
	private IEntity mobileEntity;


	/**
	 * Chart objects built lazily, either by the network poller or by the first draw of their
	 * preview, then reused.
	 */
	WeekMobileChart weekMobileChart;
	WeekWirelessChart weekWirelessChart;
	TotalCharts totalCharts;
	MonthMobileChart monthMobileChart;
	PeriodBillingChart periodBillingChart;
	ChartsView chartsView;

	/**
	 * Gates REFRESH: false from the moment a refresh runs until the delayed runnable posted in
	 * initializeMenu restores it one second later.
	 */
	private boolean isReady = true;

	private float heightScale = 1;
	private float widthScale = 1;
	
	/**
	 * Read once in the constructor; changeStatsView reads the same preference again on every draw.
	 */
	private boolean isPeriodBilling;

	Bitmap refreshBitmap;

	public float getHeightScale() {
		return heightScale;
	}

	public float getWidthScale() {
		return widthScale;
	}

	/**
	 * The space gap converted through ResolutionUtils.getCalculatedHeight; used by the touch areas
	 * and ChartsView.
	 */
	public int getSpace() {
		return ResolutionUtils.getCalculatedHeight(space,context);
	}

	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}
	public boolean isReady() {
		return isReady;
	}
	
	public int getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getMargin() {
		return margin;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getMobileHeight() {
		return mobileHeight;
	}


	public int getNetworkHeight() {
		return networkHeight;
	}

	public int getMenuHeight() {
		return menuHeight;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setMobileHeight(int mobileHeight) {
		this.mobileHeight = mobileHeight;
	}
	public void setNetworkHeight(int networkHeight) {
		this.networkHeight = networkHeight;
	}
	public void setMenuHeight(int menuHeight) {
		this.menuHeight = menuHeight;
	}
	/**
	 * Writes the shared static, so it changes the mode of every instance; callers must still call
	 * repaint for it to show.
	 */
	public void setActualView(int actualView) {
		BaseView.actualView = actualView;
	}

	private boolean isNetworkView() {
		return actualView == NETWORK_VIEW;
	}

	private boolean islogsView() {
		return actualView == LOGS_VIEW;
	}

	private boolean isStatsView() {
		return actualView == STATS_VIEW;
	}

	private boolean isRefresh() {
		return actualView == REFRESH;
	}
	
	public IEntity getWifiEntity() {
		return wifiEntity;
	}

	public void setWifiEntity(IEntity wifiEntity) {
		this.wifiEntity = wifiEntity;
	}

	public IEntity getMobileEntity() {
		return mobileEntity;
	}

	public void setMobileEntity(IEntity mobileEntity) {
		this.mobileEntity = mobileEntity;
	}

	/**
	 * Keeps the application context rather than the one passed in, creates the two counters tagged
	 * "W" and "M", then computes margin and the layout heights before the first draw.
	 */
	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context.getApplicationContext();
		wifiEntity = new Entity("W");
		mobileEntity = new Entity("M");
		if (ResolutionUtils.getScaledWidth(context) < 1) {
			margin = ResolutionUtils.getCalculatedWidth(7, context);
		} else {
			margin = ResolutionUtils.getCalculatedWidth(15, context);
		}
		calculateResolution(context);

		Preference preference = new Preference(context);
		// True only when the preference KSTT reads 2; it decides whether the poller builds
		// periodBillingChart.
		isPeriodBilling = preference.readInt("KSTT") == 2;

	}

	public void setM_handler(Handler m_handler) {
		this.m_handler = m_handler;
	}

	public Handler getM_handler() {
		return m_handler;
	}

	public void setM_statusChecker(Runnable m_statusChecker) {
		this.m_statusChecker = m_statusChecker;
	}

	public Runnable getM_statusChecker() {
		return m_statusChecker;
	}

	public CalculatedEntity getWifiCalc() {
		return wifiCalc;
	}

	public CalculatedEntity getGsmCalc() {
		return gsmCalc;
	}

	/**
	 * Speeds are counter deltas divided by seconds, the gap since the previous sample.
	 * initializeTransferGUI sets seconds to 1 for the first sample and 10 afterwards, matching the
	 * repost delay. For example, 50000 counted over a 10 s gap gives 5000 per second. A new poller
	 * zeroes lastWifiValue and lastGSMValue, so its first sample only records the baseline and the
	 * old static speed is kept.
	 */
	private void updateStatus() {
		if (lastWifiValue > 0) {
			wifiValue = (Device.getInstance(context).readWirelessData() - lastWifiValue)
					/ seconds;
		}
		// A delta of zero or below, e.g. a counter that dropped between samples, is shown as zero
		// speed instead of a negative one.
		if (wifiValue > 0) {
			wifiCalc = MathUtils.calculatedSpeed(wifiValue);
		} else {
			wifiCalc = MathUtils.calculatedSpeed(0);
		}

		// The baseline is read again after the delta, so the next sample is measured from this
		// moment.
		lastWifiValue = Device.getInstance(context).readWirelessData();

		if (lastGSMValue > 0) {
			gsmValue = (Device.getInstance(context).readMobileData() - lastGSMValue)
					/ seconds;
		}
		if (gsmValue > 0) {
			gsmCalc = MathUtils.calculatedSpeed(gsmValue);
		} else {
			gsmCalc = MathUtils.calculatedSpeed(0);
		}
		lastGSMValue = Device.getInstance(context).readMobileData();
	}

	/**
	 * Fills the screen size, scales and the four layout heights that every drawing method relies
	 * on. itemHeight takes the screen height, subtracts 55 dp, adHeight, six scaled spaces and
	 * three scaled 10s, and divides by 9.5. With density 1 and unit scaling, an 800 px screen and
	 * adHeight 50 give (800-55-50-24-30)/9.5 = 67.47, rounded to 67; then networkHeight =
	 * 268+12+20+1 = 301, menuHeight = 536+24+30+1 = 591 and mobileHeight = 10+1 = 11.
	 */
	private void calculateResolution(Context context) {
		final int densityDpi;
		screenWidth = getScreenResolution(context).getWidth();
		screenHeight = getScreenResolution(context).getHeight();
		heightScale = ResolutionUtils.getScaledHeight(MobileCounter.getInstance()
				.getApplicationContext());
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// Pixels for 1 dp, added to each height as an extra offset; on SDK below 11 the offset
			// is 0.
			densityDpi = ResolutionUtils.convertDipToPixels(1, context);
		} else
			densityDpi = 0;
		// Height scales below 1 shrink a further 0.05, e.g. 0.9 becomes 0.85; this affects text
		// size and icon size in the menu.
		if (heightScale < 1)
			heightScale -= 0.05f;
		widthScale = ResolutionUtils.getScaledWidth(MobileCounter.getInstance()
				.getApplicationContext());
		int adHeight = 0;
		// adHeight space is reserved only when ServiceStub.aktywowano returns false: 90 dp on
		// tablets, 50 dp otherwise.
		if (!ServiceStub.aktywowano(MobileCounter.getInstance().getApplicationContext())) {
			if (ResolutionUtils.isTablet(context)) {
				adHeight = (int) ResolutionUtils.convertDipToPixels(90, context);
			} else
				adHeight = (int) ResolutionUtils.convertDipToPixels(50, context);
		}
		itemHeight = Math
				.round((screenHeight
						- (int) ResolutionUtils.convertDipToPixels(55, context)
						- adHeight - ResolutionUtils.getCalculatedHeight(space,
						context) * 6 - ResolutionUtils.getCalculatedHeight(10,
						context) * 3) / Float.valueOf("9.5"));
		mobileHeight = ResolutionUtils.getCalculatedHeight(10, context)
				+ densityDpi;
		networkHeight = itemHeight * 4
				+ ResolutionUtils.getCalculatedHeight(space, context) * 3
				+ ResolutionUtils.getCalculatedHeight(10, context) * 2
				+ densityDpi;
		menuHeight = itemHeight * 8
				+ ResolutionUtils.getCalculatedHeight(space, context) * 6
				+ ResolutionUtils.getCalculatedHeight(10, context) * 3
				+ densityDpi;

	}

	/**
	 * Order matters: the background is painted first, then initializeMenu, which also registers
	 * the touch listener, then the content of the current mode.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(190, 190, 190));
		initializeMenu(canvas);

		// Leaving the network view stops the poller, so counters are sampled only while that view
		// is shown.
		if (!isNetworkView()) {
			isRun = false;
			clearThread();
		}
		if (isNetworkView()) {
			initializeTransferGUI(canvas);
			// On SDK above 7, with a service handler available, application data is loaded once;
			// loadDataPreview is shared with the sixth stats preview, so whichever runs first does
			// the loading.
			if (!loadDataPreview && Build.VERSION.SDK_INT > 7) {
				com.elreNia.interfaces.IService ssH = ServiceHandlerProxy
						.getServiceHandler(getContext());
				if (ssH != null) {
					ApplicationsPie ap = new ApplicationsPie(BaseView.this, false);
					loadDataPreview = true;
					ap.loadData();
				}
			}

		} else if (islogsView()) {
			initializeLogGUI(canvas);
		} else if (isStatsView()) {
			changeStatsView(canvas);
		} else if (isRefresh() && isReady()) {
			setReady(false);
			RootControler.getInstance().loadData();
			// The check above has already stopped the poller for this non-network mode, so this
			// call starts a fresh one with a new baseline.
			initializeTransferGUI(canvas);
			Toast.makeText(context, R.string.data_refreshed, Toast.LENGTH_SHORT)
					.show();
			// The mode is switched back without invalidating; the delayed runnable from
			// initializeMenu repaints one second later.
			setActualView(NETWORK_VIEW);
		}

	}

	private Display getScreenResolution(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display;
	}

	/**
	 * Decodes the phone icon on each draw; tablets keep its size, phones shrink it by one
	 * calculated pixel distance in each dimension. The LogsGUI built with the canvas is not kept.
	 */
	private void initializeLogGUI(final Canvas canvas) {
		Bitmap mobileBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.mobile2);
		if (ResolutionUtils.isTablet(context)) {
			mobileBitmap = PhotoUtil.resizeImage(mobileBitmap,
					mobileBitmap.getWidth(), mobileBitmap.getHeight());
		} else
			mobileBitmap = PhotoUtil.resizeImage(
					mobileBitmap,
					mobileBitmap.getWidth()
							- ResolutionUtils.getCalculatedPixelsDistance(1,
									context), mobileBitmap.getHeight()
							- ResolutionUtils.getCalculatedPixelsDistance(1,
									context));
		new LogsGUI(canvas, context, this, mobileBitmap);
	}

	/**
	 * Dispatches a stats draw by actualStatsPreview. The third preview shows the period billing
	 * chart when preference KSTT reads 2 on this draw, otherwise the month chart. The sixth is
	 * available only above SDK 7: its first draw, once a service handler exists, only loads data,
	 * and later draws paint the pie.
	 */
	private void changeStatsView(Canvas canvas) {

		Preference preference = new Preference(MobileCounter.getInstance());
		boolean isUse = preference.readInt("KSTT") == 2;

		// Holds only for -1 or any other value outside the six previews; resetting animationStep
		// here makes the next preview start from step 0.
		if (actualStatsPreview != PREV_STAT_01
				&& actualStatsPreview != PREV_STAT_02
				&& actualStatsPreview != PREV_STAT_03
				&& actualStatsPreview != PREV_STAT_04
				&& actualStatsPreview != PREV_STAT_05
				&& actualStatsPreview != PREV_STAT_06) {
			isAnimationRun = false;
			animationStep = 0;
		}

		if (actualStatsPreview == -1) {
			initializeMainChartsMobileGUI(canvas);
		} else if (actualStatsPreview == PREV_STAT_01) {
			initializeWeekChartsMobileGUI(canvas);
		} else if (actualStatsPreview == PREV_STAT_02) {
			initializeWeekChartsWirelessGUI(canvas);
		} else if (actualStatsPreview == PREV_STAT_03) {
			if (isUse)
				initializePeriodBillingChartsGUI(canvas);
			else
				initializeMonthChartsGUI(canvas);
		} else if (actualStatsPreview == PREV_STAT_04) {
			initializeTotalChartsGUI(canvas);
		} else if (actualStatsPreview == PREV_STAT_05) {
			initializeLimitChartsGUI(canvas);
		} else if (actualStatsPreview == PREV_STAT_06
				&& Build.VERSION.SDK_INT > 7) {
			if (this.loadDataPreview == false) {
				com.elreNia.interfaces.IService ssH = ServiceHandlerProxy
						.getServiceHandler(getContext());
				if (ssH != null) {
					loadDataPreview = true;
					initializeApplicationsChartsGUI(canvas, true);
				}
			} else {
				initializeApplicationsChartsGUI(canvas, false);
			}
		}
		// actualChart counts stats draws, wrapping from 7 back to 0.
		actualChart++;
		if (actualChart > 7)
			actualChart = 0;
	}

	int actualChart = 0;
	public boolean loadDataPreview = false;

	/**
	 * The first call only creates ChartsView and starts its load, drawing nothing on that frame;
	 * later calls draw it between mobileHeight and menuHeight.
	 */
	private void initializeMainChartsMobileGUI(Canvas canvas) {
		if (chartsView == null) {
			chartsView = new ChartsView(this);
			chartsView.loadData();
		} else {
			chartsView.draw(canvas, menuHeight, mobileHeight,
					getSpace(), heightScale, margin, screenWidth);
		}
	}

	/**
	 * Each call before the last step schedules one more redraw. Trace: the first preview draw runs
	 * at step 0 and raises it to 1, the next at 1 raises it to 2, and the draw at 2 schedules
	 * nothing more.
	 */
	private void startAnimation() {
		if (animationStep < ANIMATION_STEPS) {
			animationStep++;
			this.invalidate();
		}
	}

	/**
	 * The first call only constructs the chart; later calls hand it the current animation step.
	 * The chart fills mobileHeight to menuHeight, indented by margin plus 20 scaled pixels on the
	 * left; a null chart is skipped, but the animation still advances.
	 */
	private void initializeWeekChartsMobileGUI(Canvas canvas) {
		if (weekMobileChart == null)
			weekMobileChart = new WeekMobileChart(false, context);
		else
			weekMobileChart.initialize(animationStep);

		int top = mobileHeight;
		int left = margin + Math.round(20 * widthScale);
		int right = screenWidth - margin;
		int bottom = menuHeight;
		if (weekMobileChart.getChart() != null)
			weekMobileChart.getChart().draw(canvas, left, top, right, bottom);
		startAnimation();
	}

	/**
	 * Same pattern and bounds as the weekly mobile chart.
	 */
	private void initializeWeekChartsWirelessGUI(Canvas canvas) {
		if (weekWirelessChart == null)
			weekWirelessChart = new WeekWirelessChart(false, context);
		else
			weekWirelessChart.initialize(animationStep);

		int top = mobileHeight;
		int left = margin + Math.round(20 * widthScale);
		int right = screenWidth - margin;
		int bottom = menuHeight;
		if (weekWirelessChart.getChart() != null)
			weekWirelessChart.getChart().draw(canvas, left, top, right, bottom);
		startAnimation();
	}

	/**
	 * Same pattern and bounds as the weekly mobile chart.
	 */
	private void initializeTotalChartsGUI(Canvas canvas) {
		if (totalCharts == null)
			totalCharts = new TotalCharts(false, context);
		else
			totalCharts.initialize(animationStep);
		int top = mobileHeight;
		int left = margin + Math.round(20 * widthScale);
		int right = screenWidth - margin;
		int bottom = menuHeight;
		if (totalCharts.getChart() != null)
			totalCharts.getChart().draw(canvas, left, top, right, bottom);
		startAnimation();
	}

	/**
	 * Same pattern and bounds as the weekly mobile chart.
	 */
	private void initializeMonthChartsGUI(Canvas canvas) {
		if (monthMobileChart == null)
			monthMobileChart = new MonthMobileChart(false, context);
		else
			monthMobileChart.initialize(animationStep);
		int top = mobileHeight;
		int left = margin + Math.round(20 * widthScale);
		int right = screenWidth - margin;
		int bottom = menuHeight;
		if (monthMobileChart.getChart() != null)
			monthMobileChart.getChart().draw(canvas, left, top, right, bottom);
		startAnimation();
	}

	/**
	 * Same pattern and bounds as the weekly mobile chart.
	 */
	private void initializePeriodBillingChartsGUI(Canvas canvas) {
		if (periodBillingChart == null) {
			periodBillingChart = new PeriodBillingChart(false, context);

		}
		else
			periodBillingChart.initialize(animationStep);
		int top = mobileHeight;
		int left = margin + Math.round(20 * widthScale);
		int right = screenWidth - margin;
		int bottom = menuHeight;
		if (periodBillingChart.getChart() != null)
			periodBillingChart.getChart().draw(canvas, left, top, right,
					bottom);
		startAnimation();
	}

	/**
	 * A new LimitChart is built on each draw from the current animation step. A grid is painted
	 * underneath, from 10 dp above mobileHeight down to menuHeight, with lines every
	 * 10*heightScale pixels; at scale 1 on a 480 px wide screen that is 49 vertical lines at x =
	 * 0, 10, ..., 480. The chart itself is inset by twice the margin.
	 */
	private void initializeLimitChartsGUI(Canvas canvas) {

		LimitChart limitChart = new LimitChart(getContext(),
				animationStep);

		AbstractChart abstractChart = limitChart.getChart();
		int left = margin * 2;
		int right = screenWidth - margin * 2;
		int top = mobileHeight;
		int bottom = menuHeight;
		Paint paint = new Paint();

		int topBorder = mobileHeight
				- ResolutionUtils.convertDipToPixels(10, this.context);
		int bottomBorder = menuHeight;
		int leftBorder = 0;
		int rightBorder = screenWidth;

		int spaceX = Math.round(10 * heightScale);
		int spaceY = Math.round(10 * heightScale);

		int spaceRight = Math.round(screenWidth / spaceX);
		int spaceDown = Math.round((bottomBorder - topBorder) / spaceY);
		paint.setColor(Color.rgb(170, 170, 170));
		float x = 0;
		float y = 0;
		for (int i = 0; i <= spaceRight; i++) {
			x = i * spaceX;
			y = 0;
			canvas.drawLine(x, topBorder + y, x, bottomBorder, paint);
		}

		for (int i = 0; i <= spaceDown; i++) {
			y = i * spaceY;
			x = 0;
			canvas.drawLine(leftBorder + x, topBorder + y, rightBorder,
					topBorder + y, paint);
		}
		abstractChart.draw(canvas, left, top, right, bottom);
		startAnimation();
	}

	/**
	 * Paints the same background grid as the limit chart. With loadDataOnly set, it only calls
	 * loadData, so nothing is drawn and the animation does not advance on that frame.
	 */
	private void initializeApplicationsChartsGUI(Canvas canvas,
			boolean loadDataOnly) {

		ApplicationsPie applicationsPie = new ApplicationsPie(this, false,
				animationStep);

		int left = margin * 2;
		int right = screenWidth - margin * 2;
		int top = mobileHeight;
		int bottom = menuHeight;
		Paint paint = new Paint();

		int topBorder = mobileHeight
				- ResolutionUtils.convertDipToPixels(10, context);
		int bottomBorder = menuHeight;
		int leftBorder = 0;
		int rightBorder = screenWidth;

		int spaceX = Math.round(10 * heightScale);
		int spaceY = Math.round(10 * heightScale);

		int spaceRight = Math.round(screenWidth / spaceX);
		int spaceDown = Math.round((bottomBorder - topBorder) / spaceY);
		paint.setColor(Color.rgb(170, 170, 170));
		float x = 0;
		float y = 0;
		for (int i = 0; i <= spaceRight; i++) {
			x = i * spaceX;
			y = 0;
			canvas.drawLine(x, topBorder + y, x, bottomBorder, paint);
		}

		for (int i = 0; i <= spaceDown; i++) {
			y = i * spaceY;
			x = 0;
			canvas.drawLine(leftBorder + x, topBorder + y, rightBorder,
					topBorder + y, paint);
		}

		if (loadDataOnly) {
			applicationsPie.loadData();
		} else {
			applicationsPie.draw();
			applicationsPie.getChart().draw(canvas, left, top, right, bottom);
			startAnimation();
		}
	}

	/**
	 * Synchronized; it cancels any pending poll and drops the references. It does not touch isRun,
	 * which callers clear first.
	 */
	public synchronized void clearThread() {
		if (m_handler != null)
			m_handler.removeCallbacks(m_statusChecker);
		m_handler = null;
		m_statusChecker = null;
	}

	/**
	 * Starts the poller when isRun is false, then draws the mobile panel at mobileHeight and the
	 * wireless panel at networkHeight through MobileComponent.
	 */
	private void initializeTransferGUI(final Canvas canvas) {

		if (!isRun) {
			m_handler = new Handler();
			isRun = true;
			// The first sample divides by 1 and zeroes both baselines, so updateStatus only
			// records fresh counters and keeps the previous static speeds.
			seconds = 1;
			lastWifiValue = 0;
			lastGSMValue = 0;
			m_statusChecker = new Runnable() {
				@Override
				public void run() {
					// Builds any missing chart objects so the stats previews can draw at once; the
					// period billing chart is built only when isPeriodBilling is set.
					if (isRun) {
						if (chartsView == null)
						{
							chartsView = new ChartsView(BaseView.this);
							chartsView.loadData();
						}

						if (periodBillingChart == null && isPeriodBilling ) {
							periodBillingChart = new PeriodBillingChart(false, context);
						}

						if (monthMobileChart == null)
							monthMobileChart = new MonthMobileChart(false, context);
						if (totalCharts == null)
							totalCharts = new TotalCharts(false, context);
						if (weekWirelessChart == null)
							weekWirelessChart = new WeekWirelessChart(false,
									context);
						if (weekMobileChart == null)
							weekMobileChart = new WeekMobileChart(false, context);
						updateStatus();
						invalidate();
						// Set before posting so the next updateStatus divides by 10, matching the
						// 10000 ms delay.
						seconds = 10;
						m_handler.postDelayed(m_statusChecker, seconds * 1000);
					} else
						clearThread();
				}

				@Override
				protected void finalize() throws Throwable {
					isRun = false;
					super.finalize();
				}
			};
			// Runs the first sample synchronously inside onDraw; its invalidate requests another
			// frame.
			m_statusChecker.run();
		}

		MobileComponent mobileComponent = new MobileComponent(canvas, this,
				Type.MOBILE, getMobileHeight());
		MobileComponent wifiComponent = new MobileComponent(canvas, this,
				Type.WIFI, getNetworkHeight());
	}

	/**
	 * Stores the decoded bitmap in refreshBitmap as well as returning it.
	 */
	private Bitmap getRefreshBitmap(int id) {
		refreshBitmap = BitmapFactory.decodeResource(
				getContext().getResources(), id);
		return refreshBitmap;
	}
	/**
	 * Draws the black menu bar from menuHeight to the screen bottom, four icons with labels, and
	 * the touch listener. x2 is the gap between icons: for a 480 px screen and 60 px icons, x2 =
	 * (480-240)/5 = 48, so the icons start at 48, 156, 264 and 372. The icon of the current mode
	 * and its label are green, the rest white.
	 */
	private void initializeMenu(Canvas canvas) {
		
		
		Rect rect = new Rect(0, menuHeight, this.screenWidth, this.screenHeight);
		Paint p = new Paint();
		p.setARGB(255, 0, 0, 0);
		canvas.drawRect(rect, p);


		int textSizeMenu;
		// Below scale 1 the text uses 13*scale, otherwise 10*scale; e.g. 0.85 gives 11 and 1.5
		// gives 15.
		if (heightScale < 1)
			textSizeMenu = Math.round(13 * heightScale);
		else
			textSizeMenu = Math.round(10 * heightScale);
		Paint paintNetwork = new Paint();

		paintNetwork.setStyle(Paint.Style.FILL);
		paintNetwork.setAntiAlias(true);
		paintNetwork.setTextSize(textSizeMenu);
		RootControler.reloadFont(context,paintNetwork);
		Bitmap bitmap;
		if (isNetworkView() || isRefresh()) {
			bitmap = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.globegreen);
			paintNetwork.setColor(Color.rgb(145, 189, 8));
		} else {
			bitmap = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.globewhite);
			paintNetwork.setColor(Color.WHITE);
		}

		// Tablets keep the icon's size; phones shrink each dimension by 15*heightScale pixels.
		if (ResolutionUtils.isTablet(context)) {
			bitmap = PhotoUtil.resizeImage(bitmap, bitmap.getWidth(), bitmap.getHeight());
		} else
			bitmap = PhotoUtil.resizeImage(bitmap, bitmap.getWidth() - (int) (15 * heightScale),
					bitmap.getHeight() - (int) (15 * heightScale));
		int x2 = (screenWidth - bitmap.getWidth() * 4) / 5;
		final int globalWidth = bitmap.getWidth();
		// Icons sit one text height below menuHeight, and each label baseline lies one more text
		// height below the icon, centred on its width.
		final int globalY = (int) (menuHeight + paintNetwork.getTextSize());
		canvas.drawBitmap(bitmap, x2, globalY, null);
		canvas.drawText(context.getApplicationContext().getString(R.string.network_menu), x2
				+ (bitmap.getWidth() - paintNetwork.measureText(context.getApplicationContext()
						.getString(R.string.network_menu))) / 2, globalY
				+ paintNetwork.getTextSize() + bitmap.getHeight(), paintNetwork);

		Paint paintStats = new Paint();

		paintStats.setStyle(Paint.Style.FILL);
		paintStats.setAntiAlias(true);
		paintStats.setTextSize(textSizeMenu);
		RootControler.reloadFont(context,paintStats);

		if (isStatsView()) {
			bitmap = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.statsgreen);
			paintStats.setColor(Color.rgb(145, 189, 8));
		} else {
			bitmap = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.statswhite);
			paintStats.setColor(Color.WHITE);
		}
		if (ResolutionUtils.isTablet(context)) {
			bitmap = PhotoUtil.resizeImage(bitmap, bitmap.getWidth(), bitmap.getHeight());
		} else
			bitmap = PhotoUtil.resizeImage(bitmap, bitmap.getWidth() - (int) (15 * heightScale),
					bitmap.getHeight() - (int) (15 * heightScale));
		final int statsX = x2 * 2 + globalWidth;
		final int statsWidth = bitmap.getWidth();
		canvas.drawBitmap(bitmap, statsX, globalY, null);

		canvas.drawText(context.getApplicationContext().getString(R.string.stats_menu), statsX
				+ (bitmap.getWidth() - paintStats.measureText(context.getApplicationContext()
						.getString(R.string.stats_menu))) / 2, globalY
				+ paintStats.getTextSize() + bitmap.getHeight(), paintStats);

		Paint paintLog = new Paint();

		paintLog.setStyle(Paint.Style.FILL);
		paintLog.setAntiAlias(true);
		paintLog.setTextSize(textSizeMenu);
		RootControler.reloadFont(context,paintLog);
		if (islogsView()) {
			bitmap = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.loggreen);
			paintLog.setColor(Color.rgb(145, 189, 8));
		} else {
			bitmap = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.logwhite);
			paintLog.setColor(Color.WHITE);
		}
		if (ResolutionUtils.isTablet(context)) {
			bitmap = PhotoUtil.resizeImage(bitmap, bitmap.getWidth(), bitmap.getHeight());
		} else
			bitmap = PhotoUtil.resizeImage(bitmap, bitmap.getWidth() - (int) (15 * heightScale),
					bitmap.getHeight() - (int) (15 * heightScale));
		// Equals the third icon slot: two icon widths plus three gaps.
		final int logsX = bitmap.getWidth() + x2 * 3
				+ bitmap.getWidth();
		final int logsWidth = statsWidth;
		canvas.drawBitmap(bitmap, logsX, globalY, null);
		
		canvas.drawText(context.getApplicationContext().getString(R.string.logs_menu),
				x2 * 3 + statsWidth + globalWidth
						+ (bitmap.getWidth() - paintLog.measureText(context.getApplicationContext()
								.getString(R.string.logs_menu))) / 2, globalY
						+ paintLog.getTextSize() + bitmap.getHeight(), paintLog);

		ServiceStub.aktywowano(context);

		Paint paintRefresh = new Paint();

		paintRefresh.setStyle(Paint.Style.FILL);
		paintRefresh.setAntiAlias(true);
		paintRefresh.setTextSize(textSizeMenu);
		RootControler.reloadFont(context,paintRefresh);

		// In refresh mode a runnable is posted for one second later; it restores isReady and
		// repaints, which is what allows the next refresh. On SDK 7 and below the icon turns green
		// now and white in that runnable.
		if (isRefresh()) {
			Handler handler = new Handler();
			if (Build.VERSION.SDK_INT <= 7) {
				refreshBitmap = getRefreshBitmap(R.drawable.refreshgreen);
			}
			paintRefresh.setColor(Color.rgb(145, 189, 8));

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					if (Build.VERSION.SDK_INT <= 7)

						refreshBitmap = getRefreshBitmap(R.drawable.refreshwhite);
					
					paintRefresh.setColor(Color.rgb(145, 189, 8));
					setReady(true);
					repaint();

				}
			}, 1000);
		} else {
			if (Build.VERSION.SDK_INT <= 7) {
				refreshBitmap = getRefreshBitmap(R.drawable.refreshwhite);
				paintRefresh.setColor(Color.WHITE);
			}
		}
		// Above SDK 7 the fourth slot shows the aps icon with the apps list label instead of the
		// refresh icon.
		if (Build.VERSION.SDK_INT > 7) {
			refreshBitmap = getRefreshBitmap(R.drawable.aps);
			paintRefresh.setColor(Color.WHITE);
		}
		if (ResolutionUtils.isTablet(context)) {
			refreshBitmap = PhotoUtil.resizeImage(refreshBitmap, refreshBitmap.getWidth(),
					refreshBitmap.getHeight());
		} else
			refreshBitmap = PhotoUtil
					.resizeImage(refreshBitmap, refreshBitmap.getWidth() - (int) (15 * heightScale),
							refreshBitmap.getHeight() - (int) (15 * heightScale));
		// Fourth slot: three icon widths plus four gaps.
		final int settingsX = refreshBitmap.getWidth() + x2 * 4
				+ refreshBitmap.getWidth()
				+ refreshBitmap.getWidth();
		final int settingsWidth = refreshBitmap.getWidth();

		canvas.drawBitmap(refreshBitmap, settingsX, globalY, null);

		if (Build.VERSION.SDK_INT > 7) {

			canvas.drawText(context.getApplicationContext().getString(R.string.menu_appslist),
					x2 * 4 + globalWidth + statsWidth + bitmap.getWidth()
							+ (refreshBitmap.getWidth() - paintRefresh.measureText(context
									.getApplicationContext().getString(
											R.string.menu_appslist))) / 2,
					globalY + paintRefresh.getTextSize() + refreshBitmap.getHeight(), paintRefresh);
		} else {
			canvas.drawText(
					context.getApplicationContext().getString(R.string.refresh_menu),
					x2 * 4 + globalWidth + statsWidth + bitmap.getWidth()
							+ (refreshBitmap.getWidth() - paintRefresh.measureText(context
									.getApplicationContext().getString(
											R.string.refresh_menu))) / 2,
					globalY + paintRefresh.getTextSize() + refreshBitmap.getHeight(), paintRefresh);
		}
		// Replaced on every draw so its captured positions match the latest layout. Each icon's
		// box is widened by half a gap on both sides and runs from 10 px above globalY to the
		// screen bottom. The listener returns false, so the event is not consumed.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {

				final int deviation = x2 / 2;

				if ((event.getX() >= x2 - deviation && event.getX() <= x2
						+ globalWidth + deviation)
						&& (event.getY() >= globalY - 10 && event.getY() <= screenHeight)) {
					setActualView(NETWORK_VIEW);
					repaint();
				} else if ((event.getX() >= statsX - deviation && event.getX() <= statsX
						+ statsWidth + deviation)
						&& (event.getY() >= globalY - 10 && event.getY() <= screenHeight)) 
				{

					// On API 23 and up without network history access, a dialog is shown instead
					// of switching. Yes requests phone state access first, or network history
					// access once phone state is granted; the user then taps again.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Permissions.getInstance().hasPermissionToReadNetworkHistory(context)) {

						AlertDialog.Builder builder = new AlertDialog.Builder(MobileCounter.getInstance());
						builder.setTitle(R.string.permissionTitle);
						builder.setMessage(R.string.permissionText);
						builder.setCancelable(false);

						builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

								if (!Permissions.getInstance().hasPermissionToReadPhoneStats(context))
								{
									Permissions.getInstance().addPermissionToReadPhoneState(context,MobileCounter.getInstance());
								}
								else
								{
									Permissions.getInstance().addPermissionsToReadNetworkHistory(context, MobileCounter.getInstance());
								}

							}
						});

						builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});

						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
					else
					{
						// Opening stats always shows the overview grid first.
						setActualView(STATS_VIEW);
						actualStatsPreview = -1;
						repaint();
					}
				} else if ((event.getX() >= logsX - deviation && event.getX() <= logsX
						+ logsWidth + deviation)
						&& (event.getY() >= globalY - 10 && event.getY() <= screenHeight) ) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Permissions.getInstance().hasPermissionToReadNetworkHistory(context)) {

						AlertDialog.Builder builder = new AlertDialog.Builder(MobileCounter.getInstance());
						builder.setTitle(R.string.permissionTitle);
						builder.setMessage(R.string.permissionText);
						builder.setCancelable(false);

						builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

								if (!Permissions.getInstance().hasPermissionToReadPhoneStats(context))
								{
									Permissions.getInstance().addPermissionToReadPhoneState(context,MobileCounter.getInstance());
								}
								else
								{
									Permissions.getInstance().addPermissionsToReadNetworkHistory(context, MobileCounter.getInstance());
								}

							}
						});

						builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});

						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
					else
					{
						setActualView(LOGS_VIEW);
						repaint();
					}
				} else if ((event.getX() >= settingsX - deviation && event.getX() <= settingsX
						+ settingsWidth + deviation)
						&& (event.getY() >= globalY - 10 && event.getY() <= screenHeight)) 
				{
					// Above SDK 7 the fourth icon resets the base view to mode 0 and launches the
					// app list picker with request code 2, behind the same permission dialog; on
					// older versions it triggers REFRESH when isReady allows.
					if (Build.VERSION.SDK_INT > 7 )
					{

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Permissions.getInstance().hasPermissionToReadNetworkHistory(context)) {

							AlertDialog.Builder builder = new AlertDialog.Builder(MobileCounter.getInstance());
							builder.setTitle(R.string.permissionTitle);
							builder.setMessage(R.string.permissionText);
							builder.setCancelable(false);

							builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

									if (!Permissions.getInstance().hasPermissionToReadPhoneStats(context))
									{
										Permissions.getInstance().addPermissionToReadPhoneState(context,MobileCounter.getInstance());
									}
									else
									{
										Permissions.getInstance().addPermissionsToReadNetworkHistory(context, MobileCounter.getInstance());
									}

								}
							});

							builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});

							AlertDialog alertDialog = builder.create();
							alertDialog.show();
						}
						else
						{

							RootControler.getInstance().getBaseView().setActualView(0);
							Intent openAppListIntent = new Intent(Intent.ACTION_PICK,Uri.parse("apps://sample"));
							openAppListIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							MobileCounter.getInstance().startActivityForResult(openAppListIntent, 2);
						}
					}

					else
					{
						if (isReady()) {
							setActualView(REFRESH);
							repaint();
						}
					}
				}
				else if (isStatsView()  && (event.getY() < globalY - 10 && (event.getY() > Math
						.round(itemHeight * Float.valueOf("0.9"))))) {

					// Height of one overview row. For menuHeight 591, mobileHeight 11 and space 4,
					// (591-11-24)/3 = 185, so row one ends at Y 196, row two covers 200 to 389 and
					// row three 389 to 582; X at or below (screenWidth-margin)/2, e.g. 232 for 480
					// and 15, picks the left column.
					int tmpHeight = (menuHeight - mobileHeight - getSpace() * 6) / 3;

					if (actualStatsPreview == -1) {
						if (event.getY() <= mobileHeight + tmpHeight && event.getX() <= (screenWidth - margin) / 2) {
							actualStatsPreview = PREV_STAT_01;
						} else if (event.getY() <= mobileHeight + tmpHeight
								&& event.getX() > (screenWidth - margin) / 2) {
							actualStatsPreview = PREV_STAT_02;
						} else if (event.getY() <= mobileHeight + tmpHeight * 2 + getSpace() * 2
								&& event.getY() > mobileHeight + tmpHeight + getSpace() * 2
								&& event.getX() <= (screenWidth - margin) / 2) {
							actualStatsPreview = PREV_STAT_03;
						} else if (event.getY() <= mobileHeight + tmpHeight * 2 + getSpace() * 2
								&& event.getY() > mobileHeight + tmpHeight + getSpace() * 2
								&& event.getX() > (screenWidth - margin) / 2) {
							actualStatsPreview = PREV_STAT_04;
						} else if (event.getY() <= mobileHeight + tmpHeight * 3 + getSpace() * 4
								&& event.getY() > mobileHeight + tmpHeight * 2 + getSpace() * 2
								&& event.getX() <= (screenWidth - margin) / 2) {
							actualStatsPreview = PREV_STAT_05;
						} else if (event.getY() <= mobileHeight + tmpHeight * 3 + getSpace() * 4
								&& event.getY() > mobileHeight + tmpHeight * 2 + getSpace() * 2
								&& event.getX() > (screenWidth - margin) / 2) {
							// On SDK 7 and below this cell leaves the preview unchanged at -1.
							if (Build.VERSION.SDK_INT > 7)
							{
								actualStatsPreview = PREV_STAT_06;
							}
						} else {
							actualStatsPreview = -1;
						}
					} else {
						// Any tap in the chart area while a preview is shown returns to the
						// overview grid.
						actualStatsPreview = -1;
					}
					repaint();
				}
				return false;
			}
		});
	}

	// thread-safe repaint() method
	public void repaint() {
		// The invalidate runs later on mHandler's looper, after the current callback has returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				BaseView.this.invalidate();
			}
		});
	}
}
