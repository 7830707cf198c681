/*
 * Shows a full-screen dialog of SendObjVo rows that can each be checked. A tap toggles the check
 * flag stored on the row's object itself. The confirm button passes the checked objects and the
 * replace flag to the listener. Either button dismisses the dialog, and dismissal clears any
 * remaining checks so the next showing starts unchecked.
 */
package com.renlario.im.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.SendObjVo;

import java.util.ArrayList;
import java.util.List;

public class SendObjDialog extends Dialog implements View.OnClickListener {

	private ListView lstvw_send_obj;
	private MyAdapter adapter_send_obj;
	private TextView txtvw_send_obj_title;
	/**
	 * This flag is forwarded unchanged with the selection, letting the caller decide how to treat
	 * the chosen targets.
	 */
	private boolean replace = false;
	private OnSendObjListener onSendObjListener;

	public SendObjDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_send_obj);
		init();
	}

	public void setReplace(boolean replace) {
		this.replace = replace;
	}

	private void init() {
		txtvw_send_obj_title = (TextView) findViewById(R.id.txtvw_send_obj_title);
		Button btn_send_obj_cancel = (Button) findViewById(R.id.btn_send_obj_cancel);
		btn_send_obj_cancel.setOnClickListener(this);
		Button btn_send_obj_sub = (Button) findViewById(R.id.btn_send_obj_sub);
		btn_send_obj_sub.setOnClickListener(this);
		lstvw_send_obj = (ListView) findViewById(R.id.lstvw_send_obj);
		adapter_send_obj = new MyAdapter(getContext());
		lstvw_send_obj.setAdapter(adapter_send_obj);
		lstvw_send_obj.setOnItemClickListener(adapter_send_obj);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Clearing on dismiss covers cancel and the back key. After confirming, getSelected has
		// already reset the flags.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				adapter_send_obj.cancel();
			}
		});
	}

	public void setTitle(String title) {
		txtvw_send_obj_title.setText(title);
	}

	public void addList(List<SendObjVo> vos) {
		adapter_send_obj.addList(vos);
	}

	public void setOnSendObjListener(OnSendObjListener onSendObjListener) {
		this.onSendObjListener = onSendObjListener;
	}

	@Override
	public void onClick(View v) {
		// Any other clicked view, such as the cancel button, only dismisses the dialog.
		if (v.getId() == R.id.btn_send_obj_sub) {
			if (onSendObjListener != null) {
				onSendObjListener.onSelectedList(
						adapter_send_obj.getSelected(), replace);
			}
		}
		dismiss();
	}

	private class MyAdapter extends ObjectBaseAdapter<SendObjVo> implements
			AdapterView.OnItemClickListener {

		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void addList(List<SendObjVo> lists) {
			// The new list replaces the current contents rather than being appended to them.
			this.lists.clear();
			this.lists.addAll(lists);
			this.notifyDataSetChanged();
		}

		/**
		 * Collects the checked objects and resets their flags in the same pass. For example, with
		 * three rows where only the second is checked, the result holds that one object and its
		 * flag becomes false. With no checks it returns null, so the listener must accept null.
		 */
		public List<SendObjVo> getSelected() {
			List<SendObjVo> vos = new ArrayList<SendObjVo>();
			int len = getCount();
			for (int i = 0; i < len; i++) {
				SendObjVo vo = getItem(i);
				if (vo.isCheck()) {
					vos.add(vo);
					vo.setCheck(false);
				}
			}
			if (vos.isEmpty()) {
				vos = null;
			}
			return vos;
		}

		public void cancel() {
			int len = getCount();
			for (int i = 0; i < len; i++) {
				SendObjVo vo = getItem(i);
				if (vo.isCheck()) {
					vo.setCheck(false);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckedTextView chtxtvw;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_send_obj,
						parent, false);
				chtxtvw = (CheckedTextView) convertView
						.findViewById(R.id.cktxtvw_send_obj);
				// The CheckedTextView is kept as the tag, so recycled rows skip findViewById.
				convertView.setTag(chtxtvw);
			} else {
				chtxtvw = (CheckedTextView) convertView.getTag();
			}
			SendObjVo vo = getItem(position);
			chtxtvw.setText(vo.getName());
			chtxtvw.setChecked(vo.isCheck());
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SendObjVo vo = getItem(position);
			// The check state lives on the data object, so a redraw through getView shows it even
			// after the row view is recycled.
			vo.setCheck(!vo.isCheck());
			notifyDataSetChanged();
		}
	}

	public interface OnSendObjListener {
		public void onSelectedList(List<SendObjVo> targetVos, boolean replace);
	}
}
