package com.elreNia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for icons, widget backgrounds and widget text rows.
 */
public class PhotoUtil {

	/**
	 * Corner radius of widget backgrounds, in dp.
	 */
	private static final float CORNER_RADIUS_DP = 8f;

	/**
	 * Scales the bitmap to exactly newWidth x newHeight with filtering. A size below 1 is raised
	 * to 1, since a bitmap cannot be empty.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight) {
		int width = Math.max(1, newWidth);
		int height = Math.max(1, newHeight);
		if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Returns a copy of the bitmap with its corners cut round and transparent outside them.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, Context context) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		float radius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Draws the texts side by side, each with its paint, as one row centred on the canvas at
	 * baseline y. The paints align CENTER, so each text's x is its left edge plus half its width.
	 */
	public static void drawCentredRow(Canvas canvas, float y, String[] texts, Paint... paints) {
		float width = 0;
		for (int i = 0; i < texts.length; i++)
			width += paints[i].measureText(texts[i]);
		float x = (int) ((canvas.getWidth() - width) / 2);
		for (int i = 0; i < texts.length; i++) {
			float textWidth = paints[i].measureText(texts[i]);
			canvas.drawText(texts[i], x + textWidth / 2, y, paints[i]);
			x += textWidth;
		}
	}
}
