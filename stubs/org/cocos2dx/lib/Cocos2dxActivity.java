/*
 * Stand-in for the Cocos2d-x engine's activity (the engine and its native game are not rebuilt here).
 * It holds the ad and in-app purchase flags that the app sets, and does nothing with them: no ads,
 * no billing. onCreate hands the activity to Cocos2dxHelper and shows the view of onCreateView().
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class Cocos2dxActivity extends Activity {
	public static boolean useAdmob;
	public static String GOOGLE_ADMOB_AD_UNIT;
	public static boolean useInAppPurchase;
	public static String base64EncodedPublicKey;
	public static ArrayList<IAPEntity> iapProducts = new ArrayList<IAPEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		// No renderer is set: the native game that would draw is not here.
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
