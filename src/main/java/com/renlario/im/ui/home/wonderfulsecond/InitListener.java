/*
 * Callbacks reporting whether loading succeeded or failed, with an error message.
 */
package com.renlario.im.ui.home.wonderfulsecond;

public interface InitListener {

    void onLoadSuccess();

    void onLoadFail(String error);
}
