package com.dalveren.ui_jomsolat;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The seven times of a day (Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha) from the sun's
 * position: its declination and the equation of time for the day's Julian date, and the hour angle
 * at which it stands at a given altitude.
 */
public class PrayTime {
	/** Times as "HH:mm", 24 hours, the only format the app uses. */
	public final int Time24 = 0;
	/** High latitudes: Fajr and Isha stay within angle/60 of the night from Sunrise and Sunset. */
	public final int AngleBased = 3;

	/**
	 * By method number: Fajr angle, Maghrib angle (0: Maghrib is Sunset), Isha angle, and Isha in
	 * minutes after Maghrib where that is not 0.
	 */
	private static final double[][] METHODS = {
		{ 16, 4, 14, 0 },     // 0 Jafari
		{ 18, 0, 18, 0 },     // 1 Karachi
		{ 15, 0, 15, 0 },     // 2 ISNA
		{ 18, 0, 17, 0 },     // 3 Muslim World League
		{ 18.5, 0, 0, 90 },   // 4 Makkah
		{ 19.5, 0, 17.5, 0 }, // 5 Egypt
		{ 18, 0, 17, 0 },     // 6 Custom
		{ 17.7, 4.5, 14, 0 }, // 7 Tehran
	};
	private static final double SUNRISE_ALTITUDE = -0.833;

	private int timeFormat = Time24;
	private int calcMethod = 0;
	private int asrJuristic = 0;
	private int adjustHighLats = -1;
	private int[] offsets = new int[7];

	private double latitude;
	private double julianDate;

	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}

	public void setCalcMethod(int calcMethod) {
		this.calcMethod = calcMethod;
	}

	/** 0 Shafii: the shadow grows by the object's length; 1 Hanafi: by twice its length. */
	public void setAsrJuristic(int asrJuristic) {
		this.asrJuristic = asrJuristic;
	}

	public void setAdjustHighLats(int adjustHighLats) {
		this.adjustHighLats = adjustHighLats;
	}

	/** Minutes added to the seven times, in their order. */
	public void tune(int[] offsets) {
		this.offsets = offsets.clone();
	}

	public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timeZone) {
		this.latitude = latitude;
		// Julian date of the day's 0h local mean time at this longitude.
		this.julianDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
				date.get(Calendar.DAY_OF_MONTH)) - longitude / 360;
		double[] method = METHODS[calcMethod];

		// Local mean solar hours: first guesses, refined with the sun's position at each guess.
		double[] t = { 5, 6, 12, 13, 18, 18, 18 };
		for (int pass = 0; pass < 2; pass++) {
			t[0] = timeAtAltitude(-method[0], t[0], true);
			t[1] = timeAtAltitude(SUNRISE_ALTITUDE, t[1], true);
			t[2] = noon(t[2]);
			t[3] = asr(t[3]);
			t[4] = timeAtAltitude(SUNRISE_ALTITUDE, t[4], false);
			t[5] = method[1] == 0 ? t[4] : timeAtAltitude(-method[1], t[5], false);
			t[6] = method[3] != 0 ? t[5] + method[3] / 60 : timeAtAltitude(-method[2], t[6], false);
		}

		if (adjustHighLats == AngleBased) {
			double night = 24 - (t[4] - t[1]);
			// A time the sun never reaches (NaN) fails the comparisons too, and takes the limit.
			double portion = method[0] / 60 * night;
			if (!(t[1] - t[0] <= portion))
				t[0] = t[1] - portion;
			if (method[1] != 0 && !(t[5] - t[4] <= method[1] / 60 * night))
				t[5] = t[4] + method[1] / 60 * night;
			if (method[3] == 0 && !(t[6] - t[4] <= method[2] / 60 * night))
				t[6] = t[4] + method[2] / 60 * night;
		}

		ArrayList<String> times = new ArrayList<String>();
		for (int i = 0; i < t.length; i++) {
			double hours = t[i] + timeZone - longitude / 15 + offsets[i] / 60.0;
			int minutes = Math.floorMod(Math.round(hours * 60), 24 * 60);
			times.add(Functions.zeroString(minutes / 60) + ":" + Functions.zeroString(minutes % 60));
		}
		return times;
	}

	private double noon(double hours) {
		return 12 - sun(julianDate + hours / 24)[1];
	}

	/** Morning or evening time at which the sun stands at the given altitude (degrees). */
	private double timeAtAltitude(double altitude, double hours, boolean morning) {
		double[] sun = sun(julianDate + hours / 24);
		double cosHourAngle = (sin(altitude) - sin(sun[0]) * sin(latitude)) / (cos(sun[0]) * cos(latitude));
		double hourAngle = Math.toDegrees(Math.acos(cosHourAngle)) / 15;
		return 12 - sun[1] + (morning ? -hourAngle : hourAngle);
	}

	/** Shadow = factor times the object's length plus its shadow at noon. */
	private double asr(double hours) {
		double declination = sun(julianDate + hours / 24)[0];
		double factor = asrJuristic + 1;
		double shadowAtNoon = Math.tan(Math.toRadians(Math.abs(latitude - declination)));
		return timeAtAltitude(Math.toDegrees(Math.atan(1 / (factor + shadowAtNoon))), hours, false);
	}

	/** The sun's declination (degrees) and the equation of time (hours) at a Julian date. */
	private static double[] sun(double jd) {
		double days = jd - 2451545.0;
		double meanAnomaly = 357.529 + 0.98560028 * days;
		double meanLongitude = 280.459 + 0.98564736 * days;
		double eclipticLongitude = meanLongitude + 1.915 * sin(meanAnomaly) + 0.020 * sin(2 * meanAnomaly);
		double obliquity = 23.439 - 0.00000036 * days;
		double rightAscension = Math.toDegrees(Math.atan2(cos(obliquity) * sin(eclipticLongitude),
				cos(eclipticLongitude))) / 15;
		double equation = meanLongitude / 15 - rightAscension;
		equation -= 24 * Math.floor((equation + 12) / 24);
		double declination = Math.toDegrees(Math.asin(sin(obliquity) * sin(eclipticLongitude)));
		return new double[] { declination, equation };
	}

	private static double julianDate(int year, int month, int day) {
		if (month <= 2) {
			year--;
			month += 12;
		}
		int century = year / 100;
		int gregorian = 2 - century + century / 4;
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + gregorian - 1524.5;
	}

	private static double sin(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	private static double cos(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}
}
