/*
 * A prompt-styled dialog that shows share text with cancel and share buttons. The constructor
 * builds the layout and looks up the views right away, so the getters return them straight after
 * construction. No click handling is set here; callers attach it through the getters.
 */
package com.renlario.im.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.renlario.im.R;

/**
 * 分享活动信息的dialog
 */
public class PlayShareInfo extends Dialog {

	private Button cancle; // 取消按钮

	private Button share; // 分享按钮

	private TextView sharecontent; // 分享内容

	private String shareString;

	public PlayShareInfo(Context context, String shareString) {
		super(context, R.style.DialogPrompt);
		this.shareString = shareString;
		baseInit();
	}

	protected void baseInit() {
		setContentView(R.layout.playshareinfo_layout);
		initView();
	}

	protected void initView() {
		sharecontent = (TextView) findViewById(R.id.sharecontent);
		cancle = (Button) findViewById(R.id.cancle);
		share = (Button) findViewById(R.id.share);
		// A null or empty string leaves the layout's own text in place.
		if (!TextUtils.isEmpty(shareString)) {
			sharecontent.setText(shareString);
		}
	}

	public Button getBtnCancle() {
		return cancle;
	}

	public Button getBtnShare() {
		return share;
	}

	public TextView getTextShare() {
		return sharecontent;
	}
}
