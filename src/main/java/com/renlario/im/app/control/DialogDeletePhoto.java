/*
 * Builds a delete dialog on top of DialogModel with three stacked buttons in baseInit. Only the
 * last button closes the dialog itself. The other two are exposed through getters, so callers can
 * attach their own click handling. All three buttons share one layout spec with a bottom margin.
 */
package com.renlario.im.app.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlario.im.R;

public class DialogDeletePhoto extends DialogModel {

	private Button btnDeleteAll;
	private Button btnDeleteOne;
	private Button btnCancel;
	
	public DialogDeletePhoto(Context context) {
		super(context);
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();
		
		setTitle("删除");
		
		btnDeleteAll = makeButton("全部删除");
		btnDeleteOne = makeButton("删除选中");
		btnCancel = makeButton("我点错了");
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		// One LayoutParams object, with a bottom margin from the marigin dimension, is reused for
		// every button.
		int marigin = getContext().getResources().getDimensionPixelOffset(R.dimen.marigin);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = marigin;
		
		super.addChildView(btnDeleteAll,layoutParams);
		super.addChildView(btnDeleteOne,layoutParams);
		super.addChildView(btnCancel,layoutParams);
		
	}

	private Button makeButton(String text) {
		// Inflating with a null parent means the button takes its sizing only from the params
		// given to addChildView.
		Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.btn_5, null);
		button.setText(text);
		return button;
	}
	
	public Button getBtnDeleteAll() {
		return btnDeleteAll;
	}
	
	public Button getBtnDeleteOne() {
		return btnDeleteOne;
	}
}
