package com.elreNia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elreNia.stubs.DeviceTraffic;
import com.elreNia.stubs.HostServiceBinding;
import com.elreNia.stubs.ShadowDeviceTrafficStats;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The start command, a host part and not a test (Surefire's default includes skip this name):
 *   mvn -B -o test -Dtest=AppStart [-Dtraffic=path/to/traffic.txt]
 * The host is a device whose user has granted READ_PHONE_STATE (usage access is allowed by
 * default), so the app reads the device's traffic history; its counters are DeviceTraffic's,
 * fed from the optional traffic file (format: DeviceTraffic.load, example:
 * src/test/resources/traffic-example.txt). It launches the activity the manifest marks
 * MAIN/LAUNCHER, takes it to resumed, lets the main looper run, saves the window as
 * target/app-start.png and prints that path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowDeviceTrafficStats.class)
public class AppStart {

	@After
	public void tearDown() {
		DeviceTraffic.uninstall();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		DeviceTraffic.install();
		String traffic = System.getProperty("traffic", "");
		if (traffic.length() > 0) {
			System.out.println("Traffic records loaded from " + traffic + ": " + DeviceTraffic.load(new File(traffic)));
		}
		HostServiceBinding.install();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

		File png = Steps.save(Steps.draw(activity.getWindow().getDecorView()), "app-start");
		System.out.println("Screenshot: " + png);
	}
}
