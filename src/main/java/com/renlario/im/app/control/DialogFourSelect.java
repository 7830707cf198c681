/*
 * Builds a DialogModel dialog with a title and four buttons labelled by the constructor's strings
 * and stacked in argument order. No button gets a click handler here, not even one that closes the
 * dialog. Callers fetch each button through its getter and attach their own behaviour.
 */
package com.renlario.im.app.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlario.im.R;

public class DialogFourSelect extends DialogModel {

	private Button btnFirst;
	private Button btnSecond;
	private Button btnThree;
	private Button btnFour;
	
	public DialogFourSelect(Context context, String titleString, String btnFirstString, String btnSecondString,String btnThreeString,String btnFourString) {
		super(context);
		setTitle(titleString);
		
		btnFirst = makeButton(btnFirstString);
		btnSecond = makeButton(btnSecondString);
		btnThree = makeButton(btnThreeString);
		btnFour = makeButton(btnFourString);
		
		// A single LayoutParams object, with a bottom margin from the marigin dimension, is shared
		// by all four buttons.
		int marigin = getContext().getResources().getDimensionPixelOffset(R.dimen.marigin);	
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = marigin;		
		super.addChildView(btnFirst,layoutParams);
		super.addChildView(btnSecond,layoutParams);
		super.addChildView(btnThree,layoutParams);
		super.addChildView(btnFour,layoutParams);
		
		
	}

	/**
	 * Inflates btn_5 without a parent and sets its label; the final layout comes from
	 * addChildView.
	 */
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
	
	public Button getBtnThreeButton() {
		return btnThree;
	}
	
	public Button getBtnFourButton() {
		return btnFour;
	}
}
