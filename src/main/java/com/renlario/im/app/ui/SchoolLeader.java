package com.renlario.im.app.ui;

import com.renlario.im.command.PromptUtil;

/** The headmaster's tiles (those of the other roles), with the unread counts of safe school and government notices on the notice badge. */
public class SchoolLeader extends SchoolOther {
	private int safeNum, govNum;

	public SchoolLeader(BaseActivity activity, int height) {
		super(activity, height);
	}

	public void safeStub() {
		safeNum = PromptUtil.SafeStub(activity.getFinalDb(), safeNum);
		PromptUtil.onPrompt(viewNoticeSub, safeNum + govNum);
	}

	public void govStub() {
		govNum = PromptUtil.govStub(activity.getFinalDb(), govNum, "3") + PromptUtil.govStub(activity.getFinalDb(), govNum, "4");
		PromptUtil.onPrompt(viewNoticeSub, safeNum + govNum);
	}
}
