/*
 * Pins PrayTime's output for Jakarta on a fixed date under several methods and juristic rules, for
 * London at midsummer, and with per-time minute offsets.
 */
package com.dalveren.ui_jomsolat;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrayTimeTest {
	private static final double[] JAKARTA = { -6.175030, 106.826908, 7 };

	/** Set up as AlarmService does. */
	private static List<String> times(int method, int asrJuristic, double[] place, int year, int month, int day, int[] offsets) {
		PrayTime prayers = new PrayTime();
		prayers.setTimeFormat(prayers.Time24);
		prayers.setCalcMethod(method);
		prayers.setAsrJuristic(asrJuristic);
		prayers.setAdjustHighLats(prayers.AngleBased);
		prayers.tune(offsets);
		// GregorianCalendar counts months from 0, hence month - 1.
		return prayers.getPrayerTimes(new GregorianCalendar(year, month - 1, day), place[0], place[1], place[2]);
	}

	private static List<String> jakarta(int method, int asrJuristic) {
		return times(method, asrJuristic, JAKARTA, 2026, 12, 16, new int[7]);
	}

	@Test
	public void sevenTimesForADay() {
		assertEquals(Arrays.asList("04:11", "05:34", "11:48", "15:15", "18:03", "18:03", "19:17"), jakarta(5, 0));
	}

	@Test
	public void methodAndJuristicRules() {
		// Hanafi Asr waits for a shadow twice the object's length, so Asr moves from 15:15 to
		// 16:17.
		assertEquals("16:17", jakarta(5, 1).get(3));
		List<String> makkah = jakarta(4, 0);
		// Makkah puts Isha 90 minutes after Maghrib: 18:03 plus 1:30 is 19:33.
		assertEquals(Arrays.asList("04:15", "18:03", "19:33"), Arrays.asList(makkah.get(0), makkah.get(5), makkah.get(6)));
		List<String> jafari = jakarta(0, 0);
		assertEquals(Arrays.asList("18:03", "18:17", "19:01"), jafari.subList(4, 7));
	}

	@Test
	public void highLatitudesAreAngleBased() {
		// London's sun never sinks 18 degrees below the horizon here, so Fajr takes the limit.
		// Night is 24 h minus 03:43 to 20:22, about 7.35 h, and 18/60 of that (about 2:12) before
		// Sunrise gives 01:31. Isha is 17/60 of the night (about 2:05) after Sunset, giving 22:27.
		assertEquals(Arrays.asList("01:31", "03:43", "12:02", "16:25", "20:22", "20:22", "22:27"),
				times(3, 0, new double[] { 51.5074, -0.1278, 0 }, 2026, 6, 21, new int[7]));
	}

	@Test
	public void tuneAddsMinutesToEachTime() {
		// Each offset moves only its own time: Maghrib gains 10 minutes while Sunset stays 18:03.
		assertEquals(Arrays.asList("04:12", "05:32", "11:48", "15:18", "18:03", "18:13", "19:16"),
				times(5, 0, JAKARTA, 2026, 12, 16, new int[] { 1, -2, 0, 3, 0, 10, -1 }));
	}
}
