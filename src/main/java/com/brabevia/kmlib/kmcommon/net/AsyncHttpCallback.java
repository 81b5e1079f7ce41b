package com.brabevia.kmlib.kmcommon.net;

import com.brabevia.kmlib.kmcommon.common.Clog;

/**
 * onResponse is required. onFailure only logs unless overridden.
 */
public abstract class AsyncHttpCallback {
	public abstract void onResponse(String responseStr);

	public void onFailure(String errStr, AsyncHttpUtil.HttpResult retCode) {
		Clog.v("网络返回：" + retCode + ":" + errStr);
	};
}
