/*
 * Stand-in for the Cocos2d-x engine's helper (the engine and its native game are not rebuilt here).
 * The game's user defaults live in the SharedPreferences file "Cocos2dxPrefsFile" of the activity
 * handed over by Cocos2dxActivity.onCreate; these members read and write it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
	private static final String PREFS_NAME = "Cocos2dxPrefsFile";
	private static Activity sActivity;

	static void init(Activity activity) {
		sActivity = activity;
	}

	private static SharedPreferences prefs() {
		return sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getIntegerForKey(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}

	public static float getFloatForKey(String key, float defaultValue) {
		return prefs().getFloat(key, defaultValue);
	}

	public static String getStringForKey(String key, String defaultValue) {
		return prefs().getString(key, defaultValue);
	}

	public static boolean getBoolForKey(String key, boolean defaultValue) {
		return prefs().getBoolean(key, defaultValue);
	}

	public static void saveToUserDefaultInteger(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}
}
