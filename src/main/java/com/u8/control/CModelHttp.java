/*
 * Sends one form-encoded POST per call on a new thread and answers on the main looper. post writes
 * the content as UTF-8 and reads the input stream below status 400, or the error stream otherwise.
 * A null stream gives "", and an IOException becomes status -1 with its message. toRequest calls
 * onStart at once on the caller's thread, then onSuccess for 2xx or onFail with the status.
 */
package com.u8.control;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The one HTTP routine: POSTs the content as a form body on a background thread and answers on
 * the main thread.
 */
public class CModelHttp {

	interface Answer {
		/** status is -1 for an I/O error, and body is then its message. */
		void onAnswer(int status, String body);
	}

	public static void toRequest(String url, String content, final ResponseHandler handler) {
		handler.onStart();
		post(url, content, new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				// Integer division: 204 gives 2 and succeeds, 302 gives 3 and fails, and -1 gives
				// 0 and fails.
				if (status / 100 == 2) {
					handler.onSuccess(body);
				} else {
					handler.onFail(status);
				}
			}
		});
	}

	static void post(final String url, final String content, final Answer answer) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				String body;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(content.getBytes(StandardCharsets.UTF_8));
					}
					status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
				} catch (IOException e) {
					status = -1;
					body = e.getMessage();
				}
				final int finalStatus = status;
				final String finalBody = body;
				main.post(new Runnable() {
					@Override
					public void run() {
						answer.onAnswer(finalStatus, finalBody);
					}
				});
			}
		}).start();
	}
}
