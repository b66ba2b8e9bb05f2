package com.fenberix.live.sdk;

import com.fenberix.live.sdk.interfaces.logic.model.GetPlayListResp;
import com.fenberix.live.sdk.interfaces.logic.model.UserGiveGiftResp;

/**
 * Stand-in for the live SDK's listener: the answers of the live server.
 */
public interface LvieListener {
	public void onDisconnectedNotify();

	public void initComplete();

	public void onBindingResp(int result, String msg);

	public void onUserGiveGiftResp(int result, String msg, UserGiveGiftResp userGiveGiftResp);

	public void onGetPlayListResp(GetPlayListResp playListResp);
}
