/*
 * Reacts to a broadcast by reloading saved settings, clearing the prayer alarms and scheduling the
 * next one from the current time, with no five-minute shift.
 */
package com.dalveren.ui_jomsolat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmClassReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent arg1) {
		Log.w("AlarmClassReceiver", "AlarmClassReceiver");

		GlobalVariables.getInstance().getSettingsFromPreferences(ctx);
		AlarmService.cancelAllAlarms(ctx);
		AlarmService.getNextSholahTime(ctx, false);
	}

}
