/*
 * Listener that receives either a parsed response object or a no-result signal.
 */
package com.renlario.im.app.api.callback;

public interface IHttpObjectResult {
	void onSuccess(Object obj);

	void onFalse();
}
