/*
 * Dialog in the DialogPrompt style that shows a given text under a fixed title and a "转载" button.
 * It exposes its buttons and text views so the caller can attach handlers.
 */
package com.renlario.im.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.renlario.im.R;

/**
 * @ClassName: ClassGrowthShareInfo
 * @Description: 页面分享
 * 
 */
public class ClassGrowthShareInfo extends Dialog {

	public ClassGrowthShareInfo(Context context, String shareString) {
		super(context, R.style.DialogPrompt);
		this.shareString = shareString;
		// Runs in the constructor, so the getters return real views as soon as the dialog exists.
		baseInit();
	}

	private String shareString;

	protected void baseInit() {
		setContentView(R.layout.classgrowth_shareinfo_layout);
		initView();
	}

	protected void initView() {
		sharecontent = (TextView) findViewById(R.id.sharecontent);
		sharecontent.setMaxEms(30);
		cancle = (Button) findViewById(R.id.cancle);
		share = (Button) findViewById(R.id.share);
		share.setText("转载");
		shareTitle = (TextView) findViewById(R.id.share_title);
		shareTitle.setText("转载到动态");
		// A null or empty string keeps the layout's own text.
		if (!TextUtils.isEmpty(shareString)) {
			sharecontent.setText(shareString);
		}
	}

	public TextView getShareTitle() {
		return shareTitle;
	}

	/**
	 * Only replaces the field; the title view shown in the dialog is unchanged.
	 */
	public void setShareTitle(TextView shareTitle) {
		this.shareTitle = shareTitle;
	}

	private TextView sharecontent;

	private TextView shareTitle;

	private Button share;

	private Button cancle;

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
