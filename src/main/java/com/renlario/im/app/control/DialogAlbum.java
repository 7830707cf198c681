/*
 * Builds a choice dialog with two full-width buttons, update and delete, inflated from btn_5 and
 * stacked in the DialogModel body. No listeners are set here, so the caller wires them through the
 * getters.
 */
package com.renlario.im.app.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlario.im.R;

/** An album's choices: update or delete; the caller tells them apart by reference. */
public class DialogAlbum extends DialogModel {
	private Button btnUpdate, btnDelete;

	public DialogAlbum(Context context) {
		super(context);
		// Each button is inflated separately because a view can be added to only one parent.
		btnUpdate = (Button) LayoutInflater.from(context).inflate(R.layout.btn_5, null);
		btnUpdate.setText("修改");
		btnDelete = (Button) LayoutInflater.from(context).inflate(R.layout.btn_5, null);
		btnDelete.setText("删除");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addChildView(btnUpdate, lp);
		addChildView(btnDelete, lp);
	}

	public Button getBtnUpdate() { return btnUpdate; }
	public Button getBtnDelete() { return btnDelete; }
}
