package com.lannoria.basic;

import com.fenberix.live.sdk.FenberixLive;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.slidingmenu.SlidingLobby;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): the host's part only. Robolectric is the device; the game's library, the live
 * SDK, the sign-in and ad services and the game server are the stand-ins of stubs/. Prints the log.
 */
public class GameStart extends GameTestBase {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		FenberixLive.SERVER_ROOMS.add(1001L);
		startGame(GameActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppConfig.isBindSucess && AppConfig.roomId != 0 && SlidingLobby.isLobbyEnable();
			}
		});
		System.out.println("game running: token " + AppConfig.token + ", room " + AppConfig.roomId + ", lobby loaded");
	}
}
