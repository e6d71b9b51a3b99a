package com.u8.control;

/** Answer of ControlModel: a 2xx body goes to onSuccess, any other body or an I/O error to onFail. */
public interface RequestCallback {
	void onSuccess(String content);

	void onFail(String error);
}
