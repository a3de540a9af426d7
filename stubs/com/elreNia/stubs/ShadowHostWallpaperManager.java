/*
 * Host part, not app code: Robolectric 4.18.1's own WallpaperManager shadow names
 * android.app.wallpaper.WallpaperDescription, a class that the SDK 35 android-all lacks, so the
 * first use of WallpaperManager dies with NoClassDefFoundError. Registering this shadow
 * (@Config(shadows = ShadowHostWallpaperManager.class)) puts it in that shadow's place. A device
 * without a wallpaper of its own shows the system's built-in default wallpaper, and so does this:
 * getDrawable answers the framework's default_wallpaper drawable.
 */
package com.elreNia.stubs;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class ShadowHostWallpaperManager {

	@Implementation
	protected Drawable getDrawable() {
		Resources system = Resources.getSystem();
		return system.getDrawable(com.android.internal.R.drawable.default_wallpaper, null);
	}
}
