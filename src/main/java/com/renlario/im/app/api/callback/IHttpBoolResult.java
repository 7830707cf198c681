/*
 * Listener that receives the single boolean outcome of a request.
 */
package com.renlario.im.app.api.callback;

public interface IHttpBoolResult {
	void onSuccess(boolean b);
}
