/*
 * Answer of YDTool.getNoticeInfo, carrying the reply's statusCode and message.
 */
package com.bravitor.account;

public interface OnResultListener {
	void onResult(int statusCode, String message);
}
