/*
 * Builds the order-confirmation screen for exchanging a goods item for points plus money. It reads
 * the goods detail, buy count and current address from the launching intent, and shows the
 * per-unit and total amounts with their numbers highlighted. The count can be changed through
 * SelNumDialog and the address through SelAddrListActivity. Tapping exchange checks that an
 * address is set, then calls PaintApi.payGoods and keeps the returned order in mPayVo; free orders
 * go to the free-order endpoint, and others open PayDialog for WeChat or Alipay. A receiver
 * registered in initData and unregistered in onDestroy relays the WeChat result.
 */
package com.renlario.im.ui.me.points.exchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.FormatUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.PayDialog;
import com.torvalio.widget.SelNumDialog;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.pay.AliPay;
import com.renlario.im.pay.WeixinPay;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.order.AliPayInfoVo;
import com.renlario.im.vo.me.points.addr.AddrListVo;
import com.renlario.im.vo.me.points.exchange.GoodsDetailVo;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Views are bound from activity_exchange by xUtils injection, and the activity itself serves as
 * the listener for both the pay dialog and the count dialog.
 */
@ContentView(R.layout.activity_exchange)
public class ExchangeActivity extends BaseActivity implements PayDialog.OnItemClickListener,
        SelNumDialog.ISelNumDialogListener {

    /**
     * Request code for SelAddrListActivity; onActivityResult treats any other request code that
     * returns RESULT_OK as a reason to finish this screen with RESULT_OK.
     */
    public static final int REQUEST_ADDR = 1;

    @ViewInject(R.id.iv_goods_pic)
    private ImageView mIvGoods;
    @ViewInject(R.id.tv_goods_name)
    private TextView mTvGoodsName;
    @ViewInject(R.id.tv_goods_ref_price)
    private TextView mTvGoodsRefPrice;
    @ViewInject(R.id.tv_goods_value)
    private TextView mTvGoodsVal;
    @ViewInject(R.id.tv_goods_num)
    private TextView mTvGoodsBuyNum;
    @ViewInject(R.id.tv_total_goods_value)
    private TextView mTvTotalGoodsVal;
    @ViewInject(R.id.tv_header_addr)
    private TextView mTvHeader;
    @ViewInject(R.id.ll_cur_addr)
    private LinearLayout mLlCurAddr;
    @ViewInject(R.id.tv_cur_shipping_name)
    private TextView mTvCurName;
    @ViewInject(R.id.tv_cur_shipping_addr)
    private TextView mTvCurAddr;
    @ViewInject(R.id.tv_cur_shipping_phone)
    private TextView mTvCurPhone;
    @ViewInject(R.id.btn_exchange_now)
    private Button mBtnExchangeNow;
    @ViewInject(R.id.ll_sel_num)
    private LinearLayout mLlSelNum;

    private Context mContext = this;
    private UserInfoVo mUserInfo;
    private GoodsDetailVo mGoodsDetail;
    private AddrListVo mAddrListVo;
    private ImageOptions mImgOpts;
    private PayDialog mPayDialog;
    private SelNumDialog mSelNumDialog;

    /**
     * Starts from the "buyNum" extra, or 1 if absent, and changes only in onConfirmClick; it
     * drives the totals and is sent to payGoods.
     */
    private int mBuyNum;
    /**
     * Set only in payGoods' success branch, before PayDialog is ever shown, so onItemClick can
     * read it.
     */
    private AliPayInfoVo mPayVo;
    /**
     * Created and registered in initData and unregistered in onDestroy, so the two must stay
     * paired.
     */
    private BroadcastReceiver mWxPayReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        initData();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        // The cast assumes the button background is a GradientDrawable; mutate() keeps the radius
        // and colour change from leaking to other views that share the same drawable state.
        GradientDrawable drawable = (GradientDrawable) mBtnExchangeNow.getBackground();
        drawable.mutate();
        drawable.setCornerRadius(200);
        drawable.setColor(getResources().getColor(R.color.my_orange));
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent("填写订单");
    }

    private void initData() {
        mUserInfo = getUserInfoVo();
        mImgOpts = XUtilsBitmapFactory.getImageOptions(mContext);

        // The count is shown as "x" plus the number, for example "x2".
        mBuyNum = getIntent().getIntExtra("buyNum", 1);
        mTvGoodsBuyNum.setText("x" + mBuyNum);
        mTvHeader.setText("选择收货地址");
        // When this extra is missing, neither dialog is created; onClick checks mGoodsDetail
        // before showing the count dialog for that reason.
        mGoodsDetail = (GoodsDetailVo) getIntent().getSerializableExtra("goodsDetailVo");
        if (mGoodsDetail != null) {
            int credits = mGoodsDetail.getCredits();
            float price = mGoodsDetail.getPrice();
            mTvGoodsName.setText(mGoodsDetail.getGoodsName());
            mTvGoodsRefPrice.setText("市场参考价：" + mGoodsDetail.getInitPrice());
            SpannableStringBuilder builder = renderText(credits, price, 21);
            mTvGoodsVal.setText(builder);
            builder.clear();
            // Casting to long and double before multiplying keeps large credit totals from
            // overflowing int; for example, credits 30, price 12.5 and count 2 render as 60 and
            // 25.00, with the fee added unmultiplied.
            builder = renderText((long) credits * mBuyNum, (double) price * mBuyNum, mGoodsDetail.getTranFee(), 21);
            builder.insert(0, "实付款：");
            mTvTotalGoodsVal.setText(builder);
            XUtilsBitmapFactory.display(mIvGoods, mGoodsDetail.getImgUrl(), mImgOpts);

            mPayDialog = new PayDialog(mContext);
            mPayDialog.setOnItemClickListener(this);
            // The dialog gets the stock count from getNum() and the current count, and reports
            // back through onNumChange, onConfirmClick and onNoMore.
            mSelNumDialog = new SelNumDialog(mContext, mGoodsDetail.getNum(), mBuyNum);
            mSelNumDialog.setConfirmText("确定");
            mSelNumDialog.setISelNumDialogListener(this);
        }

        // May be null or have a null id; showOrHideDefAddr then hides the address block.
        mAddrListVo = (AddrListVo) getIntent().getSerializableExtra("curAddrListVo");
        showOrHideDefAddr();

        mWxPayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A true "data" extra triggers a WeChat order query, while false only closes the
                // loading dialog that was left open for payment.
                if ("intent.action.ACTION_MESSAGE_WEIXINPAY".equals(intent.getAction())) {
                    boolean result = intent.getBooleanExtra("data", false);
                    Logger.v("xdyLog.Rev", "收到支付结果：" + result);
                    if (result) {
                        WeixinPay.WeiXinOrderQuery(ExchangeActivity.this);
                    } else {
                        if (getLoadingDialog().isShowing()) {
                            getLoadingDialog().cancel();
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.action.ACTION_MESSAGE_WEIXINPAY");
        registerReceiver(mWxPayReceiver, filter);
    }

    /**
     * An address counts as chosen only when its id is non-null, the same rule
     * checkAddrAndCreditsValid applies.
     */
    private void showOrHideDefAddr() {
        if (mAddrListVo != null && mAddrListVo.getId() != null) {
            mLlCurAddr.setVisibility(View.VISIBLE);
            mTvCurAddr.setText("地址：" + mAddrListVo.getAddress());
            mTvCurName.setText("姓名：" + mAddrListVo.getTrueName());
            mTvCurPhone.setText("手机：" + mAddrListVo.getPhone());
        } else {
            mLlCurAddr.setVisibility(View.GONE);
        }
    }

    /**
     * Fills txt_goods_value with the credits and a two-decimal price, then enlarges (size in dip)
     * and colours both numbers. It assumes the credits begin the string and the price ends one
     * character before its end.
     */
    private SpannableStringBuilder renderText(long credits, double price, int txtSize) {
        String creditsStr = credits + "";
        String priceStr = FormatUtil.keepFractionDigits(2, price);
        String allStr = getString(R.string.txt_goods_value, creditsStr, priceStr);
        SpannableStringBuilder builder = new SpannableStringBuilder(allStr);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(txtSize, true);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.my_title_background));
        builder.setSpan(sizeSpan, 0, creditsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan, 0, creditsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Example: a 12-character string with priceStr "25.00" gives start 12-1-5=6 and end 11, so
        // a template with a different ending would shift the highlight.
        int start = (allStr.length() - 1) - priceStr.length();
        int end = allStr.length() - 1;
        // New span objects are needed because setting an already attached span on a Spannable
        // moves it instead of adding a second range.
        sizeSpan = new AbsoluteSizeSpan(txtSize, true);
        colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.my_title_background));
        builder.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Variant for the payable total: fills txt_goods_total_value with credits, price and fee, and
     * highlights each number. The credits are found at the start, the price just before the first
     * "元" and the fee just before the last "元".
     */
    private SpannableStringBuilder renderText(long credits, double price, double tranFee, int txtSize) {
        String creditsStr = credits + "";
        String priceStr = FormatUtil.keepFractionDigits(2, price);
        String tranFeeStr = FormatUtil.keepFractionDigits(2, tranFee);

        String allStr = getString(R.string.txt_goods_total_value, creditsStr, priceStr, tranFeeStr);
        SpannableStringBuilder builder = new SpannableStringBuilder(allStr);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(txtSize, true);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.my_title_background));
        builder.setSpan(sizeSpan, 0, creditsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan, 0, creditsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Example: priceStr "25.00" with the first "元" at index 9 highlights the range 4 to 9.
        int index = allStr.indexOf("元");
        int start = index - priceStr.length();
        int end = index;
        sizeSpan = new AbsoluteSizeSpan(txtSize, true);
        colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.my_title_background));
        builder.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The fee is located by lastIndexOf, so it relies on the template holding exactly two "元"
        // marks, price first.
        index = allStr.lastIndexOf("元");
        start = index - tranFeeStr.length();
        end = index;
        sizeSpan = new AbsoluteSizeSpan(txtSize, true);
        colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.my_title_background));
        builder.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 当activitydestoy时取消注册广播
        unregisterReceiver(mWxPayReceiver);
        // Closes a still-showing loading dialog, for example one left open during WeChat payment,
        // as the activity goes away.
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so backing out of address selection keeps the previous
        // address.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADDR:
                    mAddrListVo = (AddrListVo) data.getSerializableExtra("curAddrListVo");
                    showOrHideDefAddr();
                    break;
                // Any non-address request returning RESULT_OK ends this screen with RESULT_OK for
                // its caller.
                default:
                    Log.d("xdyLog.Show", "RESULT_OK - requestCode" + requestCode);
                    setResult(RESULT_OK);
                    finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The order is placed only after an address has been chosen.
            case R.id.btn_exchange_now:
                if (checkAddrAndCreditsValid()) {
                    payGoods();
                }
                break;
            case R.id.ll_sel_num:
                if (mGoodsDetail != null) {
                    mSelNumDialog.show();
                }
                break;
            case R.id.tv_header_addr:
                // The chosen address returns through onActivityResult under REQUEST_ADDR.
                startActivityForResult(new Intent(mContext, SelAddrListActivity.class),
                        REQUEST_ADDR);
                break;
        }
    }

    /**
     * Despite its name, only the address is checked; credits are left for the server to validate.
     */
    private boolean checkAddrAndCreditsValid() {
        if (mAddrListVo == null || mAddrListVo.getId() == null) {
            showToast("请选择收货地址");
            return false;
        }
        return true;
    }

    /**
     * Uses exact float equality, so an order is free only when both price and fee are exactly 0;
     * price 0 with fee 5 still opens the pay dialog.
     */
    private boolean isFreeOrder() {
        float price = mGoodsDetail.getPrice();
        float tranFee = mGoodsDetail.getTranFee();
        if (price == 0 && tranFee == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Places the order. Nothing happens when checkNetWork fails. The loading dialog opens in
     * onStart and every branch dismisses it, except the free-order branch, which hands it to
     * handleFreeOrder still open.
     */
    private void payGoods() {
        if (!checkNetWork()) {
            return;
        }
        String userId = mUserInfo.getUserId();
        String goodsId = mGoodsDetail.getGoodsId();
        String addrId = mAddrListVo.getId();
        new PaintApi().payGoods(mContext, userId, goodsId, addrId, mBuyNum, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("处理中，请稍候...");
                getLoadingDialog().show();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getLoadingDialog().dismiss();
                showToast(strMsg);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // ErrorCode.isError handles the error response itself, so only the dialog needs
                // closing here.
                if (ErrorCode.isError(mContext, result)) {
                    getLoadingDialog().dismiss();
                    return;
                }
                String data = ErrorCode.getObjectData(result);
                if (!TextUtils.isEmpty(data)) {
                    mPayVo = JSON.parseObject(data, AliPayInfoVo.class);
                    Log.d("xdyLog.xRev", "下单返回信息：" + mPayVo);
                    // Free orders are confirmed at once; otherwise the user picks a payment
                    // method, and onItemClick then uses mPayVo.
                    if (isFreeOrder()) {
                        handleFreeOrder(mPayVo.getOrderNo());
                    } else {
                        getLoadingDialog().dismiss();
                        mPayDialog.show();
                    }
                } else {
                    getLoadingDialog().dismiss();
                    // With no data, the server description is shown, falling back to "下单失败" when
                    // it is empty.
                    String result1 = ErrorCode.getObjectDesc(result);
                    result1 = TextUtils.isEmpty(result1) ? "下单失败" : result1;
                    showToast(result1);
                }
            }
        });
    }

    /**
     * Confirms a zero-amount order by number. onStart shows the dialog only if it is hidden,
     * because payGoods leaves it open.
     */
    private void handleFreeOrder(String orderNo) {
        if (!checkNetWork()) {
            return;
        }
        String userId = mUserInfo.getUserId();
        new PaintApi().freeOrderAction(mContext, userId, orderNo, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                if (!getLoadingDialog().isShowing()) {
                    getLoadingDialog().show();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getLoadingDialog().dismiss();
                showToast(strMsg);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                getLoadingDialog().dismiss();
                // On an error response the dialog is closed and the screen stays; on success it
                // reports the message, or "支付成功", and finishes with RESULT_OK.
                if (!ErrorCode.isError(mContext, result)) {
                    String msg = ErrorCode.getObjectDesc(result);
                    msg = TextUtils.isEmpty(msg) ? "支付成功" : msg;
                    showToast(msg);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    // -----------------------------消息框
    @Override
    public void onItemClick(PayDialog.Item item) {
        // All fields come from the order returned by payGoods. WeChat needs only the order number,
        // and its outcome arrives through mWxPayReceiver; Alipay gets subject, body, price, order
        // number and notify URL.
        String notifyUrl = mPayVo.getAliPayRenMsgUrl();
        String orderNo = mPayVo.getOrderNo();
        String subject = mPayVo.getSubject();
        String body = mPayVo.getBody();
        String price = mPayVo.getPrice();

        switch (item) {
            case WXPAY:
                WeixinPay.WeiXinPay(this, orderNo);
                break;
            case ALIPAY:
                AliPay.alipay(this, subject, body, price, orderNo, notifyUrl);
                break;
        }
    }

    // -------------------------计算购买物品金额
    @Override
    public void onNumChange(int newNum, TextView tvTotalVal) {
        // Live preview inside the count dialog at size 15; it uses the variant without a fee and
        // leaves mBuyNum unchanged until confirmation.
        long totalCredits = (long) mGoodsDetail.getCredits() * newNum;// 积分long
        double totalPrice = (double) mGoodsDetail.getPrice() * newNum;// 金额double
        tvTotalVal.setText(renderText(totalCredits, totalPrice, 15));
    }

    /**
     * Commits the chosen count and rebuilds the payable total; the fee is not multiplied, so
     * credits 30, price 12.5, count 3 and fee 6 give 90, 37.50 and 6.00.
     */
    @Override
    public void onConfirmClick(int buyNum) {
        mBuyNum = buyNum;
        mTvGoodsBuyNum.setText("x" + mBuyNum);
        long totalCredits = (long) mGoodsDetail.getCredits() * mBuyNum;
        double totalPrice = (double) mGoodsDetail.getPrice() * mBuyNum;
        float tranFee = mGoodsDetail.getTranFee();
        SpannableStringBuilder builder = renderText(totalCredits, totalPrice, tranFee, 21);
        builder.insert(0, "实付款：");
        mTvTotalGoodsVal.setText(builder);
    }

    /**
     * Reports the available total passed back from SelNumDialog.
     */
    @Override
    public void onNoMore(int totalNum) {
        showToast("该商品共" + totalNum + "件");
    }
}
