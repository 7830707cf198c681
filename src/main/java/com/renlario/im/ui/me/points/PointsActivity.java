/*
 * Shows the signed-in user's points screen: a header view inside a pull-to-refresh list holds
 * three balances and rows that open other screens. The first load, each pull-down refresh and an
 * OK return from the withdrawal screen all call the point-init request. That request stores its
 * reply in mInitPointVo and writes the balances. Several click handlers read URLs from that stored
 * reply, so until a load succeeds they open the web view without a url extra. The withdrawal and
 * exchange rows first make their own request and pick the next screen from its reply.
 */
package com.renlario.im.ui.me.points;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.me.points.exchange.ExchangeListActivity;
import com.renlario.im.ui.me.points.paytransfer.PayPasswordFindActivity;
import com.renlario.im.ui.me.points.paytransfer.PaySetActivity;
import com.renlario.im.ui.me.points.paytransfer.TransferActivity;
import com.renlario.im.ui.me.points.reward.RewardListActivity;
import com.renlario.im.ui.me.points.transferhist.TransferListActivity;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.points.InitPointVo;
import com.renlario.im.vo.me.points.exchange.PointFilterVo;
import com.renlario.im.vo.me.points.paytransfer.TransferInitVo;

import java.io.Serializable;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的积分
 */
@ContentView(R.layout.activity_xlv)
public class PointsActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Set in initData and used only there, to read the current user.
     */
    private MyApplication mApplication;
    private Context mContext = this;
    /**
     * Captured once in initData; getFilterList and initPoint read the user id from here, while
     * transferInit asks getUserInfoVo() instead.
     */
    private UserInfoVo mUserInfoVo;
    /**
     * bindHeaderView and initData both dereference this list, so injection must have filled it by
     * the time onCreate reaches them.
     */
    @ViewInject(R.id.xlv)
    private XListView mXlv;

    private TextView points_total;//积分余额

    private LinearLayout mepoints_points_1_layout;//积分变化
    private TextView points_1;//可提现积分

    private LinearLayout mepoints_points_2_layout;//我的积分明细
    private TextView points_2;//可兑换积分

    private LinearLayout mepoints_wdds_layout;//我的打赏订单
    private LinearLayout mepoints_tx_layout;//提现
    private LinearLayout mepoints_zfsz_layout;//支付设置
    private LinearLayout mepoint_jfdh_layout;//积分兑换
    private LinearLayout mepoints_jfcj_layout;//积分抽奖
    private LinearLayout mepoints_jfgl_layout;//积分攻略

    /**
     * Null until the first successful initPoint with non-empty data, replaced on each later
     * success and left unchanged by failures.
     */
    private InitPointVo mInitPointVo;//积分初始化的返回实体

    /**
     * Passed with startActivityForResult so onActivityResult can tell the withdrawal screen's
     * result apart from others.
     */
    public static final int REQUEST_TRANSFER = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.baseInit();
        // The header must exist before addListener sets click listeners on its rows and before
        // initData's first refresh writes into its text views.
        bindHeaderView();
        initData();
        addListener();
    }

    private void bindHeaderView() {
        // Inflated with a null parent, so the root layout params in the XML are not applied by the
        // inflater; the list lays the header out itself.
        View headerView = LayoutInflater.from(PointsActivity.this).inflate(R.layout.layout_my_points, null);
        mXlv.addHeaderView(headerView);

        points_total = (TextView) headerView.findViewById(R.id.points_total);

        mepoints_points_1_layout = (LinearLayout) headerView.findViewById(R.id.mepoints_points_1_layout);
        points_1 = (TextView) headerView.findViewById(R.id.points_1);

        mepoints_points_2_layout = (LinearLayout) headerView.findViewById(R.id.mepoints_points_2_layout);
        points_2 = (TextView) headerView.findViewById(R.id.points_2);

        mepoints_wdds_layout = (LinearLayout) headerView.findViewById(R.id.mepoints_wdds_layout);
        mepoints_tx_layout = (LinearLayout) headerView.findViewById(R.id.mepoints_tx_layout);
        mepoints_zfsz_layout = (LinearLayout) headerView.findViewById(R.id.mepoints_zfsz_layout);
        mepoint_jfdh_layout = (LinearLayout) headerView.findViewById(R.id.mepoint_jfdh_layout);
        mepoints_jfcj_layout = (LinearLayout) headerView.findViewById(R.id.mepoints_jfcj_layout);
        mepoints_jfgl_layout = (LinearLayout) headerView.findViewById(R.id.mepoints_jfgl_layout);
    }

    /**
     * 初始化
     */
    private void initData() {
        mXlv.setPullRefreshEnable(true);//开启了下拉刷新功能
        mXlv.setPullLoadEnable(false);//关闭了滚动加载功能
        mXlv.setXListViewListener(this);//添加回调
        // The list has no rows of its own; everything visible is the header added above.
        mXlv.setAdapter(null);

        // The user must be read before onRefresh below, because initPoint calls getUserId on it.
        mApplication = (MyApplication) getApplication();
        //获取用户信息
        mUserInfoVo = mApplication.getUserInfoVo();

        // Starts the first load right away instead of waiting for a pull-down.
        onRefresh();
    }

    /**
     * 初始化标题
     */
    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent("我的积分");
    }

    private void addListener() {
        //积分变化
        mepoints_points_1_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TransferListActivity.class);
                startActivity(intent);
            }
        });
        //普通积分
        mepoints_points_2_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TXWebView.class);
                // Before any successful load the url extra is left off, while the title is always
                // set.
                if (mInitPointVo != null) {
                    intent.putExtra("url", mInitPointVo.getCreditsUrl());
                }
                intent.putExtra("title", "普通积分");
                startActivity(intent);
            }
        });
        //我的打赏
        mepoints_wdds_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RewardListActivity.class);
                if (mInitPointVo != null) {
                    intent.putExtra("analUrl", mInitPointVo.getRewardAnalysisUrl());
                }
                startActivity(intent);
            }
        });
        //提现
        mepoints_tx_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No intent here, because the next screen depends on the server reply handled in
                // transferInit.
                transferInit();
            }
        });
        //支付设置
        mepoints_zfsz_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PointsActivity.this, PaySetActivity.class);
                startActivity(intent);
            }
        });
        //积分兑换
        mepoint_jfdh_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exchange screen opens only after its filter list has been fetched.
                getFilterList();
            }
        });
        //积分抽奖
        mepoints_jfcj_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TXWebView.class);
                if (mInitPointVo != null) {
                    intent.putExtra("url", mInitPointVo.getLuckDrawUrl());
                }
                intent.putExtra("title", "积分抽奖");
                startActivity(intent);
            }
        });
        //积分攻略
        mepoints_jfgl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TXWebView.class);
                if (mInitPointVo != null) {
                    intent.putExtra("url", mInitPointVo.getCreditsStrategyUrl());
                }
                intent.putExtra("title", "积分攻略");
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化提现模块
     */
    private void transferInit() {
        // Offline, this returns before the loading dialog is shown, so there is nothing to
        // dismiss.
        if (!checkNetWork()) return;
        new PaintApi().transferInit(PointsActivity.this, getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog shown here is dismissed in both onSuccess and onFailure.
                getLoadingDialog().setMessage("处理中,请稍候...");
                getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getLoadingDialog().dismiss();
                // A reply flagged as an error ends the flow here, after the dialog is already
                // gone.
                if (ErrorCode.isError(PointsActivity.this, t)) {
                    return;
                }
                String data = ErrorCode.getObjectData(t);
                try {
                    // A failed parse, a null vo or a null flag throws inside this try and falls
                    // through to the busy toast below.
                    TransferInitVo vo = JSON.toJavaObject(JSON.parseObject(data), TransferInitVo.class);
                    // The flag "0" sends the user to set a pay password first; any other value,
                    // for example "1", goes on to the monthly limit check.
                    if (vo.getIsSettingPayPwd().equals("0")) {//未设置支付密码，进入设置支付密码页面
                        Intent intent = new Intent(PointsActivity.this, PayPasswordFindActivity.class);
                        intent.putExtra("tag", "2");
                        startActivity(intent);
                    } else {
                        String remainMonthTime = vo.getRemainMonthTime();
                        // An empty or "0" remaining count blocks the withdrawal with a toast; a
                        // value such as "2" passes and opens the transfer screen.
                        if (TextUtils.isEmpty(remainMonthTime) || remainMonthTime.equals("0")) {
                            showToast("本月提现次数已达到上限!");
                            return;
                        }
                        Intent intent = new Intent(PointsActivity.this, TransferActivity.class);
                        // The whole reply goes along as an extra, which needs TransferInitVo to be
                        // Serializable or Parcelable for putExtra to accept it.
                        intent.putExtra("vo", vo);
                        // Started for a result so that an OK return refreshes the balances through
                        // onActivityResult.
                        startActivityForResult(intent, REQUEST_TRANSFER);
                    }
                } catch (Exception e) {
                    showToast("服务器繁忙,请稍候再试!");
                }

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getLoadingDialog().dismiss();
                // Every failure shows the same generic message here, unlike getFilterList, which
                // shows the callback's own message.
                showToast("服务器繁忙,请稍候再试!");
            }
        });
    }

    /**
     * 获取积分兑换的列表筛选条件
     */
    private void getFilterList() {
        if (!checkNetWork()) return;
        new PaintApi().getFilterList(mContext, mUserInfoVo.getUserId(), new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("处理中,请稍候...");
                getLoadingDialog().show();
            }

            @Override
            public void onFailure(Throwable t, String errorMessage) {
                super.onFailure(t, errorMessage);
                getLoadingDialog().dismiss();
                showToast(errorMessage);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getLoadingDialog().dismiss();
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                String data = ErrorCode.getObjectData(t);
                // Empty data still opens the exchange list, just with a null filterList extra.
                List<PointFilterVo> infoList = null;
                if (!TextUtils.isEmpty(data)) {
                    infoList = JSON.parseArray(data, PointFilterVo.class);
                }
                Intent intent = new Intent(mContext, ExchangeListActivity.class);
                // The cast selects the Serializable overload of putExtra; a null list passes the
                // cast unchanged.
                intent.putExtra("filterList", (Serializable) infoList);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The first load, pull-down and an OK return from withdrawal all reach initPoint through
        // this method.
        initPoint();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 初始化，获取积分接口，刷新页面
     */
    private void initPoint() {
        // The refresh indicator is stopped on all three outcomes (offline, failure and success),
        // so a pull always ends.
        if (!checkNetWork()) {
            mXlv.stopRefresh();
            mXlv.setRefreshDateTime();
            return;
        }
        new PaintApi().pointInit(mContext, mUserInfoVo.getUserId(), new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onFailure(Throwable t, String errorMessage) {
                super.onFailure(t, errorMessage);
                mXlv.stopRefresh();
                mXlv.setRefreshDateTime();
                showToast(errorMessage);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Stopping before the error check means an error reply still closes the refresh.
                mXlv.stopRefresh();
                mXlv.setRefreshDateTime();
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                String data = ErrorCode.getObjectData(t);
                if (!TextUtils.isEmpty(data)) {
                    // Replacing the stored reply also changes the URLs that the click handlers
                    // pass on.
                    mInitPointVo = JSON.parseObject(data, InitPointVo.class);
                    // Appending "" turns the value into a string, for example 120 becomes "120",
                    // so setText gets text rather than an int that setText(int) would treat as a
                    // resource id.
                    points_total.setText(mInitPointVo.getTotal() + "");
                    points_1.setText(mInitPointVo.getUseableMoneyCredits() + "");
                    points_2.setText(mInitPointVo.getUseableCredits() + "");
                } else {
                    // Empty data keeps both the old balances and the old mInitPointVo.
                    showToast("积分获取失败，请稍后重试");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the transfer request triggers a refresh; a cancelled return
        // leaves the shown balances as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TRANSFER) {
                onRefresh();
            }
        }
    }
}
