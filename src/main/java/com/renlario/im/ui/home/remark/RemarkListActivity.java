/*
 * Lists the teacher remarks for one student, identified by the "sid" extra, and loads them page by
 * page from the bottom of the list. InitData clears the teacher-comment notification and the
 * stored push records for that student, broadcasts a refresh action, then sets up the list and
 * starts the first load. Each load asks for pageSize items starting at the adapter's current
 * count, appends them, and turns load-more off once a page comes back short or empty. isReving
 * stops a second load from starting while one is running, and tapping a remark that has a url
 * opens it in TXWebView.
 */
package com.renlario.im.ui.home.remark;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.op.service.receiver.SystemNotify;
import com.renlario.im.op.vo.PushTeachCommentVo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.remark.TeachCommentVo;

import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 点评
 *
 */
@ContentView(R.layout.xlist_mygraybackground_layout)
public class RemarkListActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewInject(R.id.listView)
	private XListView listView;

	private boolean isReving = false;
	private MyAdapter adapter;
	/**
	 * Page length: a response with fewer than 6 items is taken as the last page.
	 */
	private int pageSize = 6;
	private UserInfoVo userInfoVo;
	private String sid; // 学生id
	private String stuName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InitData();
		baseInit();
	}

	private void InitData() {
		sid = RemarkListActivity.this.getIntent().getStringExtra("sid");
		stuName = RemarkListActivity.this.getIntent().getStringExtra(
				"stuName");

		// 通知栏的通知
		try {
			NotificationManager notification = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the teacher-comment notification on opening. Failures are only printed.
			notification.cancel(SystemNotify.TEACH_COMMENT_ID);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		
		try {
			// Removes the stored PushTeachCommentVo rows for this student; the finally block sends
			// the refresh broadcast even if the delete throws.
			getDB().delete(PushTeachCommentVo.class,
			WhereBuilder.b("studentInfoId", "=", sid));

		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			sendBroadcast(new Intent("intent.action.ACTION_REFRESH_TEACHCOMMENT"));
		}
		
		userInfoVo = getUserInfoVo();

		listView.setXListViewListener(this);
		// Only load-more is enabled, and startLoadMore below is the only load started here;
		// InitData calls no fetch directly.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.startLoadMore();
	}

	@Override
	protected void initTitle() {
		if (TextUtils.isEmpty(stuName))
			setTitleContent("点评");
		else
			setTitleContent("点评-" + stuName);
		setBtnBack();
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request is running, so the same offset is not requested twice.
		if (!isReving)
			getTeachCommentList();
	}

	/**
	 * Ends both the footer and header animations; each completion path of getTeachCommentList
	 * calls it.
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * 获取点评列表
	 */
	private void getTeachCommentList() {
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
			return;
		}

		isReving = true;

		// The offset is the number of rows already shown: after two full pages it is 12, so the
		// third request starts at item 12.
		int offset = adapter.getCount();

		new PaintApi()
				.parentGetTeachCommentListAction(this,
						userInfoVo.getUserId(), sid, pageSize + "", offset + "",
						new PanLvApi.ClientAjaxCallback() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								stopLoad();
								isReving = false;

								try {
									// Error responses leave the rows and the load-more state
									// unchanged.
									if (ErrorCode.isError(null, t)) {
										return;
									}

									String data = ErrorCode.getObjectData(t);
									if (!TextUtils.isEmpty(data)
											&& !data.equals("[]")) {
										List<TeachCommentVo> lists = JSON
												.parseArray(data,
														TeachCommentVo.class);
										// A short page ends paging: 4 items with pageSize 6 turn
										// load-more off, and those 4 are still appended.
										if (lists.size() < pageSize)
											listView.setPullLoadEnable(false);

										adapter.addList(lists);

									} else {
										// An empty payload or "[]" also ends paging.
										listView.setPullLoadEnable(false);
									}

								} catch (Exception e) {
									// A parse failure only resets the loading state, so load-more
									// stays enabled and the same offset can be requested again.
									e.printStackTrace();
									stopLoad();
									isReving = false;
								}

							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								stopLoad();
								isReving = false;
							}
						});

	}

	/**
	 * Holds the row's views so they are looked up once per inflated row.
	 */
	static class ViewHolder {
		TextView title;
		TextView content;
		TextView time;
		LinearLayout detail;

		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();

			holder.detail = (LinearLayout) view.findViewById(R.id.detail);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.time = (TextView) view.findViewById(R.id.time);

			return holder;
		}
	}

	class MyAdapter extends ObjectBaseAdapter<TeachCommentVo> {

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				view = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.teachcomment_list_item, null);
				holder = ViewHolder.getInstance(view);
			}
			view.setTag(holder);
			bindView(holder, position);
			return view;
		}

		private void bindView(ViewHolder viewHolder, int position) {
			final TeachCommentVo vo = getItem(position);

			String title = vo.getTopic();
			// Empty fields are hidden with GONE and shown again with VISIBLE, because a recycled
			// row may still carry the previous item's visibility.
			if (TextUtils.isEmpty(title)) {
				viewHolder.title.setVisibility(View.GONE);
			} else {
				viewHolder.title.setVisibility(View.VISIBLE);
				viewHolder.title.setText(title);
			}

			String time = vo.getCreateTime();
			if (TextUtils.isEmpty(time)) {
				viewHolder.time.setVisibility(View.GONE);
			} else {
				viewHolder.time.setVisibility(View.VISIBLE);
				viewHolder.time.setText(time);
			}

			String content = vo.getContents();
			if (TextUtils.isEmpty(content)) {
				viewHolder.content.setVisibility(View.GONE);
			} else {
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.content.setText(content);
			}

			viewHolder.detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = vo.getUrl();
					// Tapping a remark without a url does nothing.
					if (!TextUtils.isEmpty(url)) {
						Intent intent = new Intent(RemarkListActivity.this,
								TXWebView.class);
						intent.putExtra("title", "教师点评");
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Pull-to-refresh is disabled in InitData, so this callback stays empty.
	 */
	@Override
	public void onRefresh() {

	}
}
