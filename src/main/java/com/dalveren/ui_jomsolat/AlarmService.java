/*
 * Schedules and delivers prayer-time notifications. getNextSholahTime computes the day's prayer
 * times from the GlobalVariables settings. It then sets a wake-up alarm that starts this service
 * for the first enabled prayer still ahead, or else for tomorrow's first enabled prayer. Once
 * started, the service reloads settings, works out from the clock which prayer has just arrived,
 * and posts a notification with a sound and a share action. A background thread keeps the service
 * alive about 15 seconds before stopping it, and onDestroy then schedules the following alarm with
 * the current time pushed five minutes ahead.
 */
package com.dalveren.ui_jomsolat;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AlarmService extends Service {
	/**
	 * Store link appended to the text that the notification's share action sends.
	 */
	public static String URL = "https://play.google.com/store/apps/details?id=com.dalveren.ui_jomsolat";

	/**
	 * Returned by onBind and passed straight through to Binder's own transaction handling; mTask
	 * also uses it as the monitor for its timed wait.
	 */
	private final IBinder mBinder = new Binder() {
		 @Override 
		 protected boolean onTransact (int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		        return super.onTransact(code, data, reply, flags);
		    }		 
	};

	public static String tag = "AlarmService";
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(tag,  "onDestroy");
		// onDestroy follows mTask's stopSelf, so every delivered notification chains the next
		// alarm; true adds five minutes to the current time, so prayers due within that window are
		// not chosen.
		getNextSholahTime(this, true);
	}
	
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      super.onStartCommand(intent, flags, startId);
	Log.w("AlarmService", "onStartCommand");

	  // Settings must be loaded before createNotification reads the language, the earlier offset
	  // and the coordinates.
	  GlobalVariables.getInstance().getSettingsFromPreferences(this);
	  
      // getSholatName yields a prayer index as text, or "-1" when no prayer has been reached
      // today; createNotification turns that into the default sound.
      createNotification(getSholatName());

      Thread thr = new Thread(null, mTask, "NotificationAlarmService");
      thr.start();

      // START_NOT_STICKY means a killed service is not recreated with a null intent, so a
      // notification is not posted again by a restart alone.
      return Service.START_NOT_STICKY;
   }
   
   /**
    * Runs on its own thread so the main thread is not blocked while the service stays up for about
    * 15 seconds; its stopSelf triggers onDestroy.
    */
   Runnable mTask = new Runnable() {
       public void run() {
	   // wait 15 seconds and stop service 
           long endTime = System.currentTimeMillis() + 15 * 1000;
           while (System.currentTimeMillis() < endTime) {
               // wait() may only be called while holding mBinder's monitor, otherwise it throws
               // IllegalMonitorStateException.
               synchronized (mBinder) {
                   try {
                       // The timeout is recomputed on each pass, so early wake-ups and swallowed
                       // exceptions only loop until the deadline; it is at least 1 ms, as wait(0)
                       // would wait for a notify that never comes.
                       mBinder.wait(Math.max(1, endTime - System.currentTimeMillis()));
                   } catch (Exception e) {
                   }
               }
           }
         stopSelf();
       }
   };
   
	/**
	 * Each intent differs only in its "name" extra, which PendingIntent matching ignores, so all
	 * five resolve to the same PendingIntent (this service, request code 0); any of these cancels
	 * clears whatever alarm getNextSholahTime set last.
	 */
	public static void cancelAllAlarms(Context context) {
		Log.w("AlarmClassReceiver", "cancelAllAlarms");

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		
		Intent in0 = new Intent(context, AlarmService.class);
		in0.putExtra("name", "fajr");
		alarmManager.cancel(PendingIntent.getService(context, 0, in0, 0));
		
		Intent in2 = new Intent(context, AlarmService.class);
		in2.putExtra("name", "dhuhr");
		alarmManager.cancel(PendingIntent.getService(context, 0, in2, 0));
		
		Intent in3 = new Intent(context, AlarmService.class);
		in3.putExtra("name", "asr");
		alarmManager.cancel(PendingIntent.getService(context, 0, in3, 0));

		Intent in5 = new Intent(context, AlarmService.class);
		in5.putExtra("name", "magrib");
		alarmManager.cancel(PendingIntent.getService(context, 0, in5, 0));
		
		Intent in6 = new Intent(context, AlarmService.class);
		in6.putExtra("name", "isha");
		alarmManager.cancel(PendingIntent.getService(context, 0, in6, 0));
			
	}
	
	
	/**
	 * Finds the prayer whose notification is firing now by undoing the notifEarlier shift that
	 * getNextSholahTime added when scheduling.
	 */
	public String getSholatName() {
		GlobalVariables.getInstance().getSettingsFromPreferences(this);

		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);


		// Minutes since midnight, moved back by notifEarlier; for example, Dhuhr at 12:20 with
		// notifEarlier 5 fires at 12:25, so 745 - 5 = 740, which equals Dhuhr's own 740 minutes
		// and selects index 2.
		int minuteall = (hour * 60) + min;
		minuteall -= GlobalVariables.getInstance().notifEarlier;
		hour = minuteall / 60;
		min = minuteall % 60;
		
		Log.d("Alarm Service", "getSholatName : " + hour + ", " + min);

		PrayTime prayers = new PrayTime();
		prayers.setTimeFormat(prayers.Time24);
		prayers.setCalcMethod(GlobalVariables.getInstance().calculationMethod);
		prayers.setAsrJuristic(GlobalVariables.getInstance().juristicMethod);
		prayers.setAdjustHighLats(prayers.AngleBased);
		// All-zero offsets leave the calculated times unchanged; indexes 1 and 4 (Sunrise and
		// Sunset) are skipped when choosing a prayer.
		int[] offsets = { 0, 0, 0, 0, 0, 0, 0 }; // {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
		prayers.tune(offsets);
				
		Date now = new Date();
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(now);
		
		Log.d("Alarm Service", "getSholatName :  lat/long=" + GlobalVariables.getInstance().latitude + "/" + GlobalVariables.getInstance().longitude + " | timezone:" + GlobalVariables.getInstance().timeZoneVal );
		ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal2, GlobalVariables.getInstance().latitude,GlobalVariables.getInstance().longitude, GlobalVariables.getInstance().timeZoneVal);
		
		// The latest prayer at or before the adjusted time, as an inexact alarm may come late.
		// Stays -1 before Fajr.
		int idx = -1;
		for(int i=prayerTimes.size()-1;i>=0;i--) {
			if (idx != -1)
				continue;
			if (i == 1 || i == 4 )
				continue;
			String praystr = prayerTimes.get(i);
			Log.w("NAHA ERROR", "praystr = " + praystr);
			
			// Time24 results are "HH:mm", so the two parts give hour and minute.
			String[] prays = praystr.split(":");
			int hint = Integer.parseInt(prays[0]);
			int mint = Integer.parseInt(prays[1]);
			int mnt = (hint * 60) + mint;
			
			if (mnt <= minuteall) {
				idx = i;
			}			
		}
	
		// Returned as text because createNotification parses it back with Integer.parseInt.
		return ""+idx;
	}
	/**
	 * Picks the next enabled prayer and sets one RTC_WAKEUP alarm for its time plus notifEarlier
	 * minutes; add shifts "now" five minutes later before comparing.
	 */
	public static void getNextSholahTime(Context context, boolean add) {
		Log.w("AlarmClassReceiver", "getNextSholahTime");
		// The flag is tested as currently held in memory; the reload from preferences happens only
		// after this check.
		if (!GlobalVariables.getInstance().adzanNotif)
			return;

		GlobalVariables.getInstance().getSettingsFromPreferences(context);
		PrayTime prayers = new PrayTime();
		prayers.setTimeFormat(prayers.Time24);
		prayers.setCalcMethod(GlobalVariables.getInstance().calculationMethod);
		prayers.setAsrJuristic(GlobalVariables.getInstance().juristicMethod);
		prayers.setAdjustHighLats(prayers.AngleBased);
		int[] offsets = { 0, 0, 0, 0, 0, 0, 0 }; // {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
		prayers.tune(offsets);
				
		Date now = new Date();
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(now);
		
		Log.w("ALARM", "timezone : " + GlobalVariables.getInstance().timeZone);
		Log.w("ALARM", "timezoneVal : " + GlobalVariables.getInstance().timeZoneVal);
		ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal2, GlobalVariables.getInstance().latitude,GlobalVariables.getInstance().longitude, GlobalVariables.getInstance().timeZoneVal);
		Log.w("ALARM", "calcMethod = "+GlobalVariables.getInstance().calculationMethod+" juristicMethod=" + GlobalVariables.getInstance().juristicMethod);
		for(int i=0;i<prayerTimes.size();i++) {
			Log.w("ALARM loop-" + i, prayerTimes.get(i));
		}
		
		int idx = -1;
		// Seconds since midnight; at 12:30:10 with add set this gives 12*3600 + 35*60 + 10 =
		// 45310.
		int sec = cal2.get(Calendar.HOUR_OF_DAY) * 3600;
		int add5 = 0;
		if (add)
			add5 = 5;
		sec += (cal2.get(Calendar.MINUTE) + add5) * 60;
		sec += cal2.get(Calendar.SECOND);
		Log.d("Alarm Service", "Notif earlier : " + GlobalVariables.getInstance().notifEarlier + " lat/long="+GlobalVariables.getInstance().latitude+ "/" + GlobalVariables.getInstance().longitude);
		for(int i=0;i<prayerTimes.size();i++) {
			if (idx != -1)
				continue;
			if (i == 1 || i == 4 )
				continue;
			// A prayer is a candidate only when its setting equals exactly 1.
			if ((GlobalVariables.getInstance().fajr == 1 && i == 0) ||
			    (GlobalVariables.getInstance().dhuhr == 1 && i == 2) ||
				(GlobalVariables.getInstance().asr == 1 && i == 3) ||
				(GlobalVariables.getInstance().maghrib == 1 && i == 5) ||
				(GlobalVariables.getInstance().isha == 1 && i == 6)) {
				String praystr = prayerTimes.get(i);
				Log.w("Prayer"+i, praystr);
				String[] prays = praystr.split(":");
				int hint = Integer.parseInt(prays[0]);
				int mint = Integer.parseInt(prays[1]);
			
				// The alarm moment in seconds; Asr "15:45" with notifEarlier 5 gives 54000 + 50*60
				// = 57000.
				int praySeconds =  (hint * 3600) + ((mint+GlobalVariables.getInstance().notifEarlier) * 60);
				
				// Strictly later only; as indexes ascend and the early continue stops further
				// matches, the first qualifying prayer wins.
				if (praySeconds > sec) {
					idx = i;
				}
			}
		}
		Log.d("Alarm Service", "idx:"+idx);
		// Nothing left today, so the first enabled prayer of tomorrow is taken whatever its time;
		// with none enabled idx stays -1 and no alarm is set.
		if (idx == -1) {
			System.out.println("untuk hari berikutnya");
			cal2.add(Calendar.DATE, 1);
			prayerTimes = prayers.getPrayerTimes(cal2, GlobalVariables.getInstance().latitude, GlobalVariables.getInstance().longitude, GlobalVariables.getInstance().timeZoneVal);
			for(int i=0;i<prayerTimes.size() && idx == -1;i++) {
				if (i == 1 || i == 4 )
					continue;
				if ((GlobalVariables.getInstance().fajr == 1 && i == 0) ||
				    (GlobalVariables.getInstance().dhuhr == 1 && i == 2) ||
					(GlobalVariables.getInstance().asr == 1 && i == 3) ||
					(GlobalVariables.getInstance().maghrib == 1 && i == 5) ||
					(GlobalVariables.getInstance().isha == 1 && i == 6)) {
					idx = i;
					
				}
			}
		}
		
		if (idx != -1) {
			String praystr = prayerTimes.get(idx);
			String[] prays = praystr.split(":");
			int hint = Integer.parseInt(prays[0]);
			int mint = Integer.parseInt(prays[1]);

			cal2.set(Calendar.HOUR_OF_DAY, hint);
			cal2.set(Calendar.MINUTE, GlobalVariables.getInstance().notifEarlier+mint);
			cal2.set(Calendar.SECOND, 0);
			cal2.set(Calendar.MILLISECOND, 0);
			
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		 
			Intent intent = new Intent(context, AlarmService.class);
			// Maps the index to the extra name; only indexes 0, 2, 3, 5 and 6 can reach here.
			String name = "";
			if (idx == 0) 
				name = "fajr";
			else if (idx == 2) 
				name = "dhuhr";
			else if (idx == 3) 
				name = "asr";
			else if (idx == 5) 
				name = "magrib";
			else if (idx == 6) 
				name = "isha";
			
			intent.putExtra("name", name);
			Log.w("Alarm Service",  "starting in next " + cal2.get(Calendar.HOUR_OF_DAY)+ ":" + cal2.get(Calendar.MINUTE));
			// An equal PendingIntent (same component, request code 0) replaces any alarm set
			// earlier, so at most one prayer alarm is pending.
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal2.getTimeInMillis(),PendingIntent.getService(context, 0, intent, 0));
			
		}
	}
	
	/**
	 * name must be a decimal integer, or Integer.parseInt throws NumberFormatException before
	 * anything is posted.
	 */
	public void createNotification(String name) {
		GlobalVariables.getInstance().getSettingsFromPreferences(this);
		
		// NotificationCompat.Builder bebas notification, get parameter dari app
		String titleText = "";
		String contentText = "";
		String actionText = "";
		String sholatName = GlobalVariables.getInstance().getSolahName(Integer.parseInt(name));
    	// Only the three handled language values fill the texts; any other leaves the title,
    	// content and action empty.
    	if (GlobalVariables.getInstance().uiLanguage == GlobalVariables.UI_ENGLISH) {
			titleText = "Waktu Sholat telah tiba!";
			contentText = "Mari kita Sholat, saatnya sholat " + sholatName;
			actionText = "Beritahu Teman";
    	}else if (GlobalVariables.getInstance().uiLanguage == GlobalVariables.UI_INDONESIA) {
			titleText = "it's time to Sholah!";
			contentText = "Let us Sholah. It is " + sholatName + " time.";
			actionText = "Tell Your Friends";
    	}else if (GlobalVariables.getInstance().uiLanguage == 2) {
			titleText = "Waktu Sholat telah tiba!";
			contentText = "Jom kita Sholat, saatnya sholat " + sholatName;
			actionText = "Share";
    	}
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(titleText)
                        .setContentText(contentText);
        // Creates an Intent for the Activity
        Intent resultIntent = new Intent(this, UpinIpinAdzan.class);
        // Builds a back stack so that Back leads out of the app from the Activity
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(UpinIpinAdzan.class);
        stackBuilder.addNextIntent(resultIntent);
        // Creates the PendingIntent
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

         
        mBuilder.setContentIntent(resultPendingIntent);
        
        
        
        
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Yields "<title> <content> [HH:mm]. " followed by the app's name and URL, using the local
        // time of posting.
        String message = titleText + " " + contentText;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
	    String datestring = dateFormat.format(cal.getTime());

		message += " [" + datestring + "]. ";
		
		message += "From Upin & Ipin Jom Solat " + URL;		

        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        // Wrapping in a chooser makes the system ask which app shares the text;
        // FLAG_UPDATE_CURRENT replaces the previous message text in the reused PendingIntent.
        PendingIntent pendingShareIntent = PendingIntent.getActivity(this, 0,
                Intent.createChooser(sendIntent, actionText),
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.addAction(android.R.drawable.ic_menu_share, actionText, pendingShareIntent);
        
        
        
        
        
        // Gets an instance of the NotificationManager service
        NotificationManager mNotificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        
        String soundName = "";
        // Index 0, 2, 3, 5 and 6 select that prayer's raw sound; -1 or any other value falls back
        // to adzan_default.
        int idx = Integer.parseInt(name);
        if (idx == 0) 
			soundName = "android.resource://com.dalveren.ui_jomsolat/raw/subuh";
        else if (idx == 2) 
			soundName = "android.resource://com.dalveren.ui_jomsolat/raw/dzuhur";
        else if (idx == 3) 
			soundName = "android.resource://com.dalveren.ui_jomsolat/raw/ashar";
        else if (idx == 5) 
			soundName = "android.resource://com.dalveren.ui_jomsolat/raw/magrib";
        else if (idx == 6) 
			soundName = "android.resource://com.dalveren.ui_jomsolat/raw/isya";
        else
        	soundName = "android.resource://com.dalveren.ui_jomsolat/raw/adzan_default";

        mBuilder.setSound(Uri.parse(soundName));
        mBuilder.setAutoCancel(true);
        // A fixed id of 1 means each new prayer notification replaces the previous one instead of
        // stacking; auto-cancel removes it once tapped.
        mNotificationManager.notify(1, mBuilder.build());
        
	}
	
}
