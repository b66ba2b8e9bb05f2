/*
 * Extends the platform application so it keeps a static reference to itself after creation and
 * sets up the image loader on request.
 */
package com.lannoria.basic;

import android.content.Context;

import com.lannoria.platform.LannoRiaApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class UILApplication extends LannoRiaApp {
	private static UILApplication sInstance;

	public static UILApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// sInstance stays null until Android calls onCreate, so getInstance returns null before
		// then.
		sInstance = this;
	}

	/**
	 * 大厅用 ImageLoader 显示游戏图标
	 */
	public void initImageLoader(Context context) {
		// The isInited check makes repeated calls harmless: only the first one configures the
		// loader with default settings.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}
}
