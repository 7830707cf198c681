/*
 * Builds its layout in code: a centred message above a row of cancel and confirm buttons. Both
 * buttons start hidden. addConfirm and addCannel show a button with its listener, and
 * removeConfirm and removeCannel hide it again. BaseActivity.getPromptDialog reuses one instance
 * per activity, so callers set the message and buttons each time before showing it.
 */
package com.renlario.im.app.control;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框: 一段提示文字, 确定和取消两个按钮 (旧版界面的 getPromptDialog())
 */
public class PromptDialog extends Dialog {
	private final TextView txtMessage;
	private final Button btnConfirm;
	private final Button btnCannel;

	public PromptDialog(Context context) {
		super(context);
		// Converts 16 dp to pixels; for example, density 2.0 gives 32 px. The result pads the
		// dialog and the space under the message.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		txtMessage = new TextView(context);
		txtMessage.setGravity(Gravity.CENTER);
		txtMessage.setPadding(0, 0, 0, pad);
		root.addView(txtMessage);
		LinearLayout buttons = new LinearLayout(context);
		btnCannel = new Button(context);
		btnCannel.setText(android.R.string.cancel);
		btnConfirm = new Button(context);
		btnConfirm.setText(android.R.string.ok);
		// Width 0 with weight 1 splits the row evenly between visible buttons. When one is GONE,
		// the other fills the whole row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(btnCannel, lp);
		// A copy, so each button owns its own LayoutParams object.
		buttons.addView(btnConfirm, new LinearLayout.LayoutParams(lp));
		root.addView(buttons);
		setContentView(root);
		// Both buttons stay hidden until added, so a dialog shown without addConfirm or addCannel
		// has no buttons.
		removeConfirm();
		removeCannel();
	}

	public void setMessage(String message) {
		txtMessage.setText(message);
	}

	public void setMessage(int resId) {
		txtMessage.setText(resId);
	}

	public TextView getMessageView() {
		return txtMessage;
	}

	public void setConfirmText(String text) {
		btnConfirm.setText(text);
	}

	public void setCannelText(String text) {
		btnCannel.setText(text);
	}

	public Button getConfirmButton() {
		return btnConfirm;
	}

	public Button getCannelButton() {
		return btnCannel;
	}

	/** 显示确定按钮, 点击时执行 listener (对话框不自动关闭) */
	public void addConfirm(View.OnClickListener listener) {
		// The listener replaces any earlier one. It must dismiss the dialog itself if that is
		// wanted, because clicking does not close it.
		btnConfirm.setOnClickListener(listener);
		btnConfirm.setVisibility(View.VISIBLE);
	}

	public void removeConfirm() {
		btnConfirm.setVisibility(View.GONE);
	}

	/** 显示取消按钮, 点击时关闭对话框 */
	public void addCannel() {
		// The default cancel action just closes the dialog.
		addCannel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	public void addCannel(View.OnClickListener listener) {
		btnCannel.setOnClickListener(listener);
		btnCannel.setVisibility(View.VISIBLE);
	}

	public void removeCannel() {
		// Only hides the button; its listener stays until a later addCannel replaces it.
		btnCannel.setVisibility(View.GONE);
	}
}
