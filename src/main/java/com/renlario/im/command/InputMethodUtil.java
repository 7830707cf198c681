/*
 * Shows or hides the soft keyboard through the system InputMethodManager. openInputMethod toggles,
 * so it hides a keyboard that is already showing. closeInputMethod hides it using the EditText's
 * window token.
 */
package com.renlario.im.command;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtil {

	public static void openInputMethod(Context ctx) {
		// 显示软键盘
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void closeInputMethod(Context ctx, EditText edtxt) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtxt.getWindowToken(), 0);
	}
}
