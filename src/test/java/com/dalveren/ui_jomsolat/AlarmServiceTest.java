/*
 * Tests alarm scheduling and the adzan service under Robolectric. Each test moves the clock,
 * commits Jakarta settings, then schedules, boots or starts AlarmService. The shadow AlarmManager
 * and NotificationManager are checked against times that Fixture computes with PrayTime from the
 * same loaded settings. Settings must be loaded before Fixture.clockAtPrayer, since it reads them.
 */
package com.dalveren.ui_jomsolat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * clockAt replaces the JVM-wide default time zone, so it is put back after each test to keep
	 * the shifted clock out of later tests.
	 */
	@After
	public void restore() {
		Fixture.restoreClock();
	}

	/**
	 * Settings are loaded first so the scheduler sees the committed values. Earlier alarms are
	 * cancelled so that assertAlarmAt's single-alarm check sees only the alarm this call sets.
	 */
	private void schedule() {
		GlobalVariables.getInstance().getSettingsFromPreferences(app);
		AlarmService.cancelAllAlarms(app);
		AlarmService.getNextSholahTime(app, false);
	}

	@Test
	public void nextAlarmIsTheNextEnabledPrayerPlusNotifEarlier() {
		Fixture.clockAt(10, 0);
		// With Dhuhr off at 10:00, Asr is the next enabled prayer, and its alarm falls 10 minutes
		// after it.
		Fixture.jakarta().putInt("dhuhr", 0).putInt("notifEarlier", 10).commit();

		schedule();

		Fixture.assertAlarmAt(3, 0, 10);
	}

	@Test
	public void nextAlarmIsTomorrowsFirstEnabledPrayerWhenNoneIsLeftToday() {
		Fixture.clockAt(23, 0);
		// At 23:00 no prayer is left today, and with Fajr off, tomorrow's alarm goes to Dhuhr,
		// index 2.
		Fixture.jakarta().putInt("timeZone", 58).putInt("fajr", 0).commit();

		schedule();

		Fixture.assertAlarmAt(2, 1, 0);
	}

	@Test
	public void noAlarmWhenNotificationsAreOff() {
		// The first schedule sets an alarm with notifications on; the second, run after they are
		// turned off, must leave none.
		Fixture.jakarta().commit();
		schedule();
		Fixture.jakarta().putBoolean("adzanNotif", false).commit();

		schedule();

		assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void bootSetsTheNextAlarm() {
		Fixture.clockAt(10, 0);
		Fixture.jakarta().commit();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();

		Fixture.assertAlarmAt(2, 0, 0);
	}

	@Test
	public void adzanNotifiesTheDuePrayerAndSetsTheNextAlarmOnDestroy() {
		Fixture.clockAt(12, 0);
		Fixture.jakarta().putInt("uiLanguage", 0).putInt("notifEarlier", 5).commit();
		GlobalVariables.getInstance().getSettingsFromPreferences(app);
		// Asr plus 5 minutes, matching notifEarlier 5, is when Asr's alarm would fire.
		Fixture.clockAtPrayer(3, 5);

		ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);

		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals("Waktu Sholat telah tiba!", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Mari kita Sholat, saatnya sholat Ashar", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Uri.parse("android.resource://com.dalveren.ui_jomsolat/raw/ashar"), notification.sound);
		// The first action's saved intent carries another intent in EXTRA_INTENT, and that
		// intent's text must end with the URL.
		Intent share = shadowOf(notification.actions[0].actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + AlarmService.URL));
		assertEquals(UpinIpinAdzan.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Two minutes after Asr, its alarm (Asr + 5) is within the 5-minute step: Maghrib is next.
		Fixture.clockAtPrayer(3, 2);
		service.destroy();
		Fixture.assertAlarmAt(5, 0, 5);
	}

	@Test
	public void lateAdzanNamesThePrayerItWasSetFor() {
		Fixture.clockAt(12, 0);
		Fixture.jakarta().putInt("notifEarlier", 5).commit();
		GlobalVariables.getInstance().getSettingsFromPreferences(app);
		// Three minutes past the alarm, the sound still belongs to Asr, the prayer the alarm was
		// set for.
		Fixture.clockAtPrayer(3, 5 + 3);

		Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);

		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals(Uri.parse("android.resource://com.dalveren.ui_jomsolat/raw/ashar"), notification.sound);
	}

	@Test
	public void adzanBeforeFajrUsesTheDefaultSound() {
		// At 01:00, before today's Fajr, the sound is adzan_default.
		Fixture.clockAt(1, 0);
		Fixture.jakarta().commit();

		Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);

		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals(Uri.parse("android.resource://com.dalveren.ui_jomsolat/raw/adzan_default"), notification.sound);
	}
}
