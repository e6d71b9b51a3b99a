package com.u8.sdk;

/**
 * Game and backend settings. Every address is the backend host plus a path, and the host comes
 * from the system property bravitor.host.
 */
public class SdkConfig {
	private static final String HOST = System.getProperty("bravitor.host",
			"https://account.backend.example");

	public static int GAME_ID = 1000;
	public static String CHANNEL = "uc";
	// "" falls back to the built-in pages.
	public static String ACTION_YINSI_URL = "";
	public static String ACTION_AGREEMENT_URL = "";

	public static String ACTIONG_DEVICE_ACTIVE = HOST + "/sdk/device/active";
	public static String ACTIONG_GET_ACCOUNT = HOST + "/sdk/uc/account";
	public static String ACTIONG_REPORTLOGIN = HOST + "/sdk/login";
	public static String ACTIONG_FAIL_LOGIN = HOST + "/sdk/login/fail";
	public static String ACTIONG_GETORDER = HOST + "/sdk/order";
	public static String ACTIONG_CREATE_ROLE = HOST + "/sdk/role";
	public static String ACTIONG_LOG = HOST + "/sdk/log";
	public static String ACTIONG_NOTICE = HOST + "/sdk/notice";
	public static String ACTIONG_TURN_CLIENT = HOST + "/sdk/turn/client";
}
