package com.renlario.im.app.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlario.im.R;

/**
 * The add-work dialog: "添加照片" (wired by the caller through addLisener) and a button that only
 * closes the dialog.
 */
public class DialogWorksAdd extends DialogModel {

	private Button btnAddphoto;

	public DialogWorksAdd(Context context) {
		super(context);
		setTitle("添加作品");
		btnAddphoto = makeButton("添加照片");
		Button btnCancel = makeButton("取消");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.marigin);
		addChildView(btnAddphoto, layoutParams);
		addChildView(btnCancel, layoutParams);
	}

	private Button makeButton(String text) {
		Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.btn_5, null);
		button.setText(text);
		return button;
	}

	public Button getBtnAddphoto() {
		return btnAddphoto;
	}

	/** The listener of the add button; it tells the button by comparing with getBtnAddphoto(). */
	public void addLisener(View.OnClickListener listener) {
		btnAddphoto.setOnClickListener(listener);
	}
}
