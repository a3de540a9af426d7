/*
 * Paints a preview of a widget bitmap over the current wallpaper on a grey background. A caller
 * passes the bitmap to refreshWidget, which stores it and requests a redraw. The next onDraw then
 * paints it.
 */
package com.elreNia.widget;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.elreNia.util.ResolutionUtils;

public class WidgetPreviewPanel extends View {

    private Bitmap widgetBitmap;
    private Context context;

    public WidgetPreviewPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void refreshWidget(Bitmap widgetBitmap) {
        this.widgetBitmap = widgetBitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Grey fill comes first and is all that shows until a widget bitmap has been set.
        canvas.drawColor(Color.rgb(160, 160, 160));

        if (widgetBitmap != null) {
            Paint mPaint = new Paint();
            int widgetBitmapWidth = widgetBitmap.getWidth();
            int screenWidth = ResolutionUtils.getWidth(context);
            Drawable wallpaperDrawable = WallpaperManager.getInstance(context).getDrawable();
            Bitmap wallpaperBitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
            canvas.drawBitmap(wallpaperBitmap, 0, 0, mPaint);
            // Centres horizontally with integer division, e.g. screen 1080 and bitmap 600 give x =
            // 240; an odd gap rounds toward zero.
            canvas.drawBitmap(widgetBitmap, (screenWidth - widgetBitmapWidth) / 2, ResolutionUtils.getCalculatedHeight(40, context), mPaint);
        }
    }

}
