/*
 * Lists the user's withdrawable-points history from the server in pages and opens a detail screen
 * for a tapped row. initData attaches this activity as the XListView listener and starts the first
 * load. Pull-to-refresh calls getTransferList(true), which fetches from offset 0, and load-more
 * calls getTransferList(false), which fetches from the adapter's current count. Each JSON page is
 * added to the adapter, and a short page marks the footer as fully loaded. Tapping a row fetches
 * that record's full detail, then hands it to TransferDetailActivity as an intent extra.
 */
package com.renlario.im.ui.me.points.transferhist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.points.transfer.TransferDetailVo;
import com.renlario.im.vo.me.points.transfer.TransferListVo;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 可提现积分明细--提现历史列表
 */
@ContentView(R.layout.activity_xlv)
public class TransferListActivity extends BaseActivity implements XListView.IXListViewListener {
    private Context mContext = this;

    @ViewInject(R.id.xlv)
    private XListView mXlv;

    @ViewInject(R.id.ll_root)
    private View mRootView;

    private TransferListAdapter mAdapter;

    /**
     * Page size. It is sent as the request limit and also compared with the returned count to
     * detect the last page.
     */
    private int mPageCount = 10;

    /**
     * Set in initData and read by both requests for the user id, so no load may start before
     * initData runs.
     */
    private UserInfoVo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        initData();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent("可提现积分明细");
        mRootView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void initData() {
        mUserInfo = getUserInfoVo();
        mXlv.setPullLoadEnable(true);
        mXlv.setPullRefreshEnable(true);
        mXlv.setXListViewListener(this);
        mAdapter = new TransferListAdapter();
        mXlv.setAdapter(mAdapter);
        // The first page goes through the load-more path, and because the adapter is still empty,
        // the offset is 0.
        mXlv.startLoadMore();
    }

    @Override
    public void onRefresh() {
        getTransferList(true);
    }

    @Override
    public void onLoadMore() {
        getTransferList(false);
    }

    /** 获取可提现积分明细--提现历史列表 */
    private void getTransferList(final boolean isRefresh) {
        if (!checkNetWork()) {
            // The indicators are stopped even when offline, so the list does not keep spinning.
            stopLoad();
            return;
        }

        // After two full pages the adapter holds 20 rows, so the next load-more asks for offset
        // 20, limit 10.
        int offset = isRefresh ? 0 : mAdapter.getCount();
        PaintApi paintApi = new PaintApi();
        paintApi.getTransferList(mContext, mUserInfo.getUserId(), offset, mPageCount, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showToast(strMsg);
                stopLoad();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Indicators are stopped before the error check, so they also stop on error
                // responses.
                stopLoad();
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                String objectData = ErrorCode.getObjectData(t);
                if (!TextUtils.isEmpty(objectData)) {
                    List<TransferListVo> arr = JSON.parseArray(objectData, TransferListVo.class);
                    // On refresh, old rows are cleared only when the new page has items, so an
                    // empty refresh result leaves the current list in place.
                    if (isRefresh) {
                        if (!arr.isEmpty()) {
                            mAdapter.removeAll();
                        }
                    }
                    mAdapter.addList(arr);
                    // If 7 rows come back, 7 < 10 and the footer shows all loaded. A full page of
                    // 10 keeps load-more enabled.
                    if (arr.size() < mPageCount) {
                        mXlv.setFooterLoadAll();
                    }
                } else {
                    // An empty data field is treated as the end of the list.
                    mXlv.setFooterLoadAll();
                }
            }
        });
    }

    /**
     * Ends both the refresh and the load-more indicators whichever one started, and updates the
     * last-refresh time shown by the list.
     */
    private void stopLoad() {
        mXlv.stopRefresh();
        mXlv.stopLoadMore();
        mXlv.setRefreshDateTime();
    }

    /** 可提现收支明细列表 Adapter */
    private class TransferListAdapter extends ObjectBaseAdapter<TransferListVo> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_transfer_list, position);
            final TransferListVo vo = getItem(position);
            View itemRoot = holder.getConvertView();
            TextView tvTransferTitle = (TextView) holder.getView(R.id.tv_transfer_title);
            TextView tvTransferRemain = (TextView) holder.getView(R.id.tv_transfer_remain);
            TextView tvTransferDate = (TextView) holder.getView(R.id.tv_transfer_date);
            TextView tvTransferPoint = (TextView) holder.getView(R.id.tv_transfer_point);

            // Uses the same status suffixes as the detail screen. An unknown status here keeps the
            // plain title, while the detail screen shows the raw code instead.
            String transferStatus = vo.getTransferStatus();
            String title = "";
            if(transferStatus.equals("0")) {
                title = vo.getTitle() + "(未处理)";
            } else if(transferStatus.equals("1")) {
                title = vo.getTitle();
            } else if(transferStatus.equals("2")) {
                title = vo.getTitle() + "(失败)";
            } else {
                title = vo.getTitle();
            }
            tvTransferTitle.setText(title);
            tvTransferRemain.setText("剩余积分" + vo.getRemainMoneyCredits());
            tvTransferDate.setText(vo.getDateTime());
            String transferPoint = "";
            String type = vo.getType();
            // Type "0" gets a minus sign and "1" a plus sign, so an amount of 50 shows as "-50" or
            // "+50". Other types show the bare amount.
            if(type.equals("0")) {
                transferPoint = "-" + vo.getMoneyCredits();
            } else if(type.equals("1")) {
                transferPoint = "+" + vo.getMoneyCredits();
            } else {
                transferPoint = vo.getMoneyCredits();
            }
            tvTransferPoint.setText(transferPoint);

            // The listener is set again on every bind because rows are recycled, so each click
            // uses the vo of the current position.
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTransferDetail(vo.getId());//获取收支单一明细
                }
            });
            return itemRoot;
        }
    }

    //获取收支单一明细
    private void getTransferDetail(String transferId) {
        // Returns without making a request when checkNetWork fails.
        if (!checkNetWork()) {
            return;
        }
        PaintApi paintApi = new PaintApi();
        paintApi.getTransferDetail(mContext, mUserInfo.getUserId(), transferId, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog opens when the request starts, and both onFailure and
                // onSuccess dismiss it.
                getLoadingDialog().setMessage("获取中，请稍候...");
                getLoadingDialog().show();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                if (getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                }
                showToast(strMsg);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                }
                // Error responses are handled by ErrorCode.isError, after the dialog is already
                // dismissed.
                if (ErrorCode.isError(mContext, t)) return;
                String objectData = ErrorCode.getObjectData(t);
                if (!TextUtils.isEmpty(objectData)) {
                    TransferDetailVo transferDetailVo = JSON.parseObject(objectData, TransferDetailVo.class);
                    Intent intent = new Intent(mContext, TransferDetailActivity.class);
                    // The key matches the getSerializableExtra call in TransferDetailActivity.
                    intent.putExtra("transferDetailVo", transferDetailVo);
                    startActivity(intent);
                } else {
                    // With no data, shows the server's description, or a fixed retry message if
                    // that is empty too.
                    String objectDesc = ErrorCode.getObjectDesc(t);
                    if (TextUtils.isEmpty(objectDesc)) {
                        objectDesc = "获取失败，请稍后重试";
                    }
                    showToast(objectDesc);
                }
            }
        });

    }

}
