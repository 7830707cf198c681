/*
 * Lists notices through BaseNewNoticeVoAdapter and keeps the title's unread count current. A click
 * shifts the position down by one before lookup, and for type 26 with usable contents opens them
 * in a web view, marks the notice finished in memory and in tb_newnotice, then recounts via
 * updateStub. A long click only recounts. Each row shows title, time and description, plus a read
 * or unread status icon when a reply is needed.
 */
package com.renlario.im.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.WebViewActivity;
import com.renlario.im.command.PromptUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.NewNoticeVo;

public class TechAdapter extends BaseNewNoticeVoAdapter {

	public TechAdapter(BaseActivity activity, XListView lstvw) {
		super(activity, lstvw, 1);
		setLocalItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long click so no regular click follows it.
				updateStub();
				return true;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicked row position 1 reads item 0, while getView binds with the position unshifted.
		NewNoticeVo notifiyVo = getItem(position - 1);
		// Contents that are empty or the literal text "null" make the click do nothing.
		if (notifiyVo != null && !TextUtils.isEmpty(notifiyVo.getContents())
				&& !"null".equals(notifiyVo.getContents())) {
			setStatusPos(position);
			Logger.i("NewClassMovingActivity", JSON.toJSONString(notifiyVo));
			activity.getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
			int type = notifiyVo.getType();
			if (type == 26) {
				WebViewActivity.goWebView(activity, notifiyVo.getContents(),
						"教学内容", null, 1);

				if (1 != type && !"finish".equals(notifiyVo.getState())) {
					notifiyVo.setState("finish");
					// The type is matched both as a number and as quoted text, so rows stored
					// either way are updated; quotes in the notice id are doubled.
					String sql = String
							.format("update tb_newnotice set state='%s' where noticeId='%s' and type in (%s,'%s')",
									"finish", String.valueOf(notifiyVo.getNoticeId()).replace("'", "''"),
									notifiyVo.getType(), notifiyVo.getType());
					activity.getFinalDb().execSql(sql);
					updateStub();
				}
			}
		}

	}

	public void updateStub() {
		// Counts through PromptUtil with the database, 0 and 26, and puts the result in the
		// activity title.
		int teachSub = PromptUtil.NewNoticeStub(activity.getFinalDb(), 0, 26);
		activity.setTitileNum(teachSub);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.adapter_tech, parent, false);
			hodler = new ViewHodler(convertView);
			convertView.setTag(hodler);
			// The status icon is sized once per inflated row to a square one tenth of imgWidth,
			// e.g. 720 gives 72 by 72; recycled rows keep it.
			ViewGroup.LayoutParams params = hodler.status.getLayoutParams();
			params.width = imgWidth / 10;
			params.height = params.width;
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		bindView(hodler, position);
		return convertView;
	}

	private void bindView(ViewHodler viewHolder, int position) {
		NewNoticeVo newNoticeVo = getItem(position);
		viewHolder.title.setText(newNoticeVo.getTitle());
		viewHolder.titleTime.setText(newNoticeVo.getTime());
		viewHolder.des.setText(newNoticeVo.getDesc());
		newNoticeVo.getImgUrl();
		// Only notices with isNeedReback 1 show the icon: read when loginName is non-empty and not
		// "null", otherwise unread. Others are INVISIBLE, keeping their space.
		if (newNoticeVo.getIsNeedReback() == 1) {
			viewHolder.status.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(newNoticeVo.getLoginName())
					&& !"null".equals(newNoticeVo.getLoginName())) {
				viewHolder.status.setImageResource(R.drawable.notice_status_read);
			} else {
				viewHolder.status.setImageResource(R.drawable.notice_status_unread);
			}
		} else {
			viewHolder.status.setVisibility(View.INVISIBLE);
		}
	}

	static class ViewHodler {
		TextView title;
		TextView titleTime;
		TextView des;
		ImageView status;

		public ViewHodler(View v) {
			title = (TextView) v.findViewById(R.id.tech_title);
			titleTime = (TextView) v.findViewById(R.id.tech_time);
			des = (TextView) v.findViewById(R.id.tech_des);
			status = (ImageView) v.findViewById(R.id.tech_status);
		}
	}
}
