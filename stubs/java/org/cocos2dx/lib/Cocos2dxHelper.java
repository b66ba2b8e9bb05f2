package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for the Cocos2d-x helper: there is no engine to set up; it ends the process.
 */
public class Cocos2dxHelper {

	public static void init(Context context, Cocos2dxActivity activity) {
	}

	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
