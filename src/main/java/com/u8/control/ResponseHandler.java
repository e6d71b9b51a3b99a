package com.u8.control;

/** Answer of CModelHttp: onStart first, then the body, or the HTTP status (-1 for an I/O error). */
public interface ResponseHandler {
	void onStart();

	void onSuccess(String response);

	void onFail(int errorCode);
}
