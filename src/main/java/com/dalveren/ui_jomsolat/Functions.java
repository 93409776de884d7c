/*
 * Small helpers: two-digit zero padding, and parsing a comma-separated settings string into the
 * GlobalVariables singleton, which is then persisted.
 */
package com.dalveren.ui_jomsolat;

import android.util.Log;

public class Functions {
	/**
	 * Pads to two characters by prefixing "00" and keeping the last two: 7 gives "07", 123 gives
	 * "23", -5 gives "-5".
	 */
	public static String zeroString(int i) {
		String str = "00" + i;
		return str.substring(str.length() - 2 );
	}

	/**
	 * Needs at least 17 comma-separated fields, with field 12 unread; a missing field throws
	 * ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException, leaving earlier
	 * fields already assigned and nothing saved.
	 */
	public static int saveSetting(String strSetting) {
		Log.w("Save Setting", "Save Setting = " + strSetting);

		String arrSetting[] = strSetting.split(",");
		GlobalVariables.getInstance().calculationMethod = Integer.valueOf(arrSetting[0]);
		GlobalVariables.getInstance().juristicMethod = Integer.valueOf(arrSetting[1]);
		GlobalVariables.getInstance().adhanSound = Integer.valueOf(arrSetting[2]);
		GlobalVariables.getInstance().uiLanguage = Integer.valueOf(arrSetting[3]);
		GlobalVariables.getInstance().timeZone = Integer.valueOf(arrSetting[4]);
		GlobalVariables.getInstance().notifEarlier = Integer.valueOf(arrSetting[5]);
		GlobalVariables.getInstance().hijriCorrection = Integer.valueOf(arrSetting[6]);
		GlobalVariables.getInstance().fajr = Integer.valueOf(arrSetting[7]);
		GlobalVariables.getInstance().dhuhr = Integer.valueOf(arrSetting[8]);
		GlobalVariables.getInstance().asr = Integer.valueOf(arrSetting[9]);
		GlobalVariables.getInstance().maghrib = Integer.valueOf(arrSetting[10]);
		GlobalVariables.getInstance().isha = Integer.valueOf(arrSetting[11]);
		GlobalVariables.getInstance().cityId = Integer.valueOf(arrSetting[13]);
		// Coordinates arrive as integer millionths of a degree: "3139000" becomes 3.139; a zero
		// keeps the current value, and a value with a decimal point passes the Float check but
		// then fails Integer.valueOf.
		GlobalVariables.getInstance().latitude = Float.valueOf(arrSetting[14]) == 0 ? GlobalVariables.getInstance().latitude : Integer.valueOf(arrSetting[14]) / 1000000f;
		GlobalVariables.getInstance().longitude = Float.valueOf(arrSetting[15]) == 0 ? GlobalVariables.getInstance().longitude : Integer.valueOf(arrSetting[15]) / 1000000f;

		GlobalVariables.getInstance().adzanNotif = Integer.valueOf(arrSetting[16]) == 1;

		GlobalVariables.getInstance().saveSettings(GlobalVariables.context);
		
		Log.w("Save Setting", "lat = " + GlobalVariables.getInstance().latitude + "   long = " + GlobalVariables.getInstance().longitude + ", timezone : " + GlobalVariables.getInstance().timeZone);
		
			
		// Always returns 0; failures surface only as exceptions.
		return 0;
	}

}
