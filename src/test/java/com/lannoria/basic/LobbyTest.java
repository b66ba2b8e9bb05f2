/*
 * Drives the sliding lobby against the lobby.xml that GameServer serves: the list it shows, its
 * failures when the list is broken or missing, the menu codes the game sends, starting a game
 * already on the device or downloading it first, and the exit flow. Each test starts through
 * startWithLobby or startGame from the base class and then acts on lobby rows, JNI codes or the
 * menu drawer found by reflection.
 */
package com.lannoria.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoria.framework.control.GameLauncher;
import com.lannoria.framework.control.PathManager;
import com.lannoria.framework.util.GamePrefsUtils;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.slidingmenu.SlidingItem;
import com.lannoria.slidingmenu.SlidingLobby;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LobbyTest extends GameTestBase {

	/**
	 * startGame only waits for the side button; the lobby may be switched on later, so this waits
	 * for isLobbyEnable as well, which lobbyStaysOffWithoutAGoodList shows stays false when the
	 * list can't be read.
	 */
	private GameActivity startWithLobby(Class<? extends GameActivity> cls, Intent intent) throws Exception {
		GameActivity activity = startGame(cls, intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SlidingLobby.isLobbyEnable();
			}
		});
		return activity;
	}

	/** The lobby's rows: a group title, then one row (icon, name) a game. */
	private static View row(GameActivity activity, int index) {
		return ((ViewGroup) activity.lobby.getChildAt(0)).getChildAt(index);
	}

	/**
	 * Unlike RoomTest's send, this advances the main looper's clock by one second, so tasks posted
	 * with delays up to one second run too.
	 */
	private static void send(int code) {
		LannoRiaPlatformJNI.sendMessage(code);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Puts the assets zip and a copy of the default library at the paths PathManager gives for
	 * game 7 at this version, so the click in clickedGameOnTheDeviceStartsInTheOtherActivity
	 * starts the game without queueing downloads.
	 */
	private void placeGame7(int version) throws Exception {
		PathManager pm = PathManager.getInstance();
		pm.getGameAssets(7).getParentFile().mkdirs();
		Files.copy(new File("src/main/assets/assets.zip").toPath(), pm.getGameAssets(7).toPath());
		Files.copy(pm.getDefaultLib().toPath(), pm.getGameLib(7, version).toPath());
	}

	@Test
	public void lobbyListsTheServersGames() throws Exception {
		GameActivity activity = startWithLobby(GameActivity.class, null);
		// Row 0 is the group title, a bare TextView; row 2 is a game row whose name is its child
		// 1, next to the icon at child 0. The expected texts come from stubs/server/lobby.xml.
		assertEquals("棋牌游戏", ((TextView) row(activity, 0)).getText().toString());
		assertEquals("欢乐斗地主", ((TextView) ((ViewGroup) row(activity, 2)).getChildAt(1)).getText().toString());
		assertEquals(View.VISIBLE, activity.lobby.getSideBtn().getVisibility());
		// Bezel mode lets a swipe from the screen edge open the menu;
		// lobbyStaysOffWithoutAGoodList expects NONE instead.
		assertEquals(MenuDrawer.TOUCH_MODE_BEZEL, drawer(activity).getTouchMode());
	}

	@Test
	public void lobbyStaysOffWithoutAGoodList() throws Exception {
		// With lobbyEnable false the side button is GONE and swiping is off, whatever the list
		// holds.
		AppConfig.lobbyEnable = false;
		GameActivity activity = startGame(GameActivity.class, null);
		assertEquals(View.GONE, activity.lobby.getSideBtn().getVisibility());
		assertEquals(MenuDrawer.TOUCH_MODE_NONE, drawer(activity).getTouchMode());

		AppConfig.lobbyEnable = true;
		// A truncated document makes the parse fail, then deleting the file makes GameServer
		// answer 404; the two starts log xml_error and connection_error in that order, while the
		// first start adds nothing under that tag, since the wait expects exactly two entries.
		Files.write(new File(serverRoot, "lobby.xml").toPath(), "<lobby><group title=".getBytes());
		startGame(GameActivity.class, null);
		new File(serverRoot, "lobby.xml").delete();
		startGame(GameActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowLog.getLogsForTag("DownloadXmlTask").size() == 2;
			}
		});
		assertEquals(app.getString(com.lannoria.slidingfragment.R.string.xml_error), ShadowLog.getLogsForTag("DownloadXmlTask").get(0).msg);
		assertEquals(app.getString(com.lannoria.slidingfragment.R.string.connection_error), ShadowLog.getLogsForTag("DownloadXmlTask").get(1).msg);
		assertFalse(SlidingLobby.isLobbyEnable());
	}

	@Test
	public void gameCodesOpenTheMenuAndTurnSwipingOffAndOn() throws Exception {
		GameActivity activity = startWithLobby(GameActivity.class, null);
		// Code 2 turns swiping off, 3 turns it back to bezel and 1 opens the menu.
		send(2);
		assertEquals(MenuDrawer.TOUCH_MODE_NONE, drawer(activity).getTouchMode());
		send(3);
		assertEquals(MenuDrawer.TOUCH_MODE_BEZEL, drawer(activity).getTouchMode());
		send(1);
		assertTrue(drawer(activity).isMenuVisible());
	}

	@Test
	public void clickedGameOnTheDeviceStartsInTheOtherActivity() throws Exception {
		GameActivity activity = startWithLobby(GameActivity.class, null);
		// The token is kept and then cleared before the second start, so the only way it can come
		// back is through the intent handed to GameActivity1.
		String token = AppConfig.token;
		placeGame7(100);
		row(activity, 2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity1.class.getName(), intent.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		AppConfig.token = null;
		GameActivity other = startGame(GameActivity1.class, intent);
		assertEquals(7, app.getGameId());
		assertEquals(token, AppConfig.token);
		// In the other activity, row 1 leads back to GameActivity.
		row(other, 1).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void missingGameIsDownloadedFirst() throws Exception {
		GameActivity activity = startWithLobby(GameActivity.class, null);
		// Game 7 is not placed, so the click queues two downloads with ids 0 and 1. Each
		// destination is filled with its own URL as content, and the game must not start until
		// both completion broadcasts have come.
		row(activity, 2).performClick();
		ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(2, dm.getRequestCount());
		for (long id = 0; id < 2; id++) {
			String url = shadowOf(dm.getRequest(id)).getUri().toString();
			Files.write(new File(shadowOf(dm.getRequest(id)).getDestination().getPath()).toPath(), url.getBytes());
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			shadowOf(Looper.getMainLooper()).idle();
		}
		SlidingItem item = shadowOf(activity).getNextStartedActivity().getParcelableExtra(GameActivity.GAME_INFO);
		assertEquals(7, item.gameId);
		// The version, 100, is saved under the key "7" + VERSION_NAME.
		assertEquals(100, GamePrefsUtils.getInstance().getInt(7 + GameLauncher.VERSION_NAME, 0));
		// Because each file holds its URL, this shows the library was fetched from a URL ending in
		// libgame.so.
		assertTrue(new String(Files.readAllBytes(PathManager.getInstance().getGameLib(7, 100).toPath())).endsWith("libgame.so"));
		assertTrue(PathManager.getInstance().getAssetsUpdate(7, 100).exists());

		// Destroying the activity must unregister exactly one receiver.
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		controller.destroy();
		assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
	}

	@Test
	public void exitShowsTheRecommendOnceThenNeedsTwoPressesWithin2s() throws Exception {
		GameActivity activity = startWithLobby(GameActivity.class, null);
		// Six seconds of looper time first, so tasks the activity posted with delays up to then
		// have run before code 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The first code 4 shows a dialog; its negative button opens the menu one second later.
		send(4);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer(activity).isMenuVisible());
		drawer(activity).closeMenu(false);

		// After the dialog, back shows the exit_key toast and the menu again.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(app.getString(com.lannoria.plugin.R.string.exit_key), ShadowToast.getTextOfLatestToast());
		assertTrue(drawer(activity).isMenuVisible());
		Field exitTime = GameActivity.class.getDeclaredField("exitTime");
		exitTime.setAccessible(true);
		// Setting exitTime 2.1 s back puts it outside the 2 s window, so the next code 4 only
		// starts a new window; the second one, one second of looper time later, is inside it and
		// finishes the activity.
		exitTime.set(activity, System.currentTimeMillis() - 2100);
		send(4);
		assertFalse(activity.isFinishing());
		send(4);
		assertTrue(activity.isFinishing());
	}
}
