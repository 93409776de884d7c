/*
 * Checks the comma-separated settings string parsed by Functions.saveSetting, the two-digit
 * padding of Functions.zeroString, and the time zone list loaded from an asset.
 */
package com.dalveren.ui_jomsolat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalVariablesTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void saveSettingStoresTheGameFields() {
		GlobalVariables.context = app;
		GlobalVariables settings = GlobalVariables.getInstance();
		settings.longitude = 106.5;

		// Fields are read by position: 3125000 comes back as latitude 3.125. Longitude keeps the
		// 106.5 set above, and a final 1 turns notifications on.
		Functions.saveSetting("3,1,2,1,30,10,1,1,0,1,1,0,0,9,3125000,0,1");

		assertEquals(3, settings.calculationMethod);
		assertEquals(0, settings.dhuhr);
		assertEquals(9, settings.cityId);
		assertEquals(3.125, settings.latitude, 0);
		assertEquals(106.5, settings.longitude, 0);
		assertTrue(settings.adzanNotif);
		SharedPreferences prefs = Fixture.prefs();
		assertEquals(30, prefs.getInt("timeZone", 0));
		assertEquals(3.125f, prefs.getFloat("latitude", 0), 0);
		assertTrue(prefs.getBoolean("adzanNotif", false));

		// Only the last field changes, from 1 to 2, and the stored adzanNotif becomes false.
		Functions.saveSetting("3,1,2,1,30,10,1,1,0,1,1,0,0,9,3125000,0,2");
		assertFalse(prefs.getBoolean("adzanNotif", true));
	}

	@Test
	public void zeroStringKeepsTwoDigits() {
		assertEquals("07", Functions.zeroString(7));
		// Above 99, only the last two digits remain.
		assertEquals("23", Functions.zeroString(123));
	}

	@Test
	public void timezonesLoadFromTheAssetOnce() {
		GlobalVariables.getInstance().loadTimezones(app);
		// A second load must not append: the list still holds 38 entries, with UTC+07:00 at index
		// 26.
		GlobalVariables.getInstance().loadTimezones(app);

		assertEquals(38, GlobalVariables.timeZoneArray.size());
		TimeZoneEntity jakarta = GlobalVariables.timeZoneArray.get(26);
		assertEquals("UTC+07:00", jakarta.name);
		assertEquals(7, jakarta.timeZoneValue, 0);
	}
}
