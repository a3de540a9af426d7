package com.elreNia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.elreNia.base.DataContext;
import com.elreNia.base.Entity;
import com.elreNia.base.MasterDataContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

	/**
	 * On a fresh install nothing is stored: keys read as "" (callers take its length), -1 (not
	 * set), 0 and null, each file on its own, and DataContext builds its defaults from that.
	 */
	@Test
	public void keysNeverWrittenReadAsTheDefaultsTheCountingStartsFrom() {
		Context context = RuntimeEnvironment.getApplication();
		new Preference(context, "appstrafficgsm").writeString("MRD", "1024");
		Preference preference = new Preference(context);
		assertEquals("", preference.readString("MRD"));
		assertEquals(-1, preference.readInt("KFDI"));
		assertEquals(0, preference.readLong("MST"));
		assertNull(preference.readObject("ENMO", Entity.class));

		MasterDataContext dataContext = DataContext.getInstance(context);
		assertEquals(1, dataContext.getRoundValue());
		assertEquals("M", dataContext.getMobileEntity().getType());
		assertEquals(0, dataContext.getMobileEntity().getDayTraffic());
		assertEquals("", dataContext.getMobileDateAccountPeriod());
	}
}
