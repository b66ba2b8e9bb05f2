/*
 * A static bridge between native game code and Java. The two native methods are implemented in the
 * game library, and sendMessage passes a message code to the Handler stored by setHandler, which
 * must therefore be set before native code calls it.
 */
package com.lannoria.platform;

import android.content.Context;
import android.os.Handler;

/**
 * 游戏(native)与Java之间的桥，gameInitialized 由游戏库加载时置为 true
 */
public class LannoRiaPlatformJNI {
	public static boolean gameInitialized = false;
	private static Context context;
	private static Handler handler;

	public static void setContext(Context context) {
		LannoRiaPlatformJNI.context = context;
	}

	public static void setHandler(Handler handler) {
		LannoRiaPlatformJNI.handler = handler;
	}

	public static native void onLoginBack(int code, String data);

	public static native void onEvent(int event, String data);

	/**
	 * 游戏调用：1 打开大厅，2/3 禁止/允许滑动，4 退出，5/6 进入/退出语音房间
	 */
	public static void sendMessage(int what) {
		// sendEmptyMessage queues the code on the Handler's looper, so the caller returns at once
		// and the work runs on that Handler's thread.
		handler.sendEmptyMessage(what);
	}
}
