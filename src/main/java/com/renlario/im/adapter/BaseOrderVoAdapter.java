/*
 * Adapter for payment orders stored in the local tb_order table, shown 20 at a time with the
 * newest orderId first and orderType 9 left out. A refresh, allowed at most once a minute per user
 * and category, fetches orders from the server. HandeDataAsyn then inserts or updates each order
 * in the database in the background, reloads the first page and saves the pull time. Load-more
 * reads the next local page, using the current item count as the offset. Taps mark an order READ
 * and open its details, and a long press asks before removing it through the dialog listener, with
 * selPos linking the two steps.
 */
package com.renlario.im.adapter;

import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.app.api.ArrayAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.PayDetailActivity;
import com.renlario.im.command.PromptUtil;
import com.renlario.im.command.PullTimeCache;
import com.renlario.im.vo.OrderVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * 缴费单适配器
 * 
 *
 */
public class BaseOrderVoAdapter extends ObjectBaseAdapter<OrderVo> implements XListView.IXListViewListener, View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private BaseActivity activity;
	private LayoutInflater inflater;
	private XListView lstvw;
	/**
	 * Page size for both the server request and local queries.
	 */
	private static final int NUM = 20;
	private int width;
	/**
	 * True while a server sync is running; it guards onRefresh and is cleared on every end path.
	 */
	private boolean isRefresh = false;
	private static final int PULL_DATE = 30;
	private HandeDataAsyn handeDataAsyn;
	private static final long MINUTES = 1 * 60 * 1000;

	private ArrayAjaxCallback<OrderVo> callback;
	private AlertDialog longPressDialog;
	private FinalDb finalDb;
	private PullTimeCache pullTimeCache;
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// selPos is set by onItemLongClick just before the dialog opens, and either button
			// clears it afterwards.
			OrderVo orderVo = getItem(selPos);
			if (which == DialogInterface.BUTTON_POSITIVE) {
				removeObject(orderVo);
			}
			selPos = -1;
		}
	};

	/**
	 * @param activity
	 * @param categoryName
	 *            目录名字
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public BaseOrderVoAdapter(BaseActivity activity, XListView lstvw, String categoryName) {

		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.lstvw = lstvw;
		width = activity.getResources().getDisplayMetrics().widthPixels;

		// The callback drives the wait dialog, and each end path (data, null, failure) stops the
		// refresh animation and clears isRefresh.
		callback = new ArrayAjaxCallback<OrderVo>(activity, OrderVo.class, true) {

			@Override
			public void onStart() {

				super.onStart();
				activity.getWaitDialog().setMessage("正在同步数据...");
				activity.getWaitDialog().setCanceledOnTouchOutside(false);
				activity.getWaitDialog().show();
			}

			@Override
			public void onResult(List<OrderVo> t) {

				super.onResult(t);
				if (t != null) {
					// Cancels any earlier sync task so only the newest server list is written.
					if (handeDataAsyn != null) {
						handeDataAsyn.cancel(true);
					}
					handeDataAsyn = new HandeDataAsyn();
					handeDataAsyn.execute(t);
				} else {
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
		finalDb = activity.getFinalDb();
		// The pull-time key combines phone and category name, so each user and category throttles
		// on its own.
		pullTimeCache = new PullTimeCache(activity, activity.getUserInfoVo().getPhone() + categoryName).initDate(PULL_DATE);
		if (pullTimeCache.getTime() != null) {
			lstvw.setRefreshDateTime();
		}

		List<OrderVo> orderVos = getOrderList();
		if (orderVos != null && !orderVos.isEmpty()) {
			addList(orderVos);
		} else {
			onRefresh();
		}

	}

	@Override
	public void addList(List<OrderVo> t) {
		lists.addAll(t);
		notifyDataSetChanged();
	}

	/**
	 * 重新添加Item
	 */
	public void reLoad() {

		// Offset 0 reloads the first page; the list is cleared only when that page has rows, so an
		// empty result keeps what is shown.
		List<OrderVo> orderVos = getOrderList(0);
		if (orderVos != null && !orderVos.isEmpty()) {
			lists.clear();// 先清空
			addList(orderVos);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHodler hodler;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_pay, parent, false);
			hodler = new ViewHodler(convertView);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		OrderVo orderVo = getItem(position);
		// The title's enabled state mirrors the order's check state.
		hodler.txtvw_pay_title.setEnabled(orderVo.isCheck());

		hodler.txtvw_pay_title.setText(orderVo.getName());
		// The position is stored as the tag so onClick can find the order.
		hodler.txtvw_pay_detail.setTag(position);

		hodler.txtvw_pay_end_time.setText("结束时间：" + orderVo.getEndtime());
		hodler.stuName.setText("备注：" + orderVo.getStuName());
		// Order types 0 and 1 show the unread icon, and every other type shows the read icon.
		switch (orderVo.getOrderType()) {
		case 0:
		case 1:
			hodler.imgvw_status.setImageResource(R.drawable.notice_status_unread);
			break;
		case 9:
		default: // 其他
			hodler.imgvw_status.setImageResource(R.drawable.notice_status_read);
			break;
		}
		return convertView;
	}

	@Override
	public void onRefresh() {

		// 避免用户频繁刷新，操作后台
		if (!isRefresh) {
			// Set before the time check so a second pull during a request is ignored; the throttle
			// branch clears it again.
			isRefresh = true;
			long updateTime = pullTimeCache.getUpdateDate();
			if (System.currentTimeMillis() - updateTime > MINUTES) {
				if (api == null) {
					api = new BusinessApi();
				}
				api.getPayCostList(activity.getUserInfoVo().getUid(), 11, 1, null, null, 0, NUM, callback);
			} else {
				activity.showToast("太频繁同步数据，一分钟后重试！");
				lstvw.stopRefresh();
				isRefresh = false;
			}
		}
	}

	private BusinessApi api;

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(Object value) {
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
		return s.matches("-?\\d+(\\.\\d+)?") ? s : "'" + s.replace("'", "''") + "'";
	}

	/**
	 * 获取订单列表，默认是查询本地的
	 * 
	 * @return
	 */
	private List<OrderVo> getOrderList() {
		return getOrderList(-1);
	}

	/**
	 * 获取选中的列表项
	 * 
	 * @return
	 */
	public ArrayList<OrderVo> getCheckedList() {

		ArrayList<OrderVo> orderVos = new ArrayList<OrderVo>();
		for (OrderVo orderVo : lists) {
			if (orderVo.isCheck()) {
				orderVos.add(orderVo);
			}
		}
		return orderVos;
	}

	private List<OrderVo> getOrderList(int num) {

		String sql;
		// A negative num asks for the next page after the items already shown; for example, with
		// 45 items the query uses LIMIT 45,20.
		if (num < 0) { // 查询旧数据
			// orderType is compared as both number and text so either stored form is excluded.
			sql = String.format("select * from tb_order where orderType not in (9,'9') order by orderId desc limit %d,%d", getCount(), NUM);
		} else {
			sql = String.format("select * from tb_order where orderType not in (9,'9') order by orderId desc limit %d,%d", num, NUM);
		}
		List<OrderVo> orderVos = finalDb.findAllBySql(OrderVo.class, sql);
		// Fewer than 20 rows means no more history. The footer is updated through runOnUiThread
		// because this also runs from doInBackground.
		if (orderVos != null && orderVos.size() < NUM) {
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
		return orderVos;
	}

	@Override
	public void onLoadMore() {
		if (!lstvw.isNoMoreData()) {
			// Loading is synchronous here, so the footer animation is stopped right away.
			lstvw.stopLoadMore();
			List<OrderVo> orderVos = getOrderList();
			if (orderVos != null) {
				addList(orderVos);
				if (orderVos.size() < NUM) {
					lstvw.setFooterNoHis();
				} else {
					lstvw.setFooterText(null);
				}
			} else {
				lstvw.setFooterNoHis();
			}
		}
	}

	@Override
	public void onClick(View v) {

		Object tag = v.getTag();
		if (tag != null) {
			// The tag is the position set in getView.
			int p = (Integer) tag;
			OrderVo orderVo = getItem(p);
			switch (v.getId()) {
			case R.id.txtvw_pay_title: // 选择
				// Toggles the selection that getCheckedList collects.
				orderVo.setCheck(orderVo.isCheck() ? false : true);
				notifyDataSetChanged();
				break;
			case R.id.txtvw_pay_detail: // 查看具体缴费单
				if (!"READ".equals(orderVo.getStatus())) {
					// orderId is matched as both number and text, and the title count is then
					// recomputed from the database.
					String sql = String.format("update tb_order set status='%s' where orderId in (%s,'%s')", "READ", sqlLiteral(orderVo.getOrderId()),
							escapeSql(orderVo.getOrderId()));
					activity.getFinalDb().execSql(sql);
					activity.setTitileNum(PromptUtil.payStub(activity.getFinalDb(), 0));
				}
				PayDetailActivity.go(activity, orderVo);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Subtracts one because list view positions are one ahead of item indexes.
		OrderVo orderVo = getItem(position - 1);
		if (!"READ".equals(orderVo.getStatus())) {
			String sql = String.format("update tb_order set status='%s' where orderId in (%s,'%s')", "READ", sqlLiteral(orderVo.getOrderId()),
					escapeSql(orderVo.getOrderId()));
			activity.getFinalDb().execSql(sql);
			activity.setTitileNum(PromptUtil.payStub(activity.getFinalDb(), 0));
		}
		PayDetailActivity.go(activity, orderVo);
	}

	private int selPos = -1;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// Saved for the dialog listener, which reads it when a button is pressed.
		selPos = position - 1;
		OrderVo orderVo = getItem(position - 1);
		if (longPressDialog == null) {
			longPressDialog = new AlertDialog.Builder(activity).setTitle("提示").setPositiveButton("确定", listener).setNegativeButton("取消", listener)
					.create();
		}
		longPressDialog.setMessage("确认删除\"" + orderVo.getName() + "\"");
		longPressDialog.show();
		return true;
	}

	class ViewHodler {

		TextView txtvw_pay_title; // 标题
		TextView stuName;
		ImageView imgvw_status; // 状态
		TextView txtvw_pay_detail; // 查看具体缴费单
		TextView txtvw_pay_end_time; // 结束时间

		public ViewHodler(View v) {
			stuName = (TextView) v.findViewById(R.id.stuName);
			txtvw_pay_title = (TextView) v.findViewById(R.id.txtvw_pay_title);
			imgvw_status = (ImageView) v.findViewById(R.id.imgvw_status);
			txtvw_pay_detail = (TextView) v.findViewById(R.id.txtvw_pay_detail);
			txtvw_pay_end_time = (TextView) v.findViewById(R.id.txtvw_pay_end_time);

			ViewGroup.LayoutParams params = imgvw_status.getLayoutParams();
			// The status icon is made square at one tenth of the screen width; for example, 1080
			// px gives 108 px.
			params.width = width / 10;
			params.height = params.width;
		}

	}

	private class HandeDataAsyn extends AsyncTask<List<OrderVo>, Integer, List<OrderVo>> {

		@Override
		protected List<OrderVo> doInBackground(List<OrderVo>... params) {

			List<OrderVo> orderVo = params[0];
			Iterator<OrderVo> iterator = orderVo.iterator();
			while (iterator.hasNext()) {
				OrderVo vo = iterator.next();
				int num = 0;
				try {
					// Counts existing rows with this orderId stored as either text or number.
					String sql = String.format("select count(*) num from tb_order where orderId in ('%s',%s)", escapeSql(vo.getOrderId()),
							sqlLiteral(vo.getOrderId()));
					DbModel model = finalDb.findDbModelBySQL(sql);
					if (model != null) {
						num = model.getInt("num");
					}
				} finally {
					// Inside finally, so num stays 0 when the count query gives no model and the
					// order is saved as new; a positive count updates the row.
					if (num == 0) {
						finalDb.save(vo);
					} else if (num > 0) {
						finalDb.update(vo);
					}
				}
			}
			// Runs on the background thread and returns the first page with the synced data.
			return getOrderList(0);
		}

		@Override
		protected void onPostExecute(List<OrderVo> result) {

			super.onPostExecute(result);
			// Replaces the list with the fresh first page, then records the pull time that the
			// one-minute throttle checks.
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

	public void updateOrderStaus(OrderVo orderVo) {

		int index = -1;
		// Linear search for the first item with the same orderId; if none matches, nothing
		// changes.
		for (int i = 0; i < lists.size(); i++) {
			OrderVo order = lists.get(i);
			if (order.getOrderId().equals(orderVo.getOrderId())) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			getItem(index).setOrderType(orderVo.getOrderType());
		}
	}
}
