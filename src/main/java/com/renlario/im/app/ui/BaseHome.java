package com.renlario.im.app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.renlario.im.R;

/**
 * 首页的一块 (per role): the view MyHome shows, and the unread marks it refreshes on it.
 */
public abstract class BaseHome {
	protected BaseActivity activity;
	protected View root;

	public View getView() {
		return root;
	}

	public void setContent(BaseActivity activity, int layout) {
		this.activity = activity;
		root = LayoutInflater.from(activity).inflate(layout, null);
	}

	/** The height of one row: y of the size left after num margins. */
	protected int calSize(Activity activity, int size, int num, double y) {
		int margin = activity.getResources().getDimensionPixelOffset(R.dimen.home_margin);
		return (int) ((size - margin * num) * y);
	}

	public void noticeStub() {
	}

	public void techStub() {
	}

	public void cookieStub() {
	}

	public void payStub() {
	}

	public void safeSub() {
	}
}
