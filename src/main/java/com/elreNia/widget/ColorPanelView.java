package com.elreNia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small panel that shows one colour inside a gray border. A translucent colour is drawn over a
 * light and dark checker, so its alpha can be seen.
 */
public class ColorPanelView extends View {

	// Until setColor is called the panel shows opaque black.
	private int color = Color.BLACK;

	private final Paint borderPaint = new Paint();
	private final Paint colorPaint = new Paint();
	private final Paint checkerPaint = new Paint();
	private final Rect rect = new Rect();

	public ColorPanelView(Context context) {
		this(context, null);
	}

	public ColorPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setColor(Color.rgb(110, 110, 110));
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public int getColor() {
		return color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// One pixel border; the colour fills what is inside it.
		canvas.drawRect(0, 0, width, height, borderPaint);

		int left = 1;
		int top = 1;
		int right = width - 1;
		int bottom = height - 1;

		if (Color.alpha(color) < 255) {
			// Checker squares of a quarter of the panel height, at least 4 px.
			int square = Math.max(4, (bottom - top) / 4);
			for (int y = top, row = 0; y < bottom; y += square, row++) {
				for (int x = left, col = 0; x < right; x += square, col++) {
					checkerPaint.setColor((row + col) % 2 == 0 ? Color.WHITE : Color.LTGRAY);
					rect.set(x, y, Math.min(x + square, right), Math.min(y + square, bottom));
					canvas.drawRect(rect, checkerPaint);
				}
			}
		}
		colorPaint.setColor(color);
		canvas.drawRect(left, top, right, bottom, colorPaint);
	}
}
