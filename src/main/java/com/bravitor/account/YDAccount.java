/*
 * Keeps the app id and open key as mutable statics, and a lazily made singleton whose channel is
 * SdkConfig.CHANNEL.
 */
package com.bravitor.account;

import com.u8.sdk.SdkConfig;

/** The game's account backend credentials. */
public class YDAccount {
	public static String ydAppId = "10001";
	public static String ydOpenKey = "bravitor-open-key";
	private static YDAccount instance;

	public static YDAccount getInstance() {
		if (instance == null) {
			instance = new YDAccount();
		}
		return instance;
	}

	public String getChannelInfo() {
		return SdkConfig.CHANNEL;
	}
}
