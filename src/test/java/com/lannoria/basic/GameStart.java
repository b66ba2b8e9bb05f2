package com.lannoria.basic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberix.live.sdk.FenberixLive;
import com.lannoria.framework.control.PathManager;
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
		GameActivity activity = startGame(GameActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppConfig.isBindSucess && AppConfig.roomId != 0 && SlidingLobby.isLobbyEnable();
			}
		});
		PathManager pm = PathManager.getInstance();
		System.out.println("assets: " + pm.getGameAssets(app.getGameId()) + " (" + pm.getGameAssets(app.getGameId()).length()
				+ " bytes), game " + app.getGameId() + " version " + app.getGameVersion() + ", library " + pm.getLibSoPath());
		System.out.println("live SDK bound with token " + AppConfig.token + ", room " + AppConfig.roomId);
		ViewGroup list = (ViewGroup) activity.lobby.getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("lobby: " + ((TextView) (row instanceof TextView ? row : ((ViewGroup) row).getChildAt(1))).getText());
		}
	}
}
