package com.renlario.im.app.ui;

import android.app.Activity;
import android.view.View;

/**
 * Bottom popup offering to upload photos (button btn_add_to_growth) or write a log
 * (btn_save_to_phone), and cancel.
 */
public class UploadPhotoAndWriteLogPopupWindow extends CallMePopupWindow {

	public UploadPhotoAndWriteLogPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, "上传照片", "写日志", "取消");
	}
}
