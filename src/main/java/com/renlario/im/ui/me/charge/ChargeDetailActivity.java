/*
 * Shows one charge package's details and lets the user order and pay for it. The detail object
 * comes in through the start intent. When only an id is given, the detail is fetched from the
 * server and initData fills the views a second time. Buying opens a PayDialog, and the chosen
 * method goes to payOrder. payOrder creates an order, then either confirms it with freeOrder or
 * passes the order number to WeixinPay or AliPay. WeixinPay results come back through a broadcast
 * receiver that onCreate registers. A confirmed free order, or any child activity that returns
 * RESULT_OK, ends this screen with RESULT_OK so the caller can refresh its list.
 */
package com.renlario.im.ui.me.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.PayDialog;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.pay.AliPay;
import com.renlario.im.pay.WeixinPay;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.ChargeOrderVo;
import com.renlario.im.vo.me.charge.ChargeParentDetailVo;
import com.renlario.im.vo.me.charge.FuncVo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 缴费详情
 */
@ContentView(R.layout.payment_detail_layout)
public class ChargeDetailActivity extends BaseActivity {
    private static final String TAG = "ChargeDetailActivity";

    @ViewInject(R.id.tag_selete)
    private LinearLayout tag_selete;
    @ViewInject(R.id.tag_title)
    private TextView tag_title;
    @ViewInject(R.id.layout_content)
    private View layout_content;
    @ViewInject(R.id.detail_time)
    private TextView detail_time;
    @ViewInject(R.id.detail_name)
    private TextView detail_name;
    @ViewInject(R.id.detail_price)
    private TextView detail_price;
    @ViewInject(R.id.detail_desc)
    private TextView detail_desc;
    @ViewInject(R.id.term_validity)
    private TextView term_validity;
    @ViewInject(R.id.content_func)
    private TextView content_func;
    @ViewInject(R.id.purchase_btn)
    private TextView purchase_btn;
    @ViewInject(R.id.selete_content)
    private TextView selete_content; // 套餐服务
    @ViewInject(R.id.selete_img)
    private CheckBox selete_img;

    private PayDialog payDialog;
    /**
     * Starts from the intent extra. After a server fetch it is recomputed: true only when
     * doingStatus and chargeStatus both equal "1".
     */
    private boolean isVisibility; // 是否显示购买按钮及选择栏

    private MyApplication application;
    private UserInfoVo userInfoVo; // 当前用户的信息
    private PaintApi api;

    private ChargeParentDetailVo detailVo; // 缴费详情
    /**
     * Used only to fetch the detail from the server when no detailVo was passed in.
     */
    private String id;

    /**
     * Puts id, the detail (read back later as a Serializable) and the visibility flag into an
     * intent. It starts the activity only when start is true and returns the intent in both cases,
     * so a caller can pass it to startActivityForResult and receive RESULT_OK.
     */
    public static Intent getStartIntent(Context context, boolean start, String id, ChargeParentDetailVo detailVo, boolean isVisibility) {
        Intent intent = new Intent(context, ChargeDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("detailVo", detailVo);
        intent.putExtra("isVisibility", isVisibility);

        if (start) {
            context.startActivity(intent);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();

        id = getIntent().getStringExtra("id");
        detailVo = (ChargeParentDetailVo) getIntent().getSerializableExtra("detailVo");
        // A missing flag defaults to false, which hides the purchase button and the agreement bar.
        isVisibility = getIntent().getBooleanExtra("isVisibility", false);

        // initData must run before any network call, because it creates api and loads userInfoVo,
        // which chargeParentDetailAction and payOrder both use.
        initData();
        addListener();

        // 注册微信支付接收广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.action.ACTION_MESSAGE_WEIXINPAY"); // 广播意图
        // The action string must match the one checked in weixinPayReceiver. The receiver is
        // unregistered in dismiss().
        registerReceiver(weixinPayReceiver, intentFilter);

        // 没有传入详情时，按id从服务器获取
        if (detailVo == null && !TextUtils.isEmpty(id))
            chargeParentDetailAction(id);
    }

    /**
     * 设置标题
     */
    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("缴费详情");
        // 设置 back 按钮可用
        setBtnBack();
    }

    /**
     * 赋值
     */
    public void initData() {
        // Both fields are reassigned on every call, including the second call made after a server
        // fetch.
        api = new PaintApi();
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();

        // With no detail yet, the views keep their layout defaults. The fetch callback calls this
        // method again once it has a detail.
        if (detailVo == null)
            return;

        // 套餐详情
        layout_content.setVisibility(View.VISIBLE);

        if (isVisibility) {
            purchase_btn.setVisibility(View.VISIBLE);
            tag_selete.setVisibility(View.VISIBLE);
        } else {
            purchase_btn.setVisibility(View.GONE);
            tag_selete.setVisibility(View.GONE);
        }

        // 套餐名称
        if (!TextUtils.isEmpty(detailVo.getTitle())) {
            // For example, title "Term fee" with objDesc "Class 3" gives the heading "Term fee详情"
            // and the name "Class 3 Term fee". Without objDesc, the name is just "Term fee".
            tag_title.setText(detailVo.getTitle() + "详情");

            // 第一板块：套餐名称
            if (!TextUtils.isEmpty(detailVo.getObjDesc()))
                detail_name.setText(detailVo.getObjDesc() + " " + detailVo.getTitle());
            else
                detail_name.setText(detailVo.getTitle());
        } else {
            detail_name.setText("");
            tag_title.setText("");
        }

        // 第二板块：截止时间
        if (!TextUtils.isEmpty(detailVo.getEndChargeDate()))
            detail_time.setText("截止时间：" + detailVo.getEndChargeDate());
        else
            detail_time.setText("");

        // 售价
        if (!TextUtils.isEmpty(detailVo.getPrice()))
            detail_price.setText("¥" + detailVo.getPrice());
        else
            detail_price.setText("");

        // 套餐描述
        if (!TextUtils.isEmpty(detailVo.getDesc()))
            detail_desc.setText(detailVo.getDesc());
        else
            detail_desc.setText("");

        // 有效期
        term_validity.setText(detailVo.getBegUseDate() + "至" + detailVo.getEndUseDate());

        // 套餐内容
        String str = "";
        // Builds a numbered list, one item per line. Functions "A" and "B" give "1、A\r\n2、B\r\n".
        // A null or empty list leaves content_func with its previous text.
        if (detailVo.getFuncList() != null && detailVo.getFuncList().size() != 0) {
            for (int i = 0; i < detailVo.getFuncList().size(); i++) {
                str += (i + 1) + "、" + ((FuncVo) detailVo.getFuncList().get(i)).getFuncName() + "\r\n";
            }
            content_func.setText(str);
        }
    }

    public static final int ALIPAYREQUEST_CODE = 11; // 阿里支付

    /**
     * 设置监听
     */
    public void addListener() {
        selete_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeDetailActivity.this, TXWebView.class);
                // Opens the package terms page at the detail's itemUrl, so detailVo must be set
                // before this is clicked.
                intent.putExtra("url", detailVo.getItemUrl());
                startActivity(intent);
            }
        });

        selete_img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The purchase button is enabled only while the agreement checkbox is checked. Its
                // state before the first toggle comes from the layout.
                if (isChecked) {
                    purchase_btn.setEnabled(true);
                } else {
                    purchase_btn.setEnabled(false);
                }
            }
        });

        // 立即购买
        purchase_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog = new PayDialog(ChargeDetailActivity.this);
                payDialog.show();
                // Maps the dialog items to payOrder's codes: ALIPAY gives 2 and WXPAY gives 1. Any
                // other item does nothing.
                payDialog.setOnItemClickListener(new PayDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(PayDialog.Item item) {
                        // 2：阿里支付，1：微信支付
                        if (item == PayDialog.Item.ALIPAY)
                            payOrder(2);
                        else if(item == PayDialog.Item.WXPAY)
                            payOrder(1);
                    }
                });
            }
        });
    }

    /**
     * 缴费详情
     *
     * @param id
     */
    public void chargeParentDetailAction(String id) {
        // 判断网络,如果网络不可用,退出
        if (!checkNetWork())
            return;

        // Needs a logged-in user, because userInfoVo.getUserId() is called directly. The loading
        // dialog shown in onStart is closed in onSuccess or onFailure.
        api.chargeParentDetailAction(getActivity(), userInfoVo.getUserId(), id,
                new PanLvApi.ClientAjaxCallback() {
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

                        if (ErrorCode.isError(getActivity(), t))
                            return;

                        try {
                            String str = ErrorCode.getObjectData(t);
                            // Empty data or an empty JSON array leaves the screen as it is.
                            if (TextUtils.isEmpty(str) || str.equals("[]"))
                                return;

                            ChargeParentDetailVo vo = JSON.parseObject(str, ChargeParentDetailVo.class);

                            // 获取服务状态、缴费状态
                            String doingStatus = vo.getDoingStatus();
                            String chargeStatus = vo.getChargeStatus();

                            // A null status throws here. The catch below only prints the error, so
                            // detailVo and isVisibility keep their old values.
                            if(doingStatus.equals("1") && chargeStatus.equals("1"))
                                isVisibility = true; // 显示购买按钮
                            else
                                isVisibility = false; // 隐藏购买按钮

                            // detailVo is assigned before initData runs, because initData reads
                            // this field rather than taking a parameter.
                            detailVo = vo;

                            // 调用initData()给控件赋值,并且按状态更新ui
                            initData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);

                        getLoadingDialog().dismiss();

                        showToast(strMsg);
                    }
                });
    }

    /**
     * 支付
     *
     * @param paytype 支付方式
     */
    public void payOrder(final int paytype) {
        // 判断网络,如果网络不可用,退出
        if (!checkNetWork())
            return;

        // The order is created from the current detail's studentId and goodsId. paytype is used
        // only after the server replies.
        api.payOrderAction(this, userInfoVo.getUserId(), detailVo.getStudentId(), detailVo.getGoodsId(),
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();

                        getLoadingDialog().setMessage("处理中,请稍候...");
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);

                        // The pay dialog is closed on any success response, even if ErrorCode
                        // reports an error below.
                        payDialog.dismiss();

                        if (getLoadingDialog().isShowing())
                            getLoadingDialog().cancel();

                        if (ErrorCode.isError(ChargeDetailActivity.this, t))
                            return;

                        try {
                            String str = ErrorCode.getObjectData(t);
                            if (TextUtils.isEmpty(str))
                                return;
                            if (str.equals("[]"))
                                return;

                            ChargeOrderVo vo = JSON.parseObject(str, ChargeOrderVo.class);
                            
                            // When isFree is "1", no payment SDK is used and the order is
                            // confirmed directly. A null isFree throws and is handled by the
                            // catch, which calls dismiss().
                            if(detailVo.getIsFree().equals("1")) { // 免费
                                freeOrder(vo.getOrderNo());
                            } else { // 收费

                                // WeixinPay gets only the order number. Its outcome arrives later
                                // through weixinPayReceiver.
                                if (paytype == 1) { // 微信支付
                                    WeixinPay.WeiXinPay(ChargeDetailActivity.this, vo.getOrderNo());
                                } else if (paytype == 2) { // 阿里支付
                                    // AliPay receives the subject, body, price, order number and
                                    // notify URL, all taken from the order the server returned.
                                    AliPay.alipay(ChargeDetailActivity.this, vo.getSubject(), vo.getBody(),
                                            vo.getPrice(), vo.getOrderNo(), vo.getAliPayRenMsgUrl());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a parse or payment-start failure, dismiss() closes both dialogs
                            // and unregisters the WeixinPay receiver.
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);

                        dismiss();
                        showToast(strMsg);
                    }
                });
    }

    /**
     * 免费订单确认
     */
    public void freeOrder(String orderNo) {
        // There is no onStart override here, so no loading message is shown while the free order
        // is confirmed.
        api.freeOrderAction(this, userInfoVo.getUserId(), orderNo, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                if (ErrorCode.isError(ChargeDetailActivity.this, t))
                    return;

                // Shows the server's description when there is one, and the fixed success text
                // otherwise.
                String str = ErrorCode.getObjectDesc(t);
                if(TextUtils.isEmpty(str))
                    showToast("订单支付成功");
                else
                    showToast(str);

                // 向上一页面传送数据，刷新缴费列表
                setResult(RESULT_OK);
                // The caller receives RESULT_OK and can refresh the charge list.
                finish(); // 关闭当前页面，返回上一页面
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);

                dismiss();
                // A fixed busy message is shown instead of the server's failure text.
                showToast("服务器繁忙,请稍候再试!");
            }
        });
    }

    /**
     * 释放资源，取消对话框显示，注销微信广播接收
     */
    public void dismiss() {
        // dismiss() is called only from payment callbacks, which run after a purchase click has
        // created payDialog.
        payDialog.dismiss();
        unregisterReceiver(weixinPayReceiver);
        // 等待对话框
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().cancel();
        }
    }

    // 微信支付回调
    private BroadcastReceiver weixinPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("intent.action.ACTION_MESSAGE_WEIXINPAY".equals(intent.getAction())) {

                // A missing "data" extra counts as a failed payment.
                boolean payrs = intent.getBooleanExtra("data", false);
                Logger.v("xdyLog.Rev", "收到支付结果：" + payrs);

                if (payrs) {
                    // On success, WeixinPay.WeiXinOrderQuery checks the order. On failure, the
                    // only action is closing the loading dialog.
                    WeixinPay.WeiXinOrderQuery(ChargeDetailActivity.this);

                } else {
                    // 等待对话框
                    if (getLoadingDialog().isShowing()) {
                        getLoadingDialog().cancel();
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so RESULT_OK from any child activity is passed up and this
        // screen closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish(); // 关闭当前页面，返回上一页面
        }
    }
}
