/*
 * Self-contained notice list adapter that owns its data, paging and rows, and acts as its own
 * XListView listener. The constructor fills the list from PullNotice's cache or, when the cache is
 * empty, starts a network pull whose results arrive in the result callback. Pull-to-refresh runs
 * at most once a minute, based on PullNotice's update time. Load-more appends further cached items
 * after a delay. A tap opens the notice by type and marks it finished, and a long press offers to
 * delete it from both the list and the database. isRefresh lets only one refresh run at a time and
 * tells the callback whether to replace the list or append to it.
 */
package com.renlario.im.adapter;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.app.api.PullNotice;
import com.renlario.im.app.api.callback.IHttpObjectResult;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.VoteBehaceActivity;
import com.renlario.im.app.ui.WebViewActivity;
import com.renlario.im.command.DensityUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.NewNoticeVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 消息适配器
 * 
 */
public class NewNoticeVoAdapterCopy extends BaseAdapter implements AdapterView.OnItemClickListener, XListView.IXListViewListener,
		android.widget.AdapterView.OnItemLongClickListener {
	private LayoutInflater inflater;
	private BaseActivity activity;
	private List<NewNoticeVo> newNoticeVos;
	private XListView lstvw;
	private PullNotice pullNotice;
	/**
	 * True while a pull is in flight. onRefresh starts a pull only when it is false, and the
	 * callback clears the list only when it is true.
	 */
	private boolean isRefresh;
	private boolean isLoad;
	private FinalBitmap finalBitmap;
	private Handler handler;
	/**
	 * Screen width less four 15dp margins. Row covers are sized from this value.
	 */
	private int imgWidth;

	public NewNoticeVoAdapterCopy(BaseActivity activity, XListView lstvw, int type) {
		super();
		handler = new Handler();
		this.activity = activity;
		this.lstvw = lstvw;
		// Set true up front, then cleared either by updateTime after a cache hit or just before
		// onRefresh, which needs it false to start a pull.
		isRefresh = true;
		isLoad = false;
		finalBitmap = FinalFactory.createFinalAlbumBitmap(activity);
		inflater = LayoutInflater.from(activity);
		// If dip2px(15) returns 45 on a 1080 px screen, imgWidth is 1080 - 180 = 900.
		imgWidth = activity.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(activity, 15) * 4;
		newNoticeVos = new ArrayList<NewNoticeVo>();
		// result is a field initializer, so it has already been assigned by the time the
		// constructor body runs.
		pullNotice = new PullNotice(activity, type, activity.getUserInfoVo().getType(), result);
		// The flag is true here and false in onLoadMore, which appends further cached items.
		List<NewNoticeVo> temp = pullNotice.getNoticeCache(true);
		if (temp != null && !temp.isEmpty()) {
			newNoticeVos.addAll(temp);
			updateTime();
		} else {
			isRefresh = false;
			onRefresh();
		}
		// The listener and adapter are attached only after the initial data or pull is in place.
		lstvw.setXListViewListener(this);
		lstvw.setAdapter(this);
	}

	private void updateTime() {
		lstvw.setRefreshDateTime();
		isRefresh = false;
	}

	@Override
	public int getCount() {
		return newNoticeVos.size();
	}

	@Override
	public NewNoticeVo getItem(int position) {
		int sum = getCount();
		// Out-of-range positions, including -1 from the header offset, yield null rather than
		// throwing.
		return position >= 0 && sum > position ? newNoticeVos.get(position) : null;
	}

	public void addObjectByPos(int position, NewNoticeVo newNoticeVo) {
		// position must lie within 0..size, or List.add throws.
		newNoticeVos.add(position, newNoticeVo);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.adapter_newnotice, parent, false);
			viewHolder = ViewHolder.getInstance(convertView);
			ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
			// Square cover at two sevenths of imgWidth, e.g. 900 * 2 / 7 = 257 px per side, set
			// once per inflated row.
			params.width = imgWidth * 2 / 7;
			params.height = params.width;
			convertView.setTag(viewHolder);
		}
		bindView(viewHolder, position);
		return convertView;
	}

	private void bindView(ViewHolder viewHolder, int position) {
		NewNoticeVo newNoticeVo = getItem(position);
		viewHolder.title.setText(newNoticeVo.getTitle());
		viewHolder.titleTime.setText(newNoticeVo.getTime());
		viewHolder.des.setText(newNoticeVo.getDesc());
		String coverurl = newNoticeVo.getImgUrl();
		// Visibility is set on both branches because recycled rows may come from a row that had
		// the other state.
		if (TextUtils.isEmpty(coverurl) || !coverurl.startsWith("http:")) {
			viewHolder.image.setVisibility(View.GONE);
		} else {
			finalBitmap.display(viewHolder.image, coverurl);
			viewHolder.image.setVisibility(View.VISIBLE);
		}
		if ("nofinish".equals(newNoticeVo.getState())) {
			viewHolder.rltvlyt_status.setBackgroundResource(R.drawable.grey_borden_while_fill);
		} else {
			viewHolder.rltvlyt_status.setBackgroundResource(R.drawable.grey_borden_while_fill);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The one-position header offset is applied here too. Out-of-range items and unusable
		// contents return early.
		NewNoticeVo notifiyVo = getItem(position - 1);
		if (notifiyVo == null || TextUtils.isEmpty(notifiyVo.getContents()) || "null".equals(notifiyVo.getContents())) {
			return;
		}
		Logger.i("NewClassMovingActivity", JSON.toJSONString(notifiyVo));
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
			WebViewActivity.goWebView(activity, notifiyVo.getContents(), "班级通知", null, 1);
			break;
		case 30:
			WebViewActivity.goWebView(activity, notifiyVo.getContents(), "宝宝评估", null, 1);
			break;
		case 46:
			WebViewActivity.goWebView(activity, notifiyVo.getContents(), "审核通知", null, 1);
			break;
		}
		if (1 != type) {
			// Every type but 1 is marked finished and written through FinalDb's object update,
			// even if it was already finished.
			notifiyVo.setState("finish");
			activity.getFinalDb().update(notifiyVo);
		}
	}

	private void showVoteInfo(NewNoticeVo notifiyVo) {
		Intent intent = new Intent(activity, VoteBehaceActivity.class);
		intent.putExtra("tag", 0);
		intent.putExtra("data", notifiyVo);
		activity.startActivity(intent);
	}

	/**
	 * Handles PullNotice results. A non-empty list replaces the data during a refresh and is
	 * appended otherwise. An empty result or a failure only ends a running refresh.
	 */
	private IHttpObjectResult result = new IHttpObjectResult() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object result) {
			List<NewNoticeVo> temp = (List<NewNoticeVo>) result;
			if (temp != null && !temp.isEmpty()) {
				if (isRefresh) {
					lstvw.stopRefresh();
					newNoticeVos.clear();
					// updateTime stamps the header time and clears isRefresh, so this replaced
					// batch ends the refresh.
					updateTime();
				}
				newNoticeVos.addAll(temp);
				notifyDataSetChanged();
			} else {
				if (isRefresh) {
					isRefresh = false;
					lstvw.stopRefresh();
				}
			}
		}

		@Override
		public void onFalse() {
			if (isRefresh) {
				isRefresh = false;
				lstvw.stopRefresh();
			}
		}

	};

	static class ViewHolder {
		TextView titleTime;
		ImageView image;
		ImageView status;
		TextView title;
		TextView des;
		RelativeLayout rltvlyt_status;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleTime = (TextView) view.findViewById(R.id.newnotice_time);
			viewHolder.rltvlyt_status = (RelativeLayout) view.findViewById(R.id.rltvlyt_status);
			viewHolder.image = (ImageView) view.findViewById(R.id.newnotice_image);
			viewHolder.title = (TextView) view.findViewById(R.id.newnotice_title);
			viewHolder.status = (ImageView) view.findViewById(R.id.newnotice_status);
			viewHolder.des = (TextView) view.findViewById(R.id.newnotice_des);
			return viewHolder;
		}
	}

	@Override
	public void onRefresh() {

		if (!isRefresh) {
			long updatTime = pullNotice.getUpdateDate();
			// 60,000 ms. For example, a last update 30 s ago stops the spinner and shows the retry
			// toast.
			long minutes = 1000 * 60;
			if (System.currentTimeMillis() - updatTime > minutes) {
				isRefresh = true;
				// The response arrives in result with isRefresh set, so it replaces the list. The
				// memory cache is cleared so covers reload.
				pullNotice.getNoticeHis(true);
				finalBitmap.clearMemoryCache();
			} else {
				lstvw.stopRefresh();
				activity.showToast("太频繁同步数据，一分钟后重试！");
			}
		}

	}

	@Override
	public void onLoadMore() {

		if (!isLoad) {
			// Posted to the Handler built in the constructor, so run executes on that constructor
			// thread's looper after 2000 ms.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					List<NewNoticeVo> list = pullNotice.getNoticeCache(false);
					if (list != null && !list.isEmpty()) {
						newNoticeVos.addAll(list);
						notifyDataSetChanged();
					}
					lstvw.stopLoadMore();
					isLoad = false;
				}
			}, 2000);
		}

	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
		// Declared final so the confirm listener can capture it; the header offset matches
		// onItemClick.
		final NewNoticeVo notifiyVo = getItem(position - 1);
		// The activity's shared prompt dialog is reconfigured on every long press.
		activity.getPromptDialog().addCannel();
		activity.getPromptDialog().setMessage("是否要删除该条记录？");
		activity.getPromptDialog().setConfirmText("删除");
		activity.getPromptDialog().addConfirm(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the item from the list and from the database, closes the dialog, then
				// redraws.
				newNoticeVos.remove(notifiyVo);
				activity.getFinalDb().delete(notifiyVo);
				activity.getPromptDialog().cancel();
				notifyDataSetChanged();
			}

		});
		activity.getPromptDialog().show();
		return true;
	}
}
