/*
 * Builds a DialogModel dialog with a title and one button for each label, stacked in array order.
 * No handlers are attached; callers reach each button by index.
 */
package com.renlario.im.app.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlario.im.R;

public class DialogMultSelect extends DialogModel {

	private Button[] buttons;
	
	public DialogMultSelect(Context context, String titleString, String[] btnString) {
		super(context);
		setTitle(titleString);
		
		// The array length follows the labels, so an empty array gives a dialog with no buttons.
		buttons = new Button[btnString.length];
		for(int i = 0; i < btnString.length;i++){
			buttons[i] = makeButton(btnString[i]);
		}
		
		int marigin = getContext().getResources().getDimensionPixelOffset(R.dimen.marigin);	
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = marigin;		
		for(int i = 0; i < btnString.length;i++){
			super.addChildView(buttons[i],layoutParams);
		}
	}

	private Button makeButton(String text) {
		Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.btn_5, null);
		button.setText(text);
		return button;
	}
	
	/**
	 * The index must lie in 0 to labels-1; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public Button getBtnButton(int index) {
		return buttons[index];
	}
}
