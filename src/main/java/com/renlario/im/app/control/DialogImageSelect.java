/*
 * Image-source dialog with a title and three stacked buttons: camera, local image and cancel, each
 * with a bottom margin. Only cancel gets a listener here; the caller wires the other two through
 * the getters.
 */
package com.renlario.im.app.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlario.im.R;

/**
 * 选择图片: 拍照 or 本地图片; callers wire both, 取消 only closes.
 */
public class DialogImageSelect extends DialogModel {

	private Button btnCamera;
	private Button btnLocalImage;

	public DialogImageSelect(Context context) {
		super(context);
		setTitle("选择图片");
		btnCamera = makeButton("拍照");
		btnLocalImage = makeButton("本地图片");
		Button btnCancel = makeButton("取消");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() closes the dialog and also fires any OnCancelListener set on it.
				cancel();
			}
		});
		// One params object is shared by all three buttons, giving each the same full width and
		// bottom margin.
		int marigin = getContext().getResources().getDimensionPixelOffset(R.dimen.marigin);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = marigin;
		addChildView(btnCamera, layoutParams);
		addChildView(btnLocalImage, layoutParams);
		addChildView(btnCancel, layoutParams);
	}

	/**
	 * Inflates a fresh button on every call so that each one can be added to the body.
	 */
	private Button makeButton(String text) {
		Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.btn_5, null);
		button.setText(text);
		return button;
	}

	public Button getBtnCamera() {
		return btnCamera;
	}

	public Button getBtnLocalImage() {
		return btnLocalImage;
	}
}
