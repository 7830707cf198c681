/*
 * Wraps AlertDialog.Builder for a simple prompt. The setters only store the title, message,
 * listener and no-cancel flag, and show() adds the buttons last. So a listener or flag set at any
 * point before show() is the one that gets used.
 */
package com.renlario.im.app.control;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renlario.im.app.ui.BaseActivity;

/**
 * 通用提示对话框: 标题, 提示文字, 确定 (YesListener) 和可选的取消按钮
 */
public class BaseDialog {

	public interface YesListener {
		void doYes();
	}

	public static class Builder {
		private final AlertDialog.Builder builder;
		private YesListener yesListener;
		private boolean noCancel;

		public Builder(BaseActivity activity) {
			builder = new AlertDialog.Builder(activity);
		}

		public Builder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setYesListener(YesListener yesListener) {
			this.yesListener = yesListener;
			return this;
		}

		/** true: only the confirm button, no cancel */
		public Builder setNoCancel(boolean noCancel) {
			this.noCancel = noCancel;
			return this;
		}

		public AlertDialog show() {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no listener, OK only closes the dialog, since AlertDialog buttons
					// dismiss it on click.
					if (yesListener != null) yesListener.doYes();
				}
			});
			// The cancel button gets no listener, so clicking it only dismisses the dialog.
			if (!noCancel) builder.setNegativeButton(android.R.string.cancel, null);
			return builder.show();
		}
	}
}
