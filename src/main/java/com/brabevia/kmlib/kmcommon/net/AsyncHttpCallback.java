/*
 * Base callback for AsyncHttpUtil requests: subclasses must handle the body, and by default a
 * failure is only logged.
 */
package com.brabevia.kmlib.kmcommon.net;

import app.imaging.Logger;


public abstract class AsyncHttpCallback {
	public abstract void onResponse(String responseStr);

	public void onFailure(String errStr, AsyncHttpUtil.HttpResult retCode) {
		Logger.logPlain("网络返回：" + retCode + ":" + errStr);
	};
}
