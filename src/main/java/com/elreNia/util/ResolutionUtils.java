/*
 * Provides screen measurements and scaling factors that size views and fonts relative to a 320 by
 * 480 pixel baseline. Width and height come from getWidth and getHeight, which read a cached value
 * from Preference and measure the default display only while nothing positive has been stored. The
 * scale methods divide those sizes by the baseline, and the getCalculated methods multiply a given
 * size by the matching factor. The tablet and phone checks work out the diagonal in inches from
 * DisplayMetrics.
 */
package com.elreNia.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ResolutionUtils {

    /**
     * Overwritten on every getWidth call and shared by all callers, so it only holds the last
     * value read.
     */
    private static int width;
    private static int height;


    /**
     * Ratio to a 320 pixel baseline. For example, a cached width of 720 gives 2.25.
     */
    public static float getScaledWidth(Context context){
        float scaled = (float)ResolutionUtils.getWidth(context) / (float)320;
        return scaled;
    }

    // Scale against a 480px baseline; growth above the baseline is halved
    public static float getFontScaledHeight(Context context){
        float scaled = (float)ResolutionUtils.getHeight(context) / (float)480;
        // For example, a height of 960 gives 2.0 and becomes 1.5. A height of 288 gives 0.6 and
        // becomes 0.65. A height of 240 gives exactly 0.5 and stays unchanged.
        if (scaled > 1)
            scaled = ((scaled - 1) / 2) + 1;
        else if (scaled > 0.5f && scaled < 0.7f)
            scaled = scaled + 0.05f;

        return scaled;
    }

    public static float getScaledHeight(Context context){
        return (float)ResolutionUtils.getHeight(context) / (float)480;
    }

    public static Display getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display;
    }


    public static boolean isTablet(Context context) {
        Display display = getScreenResolution(context);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Both divisions keep fractional inches. For example,
        // 1080x1920 px at 480 dpi gives 2.25 and 4, a diagonal of about 4.59, so the result is false.
        double wi = (double) metrics.widthPixels / metrics.densityDpi;
        double he = (double) metrics.heightPixels / metrics.densityDpi;
        double screenDiagonal = Math.sqrt(wi * wi + he * he);
        // The 5 inch bound is inclusive, so a diagonal of exactly 5 counts as a tablet.
        return (screenDiagonal >= 5);
    }

    /**
     * Returns true only for a diagonal under 5 inches combined with a cached width of at least 320
     * pixels, meaning getScaledWidth is at least 1.
     */
    public static boolean isHeightPhoneResolution(Context context) {
        Display display = getScreenResolution(context);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        double wi = (double) metrics.widthPixels / metrics.densityDpi;
        double he = (double) metrics.heightPixels / metrics.densityDpi;
        double screenDiagonal = Math.sqrt(wi * wi + he * he);
        if (screenDiagonal >= 5)
            return false;

        boolean phone = screenDiagonal < 5 && ResolutionUtils.getScaledWidth(context.getApplicationContext()) >= 1;
        return phone;
    }

    /**
     * A readInt result of -1 means no width has been stored. Only a positive measurement is saved,
     * so a 0 from the display is measured again on the next call. Once stored, the width is never
     * measured again, so the first value stands whatever the orientation later.
     */
    public static int getWidth(Context context) {
        Preference preference = new Preference(context);
        width = preference.readInt(Preference.KEY_RESOLUTION_WIDTH);
        if (width == -1) {
            Display display = getScreenResolution(context);
            width = display.getWidth();
            if(width > 0)
                preference.writeInt(Preference.KEY_RESOLUTION_WIDTH, width);
        }
        return width;
    }

    /**
     * Caches under KEY_RESOLUTION_HEIGHT with the same rules as getWidth.
     */
    public static int getHeight(Context context) {
        Preference preference = new Preference(context);
        height = preference.readInt(Preference.KEY_RESOLUTION_HEIGHT);
        if (height == -1) {
            Display display = getScreenResolution(context);
            height = display.getHeight();
            if(height > 0)
                preference.writeInt(Preference.KEY_RESOLUTION_HEIGHT, height);
        }
        return height;
    }

    /**
     * The result is truncated toward zero. For example, 100 times a factor of 2.25 gives 225, and
     * 10 times 1.125 gives 11.
     */
    public static int getCalculatedWidth(int width, Context context){
       return (int)(width * getScaledWidth(context));
    }

    public static int getCalculatedFontSize(int size, Context context){
        return (int)(size * getFontScaledHeight(context));
    }

    public static int getCalculatedHeight(int height, Context context){
        return (int)(height * getScaledHeight(context));
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example, 3
     * dips at density 1.5 gives 4.5 plus 0.5, which is 5.
     */
    public static int convertDipToPixels(float dips, Context context) {
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public  static int getCalculatedPixelsDistance(float amount, Context context){
        Display display = getScreenResolution(context);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The 0.5 is part of the factor, so it grows with amount. For example, density 2 gives
        // 32.5, and an amount of 2 returns 65.
        float density_factor =   metrics.density * 16 + 0.5f;
        return (int) (density_factor * amount);
    }


}
