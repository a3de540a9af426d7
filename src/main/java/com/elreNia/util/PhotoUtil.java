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
 * Bitmap helpers for icons and widget backgrounds.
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
}
