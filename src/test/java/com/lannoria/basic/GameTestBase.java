/*
 * Gives every Robolectric test a fresh device and fresh game state. setUpDevice puts the built
 * native library where the application's nativeLibraryDir points, puts back the static
 * configuration and singletons the game keeps, copies a fixed set of server files into a temporary
 * folder and starts GameServer on them; stopServer stops it after each test. startGame builds an
 * activity through the full lifecycle and keeps its controller for tests that later pause or
 * destroy it. waitFor is the polling loop the subclasses use to wait for background work.
 */
package com.lannoria.basic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenberix.live.sdk.FenberixLive;
import com.lannoria.framework.control.GameLauncher;
import com.lannoria.livesdk.ThirdPartySdk;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.data.ZenUserInfo;
import com.lannoria.server.GameServer;
import com.lannoria.slidingmenu.SlidingLobby;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Lays out a device as Android would (libgame.so in nativeLibraryDir), starts the stand-in game
 * server on a copy of stubs/server, and starts each test with the process's static state new.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected UILApplication app;
	protected File serverRoot;
	protected ActivityController<? extends GameActivity> controller;

	@Before
	public void setUpDevice() throws Exception {
		app = (UILApplication) RuntimeEnvironment.getApplication();
		File libDir = tmp.newFolder("lib");
		// The source comes from target/native, so the native build must have run first; Files.copy
		// would also throw if the target existed, but the temporary folder is new for each test.
		Files.copy(new File("target/native/libgame.so").toPath(), new File(libDir, "libgame.so").toPath());
		app.getApplicationInfo().nativeLibraryDir = libDir.getPath();
		// Statics keep their values from an earlier test in the same JVM, so each one the tests
		// read or wait on is put back here before anything starts.
		AppConfig.token = null;
		AppConfig.roomId = 0;
		AppConfig.isInitSucess = AppConfig.isLoginSucess = AppConfig.isBindSucess = AppConfig.isLoginRoom = false;
		AppConfig.lobbyEnable = true;
		ZenUserInfo.getInstance().setUserInfo(null);
		SlidingLobby.setLobbyEnable(false);
		FenberixLive.SERVER_ROOMS.clear();
		// Private statics are reached through setStatic; times goes back to 1, the start that
		// PlatformTest's count of 10 after nine retries relies on.
		setStatic(GameLauncher.class, "sInstance", null);
		setStatic(ThirdPartySdk.class, "times", 1);
		serverRoot = tmp.newFolder("server");
		// Only these four files are served; any other path gets a 404 from GameServer, which
		// LobbyTest uses by deleting lobby.xml.
		for (String name : new String[] { "lobby.xml", "icons/365.png", "icons/7.png", "update/365.json" }) {
			new File(serverRoot, name).getParentFile().mkdirs();
			Files.copy(new File("stubs/server", name).toPath(), new File(serverRoot, name).toPath());
		}
		GameServer.start(serverRoot);
	}

	@After
	public void stopServer() {
		GameServer.stop();
	}

	/**
	 * getDeclaredField finds only fields declared on cls itself, not inherited ones, and the null
	 * target means the field must be static.
	 */
	static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static MenuDrawer drawer(GameActivity activity) throws Exception {
		// The field is looked up on Cocos2dxActivity, the class that declares it, not on
		// GameActivity.
		Field field = org.cocos2dx.lib.Cocos2dxActivity.class.getDeclaredField("mMenuDrawer");
		field.setAccessible(true);
		return (MenuDrawer) field.get(activity);
	}

	/** Starts the game and waits until its resources are checked and the engine view is made. */
	protected <T extends GameActivity> T startGame(Class<T> cls, Intent intent) throws Exception {
		// setup() runs create, start, postCreate, resume and visible, so the activity is showing
		// before the wait begins.
		ActivityController<T> started = Robolectric.buildActivity(cls, intent).setup();
		// Holds only the latest started activity; a test that starts a second game loses the first
		// controller.
		controller = started;
		final T activity = started.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.lobby.getSideBtn() != null;
			}
		});
		return activity;
	}

	/** Runs the main looper, while background tasks go on, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 20 seconds of wall-clock time. The condition is checked before each
		// idle, so an already true condition returns after only the final idle; each pass runs the
		// main looper's posted tasks, then sleeps 10 ms so background threads can go on.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle runs whatever the work that made the condition true posted to the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
