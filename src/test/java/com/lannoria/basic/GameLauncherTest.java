/*
 * Robolectric tests for game start-up checks and updates. Each test lays out files as a device
 * would hold them for game 365 or 7, runs GameLauncher's host or other-game check, and then
 * asserts the running version and library path. Game archives carry an assets/Config.txt tag, and
 * the bundled APK archive starts the host at version 100 on the default library. The update tests
 * place JSON and files under serverRoot, then check either the APK install intent or the files in
 * the update slots.
 */
package com.lannoria.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;

import com.lannoria.framework.control.GameLauncher;
import com.lannoria.framework.control.PathManager;
import com.lannoria.framework.util.GamePrefsUtils;
import com.lannoria.platform.LannoRiaApp;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.ttgame.update.UpdateHelper;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;

/** Files are placed as a device holds them; the checks run as GameActivity calls them. */
public class GameLauncherTest extends GameTestBase {
	private PathManager pm = PathManager.getInstance();
	private File defaultLib;

	@Before
	public void setUpApp() throws Exception {
		// The order matters: the platform must hold the app before anything calls getApp, and
		// PathManager needs a context before any path is built.
		app.init();
		LannoRiaPlatform.getInstance().setApp(app);
		pm.init(app);
		app.setGameId(365);
		// The library in nativeLibraryDir, which the tests expect whenever no newer library
		// applies.
		defaultLib = pm.getDefaultLib();
	}

	/** A game archive holding assets/Config.txt. */
	private static File archive(File file, String config) throws Exception {
		file.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("assets/Config.txt"));
		zip.write(config.getBytes("UTF-8"));
		zip.close();
		return file;
	}

	private static File file(File file, byte[] content) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	private void checkRes(boolean host) throws Exception {
		// The array lets the anonymous callback set the flag; waitFor is given a condition that
		// becomes true once onFinish has run.
		final boolean[] done = { false };
		GameLauncher.CheckResCallback callback = new GameLauncher.CheckResCallback() {
			public void onFinish() {
				done[0] = true;
			}
		};
		// host chooses checkGameRes for the APK's own game, and otherwise checkOtherGameRes is
		// used.
		if (host)
			GameLauncher.getInstance().checkGameRes(callback);
		else
			GameLauncher.getInstance().checkOtherGameRes(callback);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	private void assertRuns(int version, File lib) {
		assertEquals(version, app.getGameVersion());
		// Checks both the version the app reports and the library path stored in PathManager.
		assertEquals(lib.getAbsolutePath(), pm.getLibSoPath());
	}

	private void assertAssetsFromApk() throws Exception {
		// Compares the copy on the device, byte for byte, with the APK's source assets.zip.
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/assets.zip").toPath()),
				Files.readAllBytes(pm.getGameAssets(365).toPath()));
	}

	@Test
	public void firstStartCopiesAssetsOutOfTheApk() throws Exception {
		checkRes(true);
		assertAssetsFromApk();
		// With nothing on the device, the APK's archive is copied and version 100 runs on the
		// default library.
		assertRuns(100, defaultLib);
	}

	@Test
	public void pendingUpdateReplacesAssetsAndRunsItsLibrary() throws Exception {
		// A recorded version 101, with its update archive and library present, makes the update
		// replace assets.zip and run that library.
		GamePrefsUtils.getInstance().putInt(365 + GameLauncher.VERSION_NAME, 101);
		byte[] update = Files.readAllBytes(archive(pm.getAssetsUpdate(365, 101), "g#1.0.1").toPath());
		File lib = file(pm.getGameLib(365, 101), new byte[] { 1 });
		checkRes(true);
		assertArrayEquals(update, Files.readAllBytes(pm.getGameAssets(365).toPath()));
		assertRuns(101, lib);
	}

	@Test
	public void newerAssetsRunTheirOwnLibrary() throws Exception {
		// A newer archive with its versioned library present runs that library without copying
		// from the APK.
		archive(pm.getGameAssets(365), "g#1.0.2");
		File lib = file(pm.getGameLib(365, 102), new byte[] { 1 });
		checkRes(true);
		assertRuns(102, lib);
	}

	@Test
	public void newerAssetsWithoutLibraryPatchTheDefaultOne() throws Exception {
		archive(pm.getGameAssets(365), "g#1.0.2");
		byte[] newLib = "the library of version 102".getBytes("UTF-8");
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		// The patch turns the default library's bytes into newLib, so a correct apply leaves
		// exactly those bytes in the version 102 library.
		Diff.diff(Files.readAllBytes(defaultLib.toPath()), newLib, patch);
		file(pm.getLibPatchDelta(365, 100, 102), patch.toByteArray());
		checkRes(true);
		assertRuns(102, pm.getGameLib(365, 102));
		assertArrayEquals(newLib, Files.readAllBytes(pm.getGameLib(365, 102).toPath()));
	}

	@Test
	public void failedPatchFallsBackToTheApkAssets() throws Exception {
		archive(pm.getGameAssets(365), "g#1.0.2");
		// Three bytes are not a valid patch, so applying it fails and the APK's assets and version
		// 100 are restored.
		file(pm.getLibPatchDelta(365, 100, 102), new byte[] { 1, 2, 3 });
		checkRes(true);
		assertAssetsFromApk();
		assertRuns(100, defaultLib);
	}

	@Test
	public void newerAssetsWithNoLibraryOrPatchAreCopiedAgain() throws Exception {
		archive(pm.getGameAssets(365), "g#1.0.2");
		// A newer archive with neither a library nor a patch cannot run, so the APK's archive
		// replaces it.
		checkRes(true);
		assertAssetsFromApk();
		assertRuns(100, defaultLib);
	}

	@Test
	public void olderOrUnversionedAssetsAreCopiedAgain() throws Exception {
		// A tag without a usable version also leads back to copying the APK's archive.
		archive(pm.getGameAssets(365), "g#x");
		checkRes(true);
		assertAssetsFromApk();
		assertRuns(100, defaultLib);
	}

	@Test
	public void failedCopyStillStartsTheApkVersion() throws Exception {
		// A folder where the archive goes makes the copy fail, as a full storage would.
		pm.getGameAssets(365).mkdirs();
		checkRes(true);
		// Even when the copy fails, start-up completes on version 100 with the default library.
		assertRuns(100, defaultLib);
	}

	@Test
	public void zeroDefaultVersionIsRefused() throws Exception {
		final AssetManager assets = AssetManager.class.newInstance();
		// Builds an AssetManager over a zip whose tag carries no version number and serves it as
		// the app's assets; addAssetPath is reached through reflection.
		assets.getClass().getMethod("addAssetPath", String.class).invoke(assets, archive(tmp.newFile("apk.zip"), "g#").getPath());
		LannoRiaApp noVersion = new LannoRiaApp() {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
		noVersion.setGameId(365);
		LannoRiaPlatform.getInstance().setApp(noVersion);
		try {
			// The check is expected to throw before any callback is made, so null is passed.
			GameLauncher.getInstance().checkGameRes(null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("The default version cannot be set to zero", e.getMessage());
		}
	}

	@Test
	public void otherGameRunsTheLibraryOfItsArchiveOrItsUpdate() throws Exception {
		// Game 7 is not the host, so checkOtherGameRes runs and the library comes from the game's
		// own folder.
		app.setGameId(7);
		archive(pm.getGameAssets(7), "g#1.0.3");
		checkRes(false);
		// First pass: the archive alone sets version 103 and points at libgame_103.so in game 7's
		// folder, although that file was never written.
		assertRuns(103, pm.getGameLib(7, 103));

		// Second pass: a recorded version 104, with its update archive and library present, takes
		// over.
		GamePrefsUtils.getInstance().putInt(7 + GameLauncher.VERSION_NAME, 104);
		archive(pm.getAssetsUpdate(7, 104), "g#1.0.4");
		File lib = file(pm.getGameLib(7, 104), new byte[] { 1 });
		checkRes(false);
		assertRuns(104, lib);
	}

	@Test
	public void newerApkIsDownloadedAndInstalled() throws Exception {
		app.setGameVersion(100);
		app.addGameHttpParams();
		// The first call runs with no update JSON placed, so the task finds nothing and no
		// activity is started.
		new UpdateHelper(app).checkUpdateApk(false).get();
		waitFor(TRUE);
		assertNull(shadowOf(app).getNextStartedActivity());

		// Now the server offers 101, which is above the running 100, so the APK is downloaded and
		// the installer intent is started.
		file(new File(serverRoot, "update/365.json"), "{\"version\": 101, \"apk\": \"http://127.0.0.1:18365/game.apk\"}".getBytes());
		byte[] apk = Files.readAllBytes(file(new File(serverRoot, "game.apk"), new byte[] { 'P', 'K', 9 }).toPath());
		new UpdateHelper(app).checkUpdateApk(false).get();
		waitFor(TRUE);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file URI in the intent must point at the downloaded bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(Uri.parse(install.getDataString()).getPath()).toPath()));
	}

	@Test
	public void otherGameDeltaUpdateRunsOnTheNextStart() throws Exception {
		app.setGameId(7);
		app.setGameVersion(103);
		app.addGameHttpParams();
		file(new File(serverRoot, "update/7.json"), ("{\"version\": 104, \"assets\": \"http://127.0.0.1:18365/a.zip\","
				+ " \"lib\": \"http://127.0.0.1:18365/lib.so\"}").getBytes());
		archive(new File(serverRoot, "a.zip"), "g#1.0.4");
		file(new File(serverRoot, "lib.so"), new byte[] { 4 });
		// get blocks until doInBackground has downloaded both files and recorded 104 in
		// preferences.
		new UpdateHelper(app).checkUpdateDelta(false).get();

		checkRes(false);
		// The next check picks up the recorded version and runs its downloaded library.
		assertRuns(104, pm.getGameLib(7, 104));
		assertArrayEquals(new byte[] { 4 }, Files.readAllBytes(pm.getGameLib(7, 104).toPath()));
	}

	/**
	 * A condition that is already true when it is first checked.
	 */
	private static final Callable<Boolean> TRUE = new Callable<Boolean>() {
		public Boolean call() {
			return true;
		}
	};
}
