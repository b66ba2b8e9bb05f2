/*
 * Checks the update server on a background task and downloads newer builds. Both entry points run
 * the same UpdateTask. It requests updateUrl followed by the app's game query string, compares the
 * version returned with the running one, and then downloads either an APK to external files or an
 * archive and a library into the game's update slots. After an APK download, onPostExecute opens
 * the system installer on the main thread; after a delta download, the version is recorded in
 * preferences so the next start picks it up.
 */
package com.lannoria.platform.ttgame.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.lannoria.framework.control.GameLauncher;
import com.lannoria.framework.control.PathManager;
import com.lannoria.framework.util.GamePrefsUtils;
import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.LannoRiaApp;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.ttadouniu.p365you.R;

import java.io.File;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the game server for the newest version: {"version": N, "apk": url, "assets": url, "lib": url}.
 */
public class UpdateHelper {

	private Context context;
	/**
	 * app is read once when the helper is constructed, so LannoRiaPlatform.setApp must be called
	 * before new UpdateHelper.
	 */
	private LannoRiaApp app = LannoRiaPlatform.getInstance().getApp();
	private PathManager pm = PathManager.getInstance();

	public UpdateHelper(Context context) {
		this.context = context;
	}

	/**
	 * Host game: a newer APK is downloaded and the installer opened.
	 */
	public UpdateTask checkUpdateApk(boolean showLatest) {
		// execute starts the task at once, and the task it returns lets callers block with get, as
		// the tests do.
		return (UpdateTask) new UpdateTask(true, showLatest).execute();
	}

	/**
	 * Other game: a newer archive and library go to the update slots, applied on the next start.
	 */
	public UpdateTask checkUpdateDelta(boolean showLatest) {
		return (UpdateTask) new UpdateTask(false, showLatest).execute();
	}

	private File getApkFile(int version) {
		// Example: version 101 gives update_101.apk in the external files dir; onPostExecute calls
		// this again to find the same file.
		return new File(context.getExternalFilesDir(null), "update_" + version + ".apk");
	}

	private static void download(String url, File file) throws Exception {
		com.lannoria.platform.util.BaseHelper.copyToFile(new URL(url).openStream(), file);
	}

	public class UpdateTask extends AsyncTask<Void, Void, Integer> {
		private boolean apk;
		private boolean showLatest;

		UpdateTask(boolean apk, boolean showLatest) {
			this.apk = apk;
			this.showLatest = showLatest;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// The query string is appended as is, so updateUrl must end where parameters can
				// follow; for game 365 at version 100 the URL ends in game_id=365&version=100.
				URL url = new URL(AppConfig.updateUrl + app.getGameHttpParams());
				JSONObject json = new JSONObject(com.lannoria.platform.util.BaseHelper.convertStreamToString(url.openStream()));
				int version = json.getInt("version");
				// Example: a server version of 101 against a running 100 goes on to download,
				// while 100 or lower returns 0, meaning there is nothing to do.
				if (version <= app.getGameVersion()) {
					return 0;
				}
				int gameId = app.getGameId();
				if (apk) {
					download(json.getString("apk"), getApkFile(version));
				} else {
					// The archive is written before the library; if either download throws, the
					// preference write below is skipped and the new version is not recorded.
					download(json.getString("assets"), pm.getAssetsUpdate(gameId, version));
					download(json.getString("lib"), pm.getGameLib(gameId, version));
					// The key is the game id followed by VERSION_NAME, the same key the lobby
					// writes after its own downloads.
					GamePrefsUtils.getInstance().putInt(gameId + GameLauncher.VERSION_NAME, version);
				}
				return version;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer version) {
			// 0 covers both a failure and no newer version; the toast is shown only when the
			// caller asked for it.
			if (version == 0) {
				if (showLatest)
					BaseHelper.showToast(R.string.update_latest);
			} else if (apk) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(getApkFile(version)), "application/vnd.android.package-archive");
				// NEW_TASK lets the installer start from a non-Activity context, such as the
				// application the tests pass in.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}
}
