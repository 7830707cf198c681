package com.renlario.im.app.control;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlario.im.R;

/**
 * 选择对话框的基类: a title over a column of views the subclasses add.
 */
public class DialogModel extends Dialog {

	private TextView txtTitle;
	private LinearLayout layoutBody;

	public DialogModel(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_model);
		txtTitle = (TextView) findViewById(R.id.dialog_model_title);
		layoutBody = (LinearLayout) findViewById(R.id.dialog_model_body);
		baseInit();
	}

	/**
	 * Called once from the constructor; subclasses add their views here.
	 */
	protected void baseInit() {
		txtTitle.setVisibility(View.GONE);
	}

	public void setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void addChildView(View view, LinearLayout.LayoutParams params) {
		layoutBody.addView(view, params);
	}
}
