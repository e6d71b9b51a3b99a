package com.bravitor.account;

/** The game's side of BraviTorSDK: the game implements it and hands it to initSDK. */
public interface YDCallBack {
	void onInitResult(String result);

	/** JSON with uid, key, openId, authState, age, token, birthday and channelId. */
	void onLoginResult(String result);

	void onSwitchAccount();

	void onLogout();
}
