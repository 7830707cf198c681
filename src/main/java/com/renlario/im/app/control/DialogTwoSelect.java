/*
 * Builds a DialogModel dialog with a title and three stacked buttons whose labels come from the
 * constructor. The third button always cancels the dialog. The first two have no handler here and
 * are exposed through getters for callers to wire.
 */
package com.renlario.im.app.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlario.im.R;

public class DialogTwoSelect extends DialogModel {

	private Button btnFirst;
	private Button btnSecond;
	private Button btnCancel;
	
	public DialogTwoSelect(Context context, String titleString, String btnFirstString, String btnSecondString,String btnCancelString) {
		super(context);
		setTitle(titleString);
		
		btnFirst = makeButton(btnFirstString);
		btnSecond = makeButton(btnSecondString);
		btnCancel = makeButton(btnCancelString);
		
		// Only the third button closes the dialog on its own; there is no getter for it, so its
		// behaviour cannot be replaced from outside.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		// The three buttons share one LayoutParams object with a bottom margin from the marigin
		// dimension.
		int marigin = getContext().getResources().getDimensionPixelOffset(R.dimen.marigin);	
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = marigin;		
		super.addChildView(btnFirst,layoutParams);
		super.addChildView(btnSecond,layoutParams);
		super.addChildView(btnCancel,layoutParams);
		
	}

	private Button makeButton(String text) {
		Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.btn_5, null);
		button.setText(text);
		return button;
	}
	
	public Button getBtnFirstButton() {
		return btnFirst;
	}
	
	public Button getBtnSecondButton() {
		return btnSecond;
	}
}
