/*
 * Shows the signed-in user's charge records in a list, fetched from the server and drawn by an
 * inner adapter. With no "code" extra it lists all charges, deletes stored push charge records and
 * builds a dropdown filter whose items depend on the user type. With a "code" extra it loads one
 * unpaged list for that code and student id. onRefresh, onLoadMore and the menu each call one of
 * three fetch methods, which share isReving to block overlapping requests; the two paged fetches
 * also use requestId to drop stale responses, and they take their offset from the adapter's
 * current row count.
 */
package com.renlario.im.ui.me.charge;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.DropDownMenu;
import com.torvalio.widget.XListView;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.op.vo.PushChargeVo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.charge.ChargeParentDetailVo;
import com.renlario.im.vo.me.charge.ChargeVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay)
public class ChargeActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewInject(R.id.lstvw_pay)
	private XListView lstvw_pay;
	private MyAdapter adapter;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	/**
	 * True while a list request is in flight, so refresh and load-more calls made meanwhile are
	 * ignored. Cleared when the request ends and when there is no network.
	 */
	private boolean isReving = false;
	/**
	 * Number of the latest paged list request; responses to earlier ones are dropped.
	 */
	private int requestId;
	private PaintApi api;
	/**
	 * Created only in initDropDownMenu, which runs only when code is empty.
	 */
	private DropDownMenu mMenu;
	@ViewInject(R.id.title_layout)
	private RelativeLayout mTitleLayout;
	/**
	 * Dropdown labels; a label's index is the value stored in type when it is picked.
	 */
	private List<String> mItems = new ArrayList<String>();
	/**
	 * Selected dropdown position, where 0 means no status filter. It is sent as is for type "2"
	 * users and as position minus one for other users.
	 */
	private int type;
	/**
	 * Rows asked for per page; a page shorter than this turns load-more off.
	 */
	private int pageSize = 10;
	/**
	 * Both request codes end this screen on return: the parent detail only on RESULT_OK, the
	 * single detail on any result.
	 */
	public static final int REQUEST_PARENT_DETAIL = 11;
	public static final int REQUEST_SINGLE_DETAIL = 12;
	/**
	 * Empty or null selects the full list with the filter menu; any other value selects the detail
	 * list for this code and stuId.
	 */
	private String code;
	private String stuId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit();
		initData();
		addListener();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		// The title reflects the mode chosen by the "code" extra.
		if (TextUtils.isEmpty(code)) {
			setTitleContent("全部");
		} else {
			setTitleContent("套餐列表");
		}
		setBtnBack();
	}

	

	@Override
	protected void titleBtnSelect() {
		showDropDownMenu();
	}

	@Override
	protected void titleOnClick() {
		// In detail mode no menu is built, so a tap on the title does nothing.
		if (TextUtils.isEmpty(code)) {
			showDropDownMenu();
		}
	}

	private void showDropDownMenu() {
		mMenu.showAsDropDown(mTitleLayout);
	}

	public void initData() {
		api = new PaintApi();
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		code = getIntent().getStringExtra("code");
		stuId = getIntent().getStringExtra("stuId");
		lstvw_pay.setXListViewListener(this);
		lstvw_pay.setPullLoadEnable(true);
		lstvw_pay.setPullRefreshEnable(true);
		adapter = new MyAdapter();
		lstvw_pay.setAdapter(adapter);
		// The adapter is attached before this call, so rows from the first fetch have somewhere to
		// go.
		lstvw_pay.startLoadMore();
		// List mode only: clears stored push charge records and cancels notification 8. A failure
		// in either step is caught, so the menu is still built.
		if (TextUtils.isEmpty(code)) {
			DbManager db=getDB();
			try {
				db.delete(PushChargeVo.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			try {
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(8);
			} catch (Exception e) {
			}
			initDropDownMenu();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The single detail was opened because the result had one row, so returning from it closes
		// this screen whatever the result.
		if (requestCode == REQUEST_PARENT_DETAIL && resultCode == RESULT_OK) {
			finish();
		} else if (requestCode == REQUEST_SINGLE_DETAIL) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRefresh() {
		// Ignored while a request is in flight.
		if (!isReving) {
			lstvw_pay.setRefreshDateTime();
			// Clearing the adapter makes the next fetch start at offset 0, because the offset is
			// the adapter's count. Load-more is turned back on in case a short page turned it off.
			adapter.removeAll();
			lstvw_pay.setPullLoadEnable(true);
			if (TextUtils.isEmpty(code)) {
				if (userInfoVo.getType().equals("2")) {
					getPayList();
				} else {
					getOtherPayList();
				}
			} else {
				getChargeDetailList();
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Appends the next page, starting after the rows already shown.
		if (!isReving) {
			if (TextUtils.isEmpty(code)) {
				if (userInfoVo.getType().equals("2")) {
					getPayList();
				} else {
					getOtherPayList();
				}
			} else {
				getChargeDetailList();
			}
		}
	}

	private void stopLoad() {
		lstvw_pay.stopLoadMore();
		lstvw_pay.stopRefresh();
	}
	
	private void initDropDownMenu() {
		// Type "2" users filter by charge status; other users filter by doing status.
		if (userInfoVo.getType().equals("2")) {
			mItems.add("全部");
			mItems.add("待缴费");
			mItems.add("已缴费");
		} else {
			mItems.add("全部");
			mItems.add("未开始");
			mItems.add("进行中");
			mItems.add("已结束");
		}
		mMenu = new DropDownMenu(this, mItems, getBtnTitleSelect());
		mMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Does not check isReving; any request still in flight is superseded through
				// requestId, and the cleared list makes this fetch start at 0.
				type = position;
				setTitleContent(mItems.get(position));
				adapter.removeAll();
				lstvw_pay.setPullLoadEnable(true);
				if (userInfoVo.getType().equals("2")) {
					getPayList();
				} else {
					getOtherPayList();
				}
			}
		});
	}

	public void getPayList() {
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
			return;
		}
		String doingstatus = "";
		// For example, picking "已缴费" (position 2) sends "2", and "全部" sends an empty status.
		if (type == 0) {
			doingstatus = "";
		} else {
			doingstatus = type + "";
		}
		isReving = true;
		// With 20 rows shown, the request asks for start "20" and size "10".
		int startpos = adapter.getCount();
		// The counter is raised before sending, so a callback from an earlier request sees a
		// different id and returns without touching the list, the spinners or isReving.
		final int reqId = ++requestId;
		api.getChargeList(this, userInfoVo.getUserId(), doingstatus, "", startpos + "", pageSize + "", new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (reqId != requestId) {
					return;
				}
				stopLoad();
				isReving = false;
				if (ErrorCode.isError(ChargeActivity.this, t)) {
					return;
				}
				try {
					String data = ErrorCode.getObjectData(t);
					// Empty data or "[]" means there are no more pages.
					if (TextUtils.isEmpty(data) || data.equals("[]")) {
						lstvw_pay.setPullLoadEnable(false);
					} else {
						List<ChargeVo> list = JSON.parseArray(data, ChargeVo.class);
						// For example, 7 rows for a page of 10 marks this as the last page.
						if (list.size() < pageSize) {
							lstvw_pay.setPullLoadEnable(false);
						}
						adapter.addList(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (reqId != requestId) {
					return;
				}
				stopLoad();
				isReving = false;
				showToast("服务器繁忙,请稍候再试!");
			}
		});
	}
	
	public void getOtherPayList() {
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
			return;
		}
		String doingstatus = "";
		if (type == 0) {
			doingstatus = "";
		} else {
			// Shifts positions to the doing-status codes used in bindView, so "已结束" at position 3
			// sends "2".
			doingstatus = (type - 1) + "";
		}
		isReving = true;
		int startpos = adapter.getCount();
		final int reqId = ++requestId;
		api.getOtherChargeList(this, userInfoVo.getUserId(), doingstatus, startpos + "", pageSize + "",new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (reqId != requestId) {
					return;
				}
				stopLoad();
				isReving = false;
				if (ErrorCode.isError(ChargeActivity.this, t)) {
					return;
				}
				try {
					String data = ErrorCode.getObjectData(t);
					if (TextUtils.isEmpty(data) || data.equals("[]")) {
						lstvw_pay.setPullLoadEnable(false);
					} else {
						List<ChargeVo> list = JSON.parseArray(data, ChargeVo.class);
						if (list.size() < pageSize) {
							lstvw_pay.setPullLoadEnable(false);
						}
						adapter.addList(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (reqId != requestId) {
					return;
				}
				stopLoad();
				isReving = false;
				showToast("服务器繁忙,请稍候再试!");
			}
		});
	}

	/**
	 * A single unpaged request with no offset and no requestId check; any success turns load-more
	 * off.
	 */
	public void getChargeDetailList() {
		if(!checkNetWork()){
			stopLoad();
			isReving=false;
			return;
		}
		isReving=true;
		api.getChargeDetailList(this, userInfoVo.getUserId(),stuId,code, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				stopLoad();
				isReving=false;
				lstvw_pay.setPullLoadEnable(false);
				if(ErrorCode.isError(ChargeActivity.this, t)){
					return;
				}
				String data = ErrorCode.getObjectData(t);
				// An empty result shows a dialog that cannot be cancelled, with the server's
				// description or a default text; confirming closes the screen.
				if(TextUtils.isEmpty(data)||data.equals("[]")){
					String msg=ErrorCode.getObjectDesc(t);
					if(TextUtils.isEmpty(msg)){
						msg="该学校暂未开通任何套餐服务";
					}
					new AlertDialog.Builder(ChargeActivity.this, 5).setMessage(msg).setCancelable(false).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
				}else{
					List<ChargeVo> lists = JSON.parseArray(data, ChargeVo.class);
					// When exactly one charge comes back its detail opens at once. isCharge is
					// true only when both doing status and charge status are "1", and the row is
					// still added to the list behind the detail.
					if (lists.size() == 1) {
						ChargeParentDetailVo detail = lists.get(0).getDetail();
						boolean isCharge = false;
						if (detail.getDoingStatus().equals("1") && detail.getChargeStatus().equals("1")) {
							isCharge = true;
						}
						startActivityForResult(ChargeDetailActivity.getStartIntent(getActivity(), false, null, detail, isCharge), REQUEST_SINGLE_DETAIL);
					}
					adapter.addList(lists);
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				stopLoad();
				isReving=false;
				// Shows the failure message passed in, not the generic text used by the paged
				// fetches.
				showToast(strMsg);
			}
		});
	}

	public void addListener() {
		
	}

	/**
	 * Holds a row's child views and is stored as the row view's tag, so recycled rows skip the
	 * view lookups.
	 */
	static class ViewHolder {
		private RelativeLayout item_layout;
		private TextView txtvw_pay_title;
		private TextView imgvw_status;
		private TextView txtvw_pay_desc;
		private TextView txtvw_pay_time;
		private TextView txtvw_pay_detail;
		private TextView piechart;

		public static ViewHolder getInstance(View v) {
			ViewHolder holder = new ViewHolder();
			holder.item_layout = (RelativeLayout) v.findViewById(R.id.item_layout);
			holder.txtvw_pay_title = (TextView) v.findViewById(R.id.txtvw_pay_title);
			holder.imgvw_status = (TextView) v.findViewById(R.id.imgvw_status);
			holder.txtvw_pay_desc = (TextView) v.findViewById(R.id.txtvw_pay_desc);
			holder.txtvw_pay_time = (TextView) v.findViewById(R.id.txtvw_pay_time);
			holder.txtvw_pay_detail = (TextView) v.findViewById(R.id.txtvw_pay_detail);
			holder.piechart = (TextView) v.findViewById(R.id.piechart);
			return holder;
		}
	}

	class MyAdapter extends ObjectBaseAdapter<ChargeVo> {

		@Override
		public ChargeVo getItem(int position) {
			return (ChargeVo) super.getItem(position);
		}

		/**
		 * A null list is ignored; rows are appended at the end and the list is redrawn.
		 */
		@Override
		public void addList(List<ChargeVo> lists) {
			if (lists == null)
				return;
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<ChargeVo> lists, int position) {
			if (lists == null)
				return;
			getLists().addAll(position, lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(ChargeVo t) {
			// Uses the same lists field that getLists returns.
			lists.add(t);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(ChargeVo t, int position) {
			lists.add(position, t);
			notifyDataSetChanged();
		}

		@Override
		public List<ChargeVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = null;
			// A recycled row reuses the holder from its tag; a new row is inflated and gets a new
			// holder set as its tag.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = LayoutInflater.from(getBaseContext()).inflate(R.layout.payment_adapter_item, null);
				holder = ViewHolder.getInstance(view);
				view.setTag(holder);
			}
			// Binding errors are printed, and the row is returned anyway.
			try {
				bindView(holder, position, view);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
			final ChargeVo vo = getItem(position);
			final String chargeId = vo.getId();
			final String chargeUrl = vo.getUrl();
			String chargeStatus = vo.getChargeStatus();  //chargestatus 1待缴费  2已缴费
			String doingStatus = vo.getDoingStatus();  // doingstatus 0未开始  1进行中 2已结束
			String title = vo.getTitle();
			String desc = vo.getObjDesc();
			String time = vo.getPubDate();
			String rate = vo.getRate();
			String doing = "";
			String charge = "";
			// Maps doing status "0", "1" and "2" to their labels; any other value leaves the label
			// empty.
			if(!TextUtils.isEmpty(doingStatus)){
				if(doingStatus.equals("0")){
					doing = "未开始";
				}else if(doingStatus.equals("1")){
					doing = "进行中";
				}else if(doingStatus.equals("2")){
					doing = "已结束";
				}
			}
			if(!TextUtils.isEmpty(chargeStatus)){
				// A pending charge gets no label once its item has ended, so charge status "1"
				// with doing status "2" shows an empty status.
				if (chargeStatus.equals("1")) {
					if (!doing.equals("已结束")) {
						charge = "待缴费";
					}
				} else if (chargeStatus.equals("2")) {
					charge = "已缴费";
				}
			}
			if (!TextUtils.isEmpty(title)) {
				viewHolder.txtvw_pay_title.setText(title);
			} else {
				viewHolder.txtvw_pay_title.setText("");
			}
			if (!TextUtils.isEmpty(desc)) {
				viewHolder.txtvw_pay_desc.setText(desc);
			} else {
				viewHolder.txtvw_pay_desc.setText("");
			}
			if (!TextUtils.isEmpty(time)) {
				viewHolder.txtvw_pay_time.setText(time);
			} else {
				viewHolder.txtvw_pay_time.setText("");
			}
			if (!TextUtils.isEmpty(doing)) {
				viewHolder.txtvw_pay_detail.setText(doing);
			} else {
				viewHolder.txtvw_pay_detail.setText("");
			}
			// Users who are not type "2" see the rate and the status view is hidden; type "2"
			// users see the charge label instead.
			if (!userInfoVo.getType().equals("2")) {
				viewHolder.piechart.setVisibility(View.VISIBLE);
				viewHolder.imgvw_status.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(rate)) {
					viewHolder.piechart.setText(rate);
				} else {
					viewHolder.piechart.setText("");
				}
			} else {
				viewHolder.piechart.setVisibility(View.GONE);
				viewHolder.imgvw_status.setVisibility(View.VISIBLE);
				viewHolder.imgvw_status.setText(charge);
			}
			
			// The listener is set again on every bind, so a recycled row opens the id and url
			// captured for its current item.
			viewHolder.item_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type "2" users open the charge detail by id and wait for a result; other
					// users open the item's url in the web view with no result.
					if (userInfoVo.getType().equals("2")) {
						startActivityForResult(ChargeDetailActivity.getStartIntent(getActivity(), false,chargeId, null,false), REQUEST_PARENT_DETAIL);
					} else {
						Intent intent = new Intent(ChargeActivity.this, TXWebView.class);
						intent.putExtra("url", chargeUrl);
						startActivity(intent);
					}
				}
			});
		}

	}
}
