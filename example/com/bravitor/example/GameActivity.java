/*
 * Runs a small game flow on BraviTorSDK. The init result starts login. The login result sends a
 * createRole report, then a pay of 600 for the uid read from the login JSON. onLogout sets
 * loggedOut, which a caller can poll.
 */
package com.bravitor.example;

import android.app.Activity;
import android.os.Bundle;

import com.bravitor.account.BraviTorSDK;
import com.bravitor.account.YDCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/** A game's side: init, then login, then a role report and a pay. */
public class GameActivity extends Activity {
	/**
	 * Set only by onLogout, and nothing here clears it.
	 */
	boolean loggedOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final BraviTorSDK sdk = BraviTorSDK.getInstance();
		sdk.initSDK(this, new YDCallBack() {
			@Override
			public void onInitResult(String result) {
				System.out.println("game: onInitResult " + result);
				sdk.login();
			}

			@Override
			public void onLoginResult(String result) {
				System.out.println("game: onLoginResult " + result);
				sdk.onEventCreateRole("{\"type\":\"createRole\",\"zoneid\":1,\"zonename\":\"一区\","
						+ "\"roleid\":\"r1\",\"rolename\":\"剑客\",\"rolelevel\":1,\"vip\":0,"
						+ "\"gender\":\"男\",\"power\":100}");
				try {
					// A result without a uid makes getString throw JSONException before pay runs,
					// so the pay is skipped and the error is only printed.
					sdk.pay("game-order-1", "60 gems", new JSONObject(result).getString("uid"),
							"gem60", 600, "chest=1", "https://game.example/pay/notify");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSwitchAccount() {
				System.out.println("game: onSwitchAccount");
			}

			@Override
			public void onLogout() {
				System.out.println("game: onLogout");
				loggedOut = true;
			}
		});
	}
}
