/*
 * Holds one series colour, blue until set, which PieChart reads by index to fill each wedge.
 */
package com.elreNia.charts;

import android.graphics.Color;

import java.io.Serializable;

public class SimpleSeriesRenderer implements Serializable {

  private int mColor = Color.BLUE;

  public int getColor() {
    return mColor;
  }

  public void setColor(int color) {
    mColor = color;
  }

}
