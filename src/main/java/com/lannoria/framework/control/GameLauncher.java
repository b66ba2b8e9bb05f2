/*
 * Picks the game's native library and assets archive at launch, sets the app's game version and
 * the path manager's library and assets paths to match, and then reports back through a callback.
 * It weighs three versions: an update version saved in preferences, the version in Config.txt
 * bundled in the APK assets, and the version in Config.txt inside the external assets archive.
 * checkGameRes prefers a downloaded update, then a newer external build (using its library or
 * rebuilding it from a binary patch on a background task), and otherwise re-extracts the bundled
 * assets. checkOtherGameRes only does the update check, starting from the external version.
 */
package com.lannoria.framework.control;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.umeng.common.util.DeltaUpdate;
import com.lannoria.framework.util.GamePrefsUtils;
import com.lannoria.platform.LannoRiaApp;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.util.BaseHelper;

import java.io.File;
import java.io.IOException;
import java.util.regex.PatternSyntaxException;

public class GameLauncher {

	/**
	 * Created lazily by getInstance; synchronized so concurrent first calls still share one
	 * instance.
	 */
	private static GameLauncher sInstance;

	/**
	 * Both are taken from their singletons when the launcher is first built, so those must be
	 * ready before the first getInstance call.
	 */
	private PathManager pm = PathManager.getInstance();
	private LannoRiaApp app = LannoRiaPlatform.getInstance().getApp();

	public static final String PREVIOUS_VERSION_NAME = "_previous_version";
	/**
	 * Suffix added to the game id to form the preferences key, e.g. game id 12 gives
	 * "12_update_version".
	 */
	public static final String VERSION_NAME = "_update_version";

	public static synchronized GameLauncher getInstance() {
		if (sInstance == null) {
			sInstance = new GameLauncher();
		}
		return sInstance;
	}

	/**
	 * Unlike checkGameRes, this never reads the APK's own Config.txt, never patches or copies, and
	 * falls back to the external version's library path.
	 */
	public void checkOtherGameRes(CheckResCallback callback) {
		int updateVersion = getUpdateVersion();
		int externalVersion = getExternalVersion();

		int gameId = app.getGameId();
		app.setGameVersion(externalVersion);
		pm.setLibSoPath(pm.getGameLib(gameId, externalVersion).getAbsolutePath());
		pm.setAssetsPath(pm.getGameAssets(gameId).getAbsolutePath());

		// Zero is the preference default and means no update has been saved; an update is applied
		// only when both its assets archive and its library exist.
		if (updateVersion != 0) {
			File assetsUpdate = pm.getAssetsUpdate(gameId, updateVersion);
			if (assetsUpdate.exists()) {
				File lib = pm.getGameLib(gameId, updateVersion);
				if (lib.exists()) {
					File assetsPath = pm.getGameAssets(gameId);
					// The update archive replaces the current one in place, so the assets path
					// already set now serves the update's content.
					assetsPath.delete();
					assetsUpdate.renameTo(assetsPath);
					app.setGameVersion(updateVersion);
					pm.setLibSoPath(lib.getAbsolutePath());
					callback.onFinish();
					return;
				}
			}
		}

		callback.onFinish();
	}

	public void checkGameRes(CheckResCallback callback) {
		int updateVersion = getUpdateVersion();
		int defaultVersion = getDefaultVersion();
		int externalVersion = getExternalVersion();

		int gameId = app.getGameId();
		// Defaults are set first so every later branch only needs to override them, and a plain
		// onFinish starts the bundled build.
		app.setGameVersion(defaultVersion);
		pm.setLibSoPath(pm.getDefaultLib().getAbsolutePath());
		pm.setAssetsPath(pm.getGameAssets(gameId).getAbsolutePath());

		if (updateVersion != 0) {
			File assetsUpdate = pm.getAssetsUpdate(gameId, updateVersion);
			if (assetsUpdate.exists()) {
				File lib = pm.getGameLib(gameId, updateVersion);
				if (lib.exists()) {
					File assetsPath = pm.getGameAssets(gameId);
					assetsPath.delete();
					assetsUpdate.renameTo(assetsPath);
					app.setGameVersion(updateVersion);
					pm.setLibSoPath(lib.getAbsolutePath());
					callback.onFinish();
					return;
				}
			}
		}

		// Example: default 100, external 102 uses lib 102 if present, else patches 100 to 102; if
		// neither exists the assets are recopied. An external version below the default (0 when
		// the archive is missing or unreadable) also recopies; equal versions keep the defaults.
		boolean copyAssets = false;
		if (externalVersion > defaultVersion) {
			File lib = pm.getGameLib(gameId, externalVersion);
			boolean loadAppLib = lib.exists();
			if (!loadAppLib) {
				File libPatch = pm.getLibPatchDelta(gameId, defaultVersion, externalVersion);
				if (libPatch.exists()) {
					// Returns at once; the task either finishes the check or falls back to copying
					// assets itself.
					new BspatchTask(externalVersion, callback).execute(lib, libPatch);
					return;
				}
			}

			if (loadAppLib) {
				app.setGameVersion(externalVersion);
				pm.setLibSoPath(lib.getAbsolutePath());
			} else {
				copyAssets = true;
			}
		} else if (externalVersion < defaultVersion) {
			copyAssets = true;
		}

		if (copyAssets) {
			new CopyAssetsTask(callback).execute();
		} else {
			callback.onFinish();
		}
	}

	private int getUpdateVersion() {
		return GamePrefsUtils.getInstance().getInt(app.getGameId() + VERSION_NAME, 0);
	}

	/**
	 * Opens the external archive as a zip and parses assets/Config.txt from it; yields 0 when the
	 * archive is absent or reading fails.
	 */
	private int getExternalVersion() {
		int externalVersion = 0;
		String configPath = "assets" + File.separator + "Config.txt";
		File assetsPath = pm.getGameAssets(app.getGameId());
		if (assetsPath.exists()) {
			try {
				ZipResourceFile resourceFile = APKExpansionSupport.getResourceZipFile(new String[]{assetsPath.getAbsolutePath()});
				String configContent = BaseHelper.convertStreamToString(resourceFile.getInputStream(configPath));
				externalVersion = parseGameVersion(configContent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return externalVersion;
	}

	/**
	 * A zero result, from a read failure or an unparsable file, throws out of checkGameRes before
	 * the callback runs.
	 */
	private int getDefaultVersion() {
		int defaultVersion = 0;
		try {
			String configContent = BaseHelper.convertStreamToString(app.getAssets().open("Config.txt"));
			defaultVersion = parseGameVersion(configContent);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (defaultVersion == 0) {
			throw new IllegalArgumentException("The default version cannot be set to zero");
		}

		return defaultVersion;
	}

	/**
	 * Example: "name#1.0.2" splits to a last field "1.0.2", which becomes "102" for
	 * BaseHelper.parseInt; null or empty input returns 0.
	 */
	private int parseGameVersion(String config) {
		try {
			// the version is the last '#'-separated field, with its dots removed
			if (!TextUtils.isEmpty(config)) {
				String[] configs = config.split("#");
				if (configs.length > 0) {
					String version = configs[configs.length - 1].replace(".", "");
					return BaseHelper.parseInt(version);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Rebuilds the external version's library by applying the patch (params[1]) to the default
	 * library, writing to params[0] on a background thread.
	 */
	public class BspatchTask extends AsyncTask<File, Void, Boolean> {

		CheckResCallback callback;
		int externalVersion;

		public BspatchTask(int externalVersion, CheckResCallback callback) {
			this.externalVersion = externalVersion;
			this.callback = callback;
		}

		@Override
		protected Boolean doInBackground(File... params) {
			boolean loadAppLib = false;
			File lib = params[0];
			File libPatch = params[1];
			int result = DeltaUpdate.bspatch(pm.getDefaultLib().getAbsolutePath(), lib.getAbsolutePath(), libPatch.getAbsolutePath());
			// Success needs both a return code of 1 and the output file existing; only then are
			// the version and library path switched.
			if (result == 1) {
				if (lib.exists()) {
					loadAppLib = true;
					app.setGameVersion(externalVersion);
					pm.setLibSoPath(lib.getAbsolutePath());
				}
			}
			return loadAppLib;
		}

		/**
		 * Runs on the main thread, so the callback or the fallback copy starts from there.
		 */
		@Override
		protected void onPostExecute(Boolean loadAppLib) {
			super.onPostExecute(loadAppLib);
			if (loadAppLib) {
				callback.onFinish();
			} else {
				new CopyAssetsTask(callback).execute();
			}
		}

	}

	/**
	 * Extracts the assets/assets.zip entry of the installed APK, opened as a zip via sourceDir, to
	 * the game's assets path, leaving the version and library path as checkGameRes set them.
	 */
	public class CopyAssetsTask extends AsyncTask<Void, Void, Boolean> {

		CheckResCallback callback;

		public CopyAssetsTask(CheckResCallback callback) {
			this.callback = callback;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				ZipResourceFile resourceFile = APKExpansionSupport.getResourceZipFile(new String[]{app.getApplicationInfo().sourceDir});
				BaseHelper.copyToFile(resourceFile.getInputStream("assets/assets.zip"), pm.getGameAssets(app.getGameId()));
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean copySucceed) {
			super.onPostExecute(copySucceed);
			// A failed copy still calls back, so the game starts with the defaults set earlier.
			callback.onFinish();
		}

	}

	/**
	 * Called exactly once per check on every path that completes without throwing.
	 */
	public interface CheckResCallback {
		public void onFinish();
	}

}
