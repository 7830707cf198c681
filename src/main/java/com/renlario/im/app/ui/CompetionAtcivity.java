/*
 * Lists competition entries with type 48 from the local information table. The list fills from a
 * cache first, pulls from the server on pull-to-refresh or when the cache is empty, and pages more
 * cached rows on load-more. A system-message broadcast of type 48 re-inserts the sent entry and
 * asks other screens to refresh. Back navigation marks unfinished type-48 rows finished, cancels
 * the notification and then finishes. A tap opens the entry's theme screen, and a long press
 * deletes the entry after confirmation.
 */
package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.app.api.PullCompetition;
import com.renlario.im.app.api.callback.IHttpObjectResult;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.InfomationInfoVo;
import com.renlario.im.vo.InfomationVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class CompetionAtcivity extends BaseActivity {
	private UserInfoVo userInfoVo;
	private BroadcastReceiver receiver;
	private InfomationInfoVo info;
	private FinalDb finalDb;
	/**
	 * Page size: each cache query reads at most this many rows.
	 */
	private final int COUNT = 20;
	/**
	 * Row offset of the next cache page: reset to 0 on an update query and advanced by the number
	 * of rows each page returns.
	 */
	private int index;
	/**
	 * Runs the receiver's work and the delayed finish; the adapter keeps a separate handler on the
	 * main looper.
	 */
	private Handler handler = new Handler();
	private String TAG = "CompetionAtcivity";
	
	@Override
	protected void initTitle() {
		setTitleContent("一起来竞赛");
		setTitleLeftBackgound(R.drawable.title_back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compete);
		userInfoVo = getUserInfoVo();
		// finalDb must be assigned before baseInit, because the adapter's delete path uses it.
		finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
		baseInit();
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();
		receiver = new MyBroadcast();
		registerReceiver();
		lstvw_competes = (XListView) findViewById(R.id.lstvw_competes);
		// The constructor wires the list listeners and loads the first data, so the list is filled
		// by the time baseInit returns.
		competeAdapter = new CompeteAdapter(this, lstvw_competes);
		lstvw_competes.setAdapter(competeAdapter);
	}

	private XListView lstvw_competes;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in baseInit.
		unregisterReceiver();
	}

	@Override
	protected void titleBtnLeft() {
		super.titleBtnLeft();
		onBackPressed();
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				"com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
		// Only the system-message action is listened for; MyBroadcast checks it again.
		registerNotExportedReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(receiver);
	}

	void removeNotify() {
		getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
	}

	@Override
	public void onBackPressed() {
		// The database update and notification cancel run at once, while finish is posted 150 ms
		// later on the handler.
		clearStub();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 150);
	}

	// Marks all unfinished competition entries as finished and clears the notification
	private void clearStub() {

		// typeId is matched both as the number 48 and as the string '48', so rows saved with
		// either form are updated.
		String sql = String.format(
				"UPDATE tb_infomation SET i_status='%s' WHERE i_status='%s' AND typeId in(%s,'%s')",
				"finish", "nofinish",
				Integer.valueOf(48), "48");
		Logger.i(TAG, sql);
		getFinalDb().execSql(sql);
		getNotificationManager().cancel(SystemNotifiy.NOTION_ID);

	}

	class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if ("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE"
					.equals(intent.getAction())) {
				// The extra is read here but used inside the posted runnable, hence the final
				// locals.
				final NotifiyVo notifiyVo = (NotifiyVo) intent
						.getSerializableExtra("extras_message");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only type 48 triggers the refresh broadcast and list update; the
						// notification is cleared for every message of this action.
						if (48 == notifiyVo
								.getType()) {
							sendBroadcast(new Intent(
									"intent.action.ACTION_REFRESH_TEACH_INFO"));
							InfomationVo vo = (InfomationVo) intent
									.getSerializableExtra("extras_message_new");
							// Concatenating with an empty string compares typeId as text, so a
							// numeric or string 48 both match.
							if ("48".equals(""
									+ vo.getTypeId())) {
								// Removing first keeps an entry equal to vo from being listed
								// twice.
								competeAdapter.removeObject(vo);
								competeAdapter.addObject(vo);
							}
						}
						removeNotify();
					}
				});
			}
		}
	}

	

	private CompeteAdapter competeAdapter;
	
	public List<InfomationVo> getInfomationCache(boolean isUpdate) {
		if (isUpdate) {
			index = 0;
		}
		// With index 20 and COUNT 20 the query ends in "limit 20,20", reading rows 21 to 40 of the
		// newest-first order.
		String sql = String
				.format("select * from tb_infomation where typeId in (%s,'%s') order by creTime desc limit %d,%d",
						Integer.valueOf(48),
						"48", index, COUNT);
		List<InfomationVo> vos = finalDb.findAllBySql(InfomationVo.class, sql);
		if (vos != null && !vos.isEmpty())
			index += vos.size();
		return vos;
	}

	void notifiyIndexUpdateNotify() {
		sendBroadcast(new Intent("intent.action.ACTION_REFRESH_TEACH_INFO"));
	}

	/**
	 * Acts as the list's adapter and as its click, long-click and refresh/load-more listener,
	 * using the inherited lists as the shown data.
	 */
	private class CompeteAdapter extends ObjectBaseAdapter<InfomationVo>
			implements AdapterView.OnItemClickListener, XListView.IXListViewListener,
			AdapterView.OnItemLongClickListener {
		private LayoutInflater mInflater;
		private XListView lstvw;
		private int pictureWidth;
		private FinalBitmap finalBitmap;

		public CompeteAdapter(BaseActivity activity, XListView xlist) {
			finalBitmap = FinalFactory.createFinalAlbumBitmap(activity);
			mInflater = LayoutInflater.from(activity);
			Resources r = activity.getResources();
			this.lstvw = xlist;
			DisplayMetrics metrics = r.getDisplayMetrics();
			int marginLeft = r
					.getDimensionPixelSize(R.dimen.imgvw_compete_time_margin_left);
			// The picture spans the screen less the margin on both sides, for example 1080 - 2 *
			// 30 = 1020 px.
			pictureWidth = metrics.widthPixels - marginLeft * 2;
			lstvw.setPullLoadEnable(true);
			lstvw.setPullRefreshEnable(true);
			lstvw.setXListViewListener(this);
			lstvw.setOnItemClickListener(this);
			lstvw.setOnItemLongClickListener(this);
			lstvw.setAdapter(this);
			isLoad = false;
			// This handler drives the 2-second load-more delay.
			handler = new Handler(activity.getMainLooper());
			pullCompetition = new PullCompetition(activity,
					"48", result);
			// Show cached entries first; fetch from the server only when the cache is empty
			List<InfomationVo> vos = pullCompetition.getInfomationCache(true);
			if (vos != null && !vos.isEmpty()) {
				lists.addAll(vos);
				notifyDataSetChanged();
			} else {
				onRefresh();
			}

		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public InfomationVo getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adapter_compete,
						parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			bindView(holder, position);
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position) {
			InfomationVo infomationVo = getItem(position);
			viewHolder.time.setText(infomationVo.getCreTime());
			viewHolder.title.setText(infomationVo.getTitle());
			String coverurl = infomationVo.getCoverurl();
			// Only URLs starting with "http:" are fetched; any other value shows the default
			// cover.
			if (!TextUtils.isEmpty(coverurl) && coverurl.startsWith("http:")) {
				finalBitmap.display(viewHolder.picture, coverurl);
				viewHolder.picture.setVisibility(View.VISIBLE);
			} else {
				viewHolder.picture
						.setImageResource(R.drawable.cookcover);
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position includes the list header
			final InfomationVo notifiyVo = getItem(position - 1);
			// The dialog is shared, so message, buttons and confirm action are set again on every
			// long press.
			getPromptDialog().addCannel();
			getPromptDialog().setMessage("是否要删除该条通知!");
			getPromptDialog().setConfirmText("删除");
			getPromptDialog().addConfirm(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The entry leaves the in-memory list before the database delete; the dialog
					// is closed whether or not the delete succeeds.
					removeObject(notifiyVo);
					try {
						finalDb.delete(notifiyVo);
						notifiyIndexUpdateNotify();
						notifyDataSetChanged();
					} catch (Exception e) {

					}
					getPromptDialog().cancel();
				}
			});
			getPromptDialog().show();
			return true;
		}

		private boolean isRefresh;

		@Override
		public void onRefresh() {
			// isRefresh blocks a second server request while one is in flight; onSuccess and
			// onFalse clear it.
			if (!isRefresh) {
				isRefresh = true;
				pullCompetition.infomationLis();
			}
		}
		
		private IHttpObjectResult result = new IHttpObjectResult() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				List<InfomationVo> infomationVos = (List<InfomationVo>) result;
				if (infomationVos != null && !infomationVos.isEmpty()) {
					// A refresh result replaces the list, and any other non-empty result is
					// appended.
					if (isRefresh) {
						lists.clear();
						// updateTime also clears isRefresh, so stopRefresh runs before the flag is
						// cleared once more below.
						updateTime();
						lstvw.stopRefresh();
					}
					lists.addAll(infomationVos);
					notifyDataSetChanged();
				} else if (isRefresh) {
					lstvw.stopRefresh();
				}
				isRefresh = false;
			}
			
			@Override
			public void onFalse() {
				if (isRefresh)
					lstvw.stopRefresh();
				isRefresh = false;
				
			}
		};
		
		private PullCompetition pullCompetition;
		
		@Override
		public void removeObject(InfomationVo t) {
			// indexOf relies on equals, so only the first matching entry is removed, and a missing
			// one is ignored.
			int pos = lists.indexOf(t);
			if (pos != -1)
				lists.remove(pos);
		}

		private void updateTime() {
			lstvw.setRefreshDateTime();
			isRefresh = false;
		}

		private boolean isLoad;
		private Handler handler;

		@Override
		public void onLoadMore() {
			if (!isLoad) {
				// After 2 seconds the next cache page is appended; an empty page turns off
				// pull-to-load so no further pages are requested.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						List<InfomationVo> vos = pullCompetition
								.getInfomationCache(false);
						if (vos != null && !vos.isEmpty()) {
							lists.addAll(vos);
							notifyDataSetChanged();
						} else {
							lstvw.setPullLoadEnable(false);
						}
						lstvw.stopLoadMore();
						isLoad = false;
					}
				}, 2000);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Opening any entry clears the pending system notification.
			getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
			Intent intent = new Intent(CompetionAtcivity.this,
					CompetitionThemeActivity.class);
			// The position is shifted by one for the list header, as in onItemLongClick.
			intent.putExtra("InfomationVo",
					getItem(position - 1));
			startActivity(intent);
		}
		private class ViewHolder {
			TextView time;
			ImageView picture;
			TextView title;

			public ViewHolder(View v) {
				time = (TextView) v.findViewById(R.id.txtvw_compete_time);
				picture = (ImageView) v.findViewById(R.id.imgvw_compete_picture);
				title = (TextView) v.findViewById(R.id.txtvw_compete_title);
				// Keep the picture at a 545:213 aspect ratio
				ViewGroup.LayoutParams params = picture.getLayoutParams();
				params.width = pictureWidth;
				// Height keeps a 545:213 ratio; for a width of 1020, 1020 / 545 * 213 = 398.6,
				// truncated to 398.
				params.height = (int) (pictureWidth * 1.0 / 545 * 213);
			}
		}
	}
}
