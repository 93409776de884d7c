package com.dalveren.ui_jomsolat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The app reads the real clock: tests move the default time zone to set the local time of day. */
final class Fixture {
	private static final TimeZone ZONE = TimeZone.getDefault();

	/** Local time becomes hour:minute:05 now, always on today's UTC date. */
	static void clockAt(int hour, int minute) {
		long offset = (hour * 60 + minute) * 60000L + 5000 - Math.floorMod(System.currentTimeMillis(), 24 * 3600 * 1000L);
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
	}

	/** Local time becomes today's prayer index, with the loaded settings, plus minutes. */
	static void clockAtPrayer(int index, int minutes) {
		String[] time = prayer(index, 0).split(":");
		clockAt(Integer.parseInt(time[0]), Integer.parseInt(time[1]) + minutes);
	}

	static void restoreClock() {
		TimeZone.setDefault(ZONE);
	}

	/** The settings file that the game and the app share. */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(GlobalVariables.SETTING, Context.MODE_PRIVATE);
	}

	/** The game's settings for Jakarta, notifications on; callers add keys and commit. */
	static SharedPreferences.Editor jakarta() {
		return prefs().edit().putBoolean("adzanNotif", true).putFloat("latitude", -6.17503f)
				.putFloat("longitude", 106.826908f).putFloat("timeZoneVal", 7).putInt("calculationMethod", 5);
	}

	/** "HH:mm" of prayer index, days from today, with the loaded settings. */
	static String prayer(int index, int days) {
		GlobalVariables g = GlobalVariables.getInstance();
		PrayTime prayers = new PrayTime();
		prayers.setCalcMethod(g.calculationMethod);
		prayers.setAsrJuristic(g.juristicMethod);
		prayers.setAdjustHighLats(prayers.AngleBased);
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, days);
		return prayers.getPrayerTimes(date, g.latitude, g.longitude, g.timeZoneVal).get(index);
	}

	/** The only alarm is an RTC_WAKEUP one for AlarmService at prayer index, days ahead, plus minutes. */
	static void assertAlarmAt(int index, int days, int minutes) {
		String[] time = prayer(index, days).split(":");
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DATE, days);
		expected.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
		expected.set(Calendar.MINUTE, Integer.parseInt(time[1]) + minutes);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
		assertEquals(expected.getTime(), new Date(alarms.get(0).getTriggerAtMs()));
		assertEquals(AlarmService.class.getName(),
				shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
	}
}
