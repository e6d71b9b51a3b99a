/*
 * Attaches itself at the right edge, vertically centred, of the activity's content frame when
 * built. A tap sends sorted, getSign16-signed appID, channelId and uid to the turn-client address.
 * On success it removes itself before passing the body on; on failure it only passes the error on
 * and stays.
 */
package com.u8.control;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.u8.sdk.SdkConfig;

import java.util.HashMap;

/**
 * The "转端" button floating over the activity's content, one per activity. A tap sends the
 * turn-client request, and on success the view removes itself.
 */
public class FloatView extends TextView {
	private static FloatView instance;

	private FloatView(final Activity activity, final String appId, final String openKey,
			final String uid, final String channel, final RequestCallback callback) {
		super(activity);
		setText("转端");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x1e, 0x6f, 0xd9));
		setPadding(24, 16, 24, 16);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("appID", appId);
				params.put("uid", uid);
				params.put("channelId", channel);
				String sign = SignUtils.getSign16(PackageUtils.mapToString(params), openKey);
				ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_TURN_CLIENT,
						PackageUtils.mapToString(params) + "&sign=" + sign, new RequestCallback() {
							@Override
							public void onSuccess(String content) {
								((ViewGroup) getParent()).removeView(FloatView.this);
								callback.onSuccess(content);
							}

							@Override
							public void onFail(String error) {
								callback.onFail(error);
							}
						});
			}
		});
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
	}

	public static FloatView getInstance(Activity activity, String appId, String openKey,
			String uid, String channel, RequestCallback callback) {
		// Rebuilt only for another activity or once detached; otherwise the old view, with its
		// captured uid and callback, is returned and the new arguments are ignored.
		if (instance == null || instance.getContext() != activity || instance.getParent() == null) {
			instance = new FloatView(activity, appId, openKey, uid, channel, callback);
		}
		return instance;
	}
}
