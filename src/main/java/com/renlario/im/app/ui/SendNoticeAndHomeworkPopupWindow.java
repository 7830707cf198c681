package com.renlario.im.app.ui;

import android.app.Activity;
import android.view.View;

/**
 * Bottom popup of a class's page: send a notice or set homework, and cancel.
 */
public class SendNoticeAndHomeworkPopupWindow extends CallMePopupWindow {

	public SendNoticeAndHomeworkPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, "发布通知", "预留作业", "取消");
	}
}
