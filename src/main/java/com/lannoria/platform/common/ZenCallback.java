/*
 * A callback that receives a result code and optional string data, such as 1011 after init.
 */
package com.lannoria.platform.common;

public interface ZenCallback {
	public void onFinished(int code, String data);
}
