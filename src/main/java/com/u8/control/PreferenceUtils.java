/*
 * Static helpers over the private "bravitor_sdk" preferences file. initPreferenceUtils must run
 * first, or preferences is null and every call throws NullPointerException. Setters use apply, so
 * later reads see the value at once while the disk write happens asynchronously.
 */
package com.u8.control;

import android.content.Context;
import android.content.SharedPreferences;

/** One SharedPreferences file, kept by initPreferenceUtils. */
public class PreferenceUtils {
	private static SharedPreferences preferences;

	public static void initPreferenceUtils(Context context) {
		preferences = context.getSharedPreferences("bravitor_sdk", Context.MODE_PRIVATE);
	}

	public static boolean getPrefBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public static void setPrefBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public static String getPrefString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void setPrefString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}
}
