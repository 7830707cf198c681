/*
 * Lists the user's shipping addresses in pages of ten with pull-to-refresh and load-more, and
 * reloads from the first page every time the screen starts. Choosing a row returns that address
 * under "curAddrListVo" with RESULT_OK and closes the screen. Going back returns the first listed
 * address the same way. The header and the right title button open address screens with
 * REQUEST_REFRESH, and an OK result from them triggers a reload.
 */
package com.renlario.im.ui.me.points.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.renlario.im.ui.me.info.addr.AddrDetailActivity;
import com.renlario.im.ui.me.info.addr.MgAddrListActivity;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.points.addr.AddrListVo;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_xlv)
public class SelAddrListActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Request code for child screens whose OK result reloads the list.
     */
    public static final int REQUEST_REFRESH = 1;

    @ViewInject(R.id.xlv)
    private XListView mXlv;

    private Context mContext = this;

    private UserInfoVo mUserInfo;

    private SelAddrListAdapter mAdapter;

    /**
     * Page size; a response shorter than this marks the list as fully loaded.
     */
    private int mPageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseInit();

        initData();

    }

    @Override
    protected void baseInit() {
        super.baseInit();

        TextView headerView = (TextView) LayoutInflater.from(mContext).
                inflate(R.layout.header_addr, null);
        headerView.setText("快速添加地址");

        mXlv.addHeaderView(headerView);

        mXlv.setPullRefreshEnable(true);
        mXlv.setPullLoadEnable(true);

        mXlv.setXListViewListener(this);

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent("选择收货地址");
        setTitleRight("管理");
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        startActivityForResult(new Intent(mContext, MgAddrListActivity.class), REQUEST_REFRESH);
    }

    @Override
    protected void titleBtnBack() {
        // The title-bar back button goes through onBackPressed, so it also sets the result.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Adapter index 0 is the first address, not the header row, and it is returned with
        // RESULT_OK however the screen is left by back.
        AddrListVo vo = mAdapter.getItem(0);
        Intent intent = new Intent();
        intent.putExtra("curAddrListVo", vo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private void initData() {

        mUserInfo = getUserInfoVo();
        mPageCount = 10;
        mAdapter = new SelAddrListAdapter();
        mXlv.setAdapter(mAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returning from the address screens, so the list reflects
        // changes made there.
        onRefresh();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_header_addr:
                startActivityForResult(new Intent(mContext, AddrDetailActivity.class),
                        REQUEST_REFRESH);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUEST_REFRESH:
                        onRefresh();
                        break;
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        getAddrList(true);
    }

    @Override
    public void onLoadMore() {
        getAddrList(false);
    }

    private void getAddrList(final boolean isRefresh) {

        if (!checkNetWork()) {
            // The pull indicators are still stopped, so a refresh or load-more does not stay
            // spinning offline.
            stopLoad();
            return;
        }

        // The offset is the number of addresses already loaded: 0 on refresh, 20 after two full
        // pages.
        int page = isRefresh ? 0 : mAdapter.getCount();

        new PaintApi().getAddrList(mContext, mUserInfo.getUserId(), page, mPageCount
                , new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        stopLoad();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        stopLoad();

                        if (ErrorCode.isError(mContext, t)) {
                            return;
                        }

                        String str = ErrorCode.getObjectData(t);

                        if (!TextUtils.isEmpty(str)) {
                            List<AddrListVo> list = JSON.parseArray(str, AddrListVo.class);
                            // Clearing waits until data has arrived, so a failed refresh keeps the
                            // old rows.
                            if (isRefresh) {
                                mAdapter.removeAll();
                            }
                            mAdapter.addList(list);

                            // A short page, e.g. 7 rows against a page size of 10, means there is
                            // nothing more to load.
                            if (list.size() < mPageCount) {
                                mXlv.setFooterLoadAll();
                            }
                        } else {
                            // Empty data also ends paging; on a refresh the old rows are removed.
                            if (isRefresh) {
                                mAdapter.removeAll();
                            }
                            mXlv.setFooterLoadAll();
                        }

                    }
                });

    }

    /**
     * Ends both pull states, because the caller may have been either a refresh or a load-more, and
     * updates the shown refresh time.
     */
    private void stopLoad() {
        mXlv.stopRefresh();
        mXlv.stopLoadMore();
        mXlv.setRefreshDateTime();
    }

    private class SelAddrListAdapter extends ObjectBaseAdapter<AddrListVo> {

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final ViewHolder holder = ViewHolder.get(mContext, view, viewGroup, R.layout.item_sel_addr_list, i);

            view = holder.getConvertView();

            final AddrListVo curVo = getItem(i);
            TextView tvShippingName = (TextView) holder.getView(R.id.tv_shipping_name);
            TextView tvShippingAddr = (TextView) holder.getView(R.id.tv_shipping_addr);
            TextView tvShippingPhone = (TextView) holder.getView(R.id.tv_shipping_phone);

            tvShippingName.setText("姓名：" + curVo.getTrueName());
            tvShippingAddr.setText("地址：" + curVo.getAddress());
            tvShippingPhone.setText("手机：" + curVo.getPhone());

            // The listener is set on each bind, so a reused row view always returns the address
            // now at this position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("curAddrListVo", curVo);
                    setResult(RESULT_OK, intent);
                    SelAddrListActivity.this.finish();
                }
            });

            return view;
        }
    }

}
