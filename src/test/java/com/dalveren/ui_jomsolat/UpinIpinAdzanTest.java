/*
 * Launches UpinIpinAdzan under Robolectric and checks what it does on start and on destroy. It
 * also checks the static entry points that set the alarm and fetch the location. Location tests
 * enable providers on the shadow LocationManager, feed it fixes, then read what lands in the
 * settings file.
 */
package com.dalveren.ui_jomsolat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class UpinIpinAdzanTest {
	private final Locale locale = Locale.getDefault();

	/**
	 * Tests change the default time zone and, on destroy, the default locale; both are JVM-wide,
	 * so both are put back here.
	 */
	@After
	public void restore() {
		Fixture.restoreClock();
		Locale.setDefault(locale);
	}

	@Test
	public void start() {
		UpinIpinAdzan activity = Robolectric.buildActivity(UpinIpinAdzan.class).setup().get();

		// Setup must leave the activity in GlobalVariables.context and the game's GL view as the
		// first content child.
		assertSame(activity, GlobalVariables.context);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void leaveCopiesTheGameSettingsAndSetsTheNextAlarm() {
		Fixture.clockAt(10, 0);
		Fixture.jakarta().putInt("uiLanguage", 1).putInt("dhuhr", 0).commit();
		ActivityController<UpinIpinAdzan> controller = Robolectric.buildActivity(UpinIpinAdzan.class).setup();

		// After destroy, the settings match the committed ones, and uiLanguage 1 has become the
		// default Locale "in". Asr gets the alarm because Dhuhr is off, and the process is marked
		// killed.
		controller.destroy();

		GlobalVariables settings = GlobalVariables.getInstance();
		// Longitude was stored as a float, so it matches the double only to within 1e-5.
		assertEquals(106.826908, settings.longitude, 1e-5);
		assertEquals(0, settings.dhuhr);
		assertEquals(new Locale("in"), Locale.getDefault());
		Fixture.assertAlarmAt(3, 0, 0);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void callAlarmServiceSetsTheNextAlarm() {
		Fixture.clockAt(10, 0);
		Fixture.jakarta().commit();
		Robolectric.buildActivity(UpinIpinAdzan.class).setup();

		// Returns 0 and, at 10:00 with no prayer turned off, sets Dhuhr's alarm.
		assertEquals(0, UpinIpinAdzan.callAlarmService());

		Fixture.assertAlarmAt(2, 0, 0);
	}

	@Test
	public void updateLocationStoresTheLastNetworkFix() {
		ShadowLocationManager locations = launchWithLocation(true, false);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER));

		UpinIpinAdzan.updateLocationJNI();

		SharedPreferences prefs = Fixture.prefs();
		// Coordinates are also stored as ints scaled by a million: 3.125 becomes 3125000 and 101.5
		// becomes 101500000.
		assertEquals(3125000, prefs.getInt("latitude_int", 0));
		assertEquals(101500000, prefs.getInt("longitude_int", 0));
		assertEquals(1, prefs.getInt("retrievelocationstatus", 0));
		assertEquals(1, prefs.getInt("updateAuto", 0));
		assertEquals(3.125f, prefs.getFloat("latitude", 0), 0);
	}

	@Test
	public void updateLocationWithoutAFixStoresTheFirstGpsUpdate() {
		ShadowLocationManager locations = launchWithLocation(false, true);

		UpinIpinAdzan.updateLocationJNI();
		// With no last fix, the coordinates come only from the GPS update, which the main looper
		// must deliver before they are read.
		locations.simulateLocation(location(LocationManager.GPS_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences prefs = Fixture.prefs();
		assertEquals(3125000, prefs.getInt("latitude_int", 0));
		assertEquals(1, prefs.getInt("retrievelocationstatus", 0));
	}

	@Test
	public void updateLocationWithNoProviderFails() {
		launchWithLocation(false, false);

		UpinIpinAdzan.updateLocationJNI();

		// With both providers off, retrievelocationstatus records -1.
		assertEquals(-1, Fixture.prefs().getInt("retrievelocationstatus", 0));
	}

	/**
	 * The activity is launched first, and the providers are switched on its LocationManager's
	 * shadow.
	 */
	private static ShadowLocationManager launchWithLocation(boolean network, boolean gps) {
		UpinIpinAdzan activity = Robolectric.buildActivity(UpinIpinAdzan.class).setup().get();
		ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		return locations;
	}

	private static Location location(String provider) {
		Location location = new Location(provider);
		location.setLatitude(3.125);
		location.setLongitude(101.5);
		return location;
	}
}
