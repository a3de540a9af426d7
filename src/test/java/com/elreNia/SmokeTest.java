package com.elreNia;

import static org.junit.Assert.*;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		com.elreNia.stubs.HostServiceBinding.install();
		MobileCounter a = Robolectric.buildActivity(MobileCounter.class).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertNotNull(MobileCounter.getInstance());
	}
}
