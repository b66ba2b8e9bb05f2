/*
 * A singleton entry point to the platform layer. init reads sdk_config.json from the assets,
 * creates the adapter class named there by reflection, initialises it, and then reports code 1011.
 * login reuses stored user info or fetches it, stores its token in AppConfig and reports 1012. The
 * lifecycle methods pass calls to the adapter only once init has created it.
 */
package com.lannoria.platform;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lannoria.platform.adapter.ThirdSdkAdapter;
import com.lannoria.platform.common.ZenCallback;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.data.ZenUserInfo;
import com.lannoria.platform.ttgame.login.LoginHelper;
import com.lannoria.platform.util.BaseHelper;

import org.json.JSONObject;

/**
 * 平台入口：按 sdk_config.json 创建第三方SDK适配器，负责初始化、登录和生命周期
 */
public class LannoRiaPlatform {
	private static final String TAG = "LannoRiaPlatform";
	private static LannoRiaPlatform sInstance;
	private Context context;
	private LannoRiaApp app;
	private ThirdSdkAdapter adapter;

	public static synchronized LannoRiaPlatform getInstance() {
		if (sInstance == null) {
			sInstance = new LannoRiaPlatform();
		}
		return sInstance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setApp(LannoRiaApp app) {
		this.app = app;
	}

	public LannoRiaApp getApp() {
		return app;
	}

	public void init(Context context, ZenCallback callback) {
		try {
			JSONObject config = new JSONObject(BaseHelper.convertStreamToString(context.getAssets().open("sdk_config.json")));
			// The adapter class needs a public no-argument constructor, because newInstance calls
			// it.
			adapter = (ThirdSdkAdapter) Class.forName(config.getString("adapter")).newInstance();
			adapter.init(context, config.getInt("platform"), callback, config);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// 初始化完成
		Log.i(TAG, "init 1011");
		// 1011 is reported after adapter.init returns, separately from anything the adapter
		// reports through the same callback.
		callback.onFinished(1011, null);
	}

	public void login(Context context, ZenCallback callback) {
		// 切换游戏时已带上用户信息，直接使用
		JSONObject userInfo = ZenUserInfo.getInstance().getUserInfo();
		// LoginHelper is called only when no user info was carried over, and its result is cached
		// so later calls skip it.
		if (userInfo == null) {
			userInfo = LoginHelper.login(context);
			ZenUserInfo.getInstance().setUserInfo(userInfo);
		}
		// optString does not throw when the token key is absent.
		AppConfig.token = userInfo.optString("token");
		Log.i(TAG, "login 1012 " + userInfo);
		callback.onFinished(1012, userInfo.toString());
	}

	public void onResume() {
		// The null check covers calls made before a successful init.
		if (adapter != null)
			adapter.onResume();
	}

	public void onPause() {
		if (adapter != null)
			adapter.onPause();
	}

	public void onStop() {
		if (adapter != null)
			adapter.onStop();
	}

	public void onDestroy() {
		if (adapter != null)
			adapter.onDestroy();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
