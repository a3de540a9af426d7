package com.elreNia.gui;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import com.elreNia.base.DataContext;

// Sizes and places the mobile panels and progress bars, and exposes the text paints used on them.
public class MobileComponent {

    private Rect mobileTopPanel; 
    private Rect mobileTodayPanel;
    private Rect mobileSpeedPanel;
    private Rect mobileWeekPanel;
    private Rect mobileRoamingTeth;
    private Rect mobileMonthPanel;
    private Rect mobileMonthRightPanel;
    private Rect mobileTodayRoamingTeth;
    private Rect mobileBottomPanel;
    private Rect mobilePlanPanel;
    private Rect progressBarPanel; 
    private Rect progressBarBackgroundPanel;
    private Rect wirelessHotspot;
    private Rect progressBarStylePanel;
    
    private GradientDrawable mobileTopGradient; 

    private Paint mobileTodayDesc;
    private Paint mobileTodayUnit;
    private Paint mobileWeekData;
    private Paint mobileWeekDesc;
    private Paint mobileWeekUnit;
    private Paint mobileMonthDesc;
    private Paint mobileMonthData;

    private BaseView baseView;

    /**
     * Both gradient stops are the same grey, so the panel is filled with one flat colour.
     */
    private GradientDrawable getMobileTopGradient() {
        if (mobileTopGradient == null) {
            mobileTopGradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] { Color.rgb(215, 215, 215), Color.rgb(215, 215, 215) }); 
        }
        return mobileTopGradient;
    }

    /**
     * Every panel getter builds its Rect once and caches it, so later calls ignore
     * statusBarHeight. The canvas argument is never read.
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
            // Corner radii come in x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the top two corners are rounded here.
            getMobileTopGradient().setCornerRadii(new float[] { 7, 7, 7, 7, 0, 0, 0, 0 }); 
        }
        return mobileTopPanel; 
    }

    /**
     * Row k runs from statusBarHeight + k * (itemHeight + space) to statusBarHeight + (k + 1) *
     * itemHeight + k * space. With statusBarHeight 25, itemHeight 80 and space 6, row 1 spans 111
     * to 191.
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

    private Rect getWirelessHotspotPanel(Canvas canvas, int statusBarHeight) {
        // Occupies row 3, the same bounds as getMobileBottomPanel, but with its own gradient and
        // square corners.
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

    private Rect getMobileTodayShortPanel(Canvas canvas, int statusBarHeight) {
        // Shares mobileTodayPanel with getMobileTodayPanel and getMobileTodayLeftPanel, so
        // whichever of the three runs first fixes the bounds, and the other two return that same
        // Rect.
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

    private Rect getMobileSpeedCenterPanel(Canvas canvas, int statusBarHeight) {
        if (mobileSpeedPanel == null) {
            // Column width is the content width minus two gaps, divided by three. With screen
            // width 480, margin 10 and space 6 that is (460 - 12) / 3 = 149, so the centre column
            // spans 165 to 314.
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

    private Rect getMobileSpeedRightPanel(Canvas canvas, int statusBarHeight) {
        // Starts after two columns and two gaps and ends at the right margin, so it absorbs the
        // remainder lost by the integer division: 320 to 470 in the 480-wide example, 150 wide
        // instead of 149. Shares mobileSpeedPanel with getMobileSpeedCenterPanel, and the first
        // caller decides which bounds are kept.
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

    private Rect getMobileTodayRoamingTethering(Canvas canvas, int statusBarHeight) {
        // Same bounds as getMobileSpeedRightPanel (the right column of row 1), cached in its own
        // field.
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

    private Rect getMobileWeekPanel(Canvas canvas, int statusBarHeight) {
        // Left half of row 2. Its right edge, (screenWidth - space) / 2, and the month panel's
        // left edge, (screenWidth + space) / 2, leave a gap of space between them, for example 237
        // and 243 on a 480-wide screen with space 6.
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

    private Rect getMobileWeekShortPanel(Canvas canvas, int statusBarHeight) {
        // Shares mobileWeekPanel with getMobileWeekPanel, so whichever runs first decides between
        // the half-width and one-third-width bounds.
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

    private Rect getMobilePlanShortPanel(Canvas canvas, int statusBarHeight) {
        // Shares mobilePlanPanel with getMobilePlanCenterShortPanel, so only the first caller's
        // column is kept.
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

    private Rect getMobilePlanCenterShortPanel(Canvas canvas, int statusBarHeight) {
        if (mobilePlanPanel == null) {
            // The expression /3 * 2 evaluates left to right, so the column width is truncated
            // before doubling, giving the same right edge as the other centre columns.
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

    private Rect getMobileMonthShortPanel(Canvas canvas, int statusBarHeight) {
        // Shares mobileMonthPanel with getMobileMonthPanel, so the first caller fixes either the
        // centre-column bounds or the right-half bounds.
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

    private Rect getMobileBottomPanel(Canvas canvas, int statusBarHeight) {
        if (mobileBottomPanel == null) {
            mobileBottomPanel = new Rect(
                    baseView.getMargin(), 
                    statusBarHeight + 3 * (baseView.getItemHeight() + baseView .getSpace()), 
                    baseView.getScreenWidth() - baseView.getMargin(), 
                    statusBarHeight + 4 * baseView.getItemHeight() + 3 * baseView.getSpace()
            ); 
            getMobileBottomGradient().setBounds(mobileBottomPanel); 
            // Only the bottom-right and bottom-left pairs are rounded, which closes the outline
            // whose top corners are rounded by the top panel.
            getMobileBottomGradient().setCornerRadii(new float[] { 0, 0, 0, 0, 7, 7, 7, 7 }); 
        }
        return mobileBottomPanel; 
    }

    private Rect getMobileProgressBarPanel(Canvas canvas, int statusBarHeight) {
        if (progressBarPanel == null) {
            // Multiplying by 100.0 makes the division floating-point, so the ratio is not
            // truncated before scaling. The int cast then drops the fraction, so 37.9 becomes 37.
            int percentage = (int) ((DataContext.getInstance(baseView.getContext().getApplicationContext().getApplicationContext()).getMobileEntity().getElapsedTransfer() * 100.0 / 
                      DataContext.getInstance(baseView.getContext()).getMobileOriginalElapsedTransfer()));
            // Width is a share of the full screen width, and the margin is subtracted from it for
            // the right edge. At 100 percent on a 480-wide screen the right edge is 470, matching
            // the background bar.
            int width = (baseView.getScreenWidth() * percentage)/100;
            // The top sits one extra space below row 3's top, so the bar is inset within the
            // bottom row. Its bottom edge is shared with that row.
            progressBarPanel = new Rect(
                    baseView.getMargin(), 
                    statusBarHeight + 3 * (baseView.getItemHeight() + baseView.getSpace()) + baseView.getSpace(), 
                    width - baseView.getMargin(), 
                    statusBarHeight + 4 * baseView.getItemHeight() + 3 * baseView.getSpace()
            );
            getMobileProgressGradient().setBounds(progressBarPanel);
            // Near full width the bar reaches the background's rounded right end, so all corners
            // are rounded. Below that, only the top-left and bottom-left pairs are rounded and the
            // right end stays square.
            if (percentage >= 95) {
                getMobileProgressGradient().setCornerRadii(new float[] { 7, 7, 7, 7, 7, 7, 7, 7 }); 
            } else {
                getMobileProgressGradient().setCornerRadii(new float[] { 7, 7, 0, 0, 0, 0, 7, 7 }); 
            }
        }
        return progressBarPanel; 
    }

    private Rect getMobileProgressBackgroundBarPanel(Canvas canvas, int statusBarHeight) {
        if (progressBarBackgroundPanel == null) {
            // Same vertical extent and inset as the progress bar, but always full width and
            // rounded on every corner.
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

    private Rect getMobileProgressStylePanel(Canvas canvas, int statusBarHeight) {
        if (progressBarStylePanel == null) {
            // Covers the upper part of the progress area and ends halfway through the item height.
            // It is itemHeight / 2 - space tall, which is 34 pixels with itemHeight 80 and space
            // 6.
            progressBarStylePanel = new Rect(
                    baseView.getMargin(), 
                    statusBarHeight + 3 * (baseView.getItemHeight() + baseView.getSpace()) + baseView.getSpace(),
                    baseView.getScreenWidth() - baseView.getMargin(), 
                    statusBarHeight + 3 * (baseView.getItemHeight() + baseView.getSpace()) + baseView.getItemHeight()/2
            ); 
            getMobileProgressStyleGradient().setBounds(progressBarStylePanel);  
            getMobileProgressStyleGradient().setCornerRadii(new float[] { 7, 7, 7, 7, 5, 5, 5, 5 });
        }
        return progressBarStylePanel;
    }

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
}
