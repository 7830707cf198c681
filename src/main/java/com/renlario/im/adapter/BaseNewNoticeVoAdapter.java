/*
 * Abstract adapter that shows notices in an XListView and keeps them in step with PullNotice and
 * the local tb_newnotice table. The constructor fills the list from the PullNotice cache, or
 * starts a refresh when the cache is empty. A refresh asks PullNotice for history, and the reply
 * arrives in the result callback, which replaces the list on a refresh and appends otherwise. The
 * isRefresh flag, shared by these paths, keeps two refreshes from running at once. Long-pressing a
 * row deletes it, and setStatusPos followed by updateItemStatus reports to the server that a
 * notice was viewed.
 */
package com.renlario.im.adapter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.torvalio.widget.XListView;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BaseClientAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.PullNotice;
import com.renlario.im.app.api.callback.IHttpObjectResult;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.NewNoticeVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 抽象公告适配器
 * 
 *
 */
public abstract class BaseNewNoticeVoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, XListView.IXListViewListener,
		AdapterView.OnItemLongClickListener {
	static final String TAG = "BaseNewNoticeVoAdapter";
	/**
	 * Throttle window of 60000 ms between server refreshes.
	 */
	protected static final long MINUTES = 1 * 60 * 1000; // 每分钟可以刷新一次
	protected BaseActivity activity;
	protected FinalBitmap finalBitmap;
	protected LayoutInflater inflater;

	private XListView lstvw;
	private boolean isRefresh;
	private boolean isLoad;
	protected int imgWidth;
	/**
	 * Bound to the main looper, so delayed load-more work runs on the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	private List<NewNoticeVo> newNoticeVos;
	private PullNotice pullNotice;
	private IHttpObjectResult result = new IHttpObjectResult() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object t) {

			List<NewNoticeVo> temp = (List<NewNoticeVo>) t;
			if (temp != null && !temp.isEmpty()) {
				// A batch smaller than 10 counts as the last page; for example, 7 items show the
				// no-history footer.
				if (temp.size() < 10) {
					lstvw.setFooterNoHis();
				} else {
					lstvw.setFooterText(null);
				}
				// On a refresh the new batch replaces the old list, and updateTime also clears
				// isRefresh.
				if (isRefresh) {
					lstvw.stopRefresh();
					newNoticeVos.clear();
					updateTime();
				}
				newNoticeVos.addAll(temp);
				notifyDataSetChanged();
			} else {
				if (isRefresh) {
					isRefresh = false;
					lstvw.stopRefresh();
				}
				lstvw.setFooterText(null);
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
	private AdapterView.OnItemLongClickListener localItemLongClickListener;

	public BaseNewNoticeVoAdapter(BaseActivity activity, XListView lstvw, int type) {

		this.activity = activity;
		this.lstvw = lstvw;
		// Starts as true, so onRefresh stays blocked until the cache check below decides.
		isRefresh = true;
		isLoad = false;
		finalBitmap = FinalFactory.createFinalAlbumBitmap(activity);
		inflater = LayoutInflater.from(activity);
		imgWidth = activity.getResources().getDisplayMetrics().widthPixels;
		newNoticeVos = new ArrayList<NewNoticeVo>();

		pullNotice = new PullNotice(activity, type, activity.getUserInfoVo().getType(), result);
		List<NewNoticeVo> temp = pullNotice.getNoticeCache(true);
		if (temp != null && !temp.isEmpty()) {
			if (temp.size() < 10) {
				lstvw.setFooterNoHis();
			} else {
				lstvw.setFooterText(null);
			}
			newNoticeVos.addAll(temp);
			updateTime();
		} else {
			// Cleared first so that onRefresh passes its guard and fetches from the server.
			isRefresh = false;
			onRefresh();
		}

		lstvw.setXListViewListener(this);
		lstvw.setAdapter(this);
	}

	private void updateTime() {
		lstvw.setRefreshDateTime();
		// Marks the refresh finished, so callers rely on it to reopen onRefresh.
		isRefresh = false;
	}

	@Override
	public int getCount() {
		return newNoticeVos.size();
	}

	@Override
	public NewNoticeVo getItem(int position) {

		int sum = getCount();
		// A position at or past the end gives null instead of throwing.
		return sum > position ? newNoticeVos.get(position) : null;
	}

	/**
	 * 指定坐标添加
	 * 
	 * @param position
	 * @param newNoticeVo
	 */
	public void addObjectByPos(int position, NewNoticeVo newNoticeVo) {

		newNoticeVos.add(position, newNoticeVo);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public void onRefresh() {

		if (!isRefresh) {
			long updatTime = pullNotice.getUpdateDate();
			// A refresh runs only when more than a minute has passed since the last PullNotice
			// update; otherwise the pull gesture ends and a toast is shown.
			if (System.currentTimeMillis() - updatTime > MINUTES) {
				isRefresh = true;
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
			// Reads the next cached page after 2000 ms on the main thread, then ends the footer
			// animation and clears isLoad.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					List<NewNoticeVo> list = pullNotice.getNoticeCache(false);
					if (list != null && !list.isEmpty()) {
						if (list.size() < 10) {
							lstvw.setFooterNoHis();
						} else {
							lstvw.setFooterText(null);
						}
						newNoticeVos.addAll(list);
						notifyDataSetChanged();
					} else {
						lstvw.setFooterNoHis();
					}
					lstvw.stopLoadMore();
					isLoad = false;
				}
			}, 2000);
		}

	}

	private int selPos = -1;
	private BusinessApi api;
	private BaseClientAjaxCallback callback;

	/**
	 * 记录需要反馈查看状态的位置
	 * 
	 * @param position
	 */
	protected void setStatusPos(int position) {
		// List view positions are one ahead of list indexes (row 1 is element 0), so one is
		// subtracted.
		NewNoticeVo newNoticeVo = getItem(position - 1);
		// Records the row only when it needs feedback and has no login name yet, where the text
		// "null" also counts as empty.
		if (newNoticeVo.getIsNeedReback() == 1 && (TextUtils.isEmpty(newNoticeVo.getLoginName()) || "null".equals(newNoticeVo.getLoginName()))) {
			selPos = position - 1;
		}
	}

	/**
	 * 反馈用户查看
	 */
	public void updateItemStatus() {
		if (selPos != -1) {
			// The API and callback are made once and reused; the callback reads selPos when the
			// reply arrives, not when the request is sent.
			if (api == null) {
				api = new BusinessApi();
				callback = new BaseClientAjaxCallback(activity, true) {
					@Override
					public void onFinish(String t) {
						// Reply "1" marks the notice as reported both in memory and in
						// tb_newnotice.
						if ("1".equals(t)) {
							NewNoticeVo noticeVo = getItem(selPos);
							noticeVo.setLoginName("1");
							String sql = String.format("update tb_newnotice set loginName='1' where noticeId='%s';", escapeSql(noticeVo.getNoticeId()));
							activity.getFinalDb().execSql(sql);
							notifyDataSetChanged();
						}
						// Any reply except "0" clears the pending position, so a "0" keeps it for
						// a later call.
						if (!"0".equals(t)) {
							selPos = -1;
						}
						Logger.i(TAG, t);
					}
				};
			}

			api.getMsgBack(activity.getUserInfoVo().getUid(), getItem(selPos).getNoticeId(), callback);
		}
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(Object value) {
		// Doubles single quotes; a null value stays null and so prints as null through %s.
		return value == null ? null : value.toString().replace("'", "''");
	}

	/**
	 * 数字原样输出，其他值作为带引号的SQL字符串
	 */
	private static String sqlLiteral(Object value) {
		if (value == null) {
			return "null";
		}
		String s = value.toString();
		// Numeric-looking text stays bare and everything else is quoted; for example "42" gives 42
		// and "a'b" gives 'a''b'.
		return s.matches("-?\\d+(\\.\\d+)?") ? s : "'" + s.replace("'", "''") + "'";
	}

	/**
	 * 空值输出null，其他值作为带引号的SQL字符串
	 */
	private static String sqlText(Object value) {
		// Gives an unquoted null for IS comparisons, so a null column matches a null value.
		return value == null ? "null" : "'" + escapeSql(value) + "'";
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {

		final NewNoticeVo notifiyVo = getItem(position - 1);
		activity.getPromptDialog().addCannel();
		activity.getPromptDialog().setMessage("是否要删除该条记录？");
		activity.getPromptDialog().setConfirmText("删除");
		activity.getPromptDialog().addConfirm(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newNoticeVos.remove(notifiyVo);
				// The row is matched on its content columns; type is compared as both number and
				// text so either stored form matches.
				String sql = String.format(
						"DELETE FROM tb_newnotice where type in (%s,'%s') and title='%s' and time='%s' and desc='%s' and imgUrl IS %s and contents='%s' and otherStr IS %s",
						sqlLiteral(notifiyVo.getType()), escapeSql(notifiyVo.getType()), escapeSql(notifiyVo.getTitle()), escapeSql(notifiyVo.getTime()),
						escapeSql(notifiyVo.getDesc()), sqlText(notifiyVo.getImgUrl()), escapeSql(notifiyVo.getContents()),
						sqlText(notifiyVo.getOtherStr()));
				activity.getFinalDb().execSql(sql);
				activity.getPromptDialog().cancel();
				notifyDataSetChanged();
				// Only unfinished notices are passed on to the extra long-click listener, after
				// the deletion.
				if (notifiyVo.getState().equals("nofinish")) {
					if (localItemLongClickListener != null) {
						localItemLongClickListener.onItemLongClick(parent, view, position, id);
					}
				}

			}
		});
		activity.getPromptDialog().show();
		// Returning true consumes the long press.
		return true;
	}

	public void setLocalItemLongClickListener(AdapterView.OnItemLongClickListener localItemLongClickListener) {
		this.localItemLongClickListener = localItemLongClickListener;
	}
}
