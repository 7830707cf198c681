/*
 * Presents a full-screen dialog with a filter box and a result list that is fed by a
 * SearchAdapter. Each edit to the box reaches afterTextChanged, which shows the list only while
 * there is text and passes the text to the adapter's filter. Builder.create fixes the call order:
 * setAdapter first, because initView binds whatever adapter is set at that moment, and setDivider
 * after initView, which is where the list view is looked up. Dismissing clears the box, so the
 * next opening starts empty with the list hidden.
 */
package com.torvalio.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.renlario.im.R;
import com.renlario.im.adapter.SearchAdapter;

public class SearchDialog extends Dialog implements TextWatcher {

	/**
	 * Serves as both the list adapter and its item click listener.
	 */
	private SearchAdapter<?> adapter;
	private ListView lstvw_contact;

	public SearchDialog(Context context) {
		this(context, R.style.dialog);
	}

	protected SearchDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SearchDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Call this after setAdapter; otherwise the list is bound to a null adapter.
	 */
	public void initView(Context activity) {
		this.setContentView(R.layout.dialog_search_contact);
		final EditText edtxt_contact_filter = findViewById(R.id.edtxt_contact_filter);
		Button btn_contact_cancel = findViewById(R.id.btn_contact_cancel);
		btn_contact_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchDialog.this.dismiss();
			}
		});
		edtxt_contact_filter.addTextChangedListener(this);
		lstvw_contact =  findViewById(R.id.lstvw_contact);
		// The list stays hidden until the user types.
		lstvw_contact.setVisibility(View.GONE);
		lstvw_contact.setOnItemClickListener(adapter);
		lstvw_contact.setAdapter(adapter);
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the text fires afterTextChanged with empty input, which hides the list
				// and refilters with nothing.
				edtxt_contact_filter.setText("");
			}
		});
	}

	/**
	 * This works only after initView, because lstvw_contact is null before then.
	 */
	public void setDivider(Drawable divider) {
		lstvw_contact.setDivider(divider);
	}

	public void setAdapter(SearchAdapter<?> adapter) {
		this.adapter = adapter;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Example: typing "a" shows the list, and deleting it hides the list again; filter runs in
		// both cases.
		if (s.length() > 0) {
			lstvw_contact.setVisibility(View.VISIBLE);
		} else {
			lstvw_contact.setVisibility(View.GONE);
		}
		adapter.filter(s);
	}

	public static class Builder {
		private SearchAdapter<?> adapter;

		private Context activity;
		private Drawable divider;

		public Builder(Context activity) {
			this.activity = activity;
			// Starts with the bline drawable, which setDivider can replace.
			divider = activity.getResources().getDrawable(R.drawable.bline);
		}

		public Builder setAdapter(SearchAdapter<?> adapter) {
			this.adapter = adapter;
			return this;
		}

		public Builder setDivider(Drawable divider) {
			this.divider = divider;
			return this;
		}

		public SearchDialog create() {
			SearchDialog dialog = new SearchDialog(activity);
			dialog.setAdapter(adapter);
			dialog.initView(activity);
			dialog.setDivider(divider);
			// A touch outside the dialog does not close it.
			dialog.setCanceledOnTouchOutside(false);
			// Stretch the dialog over the whole screen
			Display d = dialog.getWindow().getWindowManager()
					.getDefaultDisplay();
			WindowManager.LayoutParams params = dialog
					.getWindow().getAttributes();
			// The width and height are set to the display's full pixel size.
			params.width = d.getWidth();
			params.height = d.getHeight();
			dialog.getWindow().setAttributes(params);
			return dialog;
		}
	}
}
