/*
 * Shows parent-warning records in an XListView, reading pages of 20 rows from the local
 * tb_parent_warn table and syncing that table from the server. The constructor picks a row filter
 * (class id, student id or none) and a pull-time cache key from the user type, then either shows
 * the first local page or starts a sync. A sync runs onRefresh, then BusinessApi.getChangedHis,
 * then callback.onResult, then HandeDataAsyn, which upserts each record by chargedId in the
 * background, reloads page one and replaces the shown list on the UI thread. The isRefresh flag
 * spans that whole path so only one sync runs at a time; it is cleared when a sync finishes,
 * fails, returns null or is throttled.
 */
package com.renlario.im.adapter;

import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import com.torvalio.widget.XListView;
import com.torvalio.widget.XListView.IXListViewListener;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ArrayAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.ParentWarnDetailActivity;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.command.PromptUtil;
import com.renlario.im.command.PullTimeCache;
import com.renlario.im.vo.NoticeViewHodler;
import com.renlario.im.vo.ParentWarnVo;
import com.renlario.im.vo.StudentVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * Serves as the list's adapter and also as its pull-to-refresh, load-more, click and long-click
 * listener, so one object owns the rows, paging offset and sync state.
 */
public class ParentWarnVoAdapter extends ObjectBaseAdapter<ParentWarnVo> implements IXListViewListener,
		OnItemClickListener, OnItemLongClickListener {
	private BaseActivity activity;
	private LayoutInflater inflater;
	private XListView lstvw;
	private FinalBitmap finalBitmap;
	private int picWidth;
	private int statusWidth;
	private BusinessApi api;
	private HandeDataAsyn handeDataAsyn;
	private ArrayAjaxCallback<ParentWarnVo> callback;
	private PullTimeCache pullTimeCache;
	/**
	 * Passed to PullTimeCache.initDate for each cache this adapter builds.
	 */
	private static final int PULL_DATE = 30;
	private FinalDb finalDb;
	/**
	 * True from the start of onRefresh until the sync ends; a second pull while it is true does
	 * nothing.
	 */
	private boolean isRefresh = false;
	private AlertDialog longPressDialog;
	/**
	 * Maps the status number, as text, to the status icon; the constructor rewrites it per user
	 * type.
	 */
	private Map<String, Integer> statusMap;
	private StudentVo studentVo;
	/**
	 * Page size for every local query; the list offset grows by this much per load-more.
	 */
	private static final int NUM = 20;
	private Handler handler;

	public ParentWarnVoAdapter(BaseActivity activity, XListView lstvw,
			StudentVo studentVo) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.lstvw = lstvw;
		this.studentVo = studentVo;
		// A main-looper handler so the delayed load-more runnable runs on the UI thread and can be
		// cancelled by onRefresh.
		handler = new Handler(Looper.getMainLooper());
		// Builds the callback before finalDb is set; that is fine because the callback only
		// reaches finalDb once a sync result arrives.
		init();
		this.finalDb = activity.getFinalDb();
		String type = this.activity.getUserInfoVo().getType();
		statusMap = new HashMap<String, Integer>();
		statusMap.put("2", R.drawable.parent_warn_finish);
		statusMap.put("0", R.drawable.parent_warn_nofinish);
		statusMap.put("1", R.drawable.parent_warn_submit);
		// For type "1" both "0" and "1" show the not-finished icon, while type "2" shows the
		// submitted icon for "1"; the cache key carries the class id or student id so each filter
		// keeps its own pull time.
		if ("1".equals(type)) {
			pullTimeCache = new PullTimeCache(activity,
					this.activity.getUserInfoVo().getPhone()
							+ "_parent_warn_"+studentVo.getClsId()+"_").initDate(PULL_DATE);
			statusMap.put("2", R.drawable.parent_warn_finish);
			statusMap.put("0", R.drawable.parent_warn_nofinish);
			statusMap.put("1", R.drawable.parent_warn_nofinish);
		} else if ("2".equals(type)) {
			pullTimeCache = new PullTimeCache(activity,
					this.activity.getUserInfoVo().getPhone()
							+ "_parent_warn_"+studentVo.getSid()+"_").initDate(PULL_DATE);
			statusMap.put("2", R.drawable.parent_warn_finish);
			statusMap.put("0", R.drawable.parent_warn_nofinish);
			statusMap.put("1", R.drawable.parent_warn_submit);
		} else {
			if (studentVo == null) {
				pullTimeCache = new PullTimeCache(activity,
						this.activity.getUserInfoVo().getPhone()
								+ "_parent_warn_").initDate(PULL_DATE);
			} else {
				pullTimeCache = new PullTimeCache(activity,
						this.activity.getUserInfoVo().getPhone()
								+ "_parent_warn_"+studentVo.getClsId()+"_").initDate(PULL_DATE);
			}
			statusMap.put("2", R.drawable.parent_warn_finish);
			statusMap.put("0", R.drawable.parent_warn_nofinish);
			statusMap.put("1", R.drawable.parent_warn_nofinish);
		}
		// A stored pull time means a sync happened before, so the header shows its time at once.
		if (pullTimeCache.getTime() != null) {
			lstvw.setRefreshDateTime();
		}
		List<ParentWarnVo> parentWarnVos = getParentWarnList();
		// With no local rows there is nothing to show, so a server sync starts right away.
		if (parentWarnVos == null || parentWarnVos.isEmpty()) {
			this.onRefresh();
		} else {
			addList(parentWarnVos);
		}
	}

	private void init() {
		int width = this.activity.getResources().getDisplayMetrics().widthPixels;
		// On a 1080-pixel-wide screen this gives 270 px for the picture and 108 px for the status
		// area.
		picWidth = width / 4;
		this.statusWidth = width / 10;
		finalBitmap = FinalFactory.createFinalBitmap(this.activity);
		callback = new ArrayAjaxCallback<ParentWarnVo>(activity,
				ParentWarnVo.class, true) {
			@Override
			public void onStart() {
				super.onStart();
				activity.getWaitDialog().setMessage("正在同步数据...");
				activity.getWaitDialog().setCanceledOnTouchOutside(false);
				activity.getWaitDialog().show();
			}

			@Override
			public void onResult(List<ParentWarnVo> orderVo) {
				super.onResult(orderVo);
				if (orderVo != null) {
					// A newer result cancels any save still running, so an older batch cannot
					// replace the list after a newer one.
					if (handeDataAsyn != null) {
						handeDataAsyn.cancel(true);// 取消线程
					}
					handeDataAsyn = new HandeDataAsyn();
					handeDataAsyn.execute(orderVo);
				} else {
					// A null result ends the sync here, since no background task will run to close
					// the dialog and clear the flag.
					lstvw.stopRefresh();
					isRefresh = false;
					activity.getWaitDialog().dismiss();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				lstvw.stopRefresh();
				isRefresh = false;
				activity.getWaitDialog().dismiss();
			}
		};
	}

	@Override
	public void addList(List<ParentWarnVo> lists) {
		// Appends rather than replaces; callers that want a fresh list clear lists first.
		this.lists.addAll(lists);
		this.notifyDataSetChanged();
	}

	public void reLoad() {
		// Offset 0 reads the newest page; an empty result leaves the current rows in place.
		List<ParentWarnVo> orderVos = getParentWarnList(0);
		if (orderVos != null && !orderVos.isEmpty()) {
			lists.clear();
			addList(orderVos);
		}
	}

	@Override
	public void addObject(ParentWarnVo t) {
		// Finds a match through ParentWarnVo.equals; a known item only takes the new status, an
		// unknown one goes to the top.
		int index = lists.indexOf(t);
		if (index != -1) {
			ParentWarnVo vo = getItem(index);
			vo.setStatus(t.getStatus());
		} else {
			lists.add(0, t);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHodler hodler = null;
		// Only a new row view gets a holder, the fixed type label and the hidden total; reused
		// views keep these from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_newnotice, parent,
					false);
			hodler = new NoticeViewHodler(convertView, picWidth, statusWidth);
			hodler.type.setText("家长叮嘱");
			hodler.total.setVisibility(View.GONE);
			convertView.setTag(hodler);
		} else {
			hodler = (NoticeViewHodler) convertView.getTag();
		}
		ParentWarnVo parentWarnVo = getItem(position);
		if (TextUtils.isEmpty(parentWarnVo.getTitle())) {
			hodler.title.setVisibility(View.GONE);
		} else {
			hodler.title.setVisibility(View.VISIBLE);
			hodler.title.setText(parentWarnVo.getTitle());
		}
		hodler.type.setVisibility(View.VISIBLE);
		// Type 1 to 4 set a label; any other value keeps the text of the default label or of a
		// reused row.
		switch (parentWarnVo.getType()) {
		case 1:
			hodler.type.setText("服药");
			break;
		case 2:
			hodler.type.setText("其他");
			break;
		case 3:
			hodler.type.setText("事假");
			break;
		case 4:
			hodler.type.setText("病假");
			break;
		}
		// Unread records get the unread background; any other chargedStatus gets the orange-yellow
		// color.
		if ("UNREAD".equals(parentWarnVo.getChargedStatus())) {
			hodler.rltvlyt_status
					.setBackgroundResource(R.drawable.notice_unread);
		} else {
			hodler.rltvlyt_status.setBackgroundColor(activity.getResources().getColor(
					R.color.oranger_yellow));
		}
		hodler.des.setText(parentWarnVo.getContent());
		hodler.titleTime.setText(parentWarnVo.getCreTime());
		// The status is formatted to text to match the map keys, so status 1 looks up "1".
		hodler.status.setImageResource(statusMap.get(String.format("%s",
				parentWarnVo.getStatus())));
		if (TextUtils.isEmpty(parentWarnVo.getHeadPic())) {
			hodler.image.setImageResource(R.drawable.default_avatar);
		} else {
			finalBitmap.display(hodler.image, parentWarnVo.getHeadPic());
		}
		return convertView;
	}

	@Override
	public void onRefresh() {
		// Drops a pending load-more so it cannot append a page after the list is rebuilt by this
		// sync.
		handler.removeCallbacks(loadMoreRunnable);
		if (!isRefresh) {
			isRefresh = true;
			long updateTime = pullTimeCache.getUpdateDate();
			// Allows one server pull per minute: if the last save was 30 seconds ago the user gets
			// a toast and the header stops.
			if (System.currentTimeMillis() - updateTime > DateUtils.MINUTE_IN_MILLIS) {
				if (api == null)
					api = new BusinessApi();
				// A null class id is passed when no student is given, leaving the request
				// unfiltered by class.
				String clsId = null;
				if (studentVo != null) {
					clsId = studentVo.getClsId();
				}
				api.getChangedHis(activity.getUserInfoVo().getUid(), clsId,
						pullTimeCache.getStartDate(),
						pullTimeCache.getEndDate(), 0, 1000, callback);
			} else {
				activity.showToast("太频繁同步数据，一分钟后重试！");
				lstvw.stopRefresh();
				isRefresh = false;
			}
		}
	}

	/**
	 * Next-page read: the offset is the number of rows shown, so with 40 rows the query uses limit
	 * 40,20.
	 */
	private List<ParentWarnVo> getParentWarnList() {
		return getParentWarnList(-1);
	}

	/**
	 * A negative num means use getCount() as the offset; zero or more is used as given, and the
	 * filter follows the same user-type rules as the constructor.
	 */
	private List<ParentWarnVo> getParentWarnList(int num) {
		String sql = null;
		String type = this.activity.getUserInfoVo().getType();
		if ("1".equals(type)) {
			if (num < 0)
				sql = String
						.format("select * from tb_parent_warn where classId=%s order by creTime desc limit %d,%d",
								sqlLiteral(this.studentVo.getClsId()), getCount(), NUM);
			else
				sql = String
						.format("select * from tb_parent_warn where classId=%s order by creTime desc limit %d,%d",
								sqlLiteral(this.studentVo.getClsId()), num, NUM);
		} else if ("2".equals(type)) {
			if (num < 0)
				sql = String
						.format("select * from tb_parent_warn where studentId=%s order by creTime desc limit %d,%d",
								sqlLiteral(this.studentVo.getSid()), getCount(), NUM);
			else
				sql = String
						.format("select * from tb_parent_warn where studentId=%s order by creTime desc limit %d,%d",
								sqlLiteral(this.studentVo.getSid()), num, NUM);
		} else {
			if (this.studentVo == null) {
				if (num < 0)
					sql = String
							.format("select * from tb_parent_warn order by creTime desc limit %d,%d",
									getCount(), NUM);
				else
					sql = String
							.format("select * from tb_parent_warn order by creTime desc limit %d,%d",
									num, NUM);
			} else {
				if (num < 0)
					sql = String
							.format("select * from tb_parent_warn where classId=%s order by creTime desc limit %d,%d",
									sqlLiteral(this.studentVo.getClsId()), getCount(), NUM);
				else
					sql = String
							.format("select * from tb_parent_warn where classId=%s order by creTime desc limit %d,%d",
									sqlLiteral(this.studentVo.getClsId()), num, NUM);
			}
		}
		List<ParentWarnVo> parentWarnVos = finalDb.findAllBySql(
				ParentWarnVo.class, sql);
		// A page shorter than 20 rows means no older records, so the footer says so; a full page
		// restores the normal footer. The UI thread is used because this also runs in
		// doInBackground.
		if (parentWarnVos != null && parentWarnVos.size() < 20) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lstvw.setFooterNoHis();
				}
			});
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lstvw.setFooterText(null);
				}
			});
		}
		return parentWarnVos;
	}

	/**
	 * Quotes and escapes a value as an SQL string literal.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Keeps an all-digit value bare and quotes anything else, so "123" becomes 123 and "ab"
	 * becomes 'ab'.
	 */
	private static String sqlNumberOrLiteral(Object value) {
		String s = String.valueOf(value);
		return s.matches("-?\\d+") ? s : DatabaseUtils.sqlEscapeString(s);
	}

	/**
	 * Writes a server batch into the local table off the UI thread, then hands page one back for
	 * display.
	 */
	private class HandeDataAsyn extends
			AsyncTask<List<ParentWarnVo>, Integer, List<ParentWarnVo>> {
		@Override
		protected List<ParentWarnVo> doInBackground(
				List<ParentWarnVo>... params) {
			String sql;
			List<ParentWarnVo> parentWarnVos = params[0];
			for (ParentWarnVo vo : parentWarnVos) {
				int num = 0;
				// Removes dashes from creTime so it parses with the yyyyMMdd HH:mm pattern.
				vo.setTime(FormatUtil.getDate("yyyyMMdd HH:mm", vo.getCreTime()
						.replace("-", "")));
				StringBuilder titleBuilder = new StringBuilder();
				titleBuilder.append(vo.getStuName()).append("家长的叮嘱");
				vo.setTitle(titleBuilder.toString());
				try {
					// Matches chargedId both as quoted text and in bare number form, so rows
					// stored with either type are counted.
					sql = String
							.format("select count(*) num from tb_parent_warn where chargedId in (%s,%s)",
									sqlLiteral(vo.getChargedId()),
									sqlNumberOrLiteral(vo.getChargedId()));
					DbModel model = finalDb.findDbModelBySQL(sql);
					if (model != null) {
						num = model.getInt("num");
					}
				} finally {
					// Duplicates are deleted and the record saved once; no row means insert; one
					// row only gets its status updated. If the count row is missing, num stays 0
					// and the record is inserted.
					if (num > 1) {
						sql = String
								.format("delete from tb_parent_warn where chargedId in (%s,%s)",
										sqlLiteral(vo.getChargedId()),
										sqlNumberOrLiteral(vo.getChargedId()));
						finalDb.execSql(sql);
						finalDb.save(vo);
					} else {
						if (num == 0) {
							finalDb.save(vo);
						} else if (num == 1) {
							sql = String
									.format("UPDATE tb_parent_warn SET status=%s "
											+ " WHERE chargedId in (%s,%s)",
											sqlLiteral(vo.getStatus()),
											sqlLiteral(vo.getChargedId()),
											sqlNumberOrLiteral(vo.getChargedId()));
							finalDb.execSql(sql);
						}
					}
				}
			}
			// Reads the newest first page; onPostExecute replaces the shown list with it.
			return getParentWarnList(0);
		}

		@Override
		protected void onPostExecute(List<ParentWarnVo> result) {
			// Replaces the list and stores the pull time only after the database writes are done,
			// so the next one-minute check starts from here.
			lists.clear();
			addList(result);
			pullTimeCache.saveTime();
			activity.getWaitDialog().setMessage("同步结束!");
			lstvw.stopRefresh();
			lstvw.setRefreshDateTime();
			isRefresh = false;
			activity.getWaitDialog().dismiss();
		}
	}

	@Override
	public void onLoadMore() {
		// Waits two seconds before reading the next local page; onRefresh can cancel it before it
		// runs.
		handler.postDelayed(loadMoreRunnable, 2000);
	}

	private Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			ParentWarnVoAdapter.this.lstvw.stopLoadMore();
			// Reads the page after the rows now shown; a null result only switches the footer to
			// its no-history text.
			List<ParentWarnVo> parentWarnVos = getParentWarnList();
			if (parentWarnVos != null) {
				ParentWarnVoAdapter.this.addList(parentWarnVos);
			} else {
				ParentWarnVoAdapter.this.lstvw.setFooterNoHis();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of adapter indexes, so one is subtracted before reading the
		// item.
		ParentWarnVo parentWarnVo = getItem(position - 1);
		ParentWarnDetailActivity.go(activity, parentWarnVo, position - 1);
		String sql;
		// Marks the record read both in memory and in the table, then recounts for the title
		// badge.
		parentWarnVo.setChargedStatus("READ");
		sql = String
				.format("update tb_parent_warn set chargedStatus='%s' where chargedId=%s",
						"READ", sqlLiteral(parentWarnVo.getChargedId()));
		finalDb.execSql(sql);
		activity.setTitileNum(PromptUtil.parentWarnStub(finalDb, 0, studentVo));
	}

	private int selPos = -1;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Kept in a field because the shared dialog listener reads it later to find the item.
		selPos = position - 1;
		ParentWarnVo parentWarnVo = getItem(position - 1);
		// The dialog is built once and reused; only its message changes per item.
		if (longPressDialog == null) {
			longPressDialog = new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setPositiveButton("确定", listener)
					.setNegativeButton("取消", listener).create();
		}
		longPressDialog.setMessage("确认删除\"" + parentWarnVo.getTitle() + "\"");
		longPressDialog.show();
		return true;
	}

	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Fetches the item before checking the button, then resets selPos whichever button was
			// pressed.
			ParentWarnVo parentWarnVo = getItem(selPos);
			if (which == DialogInterface.BUTTON_POSITIVE)
				ParentWarnVoAdapter.this.removeObject(parentWarnVo);
			selPos = -1;
		}
	};


	/**
	 * Reloads page one when the newest chargedId in the table differs from the first shown item.
	 */
	public void isUpdateDB() {
		String chargedId = this.finalDb
				.findDbModelBySQL(
						"select chargedId from tb_parent_warn "
								+ "order by creTime desc").getString("chargedId");
		ParentWarnVo vo = getItem(0);
		if (!chargedId.equals(vo.getChargedId())) {
			reLoad();
		}
	}
}
