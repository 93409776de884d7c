/*
 * Holds the app's prayer-time settings in one shared instance that is created on the first
 * getInstance call. getSettings reads every value through Cocos2dxHelper, applies the chosen UI
 * language to the given context's resources, and then mirrors the values into the
 * SharedPreferences file named by SETTING. getSettingsFromPreferences reads the same keys from
 * that file directly, and saveSettings writes them back. The static context and timeZoneArray are
 * shared across the whole process. loadTimezones fills timeZoneArray from an asset, and
 * getSolahName maps a prayer index to a display name.
 */
package com.dalveren.ui_jomsolat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GlobalVariables {
	//nama file preference yang dipakai cocos
	public final static String SETTING = "Cocos2dxPrefsFile";
	
	/**
	 * These initial values hold only until a load method runs; both loaders substitute their own
	 * fallbacks when a key is absent, such as 7 for timeZone and different default coordinates.
	 */
	public double latitude = -6.175030;
	public double longitude = 106.826908;
	public int calculationMethod = 5;
	public int juristicMethod = 0;
	public int fajr = 1;
	public int dhuhr = 1;
	public int asr = 1;
	public int maghrib = 1;
	public int isha = 1;
	public int notifEarlier = 0;
	public int adhanSound = 0;
	public int hijriCorrection = 0;
	public int timeZone = 58;
	public int uiLanguage = 0; //0 = english, 1= bahasa indonesia
	public boolean adzanNotif = false;
	
	public static final int UI_ENGLISH = 0;
	public static final int UI_INDONESIA = 1;
	
	public String todayPrayersTime;
	public String tomorrowPrayersTime;
	
	public int cityId = 0;
	public int provinceId = 0;
	/**
	 * Static and shared by every caller; the activity assigns it in onCreate, and the constructor
	 * that takes a context also sets it.
	 */
	public static Context context;
	
	/**
	 * Numeric offset in hours, kept separately from timeZone; only the two load methods set it,
	 * and saveSettings does not write it back.
	 */
	public double timeZoneVal = 7.0;
	
	public static final String IMSA = "imsa";
	public static final String FAJR = "fajr";
	public static final String DHUHR = "dhuhr";
	public static final String ASR = "asr";
	public static final String MAGHRIB = "magrib";
	public static final String ISHA = "isha";
	
	private static GlobalVariables instance = null;
	/**
	 * Static, so one list is shared across the process; only loadTimezones fills it.
	 */
	public static ArrayList<TimeZoneEntity> timeZoneArray = new ArrayList<TimeZoneEntity>();
	
	
	private GlobalVariables() {
	
	}
	private GlobalVariables(Context _context) {
		context = _context;
	}
	
	/**
	 * Reads straight from SharedPreferences without Cocos2dxHelper, and neither applies the locale
	 * nor saves; floats are widened to double, so coordinates carry only float precision.
	 */
	public void getSettingsFromPreferences(Context _context){
		Log.w("getSettingsFromPreferences", "in");
		SharedPreferences sp = _context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);			
		this.timeZone = sp.getInt("timeZone", 7);
		// The contains check only logs whether the key exists; the read below falls back to 7
		// either way.
		if (sp.contains("timeZoneVal")) {
			System.out.println("ada time zone val nya");
		} else {
			System.out.println("tidak ada time zone val nya");
		}
		this.timeZoneVal = sp.getFloat("timeZoneVal", 7);
		this.calculationMethod = sp.getInt("calculationMethod", 5);
		this.juristicMethod = sp.getInt("juristicMethod", 0);
		this.fajr = sp.getInt("fajr", 1);
		this.dhuhr = sp.getInt("dhuhr", 1);
		this.asr = sp.getInt("asr", 1);	
		this.maghrib = sp.getInt("maghrib", 1);
		this.isha = sp.getInt("isha", 1);
		this.notifEarlier = sp.getInt("notifEarlier", 0);
		this.adhanSound = sp.getInt("adhanSound", 0);
		this.hijriCorrection = sp.getInt("hijriCorrection", 0);
		this.uiLanguage = sp.getInt("uiLanguage", UI_ENGLISH);
		this.latitude = sp.getFloat("latitude", (float) -6.122312);
		this.longitude = sp.getFloat("longitude", (float) 103.1216);
		this.todayPrayersTime = sp.getString("todayPrayersTime", "");
		this.tomorrowPrayersTime = sp.getString("tomorrowPrayersTime", "");
		this.adzanNotif = sp.getBoolean("adzanNotif", false);
	}
	
	/**
	 * Reads through Cocos2dxHelper, switches the UI locale, then saves to SharedPreferences, so
	 * both stores agree after a call with a non-null context.
	 */
	public void getSettings(Context _context){
		Log.w("getSettings", "in");

		this.timeZone = Cocos2dxHelper.getIntegerForKey("timeZone", 7);
		this.timeZoneVal = Cocos2dxHelper.getFloatForKey("timeZoneVal", 7);
		this.calculationMethod = Cocos2dxHelper.getIntegerForKey("calculationMethod", 5);
		this.juristicMethod =  Cocos2dxHelper.getIntegerForKey("juristicMethod", 0);
		this.fajr =  Cocos2dxHelper.getIntegerForKey("fajr", 1);
		this.dhuhr =  Cocos2dxHelper.getIntegerForKey("dhuhr", 1);
		this.asr =  Cocos2dxHelper.getIntegerForKey("asr", 1);	
		this.maghrib =  Cocos2dxHelper.getIntegerForKey("maghrib", 1);
		this.isha =  Cocos2dxHelper.getIntegerForKey("isha", 1);
		this.notifEarlier =  Cocos2dxHelper.getIntegerForKey("notifEarlier", 0);
		this.adhanSound =  Cocos2dxHelper.getIntegerForKey("adhanSound", 0);
		this.hijriCorrection =  Cocos2dxHelper.getIntegerForKey("hijriCorrection", 0);
		this.uiLanguage =  Cocos2dxHelper.getIntegerForKey("uiLanguage", UI_ENGLISH);
		this.latitude =  Cocos2dxHelper.getFloatForKey("latitude", (float) -6.122312);
		this.longitude =  Cocos2dxHelper.getFloatForKey("longitude", (float) 103.1216);
		this.todayPrayersTime =  Cocos2dxHelper.getStringForKey("todayPrayersTime", "");
		this.tomorrowPrayersTime =  Cocos2dxHelper.getStringForKey("tomorrowPrayersTime", "");
		this.adzanNotif =  Cocos2dxHelper.getBoolForKey("adzanNotif", false);
		
		Log.d("GlobalVariable", "getSettings :  lat/long=" + this.latitude
				+ "/" + this.longitude + ", timezone : " + this.timeZone);
		
		// Any uiLanguage other than UI_ENGLISH selects "in", the legacy Java code for Indonesian.
		Locale locale = null;
		if (this.uiLanguage == UI_ENGLISH) {
			locale = new Locale("en");
		} else {
			locale = new Locale("in");
		}
		// The default locale changes even when _context is null; only the resource update and the
		// save depend on the context.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		if (_context!=null){
			Log.w("getSettings","context not null");
			_context.getResources().updateConfiguration(config,_context.getResources().getDisplayMetrics());
			this.saveSettings(_context);
		}else{
			Log.w("getSettings","context is null");
		}
		
	}
	
	/**
	 * Commits synchronously; timeZoneVal and the two prayer-time strings are not written, so those
	 * keys keep whatever the file already holds, and coordinates are narrowed to float.
	 */
	public void saveSettings(Context _context){
		SharedPreferences sp = _context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("timeZone", timeZone);
		ed.putInt("calculationMethod", calculationMethod);
		ed.putInt("juristicMethod", juristicMethod);
		ed.putInt("fajr", fajr);
		ed.putInt("dhuhr", dhuhr);
		ed.putInt("asr", asr);
		ed.putInt("maghrib", maghrib);
		ed.putInt("isha", isha);
		ed.putInt("notifEarlier", notifEarlier);
		ed.putInt("adhanSound", adhanSound);
		ed.putInt("hijriCorrection", hijriCorrection);
		ed.putInt("uiLanguage", uiLanguage);
		
		ed.putFloat("latitude", (float) latitude);
		ed.putFloat("longitude", (float) longitude);
		ed.putBoolean("adzanNotif", adzanNotif);

		ed.commit();
		Log.d("GlobalVariable", "saveSettings :  lat/long=" + latitude
				+ "/" + longitude);
	}
	
	/**
	 * Uses the constructor without a context, so this call never sets context.
	 */
	public static GlobalVariables getInstance() {		
        if(instance == null) {  	
    		instance = new GlobalVariables();
    	} 
		return instance;
    }
	
	//baca daftar timezone (nama,nilai per baris) dari assets
	public void loadTimezones(Context context){
		// Cleared first so a repeated call replaces the list rather than appending to it.
		timeZoneArray.clear();
		AssetManager am = context.getAssets();
		try {			 
			InputStream istr=am.open("timezones.dat");		
            // The loop copies chunks of up to 400000 bytes until read returns -1, so the asset may
            // be larger than the buffer.
            byte[] buffer = new byte[400000];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int b;
            while(true){
            	b = istr.read(buffer);
            	if(b == -1){
            		break;
            	}else{
            		bos.write(buffer, 0, b);
            	}
            }
            istr.close();
			// Decoded with the platform default charset.
			String text_data=new String(bos.toByteArray());
			bos.close();
			// Each line must be "name,value"; for example "A,7" yields an entity with 7.0f, and
			// parseFloat trims a trailing carriage return. A line without a comma or with a
			// non-numeric value throws, the catch logs it and stops, and entries parsed before it
			// stay in the list.
			String[] tokens = text_data.split("\n");
			for(int i=0;i<tokens.length;i++){
				String[] token = tokens[i].split(",");
				timeZoneArray.add(new TimeZoneEntity(token[0],Float.parseFloat(token[1]) ));
			}
		} catch (Exception e) {
			Log.e("loadTimezones", "loadTimezones error : " + e.getMessage());
		}
	}
	
	//get solah name
	public String getSolahName(int _jomsolatIndex){
		String name = "";
		if (uiLanguage==UI_ENGLISH){
			if (_jomsolatIndex == 0){
				name = "Shubuh";
			}else if (_jomsolatIndex == 2){
				name = "Dzuhur";
			}else if (_jomsolatIndex == 3){
				name = "Ashar";
			}else if (_jomsolatIndex == 5){
				name = "Magrib";
			}else if (_jomsolatIndex == 6){
				name = "Isya";
			}
		}else if (uiLanguage==2){
			if (_jomsolatIndex == 0){
				name = "Subuh";
			}else if (_jomsolatIndex == 2){
				name = "Zuhur";
			}else if (_jomsolatIndex == 3){
				name = "Asar";
			}else if (_jomsolatIndex == 5){
				name = "Maghrib";
			}else if (_jomsolatIndex == 6){
				name = "Isyak";
			}
		}else{
			if (_jomsolatIndex == 0){
				name = "Fajr";
			}else if (_jomsolatIndex == 2){
				name = "Dhuhr";
			}else if (_jomsolatIndex == 3){
				name = "Asr";
			}else if (_jomsolatIndex == 5){
				name = "Magrib";
			}else if (_jomsolatIndex == 6){
				name = "Isha";
			}
		}
		return name;
	}
	
}
