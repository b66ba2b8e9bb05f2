package com.lannoria.platform.ttgame.ad;

import android.util.Log;

/**
 * Stand-in for the ad service, which is not rebuilt: the bonus ad entry is only logged.
 */
public class AdHelper {

	public static void bonusAdEntry() {
		Log.i("AdHelper", "bonus ad entry");
	}
}
