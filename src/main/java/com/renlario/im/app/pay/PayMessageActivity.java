/*
 * Shows an order's subject, description, price and order id taken from the launching intent, then
 * starts payment by whichever radio button is checked: radio1 asks the server for a WeChat unified
 * order and passes the result to WeixinPay, and radio2 calls AliPay directly with the intent
 * values. The WeChat outcome returns as an "intent.action.ACTION_MESSAGE_WEIXINPAY" broadcast,
 * registered in initData and unregistered in onDestroy. A true outcome triggers a server query of
 * orderConId, and that query's answer decides whether the screen finishes with RESULT_OK. Both
 * success callbacks act only while the shared wait dialog is still showing.
 */
package com.renlario.im.app.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.WeiXinPayVo;

public class PayMessageActivity extends BaseActivity {
	private TextView txtTitle;
	private ImageButton btnTitleBack;
	private TextView subjectTextView;// 商品主题
	private TextView bodyTextView;// 商品描述
	private TextView priceTextView;// 商品价格
	private TextView orderConIdTextView;
	private RadioButton radio1;
	private RadioButton radio2;
	private String subject;// 商品主题
	private String body;// 商品描述
	private String price;// 商品金额
	private String orderConId;// 加盟或购买商户返回商户订单号
	private String alipayrenmsgurl;// 支付宝回调的地址
	/**
	 * Stays null unless the unified order returned an out_trade_no different from orderConId; the
	 * receiver uses a non-empty value to decide whether a false result still finishes with
	 * RESULT_OK.
	 */
	private String newOrderCode;// 微信统一下单返回
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);
		// Order matters: initData and addLisener both use the views bound here.
		BindView();
		initData();
		addLisener();
	}
	
	private void BindView() {
		btnTitleBack = (ImageButton)findViewById(R.id.title_back);
		txtTitle = (TextView)findViewById(R.id.title);
		subjectTextView = (TextView)findViewById(R.id.product_subject);
		bodyTextView = (TextView)findViewById(R.id.product_body);
		priceTextView = (TextView)findViewById(R.id.product_price);
		orderConIdTextView = (TextView)findViewById(R.id.product_orderConId);
		radio1 = (RadioButton)findViewById(R.id.radio1);
		radio2 = (RadioButton)findViewById(R.id.radio2);
	}
	
	private void initData() {
		btnTitleBack.setVisibility(View.VISIBLE);
		txtTitle.setText("信息核对");
		
		subject = getIntent().getStringExtra("subject");
		body = getIntent().getStringExtra("body");
		price = getIntent().getStringExtra("price");
		orderConId = getIntent().getStringExtra("orderConId");
		alipayrenmsgurl = getIntent().getStringExtra("alipayrenmsgurl");
			
		subjectTextView.setText(subject);
		bodyTextView.setText(body);
		priceTextView.setText(price+"元");
		orderConIdTextView.setText(orderConId);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.ACTION_MESSAGE_WEIXINPAY");
		// Registered here and released in onDestroy, so it is live for the whole life of the
		// screen.
		registerReceiver(weixinPayReceiver, filter);
	}
	
	private BroadcastReceiver weixinPayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("intent.action.ACTION_MESSAGE_WEIXINPAY".equals(action)) {
				// A missing "data" extra is read as false.
				boolean result = intent.getBooleanExtra("data", false);
				//支付返回参数有问题直接拿订单号去服务器查询确认一下
				Logger.v("xdyLog.Rev", "收到支付结果："+result);
				// A reported success is not trusted alone; the server is asked for the order's
				// trade state first.
				if (result) {
					//获取微信查询订单的结果
					WeiXinOrderQuery();
				} else {
					if (getWaitDialog().isShowing()) {
						getWaitDialog().cancel();
					}
					//如果订单号不为空说明点了支付，这是需要返回支付结果！
					if (!TextUtils.isEmpty(newOrderCode)) {
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(weixinPayReceiver);
		if (getWaitDialog().isShowing()) {
			getWaitDialog().cancel();
		}
	}

	private void addLisener() {
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Chooses the payment path from the radio buttons; with neither checked it only logs.
	 */
	public void pay(View v) {
		if (radio1.isChecked()) {
			Logger.v("xdyLog.Show", "选择了微信支付");
			WeiXinPay();
		} else if (radio2.isChecked()) {
			Logger.v("xdyLog.Show", "选择了支付宝支付");
			getWaitDialog().setMessage("处理中,请稍候...");
			getWaitDialog().show();
			AliPay.alipay(this, subject, body, price, orderConId, alipayrenmsgurl);
		}else {
			Logger.v("xdyLog.Show", "选择了其他支付");
		}
	}
	
	public void WeiXinPay() {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else {
			NewBusinessApi busA = new NewBusinessApi();
			String ipString = NetworkUtils.getLocalIpAddress();
			busA.unifiedOrderAction(ipString, orderConId, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("处理中,请稍候...");
					Logger.v("xdyLog.Send", "获取微信统一下单结果...");
					// Touching outside cannot dismiss the dialog, so onSuccess still sees it
					// showing when the response arrives.
					getWaitDialog().setCanceledOnTouchOutside(false);
					getWaitDialog().show();
				}
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// If the dialog was closed before the response arrived, the response is
					// ignored.
					if (getWaitDialog().isShowing()) {
						 String orderStr = ErrorCode.getData(getBaseContext(), t);
						 String msg = ErrorCode.getDesc(t);
						 if (TextUtils.isEmpty(orderStr)) {
							 getWaitDialog().cancel();
						} else {
							String revString = orderStr;
							// An empty data string, "[]" or "0" counts as no order and falls to
							// the error toast.
							if (!TextUtils.isEmpty(revString)&&!revString.equals("[]")&&!revString.equals("0")) {
								try {
									WeiXinPayVo weixinvo = new WeiXinPayVo();
									weixinvo = JSON.parseObject(revString, WeiXinPayVo.class);
									newOrderCode = weixinvo.getOut_trade_no();
									// Example: orderConId "A1" and out_trade_no "A2" make
									// orderConId and newOrderCode "A2" and pass true; out_trade_no
									// "A1" or empty clears newOrderCode and passes false.
									if (!TextUtils.isEmpty(newOrderCode) && !newOrderCode.equals(orderConId)) {
										Logger.v("xdyLog.Show", "订单号修改old:"+orderConId+" new:"+newOrderCode);
										orderConId = newOrderCode;
										WeixinPay.weixinpay(PayMessageActivity.this, weixinvo, true);
									} else {
										newOrderCode = null;
										WeixinPay.weixinpay(PayMessageActivity.this, weixinvo, false);
									}
								} catch (Exception e) {
									e.printStackTrace();
									if (!TextUtils.isEmpty(msg)) {
										getWaitDialog().cancel();
										showToast(msg);
									}else{
										getWaitDialog().cancel();
										showToast("网络堵车，请稍后再试!");
									}
								}
							} else {
								if (!TextUtils.isEmpty(msg)) {
									getWaitDialog().cancel();
									showToast(msg);
								}else{
									getWaitDialog().cancel();
									showToast("网络堵车，请稍后再试!");
								}
							}
						}
					}
				};
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// Unlike onSuccess, this closes the dialog without checking whether it is
					// showing.
					getWaitDialog().cancel();
					showToast("网络堵车，请稍后再试!");
					Logger.v("xdyLog.Rev", "获取微信统一下单结果失败");
				}
			});
		}
	}
	
	public void WeiXinOrderQuery() {
		if (!NetworkUtils.isConnected(this)) {
			// Offline, the screen still ends with RESULT_OK and the user is told to check the
			// order list.
			showToast("网络异常，请到订单查询结果!");
			setResult(RESULT_OK);
			finish();
		} else {
			NewBusinessApi busA = new NewBusinessApi();
			busA.weixinOrderQueryAction(orderConId, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("处理中,请稍候...");
					getWaitDialog().show();
				}
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// A response that arrives after the dialog has closed is dropped.
					if (getWaitDialog().isShowing()) {
						String tradeStateString = ErrorCode.getData(getBaseContext(), t);
						if (TextUtils.isEmpty(tradeStateString)) {
							showToast("网络异常，请到订单查询结果!");
							setResult(RESULT_OK);
							finish();
						} else {
							String revString = tradeStateString;
							if (!TextUtils.isEmpty(revString)&&!revString.equals("[]")) {
								// "1" means paid and finishes; "0" means unpaid and stays here;
								// any other value is treated as unknown and finishes with
								// RESULT_OK.
								if (revString.equals("1")) {
									getWaitDialog().cancel();
									showToast("支付成功!");
									setResult(RESULT_OK);
									finish();
								} else if (revString.equals("0")) {
									getWaitDialog().cancel();
									showToast("支付失败!");
								} else {
									// This path does not cancel the dialog; onDestroy closes it
									// when the screen goes away.
									showToast("网络异常，请到订单查询结果!");
									setResult(RESULT_OK);
									finish();
								}
							} else {
								showToast("网络异常，请到订单查询结果!");
								setResult(RESULT_OK);
								finish();
							}
						}
					}
				};
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// A failed query also finishes with RESULT_OK, leaving the final state to the
					// order list.
					showToast("网络异常，请到订单查询结果!");
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}
}
