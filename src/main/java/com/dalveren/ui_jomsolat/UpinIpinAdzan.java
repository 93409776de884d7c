/*
 * Cocos2d-x activity that hosts the native game library and gives it platform services through
 * static methods. onCreate stores the instance in a static field and in GlobalVariables.context,
 * so the static methods work only after an activity exists. On destroy, or when callAlarmService
 * is called, it reloads settings into GlobalVariables, cancels and reschedules alarms through
 * AlarmService, and kills its own process. updateLocationJNI moves to the UI thread to run
 * retrieveLocation. retrieveLocation reports coordinates and a status back through Cocos2d-x
 * user-default integer keys.
 */
package com.dalveren.ui_jomsolat;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.IAPEntity;

public class UpinIpinAdzan extends Cocos2dxActivity{
	
	 
	/**
	 * Runs once when the class loads: sets the base class's ad and purchase fields and registers
	 * one product before loading the native cocos2dcpp library.
	 */
	static
	{
		useAdmob = true;
		GOOGLE_ADMOB_AD_UNIT = "YOUR_ADMOB_AD_UNIT_ID";
		useInAppPurchase = true;
		base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		iapProducts.add(new IAPEntity("jomsolat_remove_ads", 1));
		System.loadLibrary("cocos2dcpp");
	}
	
    /**
     * Set in onCreate; the static methods below dereference it, so they require an activity
     * created first.
     */
    private static UpinIpinAdzan activity;
    static int dif=0;
    static int correction=0;

    public static String tag = "UpinIpinAdzan";
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        activity = this;
        GlobalVariables.context = this;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView(){
	    // Requests 5-6-5 RGB color with no alpha, a 16-bit depth buffer and an 8-bit stencil
	    // buffer.
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// UpinIpinGame should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

    	return glSurfaceView;
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	Log.d(tag, "onDestroy");
    	//set alarm nya dulu
    	GlobalVariables.getInstance().getSettings(this);
		AlarmService.cancelAllAlarms(this);
		AlarmService.getNextSholahTime(this, false);
    	
    	//matikan proses aplikasi
    	android.os.Process.killProcess(android.os.Process.myPid());
    }

    
    /**
     * Runs the same reload, alarm and kill sequence as onDestroy, reaching the activity through
     * the static field.
     */
    public static int callAlarmService() {
    	//set alarm nya dulu
    	GlobalVariables.getInstance().getSettings(activity);
		AlarmService.cancelAllAlarms(activity);
		AlarmService.getNextSholahTime(activity, false);
		
		//matikan proses aplikasi
    	android.os.Process.killProcess(android.os.Process.myPid());		
        return 0;
    }

    private double latitude, longitude;
    private LocationManager locationManager;
    /**
     * Passed to requestLocationUpdates as the minimum interval, one minute, and the minimum
     * distance, 100 metres, between updates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100 ; // 100 Meters
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1 ; // 1 Minute
    
	//update location properties: method saveToUserDefaultInteger pakai yang di dalam Cocos2dxHelper : library build
    public static String updateLocationJNI ()
    {
    	Log.w(tag,"updateLocationJNI");
    	// Returns an empty string at once; the caller learns the outcome only from the
    	// user-default keys that retrieveLocation writes later.
    	activity.runOnUiThread(new Runnable()     	
        {
            @Override
            public void run()
            {             	
            	activity.retrieveLocation();            	
            }
        });  
    	return "";
        
    }
    
    public void retrieveLocation(){

    	// Zero on both axes marks "no fix yet" for the checks below.
    	latitude = 0;
    	longitude = 0;
    	
    	try {
			locationManager = (LocationManager) this
			.getSystemService(LOCATION_SERVICE);

			// getting GPS status
			boolean isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			boolean isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			Log.w("Update Location", "isGPSEnabled = " + isGPSEnabled + "   isNetworkEnabled = " + isNetworkEnabled );
			// With both providers off, only the status key is written, as -1; the check at the end
			// then records updateAuto 0.
			if (!isGPSEnabled && !isNetworkEnabled) {
				Log.w("LOCATION", "GAK ADA YG OPEN");
				Cocos2dxHelper.saveToUserDefaultInteger("retrievelocationstatus", -1);	//ambil gagal
			}
			else {
				// Registered only when no last known fix exists; on its first fix it updates the
				// singleton and the keys, then unregisters itself, but neither sets updateAuto nor
				// calls saveSettings.
				LocationListener listener = new LocationListener() {
					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(Location location) {
						 System.out.println("onLocationChanged "
						 + location.getLatitude() + "|" +
						 location.getLongitude());
						GlobalVariables.getInstance().latitude = location.getLatitude();
						GlobalVariables.getInstance().longitude = location.getLongitude();
						// Coordinates are stored as integers scaled by 1,000,000 and truncated,
						// e.g. 106.5 becomes 106500000; values up to 180 degrees fit in an int.
						Cocos2dxHelper.saveToUserDefaultInteger("latitude_int", (int)(GlobalVariables.getInstance().latitude*1000000));
						Cocos2dxHelper.saveToUserDefaultInteger("longitude_int", (int)(GlobalVariables.getInstance().longitude*1000000));
						Cocos2dxHelper.saveToUserDefaultInteger("retrievelocationstatus", 1);	//ambil berhasil
						locationManager.removeUpdates(this);
					}
				};
				
				Location locationApproximate = null;

				// The network provider takes precedence; GPS is consulted only when the network
				// provider is disabled.
				if (isNetworkEnabled) {
					if (locationManager != null) {
						locationApproximate = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						if (locationApproximate != null) {

							latitude = locationApproximate.getLatitude();
							longitude = locationApproximate.getLongitude();
						}
					}
					// belum ada lokasi terakhir: minta update lokasi
					if (latitude == 0 && longitude == 0) {
						locationManager.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER,
								MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_CHANGE_FOR_UPDATES, listener);
						Log.d("Network", "Network");
					}
				} else {
					if (isGPSEnabled) {
						if (locationManager != null) {
							locationApproximate = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (locationApproximate != null) {
								latitude = locationApproximate.getLatitude();
								longitude = locationApproximate.getLongitude();
							}
						}

						// belum ada lokasi terakhir: minta update lokasi
						if (latitude == 0 && longitude == 0) {
							locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
									MIN_TIME_BW_UPDATES,
									MIN_DISTANCE_CHANGE_FOR_UPDATES, listener);
							Log.d("GPS Enabled", "GPS Enabled");
						}
					}
				}
			}
   		
	    	// Both values must be non-zero, so a fix exactly on the equator or the prime meridian
	    	// lands in the else branch. When only an update was requested, this path records
	    	// updateAuto 0 at once, even if the listener succeeds later.
	    	if(latitude != 0 && longitude != 0){
	    		GlobalVariables.getInstance().latitude= latitude;
	    		GlobalVariables.getInstance().longitude= longitude;
	    		Cocos2dxHelper.saveToUserDefaultInteger("latitude_int", (int)(GlobalVariables.getInstance().latitude*1000000));
				Cocos2dxHelper.saveToUserDefaultInteger("longitude_int", (int)(GlobalVariables.getInstance().longitude*1000000));
				Cocos2dxHelper.saveToUserDefaultInteger("updateAuto", 1);
				Cocos2dxHelper.saveToUserDefaultInteger("retrievelocationstatus", 1);	//ambil berhasil
				//save settings utk java
				GlobalVariables.getInstance().saveSettings(this);
	    	}else{		//auto update gagal
	    		Cocos2dxHelper.saveToUserDefaultInteger("updateAuto", 0);
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		
    }


}
