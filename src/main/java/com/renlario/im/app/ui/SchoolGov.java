package com.renlario.im.app.ui;

import com.renlario.im.command.PromptUtil;

/** The government account's tiles (those of the other roles), with the unread government messages (3) and policy notices (4) on the notice badge. */
public class SchoolGov extends SchoolOther {
	private int messageNum, noticeNum;

	public SchoolGov(BaseActivity activity, int height) {
		super(activity, height);
	}

	public void govmessageSub() {
		messageNum = PromptUtil.govStub(activity.getFinalDb(), messageNum, "3");
		PromptUtil.onPrompt(viewNoticeSub, messageNum + noticeNum);
	}

	public void govnoticeSub() {
		noticeNum = PromptUtil.govStub(activity.getFinalDb(), noticeNum, "4");
		PromptUtil.onPrompt(viewNoticeSub, messageNum + noticeNum);
	}
}
