/*
 * Shows one order passed in the Intent as a MyOrderDetailsVo: header fields, buttons and rows that
 * depend on the order state, and an expandable table of line items grouped by wtid, each group
 * ending in a subtotal row. onCreate computes the cell widths first, because the inner adapter and
 * its view holders read itemWidth. It then fills the views and builds orderVos in initData, then
 * wires the two buttons. The pay button builds a text summary from orderVos and starts
 * PayMessageActivity for a result, and a RESULT_OK reply closes this screen with RESULT_OK. The
 * cancel button posts a cancel request through BusinessApi and, when the reply data decodes to
 * "1", also finishes with RESULT_OK.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalio.widget.NoScrollExpandableListView;
import com.renlario.im.R;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.ui.me.order.PayMessageActivity;
import com.renlario.im.MyApplication;
import com.renlario.im.command.DensityUtil;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.MyOrderDetailsVo;
import com.renlario.im.vo.OrderDetailVo;
import com.renlario.im.vo.OrderVo;
import com.renlario.im.vo.UserInfoVo;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/** 
 * @Description:订单详情
 */
public class MyOrderDetailsActivity extends BaseActivity {	
	
	/**
	 * Request code used for PayMessageActivity; onActivityResult reacts only to this code.
	 */
	public static final int QUEST_CODE = 11;
	
	@ViewInject(id = R.id.orderName)
	private TextView orderName;//订单名称

	/**
	 * Hidden unless the order type is "2", when initData shows it together with paytypeLayout.
	 */
	@ViewInject(id = R.id.payTimeLayout)
	public LinearLayout payTimeLayout;//支付时间
	@ViewInject(id = R.id.paytypeLayout)
	public LinearLayout paytypeLayout;//支付方式
	@ViewInject(id = R.id.orderCode)
	private TextView orderCode;//订单编号
	@ViewInject(id = R.id.orderPayTime)
	private TextView orderPayTime;//支付时间
	@ViewInject(id = R.id.orderMoney)
	private TextView orderMoney;//支付金额
	@ViewInject(id = R.id.orderState)
	private TextView orderState;//订单状态
	@ViewInject(id = R.id.orderPayType)
	private TextView orderPayType;//支付方式
	@ViewInject(id = R.id.orderRemark)
	private TextView orderRemark;//备注
	@ViewInject(id = R.id.btn_pay_order)
	private Button btn_pay_order;//立即支付
	@ViewInject(id = R.id.btn_cancle_order)
	private Button btn_cancle_order;//取消订单
	
	@ViewInject(id = R.id.order_detail)
	private NoScrollExpandableListView order_detail;
	
	/**适配器*/
	private MyAdapter myAdapter;
	/**
	 * Set in initData from the "myOrderDetailsVo" extra; both click handlers and GetApplyInfo read
	 * it without a null check.
	 */
	private MyOrderDetailsVo detailsVo;
	
	//订单列表
	List<OrderVo> orderVos = new ArrayList<OrderVo>();
	/**分割线高度*/
	private int divideHeight;
	/**分配值*/
	private int width;
	/**每一个item的具体尺寸*/
	private int itemWidth;

	private MyApplication application;

	private UserInfoVo userInfoVo;

	/**
	 * Current user's id from the application's UserInfoVo; sent with the cancel request.
	 */
	private String uid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorderdetails_layout);

		// Must run before initData, which creates the adapter whose holders size their cells from
		// itemWidth.
		initAdapterWidthHeight();
		initData();
		addLisener();
		baseInit();

	}
 
	/**@Description:初始化适配器中一些item一些长度值
	 */
	private void initAdapterWidthHeight() {
		divideHeight = DensityUtil.dip2px(MyOrderDetailsActivity.this, 1);
		// Usable row width: screen width minus the left margin dimen counted on both sides and
		// minus two dividers.
		width = getResources().getDisplayMetrics().widthPixels
				- getResources().getDimensionPixelOffset(
						R.dimen.pay_detail_margin_left) * 2 - divideHeight * 2;
		// Two equal columns share the width less one divider between them; e.g. a 1080 px screen,
		// 3 px divider and 30 px margin give width = 1080 - 60 - 6 = 1014 and itemWidth = (1014 -
		// 3) / 2 = 505 after integer division.
		itemWidth = (width - divideHeight) / 2;
	}
	
	@SuppressLint("SimpleDateFormat")
	private void initData() {
		application = (MyApplication) this.getApplication();
		userInfoVo  = application.getUserInfoVo();	
		uid = userInfoVo.getUid();
		detailsVo = (MyOrderDetailsVo) this.getIntent().getSerializableExtra("myOrderDetailsVo");
		
		orderName.setText(detailsVo.getName());
		orderCode.setText(detailsVo.getOrderCode());
		orderMoney.setText(detailsVo.getAmount()+"元");
		
		// The order type decides what shows: "1" shows the pay and cancel buttons, "2" shows the
		// pay method and pay time rows, and an empty or any other value only sets the state text.
		String tempString = detailsVo.getOrderType();
		//订单类型 1代表待支付 2代表已完成
		if(TextUtils.isEmpty(tempString)){			
			orderState.setText("异常");
		}else if(tempString.equals("1")){
			orderState.setText("待付款");
			
			btn_pay_order.setVisibility(View.VISIBLE);
			btn_cancle_order.setVisibility(View.VISIBLE);
		}else if(tempString.equals("2")){
			orderState.setText("已完成");
			
			paytypeLayout.setVisibility(View.VISIBLE);
			orderPayType.setText(detailsVo.getPayMethod());
			
			payTimeLayout.setVisibility(View.VISIBLE);
			tempString = detailsVo.getPayTime();
			if(!TextUtils.isEmpty(tempString)){
				Date curDate;
				try {
					// Reformats the compact yyyyMMddHHmmss form to yyyy-MM-dd HH:mm:ss; on a parse
					// failure the time text is left unset and only a log line is written.
					curDate = new SimpleDateFormat("yyyyMMddHHmmss").parse(tempString);
					String curDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(curDate); 
					orderPayTime.setText(curDateString);
				} catch (ParseException e) {
					e.printStackTrace();
					Logger.v("xdyLog.Show", "时间错误");	
				} 
			}else{
				Logger.v("xdyLog.Show", "时间为空");				
			}		
		}else{			
			orderState.setText("异常");
		}
		
		// The remark row shows stuName when present, otherwise the remark.
		if(!TextUtils.isEmpty(detailsVo.getStuName())){
			orderRemark.setText(detailsVo.getStuName());
		}else{
			orderRemark.setText(detailsVo.getRemark());
		}
		
		// Collects line items by wtid, so items with equal wtid share one list; HashMap also
		// accepts a null wtid as a key.
		Map<String,List<OrderDetailVo>> tempMap = new HashMap<String,List<OrderDetailVo>>();
		for (OrderDetailVo orderDetailVo : detailsVo.getInfoList()) {
			List<OrderDetailVo> detailVos = tempMap.get(orderDetailVo.getWtid());
			if(detailVos==null){
				detailVos = new ArrayList<OrderDetailVo>();
				tempMap.put(orderDetailVo.getWtid(), detailVos);
			}

			detailVos.add(orderDetailVo);
		}
		
		// Groups come out in HashMap iteration order, not in the order of getInfoList, and each
		// group takes its name from its first item's wtidName.
		for (Map.Entry<String, List<OrderDetailVo>> entry : tempMap.entrySet()) {
			OrderVo orderVo = new OrderVo();
			orderVo.setName(entry.getValue().get(0).getWtidName());
			orderVo.setOrderDetailVos(entry.getValue());
			float sum = 0;
			for (OrderDetailVo orderDetailVo : entry.getValue()) {
				sum +=orderDetailVo.getTotals();
			}
			// The float sum is rounded half-up to two places through BigDecimal; e.g. totals 12.5
			// and 7.25 give 19.75, which stays 19.75.
			BigDecimal b = new BigDecimal(sum);				
		    sum = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		    
		    // The subtotal row is a synthetic OrderDetailVo appended to the group's own list, so
		    // each group has items + 1 children, and the pay summary skips this last entry.
		    OrderDetailVo orderDetailVo = new OrderDetailVo();
		    orderDetailVo.setName("小计");
		    orderDetailVo.setTotals(sum);
			orderVo.getOrderDetailVos().add(orderDetailVo);
			orderVos.add(orderVo);
		}
		
		myAdapter = new MyAdapter(MyOrderDetailsActivity.this);
		order_detail.setAdapter(myAdapter);
		// addGroups already notifies; every group is then expanded so all rows show at once.
		myAdapter.addGroups(orderVos);
        myAdapter.notifyDataSetChanged(); 
        for(int i=0;i<myAdapter.getGroupCount();++i) {
        	order_detail.expandGroup(i);  
        }      
        
	}
	
	private void addLisener(){
		//立即支付
		btn_pay_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Payment starts only when the order carries an alipayrenmsgurl; otherwise a toast
				// shows and nothing is launched.
				String alipayrenmsgurl = detailsVo.getAlipayrenmsgurl();
				if(!TextUtils.isEmpty(alipayrenmsgurl)){
					
				
					//将订单项目名称传入支付界面
					String tempString = null;
					for (OrderVo orderVo : orderVos) {
						if(TextUtils.isEmpty(tempString)){
							tempString = orderVo.getName();
						}else{
								tempString += "；"+ orderVo.getName();
						}
						
						List<OrderDetailVo> detailList = orderVo.getOrderDetailVos();
						// A size above 1 means at least one real item besides the subtotal row;
						// the loop stops before the last entry, and ")" is added at index size-2,
						// the last real item.
						if(detailList.size()>1){
							for (int i = 0; i < detailList.size()-1; i++) {
								if(i==0){
									tempString +="(";
								}else{
									tempString +="、";
								}
								String paytype = detailsVo.getPayType();
								// Pay type "2" lists item names only; any other value appends each
								// item's float total to its name.
								if(!TextUtils.isEmpty(paytype)&&paytype.equals("2")){
									tempString +=   detailList.get(i).getName();								
								}else{							
									tempString +=   detailList.get(i).getName()
											+ detailList.get(i).getTotals();
								}
								
								if(i==detailList.size()-2){
									tempString +=")";
								}
								
							}
						}
					}
					String subject = orderName.getText().toString();
					
					// Falls back to fixed subject text when the order name is empty.
					if(TextUtils.isEmpty(subject)){
						subject = "点点学园缴费";
					}
						/*** 此处弹出支付界面 **/
				Intent intent = new Intent(MyOrderDetailsActivity.this,
						PayMessageActivity.class);
				intent.putExtra("subject", subject);
				intent.putExtra("body", tempString);
				intent.putExtra("price", detailsVo.getAmount());	
				intent.putExtra("orderConId", detailsVo.getOrderCode());
				intent.putExtra("alipayrenmsgurl", alipayrenmsgurl);
				// The outcome comes back in onActivityResult under QUEST_CODE.
				startActivityForResult(intent, QUEST_CODE);
				}else{					
					showToast("数据异常");
				}
				

			}
		});
		//取消订单
		btn_cancle_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetApplyInfo();				
			}
		});
	}

	

	/**
	 * 当点击支付完成后的处理
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the pay screen matters: it is passed on to this screen's caller and
		// the screen closes, while any other result leaves it open.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {

			case QUEST_CODE:{
				setResult(RESULT_OK);
				finish();
				break;
			}

			}
		}
	}	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initTitle() {
		// 设置标题
		this.setTitleContent("订单详情");
		this.setBtnBack();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	public void GetApplyInfo() {
		// Offline, only a toast shows and no request is sent; otherwise cancellation is requested
		// for uid and the order code.
		if (!NetworkUtils.isConnected(this)) {
			showToast(this.getResources().getString(R.string.toast_network));
		} else {
			BusinessApi busA = new BusinessApi();
			
			String orderCode = detailsVo.getOrderCode();
			
			busA.cancleOrderAction(uid,orderCode, new PanLvApi.ClientAjaxCallback() {

				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("处理中,请稍候...");
					Logger.v("xdyLog.Send", "取消订单中...");
					// The wait dialog cannot be dismissed by touching outside it while the request
					// runs.
					getWaitDialog().setCanceledOnTouchOutside(false);
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The reply is handled only while the wait dialog is still showing; if it was
					// dismissed in the meantime, the reply is ignored.
					if (getWaitDialog().isShowing()) {
						getWaitDialog().cancel();
						String data = ErrorCode
								.getData(getBaseContext(), t);
						String desc = ErrorCode
								.getDesc(t);
						if (!TextUtils.isEmpty(data)) {
							String revsString = null;
							try {
								// Data is URL-decoded as UTF-8; if decoding throws, revsString
								// stays null and the reply falls through to the failure path.
								revsString = URLDecoder.decode(data,"utf-8");
							} catch (Exception e) {
								e.printStackTrace();
							}
							Logger.v("xdyLog.Rev", "data:" + revsString
									+ "  desc:" + desc);
							// "1" means cancelled: the server's desc or a default message is
							// shown, RESULT_OK is returned and the screen closes.
							if ("1".equals(revsString)) {
								if(TextUtils.isEmpty(desc)){
									showToast("取消成功!");
								}else{
									showToast(desc);
								}
								setResult(RESULT_OK);
								finish();
								return;
							}
						}
						// Failure path: the desc or a default message is shown, and the screen
						// stays open so the user can retry.
						if(TextUtils.isEmpty(desc)){
							showToast("取消失败!");
						}else{
							showToast(desc);
						}
						getWaitDialog().cancel();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// Network failure dismisses the dialog and shows a generic retry toast; the
					// screen stays open.
					getWaitDialog().cancel();
					showToast("网络堵车，请稍后再试!");
					Logger.v("xdyLog.Rev", "获取活动报名人员列表失败");
				}
			});
		}
	}
	
	/**
	 * Keeps its own list of groups; each group is an OrderVo, and its children are its
	 * OrderDetailVo list including the subtotal row, laid out in two columns of the outer
	 * itemWidth.
	 */
	private class MyAdapter extends BaseExpandableListAdapter implements
			ExpandableListView.OnGroupClickListener {
		private Context context;
		private LayoutInflater parentInflater;
		private LayoutInflater childInflater;
		private List<OrderVo> data;

		public MyAdapter(Context context) {
			this.context = context;
			parentInflater = LayoutInflater.from(context);
			childInflater = LayoutInflater.from(context);
			data = new ArrayList<OrderVo>();
		}

		public void addGroups(List<OrderVo> orderVos) {
			data.addAll(orderVos);
			notifyDataSetChanged();
		}

		@Override
		public int getGroupCount() {
			return data.size();
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			// A group with no detail list reports zero children instead of throwing.
			return null != data.get(groupPosition).getOrderDetailVos() ? data.get(groupPosition)
					.getOrderDetailVos().size() : 0;
		}

		@Override
		public OrderVo getGroup(int groupPosition) {
			return data.get(groupPosition);
		}

		@Override
		public OrderDetailVo getChild(int groupPosition, int childPosition) {
			OrderVo orderVo = getGroup(groupPosition);
			return null != orderVo && null != orderVo.getOrderDetailVos() ? orderVo.getOrderDetailVos().get(
					childPosition) : null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions, consistent with hasStableIds returning false.
			return groupPosition;
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHodler hodler = null;
			if (null == convertView) {
				convertView = parentInflater.inflate(
						R.layout.adapter_pay_table_title, parent, false);
				hodler = new GroupViewHodler(convertView);
				convertView.setTag(hodler);
			} else {
				hodler = (GroupViewHodler) convertView.getTag();
			}
			OrderVo orderVo = getGroup(groupPosition);
			// Widths are reapplied on every bind as well as in the holder, so recycled views also
			// keep the two-column width.
			ViewGroup.LayoutParams params = hodler.txtvw_pay_title.getLayoutParams();
			params.width = itemWidth;
			params = hodler.txtvw_pay_money.getLayoutParams();
			params.width = itemWidth;
			// Removes any compound drawables from the title so the group header shows text only.
			hodler.txtvw_pay_title.setCompoundDrawables(null, null, null, null);
			hodler.txtvw_pay_title.setText(orderVo.getName());
			
			return convertView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHodler hodler = null;
			if (null == convertView) {
				convertView = childInflater.inflate(
						R.layout.adapter_pay_table_project, parent, false);
				hodler = new ChildViewHodler(convertView);
				convertView.setTag(hodler);
			} else {
				hodler = (ChildViewHodler) convertView.getTag();
			}
			OrderDetailVo orderDetailVo = getChild(groupPosition, childPosition);
			hodler.txtvw_pay_title_name.setText(orderDetailVo.getName());
			// The total is shown as the plain float string, e.g. 19.75f becomes "19.75", with no
			// currency suffix.
			hodler.txtvw_pay_money_value.setText(orderDetailVo.getTotals()+"");
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are display-only; child clicks are not selectable.
			return false;
		}
		
		class ChildViewHodler {
			public ChildViewHodler(View v) {
				txtvw_pay_title_name = (TextView) v
						.findViewById(R.id.txtvw_pay_title_name);
				txtvw_pay_money_value = (TextView) v
						.findViewById(R.id.txtvw_pay_money_value);
				
				ViewGroup.LayoutParams params = txtvw_pay_title_name.getLayoutParams();
				params.width = itemWidth;
				params = txtvw_pay_money_value.getLayoutParams();
				params.width = itemWidth;
			}

			TextView txtvw_pay_title_name, txtvw_pay_money_value;
		}
		
		class GroupViewHodler {
			public GroupViewHodler(View v) {
				txtvw_pay_title = (TextView) v
						.findViewById(R.id.txtvw_pay_title);
				txtvw_pay_money = (TextView) v
						.findViewById(R.id.txtvw_pay_money);
				
				ViewGroup.LayoutParams params = txtvw_pay_title.getLayoutParams();
				params.width = itemWidth;
				params = txtvw_pay_money.getLayoutParams();
				params.width = itemWidth;
			}

			TextView txtvw_pay_title, txtvw_pay_money;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning false leaves the group click to the list's default expand and collapse
			// handling.
			return false;
		}

	}
	
}
