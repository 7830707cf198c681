/*
 * Renders notice rows and routes taps for a list whose inflater, image loader, imgWidth and
 * getItem come from BaseNewNoticeVoAdapter. getView reuses or inflates a row, and bindView fills
 * it from the notice's type, cover URL, state and reply flag. A row tap opens a web page or the
 * vote screen by type, then marks the notice finished in memory and in tb_newnotice and recomputes
 * the unread count. A long press only recomputes that count.
 */
package com.renlario.im.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.VoteBehaceActivity;
import com.renlario.im.app.ui.WebViewActivity;
import com.renlario.im.command.PromptUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.NewNoticeVo;
import com.renlario.im.vo.NoticeViewHodler;

/**
 * 消息适配器
 * 
 */
public class NewNoticeVoAdapter extends BaseNewNoticeVoAdapter implements View.OnClickListener {
	/**
	 * Handed to each new NoticeViewHodler along with statusWidth.
	 */
	private int picWidth;
	private int statusWidth;
	/**
	 * Fallback cover drawable, reset at the start of every bindView, so no value carries from one
	 * row to the next.
	 */
	private int imgRes;

	public NewNoticeVoAdapter(BaseActivity activity, XListView lstvw) {
		super(activity, lstvw, -1);
		// Returning true consumes the long press, so no item click follows it.
		setLocalItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				updateStub();
				return true;
			}

		});
		// Integer division after super(...) has run, e.g. imgWidth 400 gives picWidth 100 and
		// statusWidth 40.
		picWidth = imgWidth / 4;
		statusWidth = imgWidth / 10;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHodler viewHolder;
		// A reused row already carries the holder that was tagged on it when it was first inflated
		// below.
		if (convertView != null) {
			viewHolder = (NoticeViewHodler) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.adapter_newnotice, parent, false);
			viewHolder = new NoticeViewHodler(convertView, picWidth, statusWidth);
			convertView.setTag(viewHolder);
		}
		bindView(viewHolder, position);
		return convertView;
	}

	private void bindView(NoticeViewHodler viewHolder, int position) {
		NewNoticeVo newNoticeVo = getItem(position);
		viewHolder.title.setText(newNoticeVo.getTitle());
		viewHolder.titleTime.setText(newNoticeVo.getTime());
		viewHolder.des.setText(newNoticeVo.getDesc());
		// Positions stored as tags let onClick find the item for the tapped child view.
		viewHolder.total.setTag(position);
		viewHolder.detail.setTag(position);
		String typeStr = "";
		// Reset here so a recycled row never keeps the last row's drawable; only type 26 has its
		// own default.
		imgRes = R.drawable.noticedefaultcover;
		switch (newNoticeVo.getType()) {
		case 23:
			typeStr = "教师点评";
			break;
		case 24:
			typeStr = "投票通知";
			break;
		case 26:
			typeStr = "教学内容";
			imgRes = R.drawable.jxnr_default;
			break;
		case 27:
			typeStr = "公告通知";
			break;
		case 30:
			typeStr = "宝宝评估";
			break;
		case 46:
			typeStr = "审核通知";
			break;

		default:
			break;
		}
		viewHolder.type.setText(typeStr);
		String coverurl = newNoticeVo.getImgUrl();
		// Only URLs starting with "http:" are loaded; empty and any other values fall back to
		// imgRes.
		if (!TextUtils.isEmpty(coverurl) && coverurl.startsWith("http:")) {
			finalBitmap.display(viewHolder.image, coverurl);
		} else {
			viewHolder.image.setImageResource(imgRes);
		}
		// Only the exact state "nofinish" gets the unread background; any other value, null
		// included, gets the colour.
		if ("nofinish".equals(newNoticeVo.getState())) {
			viewHolder.rltvlyt_status.setBackgroundResource(R.drawable.notice_unread);
		} else {
			viewHolder.rltvlyt_status.setBackgroundColor(activity.getResources().getColor(R.color.oranger_yellow));
		}
		if (newNoticeVo.getIsNeedReback() == 1) {
			viewHolder.status.setVisibility(View.VISIBLE);
			// A login name that is neither empty nor the literal text "null" shows the read icon.
			if (!TextUtils.isEmpty(newNoticeVo.getLoginName()) && !"null".equals(newNoticeVo.getLoginName())) {
				viewHolder.status.setImageResource(R.drawable.notice_status_read);
			} else {
				viewHolder.status.setImageResource(R.drawable.notice_status_unread);
			}
			
			viewHolder.total.setVisibility(View.VISIBLE);
		}else{
			viewHolder.status.setVisibility(View.INVISIBLE);
			
		}
		viewHolder.total.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// Views without an Integer tag are ignored; of the tagged views, only the detail view id
		// acts.
		Object obj = v.getTag();
		if (obj != null && obj instanceof Integer) {
			Integer pos = (Integer) obj;
			NewNoticeVo vo = getItem(pos);
			switch (v.getId()) {
			case R.id.newnotice_detail:
				WebViewActivity.goWebView(activity, vo.getContents(), "公告通知", null, 1);
				break;

			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// XListView positions run one ahead of the data. A null item, or contents that are empty
		// or the literal "null", ends the tap here.
		NewNoticeVo notifiyVo = getItem(position - 1);
		if (notifiyVo == null || TextUtils.isEmpty(notifiyVo.getContents()) || "null".equals(notifiyVo.getContents())) {
			return;
		}
		Logger.i("NewClassMovingActivity", JSON.toJSONString(notifiyVo));
		setStatusPos(position);
		// Clears the pending system notification before the notice opens.
		activity.getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
		int type = notifiyVo.getType();
		switch (type) {
		case 23:
			WebViewActivity.goWebView(activity, notifiyVo.getContents(), "教师点评", null, 1);
			break;
		case 24:
			showVoteInfo(notifiyVo);
			break;
		case 26:
			WebViewActivity.goWebView(activity, notifiyVo.getContents(), "教学内容", null, 1);
			break;
		case 27:
			WebViewActivity.goWebView(activity, notifiyVo.getContents(), "公告通知", null, 1);
			break;
		case 30:
			WebViewActivity.goWebView(activity, notifiyVo.getContents(), "宝宝评估", null, 1);
			break;
		case 46:
			WebViewActivity.goWebView(activity, notifiyVo.getContents(), "审核通知", null, 1);
			break;

		default:
			break;
		}
		// Types other than 1 are marked finished, and the database write is skipped when the item
		// is already "finish".
		if (1 != type) {
			Logger.i("BaseNewNoticeVoAdapter", notifiyVo.getState());
			if (!"finish".equals(notifiyVo.getState())) {
				notifiyVo.setState("finish");
				String sql;
				// single quotes are doubled so the values stay inside the SQL string literals
				if (notifiyVo.getNoticeId() != null) {
					// The type is matched both bare and quoted, e.g. type 24 gives "type in
					// (24,'24')", so a row matches whether the column stores it as a number or as
					// text.
					sql = String.format("update tb_newnotice set state='%s' where noticeId='%s' and type in (%s,'%s')", "finish",
							String.valueOf(notifiyVo.getNoticeId()).replace("'", "''"), notifiyVo.getType(), notifiyVo.getType());
				} else {
					// With no noticeId, rows are matched by contents, which the guard above has
					// already checked is non-empty.
					sql = String.format("update tb_newnotice set state='%s' where contents='%s'", "finish",
							notifiyVo.getContents().replace("'", "''"));
				}
				activity.getFinalDb().execSql(sql);
				// Recounts after the write so the title number includes this change.
				updateStub();

			}
		}
	}

	public void updateStub() {
		// Counts unread notices of the listed types from the local database, then shows that count
		// in the activity title.
		int num = PromptUtil.NewNoticeStub(activity.getFinalDb(), 0, 23, 24, 27, 30, 46, 26);
		Logger.i("BaseNewNoticeVoAdapter", "updateStub:" + num);
		activity.setTitileNum(num);
	}

	private void showVoteInfo(NewNoticeVo notifiyVo) {
		Intent intent = new Intent(activity, VoteBehaceActivity.class);
		intent.putExtra("tag", 0);
		// putExtra accepts the notice object here only because NewNoticeVo is Serializable or
		// Parcelable.
		intent.putExtra("data", notifiyVo);
		activity.startActivity(intent);
	}

}
