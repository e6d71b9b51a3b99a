package com.u8.control;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageUtils {

	/** key=value pairs joined by &amp;, keys in sorted order, values as they are. */
	public static String mapToString(Map<String, ?> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/** Compact JSON of the package name, version name, model and Android version. */
	public static String buildExt(Activity activity) {
		JSONObject ext = new JSONObject();
		try {
			ext.put("model", Build.MODEL);
			ext.put("osVersion", Build.VERSION.RELEASE);
			ext.put("packageName", activity.getPackageName());
			ext.put("versionName", activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0).versionName);
		} catch (JSONException | PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ext.toString();
	}
}
