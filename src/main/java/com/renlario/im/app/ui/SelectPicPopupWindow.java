package com.renlario.im.app.ui;

import android.app.Activity;
import android.view.View;

/**
 * Bottom popup with two actions and a cancel button, as CallMePopupWindow.
 */
public class SelectPicPopupWindow extends CallMePopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, String str1, String str2, String str3) {
		super(context, itemsOnClick, str1, str2, str3);
	}
}
