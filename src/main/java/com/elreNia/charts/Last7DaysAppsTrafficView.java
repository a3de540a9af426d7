/*
 * View that on every draw takes a chart from a new WeekAppChart and draws it into the canvas clip
 * area, with horizontal margins scaled to the screen.
 */
package com.elreNia.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.elreNia.gui.WeekAppChart;
import com.elreNia.util.ResolutionUtils;

public class Last7DaysAppsTrafficView extends View {

    private AbstractChart mChart;


    private Context context;

    private Rect mRect = new Rect();

    private Handler mHandler;

    public Last7DaysAppsTrafficView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        mHandler = new Handler();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.getClipBounds(mRect);


        int widgetWidth;

        if (ResolutionUtils.getScaledWidth(context) < 1f) {
            widgetWidth = ResolutionUtils.getCalculatedWidth(7, context);
        } else {
            widgetWidth = ResolutionUtils.getCalculatedWidth(15, context);
        }


        int screenWidth = ResolutionUtils.getScreenResolution(context).getWidth();


        int getTop = mRect.top;
        int getHeight = mRect.height();
        // The chart starts two margins in and is the screen width minus three margins wide: with a
        // 15-pixel margin on a 720-pixel screen it spans 30 to 705.
        int getWidthFinal = screenWidth - widgetWidth * 3;
        int getDouble = 2 * widgetWidth;


        new WeekAppChart(false, context.getApplicationContext()).getChart().draw(
                canvas,
                getDouble,
                getTop,
                getWidthFinal,
                getHeight);


    }


    public void repaint() {
        // The no-argument Handler is bound to the looper of the thread that built the view, so
        // invalidate runs there even when repaint is called from another thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

}
