/*
 * Small static helpers: a JSON parse that returns null on malformed text, and short toasts shown
 * through the platform's stored application.
 */
package com.lannoria.platform;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHelper {

	public static JSONObject string2JSON(String str) {
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when parsing fails, so callers must handle a null result.
		return null;
	}

	public static void showToast(int resId) {
		// LannoRiaPlatform must already have been given the app through setApp, because the toast
		// uses it as its context.
		Toast.makeText(LannoRiaPlatform.getInstance().getApp(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String msg) {
		Toast.makeText(LannoRiaPlatform.getInstance().getApp(), msg, Toast.LENGTH_SHORT).show();
	}
}
