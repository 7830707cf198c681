/*
 * Callback contract for handing an activity result to a tab.
 */
package com.renlario.im.app.ui;

import android.content.Intent;

public interface OnTabActivityResultListener {
	 void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
