/*
 * Lists the user's historical notices within a chosen date range, in a pull-to-refresh list with a
 * date-picker header. baseInit wires the adapter, adds the header with start date, end date and
 * confirm controls, and starts both dates at the same value. Confirm and pull-down call the
 * adapter's onRefresh, which clears the rows and requests the first page. Pull-up requests the
 * next page, using the current row count as the offset. The isRefresh and isLoadMore flags keep
 * the two kinds of request from overlapping, and the shared callback clears them and stops the
 * list animations. Tapping a row opens the notice contents in a web view.
 */
package com.renlario.im.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ArrayAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.control.CustomDatePickerDialog;
import com.renlario.im.app.ui.common.FormatUtil;
import com.torvalio.common.ToastUtil;
import com.renlario.im.service.NewNoticeVoUtil;
import com.renlario.im.vo.NoticeViewHodler;
import com.renlario.im.vo.NoticeWhoSend;
import com.renlario.im.vo.UserInfoVo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHisNoticeActivity extends BaseActivity implements
		View.OnClickListener {
	
	@ViewInject(id = R.id.lstvw_notice)
	private XListView lstvw_notice;
	
	private WhoSendAdapter adapter_notice;
	
	private CustomDatePickerDialog datePickerDialog;
	
	private TextView start_date, end_date;;
	private Button btn_confirm;
	private View headView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticewhosend);
		baseInit();
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();
		setTitleContent("历史通知");
		this.setBtnBack();
		// The adapter constructor also registers the list's refresh, load-more and item-click
		// listeners, so it is built before the header is added.
		adapter_notice = new WhoSendAdapter(this, lstvw_notice);
		lstvw_notice.setAdapter(adapter_notice);
		
		headView = LayoutInflater.from(this).inflate(R.layout.timerpickerheadlayout, null);
		
		lstvw_notice.addHeaderView(headView);
		
		datePickerDialog = new CustomDatePickerDialog(this);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		start_date = (TextView) findViewById(R.id.start_date);
		end_date = (TextView) findViewById(R.id.end_date);
		start_date.setOnClickListener(this);
		end_date.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		// showdate fills start_date first, and end_date is copied from it afterwards, so the
		// initial range covers a single day.
		datePickerDialog.showdate(start_date, false);
		datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// When the picker closes and the start is later than the end, the end is moved up
				// to the start so the range is never inverted.
				long start = FormatUtil.getDate("yyyy/MM/dd",
						start_date.getText().toString());
				long end = FormatUtil.getDate("yyyy/MM/dd", end_date.getText().toString());
				if (start > end) {
					end_date.setText(start_date.getText());
				}
			}
		});
		end_date.setText(start_date.getText().toString());
	}
	
	/**
	 * Entry point that starts this screen from any BaseActivity.
	 */
	public static void go (BaseActivity activity) {
		Intent intent = new Intent(activity, MyHisNoticeActivity.class);
		activity.startActivity(intent);
	}

    /**
	 * 历史通知列表
	 */
	private class WhoSendAdapter extends ObjectBaseAdapter<NoticeWhoSend> implements XListView.IXListViewListener,
			AdapterView.OnItemClickListener {
		private XListView lstvw;
		
		private int picWidth;
		
		private int statusWidth;
		
		private LayoutInflater inflater;
		
		private UserInfoVo userInfoVo;
		
		/**
		 * Set while a refresh request is in flight; load-more is refused while it is true, and the
		 * callback clears it.
		 */
		private boolean isRefresh;
		
		private boolean isLoadMore;
		
		private BaseActivity activity;
		
		private ArrayAjaxCallback<NoticeWhoSend> callback;
		
		private FinalBitmap finalBitmap;
		private BusinessApi businessApi;
		/**
		 * Timestamp in yyyyMMddHHmmss format, taken at each refresh and reformatted into the
		 * list's refresh-time label when results arrive.
		 */
		private String endDate;
		
		/**
		 * Page size. A page shorter than this marks the end of the history.
		 */
		private static final int PAGECOUNT = 10;
		
		public WhoSendAdapter(BaseActivity context, XListView lstvw) {
			this.lstvw = lstvw;
			// Cell sizes derive from the screen width: on a 1080 px wide screen the picture is 270
			// px and the status icon 108 px.
			picWidth = context.getResources().getDisplayMetrics().widthPixels / 4;
			statusWidth = context.getResources().getDisplayMetrics().widthPixels / 10;
			inflater = LayoutInflater.from(context);
			userInfoVo = context.getUserInfoVo();
			activity = context;
			callback = new ArrayAjaxCallback<NoticeWhoSend>(context, NoticeWhoSend.class, true) {
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					getWaitDialog().dismiss();
					if (isRefresh) {
						lstvw.stopRefresh();
						isRefresh = false;
					}
					
					if (isLoadMore) {
						lstvw.stopLoadMore();
						isLoadMore = false;
					}
				}
				
				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("正在获取数据");
					getWaitDialog().setCancelable(false);
					getWaitDialog().show();
				}
				
				@Override
				public void onResult(List<NoticeWhoSend> t) {
					super.onResult(t);
					if (t != null && !t.isEmpty()) {
						for (NoticeWhoSend n : t) {
							// creTime holds a JSON object whose "time" field is converted to a
							// yyyy-MM-dd HH:mm:ss string and stored with setTime for display.
							if (!TextUtils.isEmpty(n.getCreTime())) {
								try {
									n.setTime(FormatUtil.longToDate(NewNoticeVoUtil.getString(
											new JSONObject(n.getCreTime()),"time"),
											"yyyy-MM-dd HH:mm:ss"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						addList(t);
						lstvw.setRefreshTime(FormatUtil.getDate("yyyyMMddHHmmss", "yyyy/MM/dd HH:mm:ss", endDate));
						// A page with fewer than 10 rows, or an empty or null page, switches the
						// footer to its no-more-history state, which makes onLoadMore return
						// early.
						if (t.size() < PAGECOUNT) {
							lstvw.setFooterNoHis();
						} else {
							lstvw.setFooterText(null);
						}
					} else {
						lstvw.setFooterNoHis();
					}
					getWaitDialog().dismiss();
					// Success and failure both clear the in-flight flag and stop the matching list
					// animation, which re-enables the other action.
					if (isRefresh) {
						lstvw.stopRefresh();
						isRefresh = false;
					}
					
					if (isLoadMore) {
						lstvw.stopLoadMore();
						isLoadMore = false;
					}
				}
			};
			lstvw.setPullLoadEnable(true);
			lstvw.setPullRefreshEnable(true);
			lstvw.setXListViewListener(this);
			lstvw.setOnItemClickListener(this);
			finalBitmap = FinalFactory.createFinalBitmap(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoticeViewHodler viewHolder;
			if (convertView != null) {
				viewHolder = (NoticeViewHodler) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.adapter_newnotice, parent, false);
				viewHolder = new NoticeViewHodler(convertView, picWidth, statusWidth);
				convertView.setTag(viewHolder);
			}
			NoticeWhoSend noticeWhoSend = getItem(position);
			viewHolder.title.setText(noticeWhoSend.getTopic());
			viewHolder.titleTime.setText(noticeWhoSend.getTime());
			viewHolder.des.setText(noticeWhoSend.getTopic());
			// An infoType of 0 is labelled as an announcement; every other value is labelled as
			// teaching content.
			if (noticeWhoSend.getInfoType() == 0) {
				viewHolder.type.setText("公告通知");
			} else {
				viewHolder.type.setText("教学内容");
			}
			if (noticeWhoSend.getIsNeedReback() == 1) {
				viewHolder.status.setVisibility(View.VISIBLE);
				// The read icon is used only when loginName is non-empty and is not the literal
				// text "null".
				if (!TextUtils.isEmpty(noticeWhoSend.getLoginName())
						&& !"null".equals(noticeWhoSend.getLoginName())) {
					viewHolder.status.setImageResource(R.drawable.notice_status_read);
				} else {
					viewHolder.status.setImageResource(R.drawable.notice_status_unread);
				}
				viewHolder.total.setVisibility(View.VISIBLE);
			} else {
				viewHolder.status.setVisibility(View.INVISIBLE);
			}
			viewHolder.total.setVisibility(View.GONE);
			String imgUrl = noticeWhoSend.getCoverurl();
			// Only URLs starting with "http:" are loaded through FinalBitmap; empty or other URLs,
			// including "https:", get the default cover.
			if (TextUtils.isEmpty(imgUrl) || !imgUrl.startsWith("http:")) {
				viewHolder.image.setImageResource(R.drawable.noticedefaultcover);
			} else {
				finalBitmap.display(viewHolder.image, imgUrl);
			}
			return convertView;
		}
		
		@Override
		public void addList(List<NoticeWhoSend> lists) {
			// Only reached from the callback with a non-empty list, so no null check is made here.
			this.lists.addAll(lists);
			notifyDataSetChanged();
		}
		
		@Override
		public void onRefresh() {
			String refreshTime = lstvw.getRefreshTime();
			long lastTime = 0;
			if (TextUtils.isEmpty(refreshTime)) {
				lastTime = 0;
			} else {
				lastTime = FormatUtil.getDate("yyyy-MM-dd HH:mm:ss", refreshTime);
			}
			long time = System.currentTimeMillis() - lastTime;
			// 正在加载下一页时不刷新
			if (isLoadMore) {
				ToastUtil.showLongTime(activity, "正在加载下一页，请稍候刷新！");
				return;
			}
			endDate = FormatUtil.getDate("yyyyMMddHHmmss");
			isRefresh = true;
			// Clearing before the request makes getCount() zero, so the refresh asks for the first
			// page.
			removeAll();
			getNoticeDate();
		}
		
		@Override
		public void onLoadMore() {
			// Once the footer is in the no-more-history state, pulling up does nothing.
			if (lstvw.isNoMoreData()) {
				return;
			}
			
			if (isRefresh) {
				ToastUtil.showLongTime(activity, "正在刷新，请稍候加载下一页！");
				return;
			}
			isLoadMore = true;
			getNoticeDate();
		}
		
		@Override
		public void removeAll() {
			lists.clear();
			notifyDataSetChanged();
		}
		
		private void getNoticeDate() {
			if (businessApi == null) {
				businessApi = new BusinessApi();
			}
			// Dates are sent without slashes and padded to the whole day, so yyyy/MM/dd becomes
			// yyyyMMdd000000 for the start and yyyyMMdd235959 for the end. The offset is the rows
			// already loaded: after two full pages it is 20.
			businessApi.getNoticeHis(userInfoVo.getUid(), null, null, "0,1", userInfoVo.getType(), 
					start_date.getText().toString().replace("/", "") + "000000",
					end_date.getText().toString().replace("/", "") + "235959",
					getCount(), PAGECOUNT, callback);
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Two is subtracted from the list position to reach the adapter index. Positions below
			// that are header rows, such as the date-picker head view, and are ignored.
			if (position - 2 < 0) {
				return;
			}
			NoticeWhoSend n = getItem(position - 2);
			if (n.getInfoType() == 0) {
                WebViewActivity.goWebView(activity, n.getContents(), "公告通知",null,1);
			} else {
                WebViewActivity.goWebView(activity, n.getContents(), "教学内容",null,1);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_date:
			datePickerDialog.show(start_date, end_date.getText().toString(),false);
			break;
		case R.id.end_date:
			datePickerDialog.show(end_date, start_date.getText().toString(), true);
			break;
		case R.id.btn_confirm:
			// Confirm reuses the pull-down refresh path, so a load-more still in progress blocks
			// it in the same way.
			adapter_notice.onRefresh();
			break;
		default:
			break;
		}
	}
	
	
}
