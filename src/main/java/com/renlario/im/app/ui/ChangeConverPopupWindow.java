package com.renlario.im.app.ui;

import android.app.Activity;
import android.view.View;

import com.renlario.im.R;

/**
 * Bottom popup offering to change the cover picture (button btn_add_to_growth), and cancel.
 */
public class ChangeConverPopupWindow extends CallMePopupWindow {

	public ChangeConverPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, "更换封面", "", "取消");
		getContentView().findViewById(R.id.btn_save_to_phone).setVisibility(View.GONE);
	}
}
