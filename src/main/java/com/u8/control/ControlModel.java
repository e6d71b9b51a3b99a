/*
 * Lazily made singleton over CModelHttp.post. A 2xx body goes to onSuccess; any other status's
 * body, or the I/O message when status is -1, goes to onFail, on the main thread. toLogin is the
 * same call.
 */
package com.u8.control;

/** Backend requests that answer a RequestCallback. */
public class ControlModel {
	private static ControlModel instance;

	public static ControlModel getInstance() {
		if (instance == null) {
			instance = new ControlModel();
		}
		return instance;
	}

	public void getRequest(String url, String content, final RequestCallback callback) {
		CModelHttp.post(url, content, new CModelHttp.Answer() {
			@Override
			public void onAnswer(int status, String body) {
				if (status / 100 == 2) {
					callback.onSuccess(body);
				} else {
					callback.onFail(body);
				}
			}
		});
	}

	public void toLogin(String url, String content, RequestCallback callback) {
		getRequest(url, content, callback);
	}
}
