/*
 * A View whose drawing adds nothing to what the base View class draws.
 */
package com.elreNia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class WidgetView extends View{

    public WidgetView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
