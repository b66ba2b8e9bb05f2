/*
 * A process-wide singleton holding the logged-in user's JSON; LannoRiaPlatform.login reads it
 * first and fills it only when it is empty.
 */
package com.lannoria.platform.data;

import org.json.JSONObject;

/**
 * 当前登录用户的信息，切换游戏时通过 Intent 带给下一个 Activity
 */
public class ZenUserInfo {
	private static ZenUserInfo sInstance;
	private JSONObject userInfo;

	public static synchronized ZenUserInfo getInstance() {
		if (sInstance == null) {
			sInstance = new ZenUserInfo();
		}
		return sInstance;
	}

	public JSONObject getUserInfo() {
		// Returns null until setUserInfo is called.
		return userInfo;
	}

	public void setUserInfo(JSONObject userInfo) {
		this.userInfo = userInfo;
	}
}
