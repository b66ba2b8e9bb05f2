/*
 * A process-wide singleton that turns a game id and version numbers into file locations, and also
 * holds two path strings that callers set. init must run before any File getter, because each of
 * them reads the stored application context. Every per-game file sits in one folder per id under
 * the app's files dir, so files for the same game differ only in their name and version suffix.
 */
package com.lannoria.framework.control;

import android.content.Context;

import java.io.File;

/**
 * Where the game files live: the APK's library in nativeLibraryDir, everything else under the
 * app's files dir, one folder per game.
 */
public class PathManager {

	private static PathManager sInstance;

	private Context context;
	private String libSoPath;
	private String assetsPath;

	/**
	 * Lazily created under the class lock, so concurrent first calls still share one instance.
	 */
	public static synchronized PathManager getInstance() {
		if (sInstance == null) {
			sInstance = new PathManager();
		}
		return sInstance;
	}

	public void init(Context context) {
		// Keeps the application context rather than the caller's, so the static singleton does not
		// hold on to an Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Returns whatever setLibSoPath last stored, which is null until the first call.
	 */
	public String getLibSoPath() {
		return libSoPath;
	}

	public void setLibSoPath(String libSoPath) {
		this.libSoPath = libSoPath;
	}

	public void setAssetsPath(String assetsPath) {
		this.assetsPath = assetsPath;
	}

	public File getDefaultLib() {
		return new File(context.getApplicationInfo().nativeLibraryDir, "libgame.so");
	}

	private File getGameDir(int gameId) {
		// Example: game 365 maps to the folder game_365 inside the app's files dir.
		return new File(context.getFilesDir(), "game_" + gameId);
	}

	public File getGameLib(int gameId, int version) {
		return new File(getGameDir(gameId), "libgame_" + version + ".so");
	}

	public File getGameAssets(int gameId) {
		return new File(getGameDir(gameId), "assets.zip");
	}

	public File getAssetsUpdate(int gameId, int version) {
		// Example: the update archive for game 365 at version 101 is game_365/assets_101.zip, kept
		// apart from the current assets.zip.
		return new File(getGameDir(gameId), "assets_" + version + ".zip");
	}

	public File getLibPatchDelta(int gameId, int fromVersion, int toVersion) {
		// Example: patching game 365 from version 100 to 102 uses game_365/libgame_100_102.patch.
		return new File(getGameDir(gameId), "libgame_" + fromVersion + "_" + toVersion + ".patch");
	}
}
