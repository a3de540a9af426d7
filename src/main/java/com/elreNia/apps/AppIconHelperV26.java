package com.elreNia.apps;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Renders an application's icon into a bitmap. From API 26 icons may be AdaptiveIconDrawable,
 * which is no BitmapDrawable, so the icon is drawn onto a canvas instead of cast.
 */
@TargetApi(26)
public class AppIconHelperV26 {

	/**
	 * Edge used when the drawable reports no intrinsic size.
	 */
	private static final int DEFAULT_SIZE = 108;

	/**
	 * An unknown package gets the system's default application icon.
	 */
	public static Bitmap getAppIcon(PackageManager packageManager, String packageName) {
		Drawable drawable;
		try {
			drawable = packageManager.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			drawable = packageManager.getDefaultActivityIcon();
		}
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
