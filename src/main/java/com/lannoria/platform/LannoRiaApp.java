/*
 * A base application that loads the host game's settings from a bundled properties file into
 * AppConfig and holds the id and version of the game now running. addGameHttpParams builds its
 * query string from the current gameId and gameVersion, so it must be called again after either of
 * them changes.
 */
package com.lannoria.platform;

import android.app.Application;

import com.lannoria.framework.util.GamePrefsUtils;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.util.BaseHelper;

import java.io.IOException;
import java.util.Properties;

public class LannoRiaApp extends Application {
	private int gameId;
	private int gameVersion;
	/**
	 * Stays empty until addGameHttpParams runs.
	 */
	private String gameHttpParams = "";

	/**
	 * 读取 build_game.properties 中的游戏id、大厅和更新地址
	 */
	public void init() {
		GamePrefsUtils.getInstance().init(this);
		Properties p = new Properties();
		try {
			// A missing file is only logged; p then stays empty, so the lookups below yield null
			// and gameId becomes 0 through parseInt.
			p.load(getAssets().open("build_game.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		AppConfig.gameId = BaseHelper.parseInt(p.getProperty("game_id"));
		AppConfig.lobbyXmlUrl = p.getProperty("lobby_xml_url");
		AppConfig.updateUrl = p.getProperty("update_url");
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	/**
	 * 宿主游戏的id
	 */
	public int getAppId() {
		return AppConfig.gameId;
	}

	public int getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(int gameVersion) {
		this.gameVersion = gameVersion;
	}

	public void addGameHttpParams() {
		// Example: game 365 at version 100 gives game_id=365&version=100, with no leading
		// separator added.
		gameHttpParams = "game_id=" + gameId + "&version=" + gameVersion;
	}

	public String getGameHttpParams() {
		return gameHttpParams;
	}
}
