/*
 * A singleton wrapper over a private preferences file named game_prefs that stores integers by
 * key; init must be called before getInt or putInt.
 */
package com.lannoria.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GamePrefsUtils {
	private static GamePrefsUtils sInstance;
	private SharedPreferences prefs;

	public static synchronized GamePrefsUtils getInstance() {
		if (sInstance == null) {
			sInstance = new GamePrefsUtils();
		}
		return sInstance;
	}

	public void init(Context context) {
		prefs = context.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		// commit writes synchronously, so the value is already stored when putInt returns.
		prefs.edit().putInt(key, value).commit();
	}
}
