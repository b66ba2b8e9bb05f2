/*
 * Mutable static fields shared across the app: the status flags start false, lobbyEnable starts
 * true, and LannoRiaPlatform.login sets token.
 */
package com.lannoria.platform.config;

/**
 * 全局配置与状态，build_game.properties 中的值由 LannoRiaApp.init 读入
 */
public class AppConfig {
	public static int gameId;
	public static String lobbyXmlUrl;
	public static String updateUrl;
	public static boolean lobbyEnable = true;

	public static String token;
	public static long roomId;
	public static boolean isInitSucess = false;
	public static boolean isLoginSucess = false;
	public static boolean isBindSucess = false;
	public static boolean isLoginRoom = false;
}
