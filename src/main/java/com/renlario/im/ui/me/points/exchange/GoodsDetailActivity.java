/*
 * Shows a points-exchange goods item passed in the launching Intent under "goodsDetailVo": an HTML
 * description in a WebView, the name, the reference price, the points and price text, and an
 * auto-scrolling image banner with a current/total counter. When stock is positive, the exchange
 * button opens a quantity dialog whose live total is built by the same span helper. Confirming
 * fetches the user's default address and forwards goods, address and quantity to ExchangeActivity
 * with request code 1. An OK result from there is passed back to this screen's caller and the
 * screen closes. The banner timer starts once the adapter exists, is cancelled in onStop and
 * restarted in onResume.
 */
package com.renlario.im.ui.me.points.exchange;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.FormatUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.AppShareDialog;
import com.torvalio.widget.LimitSpeedViewPager;
import com.torvalio.widget.SelNumDialog;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.ShareBaseActivity;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.points.addr.AddrListVo;
import com.renlario.im.vo.me.points.exchange.GoodsDetailVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 商品详情页面
 */
@ContentView(R.layout.activity_goods_detail)
public class GoodsDetailActivity extends ShareBaseActivity {

    /**
     * Both the initial delay and the period, in milliseconds, of the banner auto-scroll timer.
     */
    private static final long DELAY = 5000;

    @ViewInject(R.id.wv_goods_desc)
    private WebView mWvGoodsDesc;

    @ViewInject(R.id.ultra_view_pager)
    private LimitSpeedViewPager mBanner;
    @ViewInject(R.id.tv_cur_of_all)
    private TextView mTvCurOfAll;

    @ViewInject(R.id.tv_goods_name)
    private TextView mTvGoodsName;
    @ViewInject(R.id.tv_goods_ref_price)
    private TextView mTvGoodsRefPrice;
    @ViewInject(R.id.tv_goods_value)
    private TextView mTvGoodsVal;
    @ViewInject(R.id.tv_bottom_goods_value)
    private TextView mTvBottomGoodsVal;
    @ViewInject(R.id.btn_exchange)
    private Button mBtnExchange;

    private Context mContext = this;

    private UserInfoVo mUserInfo;

    /**
     * Stays null when the Intent carries no goods; every reader checks it, and a null value leaves
     * the exchange button grey and disabled.
     */
    private GoodsDetailVo mGoodsDetail;

    private BannerAdapter mAdapter;
    /**
     * Non-null only while auto-scroll runs; startAutoScroll uses it to avoid starting a second
     * timer, and onStop resets it to null.
     */
    private Timer mScrollTimer;
    private TimerTask mScrollTask;

    private ImageOptions mImgOpt;

    /**
     * Created only when stock is above zero; otherwise the exchange button is disabled, so onClick
     * never reaches it.
     */
    private SelNumDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseInit();

        initData();

    }

    @Override
    protected void baseInit() {
        super.baseInit();

        // mutate() gives this view its own drawable state, so recolouring and rounding it does not
        // change other views built from the same background resource.
        GradientDrawable gd = (GradientDrawable) mBtnExchange.getBackground();
        gd.mutate();
        gd.setCornerRadius(200);
        gd.setColor(getResources().getColor(R.color.my_orange));

        mTvCurOfAll.setVisibility(View.VISIBLE);
        GradientDrawable gd2 = (GradientDrawable) mTvCurOfAll.getBackground();
        gd2.mutate();
        gd2.setColor(Color.parseColor("#B3000000"));
        gd2.setCornerRadius(15);

        // Keeps the banner at a 2:1 aspect: on a 1080-pixel-wide screen the pager is 540 pixels
        // tall.
        mBanner.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 2;

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent("商品详情");
        setTitleRight("分享");
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();

        String webUrl = null;
        // Fallback share title when no goods detail is available; the share URL then stays null.
        String goodsName = "点点乐道";

        if (mGoodsDetail != null) {
            webUrl = mGoodsDetail.getShareUrl();
            goodsName = mGoodsDetail.getGoodsName();
        }

        new AppShareDialog().show((GoodsDetailActivity) mContext, Platform.SHARE_WEBPAGE,
                "商品详情", null, goodsName, null, webUrl, null);
    }

    private void initData() {

        mUserInfo = getUserInfoVo();

        mGoodsDetail = (GoodsDetailVo) getIntent().getSerializableExtra("goodsDetailVo");
        mImgOpt = XUtilsBitmapFactory.getImageOptions(mContext, R.drawable.df_pic);

        if (mGoodsDetail != null) {

            final long credits = mGoodsDetail.getCredits();
            final double price = mGoodsDetail.getPrice();
            long totalCredits = credits;
            double totalPrice = price;

            // The description is an HTML fragment loaded with no base URL, so relative links or
            // images in it have nothing to resolve against.
            mWvGoodsDesc.loadDataWithBaseURL(null, mGoodsDetail.getDesc(), "text/html",
                    "utf-8", null);

            mTvGoodsName.setText(mGoodsDetail.getGoodsName());
            mTvGoodsRefPrice.setText("市场参考价：" + mGoodsDetail.getInitPrice());

            // Quantity one, so the shown values are the unit values; 21 is a size in dip because
            // the size spans are built with dip set to true.
            SpannableStringBuilder str = renderText(totalCredits, totalPrice, 21);

            mTvGoodsVal.setText(str);

            // Inserting at index 0 shifts the existing spans along with their text, so the
            // highlighted points and price stay on the numbers in the bottom label.
            str.insert(0, "单价：");
            mTvBottomGoodsVal.setText(str);

            initBanner(mGoodsDetail.getBannerList());

            int num = mGoodsDetail.getNum();
            // Zero or negative stock disables exchange, and no quantity dialog is created in this
            // branch.
            if (num <= 0) {
                GradientDrawable gd = (GradientDrawable) mBtnExchange.getBackground();
                gd.mutate();
                gd.setColor(getResources().getColor(R.color.my_gray));
                mBtnExchange.setEnabled(false);
            } else {
                // Stock is the dialog's upper bound; trying to go past it calls onNoMore with that
                // count.
                mDialog = new SelNumDialog(mContext, mGoodsDetail.getNum());
                mDialog.setISelNumDialogListener(new SelNumDialog.ISelNumDialogListener() {
                    @Override
                    public void onNumChange(int num, TextView tvTotalVal) {

                        // Totals scale linearly with the chosen quantity: 3 items at 200 points
                        // and 9.5 yuan give 600 points and 28.5 yuan, drawn at size 15 into the
                        // dialog's total label. The int quantity is promoted to long before
                        // multiplying.
                        long pointVal = num * credits;
                        mGoodsDetail.getTranFee();
                        double rmb = num * price;
                        tvTotalVal.setText(renderText(pointVal, rmb, 15));
                    }

                    @Override
                    public void onConfirmClick(int buyNum) {
                        // 点击确定按钮
                        getDefAddr(buyNum);
                    }

                    @Override
                    public void onNoMore(int maxNum) {
                        showToast("该商品共" + maxNum + "件");
                    }
                });
            }

        } else {
            GradientDrawable gd = (GradientDrawable) mBtnExchange.getBackground();
            gd.mutate();
            gd.setColor(getResources().getColor(R.color.my_gray));
            mBtnExchange.setEnabled(false);
        }

    }

    /**
     * Builds the resource-formatted text for points, price and freight, enlarging and colouring
     * each number. The points span starts at index 0. The price span ends at the first "元" and
     * reaches back the length of the price string. The freight span ends three characters before
     * the end. For example, with a 30-character text and a four-character freight string, the
     * freight span covers indices 23 to 27.
     */
    private SpannableStringBuilder renderText(long pointVal, double rmb, float freight,
                                              int textSizePx) {

        String cs = pointVal + "";
        String rmbs = FormatUtil.keepFractionDigits(2, rmb);
        String freightStr = FormatUtil.keepFractionDigits(2, freight);
        String content = getString(R.string.txt_goods_total_value, cs, rmbs, freightStr);

        SpannableStringBuilder spb = new SpannableStringBuilder(content);

        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSizePx, true);
        ForegroundColorSpan colorSpan =
                new ForegroundColorSpan(getResources().getColor(R.color.my_title_background));
        spb.setSpan(sizeSpan, 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spb.setSpan(colorSpan, 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final int startIndex = content.indexOf("元");
        int start = startIndex - rmbs.length();
        AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(textSizePx, true);
        ForegroundColorSpan colorSpan2 =
                new ForegroundColorSpan(getResources().getColor(R.color.my_title_background));
        spb.setSpan(sizeSpan2, start, startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spb.setSpan(colorSpan2, start, startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start3 = content.length() - 3;
        int end3 = start3 - freightStr.length();
        AbsoluteSizeSpan sizeSpan3 = new AbsoluteSizeSpan(textSizePx, true);
        ForegroundColorSpan colorSpan3 =
                new ForegroundColorSpan(getResources().getColor(R.color.my_title_background));
        spb.setSpan(sizeSpan3, end3, start3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spb.setSpan(colorSpan3, end3, start3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spb;
    }


    /**
     * Formats points and price through the string resource, then enlarges and colours both numbers
     * at textSize dip. The spans only line up when the template puts the points first and exactly
     * one character after the price. For example, with a 20-character text and a four-character
     * price string, the price span covers indices 15 to 19.
     */
    private SpannableStringBuilder renderText(long pointVal, double rmb, int textSize) {

        String cs = pointVal + "";
        String rmbs = FormatUtil.keepFractionDigits(2, rmb);
        String content = getString(R.string.txt_goods_value, cs, rmbs);

        SpannableStringBuilder spb = new SpannableStringBuilder(content);

        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize, true);
        ForegroundColorSpan colorSpan =
                new ForegroundColorSpan(getResources().getColor(R.color.my_title_background));
        spb.setSpan(sizeSpan, 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spb.setSpan(colorSpan, 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start = content.length() - 1;
        int end = start - rmbs.length();
        AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(textSize, true);
        ForegroundColorSpan colorSpan2 =
                new ForegroundColorSpan(getResources().getColor(R.color.my_title_background));
        spb.setSpan(sizeSpan2, end, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spb.setSpan(colorSpan2, end, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spb;
    }

    /**
     * The adapter is both the page source and the page listener, so page changes update its
     * current position and the counter label. A null or empty list still shows counts of 1 and 1.
     */
    private void initBanner(List<String> imgs) {
        mAdapter = new BannerAdapter(imgs);
        mBanner.setAdapter(mAdapter);
        mBanner.setOnPageChangeListener(mAdapter);
        mBanner.setScrollSpeed(1100);
        if (imgs == null || imgs.isEmpty()) {
            mTvCurOfAll.setText(renderText(1, 1));
        } else {
            mTvCurOfAll.setText(renderText(1, imgs.size()));
        }

        // Started here from onCreate; the later call from onResume returns early because the timer
        // already exists.
        startAutoScroll();
    }

    private SpannableStringBuilder renderText(int cur, int all) {
        String content = getString(R.string.txt_goods_cur_of_all,
                (cur), (all));
        SpannableStringBuilder spb = new SpannableStringBuilder(content);

        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(21, true);
        // Only the text before the first "/" (the current index) is enlarged, to 21 dip; the
        // resource text must contain "/" for this range to be valid.
        spb.setSpan(sizeSpan, 0, content.indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spb;
    }

    private void startAutoScroll() {

        // With zero or one image there is nothing to rotate, and the second check keeps onResume
        // from starting a second timer while one runs.
        if (mAdapter == null || mAdapter.getCount() <= 1) return;
        if (mScrollTimer != null) return;

        mScrollTimer = new Timer();
        mScrollTask = new TimerTask() {
            @Override
            public void run() {

                // TimerTask runs on the timer's background thread, so the page change is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final int idx = mAdapter.getNextPos();
                        // getNextPos wraps from the last page to 0, e.g. from page 2 of 3. Jumping
                        // there without animation avoids a smooth scroll back across every page,
                        // and the animated call that follows targets the page already shown.
                        if (idx == 0) {
                            mBanner.setCurrentItem(idx, false);
                        }
                        mBanner.setCurrentItem(idx, true);

                    }
                });
            }
        };

        // First scroll after 5 seconds, then every 5 seconds at a fixed rate.
        mScrollTimer.scheduleAtFixedRate(mScrollTask, DELAY, DELAY);
    }

    private void getDefAddr(final int buyNum) {

        // Without a network the chosen quantity is dropped and nothing is requested.
        if (!checkNetWork()) return;

        new PaintApi().getDefAddr(mContext, mUserInfo.getUserId(),
                new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingDialog().setMessage("获取中，请稍候...");
                        // The loading dialog shown here is dismissed in both onFailure and
                        // onSuccess.
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        getLoadingDialog().dismiss();
                        showToast(strMsg);
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        getLoadingDialog().dismiss();

                        // An error response ends the flow here with no navigation.
                        if (ErrorCode.isError(mContext, t)) {
                            return;
                        }

                        String str = ErrorCode.getObjectData(t);

                        AddrListVo vo = null;
                        // Empty data leaves vo null, and ExchangeActivity is still opened with a
                        // null address.
                        if (!TextUtils.isEmpty(str)) {
                            vo = JSON.parseObject(str, AddrListVo.class);
                        }
                        Log.d("xdyLog.xRev", "默认地址：" + vo);

                        packDataThenJump(vo);
                    }

                    private void packDataThenJump(AddrListVo curAddrListVo) {

                        Intent intent = new Intent(mContext, ExchangeActivity.class);

                        intent.putExtra("curAddrListVo", curAddrListVo);
                        intent.putExtra("goodsDetailVo", mGoodsDetail);
                        intent.putExtra("buyNum", buyNum);
                        // Request code 1 is what onActivityResult matches to close this screen
                        // after a successful exchange.
                        startActivityForResult(intent, 1);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the exchange screen is forwarded; a cancel there leaves this
        // screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                setResult(RESULT_OK);
                this.finish();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        startAutoScroll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling and clearing the timer lets startAutoScroll build a fresh one when onResume
        // runs again.
        if (mScrollTimer != null) {
            mScrollTimer.cancel();
            mScrollTimer = null;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_exchange:
                // mDialog exists here because the button is only enabled when stock is positive,
                // which is also when the dialog is created.
                if (mGoodsDetail != null) {
                    mDialog.show();
                }
                break;
        }

    }

    /**
     * Serves one ImageView per image URL and, as the page listener, tracks the selected page for
     * auto-scroll and the counter label.
     */
    private class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private List<String> mUrlList;

        private int mCurPos;

        /**
         * Caches each page's ImageView by position so a re-instantiated page reuses its view;
         * destroyItem detaches the view but keeps it cached.
         */
        private SparseArray<ImageView> mIvArrs;

        public BannerAdapter(List<String> urlList) {
            mIvArrs = new SparseArray<>();
            // A null list becomes an empty one, so getCount returns 0 instead of failing.
            if (urlList == null) {
                mUrlList = new ArrayList<>();
            } else {
                mUrlList = urlList;
            }
            mCurPos = 0;
        }

        /**
         * Next page index with wrap-around: with 4 pages and page 3 selected, (3 + 1) % 4 gives 0.
         * The count must be non-zero, and startAutoScroll only schedules this with more than one
         * page.
         */
        public int getNextPos() {
            return (mCurPos + 1) % getCount();
        }

        @Override
        public int getCount() {
            return mUrlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by their Integer position, which instantiateItem stores both as the
            // view tag and as the returned key.
            return view.getTag().equals(o);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mIvArrs.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = mIvArrs.get(position);
            if (imageView == null) {
                imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                mIvArrs.put(position, imageView);
            }

            String url = mUrlList.get(position);
            container.addView(imageView);
            imageView.setTag(position);
            // Tapping opens the full-screen viewer on the whole URL list, starting at this page.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ImageDisplayActivity.class);
                    intent.putStringArrayListExtra("list", (ArrayList<String>) mUrlList);
                    intent.putExtra("index", position);
                    startActivity(intent);
                }
            });

            XUtilsBitmapFactory.display(imageView, url, R.drawable.def_banner, mImgOpt);
            return position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The counter is 1-based: selecting position 0 shows 1 against the list size.
            mCurPos = position;

            mTvCurOfAll.setText(renderText((mCurPos + 1), mUrlList.size()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
