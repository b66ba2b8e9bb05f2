/*
 * Checks the chain from init through sign-in to binding with the live SDK, the choice of room, the
 * retry of a failed bind, the listener's answers reaching the game, and the lifecycle hooks. The
 * tests read what reached the game from the messages logged under the tag libgame, gathered by
 * nativeLog, and from the AppConfig statics that setUpDevice puts back before each test.
 */
package com.lannoria.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenberix.live.sdk.FenberixLive;
import com.fenberix.live.sdk.LvieListener;
import com.fenberix.live.sdk.interfaces.logic.model.GetPlayListResp;
import com.fenberix.live.sdk.interfaces.logic.model.UserGiveGiftResp;
import com.lannoria.livesdk.ThirdPartySdk;
import com.lannoria.platform.config.AppConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class PlatformTest extends GameTestBase {

	/**
	 * Shared wait condition: true once a bind has been answered with success.
	 */
	private static final Callable<Boolean> BOUND = new Callable<Boolean>() {
		public Boolean call() {
			return AppConfig.isBindSucess;
		}
	};

	private static String nativeLog() {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("libgame"))
			log.append(item.msg).append('\n');
		return log.toString();
	}

	@Test
	public void initLogsInAndBindsWithTheLoginToken() throws Exception {
		// With two rooms on the server the game must settle on 1001, the first in the play list.
		FenberixLive.SERVER_ROOMS.addAll(Arrays.asList(1001L, 1002L));
		startGame(GameActivity.class, null);
		waitFor(BOUND);
		assertEquals("bonus ad entry", ShadowLog.getLogsForTag("AdHelper").get(0).msg);
		assertTrue(AppConfig.isInitSucess && AppConfig.isLoginSucess);
		// Passing the whole native log as the assertion message prints it when the check fails.
		assertTrue(nativeLog(), nativeLog().contains("onLoginBack 1 {\"uid\""));
		assertTrue(nativeLog().contains(AppConfig.token));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppConfig.roomId == 1001L;
			}
		});
	}

	@Test
	public void loginReusesHandedOverUserInfo() throws Exception {
		// The handed-over JSON carries both uid and token, and the bind must use token t7 rather
		// than a new sign-in's.
		Intent intent = new Intent(app, GameActivity.class).putExtra(GameActivity.LOGIN_INFO, "{\"uid\":\"u7\",\"token\":\"t7\"}");
		startGame(GameActivity.class, intent);
		waitFor(BOUND);
		assertEquals("t7", AppConfig.token);
	}

	@Test
	public void failedBindIsRetriedNineTimes() throws Exception {
		// This uid comes with no token, and the test expects each bind to fail. Twenty idles of 5
		// s give 100 s of looper time for the retries; times starting at 1 and ending at 10 means
		// nine retries.
		Intent intent = new Intent(app, GameActivity.class).putExtra(GameActivity.LOGIN_INFO, "{\"uid\":\"u7\"}");
		startGame(GameActivity.class, intent);
		for (int i = 0; i < 20; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Field times = ThirdPartySdk.class.getDeclaredField("times");
		times.setAccessible(true);
		assertEquals(10, times.get(null));
		assertFalse(AppConfig.isBindSucess);
	}

	@Test
	public void initCompleteBeforeLoginDoesNotBind() throws Exception {
		// Init is called directly, with no sign-in; idling runs the posted initComplete, which
		// must mark init done without binding.
		ThirdPartySdk.getInstance().init(app, 1, null, new JSONObject("{\"appid\":\"365you\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppConfig.isInitSucess);
		assertFalse(AppConfig.isBindSucess);
	}

	@Test
	public void liveServerAnswersReachTheGame() throws Exception {
		startGame(GameActivity.class, null);
		waitFor(BOUND);
		// The listener is the one the game gave to FenberixLive; a disconnect with isBindSucess
		// false must lead the game to bind again.
		LvieListener listener = FenberixLive.getInstance().listener;
		AppConfig.isBindSucess = false;
		listener.onDisconnectedNotify();
		waitFor(BOUND);

		// An empty play list leaves roomId at 0.
		listener.onGetPlayListResp(new GetPlayListResp(new ArrayList<Long>()));
		assertEquals(0, AppConfig.roomId);

		// Result 0 gives the success toast and 3 the failure toast with the message, neither
		// sending onEvent; 9 gives the low-diamonds toast and sends onEvent 115 with the gift
		// price, 30, to the game.
		listener.onUserGiveGiftResp(0, "", new UserGiveGiftResp(30));
		assertEquals("送礼成功，亲", ShadowToast.getTextOfLatestToast());
		listener.onUserGiveGiftResp(3, "busy", new UserGiveGiftResp(30));
		assertEquals("亲，送礼失败:busy", ShadowToast.getTextOfLatestToast());
		assertFalse(nativeLog().contains("onEvent"));
		listener.onUserGiveGiftResp(9, "", new UserGiveGiftResp(30));
		assertEquals("钻石不够啦，赶紧充值吧，亲！", ShadowToast.getTextOfLatestToast());
		assertTrue(nativeLog().contains("onEvent 115 30"));
	}

	@Test
	public void lifecycleReachesWakeLockAndSdk() throws Exception {
		startGame(GameActivity.class, null);
		// The wake lock is held after resume, let go on pause; destroy must clear the FenberixLive
		// instance and kill the process.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume().pause().stop().destroy();
		assertNull(FenberixLive.getInstance());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
