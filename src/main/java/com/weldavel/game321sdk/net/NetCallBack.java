/*
 * Receives a NetWork reply on the main thread: the server's code, msg and raw body, or 11111 with
 * a null result on failure.
 */
package com.weldavel.game321sdk.net;

public interface NetCallBack {
	void onResult(int code, String msg, String result);
}
