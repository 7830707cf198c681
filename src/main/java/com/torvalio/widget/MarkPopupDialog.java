package com.torvalio.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;

import java.util.List;

public class MarkPopupDialog extends Dialog {

	private MyAdapter adapter_mark_popou;
	private ListView lstvw_mark_popou;
	private MarkDisplayViewGroup.ItemClick itemClick;

	public MarkPopupDialog(Context context) {
		super(context, R.style.MarkCatDialog);
		setContentView(R.layout.dialog_mark_popou);
		init();
	}

	private void init() {
		lstvw_mark_popou = (ListView) findViewById(R.id.lstvw_mark_popou);
		adapter_mark_popou = new MyAdapter(getContext());
		lstvw_mark_popou.setAdapter(adapter_mark_popou);
		lstvw_mark_popou.setOnItemClickListener(adapter_mark_popou);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
		dialogWindow.setAttributes(p);

		setCanceledOnTouchOutside(true);
	}

	public void addList(List<SignView> lists) {
		adapter_mark_popou.addList(lists);
	}

	private class MyAdapter extends ObjectBaseAdapter<SignView> implements
			AdapterView.OnItemClickListener {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void addList(List<SignView> lists) {
			this.lists.clear();
			this.lists.addAll(lists);
			notifyDataSetInvalidated();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;

			if (convertView == null) {
				convertView = inflater.inflate(android.R.layout.simple_list_item_1,
						parent, false);
				tv = (TextView) convertView.findViewById(android.R.id.text1);

				tv.setTextColor(Color.WHITE);

				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}

			SignView activityTypeRelaction = getItem(position);
			tv.setText(activityTypeRelaction.getMessage());

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (itemClick != null) {
				SignView signView = getItem(position);
				itemClick.onItemClick(signView.getMessage());
			}
		}
	}

	public void setItemClick(MarkDisplayViewGroup.ItemClick itemClick) {
		this.itemClick = itemClick;
	}
}
