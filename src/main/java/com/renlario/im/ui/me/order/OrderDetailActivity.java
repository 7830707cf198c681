/*
 * Shows one order's details from the order object passed in by the list screen, and lets the user
 * pay for it when the status is "1". initData fills the fields from the intent, and addListener
 * opens PayMessageActivity for a result. After a successful payment, onActivityResult hides the
 * pay button and calls orderDetail, which fetches the order again. From that reply, orderDetail
 * refreshes only the payment method row.
 */
package com.renlario.im.ui.me.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.order.OrderParticularlVo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 订单列表详情页
 */
@ContentView(R.layout.order_detail_layout)
public class OrderDetailActivity extends BaseActivity {
    private static final String TAG = "OrderDetailActivity";
    /**
     * The current user, read first in onCreate; its user id is sent with each detail request made
     * by orderDetail.
     */
    private UserInfoVo mUserInfo;
    @ViewInject(R.id.order_category_tv)
    private TextView order_category_tv;
    @ViewInject(R.id.order_name_tv)
    private TextView order_name_tv;
    @ViewInject(R.id.order_quantity_tv)
    private TextView order_quantity_tv;
    @ViewInject(R.id.order_price_tv)
    private TextView order_price_tv;
    @ViewInject(R.id.order_number_tv)
    private TextView order_number_tv;
    @ViewInject(R.id.order_time_tv)
    private TextView order_time_tv;
    @ViewInject(R.id.payment_method_layout)
    private LinearLayout payment_method_layout;
    @ViewInject(R.id.payment_method_view)
    private View payment_method_view;
    @ViewInject(R.id.payment_method_tv)
    private TextView payment_method_tv;
    @ViewInject(R.id.payment_btn)
    private TextView payment_btn;
    private PaintApi mApi;
    /**
     * Order snapshot passed in as a serializable extra. initData reads getOrderDetail and
     * getOrderInfo from it without a null check, and the pay button reads getAliPayInfo.
     */
    private OrderParticularlVo orderVo;
    /**
     * Raw status code from the list row; only "1" shows the pay button.
     */
    private String orderStatus;
    /**
     * Id sent with the reload request after a successful payment.
     */
    private String orderId;

    /**
     * Request code for the pay screen, matched in onActivityResult; the list screen uses the same
     * value for its own pay requests.
     */
    public static final int QUEST_PAY_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read before initData so orderDetail has it later; addListener runs after
        // initData because its click handler reads the orderVo that initData sets.
        mUserInfo = getUserInfoVo();
        super.baseInit();
        initData();
        addListener();
    }

    @Override
    protected void initTitle() {
        super.setBtnBack();
        setTitleContent("订单详情");
    }

    public void initData(){
        mApi = new PaintApi();
        orderVo = (OrderParticularlVo) getIntent().getSerializableExtra("orderVo");
        orderStatus = getIntent().getStringExtra("orderStatus");
        orderId = getIntent().getStringExtra("orderId");

        String payType="";
        if(!TextUtils.isEmpty(orderVo.getOrderDetail().getOrderType())) {
            if (orderVo.getOrderDetail().getOrderType().equals("0")) {
            } else if (orderVo.getOrderDetail().getOrderType().equals("1")) {
            } else if (orderVo.getOrderDetail().getOrderType().equals("2")) {
            }else if (orderVo.getOrderDetail().getOrderType().equals("3")) {
            }
        }

        // A missing pay method hides both the row and its divider view. A non-empty code other
        // than the two handled leaves the label blank while the row stays visible.
        if(!TextUtils.isEmpty(orderVo.getOrderInfo().getPayMethod())) {
            if (orderVo.getOrderInfo().getPayMethod().equals("0")) {//0:支付宝   1:微信
                payType = "支付宝";
            } else if (orderVo.getOrderInfo().getPayMethod().equals("1")) {
                payType = "微信";
            }
        }else{
            payment_method_layout.setVisibility(View.GONE);
            payment_method_view.setVisibility(View.GONE);
            payType = "";
        }
        // An empty or null category name is written as an empty string, so the layout's default
        // text is always replaced.
        if(!TextUtils.isEmpty(orderVo.getOrderDetail().getOrderName())) {
            order_category_tv.setText(orderVo.getOrderDetail().getOrderName());
        }else{
            order_category_tv.setText("");
        }
        order_name_tv.setText(orderVo.getOrderDetail().getTitle());
        order_quantity_tv.setText(orderVo.getOrderDetail().getNum());
        // The total is shown with a currency sign in front, so a total of "25.00" is displayed as
        // "¥25.00".
        order_price_tv.setText("¥"+orderVo.getOrderDetail().getTotalPrice());
        order_number_tv.setText(orderVo.getOrderInfo().getOrderNo());
        order_time_tv.setText(orderVo.getOrderInfo().getCreateTime());
        payment_method_tv.setText(payType);
        // Only status "1", the list's pending-payment code, shows the pay button; null, empty or
        // any other code hides it.
        if(!TextUtils.isEmpty(orderStatus)&&orderStatus.equals("1")) {
            payment_btn.setVisibility(View.VISIBLE);
        }else{
            payment_btn.setVisibility(View.GONE);
        }

    }

    private void addListener(){
        payment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the five payment fields of the order's AliPayInfo into the extra keys
                // that PayMessageActivity reads in its initData. The screen is started for a
                // result so that onActivityResult can react to a finished payment.
                Intent intent = new Intent(OrderDetailActivity.this,PayMessageActivity.class);
                intent.putExtra("subject",orderVo.getAliPayInfo().getSubject());
                intent.putExtra("body",orderVo.getAliPayInfo().getBody());
                intent.putExtra("price",orderVo.getAliPayInfo().getPrice());
                intent.putExtra("orderConId",orderVo.getAliPayInfo().getOrderNo());
                intent.putExtra("alipayrenmsgurl",orderVo.getAliPayInfo().getAliPayRenMsgUrl());
                startActivityForResult(intent,QUEST_PAY_CODE);
            }
        });
    }

    /**
     * Reloads the order from the server. On success, only the payment method label and the
     * visibility of its row are updated from the new data; the parsed local orderVo shadows the
     * field, which keeps the copy from the intent.
     */
    public void orderDetail(String orderId){
        mApi.orderDetailAction(this, mUserInfo.getUserId(), orderId, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("获取中,请稍候...");
                getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getLoadingDialog().dismiss();
                // An error reply, an empty result or "[]" ends the callback with the dialog
                // already dismissed and the screen unchanged.
                if(ErrorCode.isError(null, t)){
                    return;
                }
                String data = ErrorCode.getObjectData(t);
                if(TextUtils.isEmpty(data) || data.equals("[]")) return;
                OrderParticularlVo orderVo = JSON.parseObject(data,OrderParticularlVo.class);
                String payType="";
                if(!TextUtils.isEmpty(orderVo.getOrderInfo().getPayMethod())) {
                    if (orderVo.getOrderInfo().getPayMethod().equals("0")) {
                        payType = "支付宝";
                    } else if (orderVo.getOrderInfo().getPayMethod().equals("1")) {
                        payType = "微信";
                    }
                }else{
                    // Views hidden here stay hidden, since nothing in this class makes them
                    // visible again.
                    payment_method_layout.setVisibility(View.GONE);
                    payment_method_view.setVisibility(View.GONE);
                    payType = "";
                }
                payment_method_tv.setText(payType);

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // The dialog is dismissed on failure as it is on success, so it does not stay open
                // after either outcome.
                getLoadingDialog().dismiss();
                showToast("服务器繁忙,请稍候再试!");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the pay request counts. The button is hidden before the reload
        // starts, so it cannot be pressed again while the request runs.
        if (Activity.RESULT_OK == resultCode){
            if (requestCode == QUEST_PAY_CODE){
                payment_btn.setVisibility(View.GONE);
                orderDetail(orderId);
            }

        }
    }
}
