package com.u8.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The channel that a channel package carries. */
public class MutilChannelPackageUtils {

	/** The text of a META-INF/channel file on the class path, "" without it. */
	public static String getChannelFromMeta() {
		try (InputStream in = MutilChannelPackageUtils.class.getClassLoader()
				.getResourceAsStream("META-INF/channel")) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			return "";
		}
	}

	/** The application's channel meta-data, "" without it. */
	public static String getChannelFromMeta(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("channel") != null) {
				return String.valueOf(info.metaData.get("channel"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
