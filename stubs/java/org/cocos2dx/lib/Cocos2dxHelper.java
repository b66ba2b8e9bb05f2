package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for the Cocos2d-x helper: keeps the context the engine works in and ends the process.
 */
public class Cocos2dxHelper {
	private static Context sContext;

	public static void init(Context context, Cocos2dxActivity activity) {
		sContext = context;
	}

	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
