/*
 * Draws a grid of table cells onto a supplied Canvas and keeps lazily built Paint, Rect and
 * GradientDrawable objects for the mobile and wifi panels. Construction stores the canvas, view,
 * type, context and height, then at once paints 5 rows by 4 columns of white cells labelled "AA",
 * placed by getMobileWeekPanel below componentHeight. The top, today, month and bottom panel
 * getters each compute a rectangle once from BaseView margins, item height and spacing, and bind
 * the matching gradient to it. The week panel is recomputed on every call and all cells share one
 * gradient, so each cell must be drawn before the next is computed. Paints are built and cached on
 * first request through private two-argument getters, and the public no-argument getters only
 * return what is cached.
 */
package com.elreNia.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.elreNia.MobileCounter;
import com.elreNia.R;
import com.elreNia.RootControler;
import com.elreNia.base.Type;
import com.elreNia.util.Measure;
import com.elreNia.util.ResolutionUtils;

public class TableStatistics {

    public static final int COMPONENT_SPACE = 10;
    /**
     * Each GradientDrawable is a single shared instance that its panel getter moves with
     * setBounds, so a draw call paints wherever the last getter placed it.
     */
    private GradientDrawable mobileWeekGradient;
    private GradientDrawable mobileMonthGradient;
    private GradientDrawable mobileBottomGradient;
    private Rect mobileTopPanel;
    private Rect mobileTodayPanel;
    private Rect mobileWeekPanel;
    private Rect mobileMonthPanel;
    private Rect mobileBottomPanel;
    /**
     * Paint fields start null and are filled only by the private two-argument getters; after
     * construction mobileWeekData is set because initialize requests it, and the others stay null
     * until their builder runs.
     */
    private Paint mobileWeekData;
    private Paint mobileWeekDesc;
    private Paint mobileWeekUnit;
    private Paint mobileMonthData;
    private Paint mobileMonthDesc;
    private Paint mobileMonthUnit;
    private Paint mobileTopText;
    private Paint mobileTodayData;
    private Paint mobileTodayDesc;
    private Paint mobileTodayUnit;
    private Paint mobileBottomText;
    private GradientDrawable mobileTopGradient;
    private GradientDrawable mobileTodayGradient;
    Context context;
    private BaseView baseView;
    private Canvas canvas;
    private Type type;
    private int componentHeight;
    /**
     * These labels are resolved while the instance is created, before the constructor body runs,
     * so MobileCounter.getInstance() must already return the running application at that point.
     */
    private String TODAY = MobileCounter.getInstance().getApplicationContext().getString(R.string.today);
    private String WEEK = MobileCounter.getInstance().getApplicationContext().getString(R.string.week);
    private String MONTH = MobileCounter.getInstance().getApplicationContext().getString(R.string.month);
    private String LAST_7_DAYS = MobileCounter.getInstance().getApplicationContext().getString(R.string.maingui_last7);
    private String LAST_30_DAYS = MobileCounter.getInstance().getApplicationContext().getString(R.string.maingui_last30);
    public String TYPE_WIFI_NAME = MobileCounter.getInstance().getApplicationContext().getString(R.string.wifi_network);
    public String TYPE_MOBILE_NAME = MobileCounter.getInstance().getApplicationContext().getString(R.string.mobile_network);
    private String componentName = "";
    private GradientDrawable wifiTopGradient;
    private GradientDrawable wifiTodayGradient;
    private GradientDrawable wifiWeekGradient;
    private GradientDrawable wifiMonthGradient;
    private GradientDrawable wifiBottomGradient;

    /**
     * Drawing happens inside the constructor, so the canvas must be ready to draw on and baseView
     * must already report its screen width, margin, spacing and item height when this is called.
     */
    public TableStatistics(Canvas canvas, BaseView baseView, Type type, Context context, int componentHeight) {
        this.baseView = baseView;
        this.canvas = canvas;
        this.type = type;
        this.componentHeight = componentHeight;
        this.context = context;
        initialize();
    }

    /**
     * Paints the grid once during construction; running it again would draw the same cells and
     * text over themselves.
     */
    private void initialize() {
        float x;
        Rect bounds;
        Measure measure = Measure.getInstance();
        // Rows start at 1, so the grid begins one cell height plus half the spacing below
        // componentHeight; 5 rows by 4 columns gives 20 cells.
        for (int y = 1; y <= 5; y++)
            for (int c = 1; c <= 4; c++) {
                // The panel getter rebinds the shared week gradient to this cell, which is why the
                // draw right after it lands here; swapping the two lines would paint the previous
                // cell again, and on the first pass the still-unset bounds.
                bounds = getMobileWeekPanel(canvas, componentHeight, y, c);
                getMobileWeekGradient().draw(canvas);
                // The x position comes from Measure for this cell, Paint and string, and the y
                // from getYDownTxt with the BaseView spacing; the week data Paint is built on its
                // first call here and reused for measuring and drawing.
                x = measure.getXCentralPosTxt(bounds, getMobileWeekData(bounds, canvas), "AA");
                canvas.drawText("AA", x, measure.getYDownTxt(bounds, getMobileWeekData(bounds, canvas), baseView.getSpace()), getMobileWeekData(bounds, canvas));
            }

    }

    // top panel is gray
    private GradientDrawable getMobileTopGradient() {
        // Both gradient stops are the same gray, so the TL_BR direction has no visible effect and
        // the panel is a flat fill.
        if (mobileTopGradient == null) {
            mobileTopGradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.rgb(215, 215, 215),
                    Color.rgb(215, 215, 215)});
        }
        return mobileTopGradient;
    }

    /**
     * The rectangle is built on the first call only; later calls ignore vertPos and return the
     * cached one, so a new layout position needs the field cleared first.
     */
    private Rect getMobileTopPanel(Canvas canvas, int vertPos) {
        if (mobileTopPanel == null) {
            // Spans the screen width minus the margin on each side and is half an item tall:
            // margin 10, width 480, item height 60 and vertPos 0 give (10, 0, 470, 30).
            mobileTopPanel = new Rect(baseView.getMargin(), vertPos, baseView.getScreenWidth() - baseView.getMargin(), vertPos + baseView.getItemHeight() / 2);
            getMobileTopGradient().setBounds(mobileTopPanel);
            // Eight zero radii, an x and a y for each of the four corners, keep all corners
            // square.
            getMobileTopGradient().setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        }
        return mobileTopPanel;
    }


    private Rect getMobileTodayPanel(Canvas canvas, int vertPos) {
        if (mobileTodayPanel == null) {
            // Starts one item height plus one space below vertPos and is one item tall; with item
            // height 60, space 10 and vertPos 0 it spans y 70 to 130.
            mobileTodayPanel = new Rect(baseView.getMargin(), vertPos + baseView.getItemHeight() + baseView.getSpace(), baseView.getScreenWidth() - baseView.getMargin(), vertPos + baseView.getItemHeight() * 2 + baseView.getSpace());
            getMobileTodayGradient().setBounds(mobileTodayPanel);
            getMobileTodayGradient().setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        }
        return mobileTodayPanel;
    }

    /**
     * Unlike the other panel getters, this recomputes and overwrites mobileWeekPanel on every call
     * and rebinds the week gradient, so callers must use the returned rectangle or draw the
     * gradient before asking for the next cell.
     */
    private Rect getMobileWeekPanel(Canvas canvas, int vertPos, int rowNumber, int columnNumber) {
        // Cell height is two thirds of an item height, truncated to int: item height 60 gives 40.
        int Height = (int) (baseView.getItemHeight() / 1.5f);
        // Half the BaseView spacing serves as the gap both between columns and between rows.
        int space = baseView.getSpace() / 2;
        // Four cells share the width left after both margins and three gaps; width 480, margin 10
        // and half-space 5 give (480 - 20 - 15) / 4 = 111, and the integer division remainder
        // becomes extra room at the right edge.
        int cellWidth = (baseView.getScreenWidth() - baseView.getMargin() * 2 - 3 * space) / 4;
        int top, bottom;
        // Rows stack at multiples of Height with the gap taken from each row's top: with vertPos
        // 100, Height 40 and half-space 5, row 1 spans 145 to 180 and row 2 spans 185 to 220.
        top = vertPos + space + rowNumber * Height;
        bottom = vertPos + Height * (rowNumber + 1);
        // Column c starts after c - 1 cells and c - 1 gaps; with the numbers above, column 3 spans
        // 10 + 222 + 10 = 242 to 353.
        if (columnNumber == 1) {
            mobileWeekPanel = new Rect(baseView.getMargin(), top, baseView.getMargin() + cellWidth, bottom);
        } else {
            mobileWeekPanel = new Rect(baseView.getMargin() + cellWidth * (columnNumber - 1) + (columnNumber - 1) * space, top, baseView.getMargin() + cellWidth * columnNumber + (columnNumber - 1) * space, bottom);
        }
        // Rebinding here means the single week gradient always matches the cell returned last.
        getMobileWeekGradient().setBounds(mobileWeekPanel);
        getMobileWeekGradient().setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        return mobileWeekPanel;
    }

    private Rect getMobileMonthPanel(Canvas canvas, int vertPos) {
        if (mobileMonthPanel == null) {
            // Occupies the right half: the left edge is (width + space) / 2, e.g. (480 + 10) / 2 =
            // 245, and vertically it is the third item row, from vertPos + 2 * (item + space) to
            // vertPos + 3 * item + 2 * space.
            mobileMonthPanel = new Rect((baseView.getScreenWidth() + baseView.getSpace()) / 2, vertPos + (baseView.getItemHeight() + baseView.getSpace()) * 2, baseView.getScreenWidth() - baseView.getMargin(), vertPos + baseView.getItemHeight() * 3 + baseView.getSpace() * 2);
            getMobileMonthGradient().setBounds(mobileMonthPanel);
            getMobileMonthGradient().setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        }
        return mobileMonthPanel;
    }

    private Rect getMobileBottomPanel(Canvas canvas, int vertPos) {
        if (mobileBottomPanel == null) {
            // Fourth item row below vertPos, following the same item-plus-space stride as the
            // today and month panels.
            mobileBottomPanel = new Rect(baseView.getMargin(), vertPos + (baseView.getItemHeight() + baseView.getSpace()) * 3, baseView.getScreenWidth() - baseView.getMargin(), vertPos + baseView.getItemHeight() * 4 + baseView.getSpace() * 3);
            getMobileBottomGradient().setBounds(mobileBottomPanel);
            // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
            // the two bottom corners are rounded, by 10 pixels.
            getMobileBottomGradient().setCornerRadii(new float[]{0, 0, 0, 0, 10, 10, 10, 10});
        }
        return mobileBottomPanel;
    }

    /**
     * The no-argument getters return the cached Paint or null; they never build one, so the
     * matching two-argument builder must run first.
     */
    Paint getMobileTodayDesc() {
        return mobileTodayDesc;

    }

    public Paint getMobileTodayUnit() {
        return mobileTodayUnit;
    }

    public Paint getMobileWeekData() {
        return mobileWeekData;
    }

    public Paint getMobileWeekDesc() {
        return mobileWeekDesc;
    }

    public Paint getMobileWeekUnit() {
        return mobileWeekUnit;
    }

    public Paint getMobileMonthData() {
        return mobileMonthData;
    }

    public Paint getMobileMonthDesc() {
        return mobileMonthDesc;
    }

    public Paint getMobileMonthUnit() {
        return mobileMonthUnit;
    }

    /**
     * Built once with black fill and a base size of 18 scaled for the context, then cached; later
     * calls return the same object, so changes a caller makes to it persist.
     */
    private Paint getTopMobileText(Rect bounds, Canvas canvas) {
        if (mobileTopText == null) {

            mobileTopText = new Paint();
            mobileTopText.setStyle(Paint.Style.FILL);
            mobileTopText.setColor(Color.BLACK);
            RootControler.reloadFont(context, mobileTopText);
            mobileTopText.setTextSize(ResolutionUtils.getCalculatedFontSize(18, context));
            mobileTopText.setAntiAlias(true);
            // Adds a white shadow of radius 1, offset 2 pixels right and down, behind the black
            // text.
            mobileTopText.setShadowLayer(1, 2, 2, Color.WHITE);
        }
        return mobileTopText;
    }

    private Paint getMobileTodayData(Rect bounds, Canvas canvas) {
        if (mobileTodayData == null) {
            mobileTodayData = new Paint();
            mobileTodayData.setStyle(Paint.Style.FILL);
            mobileTodayData.setColor(Color.BLACK);
            mobileTodayData.setTextSize(ResolutionUtils.getCalculatedFontSize(20, context));
            RootControler.reloadFont(context, mobileTodayData);
            mobileTodayData.setAntiAlias(true);
        }
        return mobileTodayData;
    }

    private Paint getMobileTodayDesc(Rect bounds, Canvas canvas) {
        if (mobileTodayDesc == null) {
            mobileTodayDesc = new Paint();
            mobileTodayDesc.setStyle(Paint.Style.FILL);
            mobileTodayDesc.setColor(Color.BLACK);
            RootControler.reloadFont(context, mobileTodayDesc);
            mobileTodayDesc.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context));
            mobileTodayDesc.setAntiAlias(true);

        }
        return mobileTodayDesc;
    }

    private Paint getMobileTodayUnit(Rect bounds, Canvas canvas) {
        if (mobileTodayUnit == null) {
            mobileTodayUnit = new Paint();
            mobileTodayUnit.setStyle(Paint.Style.FILL);
            RootControler.reloadFont(context, mobileTodayUnit);
            mobileTodayUnit.setColor(Color.rgb(56, 56, 56));
            // Any font scale other than exactly 1, larger or smaller, picks base size 14, and only
            // a scale of exactly 1 picks 10: a scale of 1.15 gives the rounded size for 14, a
            // scale of 1.0 the size for 10.
            if (ResolutionUtils.getFontScaledHeight(context) > 1
                    || ResolutionUtils.getFontScaledHeight(context) < 1)
                mobileTodayUnit.setTextSize(Math.round(ResolutionUtils.getCalculatedFontSize(14, context)));
            else
                mobileTodayUnit.setTextSize(Math.round(ResolutionUtils.getCalculatedFontSize(10, context)));
            mobileTodayUnit.setAntiAlias(true);
        }
        return mobileTodayUnit;
    }

    private Paint getMobileWeekData(Rect bounds, Canvas canvas) {
        if (mobileWeekData == null) {
            mobileWeekData = new Paint();
            mobileWeekData.setStyle(Paint.Style.FILL);
            mobileWeekData.setColor(Color.BLACK);
            mobileWeekData.setTextSize(ResolutionUtils.getCalculatedFontSize(20, context));
            RootControler.reloadFont(context, mobileWeekData);
            mobileWeekData.setAntiAlias(true);
        }
        return mobileWeekData;
    }

    private Paint getMobileWeekDesc(Rect bounds, Canvas canvas) {
        if (mobileWeekDesc == null) {
            mobileWeekDesc = new Paint();
            mobileWeekDesc.setStyle(Paint.Style.FILL);
            mobileWeekDesc.setColor(Color.BLACK);
            mobileWeekDesc.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context));
            RootControler.reloadFont(context, mobileWeekDesc);
            mobileWeekDesc.setAntiAlias(true);

        }
        return mobileWeekDesc;
    }

    private Paint getMobileWeekUnit(Rect bounds, Canvas canvas) {
        if (mobileWeekUnit == null) {
            mobileWeekUnit = new Paint();
            mobileWeekUnit.setStyle(Paint.Style.FILL);
            mobileWeekUnit.setColor(Color.rgb(56, 56, 56));
            // Same size rule as the today unit Paint: base 14 unless the font scale is exactly 1,
            // in which case base 10.
            if (ResolutionUtils.getFontScaledHeight(context) > 1
                    || ResolutionUtils.getFontScaledHeight(context) < 1)
                mobileWeekUnit.setTextSize(Math.round(ResolutionUtils.getCalculatedFontSize(14, context)));
            else
                mobileWeekUnit.setTextSize(Math.round(ResolutionUtils.getCalculatedFontSize(10, context)));
            RootControler.reloadFont(context, mobileWeekUnit);
            mobileWeekUnit.setAntiAlias(true);
        }
        return mobileWeekUnit;
    }

    /**
     * Same settings as the week and today data Paints: black, base size 20, antialiased, cached
     * after the first call.
     */
    private Paint getMobilemMonthData(Rect bounds, Canvas canvas) {
        if (mobileMonthData == null) {
            mobileMonthData = new Paint();
            mobileMonthData.setStyle(Paint.Style.FILL);
            mobileMonthData.setColor(Color.BLACK);
            mobileMonthData.setTextSize(ResolutionUtils.getCalculatedFontSize(20, context));
            RootControler.reloadFont(context, mobileMonthData);
            mobileMonthData.setAntiAlias(true);
        }

        return mobileMonthData;
    }

    private Paint getMobileMonthDesc(Rect bounds, Canvas canvas) {
        if (mobileMonthDesc == null) {
            mobileMonthDesc = new Paint();
            mobileMonthDesc.setStyle(Paint.Style.FILL);
            mobileMonthDesc.setColor(Color.BLACK);
            mobileMonthDesc.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context));
            RootControler.reloadFont(context, mobileMonthDesc);
            mobileMonthDesc.setAntiAlias(true);

        }

        return mobileMonthDesc;
    }

    private Paint getMobileMonthUnit(Rect bounds, Canvas canvas) {
        if (mobileMonthUnit == null) {
            mobileMonthUnit = new Paint();
            mobileMonthUnit.setStyle(Paint.Style.FILL);
            mobileMonthUnit.setColor(Color.rgb(56, 56, 56));
            // Same size rule as the today and week unit Paints.
            if (ResolutionUtils.getFontScaledHeight(context) > 1
                    || ResolutionUtils.getFontScaledHeight(context) < 1)
                mobileMonthUnit.setTextSize(Math.round(ResolutionUtils.getCalculatedFontSize(14, context)));
            else
                mobileMonthUnit.setTextSize(Math.round(ResolutionUtils.getCalculatedFontSize(10, context)));
            RootControler.reloadFont(context, mobileMonthUnit);
            mobileMonthUnit.setAntiAlias(true);
        }

        return mobileMonthUnit;
    }

    private Paint getMobileBottomTxt(Rect bounds, Canvas canvas) {
        if (mobileBottomText == null) {
            mobileBottomText = new Paint();
            mobileBottomText.setStyle(Paint.Style.FILL);
            mobileBottomText.setColor(Color.BLACK);
            mobileBottomText.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context));
            RootControler.reloadFont(context, mobileBottomText);
            mobileBottomText.setAntiAlias(true);
            // Same white 2-pixel shadow as the top text Paint.
            mobileBottomText.setShadowLayer(1, 2, 2, Color.WHITE);

        }
        return mobileBottomText;

    }

    /**
     * Returns null until getMobileBottomPanel(Canvas, int) has built the rectangle.
     */
    public Rect getMobileBottomPanel() {
        return mobileBottomPanel;
    }

    public GradientDrawable getMobileTodayGradient() {
        if (mobileTodayGradient == null) {
            // Two equal white stops make a solid white fill for the today panel.
            mobileTodayGradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.WHITE, Color.WHITE});
            
        }
        return mobileTodayGradient;
    }

    public GradientDrawable getMobileWeekGradient() {
        if (mobileWeekGradient == null) {
            // Shared by all 20 grid cells; its bounds follow the most recent getMobileWeekPanel
            // call.
            mobileWeekGradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.WHITE, Color.WHITE});

        }
        return mobileWeekGradient;
    }

    public GradientDrawable getMobileMonthGradient() {
        if (mobileMonthGradient == null) {
            mobileMonthGradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.WHITE, Color.WHITE});

        }
        return mobileMonthGradient;
    }

    public GradientDrawable getMobileBottomGradient() {
        if (mobileBottomGradient == null) {
            mobileBottomGradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.rgb(215, 215, 215),
                    Color.rgb(215, 215, 215)});

        }
        return mobileBottomGradient;
    }

    /**
     * The wifi gradients mirror the mobile colours, gray for top and bottom and white between, but
     * this class does not set their bounds; with a Drawable's default empty bounds a draw paints
     * nothing, so a caller must call setBounds first.
     */
    public GradientDrawable getWifiTopGradient() {
        if (wifiTopGradient == null) {
            wifiTopGradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.rgb(215, 215, 215),
                    Color.rgb(215, 215, 215)});
        }
        return wifiTopGradient;
    }

    public GradientDrawable getWifiTodayGradient() {
        if (wifiTodayGradient == null) {
            wifiTodayGradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.WHITE, Color.WHITE});
        }
        return wifiTodayGradient;
    }

    public GradientDrawable getWifiWeekGradient() {
        if (wifiWeekGradient == null) {
            wifiWeekGradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.WHITE, Color.WHITE});

        }
        return wifiWeekGradient;
    }

    public GradientDrawable getWifiMonthGradient() {
        if (wifiMonthGradient == null) {
            wifiMonthGradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.WHITE, Color.WHITE});

        }
        return wifiMonthGradient;
    }


    public GradientDrawable getWifiBottomGradient() {
        if (wifiBottomGradient == null) {
            wifiBottomGradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.rgb(215, 215, 215),
                    Color.rgb(215, 215, 215)});

        }
        return wifiBottomGradient;
    }
}
