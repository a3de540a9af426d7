/*
 * Draws one traffic card, mobile or Wi-Fi depending on type, straight onto the supplied Canvas
 * while the object is being constructed. The constructor loads the localized labels and then calls
 * initialize, which does all the drawing in one pass. initialize reads display preferences and
 * picks one of three row layouts. It lets the lazy panel getters compute and cache each Rect and
 * bind it to its GradientDrawable, draws those backgrounds, and then draws figures from
 * DataContext and baseView, with labels, over them. Paints and gradients are built on first use
 * and kept in fields, so the first getter call fixes each panel for the component's life.
 */
package com.elreNia.gui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import com.elreNia.R;
import com.elreNia.base.Type;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import com.elreNia.MobileCounter;
import com.elreNia.RootControler;
import com.elreNia.base.CalculatedEntity;
import com.elreNia.base.DataContext;
import com.elreNia.util.MathUtils;
import com.elreNia.util.Measure;
import com.elreNia.util.PhotoUtil;
import com.elreNia.util.Preference;
import com.elreNia.util.ResolutionUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.Color;

/**
 * After construction the object exposes its panels, paints and gradients through getters. All
 * drawing happens in initialize, which is private and is called only from the constructor, so the
 * canvas shows DataContext, the preferences and baseView's speed calculators as they stood at that
 * moment.
 */
public class MobileComponent {

	public static final int COMPONENT_SPACE = 10;

	/**
	 * Supplies the context and every layout metric: screen width, margin, space, item height and
	 * height scale. It also supplies the GSM and Wi-Fi speed calculators. Panel coordinates are
	 * computed from these getters when each panel is first requested, so a later change in the
	 * metrics does not move panels this instance has already cached.
	 */
	private BaseView baseView;
	
	/**
	 * Drawing target for the whole card. initialize draws on it from inside the constructor, so
	 * the caller must pass a canvas that is ready to draw on. The panel getters also receive it,
	 * but they compute their rectangles from baseView alone.
	 */
	private Canvas canvas;

	/**
	 * Top edge of the card on the canvas, passed to every panel getter as its statusBarHeight
	 * argument. With itemHeight 100 and space 10, the four rows start at this offset plus 0, 110,
	 * 220 and 330.
	 */
	private int componentHeight;
	
	/**
	 * Decides the kind of card: the header text and icon, and which DataContext entity supplies
	 * the period figures. It also picks whether the GSM or Wi-Fi speed calculator is read, and
	 * whether roaming or tethering opens the extended layout. initialize tests isMobile first and
	 * reaches the Wi-Fi drawing branch only when isMobile is false.
	 */
	private Type type;
		
    /**
     * Header text. initialize replaces the empty default with the network label, optionally
     * followed by the operator name or SSID, before drawing it in the top panel.
     */
    private String componentName = "";

	/**
	 * Looked up once in the constructor, so a later language change appears only in a newly
	 * created component.
     * These label texts are drawn or concatenated directly during initialize, so they must be
     * assigned before it runs.
	 */
	private String TODAY, WEEK, MONTH, LAST_7_DAYS, LAST_30_DAYS, PLAN;

	/**
	 * Public, unlike the other labels, so callers outside this class can read the network names.
     * Base header texts. The operator or SSID is appended in parentheses when it is short enough.
	 */
	public String TYPE_WIFI_NAME, TYPE_MOBILE_NAME;

	/**
	 * Header row across the full width inside the margins, one item high, starting at the card
	 * offset. getMobileTopPanel rounds its top corners on mobileTopGradient.
	 */
	private Rect mobileTopPanel;

	/**
	 * Fourth row. initialize computes it on every layout, and the public getMobileBottomPanel()
	 * returns it. The hotspot rectangle has the same coordinates, so the grey footer and the
	 * hotspot box share one slot, and initialize draws only one of their backgrounds.
	 */
	private Rect mobileBottomPanel;

	/**
	 * Coloured fill of the plan bar. Its right edge comes from the elapsed transfer as a
	 * percentage of the original elapsed transfer, taken when the rect is first requested. The
	 * rect is then cached, so it stays fixed for this instance.
	 */
	private Rect progressBarPanel;
	
    /**
     * Track of the plan bar: full width, starting one space below the top of the fourth row. The
     * plan text is positioned on this rectangle.
     */
    private Rect progressBarBackgroundPanel;
	
    /**
     * Gloss strip over the track, from the track's top down to the middle of the fourth row. Its
     * gradient is drawn last of the three bar layers.
     */
    private Rect progressBarStylePanel;
	
	/**
	 * Second-row box for today's figure. getMobileTodayPanel, getMobileTodayShortPanel and
	 * getMobileTodayLeftPanel all fill this one field, so whichever runs first fixes its width,
	 * and the other two then return that same rectangle unchanged.
	 */
	private Rect mobileTodayPanel;
	
	/**
	 * Third-row left box for the week figure. getMobileWeekPanel fills it as the left half and
	 * getMobileWeekShortPanel as the left third; whichever runs first fixes it.
	 */
	private Rect mobileWeekPanel;
	
	/**
	 * Third-row month box. getMobileMonthPanel fills it as the right half and
	 * getMobileMonthShortPanel as the centre third; the first call fixes the shape.
	 */
	private Rect mobileMonthPanel;
	
	/**
	 * Right third of the third row. It holds the month figure in the mobile plan layout, where the
	 * plan box takes the centre third.
	 */
	private Rect mobileMonthRightPanel;

	/**
	 * Second-row speed box. getMobileSpeedCenterPanel makes it the centre third in the extended
	 * layout, and getMobileSpeedRightPanel makes it the right third otherwise.
	 */
	private Rect mobileSpeedPanel;

	/**
	 * Box for the plan days count. In the extended layout it is the left third, with the same
	 * coordinates as the short week box; in the plan layout it is the centre third.
	 */
	private Rect mobilePlanPanel;
	
    /**
     * Fourth-row box for Wi-Fi hotspot traffic. It is filled only when a Wi-Fi card has the KHE
     * preference set to Y and no mobile plan bar takes the row.
     */
    private Rect wirelessHotspot;
	
	/**
	 * Right third of the third row in the extended layout. It shows the roaming month figure on
	 * mobile cards and the tethering month figure on Wi-Fi cards.
	 */
	private Rect mobileRoamingTeth;

    /**
     * Right third of the second row in the extended layout. It shows today's roaming figure on
     * mobile cards and today's tethering figure on Wi-Fi cards.
     */
    private Rect mobileTodayRoamingTeth;
	
	// text
	private Paint mobileMonthData;

	/**
	 * Unit paints such as this one are grey rgb(56,56,56) and sized 14 or 10 depending on the font
	 * scale. Data paints are black at size 20 and description paints black at size 16. Each is
	 * built lazily by its getter and then reused.
	 */
	private Paint mobileMonthUnit;

	private Paint mobileWeekData;

	private Paint mobileWeekUnit;

	private Paint mobileTodayData; 

	private Paint mobileTodayUnit;

	private Paint mobileMonthDesc;

	private Paint mobileWeekDesc;
	
	private Paint mobileTodayDesc;

	/**
	 * White paint at size 22 with a black shadow. It draws the elapsed-of-original text over the
	 * plan bar.
	 */
	private Paint mobileProgressText;	

	private Paint mobileSpeedData;
	
	private Paint mobileSpeedUnit;	
	
	/**
	 * Header paint: black at size 18 with a white shadow.
	 */
	private Paint mobileTopText;

	/**
	 * Black size-16 paint with a white shadow. initialize passes it to the y helper when
	 * positioning the plan text.
	 */
	private Paint mobileBottomText;	
	
    // gradients
	private GradientDrawable mobileWeekGradient;

	/**
	 * Like most of the gradient fields, this one is created with two identical colour stops, which
	 * paints a flat fill. It receives its bounds and corner radii from the panel getter paired
	 * with it.
	 */
	private GradientDrawable mobileMonthGradient;

	private GradientDrawable mobileMonthRightGradient;

	private GradientDrawable mobileTodayGradient;

	/**
	 * Created by the private getMobileTopGradient with a flat grey of 215 in each channel.
	 * getMobileTopPanel gives it the header bounds and the rounded top corners.
	 */
	private GradientDrawable mobileTopGradient;
	
	private GradientDrawable mobileBottomGradient;
	
	/**
	 * The wifi* gradients are built by their public getters with flat fills. Those getters set no
	 * bounds, so whoever draws them must set bounds first.
	 */
	private GradientDrawable wifiWeekGradient;

	private GradientDrawable wifiMonthGradient;

	private GradientDrawable wifiTodayGradient;

	private GradientDrawable wifiTopGradient;
	
	private GradientDrawable wifiBottomGradient;
	
	private GradientDrawable mobileSpeedGradient;
	
	private GradientDrawable mobilePlanGradient;

	private GradientDrawable mobilePlanCenterGradient;
	
	/**
	 * Track behind the plan bar: a top-to-bottom blend from grey 180 to grey 100. It is drawn
	 * first of the three bar layers.
	 */
	private GradientDrawable mobileProgressBackgroundGradient;
	
	/**
	 * White gloss over the bar, made translucent by an alpha of 100 out of 255.
	 */
	private GradientDrawable mobileProgressStyleGradient;
	
	/**
	 * Fill of the plan bar. Its colour pair is chosen once, from the elapsed percentage at the
	 * moment the gradient is first built.
	 */
	private GradientDrawable mobileProgressGradient;
	
	/**
	 * White background of the hotspot box; getWirelessHotspotPanel sets its bounds.
	 */
	private GradientDrawable hotspotGradient;
	
	private GradientDrawable mobileRoamingTethGradient;
	
	private GradientDrawable mobileTodayRoamingTethGradient;

	/**
	 * The four inputs are stored first because initialize and every panel getter read baseView,
	 * canvas, type and componentHeight. The string lookups follow for the same reason. initialize
	 * comes last, so the whole card is drawn before the constructor returns.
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
		// This is the only call to initialize. Building a MobileComponent is therefore the draw
		// operation, and showing newer data takes a new instance.
		initialize();
	}


    /**
     * The steps run in a fixed order. First the header name, then the layout choice, where each
     * panel getter computes its Rect and sets its gradient's bounds before that gradient is drawn.
     * Then the footer backgrounds, and finally figures, icon, header text and labels. Backgrounds
     * come first so that text paints over them. A gradient drawn before its panel getter ran would
     * still have empty bounds and show nothing.
     */
    private void initialize() {

        // Used for the string keys KERO, KETE, KHE, KHN and SCDA and for the int key KSTT. KHN is
        // read only when the hotspot footer is drawn, and KHE is read a second time there.
        Preference preference = new Preference(baseView.getContext());

        // Header name: mobile cards use the network operator name and Wi-Fi cards the SSID. Either
        // case falls back to the bare label when the name is null, empty or longer than 10
        // characters.
        if (type.isMobile()) {

            // The telephony service, taken from the application context, supplies the operator
            // name and the phone type.
            TelephonyManager tm =
                    (TelephonyManager) baseView.getContext().getApplicationContext().
                            getSystemService(Context.TELEPHONY_SERVICE);

            final String operator = tm.getNetworkOperatorName();

            // Example: a non-CDMA phone with operator abcd, which has 4 characters, gets
            // TYPE_MOBILE_NAME plus " (ABCD)". An empty or 11-character name gives the bare label.
            // A CDMA phone fails the first test whatever its operator name and shows CDMA.
            if (operator != null && operator.length() > 0 && operator.length() <= 10 &&
                    tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
                componentName = TYPE_MOBILE_NAME + " (" + operator.toUpperCase() + ")";
            else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                componentName = "CDMA";
            } else componentName = TYPE_MOBILE_NAME;


        } else {
            // The Wi-Fi service, taken from the application context, supplies the current
            // connection's SSID.
            final WifiManager wifiManager =
                    (WifiManager) baseView.getContext().getApplicationContext().
                            getSystemService(Context.WIFI_SERVICE);

            final WifiInfo info = wifiManager.getConnectionInfo();
            final String wifiName = info.getSSID();

            // Same rule of 1 to 10 characters as for the operator. An SSID of net-home gives
            // TYPE_WIFI_NAME plus " (NET-HOME)", and a longer or empty one gives the bare label.
            if (wifiName != null && wifiName.length() > 0 && wifiName.length() <= 10)
                componentName = TYPE_WIFI_NAME + " (" + wifiName.toUpperCase() + ")";
            else componentName = TYPE_WIFI_NAME;
        }

        // Each flag is true only when the stored string equals exactly Y. A lower-case y or any
        // other stored value leaves the feature off.
        final boolean settingsRoaming = preference.readString("KERO").equals("Y");
        final boolean settingsTethering = preference.readString("KETE").equals("Y");
        // settingsHotspot decides whether a Wi-Fi card gets the hotspot box in place of the grey
        // footer.
        final boolean settingsHotspot = preference.readString("KHE").equals("Y");
        // Plan mode is on when the elapsed saved transfer is greater than 0. It enables the plan
        // box, the days count and, on mobile cards, the progress bar with its text. A value of 0
        // or below turns all of these off.
        final boolean settingsPlan = DataContext.getInstance(baseView.getContext()).
                getElapsedSavedTransfer() > 0L;

        // The header panel is computed before the layout choice and has the same rectangle in all
        // three layouts.
        final Rect topPanel = getMobileTopPanel(canvas, componentHeight);
        Rect middleLeftPanel, middleCenterPanel, middleRightLeftPanel,
                middleRightPanel, middleRightCenterPanel, planPanel, weekPanel;
        // the extended layout shows roaming / tethering boxes
        boolean extendedLayout;

        // There are three layouts. Extended applies to a mobile card with roaming or a Wi-Fi card
        // with tethering, and splits both middle rows into thirds with an extra box on the right.
        // Plan applies to a mobile card with a plan, putting thirds in the third row. Basic covers
        // the rest, with halves in the third row. Roaming is tested before the plan, so a mobile
        // card with both gets the extended layout.
        if ((type.isMobile() && settingsRoaming) || (type.isWifi() && settingsTethering)) {
            // Extended geometry with screen 720, margin 10 and space 10: the inner width of 700
            // minus two spaces is 680, and 680/3 truncates to 226. The second row is today
            // 10..236, speed 246..472 and roaming or tethering today 482..710. The right third is
            // 228 wide because it absorbs the rounding.
            middleLeftPanel = getMobileTodayLeftPanel(canvas, componentHeight);
            middleCenterPanel = getMobileSpeedCenterPanel(canvas, componentHeight);
            middleRightLeftPanel = getMobileTodayRoamingTethering(canvas, componentHeight);
            middleRightPanel = getMobileRoamingTethPanel(canvas, componentHeight);
            middleRightCenterPanel = getMobileMonthShortPanel(canvas, componentHeight);
            // The plan box and the week box get identical left-third rectangles here. The drawing
            // code fills that spot with the plan days on a mobile card that also has a plan, and
            // with the week figure otherwise.
            planPanel = getMobilePlanShortPanel(canvas, componentHeight);
            weekPanel = getMobileWeekShortPanel(canvas, componentHeight);

            // Six backgrounds are drawn here, and mobilePlanGradient is not among them. The
            // left-third plan box therefore sits on the week gradient, which covers the same
            // rectangle.
            getMobileRoamingTethGradient().draw(canvas);
            getMobileTodayRoamingTethGradient().draw(canvas);
            getMobileTodayGradient().draw(canvas);
            getMobileWeekGradient().draw(canvas);
            getMobileMonthGradient().draw(canvas);
            getMobileSpeedGradient().draw(canvas);

            extendedLayout = true;

        } else if (type.isMobile() && settingsPlan) {
            // Plan layout: the today box spans the left and centre thirds (10..472 in the
            // example), and the speed box takes the right third (482..710). The third row holds
            // week, plan and month in thirds.
            middleLeftPanel = getMobileTodayShortPanel(canvas, componentHeight);
            middleCenterPanel = getMobileSpeedRightPanel(canvas, componentHeight);
            weekPanel = getMobileWeekShortPanel(canvas, componentHeight);
            planPanel = getMobilePlanCenterShortPanel(canvas, componentHeight);
            middleRightCenterPanel = getMobileMonthRightShortPanel(canvas, componentHeight);

            getMobileTodayGradient().draw(canvas);
            getMobileWeekGradient().draw(canvas);
            // The centre and right-third backgrounds here are separate gradient objects from the
            // month gradient. getMobilePlanCenterShortPanel and getMobileMonthRightShortPanel each
            // bind their own.
            getMobilePlanCenterGradient().draw(canvas);
            getMobileRightMonthGradient().draw(canvas);
            getMobileSpeedGradient().draw(canvas);

            // No roaming boxes exist in this layout, so both stay null. The drawing code reaches
            // them only for mobile roaming or Wi-Fi tethering, and neither can lead into this
            // branch.
            middleRightPanel = middleRightLeftPanel = null;
            extendedLayout = false;
        } else {
            // Basic layout: the second row is the same as in the plan layout, and the third row is
            // split into halves. With screen 720 and space 10, the week box runs 10..355 and the
            // month box 365..710. That leaves one space between (720-10)/2 and (720+10)/2.
            middleLeftPanel = getMobileTodayShortPanel(canvas, componentHeight);
            middleCenterPanel = getMobileSpeedRightPanel(canvas, componentHeight);
            middleRightCenterPanel = getMobileMonthPanel(canvas, componentHeight);
            weekPanel = getMobileWeekPanel(canvas, componentHeight);

            getMobileTodayGradient().draw(canvas);
            getMobileWeekGradient().draw(canvas);
            getMobileMonthGradient().draw(canvas);
            getMobileSpeedGradient().draw(canvas);

            extendedLayout = false;
            // Every later use of these three sits behind a test that cannot be true in this
            // branch, such as mobile roaming, Wi-Fi tethering or a mobile plan.
            planPanel = null;
            middleRightLeftPanel = null;
            middleRightPanel = null;
        }

        // Computed on every path, so the public getMobileBottomPanel() has a value after
        // construction. Its gradient is drawn only when neither the plan bar nor the hotspot box
        // takes the fourth row.
        final Rect bottomPanel = getMobileBottomPanel(canvas, componentHeight);

        // This runs even without a plan. It also creates mobileProgressGradient, whose colour band
        // is fixed from the traffic at this moment for the rest of the component's life.
        getMobileProgressBarPanel(canvas, componentHeight);
        // Kept in a local because the plan text is positioned on this track.
        final Rect progressBackgroundBarPanel =
                getMobileProgressBackgroundBarPanel(canvas, componentHeight);
        getMobileProgressStylePanel(canvas, componentHeight);

        // The header background is drawn after the middle boxes. The order does not matter here
        // because the header row does not overlap them.
        getMobileTopGradient().draw(canvas);
        Rect hotspotRect = null;
        // The fourth row gets one of three contents: the plan bar on a mobile card with a plan,
        // the hotspot box on a Wi-Fi card with KHE set to Y, or otherwise the grey footer.
        if (type.isMobile() && settingsPlan) {
            // Three layers in paint order: the dark track, then the coloured fill on top of it,
            // then the translucent gloss over its upper part. Reversing the first two would cover
            // the fill with the track.
            getMobileProgressBackgroundGradient().draw(canvas);
            getMobileProgressGradient().draw(canvas);
            getMobileProgressStyleGradient().draw(canvas);

        } else if (settingsHotspot && type.isWifi()) {
            // hotspotRect stays null on every other path. The hotspot drawing at the end runs
            // under the same Wi-Fi type test and the same KHE key.
            hotspotRect = getWirelessHotspotPanel(canvas, componentHeight);
            getHotspotGradient().draw(canvas);
        } else {
            // Grey footer with rounded bottom corners, closing the card below the third row.
            getMobileBottomGradient().draw(canvas);
        }


        // Shared helper for all text positions below. Each drawText call asks it for an x and a y
        // from the panel, usually together with the paint, the text, the margin or the space.
        Measure measure = Measure.getInstance();

        // SCDA chooses between the calendar figures and the last-week and last-month figures, but
        // only when KSTT is negative.
        String settingsDoubleData = preference.readString("SCDA");
        // KSTT selects the period mode. 0 gives the last-week and last-month figures, 1 the
        // calendar week and month, and 2 the account-period week and month. A negative value
        // defers to SCDA. Values above 2 skip the middle-row figures and labels.
        int settingsDefaultData = preference.readInt("KSTT");

        Bitmap image;

        // The two type branches differ in the icon, the DataContext entity, the speed calculator,
        // and roaming versus tethering. Only the mobile branch draws plan days.
        if (type.isMobile()) {

            // Decoded from the application resources on each construction.
            Bitmap mobileImage = BitmapFactory.decodeResource(baseView.getContext().
                    getApplicationContext().getResources(),
                    R.drawable.mobile2);

            // Tablets keep the icon at its own size. Other devices shrink each side by the pixel
            // distance for 1.0, so a 48-pixel icon with a 3-pixel distance becomes 45 by 45.
            if (ResolutionUtils.isTablet(baseView.getContext())) {
                image = PhotoUtil.resizeImage(mobileImage, mobileImage.getWidth(),
                        mobileImage.getHeight());
            } else
                image = PhotoUtil.resizeImage(mobileImage, mobileImage.getWidth() -
                                ResolutionUtils.getCalculatedPixelsDistance(1.0F, baseView.getContext()),
                        mobileImage.getHeight() - ResolutionUtils.getCalculatedPixelsDistance
                                (1.0F, baseView.getContext()));

            // A negative KSTT skips the switch and uses SCDA. The values 0, 1 and 2 pick the
            // period figures, and any higher value falls through to the empty default.
            if (settingsDefaultData >= 0) {
                switch (settingsDefaultData) {
                    case 0:
                        // In the basic and plan layouts, today's figure is placed with the central
                        // x and y helpers in its two-thirds-wide box. The extended layout's left
                        // third uses the right x and down y helpers instead.
                        if (!extendedLayout) {
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getDayTraffic()).getValue(),
                                    measure.getXCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getDayTraffic()).getValue()),
                                    measure.getYCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas)),
                                    getMobileTodayData(topPanel, canvas));
                        } else {
                            // getXRightPosTxt is given the week data paint, while the text is
                            // drawn with the today data paint. Both are black, size 20 and pass
                            // through the same font reload, so any width taken from one applies to
                            // the other. Changing the size of just one of them would shift this
                            // figure.
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getDayTraffic()).getValue(),
                                    measure.getXRightPosTxt(middleLeftPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getDayTraffic()).getValue(),
                                            getMobileWeekData(middleLeftPanel, canvas)),
                                    measure.getYDownTxt(middleLeftPanel, getMobileTodayData(middleLeftPanel, canvas),
                                            baseView.getSpace()),
                                    getMobileTodayData(middleLeftPanel, canvas));
                        }
                        // In every layout the unit uses the left x and the down y helpers of the
                        // today box, with the grey unit paint.
                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getMobileEntity()
                                .getDayTraffic()).getUnit().getName(),
                                measure.getXLeftPosTxt(middleLeftPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleLeftPanel, getMobileTodayUnit(middleLeftPanel, canvas),
                                        baseView.getSpace()),
                                getMobileTodayUnit(middleLeftPanel, canvas));

                        // Speed comes from baseView's GSM calculator, not from DataContext. Its y
                        // offset is 1.3 times the height scale, so 20 gives 26, a larger offset
                        // than the plain height scale the labels use.
                        canvas.drawText(baseView.getGsmCalc().getValue(), measure.getXCentralPosTxt(middleCenterPanel,
                                getMobileSpeedData(middleCenterPanel, canvas), baseView.getGsmCalc().getValue()),
                                measure.getYComponentTopPosTxt(middleCenterPanel, baseView.getHeightScale() +
                                        (baseView.getHeightScale() * 30.0F / 100.0F)),
                                getMobileSpeedData(middleCenterPanel, canvas));

                        // Speed unit, placed with the left x and down y helpers of the speed box.
                        canvas.drawText(baseView.getGsmCalc().getUnit().getName(),
                                measure.getXLeftPosTxt(middleCenterPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleCenterPanel, getMobileSpeedUnit(middleCenterPanel, canvas),
                                        baseView.getSpace()), getMobileSpeedUnit(middleCenterPanel, canvas));

                        // Plan days go into the plan box, which exists in the extended and plan
                        // layouts. A mobile card with a plan always gets one of those two layouts.
                        if (settingsPlan) {

                            // date1 is the parsed date DataContext holds for the elapsed transfer,
                            // and the remaining-days count below is computed from it.
                            Date date1 = DataContext.getInstance(baseView.getContext()).
                                    getMobileParsedDateElapsedTransfer();
                            Date date2 = new Date();
                            // Remaining plan days: the elapsed-transfer date plus one day
                            // (86,400,000 ms, small enough for int arithmetic) minus now. The
                            // division rounds down and one is then added. A date 3 days 5 hours
                            // ahead gives 4 days 5 hours, then 4, then 5. A date 6 hours ago gives
                            // 18 hours, then 0, then 1. A date 30 hours ago gives -6 hours, then
                            // -1, then 0.
                            long timeDifference = (date1.getTime() + 1000 * 60 * 60 * 24) - date2.getTime();
                            int days = (int) Math.floor(timeDifference / (double) (1000 * 60 * 60 * 24));
                            days++;

                            // The count drops below zero once the date is more than 48 hours in
                            // the past. For example, 3 days ago gives a difference of -48 hours,
                            // then -2, then -1, and the clamp shows it as 0.
                            if (days < 0) days = 0;

                            // The x for the count is taken from the same week data paint that
                            // draws it. The notification_days string is then drawn with the unit
                            // paint in the same box.
                            canvas.drawText(String.valueOf(days), measure.getXRightPosTxt(planPanel,
                                    baseView.getMargin(), String.valueOf(days), getMobileWeekData(planPanel, canvas)),
                                    measure.getYDownTxt(planPanel, getMobileWeekData(planPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(planPanel, canvas));

                            canvas.drawText(baseView.getContext().getApplicationContext().
                                            getString(R.string.notification_days),
                                    measure.getXLeftPosTxt(planPanel, baseView.getMargin()),
                                    measure.getYDownTxt(planPanel, getMobileWeekUnit(planPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(planPanel, canvas));
                        }

                        // This is equivalent to !(settingsPlan && settingsRoaming). With the plan
                        // off, the week figure is drawn. With the plan on and roaming off, it is
                        // drawn in the plan layout's left third. With both on, it is skipped,
                        // because the plan box has the same left-third rectangle as the week box
                        // in the extended layout.
                        if ((settingsPlan && !settingsRoaming) || !settingsPlan) {

                            // Last-week figure. The x measurement passes middleRightCenterPanel,
                            // but the paint getters ignore their rectangle argument and return the
                            // one cached week paint. Measuring and drawing therefore use the same
                            // Paint.
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getLastWeekTransfer()).getValue(),
                                    measure.getXRightPosTxt(weekPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getLastWeekTransfer()).getValue(),
                                            getMobileWeekData(middleRightCenterPanel, canvas)),
                                    measure.getYDownTxt(weekPanel, getMobileWeekData(weekPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(weekPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getLastWeekTransfer()).getUnit().getName(),
                                    measure.getXLeftPosTxt(weekPanel, baseView.getMargin()),
                                    measure.getYDownTxt(weekPanel, getMobileWeekUnit(weekPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(weekPanel, canvas));
                        }

                        // Roaming on a mobile card always selects the extended layout, so both
                        // roaming boxes exist here.
                        if (settingsRoaming) {

                            // Today's roaming traffic goes into the right third of the second row,
                            // with the week data paint.
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getRoamingToday()).getValue(),
                                    measure.getXRightPosTxt(middleRightLeftPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getRoamingToday()).getValue(),
                                            getMobileWeekData(middleRightCenterPanel, canvas)),
                                    measure.getYDownTxt(middleRightLeftPanel, getMobileWeekData(middleRightLeftPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(middleRightLeftPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getRoamingToday()).getUnit().getName(),
                                    measure.getXLeftPosTxt(middleRightLeftPanel, baseView.getMargin()),
                                    measure.getYDownTxt(middleRightLeftPanel, getMobileWeekUnit(middleRightLeftPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(middleRightLeftPanel, canvas));

                            // Roaming over the last 30 days goes into the right third of the third
                            // row, matching the "R - " plus LAST_30_DAYS label drawn later.
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getRoamingLast30()).getValue(),
                                    measure.getXRightPosTxt(middleRightPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getRoamingLast30()).getValue(),
                                            getMobileWeekData(middleRightPanel, canvas)),
                                    measure.getYDownTxt(middleRightPanel, getMobileWeekData(middleRightPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(middleRightPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getRoamingLast30()).getUnit().getName(),
                                    measure.getXLeftPosTxt(middleRightPanel, baseView.getMargin()),
                                    measure.getYDownTxt(middleRightPanel, getMobileWeekUnit(middleRightPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(middleRightPanel, canvas));
                        }

                        // The month figure uses the month data paint for both measuring and
                        // drawing. It lands in whichever month box the layout chose: the right
                        // half, the centre third or the right third.
                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getMobileEntity()
                                .getLastMonthTransfer()).getValue(),
                                measure.getXRightPosTxt(middleRightCenterPanel, baseView.getMargin(),
                                        MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                .getLastMonthTransfer()).getValue(),
                                        getMobilemMonthData(middleRightCenterPanel, canvas)),
                                measure.getYDownTxt(middleRightCenterPanel, getMobilemMonthData(middleRightCenterPanel, canvas),
                                        baseView.getSpace()), getMobilemMonthData(middleRightCenterPanel, canvas));

                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getMobileEntity()
                                .getLastMonthTransfer()).getUnit().getName(),
                                measure.getXLeftPosTxt(middleRightCenterPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleRightCenterPanel, getMobileMonthUnit(middleRightCenterPanel, canvas),
                                        baseView.getSpace()), getMobileMonthUnit(middleRightCenterPanel, canvas));
                        break;
                    // Calendar mode uses the same boxes as case 0. The week and month figures come
                    // from the calendar week and month, and roaming from the calendar month.
                    case 1:
                        if (!extendedLayout) {
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getDayTraffic()).getValue(),
                                    measure.getXCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getDayTraffic()).getValue()),
                                    measure.getYCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas)),
                                    getMobileTodayData(topPanel, canvas));
                        } else {
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getDayTraffic()).getValue(),
                                    measure.getXRightPosTxt(middleLeftPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getDayTraffic()).getValue(),
                                            getMobileWeekData(middleLeftPanel, canvas)),
                                    measure.getYDownTxt(middleLeftPanel, getMobileTodayData(middleLeftPanel, canvas),
                                            baseView.getSpace()),
                                    getMobileTodayData(middleLeftPanel, canvas));
                        }
                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getMobileEntity()
                                .getDayTraffic()).getUnit().getName(),
                                measure.getXLeftPosTxt(middleLeftPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleLeftPanel, getMobileTodayUnit(middleLeftPanel, canvas),
                                        baseView.getSpace()),
                                getMobileTodayUnit(middleLeftPanel, canvas));

                        canvas.drawText(baseView.getGsmCalc().getValue(), measure.getXCentralPosTxt(middleCenterPanel,
                                getMobileSpeedData(middleCenterPanel, canvas), baseView.getGsmCalc().getValue()),
                                measure.getYComponentTopPosTxt(middleCenterPanel, baseView.getHeightScale() +
                                        (baseView.getHeightScale() * 30.0F / 100.0F)),
                                getMobileSpeedData(middleCenterPanel, canvas));

                        canvas.drawText(baseView.getGsmCalc().getUnit().getName(),
                                measure.getXLeftPosTxt(middleCenterPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleCenterPanel, getMobileSpeedUnit(middleCenterPanel, canvas),
                                        baseView.getSpace()), getMobileSpeedUnit(middleCenterPanel, canvas));

                        // Same plan-days block as in case 0; the count does not depend on the
                        // period mode.
                        if (settingsPlan) {

                            Date date1 = DataContext.getInstance(baseView.getContext()).
                                    getMobileParsedDateElapsedTransfer();
                            Date date2 = new Date();
                            // Same remaining-days rule as in the rolling mode: the date plus one
                            // day minus now, rounded down, plus one, and never below 0.
                            long timeDifference = (date1.getTime() + 1000 * 60 * 60 * 24) - date2.getTime();
                            int days = (int) Math.floor(timeDifference / (double) (1000 * 60 * 60 * 24));
                            days++;

                            if (days < 0) days = 0;

                            canvas.drawText(String.valueOf(days), measure.getXRightPosTxt(planPanel,
                                    baseView.getMargin(), String.valueOf(days), getMobileWeekData(planPanel, canvas)),
                                    measure.getYDownTxt(planPanel, getMobileWeekData(planPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(planPanel, canvas));

                            canvas.drawText(baseView.getContext().getApplicationContext().
                                            getString(R.string.notification_days),
                                    measure.getXLeftPosTxt(planPanel, baseView.getMargin()),
                                    measure.getYDownTxt(planPanel, getMobileWeekUnit(planPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(planPanel, canvas));
                        }

                        // Same rule as in case 0: the week figure gives way to the plan box only
                        // when the plan and roaming are both on.
                        if ((settingsPlan && !settingsRoaming) || !settingsPlan) {

                            // Calendar-week figure, placed with the right x and down y helpers of
                            // the week box.
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getCalendarWeekTransfer()).getValue(),
                                    measure.getXRightPosTxt(weekPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getCalendarWeekTransfer()).getValue(),
                                            getMobileWeekData(middleRightCenterPanel, canvas)),
                                    measure.getYDownTxt(weekPanel, getMobileWeekData(weekPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(weekPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getCalendarWeekTransfer()).getUnit().getName(),
                                    measure.getXLeftPosTxt(weekPanel, baseView.getMargin()),
                                    measure.getYDownTxt(weekPanel, getMobileWeekUnit(weekPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(weekPanel, canvas));
                        }

                        if (settingsRoaming) {

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getRoamingToday()).getValue(),
                                    measure.getXRightPosTxt(middleRightLeftPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getRoamingToday()).getValue(),
                                            getMobileWeekData(middleRightCenterPanel, canvas)),
                                    measure.getYDownTxt(middleRightLeftPanel, getMobileWeekData(middleRightLeftPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(middleRightLeftPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getRoamingToday()).getUnit().getName(),
                                    measure.getXLeftPosTxt(middleRightLeftPanel, baseView.getMargin()),
                                    measure.getYDownTxt(middleRightLeftPanel, getMobileWeekUnit(middleRightLeftPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(middleRightLeftPanel, canvas));

                            // Roaming total for the calendar month in the third-row right third.
                            // It is labelled "R - " plus MONTH in the label code.
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getRoamingCalendarMonth()).getValue(),
                                    measure.getXRightPosTxt(middleRightPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getRoamingCalendarMonth()).getValue(),
                                            getMobileWeekData(middleRightPanel, canvas)),
                                    measure.getYDownTxt(middleRightPanel, getMobileWeekData(middleRightPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(middleRightPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getRoamingCalendarMonth()).getUnit().getName(),
                                    measure.getXLeftPosTxt(middleRightPanel, baseView.getMargin()),
                                    measure.getYDownTxt(middleRightPanel, getMobileWeekUnit(middleRightPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(middleRightPanel, canvas));
                        }

                        // Calendar-month figure in the month box, labelled MONTH in the label
                        // code.
                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getMobileEntity()
                                .getCalendarMonthTransfer()).getValue(),
                                measure.getXRightPosTxt(middleRightCenterPanel, baseView.getMargin(),
                                        MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                .getCalendarMonthTransfer()).getValue(),
                                        getMobilemMonthData(middleRightCenterPanel, canvas)),
                                measure.getYDownTxt(middleRightCenterPanel, getMobilemMonthData(middleRightCenterPanel, canvas),
                                        baseView.getSpace()), getMobilemMonthData(middleRightCenterPanel, canvas));

                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getMobileEntity()
                                .getCalendarMonthTransfer()).getUnit().getName(),
                                measure.getXLeftPosTxt(middleRightCenterPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleRightCenterPanel, getMobileMonthUnit(middleRightCenterPanel, canvas),
                                        baseView.getSpace()), getMobileMonthUnit(middleRightCenterPanel, canvas));
                        break;
                    // Account-period mode: the week, month and roaming figures come from the
                    // account period. The month labels later show the period's start date.
                    case 2:
                        if (!extendedLayout) {
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getDayTraffic()).getValue(),
                                    measure.getXCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getDayTraffic()).getValue()),
                                    measure.getYCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas)),
                                    getMobileTodayData(topPanel, canvas));
                        } else {
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getDayTraffic()).getValue(),
                                    measure.getXRightPosTxt(middleLeftPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getDayTraffic()).getValue(),
                                            getMobileWeekData(middleLeftPanel, canvas)),
                                    measure.getYDownTxt(middleLeftPanel, getMobileTodayData(middleLeftPanel, canvas),
                                            baseView.getSpace()),
                                    getMobileTodayData(middleLeftPanel, canvas));
                        }
                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getMobileEntity()
                                .getDayTraffic()).getUnit().getName(),
                                measure.getXLeftPosTxt(middleLeftPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleLeftPanel, getMobileTodayUnit(middleLeftPanel, canvas),
                                        baseView.getSpace()),
                                getMobileTodayUnit(middleLeftPanel, canvas));

                        canvas.drawText(baseView.getGsmCalc().getValue(), measure.getXCentralPosTxt(middleCenterPanel,
                                getMobileSpeedData(middleCenterPanel, canvas), baseView.getGsmCalc().getValue()),
                                measure.getYComponentTopPosTxt(middleCenterPanel, baseView.getHeightScale() +
                                        (baseView.getHeightScale() * 30.0F / 100.0F)),
                                getMobileSpeedData(middleCenterPanel, canvas));

                        canvas.drawText(baseView.getGsmCalc().getUnit().getName(),
                                measure.getXLeftPosTxt(middleCenterPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleCenterPanel, getMobileSpeedUnit(middleCenterPanel, canvas),
                                        baseView.getSpace()), getMobileSpeedUnit(middleCenterPanel, canvas));

                        if (settingsPlan) {

                            Date date1 = DataContext.getInstance(baseView.getContext()).
                                    getMobileParsedDateElapsedTransfer();
                            Date date2 = new Date();
                            // Same formula as above. Another case: a date equal to now gives a
                            // difference of exactly one day, which is 1.0 after the division, so
                            // the box shows 2.
                            long timeDifference = (date1.getTime() + 1000 * 60 * 60 * 24) - date2.getTime();
                            int days = (int) Math.floor(timeDifference / (double) (1000 * 60 * 60 * 24));
                            days++;

                            if (days < 0) days = 0;

                            canvas.drawText(String.valueOf(days), measure.getXRightPosTxt(planPanel,
                                    baseView.getMargin(), String.valueOf(days), getMobileWeekData(planPanel, canvas)),
                                    measure.getYDownTxt(planPanel, getMobileWeekData(planPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(planPanel, canvas));

                            canvas.drawText(baseView.getContext().getApplicationContext().
                                            getString(R.string.notification_days),
                                    measure.getXLeftPosTxt(planPanel, baseView.getMargin()),
                                    measure.getYDownTxt(planPanel, getMobileWeekUnit(planPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(planPanel, canvas));
                        }

                        if ((settingsPlan && !settingsRoaming) || !settingsPlan) {

                            // Account-period week figure. In this mode the label code still draws
                            // LAST_7_DAYS over this box.
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getAccountPeriodWeek()).getValue(),
                                    measure.getXRightPosTxt(weekPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getAccountPeriodWeek()).getValue(),
                                            getMobileWeekData(middleRightCenterPanel, canvas)),
                                    measure.getYDownTxt(weekPanel, getMobileWeekData(weekPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(weekPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getAccountPeriodWeek()).getUnit().getName(),
                                    measure.getXLeftPosTxt(weekPanel, baseView.getMargin()),
                                    measure.getYDownTxt(weekPanel, getMobileWeekUnit(weekPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(weekPanel, canvas));
                        }

                        if (settingsRoaming) {

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getRoamingToday()).getValue(),
                                    measure.getXRightPosTxt(middleRightLeftPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getRoamingToday()).getValue(),
                                            getMobileWeekData(middleRightCenterPanel, canvas)),
                                    measure.getYDownTxt(middleRightLeftPanel, getMobileWeekData(middleRightLeftPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(middleRightLeftPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getRoamingToday()).getUnit().getName(),
                                    measure.getXLeftPosTxt(middleRightLeftPanel, baseView.getMargin()),
                                    measure.getYDownTxt(middleRightLeftPanel, getMobileWeekUnit(middleRightLeftPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(middleRightLeftPanel, canvas));

                            // Roaming for the account-period month, labelled "R - " plus the
                            // trimmed start date.
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getRoamingPeriodMonth()).getValue(),
                                    measure.getXRightPosTxt(middleRightPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getRoamingPeriodMonth()).getValue(),
                                            getMobileWeekData(middleRightPanel, canvas)),
                                    measure.getYDownTxt(middleRightPanel, getMobileWeekData(middleRightPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(middleRightPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getRoamingPeriodMonth()).getUnit().getName(),
                                    measure.getXLeftPosTxt(middleRightPanel, baseView.getMargin()),
                                    measure.getYDownTxt(middleRightPanel, getMobileWeekUnit(middleRightPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(middleRightPanel, canvas));
                        }

                        // Account-period month figure. It is labelled with the m_date_period_since
                        // string and the trimmed start date.
                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getMobileEntity()
                                .getAccountPeriodMonth()).getValue(),
                                measure.getXRightPosTxt(middleRightCenterPanel, baseView.getMargin(),
                                        MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                .getAccountPeriodMonth()).getValue(),
                                        getMobilemMonthData(middleRightCenterPanel, canvas)),
                                measure.getYDownTxt(middleRightCenterPanel, getMobilemMonthData(middleRightCenterPanel, canvas),
                                        baseView.getSpace()), getMobilemMonthData(middleRightCenterPanel, canvas));

                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getMobileEntity()
                                .getAccountPeriodMonth()).getUnit().getName(),
                                measure.getXLeftPosTxt(middleRightCenterPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleRightCenterPanel, getMobileMonthUnit(middleRightCenterPanel, canvas),
                                        baseView.getSpace()), getMobileMonthUnit(middleRightCenterPanel, canvas));
                        break;
                    // A KSTT above 2 draws no middle-row figures for mobile cards. The header,
                    // icon, today label and footer content are still drawn after the switch.
                    default:
                        break;
                }
            } else {
                // Negative KSTT: SCDA equal to Y gives the calendar figures, and any other value
                // gives the last-week and last-month figures. This path draws no roaming figures.
                // It always uses the central helpers for today's figure, whatever the layout.
                if (settingsDoubleData.compareTo("Y") == 0) {

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                            .getDayTraffic()).getValue(),
                            measure.getXCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas),
                                    MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                                            .getDayTraffic()).getValue()),
                            measure.getYCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas)),
                            getMobileTodayData(topPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                            .getDayTraffic()).getUnit().getName(),
                            measure.getXLeftPosTxt(middleLeftPanel, baseView.getMargin()),
                            measure.getYDownTxt(middleLeftPanel, getMobileTodayUnit(middleLeftPanel, canvas),
                                    baseView.getSpace()),
                            getMobileTodayUnit(middleLeftPanel, canvas));

                    // Same plan-and-roaming rule for the week box as in the switch cases.
                    if ((settingsPlan && !settingsRoaming) || !settingsPlan) {
                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                            .getCalendarWeekTransfer()).getValue(),
                            measure.getXRightPosTxt(weekPanel, baseView.getMargin(),
                                    MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                                            .getCalendarWeekTransfer()).getValue(),
                                    getMobileWeekData(middleRightCenterPanel, canvas)),
                            measure.getYDownTxt(weekPanel, getMobileWeekData(weekPanel, canvas), baseView.getSpace()),
                            getMobileWeekData(weekPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                            .getCalendarWeekTransfer()).getUnit().getName(),
                            measure.getXLeftPosTxt(weekPanel, baseView.getMargin()),
                            measure.getYDownTxt(weekPanel, getMobileWeekUnit(weekPanel, canvas), baseView.getSpace()),
                            getMobileWeekUnit(weekPanel, canvas));
                    }

                    // Calendar-month figure, labelled MONTH by the SCDA branch of the label code.
                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                            .getCalendarMonthTransfer()).getValue(),
                            measure.getXRightPosTxt(middleRightCenterPanel, baseView.getMargin(),
                                    MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                                            .getCalendarMonthTransfer()).getValue(),
                                    getMobilemMonthData(middleRightCenterPanel, canvas)),
                            measure.getYDownTxt(middleRightCenterPanel, getMobilemMonthData(middleRightCenterPanel, canvas),
                                    baseView.getSpace()), getMobilemMonthData(middleRightCenterPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                            .getCalendarMonthTransfer()).getUnit().getName(),
                            measure.getXLeftPosTxt(middleRightCenterPanel, baseView.getMargin()),
                            measure.getYDownTxt(middleRightCenterPanel, getMobileMonthUnit(middleRightCenterPanel, canvas),
                                    baseView.getSpace()), getMobileMonthUnit(middleRightCenterPanel, canvas));
                } else {

                    // Today's figure and unit are placed exactly as in the calendar branch above;
                    // only the week and month sources differ.
                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                            .getDayTraffic()).getValue(),
                            measure.getXCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas),
                                    MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                                            .getDayTraffic()).getValue()),
                            measure.getYCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas)),
                            getMobileTodayData(topPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                            .getDayTraffic()).getUnit().getName(),
                            measure.getXLeftPosTxt(middleLeftPanel, baseView.getMargin()),
                            measure.getYDownTxt(middleLeftPanel, getMobileTodayUnit(middleLeftPanel, canvas),
                                    baseView.getSpace()),
                            getMobileTodayUnit(middleLeftPanel, canvas));

                    if ((settingsPlan && !settingsRoaming) || !settingsPlan) {
                    // Last-week figure, skipped under the same plan-and-roaming rule.
                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                            .getLastWeekTransfer()).getValue(),
                            measure.getXRightPosTxt(weekPanel, baseView.getMargin(),
                                    MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                                            .getLastWeekTransfer()).getValue(),
                                    getMobileWeekData(middleRightCenterPanel, canvas)),
                            measure.getYDownTxt(weekPanel, getMobileWeekData(weekPanel, canvas), baseView.getSpace()),
                            getMobileWeekData(weekPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                            .getLastWeekTransfer()).getUnit().getName(),
                            measure.getXLeftPosTxt(weekPanel, baseView.getMargin()),
                            measure.getYDownTxt(weekPanel, getMobileWeekUnit(weekPanel, canvas), baseView.getSpace()),
                            getMobileWeekUnit(weekPanel, canvas));
                    }

                    // Last-month figure, labelled LAST_30_DAYS in the label code.
                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                            .getLastMonthTransfer()).getValue(),
                            measure.getXRightPosTxt(middleRightCenterPanel, baseView.getMargin(),
                                    MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                                            .getLastMonthTransfer()).getValue(),
                                    getMobilemMonthData(middleRightCenterPanel, canvas)),
                            measure.getYDownTxt(middleRightCenterPanel, getMobilemMonthData(middleRightCenterPanel, canvas),
                                    baseView.getSpace()), getMobilemMonthData(middleRightCenterPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getMobileEntity()
                            .getLastMonthTransfer()).getUnit().getName(),
                            measure.getXLeftPosTxt(middleRightCenterPanel, baseView.getMargin()),
                            measure.getYDownTxt(middleRightCenterPanel, getMobileMonthUnit(middleRightCenterPanel, canvas),
                                    baseView.getSpace()), getMobileMonthUnit(middleRightCenterPanel, canvas));
                }

                // The speed figure and its unit are the same for both SCDA branches, so they are
                // drawn once after the if-else.
                canvas.drawText(baseView.getGsmCalc().getValue(), measure.getXCentralPosTxt(middleCenterPanel,
                        getMobileSpeedData(middleCenterPanel, canvas), baseView.getGsmCalc().getValue()),
                        measure.getYComponentTopPosTxt(middleCenterPanel, baseView.getHeightScale() +
                                (baseView.getHeightScale() * 30.0F / 100.0F)),
                        getMobileSpeedData(middleCenterPanel, canvas));

                canvas.drawText(baseView.getGsmCalc().getUnit().getName(),
                        measure.getXLeftPosTxt(middleCenterPanel, baseView.getMargin()),
                        measure.getYDownTxt(middleCenterPanel, getMobileSpeedUnit(middleCenterPanel, canvas),
                                baseView.getSpace()), getMobileSpeedUnit(middleCenterPanel, canvas));

                if (settingsPlan) {

                    Date date1 = DataContext.getInstance(baseView.getContext()).
                            getMobileParsedDateElapsedTransfer();
                    Date date2 = new Date();
                    // Same remaining-days rule as in the switch cases: division rounded down, plus
                    // one, floored at 0.
                    long timeDifference = (date1.getTime() + 1000 * 60 * 60 * 24) - date2.getTime();
                    int days = (int) Math.floor(timeDifference / (double) (1000 * 60 * 60 * 24));
                    days++;

                    if (days < 0) days = 0;

                    canvas.drawText(String.valueOf(days), measure.getXRightPosTxt(planPanel,
                            baseView.getMargin(), String.valueOf(days), getMobileWeekData(planPanel, canvas)),
                            measure.getYDownTxt(planPanel, getMobileWeekData(planPanel, canvas),
                                    baseView.getSpace()), getMobileWeekData(planPanel, canvas));

                    canvas.drawText(baseView.getContext().getApplicationContext().
                                    getString(R.string.notification_days),
                            measure.getXLeftPosTxt(planPanel, baseView.getMargin()),
                            measure.getYDownTxt(planPanel, getMobileWeekUnit(planPanel, canvas),
                                    baseView.getSpace()), getMobileWeekUnit(planPanel, canvas));
                }
            }

        } else if (type.isWifi()) {

            // The Wi-Fi branch follows the mobile structure. Figures come from the wireless
            // entity, speed from the Wi-Fi calculator, and tethering takes the place of roaming.
            // There is no plan block.
            Bitmap wifiImage = BitmapFactory.decodeResource(baseView.getContext().getApplicationContext().
                    getResources(), R.drawable.wireless);

            // The icon is resized by the same tablet rule as the mobile icon.
            if (ResolutionUtils.isTablet(baseView.getContext())) {
                image = PhotoUtil.resizeImage(wifiImage, wifiImage.getWidth(),
                        wifiImage.getHeight());
            } else
                image = PhotoUtil.resizeImage(wifiImage, wifiImage.getWidth() -
                                ResolutionUtils.getCalculatedPixelsDistance(1.0F, baseView.getContext()),
                        wifiImage.getHeight() - ResolutionUtils.getCalculatedPixelsDistance
                                (1.0F, baseView.getContext()));

            // Same KSTT dispatch as for mobile cards; a negative value goes to the SCDA branch
            // below.
            if (settingsDefaultData >= 0) {
                switch (settingsDefaultData) {
                    case 0:
                        if (!extendedLayout) {
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                    .getDayTraffic()).getValue(),
                                    measure.getXCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                                    .getDayTraffic()).getValue()),
                                    measure.getYCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas)),
                                    getMobileTodayData(topPanel, canvas));
                        } else {
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                    .getDayTraffic()).getValue(),
                                    measure.getXRightPosTxt(middleLeftPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                                    .getDayTraffic()).getValue(),
                                            getMobileWeekData(middleLeftPanel, canvas)),
                                    measure.getYDownTxt(middleLeftPanel, getMobileTodayData(middleLeftPanel, canvas),
                                            baseView.getSpace()),
                                    getMobileTodayData(middleLeftPanel, canvas));
                        }
                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getDayTraffic()).getUnit().getName(),
                                measure.getXLeftPosTxt(middleLeftPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleLeftPanel, getMobileTodayUnit(middleLeftPanel, canvas),
                                        baseView.getSpace()),
                                getMobileTodayUnit(middleLeftPanel, canvas));

                        // Wi-Fi speed from baseView's Wi-Fi calculator, with the same 1.3-times
                        // height-scale offset as the mobile speed.
                        canvas.drawText(baseView.getWifiCalc().getValue(), measure.getXCentralPosTxt(middleCenterPanel,
                                getMobileSpeedData(middleCenterPanel, canvas), baseView.getWifiCalc().getValue()),
                                measure.getYComponentTopPosTxt(middleCenterPanel, baseView.getHeightScale() +
                                        (baseView.getHeightScale() * 30.0F / 100.0F)),
                                getMobileSpeedData(middleCenterPanel, canvas));

                        canvas.drawText(baseView.getWifiCalc().getUnit().getName(),
                                measure.getXLeftPosTxt(middleCenterPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleCenterPanel, getMobileSpeedUnit(middleCenterPanel, canvas),
                                        baseView.getSpace()), getMobileSpeedUnit(middleCenterPanel, canvas));

                        // Tethering on a Wi-Fi card always selects the extended layout, so both
                        // right-column boxes exist here. These tethering figures are read from the
                        // mobile entity, while the other Wi-Fi figures come from the wireless
                        // entity.
                        if (settingsTethering) {
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getTetheringToday()).getValue(),
                                    measure.getXRightPosTxt(middleRightLeftPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getTetheringToday()).getValue(),
                                            getMobileWeekData(middleRightCenterPanel, canvas)),
                                    measure.getYDownTxt(middleRightLeftPanel, getMobileWeekData(middleRightLeftPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(middleRightLeftPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getTetheringToday()).getUnit().getName(),
                                    measure.getXLeftPosTxt(middleRightLeftPanel, baseView.getMargin()),
                                    measure.getYDownTxt(middleRightLeftPanel, getMobileWeekUnit(middleRightLeftPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(middleRightLeftPanel, canvas));

                            // Tethering over the last 30 days, paired with the "T - " plus
                            // LAST_30_DAYS label.
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getTetheringLast30()).getValue(),
                                    measure.getXRightPosTxt(middleRightPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getTetheringLast30()).getValue(),
                                            getMobileWeekData(middleRightPanel, canvas)),
                                    measure.getYDownTxt(middleRightPanel, getMobileWeekData(middleRightPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(middleRightPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getTetheringLast30()).getUnit().getName(),
                                    measure.getXLeftPosTxt(middleRightPanel, baseView.getMargin()),
                                    measure.getYDownTxt(middleRightPanel, getMobileWeekUnit(middleRightPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(middleRightPanel, canvas));
                        }

                        // On Wi-Fi cards the week figure is drawn in every KSTT case, because the
                        // plan box is never drawn on this branch.
                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getLastWeekTransfer()).getValue(),
                                measure.getXRightPosTxt(weekPanel, baseView.getMargin(),
                                        MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                                .getLastWeekTransfer()).getValue(),
                                        getMobileWeekData(middleRightCenterPanel, canvas)),
                                measure.getYDownTxt(weekPanel, getMobileWeekData(weekPanel, canvas),
                                        baseView.getSpace()), getMobileWeekData(weekPanel, canvas));

                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getLastWeekTransfer()).getUnit().getName(),
                                measure.getXLeftPosTxt(weekPanel, baseView.getMargin()),
                                measure.getYDownTxt(weekPanel, getMobileWeekUnit(weekPanel, canvas),
                                        baseView.getSpace()), getMobileWeekUnit(weekPanel, canvas));

                        // Last-month Wi-Fi figure in the month box, measured and drawn with the
                        // month data paint.
                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getLastMonthTransfer()).getValue(),
                                measure.getXRightPosTxt(middleRightCenterPanel, baseView.getMargin(),
                                        MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                                .getLastMonthTransfer()).getValue(),
                                        getMobilemMonthData(middleRightCenterPanel, canvas)),
                                measure.getYDownTxt(middleRightCenterPanel, getMobilemMonthData(middleRightCenterPanel, canvas),
                                        baseView.getSpace()), getMobilemMonthData(middleRightCenterPanel, canvas));

                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getLastMonthTransfer()).getUnit().getName(),
                                measure.getXLeftPosTxt(middleRightCenterPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleRightCenterPanel, getMobileMonthUnit(middleRightCenterPanel, canvas),
                                        baseView.getSpace()), getMobileMonthUnit(middleRightCenterPanel, canvas));
                        break;
                    // Calendar mode for Wi-Fi cards, with the same placement as case 0.
                    case 1:
                        if (!extendedLayout) {
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                    .getDayTraffic()).getValue(),
                                    measure.getXCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                                    .getDayTraffic()).getValue()),
                                    measure.getYCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas)),
                                    getMobileTodayData(topPanel, canvas));
                        } else {
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                    .getDayTraffic()).getValue(),
                                    measure.getXRightPosTxt(middleLeftPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                                    .getDayTraffic()).getValue(),
                                            getMobileWeekData(middleLeftPanel, canvas)),
                                    measure.getYDownTxt(middleLeftPanel, getMobileTodayData(middleLeftPanel, canvas),
                                            baseView.getSpace()),
                                    getMobileTodayData(middleLeftPanel, canvas));
                        }
                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getDayTraffic()).getUnit().getName(),
                                measure.getXLeftPosTxt(middleLeftPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleLeftPanel, getMobileTodayUnit(middleLeftPanel, canvas),
                                        baseView.getSpace()),
                                getMobileTodayUnit(middleLeftPanel, canvas));

                        canvas.drawText(baseView.getWifiCalc().getValue(), measure.getXCentralPosTxt(middleCenterPanel,
                                getMobileSpeedData(middleCenterPanel, canvas), baseView.getWifiCalc().getValue()),
                                measure.getYComponentTopPosTxt(middleCenterPanel, baseView.getHeightScale() +
                                        (baseView.getHeightScale() * 30.0F / 100.0F)),
                                getMobileSpeedData(middleCenterPanel, canvas));

                        canvas.drawText(baseView.getWifiCalc().getUnit().getName(),
                                measure.getXLeftPosTxt(middleCenterPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleCenterPanel, getMobileSpeedUnit(middleCenterPanel, canvas),
                                        baseView.getSpace()), getMobileSpeedUnit(middleCenterPanel, canvas));

                        // Today's tethering and the tethering for the calendar month go into the
                        // extended layout's right column.
                        if (settingsTethering) {
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getTetheringToday()).getValue(),
                                    measure.getXRightPosTxt(middleRightLeftPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getTetheringToday()).getValue(),
                                            getMobileWeekData(middleRightCenterPanel, canvas)),
                                    measure.getYDownTxt(middleRightLeftPanel, getMobileWeekData(middleRightLeftPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(middleRightLeftPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getTetheringToday()).getUnit().getName(),
                                    measure.getXLeftPosTxt(middleRightLeftPanel, baseView.getMargin()),
                                    measure.getYDownTxt(middleRightLeftPanel, getMobileWeekUnit(middleRightLeftPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(middleRightLeftPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getTetheringCalendarMonth()).getValue(),
                                    measure.getXRightPosTxt(middleRightPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getTetheringCalendarMonth()).getValue(),
                                            getMobileWeekData(middleRightPanel, canvas)),
                                    measure.getYDownTxt(middleRightPanel, getMobileWeekData(middleRightPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(middleRightPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getTetheringCalendarMonth()).getUnit().getName(),
                                    measure.getXLeftPosTxt(middleRightPanel, baseView.getMargin()),
                                    measure.getYDownTxt(middleRightPanel, getMobileWeekUnit(middleRightPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(middleRightPanel, canvas));
                        }

                        // Calendar-week Wi-Fi figure in the week box.
                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getCalendarWeekTransfer()).getValue(),
                                measure.getXRightPosTxt(weekPanel, baseView.getMargin(),
                                        MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                                .getCalendarWeekTransfer()).getValue(),
                                        getMobileWeekData(middleRightCenterPanel, canvas)),
                                measure.getYDownTxt(weekPanel, getMobileWeekData(weekPanel, canvas),
                                        baseView.getSpace()), getMobileWeekData(weekPanel, canvas));

                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getCalendarWeekTransfer()).getUnit().getName(),
                                measure.getXLeftPosTxt(weekPanel, baseView.getMargin()),
                                measure.getYDownTxt(weekPanel, getMobileWeekUnit(weekPanel, canvas),
                                        baseView.getSpace()), getMobileWeekUnit(weekPanel, canvas));

                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getCalendarMonthTransfer()).getValue(),
                                measure.getXRightPosTxt(middleRightCenterPanel, baseView.getMargin(),
                                        MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                                .getCalendarMonthTransfer()).getValue(),
                                        getMobilemMonthData(middleRightCenterPanel, canvas)),
                                measure.getYDownTxt(middleRightCenterPanel, getMobilemMonthData(middleRightCenterPanel, canvas),
                                        baseView.getSpace()), getMobilemMonthData(middleRightCenterPanel, canvas));

                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getCalendarMonthTransfer()).getUnit().getName(),
                                measure.getXLeftPosTxt(middleRightCenterPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleRightCenterPanel, getMobileMonthUnit(middleRightCenterPanel, canvas),
                                        baseView.getSpace()), getMobileMonthUnit(middleRightCenterPanel, canvas));
                        break;
                    // Account-period mode for Wi-Fi cards.
                    case 2:
                        if (!extendedLayout) {
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                    .getDayTraffic()).getValue(),
                                    measure.getXCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                                    .getDayTraffic()).getValue()),
                                    measure.getYCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas)),
                                    getMobileTodayData(topPanel, canvas));
                        } else {
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                    .getDayTraffic()).getValue(),
                                    measure.getXRightPosTxt(middleLeftPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                                    .getDayTraffic()).getValue(),
                                            getMobileWeekData(middleLeftPanel, canvas)),
                                    measure.getYDownTxt(middleLeftPanel, getMobileTodayData(middleLeftPanel, canvas),
                                            baseView.getSpace()),
                                    getMobileTodayData(middleLeftPanel, canvas));
                        }
                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getDayTraffic()).getUnit().getName(),
                                measure.getXLeftPosTxt(middleLeftPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleLeftPanel, getMobileTodayUnit(middleLeftPanel, canvas),
                                        baseView.getSpace()),
                                getMobileTodayUnit(middleLeftPanel, canvas));

                        canvas.drawText(baseView.getWifiCalc().getValue(), measure.getXCentralPosTxt(middleCenterPanel,
                                getMobileSpeedData(middleCenterPanel, canvas), baseView.getWifiCalc().getValue()),
                                measure.getYComponentTopPosTxt(middleCenterPanel, baseView.getHeightScale() +
                                        (baseView.getHeightScale() * 30.0F / 100.0F)),
                                getMobileSpeedData(middleCenterPanel, canvas));

                        canvas.drawText(baseView.getWifiCalc().getUnit().getName(),
                                measure.getXLeftPosTxt(middleCenterPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleCenterPanel, getMobileSpeedUnit(middleCenterPanel, canvas),
                                        baseView.getSpace()), getMobileSpeedUnit(middleCenterPanel, canvas));

                        if (settingsTethering) {
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getTetheringToday()).getValue(),
                                    measure.getXRightPosTxt(middleRightLeftPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getTetheringToday()).getValue(),
                                            getMobileWeekData(middleRightCenterPanel, canvas)),
                                    measure.getYDownTxt(middleRightLeftPanel, getMobileWeekData(middleRightLeftPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(middleRightLeftPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getTetheringToday()).getUnit().getName(),
                                    measure.getXLeftPosTxt(middleRightLeftPanel, baseView.getMargin()),
                                    measure.getYDownTxt(middleRightLeftPanel, getMobileWeekUnit(middleRightLeftPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(middleRightLeftPanel, canvas));

                            // Tethering over the account-period month, labelled "T - " plus the
                            // trimmed start date.
                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getTetheringPeriodMonth()).getValue(),
                                    measure.getXRightPosTxt(middleRightPanel, baseView.getMargin(),
                                            MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                                    .getTetheringPeriodMonth()).getValue(),
                                            getMobileWeekData(middleRightPanel, canvas)),
                                    measure.getYDownTxt(middleRightPanel, getMobileWeekData(middleRightPanel, canvas),
                                            baseView.getSpace()), getMobileWeekData(middleRightPanel, canvas));

                            canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext()).getMobileEntity()
                                    .getTetheringPeriodMonth()).getUnit().getName(),
                                    measure.getXLeftPosTxt(middleRightPanel, baseView.getMargin()),
                                    measure.getYDownTxt(middleRightPanel, getMobileWeekUnit(middleRightPanel, canvas),
                                            baseView.getSpace()), getMobileWeekUnit(middleRightPanel, canvas));
                        }

                        // Account-period week for Wi-Fi; the label code still draws LAST_7_DAYS
                        // over it in this mode.
                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getAccountPeriodWeek()).getValue(),
                                measure.getXRightPosTxt(weekPanel, baseView.getMargin(),
                                        MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                                .getAccountPeriodWeek()).getValue(),
                                        getMobileWeekData(middleRightCenterPanel, canvas)),
                                measure.getYDownTxt(weekPanel, getMobileWeekData(weekPanel, canvas),
                                        baseView.getSpace()), getMobileWeekData(weekPanel, canvas));

                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getAccountPeriodWeek()).getUnit().getName(),
                                measure.getXLeftPosTxt(weekPanel, baseView.getMargin()),
                                measure.getYDownTxt(weekPanel, getMobileWeekUnit(weekPanel, canvas),
                                        baseView.getSpace()), getMobileWeekUnit(weekPanel, canvas));

                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getAccountPeriodMonth()).getValue(),
                                measure.getXRightPosTxt(middleRightCenterPanel, baseView.getMargin(),
                                        MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                                .getAccountPeriodMonth()).getValue(),
                                        getMobilemMonthData(middleRightCenterPanel, canvas)),
                                measure.getYDownTxt(middleRightCenterPanel, getMobilemMonthData(middleRightCenterPanel, canvas),
                                        baseView.getSpace()), getMobilemMonthData(middleRightCenterPanel, canvas));

                        canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                .getAccountPeriodMonth()).getUnit().getName(),
                                measure.getXLeftPosTxt(middleRightCenterPanel, baseView.getMargin()),
                                measure.getYDownTxt(middleRightCenterPanel, getMobileMonthUnit(middleRightCenterPanel, canvas),
                                        baseView.getSpace()), getMobileMonthUnit(middleRightCenterPanel, canvas));
                        break;
                    default:
                        break;
                }
            } else {
                // Negative KSTT for Wi-Fi: SCDA picks the calendar figures or the last-week and
                // last-month figures. No tethering figures are drawn, and today's figure uses the
                // central helpers.
                if (settingsDoubleData.compareTo("Y") == 0) {

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                            .getDayTraffic()).getValue(),
                            measure.getXCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas),
                                    MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                            .getDayTraffic()).getValue()),
                            measure.getYCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas)),
                            getMobileTodayData(topPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                            .getDayTraffic()).getUnit().getName(),
                            measure.getXLeftPosTxt(middleLeftPanel, baseView.getMargin()),
                            measure.getYDownTxt(middleLeftPanel, getMobileTodayUnit(middleLeftPanel, canvas),
                                    baseView.getSpace()),
                            getMobileTodayUnit(middleLeftPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                            .getCalendarWeekTransfer()).getValue(),
                            measure.getXRightPosTxt(weekPanel, baseView.getMargin(),
                                    MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                            .getCalendarWeekTransfer()).getValue(),
                                    getMobileWeekData(middleRightCenterPanel, canvas)),
                            measure.getYDownTxt(weekPanel, getMobileWeekData(weekPanel, canvas), baseView.getSpace()),
                            getMobileWeekData(weekPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                            .getCalendarWeekTransfer()).getUnit().getName(),
                            measure.getXLeftPosTxt(weekPanel, baseView.getMargin()),
                            measure.getYDownTxt(weekPanel, getMobileWeekUnit(weekPanel, canvas), baseView.getSpace()),
                            getMobileWeekUnit(weekPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                            .getCalendarMonthTransfer()).getValue(),
                            measure.getXRightPosTxt(middleRightCenterPanel, baseView.getMargin(),
                                    MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                            .getCalendarMonthTransfer()).getValue(),
                                    getMobilemMonthData(middleRightCenterPanel, canvas)),
                            measure.getYDownTxt(middleRightCenterPanel, getMobilemMonthData(middleRightCenterPanel, canvas),
                                    baseView.getSpace()), getMobilemMonthData(middleRightCenterPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                            .getCalendarMonthTransfer()).getUnit().getName(),
                            measure.getXLeftPosTxt(middleRightCenterPanel, baseView.getMargin()),
                            measure.getYDownTxt(middleRightCenterPanel, getMobileMonthUnit(middleRightCenterPanel, canvas),
                                    baseView.getSpace()), getMobileMonthUnit(middleRightCenterPanel, canvas));
                } else {

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                            .getDayTraffic()).getValue(),
                            measure.getXCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas),
                                    MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                            .getDayTraffic()).getValue()),
                            measure.getYCentralPosTxt(middleLeftPanel, getMobileTodayData(topPanel, canvas)),
                            getMobileTodayData(topPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                            .getDayTraffic()).getUnit().getName(),
                            measure.getXLeftPosTxt(middleLeftPanel, baseView.getMargin()),
                            measure.getYDownTxt(middleLeftPanel, getMobileTodayUnit(middleLeftPanel, canvas),
                                    baseView.getSpace()),
                            getMobileTodayUnit(middleLeftPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                            .getLastWeekTransfer()).getValue(),
                            measure.getXRightPosTxt(weekPanel, baseView.getMargin(),
                                    MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                            .getLastWeekTransfer()).getValue(),
                                    getMobileWeekData(middleRightCenterPanel, canvas)),
                            measure.getYDownTxt(weekPanel, getMobileWeekData(weekPanel, canvas), baseView.getSpace()),
                            getMobileWeekData(weekPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                            .getLastWeekTransfer()).getUnit().getName(),
                            measure.getXLeftPosTxt(weekPanel, baseView.getMargin()),
                            measure.getYDownTxt(weekPanel, getMobileWeekUnit(weekPanel, canvas), baseView.getSpace()),
                            getMobileWeekUnit(weekPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                            .getLastMonthTransfer()).getValue(),
                            measure.getXRightPosTxt(middleRightCenterPanel, baseView.getMargin(),
                                    MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                                            .getLastMonthTransfer()).getValue(),
                                    getMobilemMonthData(middleRightCenterPanel, canvas)),
                            measure.getYDownTxt(middleRightCenterPanel, getMobilemMonthData(middleRightCenterPanel, canvas),
                                    baseView.getSpace()), getMobilemMonthData(middleRightCenterPanel, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext()).getWirelessEntity()
                            .getLastMonthTransfer()).getUnit().getName(),
                            measure.getXLeftPosTxt(middleRightCenterPanel, baseView.getMargin()),
                            measure.getYDownTxt(middleRightCenterPanel, getMobileMonthUnit(middleRightCenterPanel, canvas),
                                    baseView.getSpace()), getMobileMonthUnit(middleRightCenterPanel, canvas));
                }

                // Wi-Fi speed is drawn once after either SCDA branch.
                canvas.drawText(baseView.getWifiCalc().getValue(), measure.getXCentralPosTxt(middleCenterPanel,
                        getMobileSpeedData(middleCenterPanel, canvas), baseView.getWifiCalc().getValue()),
                        measure.getYComponentTopPosTxt(middleCenterPanel, baseView.getHeightScale() +
                                (baseView.getHeightScale() * 30.0F / 100.0F)),
                        getMobileSpeedData(middleCenterPanel, canvas));

                canvas.drawText(baseView.getWifiCalc().getUnit().getName(),
                        measure.getXLeftPosTxt(middleCenterPanel, baseView.getMargin()),
                        measure.getYDownTxt(middleCenterPanel, getMobileSpeedUnit(middleCenterPanel, canvas),
                                baseView.getSpace()), getMobileSpeedUnit(middleCenterPanel, canvas));
            }
        } else {
            image = null;
        }

        // Icon at the left of the header; the y expression centres it vertically. With the top
        // panel at 0, 100 high, and a 45-pixel icon, y is 0 + (100-45)/2 = 27 after integer
        // division.
        canvas.drawBitmap(image, measure.getXLeftPosTxt(topPanel, baseView.getMargin() * 2),
                topPanel.top + (topPanel.height() - image.getHeight()) / 2, null);

        // Header text, placed with the central x and y helpers of the top panel and the size-18
        // header paint.
        canvas.drawText(componentName, measure.getXCentralPosTxt(topPanel,
                getTopMobileText(topPanel, canvas), componentName), measure.getYCentralPosTxt
                (topPanel, getTopMobileText(topPanel, canvas)), getTopMobileText(topPanel, canvas));

        // The today label is unconditional. It is drawn with the description paint and the top y
        // helper of the today box.
        canvas.drawText(TODAY, measure.getXLeftPosTxt(middleLeftPanel, getMobileTodayDesc(middleLeftPanel, canvas),
                baseView.getMargin()), measure.getYComponentTopPosTxt(middleLeftPanel, baseView.getHeightScale()),
                getMobileTodayDesc(middleLeftPanel, canvas));

        // The labels follow the same KSTT dispatch as the figures, so each figure gets the period
        // label of its mode.
        if (settingsDefaultData >= 0) {
            switch (settingsDefaultData) {
                case 0:

                    // Roaming and tethering labels carry an "R - " or "T - " prefix and go only
                    // into the extended layout's right-hand boxes.
                    if (type.isMobile() && settingsRoaming) {
                        canvas.drawText("R - " + LAST_30_DAYS, measure.getXLeftPosTxt(middleRightPanel,
                                getMobileWeekDesc(middleRightPanel, canvas), baseView.getMargin()),
                                measure.getYComponentTopPosTxt(middleRightPanel, baseView.getHeightScale()),
                                getMobileWeekDesc(middleRightPanel, canvas));

                        canvas.drawText("R - " + TODAY, measure.getXLeftPosTxt
                                        (middleRightLeftPanel, getMobileWeekDesc(middleRightLeftPanel, canvas),
                                                baseView.getMargin()), measure.getYComponentTopPosTxt(middleRightLeftPanel,
                                baseView.getHeightScale()), getMobileWeekDesc(middleRightLeftPanel, canvas));
                    } else if (type.isWifi() && settingsTethering) {
                        canvas.drawText("T - " + LAST_30_DAYS, measure.getXLeftPosTxt(middleRightPanel,
                                getMobileWeekDesc(middleRightPanel, canvas), baseView.getMargin()),
                                measure.getYComponentTopPosTxt(middleRightPanel, baseView.getHeightScale()),
                                getMobileWeekDesc(middleRightPanel, canvas));

                        canvas.drawText("T - " + TODAY, measure.getXLeftPosTxt
                                        (middleRightLeftPanel, getMobileWeekDesc(middleRightLeftPanel, canvas),
                                                baseView.getMargin()), measure.getYComponentTopPosTxt(middleRightLeftPanel,
                                baseView.getHeightScale()), getMobileWeekDesc(middleRightLeftPanel, canvas));
                    }

                    // Mobile labels mirror the figure rules: PLAN when a plan is on, and the week
                    // label unless the plan and roaming are both on.
                    if (type.isMobile()) {
                        if (settingsPlan) {
                            canvas.drawText(PLAN, measure.getXLeftPosTxt(planPanel,
                                    getMobileWeekDesc(planPanel, canvas), baseView.getMargin()),
                                    measure.getYComponentTopPosTxt(planPanel, baseView.getHeightScale()),
                                    getMobileWeekDesc(planPanel, canvas));
                        }

                        if ((settingsPlan && !settingsRoaming) || !settingsPlan) {
                            canvas.drawText(LAST_7_DAYS, measure.getXLeftPosTxt(weekPanel,
                                    getMobileWeekDesc(weekPanel, canvas), baseView.getMargin()),
                                    measure.getYComponentTopPosTxt(weekPanel, baseView.getHeightScale()),
                                    getMobileWeekDesc(weekPanel, canvas));
                        }

                    } else if (type.isWifi()) {
                        // In this case Wi-Fi cards get the week label unconditionally, as they get
                        // the week figure.
                        canvas.drawText(LAST_7_DAYS, measure.getXLeftPosTxt(weekPanel,
                                getMobileWeekDesc(weekPanel, canvas),
                                baseView.getMargin()), measure.getYComponentTopPosTxt(weekPanel, baseView.getHeightScale()),
                                getMobileWeekDesc(weekPanel, canvas));

                    }

                    // Month label for both card types, in whichever month box the layout produced.
                    canvas.drawText(LAST_30_DAYS, measure.getXLeftPosTxt(middleRightCenterPanel,
                            getMobileMonthDesc(middleRightCenterPanel, canvas), baseView.getMargin()),
                            measure.getYComponentTopPosTxt(middleRightCenterPanel, baseView.getHeightScale()),
                            getMobileMonthDesc(middleRightCenterPanel, canvas));
                    break;
                case 1:
                    // Calendar-mode labels: "R - " or "T - " plus MONTH for the right-hand month
                    // box, and WEEK and MONTH for the shared boxes.
                    if (type.isMobile() && settingsRoaming) {
                        canvas.drawText("R - " + MONTH, measure.getXLeftPosTxt(middleRightPanel,
                                getMobileWeekDesc(middleRightPanel, canvas), baseView.getMargin()),
                                measure.getYComponentTopPosTxt(middleRightPanel, baseView.getHeightScale()),
                                getMobileWeekDesc(middleRightPanel, canvas));

                        canvas.drawText("R - " + TODAY, measure.getXLeftPosTxt
                                        (middleRightLeftPanel, getMobileWeekDesc(middleRightLeftPanel, canvas),
                                                baseView.getMargin()), measure.getYComponentTopPosTxt(middleRightLeftPanel,
                                baseView.getHeightScale()), getMobileWeekDesc(middleRightLeftPanel, canvas));

                    } else if (type.isWifi() && settingsTethering) {
                        canvas.drawText("T - " + MONTH, measure.getXLeftPosTxt(middleRightPanel,
                                getMobileWeekDesc(middleRightPanel, canvas), baseView.getMargin()),
                                measure.getYComponentTopPosTxt(middleRightPanel, baseView.getHeightScale()),
                                getMobileWeekDesc(middleRightPanel, canvas));
                        canvas.drawText("T - " + TODAY, measure.getXLeftPosTxt
                                        (middleRightLeftPanel, getMobileWeekDesc(middleRightLeftPanel, canvas),
                                                baseView.getMargin()), measure.getYComponentTopPosTxt(middleRightLeftPanel,
                                baseView.getHeightScale()), getMobileWeekDesc(middleRightLeftPanel, canvas));
                    }

                    if (type.isMobile()) {
                        if (settingsPlan) {
                            canvas.drawText(PLAN, measure.getXLeftPosTxt(planPanel,
                                    getMobileWeekDesc(planPanel, canvas), baseView.getMargin()),
                                    measure.getYComponentTopPosTxt(planPanel, baseView.getHeightScale()),
                                    getMobileWeekDesc(planPanel, canvas));
                        }

                        if ((settingsPlan && !settingsRoaming) || !settingsPlan) {
                            canvas.drawText(WEEK, measure.getXLeftPosTxt(weekPanel,
                                    getMobileWeekDesc(weekPanel, canvas),
                                    baseView.getMargin()), measure.getYComponentTopPosTxt(weekPanel,
                                    baseView.getHeightScale()), getMobileWeekDesc(weekPanel, canvas));
                        }

                    } else if (type.isWifi()) {
                        canvas.drawText(WEEK, measure.getXLeftPosTxt(weekPanel,
                                getMobileWeekDesc(weekPanel, canvas),
                                baseView.getMargin()), measure.getYComponentTopPosTxt(weekPanel, baseView.getHeightScale()),
                                getMobileWeekDesc(weekPanel, canvas));

                    }

                    canvas.drawText(MONTH, measure.getXLeftPosTxt(middleRightCenterPanel,
                            getMobileMonthDesc(middleRightCenterPanel, canvas), baseView.getMargin()),
                            measure.getYComponentTopPosTxt(middleRightCenterPanel, baseView.getHeightScale()),
                            getMobileMonthDesc(middleRightCenterPanel, canvas));
                    break;
                case 2:
                    // Account-period labels use the start date from DataContext, formatted with
                    // the user's date pattern minus its year.
                    SimpleDateFormat settingsDate;
                    final Date FirstDate = DataContext.getInstance(baseView.getContext()).
                            getMobileFormatedDateAccountPeriod();

                    // The base pattern comes from RootControler.reloadFormatDate for the view's
                    // context.
                    settingsDate = new SimpleDateFormat(RootControler.reloadFormatDate(baseView.getContext()));
                    // drop the year from the date pattern
                    String pattern = settingsDate.toPattern();
                    // Removes each run of y together with the non-letter characters next to it.
                    // dd.MM.yyyy becomes dd.MM, yyyy-MM-dd becomes MM-dd, and MM/dd/yy becomes
                    // MM/dd.
                    pattern = pattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
                    // applyPattern swaps the formatter's pattern, so every format call below uses
                    // the trimmed form.
                    settingsDate.applyPattern(pattern);

                    if (type.isMobile() && settingsRoaming) {
                        // Roaming month label: "R - " followed by the trimmed start date.
                        String format = "R - " + settingsDate.format(FirstDate);
                        canvas.drawText(format, measure.getXLeftPosTxt(middleRightPanel,
                                getMobileWeekDesc(middleRightPanel, canvas), baseView.getMargin()),
                                measure.getYComponentTopPosTxt(middleRightPanel, baseView.getHeightScale()),
                                getMobileWeekDesc(middleRightPanel, canvas));

                        canvas.drawText("R - " + TODAY, measure.getXLeftPosTxt
                                        (middleRightLeftPanel, getMobileWeekDesc(middleRightLeftPanel, canvas),
                                                baseView.getMargin()), measure.getYComponentTopPosTxt(middleRightLeftPanel,
                                baseView.getHeightScale()), getMobileWeekDesc(middleRightLeftPanel, canvas));
                    } else if (type.isWifi() && settingsTethering) {
                        String format = "T - " + settingsDate.format(FirstDate);
                        canvas.drawText(format, measure.getXLeftPosTxt(middleRightPanel,
                                getMobileWeekDesc(middleRightPanel, canvas), baseView.getMargin()),
                                measure.getYComponentTopPosTxt(middleRightPanel, baseView.getHeightScale()),
                                getMobileWeekDesc(middleRightPanel, canvas));

                        canvas.drawText("T - " + TODAY, measure.getXLeftPosTxt
                                        (middleRightLeftPanel, getMobileWeekDesc(middleRightLeftPanel, canvas),
                                                baseView.getMargin()), measure.getYComponentTopPosTxt(middleRightLeftPanel,
                                baseView.getHeightScale()), getMobileWeekDesc(middleRightLeftPanel, canvas));
                    }


                    // The plan and week labels follow the same rules as in cases 0 and 1.
                    if (type.isMobile()) {
                        if (settingsPlan) {
                            canvas.drawText(PLAN, measure.getXLeftPosTxt(planPanel,
                                    getMobileWeekDesc(planPanel, canvas), baseView.getMargin()),
                                    measure.getYComponentTopPosTxt(planPanel, baseView.getHeightScale()),
                                    getMobileWeekDesc(planPanel, canvas));
                        }

                        if ((settingsPlan && !settingsRoaming) || !settingsPlan) {
                            canvas.drawText(LAST_7_DAYS, measure.getXLeftPosTxt(weekPanel,
                                    getMobileWeekDesc(weekPanel, canvas), baseView.getMargin()),
                                    measure.getYComponentTopPosTxt(weekPanel, baseView.getHeightScale()),
                                    getMobileWeekDesc(weekPanel, canvas));
                        }

                    } else if (type.isWifi()) {
                        canvas.drawText(LAST_7_DAYS, measure.getXLeftPosTxt(weekPanel,
                                getMobileWeekDesc(weekPanel, canvas), baseView.getMargin()),
                                measure.getYComponentTopPosTxt(weekPanel, baseView.getHeightScale()),
                                getMobileWeekDesc(weekPanel, canvas));

                    }

                    // Month-box label: the m_date_period_since string, a space, and the trimmed
                    // start date.
                    canvas.drawText(MobileCounter.getInstance().getString(R.string.m_date_period_since) +
                                    " " + settingsDate.format(FirstDate), measure.getXLeftPosTxt(middleRightCenterPanel,
                            getMobileMonthDesc(middleRightCenterPanel, canvas), baseView.getMargin()),
                            measure.getYComponentTopPosTxt(middleRightCenterPanel, baseView.getHeightScale()),
                            getMobileMonthDesc(middleRightCenterPanel, canvas));
                    break;
                default:
                    break;
            }
        } else if (settingsDoubleData.compareTo("Y") == 0) {
            // The week label is skipped on a mobile card with a plan and roaming, as its figure.
            if (type.isWifi() || (settingsPlan && !settingsRoaming) || !settingsPlan) {
                canvas.drawText(WEEK, measure.getXLeftPosTxt(weekPanel,
                        getMobileWeekDesc(weekPanel, canvas), baseView.getMargin()),
                        measure.getYComponentTopPosTxt
                                (weekPanel, baseView.getHeightScale()), getMobileWeekDesc
                                (weekPanel, canvas));
            }

            // In the SCDA path the month label is MONTH, matching the calendar-month figure drawn
            // above.
            canvas.drawText(MONTH, measure.getXLeftPosTxt(middleRightCenterPanel,
                    getMobileMonthDesc(middleRightCenterPanel, canvas), baseView.getMargin()),
                    measure.getYComponentTopPosTxt
                            (middleRightCenterPanel, baseView.getHeightScale()), getMobileMonthDesc
                            (middleRightCenterPanel, canvas));

            // Drawn only on mobile cards with a plan.
            if (type.isMobile() && settingsPlan) {
                canvas.drawText(PLAN, measure.getXLeftPosTxt(planPanel,
                        getMobileWeekDesc(planPanel, canvas), baseView.getMargin()),
                        measure.getYComponentTopPosTxt(planPanel, baseView.getHeightScale()),
                        getMobileWeekDesc(planPanel, canvas));
            }
        } else {
            // The week label is skipped on a mobile card with a plan and roaming, as its figure.
            if (type.isWifi() || (settingsPlan && !settingsRoaming) || !settingsPlan) {
                canvas.drawText(LAST_7_DAYS, measure.getXLeftPosTxt(weekPanel,
                        getMobileWeekDesc(weekPanel, canvas), baseView.getMargin()),
                        measure.getYComponentTopPosTxt
                                (weekPanel, baseView.getHeightScale()), getMobileWeekDesc
                                (weekPanel, canvas));
            }

            // In the path with SCDA not set to Y, the month label is LAST_30_DAYS, matching the
            // last-month figure.
            canvas.drawText(LAST_30_DAYS, measure.getXLeftPosTxt(middleRightCenterPanel, getMobileMonthDesc(
                    middleRightCenterPanel, canvas), baseView.getMargin()), measure.getYComponentTopPosTxt
                    (middleRightCenterPanel, baseView.getHeightScale()), getMobileMonthDesc
                    (middleRightCenterPanel, canvas));

            if (type.isMobile() && settingsPlan) {
                canvas.drawText(PLAN, measure.getXLeftPosTxt(planPanel,
                        getMobileWeekDesc(planPanel, canvas), baseView.getMargin()),
                        measure.getYComponentTopPosTxt(planPanel, baseView.getHeightScale()),
                        getMobileWeekDesc(planPanel, canvas));
            }
        }

        // Footer text. A mobile card with a plan gets the plan text on the bar, and a Wi-Fi card
        // with KHE set to Y gets the hotspot box content. Other cards draw nothing here.
        if (type.isMobile() && settingsPlan) {
            // The original elapsed transfer is rounded to a value and unit pair for the text.
            final CalculatedEntity originalElapsedTransfer = MathUtils.
                    roundedCalculatedEntity(DataContext.getInstance(baseView.getContext())
                            .getMobileOriginalElapsedTransfer());
            // The text has the form "<elapsed> MB <of> <value> <unit>". The first amount always
            // carries the literal MB after roundToMB, while the second uses whatever unit the
            // rounding chose.
            final String saveTransfer = MathUtils.roundToMB(
                    DataContext.getInstance(baseView.getContext().getApplicationContext()
                    .getApplicationContext()).getMobileEntity().getElapsedTransfer()) +
                    " MB " + MobileCounter.getInstance().getString(R.string.of) +
                    " " + originalElapsedTransfer.getValue() + " " +
                    originalElapsedTransfer.getUnit().getName();

            // The x comes from the central helper with the size-22 progress paint, the y from the
            // central helper over the track. The text is drawn on top of all three bar layers.
            canvas.drawText(saveTransfer,
                    measure.getXCentralPosTxt(progressBackgroundBarPanel,
                            getMobileProgressTxt(bottomPanel, canvas), saveTransfer),
                    measure.getYCentralPosTxt(progressBackgroundBarPanel,
                            getMobileBottomTxt(progressBackgroundBarPanel, canvas)),
                    getMobileProgressTxt(bottomPanel, canvas));
        } else if (type.isWifi() && preference.readString("KHE").equals("Y")) {
            // Hotspot name from the KHN preference, drawn upper-cased in the hotspot box.
            String hotspotName = preference.readString("KHN");
            hotspotName = hotspotName.toUpperCase();

            // This switch has no guard for values of 0 or more, so a negative KSTT reaches
            // default, as do values above 2. Both show the calendar month.
            switch (settingsDefaultData) {
                case 0:
                    // Last 30 days: label from the top y helper, figure from the central helpers,
                    // unit from the left x and down helpers, and the hotspot name from the right x
                    // helper.
                    canvas.drawText(LAST_30_DAYS, measure.getXLeftPosTxt(hotspotRect,
                            getMobileWeekDesc(hotspotRect, canvas), baseView.getMargin()),
                            measure.getYComponentTopPosTxt(hotspotRect, baseView.getHeightScale()),
                            getMobileWeekDesc(hotspotRect, canvas));

                    // The figure is measured and drawn with the today data paint, size 20.
                    canvas.drawText(MathUtils.roundedCalculatedEntity(
                            DataContext.getInstance(baseView.getContext().getApplicationContext()
                                    .getApplicationContext()).getWirelessEntity().getHotspotLast30()).getValue(),
                            measure.getXCentralPosTxt(hotspotRect, getMobileTodayData(hotspotRect, canvas),
                                    MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext().
                                            getApplicationContext().getApplicationContext()).
                                            getWirelessEntity().
                                            getHotspotLast30()).getValue()), measure.getYCentralPosTxt(hotspotRect
                            , getMobileTodayData(hotspotRect, canvas)), getMobileTodayData(hotspotRect, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext().
                            getApplicationContext().getApplicationContext()).
                            getWirelessEntity().
                            getHotspotLast30()).getUnit().getName(), measure.getXLeftPosTxt(hotspotRect, baseView.getMargin()),
                            measure.getYDownTxt(hotspotRect, getMobileWeekUnit(hotspotRect, canvas), baseView.getSpace()),
                            getMobileWeekUnit(hotspotRect, canvas));

                    canvas.drawText(hotspotName, measure.getXRightPosTxt(hotspotRect, baseView.getMargin(),
                            hotspotName, getMobileWeekDesc(hotspotRect, canvas)),
                            measure.getYDownTxt(hotspotRect, getMobileWeekUnit(hotspotRect, canvas), baseView.getSpace()),
                            getMobileWeekUnit(hotspotRect, canvas));
                    break;
                case 1:
                    // Calendar-month hotspot traffic, laid out like case 0.
                    canvas.drawText(MONTH, measure.getXLeftPosTxt(hotspotRect,
                            getMobileWeekDesc(hotspotRect, canvas),
                            baseView.getMargin()), measure.getYComponentTopPosTxt(hotspotRect, baseView.getHeightScale()),
                            getMobileWeekDesc(hotspotRect, canvas));
                    canvas.drawText(MathUtils.roundedCalculatedEntity(
                            DataContext.getInstance(baseView.getContext().getApplicationContext().getApplicationContext()).
                                    getWirelessEntity().
                                    getHotspotCalendarMonth()).getValue(),
                            measure.getXCentralPosTxt(hotspotRect, getMobileTodayData(hotspotRect, canvas),
                                    MathUtils.roundedCalculatedEntity
                                            (DataContext.getInstance(baseView.getContext().getApplicationContext().getApplicationContext()).
                                                    getWirelessEntity()
                                                    .getHotspotCalendarMonth()).getValue()),
                            measure.getYCentralPosTxt(hotspotRect, getMobileTodayData(hotspotRect, canvas)),
                            getMobileTodayData(hotspotRect, canvas));


                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext())
                            .getWirelessEntity()
                            .getHotspotCalendarMonth()).getUnit().getName(),
                            measure.getXLeftPosTxt(hotspotRect, baseView.getMargin()),
                            measure.getYDownTxt(hotspotRect, getMobileWeekUnit(hotspotRect, canvas), baseView.getSpace()),
                            getMobileWeekUnit(hotspotRect, canvas));

                    canvas.drawText(hotspotName, measure.getXRightPosTxt(hotspotRect, baseView.getMargin(), hotspotName,
                            getMobileWeekDesc(hotspotRect, canvas)),
                            measure.getYDownTxt(hotspotRect, getMobileWeekUnit(hotspotRect, canvas), baseView.getSpace()),
                            getMobileWeekUnit(hotspotRect, canvas));
                    break;
                case 2:
                    // Account-period hotspot traffic, labelled with the period start date.
                    final Date getDate = DataContext.getInstance(baseView.getContext()).getMobileFormatedDateAccountPeriod();
                    SimpleDateFormat settingsDate = new SimpleDateFormat(RootControler.reloadFormatDate(baseView.getContext()));
                    String pattern = settingsDate.toPattern();
                    // Same year-stripping as in the month label above.
                    pattern = pattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
                    settingsDate.applyPattern(pattern);
                    pattern = settingsDate.toPattern();
                    pattern = pattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
                    settingsDate.applyPattern(pattern);

                    canvas.drawText(MobileCounter.getInstance().getString(R.string.m_date_period_since) +
                                    " " + settingsDate.format(getDate), measure.getXLeftPosTxt(hotspotRect,
                            getMobileWeekDesc(hotspotRect, canvas), baseView.getMargin()),
                            measure.getYComponentTopPosTxt(hotspotRect, baseView.getHeightScale()),
                            getMobileWeekDesc(hotspotRect, canvas));

                    canvas.drawText(MathUtils.roundedCalculatedEntity(
                            DataContext.getInstance(baseView.getContext()
                                    .getApplicationContext().getApplicationContext())
                                    .getWirelessEntity()
                                    .getHotspotPeriodMonth()).getValue(),
                            measure.getXCentralPosTxt(hotspotRect, getMobileTodayData(hotspotRect, canvas),
                                    MathUtils.roundedCalculatedEntity
                                            (DataContext.getInstance(baseView.getContext()
                                                    .getApplicationContext().getApplicationContext())
                                                    .getWirelessEntity()
                                                    .getHotspotPeriodMonth()).getValue()),
                            measure.getYCentralPosTxt(hotspotRect, getMobileTodayData(hotspotRect, canvas)),
                            getMobileTodayData(hotspotRect, canvas));


                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.getContext()
                            .getApplicationContext().getApplicationContext())
                            .getWirelessEntity()
                            .getHotspotPeriodMonth()).getUnit().getName(), measure.getXLeftPosTxt(hotspotRect, baseView.getMargin()),
                            measure.getYDownTxt(hotspotRect, getMobileWeekUnit(hotspotRect, canvas), baseView.getSpace()),
                            getMobileWeekUnit(hotspotRect, canvas));

                    canvas.drawText(hotspotName, measure.getXRightPosTxt(hotspotRect, baseView.getMargin(), hotspotName,
                            getMobileWeekDesc(hotspotRect, canvas)), measure.getYDownTxt(hotspotRect,
                            getMobileWeekUnit(hotspotRect, canvas), baseView.getSpace()),
                            getMobileWeekUnit(hotspotRect, canvas));
                    break;
                default:
                    // Fallback for a negative or out-of-range KSTT: the same calendar-month
                    // content as case 1.
                    canvas.drawText(MONTH, measure.getXLeftPosTxt(hotspotRect,
                            getMobileWeekDesc(hotspotRect, canvas), baseView.getMargin()), measure.getYComponentTopPosTxt(hotspotRect, baseView.getHeightScale()),
                            getMobileWeekDesc(hotspotRect, canvas));
                    canvas.drawText(MathUtils.roundedCalculatedEntity
                                    (DataContext.getInstance(baseView.getContext().getApplicationContext().getApplicationContext()).
                                    getWirelessEntity().
                                    getHotspotCalendarMonth()).getValue(), measure.getXCentralPosTxt(hotspotRect, getMobileTodayData(hotspotRect, canvas),
                                    MathUtils.
                                            roundedCalculatedEntity(DataContext.getInstance(baseView.getContext().getApplicationContext().getApplicationContext()).
                                                    getWirelessEntity().
                                                    getHotspotCalendarMonth()).getValue())
                            , measure.getYCentralPosTxt(hotspotRect, getMobileTodayData(hotspotRect, canvas)),
                            getMobileTodayData(hotspotRect, canvas));


                    canvas.drawText(MathUtils.roundedCalculatedEntity(DataContext.getInstance(baseView.
                            getContext().getApplicationContext().getApplicationContext())
                            .getWirelessEntity()
                            .getHotspotCalendarMonth()).getUnit().getName(), measure.getXLeftPosTxt(hotspotRect, baseView.getMargin()),
                            measure.getYDownTxt(hotspotRect, getMobileWeekUnit(hotspotRect, canvas), baseView.getSpace()),
                            getMobileWeekUnit(hotspotRect, canvas));

                    canvas.drawText(hotspotName, measure.getXRightPosTxt(hotspotRect, baseView.getMargin(),
                            hotspotName, getMobileWeekDesc(hotspotRect, canvas)),
                            measure.getYDownTxt(hotspotRect, getMobileWeekUnit(hotspotRect, canvas), baseView.getSpace()),
                            getMobileWeekUnit(hotspotRect, canvas));
                    break;
            }
        }
    }

// Sizes and places the mobile panels and progress bars, and exposes the text paints used on them.

    private GradientDrawable getMobileTopGradient() {
        // Flat grey of 215 in each channel for the header; getMobileTopPanel supplies the bounds
        // and corners.
        if (mobileTopGradient == null) {
            mobileTopGradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] { Color.rgb(215, 215, 215), Color.rgb(215, 215, 215) }); 
        }
        return mobileTopGradient;
    }

    /**
     * Full width inside the margins and one item high from statusBarHeight. With margin 10, screen
     * 720, item 100 and offset 0, it is (10, 0, 710, 100).
     */
    private Rect getMobileTopPanel(Canvas canvas, int statusBarHeight) {
        if (mobileTopPanel == null) {
            mobileTopPanel = new Rect( 
                    baseView.getMargin(),
                    statusBarHeight, 
                    baseView.getScreenWidth() - baseView.getMargin(), 
                    statusBarHeight + baseView.getItemHeight()
            ); 
            getMobileTopGradient().setBounds(mobileTopPanel);
            // The eight values are x and y radii for the top-left, top-right, bottom-right and
            // bottom-left corners, so only the top corners are rounded, by 7 pixels.
            getMobileTopGradient().setCornerRadii(new float[] { 7, 7, 7, 7, 0, 0, 0, 0 }); 
        }
        return mobileTopPanel; 
    }

    /**
     * Full-width second row: y runs from offset + item + space to offset + 2 items + space, which
     * is 110..210 in the example. The short and left variants share this field.
     */
    private Rect getMobileTodayPanel(Canvas canvas, int statusBarHeight) {
        if (mobileTodayPanel == null) {
            mobileTodayPanel = new Rect( 
                    baseView.getMargin(), 
                    statusBarHeight + baseView.getItemHeight() + baseView.getSpace(), 
                    baseView.getScreenWidth() - baseView.getMargin(), 
                    statusBarHeight + 2 * baseView.getItemHeight() + baseView .getSpace()
            ); 
            getMobileTodayGradient().setBounds(mobileTodayPanel); 
            getMobileTodayGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        }
        return mobileTodayPanel;
    }

    /**
     * Fourth row, with the same rectangle as the bottom panel: 330..430 in the example. All corner
     * radii are 0 here, while the bottom panel rounds its lower corners.
     */
    private Rect getWirelessHotspotPanel(Canvas canvas, int statusBarHeight) {
        if (wirelessHotspot == null) {
            wirelessHotspot = new Rect( 
                    baseView.getMargin(),
                    statusBarHeight + 3 * (baseView.getItemHeight() + baseView.getSpace()),
                    baseView.getScreenWidth() - baseView.getMargin(),
                    statusBarHeight + 4 * baseView.getItemHeight() + 3 * baseView.getSpace()
            ); 
            getHotspotGradient().setBounds(wirelessHotspot); 
            getHotspotGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        }
        return wirelessHotspot;
    }

    /**
     * The left and centre thirds joined. The right edge is margin + 2×third + space, 472 in the
     * example, where the centre third also ends.
     */
    private Rect getMobileTodayShortPanel(Canvas canvas, int statusBarHeight) {
        if (mobileTodayPanel == null) {
            mobileTodayPanel = new Rect( 
                    baseView.getMargin(),
                    statusBarHeight + baseView.getItemHeight() + baseView.getSpace(), 
                    baseView.getMargin() + (((baseView.getScreenWidth() - (baseView.getMargin() * 2)) - baseView.getSpace() * 2)/3)*2 + baseView.getSpace(), 
                    statusBarHeight + 2 * baseView.getItemHeight() + baseView .getSpace()
            ); 
            getMobileTodayGradient().setBounds(mobileTodayPanel); 
            getMobileTodayGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        }
        return mobileTodayPanel;
    }

    /**
     * Left third only: 10..236 in the example, where the third is (720 - 20 - 20)/3 = 226 after
     * truncation.
     */
    private Rect getMobileTodayLeftPanel(Canvas canvas, int statusBarHeight) {
        if (mobileTodayPanel == null) {
            mobileTodayPanel = new Rect( 
                    baseView.getMargin(),
                    statusBarHeight + baseView.getItemHeight() + baseView.getSpace(), 
                    baseView.getMargin() + ((baseView.getScreenWidth() - (baseView.getMargin() * 2)) - baseView.getSpace() * 2)/3, 
                    statusBarHeight + 2 * baseView.getItemHeight() + baseView .getSpace()
            ); 
            getMobileTodayGradient().setBounds(mobileTodayPanel); 
            getMobileTodayGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        }
        return mobileTodayPanel;
    }

    /**
     * Centre third of the second row, from margin + third + space to margin + 2×third + space:
     * 246..472.
     */
    private Rect getMobileSpeedCenterPanel(Canvas canvas, int statusBarHeight) {
        if (mobileSpeedPanel == null) {
            mobileSpeedPanel = new Rect(
                    baseView.getMargin() + ((baseView.getScreenWidth() - (baseView.getMargin() * 2)) - baseView.getSpace() * 2)/3 + baseView.getSpace(), 
                    statusBarHeight + baseView.getItemHeight() + baseView.getSpace(),
                    baseView.getMargin() + (((baseView.getScreenWidth() - (baseView.getMargin() * 2)) - baseView.getSpace() * 2)/3)*2 + baseView.getSpace(), 
                    statusBarHeight + 2 * baseView.getItemHeight() + baseView.getSpace()
            ); 
            getMobileSpeedGradient().setBounds(mobileSpeedPanel); 
            getMobileSpeedGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        }
        return mobileSpeedPanel; 
    }

    /**
     * Right third of the second row, from margin + 2×third + 2×space to the right margin. That is
     * 482..710 in the example, 228 wide against 226 for the others.
     */
    private Rect getMobileSpeedRightPanel(Canvas canvas, int statusBarHeight) {
        if (mobileSpeedPanel == null) {
            mobileSpeedPanel = new Rect(
                    baseView.getMargin() + (((baseView.getScreenWidth() - (baseView.getMargin() * 2)) - baseView.getSpace() *2)/3)*2 + baseView.getSpace() * 2,
                    statusBarHeight + baseView.getItemHeight() + baseView.getSpace(),
                    baseView.getScreenWidth() - baseView.getMargin(), 
                    statusBarHeight + 2 * baseView.getItemHeight() + baseView.getSpace() 
            ); 
            getMobileSpeedGradient().setBounds(mobileSpeedPanel); 
            getMobileSpeedGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        }
        return mobileSpeedPanel; 
    }

    /**
     * Same rectangle as getMobileSpeedRightPanel. In the extended layout the speed takes the
     * centre third, so this box can occupy the right third.
     */
    private Rect getMobileTodayRoamingTethering(Canvas canvas, int statusBarHeight) {
        if (mobileTodayRoamingTeth == null) {
            mobileTodayRoamingTeth = new Rect(
                    baseView.getMargin() + (((baseView.getScreenWidth() - (baseView.getMargin() * 2)) - baseView.getSpace() *2)/3)*2 + baseView.getSpace() * 2, 
                    statusBarHeight + baseView.getItemHeight() + baseView.getSpace(),
                    baseView.getScreenWidth() - baseView.getMargin(), 
                    statusBarHeight + 2 * baseView.getItemHeight() + baseView.getSpace() 
            ); 
            getMobileTodayRoamingTethGradient().setBounds(mobileTodayRoamingTeth); 
            getMobileTodayRoamingTethGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });  
        }
        return mobileTodayRoamingTeth;
    }

    /**
     * Left half of the third row: margin to (screen - space)/2, which is 10..355, with y 220..320
     * in the example.
     */
    private Rect getMobileWeekPanel(Canvas canvas, int statusBarHeight) {
        if (mobileWeekPanel == null) {
            mobileWeekPanel = new Rect(
                    baseView.getMargin(),
                    statusBarHeight + 2 * (baseView.getItemHeight() + baseView.getSpace()),
                    (baseView.getScreenWidth() - baseView.getSpace())/2, 
                    statusBarHeight + 3 * baseView.getItemHeight() + 2 * baseView.getSpace() 
            ); 
            getMobileWeekGradient().setBounds(mobileWeekPanel); 
            getMobileWeekGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }); 
        }
        return mobileWeekPanel;
    }

    /**
     * Left third of the third row: 10..236 in the example.
     */
    private Rect getMobileWeekShortPanel(Canvas canvas, int statusBarHeight) {
        if (mobileWeekPanel == null) {
            mobileWeekPanel = new Rect(
                    baseView.getMargin(),
                    statusBarHeight + 2 * (baseView.getItemHeight() + baseView.getSpace()),
                    baseView.getMargin() + ((baseView.getScreenWidth() - (baseView.getMargin() * 2)) - baseView.getSpace() * 2)/3, 
                    statusBarHeight + 3 * baseView.getItemHeight() + 2 * baseView.getSpace() 
            ); 
            getMobileWeekGradient().setBounds(mobileWeekPanel); 
            getMobileWeekGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }); 
        }
        return mobileWeekPanel;
    }

    /**
     * Same coordinates as getMobileWeekShortPanel, but bound to mobilePlanGradient instead of the
     * week gradient.
     */
    private Rect getMobilePlanShortPanel(Canvas canvas, int statusBarHeight) {
        if (mobilePlanPanel == null) {
            mobilePlanPanel = new Rect(
                    baseView.getMargin(),
                    statusBarHeight + 2 * (baseView.getItemHeight() + baseView.getSpace()),
                    baseView.getMargin() + ((baseView.getScreenWidth() - (baseView.getMargin() * 2)) - baseView.getSpace() * 2)/3, 
                    statusBarHeight + 3 * baseView.getItemHeight() + 2 * baseView.getSpace() 
            ); 
            getMobilePlanGradient().setBounds(mobilePlanPanel); 
            getMobilePlanGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }); 
        }
        return mobilePlanPanel;
    }

    /**
     * Centre third of the third row, 246..472, as used by the plan layout.
     */
    private Rect getMobilePlanCenterShortPanel(Canvas canvas, int statusBarHeight) {
        if (mobilePlanPanel == null) {
            mobilePlanPanel = new Rect(
                    baseView.getMargin() + ((baseView.getScreenWidth() - (baseView.getMargin() * 2)) - baseView.getSpace() * 2) / 3 + baseView.getSpace(),
                    statusBarHeight + 2 * (baseView.getItemHeight() + baseView.getSpace()),
                    baseView.getMargin() + ((baseView.getScreenWidth() - (baseView.getMargin() * 2)) - baseView.getSpace() * 2)/3 * 2 + baseView.getSpace(), 
                    statusBarHeight + 3 * baseView.getItemHeight() + 2 * baseView.getSpace() 
            ); 
            getMobilePlanCenterGradient().setBounds(mobilePlanPanel); 
            getMobilePlanCenterGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }); 
        }
        return mobilePlanPanel;
    }

    /**
     * Right third of the third row, 482..710, for the roaming or tethering month figure.
     */
    private Rect getMobileRoamingTethPanel(Canvas canvas, int statusBarHeight) {
        if (mobileRoamingTeth == null) {
            mobileRoamingTeth = new Rect(
                    baseView.getMargin() + (((baseView.getScreenWidth() - (baseView.getMargin() * 2)) - baseView.getSpace() * 2)/3)*2 + baseView.getSpace() * 2,
                    statusBarHeight + 2 * (baseView.getItemHeight() + baseView.getSpace()),
                    baseView.getScreenWidth() - baseView.getMargin(), 
                    statusBarHeight + 3 * baseView.getItemHeight() + 2 *  baseView.getSpace()
            );
            getMobileRoamingTethGradient().setBounds(mobileRoamingTeth); 
            getMobileRoamingTethGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }); 
        }
        return mobileRoamingTeth; 
    }

    /**
     * Centre third of the third row, 246..472, for the month in the extended layout.
     */
    private Rect getMobileMonthShortPanel(Canvas canvas, int statusBarHeight) {
        if (mobileMonthPanel == null) {
            mobileMonthPanel = new Rect(
                    baseView.getMargin() + (baseView.getScreenWidth() - (baseView.getMargin() * 2)- baseView.getSpace() * 2)/3 + baseView.getSpace(),
                    statusBarHeight + 2 * (baseView.getItemHeight() + baseView.getSpace()),
                    baseView.getMargin() + ((baseView.getScreenWidth() - (baseView.getMargin() * 2)) - baseView.getSpace() * 2)/3 * 2 + baseView.getSpace(), 
                    statusBarHeight + 3 * baseView.getItemHeight() + 2 *  baseView.getSpace()
            );
            getMobileMonthGradient().setBounds(mobileMonthPanel); 
            getMobileMonthGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }); 
        }
        return mobileMonthPanel; 
    }

    /**
     * Right third of the third row for the month in the plan layout, with its own gradient object.
     */
    private Rect getMobileMonthRightShortPanel(Canvas canvas, int statusBarHeight) {
        if (mobileMonthRightPanel == null) {
            mobileMonthRightPanel = new Rect(
                    baseView.getMargin() + (baseView.getScreenWidth() - (baseView.getMargin() * 2) - baseView.getSpace() * 2)/3 * 2 + baseView.getSpace() * 2,
                    statusBarHeight + 2 * (baseView.getItemHeight() + baseView.getSpace()),
                    baseView.getScreenWidth() - baseView.getMargin(), 
                    statusBarHeight + 3 * baseView.getItemHeight() + 2 *  baseView.getSpace()
            );
            getMobileRightMonthGradient().setBounds(mobileMonthRightPanel); 
            getMobileRightMonthGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }); 
        }
        return mobileMonthRightPanel; 
    }

    /**
     * Right half: (screen + space)/2 to the right margin, which is 365..710 in the example. It
     * mirrors the left half with one space between them.
     */
    private Rect getMobileMonthPanel(Canvas canvas, int statusBarHeight) {
        if (mobileMonthPanel == null) {
            mobileMonthPanel = new Rect(
                    (baseView.getScreenWidth() + baseView.getSpace())/2,
                    statusBarHeight + 2 * (baseView.getItemHeight() + baseView.getSpace()),
                    baseView.getScreenWidth() - baseView.getMargin(), 
                    statusBarHeight + 3 * baseView.getItemHeight() + 2 *  baseView.getSpace()
            );
            getMobileMonthGradient().setBounds(mobileMonthPanel); 
            getMobileMonthGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }); 
        }
        return mobileMonthPanel; 
    }

    /**
     * Fourth row across the full width: 330..430 in the example.
     */
    private Rect getMobileBottomPanel(Canvas canvas, int statusBarHeight) {
        if (mobileBottomPanel == null) {
            mobileBottomPanel = new Rect(
                    baseView.getMargin(), 
                    statusBarHeight + 3 * (baseView.getItemHeight() + baseView .getSpace()), 
                    baseView.getScreenWidth() - baseView.getMargin(), 
                    statusBarHeight + 4 * baseView.getItemHeight() + 3 * baseView.getSpace()
            ); 
            getMobileBottomGradient().setBounds(mobileBottomPanel); 
            // Only the two bottom corners are rounded, by 7, opposite the header's rounded top.
            getMobileBottomGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 7, 7, 7, 7 }); 
        }
        return mobileBottomPanel; 
    }

    /**
     * Cached after the first call, so the fill width reflects the elapsed transfer at that moment
     * only.
     */
    private Rect getMobileProgressBarPanel(Canvas canvas, int statusBarHeight) {
        if (progressBarPanel == null) {
            // The elapsed transfer as a whole percentage of the original: 300 of 1000 gives 30.0,
            // which casts to 30, and 999 of 1000 gives 99.9, which casts to 99.
            int percentage = (int) ((DataContext.getInstance(baseView.getContext().getApplicationContext().getApplicationContext()).getMobileEntity().getElapsedTransfer() * 100.0 / 
                      DataContext.getInstance(baseView.getContext()).getMobileOriginalElapsedTransfer()));
            // The width is scaled against the whole screen: 720 × 30 / 100 = 216, so with margin
            // 10 the fill spans 10..206. At 100 percent it reaches 710, the track's right edge.
            int width = (baseView.getScreenWidth() * percentage)/100;
            // Same vertical extent as the track: from one space below the fourth row's top to its
            // bottom, 340..430 in the example.
            progressBarPanel = new Rect(
                    baseView.getMargin(), 
                    statusBarHeight + 3 * (baseView.getItemHeight() + baseView.getSpace()) + baseView.getSpace(), 
                    width - baseView.getMargin(), 
                    statusBarHeight + 4 * baseView.getItemHeight() + 3 * baseView.getSpace()
            );
            getMobileProgressGradient().setBounds(progressBarPanel);
            // From 95 percent the fill has all four corners rounded like the track. Below that,
            // only the top-left and bottom-left corners are rounded and the right end stays
            // square.
            if (percentage >= 95) {
                getMobileProgressGradient().setCornerRadii(new float[] { 7, 7, 7, 7, 7, 7, 7, 7 }); 
            } else {
                getMobileProgressGradient().setCornerRadii(new float[] { 7, 7, 0, 0, 0, 0, 7, 7 }); 
            }
        }
        return progressBarPanel; 
    }

    /**
     * Full-width track, 340..430 in the example, with every corner rounded by 7.
     */
    private Rect getMobileProgressBackgroundBarPanel(Canvas canvas, int statusBarHeight) {
        if (progressBarBackgroundPanel == null) {
            progressBarBackgroundPanel = new Rect(
                    baseView.getMargin(),
                    statusBarHeight + 3 * (baseView.getItemHeight() + baseView.getSpace()) + baseView.getSpace(),
                    baseView.getScreenWidth() - baseView.getMargin(),
                    statusBarHeight + 4 * baseView.getItemHeight() + 3 * baseView.getSpace()
            ); 
            getMobileProgressBackgroundGradient().setBounds(progressBarBackgroundPanel);  
            getMobileProgressBackgroundGradient().setCornerRadii(new float[] { 7, 7, 7, 7, 7, 7, 7, 7 });
        } 
        return progressBarBackgroundPanel;
    }

    /**
     * Gloss strip from the track top down to offset + 3(item + space) + item/2, which is 380 in
     * the example, so it covers 40 of the track's 90 pixels.
     */
    private Rect getMobileProgressStylePanel(Canvas canvas, int statusBarHeight) {
        if (progressBarStylePanel == null) {
            progressBarStylePanel = new Rect(
                    baseView.getMargin(), 
                    statusBarHeight + 3 * (baseView.getItemHeight() + baseView.getSpace()) + baseView.getSpace(),
                    baseView.getScreenWidth() - baseView.getMargin(), 
                    statusBarHeight + 3 * (baseView.getItemHeight() + baseView.getSpace()) + baseView.getItemHeight()/2
            ); 
            getMobileProgressStyleGradient().setBounds(progressBarStylePanel);  
            // Top corners rounded by 7 and bottom corners by 5.
            getMobileProgressStyleGradient().setCornerRadii(new float[] { 7, 7, 7, 7, 5, 5, 5, 5 });
        }
        return progressBarStylePanel;
    }

    /**
     * These plain getters return whatever the lazy getter stored. A paint that the drawing path
     * never used is still null.
     */
    Paint getMobileTodayDesc() {
        return mobileTodayDesc;
    }

    /**
     * Null unless initialize drew a today or hotspot-free unit with it; it is filled by
     * getMobileTodayUnit.
     */
    public Paint getMobileTodayUnit() {
        return mobileTodayUnit;
    }

    /**
     * Filled by getMobileWeekData, which most figure placements also use for measuring.
     */
    public Paint getMobileWeekData() {
        return mobileWeekData;
    }

    /**
     * Filled by getMobileWeekDesc, used for the week, plan, roaming, tethering and hotspot labels.
     */
    public Paint getMobileWeekDesc() {
        return mobileWeekDesc;
    }

    public Paint getMobileWeekUnit() {
        return mobileWeekUnit;
    }

    /**
     * Filled only when some path drew a month figure.
     */
    public Paint getMobileMonthData() {
        return mobileMonthData;
    }

    public Paint getMobileMonthDesc() {
        return mobileMonthDesc;
    }

/*
 * Lazily created paints and gradient drawables used to draw the mobile and Wi-Fi panels.
 */
	
	public Paint getMobileMonthUnit() {
		// Null when no month unit was drawn, for example for a KSTT above 2.
		return mobileMonthUnit;
	}

	// Only for mobile component
	private Paint getTopMobileText(Rect rect, Canvas canvas) {
		// Header paint: black, size 18 scaled by ResolutionUtils, with the font applied by
		// RootControler.reloadFont.
		if (mobileTopText == null) {
			mobileTopText = new Paint();
			mobileTopText.setStyle(Paint.Style.FILL);
			mobileTopText.setColor(Color.BLACK);
			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileTopText);
			mobileTopText.setTextSize(ResolutionUtils.getCalculatedFontSize(18, baseView.getContext()));
			mobileTopText.setAntiAlias(true);
			// Shadow of radius 1, offset 2 pixels right and 2 down, in white.
			mobileTopText.setShadowLayer(1, 2, 2, Color.WHITE);
		}

		return mobileTopText;
	}

	// Only for mobile component
	private Paint getMobileTodayData(Rect rect, Canvas canvas) {
		// Today's figure paint at size 20. Its widths are interchangeable with the week data
		// paint's because both share size and font.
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
		// Speed figure paint, black at size 20 like the other data paints.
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
		// Today-label paint, size 16 like the other description paints.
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
		// Unit paints use grey rgb(56,56,56), lighter than the black figures.
		if (mobileTodayUnit == null) {
			mobileTodayUnit = new Paint();
			mobileTodayUnit.setStyle(Paint.Style.FILL);
			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileTodayUnit);
			mobileTodayUnit.setColor( Color.rgb(56,56,56));

			// The two tests together mean any font scale other than exactly 1. A scale of 1.0
			// gives size 10, while 0.85 or 1.15 gives 14. Math.round turns the scaled size into
			// whole pixels.
			if(ResolutionUtils.getFontScaledHeight(baseView.getContext()) > 1 || ResolutionUtils.getFontScaledHeight(baseView.getContext()) < 1){
				mobileTodayUnit.setTextSize( Math.round(ResolutionUtils.getCalculatedFontSize(14, baseView.getContext())));
			} else{
				mobileTodayUnit.setTextSize(Math.round(ResolutionUtils.getCalculatedFontSize(10, baseView.getContext())));
			}

			mobileTodayUnit.setAntiAlias(true);
		}
		return mobileTodayUnit;
	}
	
	/**
	 * Speed unit paint, with the same colour and size rule as the today unit.
	 */
	private Paint getMobileSpeedUnit(Rect rect, Canvas canvas) {
		if (mobileSpeedUnit == null) {
			mobileSpeedUnit = new Paint();
			mobileSpeedUnit.setStyle(Paint.Style.FILL);
			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileSpeedUnit);
			mobileSpeedUnit.setColor( Color.rgb(56,56,56));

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
		// Week figure paint. initialize also passes it to the x helpers for today, roaming and
		// tethering figures.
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
		// Week-label paint at size 16. It is also the paint given to the x helper for the hotspot
		// name.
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
		// Week unit paint. It also draws the plan days word, the roaming and tethering units, and
		// the hotspot unit and name.
		if (mobileWeekUnit == null) {
			mobileWeekUnit = new Paint();
			mobileWeekUnit.setStyle(Paint.Style.FILL);
			mobileWeekUnit.setColor( Color.rgb(56,56,56));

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
		// Month figure paint, black at size 20.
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
		// Month-label paint, black at size 16.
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
		// Month unit paint, with the same colour and size rule as the other unit paints.
		if (mobileMonthUnit == null) {
			mobileMonthUnit = new Paint();
			mobileMonthUnit.setStyle(Paint.Style.FILL);
			mobileMonthUnit.setColor( Color.rgb(56,56,56));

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

	
	
	/**
	 * Black size-16 paint with a white shadow. initialize passes it to the y helper when
	 * positioning the plan text.
	 */
	private Paint getMobileBottomTxt(Rect rect, Canvas canvas) {
		if (mobileBottomText == null) {
			mobileBottomText = new Paint();
			mobileBottomText.setStyle(Paint.Style.FILL);
			mobileBottomText.setColor(Color.BLACK);
 
			mobileBottomText.setTextSize(ResolutionUtils.getCalculatedFontSize(16, baseView.getContext()));
			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileBottomText);
			mobileBottomText.setAntiAlias(true);
			mobileBottomText.setShadowLayer(1, 2, 2, Color.WHITE);
		}

		return mobileBottomText;
	}
	
	/**
	 * White size-22 paint with a black shadow offset by 1,1. It draws the plan text over the bar.
	 */
	private Paint getMobileProgressTxt(Rect rect, Canvas canvas) {
		if (mobileProgressText == null) {
			mobileProgressText = new Paint();
			mobileProgressText.setStyle(Paint.Style.FILL);
			mobileProgressText.setColor(Color.WHITE);

			mobileProgressText.setTextSize(ResolutionUtils.getCalculatedFontSize(22, baseView.getContext()));
			RootControler.reloadFont(baseView.getContext().getApplicationContext(), mobileProgressText);
			mobileProgressText.setAntiAlias(true);
			mobileProgressText.setShadowLayer(1, 1, 1, Color.BLACK);
		}

		return mobileProgressText;
	}
	

	/**
	 * Has a value after construction, because initialize computes the bottom panel on every
	 * layout.
	 */
	public Rect getMobileBottomPanel() {
		return mobileBottomPanel;
	}
	
	/**
	 * Only for mobile component
	 * @return Gradient
	 */
	public GradientDrawable getMobileTodayGradient() {
		// Flat white today background. Its bounds come from whichever today panel getter ran
		// first.
		if (mobileTodayGradient == null) {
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
		// Flat white speed background, bounded by the centre or right speed panel.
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
		// Flat white background for today's roaming or tethering box.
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
		// Flat white week background; the left-third plan box in the extended layout also sits on
		// it.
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
		// Flat white; getMobilePlanShortPanel binds it to the left-third plan rectangle.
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
		// Flat white background for the centre-third plan box of the plan layout.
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
		// Flat white hotspot background, bounded by getWirelessHotspotPanel.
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
		// Flat white background for the roaming or tethering month box.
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
		// Flat white month background, bounded by the half-width or centre-third month panel.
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
		// Flat white background for the right-third month box of the plan layout.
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
		// Flat grey of 215 in each channel for the footer; getMobileBottomPanel rounds its bottom
		// corners.
		if (mobileBottomGradient == null) {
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
		// Built once. Its colour pair reflects the traffic at the first call, which initialize
		// makes from getMobileProgressBarPanel.
		if (mobileProgressGradient == null) {
			
			// Same percentage expression as in getMobileProgressBarPanel, truncated to an int.
			int currTraffic = (int)(DataContext.getInstance(baseView.getContext().getApplicationContext()
					.getApplicationContext()).getMobileEntity().getElapsedTransfer()*100.0 / DataContext.getInstance(baseView.getContext()).
					getMobileOriginalElapsedTransfer());
			// Bands: above 40 gets the first pair, 21 to 40 the second, and 20 or less the third.
			// 300 of 1000 gives 30, the second pair; 410 of 1000 gives 41, the first.
			if(currTraffic > 40){
				mobileProgressGradient = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 
						Color.parseColor("#0099CC"), 
						Color.parseColor("#0082CC") 
						});
			}
			else if(currTraffic>20 && currTraffic<= 40){
				// Second colour pair, used for percentages from 21 to 40 inclusive.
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
		// Top-to-bottom blend from grey 180 to grey 100 for the track under the fill.
		if (mobileProgressBackgroundGradient == null) {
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
		// Flat white gloss layer; the alpha set below makes it translucent.
		if (mobileProgressStyleGradient == null) {
			mobileProgressStyleGradient = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 
							Color.WHITE, 
							Color.WHITE
							});
			
			// An alpha of 100 out of 255 is about 39 percent opacity, so the fill's colour still
			// shows through the gloss.
			mobileProgressStyleGradient.setAlpha(100);
		}

		return mobileProgressStyleGradient;
	}

	
	/**
	 * Only for Wi-Fi component
	 */
	public GradientDrawable getWifiTopGradient() {
		// Flat grey of 215 header gradient. This getter sets no bounds, so the drawer must set
		// them.
		if (wifiTopGradient == null) {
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
		// Flat white today gradient for Wi-Fi callers, created without bounds.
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
		// Flat white week gradient for Wi-Fi callers, created without bounds.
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
		// Flat white month gradient for Wi-Fi callers, created without bounds.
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
		// Flat grey of 215 footer gradient for Wi-Fi callers, created without bounds or corner
		// radii.
		if (wifiBottomGradient == null) {
			wifiBottomGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { 
							Color.rgb( 215, 215, 215), 
							Color.rgb( 215, 215, 215)
							});
		}

		return wifiBottomGradient;
	}

}
