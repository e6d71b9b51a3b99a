/*
 * Fetches the backend notice and shows a message. getNoticeInfo posts signed, sorted params to the
 * notice address and hands statusCode and message from the JSON reply to the listener.
 * showNoticeDialog shows any given text with one OK button.
 */
package com.bravitor.account;

import android.app.Activity;
import android.app.AlertDialog;

import com.u8.control.ControlModel;
import com.u8.control.PackageUtils;
import com.u8.control.RequestCallback;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** The backend's notice. */
public class YDTool {

	public static void getNoticeInfo(String appId, String openKey, String channel,
			final OnResultListener listener) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("appID", appId);
		params.put("channelId", channel);
		// mapToString sorts keys, so appId "10001" and channel "uc" give
		// "appID=10001&channelId=uc"; the sign is getSign16 of that text plus the open key.
		String sign = SignUtils.getSign16(PackageUtils.mapToString(params), openKey);
		ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_NOTICE,
				PackageUtils.mapToString(params) + "&sign=" + sign, new RequestCallback() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject obj = new JSONObject(content);
							// If the reply lacks either key, JSONException is only printed and the
							// listener is not called; onFail below likewise calls nothing.
							listener.onResult(obj.getInt("statusCode"), obj.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String error) {
					}
				});
	}

	public static void showNoticeDialog(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
