/*
 * Adds two full-width buttons to the DialogModel's content. The caller sets their texts and
 * listeners through the setters: addAlbum wires the confirm button and addPhoto wires the cancel
 * button.
 */
package com.renlario.im.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlario.im.R;
import com.renlario.im.app.control.DialogModel;

/** The growth album's "more" choices: a new album (confirm button) or a photo (cancel button), wired by the caller. */
public class AlbumPromptDialog extends DialogModel {
	private Button btnConfirm, btnCannel;

	public AlbumPromptDialog(Context context) {
		super(context);
		// Each inflate gives a separate Button. The root of btn_5 must be a Button, or the cast
		// throws.
		btnConfirm = (Button) LayoutInflater.from(context).inflate(R.layout.btn_5, null);
		btnCannel = (Button) LayoutInflater.from(context).inflate(R.layout.btn_5, null);
		// One LayoutParams instance is shared by both buttons.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addChildView(btnConfirm, lp);
		addChildView(btnCannel, lp);
	}

	public void setConfirmText(String text) { btnConfirm.setText(text); }
	public void setCannelText(String text) { btnCannel.setText(text); }
	public void addAlbum(View.OnClickListener l) { btnConfirm.setOnClickListener(l); }
	public void addPhoto(View.OnClickListener l) { btnCannel.setOnClickListener(l); }
}
