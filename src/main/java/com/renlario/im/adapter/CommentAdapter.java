/*
 * Renders comment and reply rows for a list. Each row shows the commenter's nickname, then, when
 * the comment targets another user, the word 回复 and that user's nickname, then the comment text.
 * Rows come from ObjectBaseAdapter's list, which addList appends to before asking the list view to
 * redraw. getView reuses row views through a ComViewHolder stored as the view's tag, so the
 * child-view lookups run only once per inflated row.
 */
package com.renlario.im.adapter;

import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CommentVo;

import java.util.List;

/**
 * 评论回复Adapter
 * 
 */
public class CommentAdapter extends ObjectBaseAdapter<CommentVo> implements
		AdapterView.OnItemClickListener {
	// 用户所在界面
	private BaseActivity activity;
	private LayoutInflater inflater;
	// 当前登入用户uid
	private String uid;

	/**
	 * Reads the logged-in user's uid at construction, so the activity must already hold user info
	 * by then; the inflater is bound to this activity.
	 */
	public CommentAdapter(BaseActivity activity) {
		super();
		this.activity = activity;
		this.uid = activity.getUserInfoVo().getUid();
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public void addList(List<CommentVo> lists) {
		// Appends to the current rows rather than replacing them, so passing the same comments
		// twice shows each one twice.
		this.lists.addAll(lists);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComViewHolder comviewHolder;
		if (convertView != null) {
			comviewHolder = (ComViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.babycircle_comcontent_item,
					parent, false);
			comviewHolder = ComViewHolder.getInstance(convertView);
			convertView.setTag(comviewHolder);

		}
		// A reused row may still show the reply label and target name from an earlier reply
		// comment. Only the reply branch below sets them, so clearing them here keeps a plain
		// comment from inheriting them.
		comviewHolder.tip.setText("");
		comviewHolder.opname.setText("");

		CommentVo commentVo = getItem(position);
		String nameString = commentVo.getNickName();
		commentVo.getUid();
		String opuid = commentVo.getOpuid();
		// A comment counts as a reply only when both the target uid and the target nickname are
		// non-empty; a target uid with an empty nickname falls back to the plain form.
		String opnickname = commentVo.getOpnickname();
		// 有回复对象时显示：昵称 回复 对方昵称: 内容
		// 否则显示：昵称: 内容
		if (TextUtils.isEmpty(opuid) || TextUtils.isEmpty(opnickname)) {
			// Plain form puts the colon right after the commenter's name, and a missing name is
			// shown as '*: '.
			if (TextUtils.isEmpty(nameString)) {
				comviewHolder.comcontentname.setText("*: ");
			} else {
				comviewHolder.comcontentname.setText(nameString + ": ");
			}

		} else {
			// Reply form moves the colon after the target's nickname instead, for example 'Ann'
			// then '回复' then 'Bob: '. A missing commenter name becomes a bare '*'.
			if (TextUtils.isEmpty(nameString)) {
				comviewHolder.comcontentname.setText("*");
			} else {
				comviewHolder.comcontentname.setText(nameString);
			}
			comviewHolder.tip.setText("回复");
			comviewHolder.opname.setText(opnickname + ": ");
		}
		String contentString = commentVo.getComContents();
		if (TextUtils.isEmpty(contentString)) {
			comviewHolder.comcontent.setText("");
		} else {
			comviewHolder.comcontent.setText(contentString);
		}
		Logger.v("xdyLog.Show", "评论:" + nameString + "：" + contentString);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Caches the row's child views so each bind skips the findViewById calls. getInstance expects
	 * a view inflated from babycircle_comcontent_item.
	 */
	static class ComViewHolder {
		LinearLayout linearLayout;
		TextView comcontentname;
		TextView tip;

		TextView opname;
		TextView comcontent;

		public static ComViewHolder getInstance(View view) {
			ComViewHolder comviewHolder = new ComViewHolder();
			comviewHolder.linearLayout = (LinearLayout) view
					.findViewById(R.id.comcontent_line);
			comviewHolder.comcontentname = (TextView) view
					.findViewById(R.id.comcontent_name);
			comviewHolder.tip = (TextView) view.findViewById(R.id.tip);
			comviewHolder.opname = (TextView) view.findViewById(R.id.op_name);
			comviewHolder.comcontent = (TextView) view
					.findViewById(R.id.comcontent_text);
			return comviewHolder;
		}

	}

}
