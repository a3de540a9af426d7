/*
 * Supplies a widget layout as a Bitmap together with a class name.
 */
package com.elreNia.interfaces;

import android.graphics.Bitmap;

public interface IWidgetLayout {
    Bitmap getWidgetLayout();
    String getClassName();
}
