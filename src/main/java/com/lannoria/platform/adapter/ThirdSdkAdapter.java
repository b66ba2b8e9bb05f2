/*
 * The abstract contract that every third-party SDK adapter implements for init, login, account
 * switching, payment, logout, exit and update. LannoRiaPlatform creates it through a no-argument
 * constructor and calls init with the platform number and the full config object.
 */
package com.lannoria.platform.adapter;

import android.content.Context;

import com.lannoria.platform.common.PayCallback;
import com.lannoria.platform.common.ZenCallback;
import com.lannoria.platform.data.ZenBuyInfo;

import org.json.JSONObject;

/**
 * 第三方SDK的适配器，LannoRiaPlatform 按 sdk_config.json 中的类名创建它
 */
public abstract class ThirdSdkAdapter {

	public abstract void init(Context context, int platform, ZenCallback callback, JSONObject jsonObject);

	public abstract void login(Context context, ZenCallback callback);

	public abstract void switchAccount(Context context, ZenCallback callback);

	public abstract void pay(Context context, int playtype, ZenBuyInfo buyinfo, PayCallback callback, JSONObject jsonObject);

	public abstract void logout(Context context, ZenCallback callback);

	public abstract boolean exit(Context context, boolean force);

	public abstract boolean update(Context context);

	/**
	 * The lifecycle hooks do nothing by default, so an adapter overrides only the ones it needs.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
