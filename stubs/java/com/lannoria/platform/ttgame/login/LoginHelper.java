package com.lannoria.platform.ttgame.login;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in service, which is not rebuilt: the device signs in as itself, with an
 * id kept on the device and a new token each time.
 */
public class LoginHelper {

	public static JSONObject login(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			prefs.edit().putString("uid", uid).commit();
		}
		JSONObject userInfo = new JSONObject();
		try {
			userInfo.put("uid", uid);
			userInfo.put("token", UUID.randomUUID().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return userInfo;
	}
}
