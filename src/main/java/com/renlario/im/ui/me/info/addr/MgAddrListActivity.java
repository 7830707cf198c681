/*
 * Shows the user's paged list of shipping addresses in a pull-to-refresh list and lets them add,
 * edit, delete or pick a default address. getAddrList fetches pages by offset and fills the
 * private adapter, whose row controls call delAddr, getAddrDetail and setDefAddr. Each of these
 * sends its request through a new PaintApi and reports back through the shared loading dialog and
 * toasts. Editing first fetches the full detail and then opens AddrDetailActivity for a result,
 * and an OK result triggers onRefresh so the list reloads from offset 0. Deleting reloads the list
 * on success, while choosing a default updates the rows locally first and reloads only if the
 * request fails.
 */
package com.renlario.im.ui.me.info.addr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.renlario.im.vo.me.points.addr.AddrDetailVo;
import com.renlario.im.vo.me.points.addr.AddrListVo;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 管理收货地址
 */
@ContentView(R.layout.activity_xlv)
public class MgAddrListActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * Request code used for both the add and the edit launch of AddrDetailActivity;
     * onActivityResult refreshes the list only for this code with RESULT_OK.
     */
    public static final int REQUEST_SUCCESS = 1;
    private Context mContext = this;
    @ViewInject(R.id.ll_root)
    private LinearLayout mRootLayout;
    @ViewInject(R.id.xlv)
    private XListView mXlv;

    private TextView mTvAddAddr;
    private MgAddrListAdapter mAdapter;
    /**
     * Page size sent with each list request, and also the threshold used to decide that the last
     * page has arrived.
     */
    private int mPageCount;
    private UserInfoVo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // baseInit must run first because it inflates mTvAddAddr, which initData then labels; in
        // the other order initData would hit a null header.
        baseInit();
        initData();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        // The header row is a plain TextView inflated with no parent and added above the address
        // rows.
        mTvAddAddr = (TextView) LayoutInflater.from(mContext).inflate(R.layout.header_addr, null);
        mXlv.addHeaderView(mTvAddAddr);
        mXlv.setPullRefreshEnable(true);
        mXlv.setPullLoadEnable(true);
        mXlv.setXListViewListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent("管理收货地址");
    }

    private void initData() {
        mUserInfo = getUserInfoVo();
        mPageCount = 10;
        mTvAddAddr.setText("快速添加地址");
        mAdapter = new MgAddrListAdapter();
        mXlv.setAdapter(mAdapter);

        // The first page is requested through the list's load-more path; while the adapter is
        // empty its offset is 0, the same as a refresh.
        mXlv.startLoadMore();
    }

    /*****************************************************
     * PullDown Refresh
     ***************************************************/

    @Override
    public void onRefresh() {
        getAddrList(true);
    }

    /*****************************************************
     * PullUp Load More
     ***************************************************/

    @Override
    public void onLoadMore() {
        getAddrList(false);
    }

    /**
     * 获取收货地址列表
     *
     * @param isRefresh
     */
    private void getAddrList(final boolean isRefresh) {
        // Without network the pull indicators are still stopped, so the list does not stay in a
        // loading state.
        if (!checkNetWork()) {
            stopLoad();
            return;
        }

        PaintApi panLvApi = new PaintApi();
        // The offset is 0 for a refresh and the current row count for load-more; for example, with
        // 25 rows loaded and a page size of 10, the next request asks for 10 rows starting at 25.
        panLvApi.getAddrList(mContext, mUserInfo.getUserId(), isRefresh ? 0 : mAdapter.getCount(), mPageCount, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onFailure(Throwable t, String errorMessage) {
                super.onFailure(t, errorMessage);
                stopLoad();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Both callbacks stop the indicators before anything else, so the list is left
                // idle even when the reply is an error.
                stopLoad();

                if (ErrorCode.isError(mContext, t)) {
                    return;
                }

                String objectData = ErrorCode.getObjectData(t);
                if (!TextUtils.isEmpty(objectData)) {
                    List<AddrListVo> list = JSON.parseArray(objectData, AddrListVo.class);
                    // 显示
                    if (isRefresh) {
                        // Old rows are cleared only after the reply arrives, so the list keeps its
                        // contents while a refresh is pending.
                        mAdapter.removeAll();
                    }
                    mAdapter.addList(list);

                    // A short page marks the end: if 7 rows come back when 10 were asked for, the
                    // footer switches to its all-loaded state.
                    if (list.size() < mPageCount) {
                        mXlv.setFooterLoadAll();
                    }
                } else {
                    // An empty payload also means there is nothing further to load; on a refresh
                    // it leaves the list empty.
                    if (isRefresh) {
                        mAdapter.removeAll();
                    }
                    mXlv.setFooterLoadAll();
                }
            }
        });
    }

    /**
     * 停止刷新或加载
     */
    private void stopLoad() {
        // Both indicators are stopped because this is shared by refresh and load-more and does not
        // know which one was active.
        mXlv.stopRefresh();
        mXlv.stopLoadMore();
        mXlv.setRefreshDateTime();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_header_addr:
                // Launches the editor with no extras, so it opens for a new address.
                startActivityForResult(new Intent(mContext, AddrDetailActivity.class), REQUEST_SUCCESS);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled editor results leave the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SUCCESS:
                    // 刷新收货地址列表
                    onRefresh();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 获取地址详情
     *
     * @param id 收货地址ID
     */
    private void getAddrDetail(final String id) {
        // Unlike getAddrList, this shows nothing when offline and simply returns.
        if (!checkNetWork()) {
            return;
        }

        PaintApi panLvApi = new PaintApi();
        panLvApi.getAddrDetail(mContext, mUserInfo.getUserId(), id, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("获取中，请稍候...");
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
                String objectData = ErrorCode.getObjectData(t);
                if (!TextUtils.isEmpty(objectData)) {
                    // The parsed detail goes into the intent as an extra, so the editor opens
                    // prefilled for this address; when it returns OK, the list reloads.
                    AddrDetailVo addrDetailVo = JSON.parseObject(objectData, AddrDetailVo.class);

                    Intent intent = new Intent(mContext, AddrDetailActivity.class);
                    intent.putExtra("addrDetailVo", addrDetailVo);
                    startActivityForResult(intent, REQUEST_SUCCESS);
                } else {
                    // A success reply with no data falls back to the server's description, or to a
                    // generic retry message when that is empty too.
                    String objectDesc = ErrorCode.getObjectDesc(t);
                    if (TextUtils.isEmpty(objectDesc)) {
                        objectDesc = "获取失败，请稍后重试";
                    }
                    showToast(objectDesc);
                }
            }
        });
    }

    /**
     * Rows come from the adapter's own item list, and each getView call binds new listeners that
     * capture that row's AddrListVo.
     */
    private class MgAddrListAdapter extends ObjectBaseAdapter<AddrListVo> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_mg_addr_list, position);
            View convertView_ = holder.getConvertView();
            final AddrListVo curVo = getItem(position);

            RadioButton rbAddr = holder.getView(R.id.rb_addr);
            Button btnDelAddr = holder.getView(R.id.btn_del_addr);
            Button btnEditAddr = holder.getView(R.id.btn_edit_addr);
            TextView tvShippingName = holder.getView(R.id.tv_shipping_name);
            TextView tvShippingAddr = holder.getView(R.id.tv_shipping_addr);
            TextView tvShippingPhone = holder.getView(R.id.tv_shipping_phone);

            tvShippingName.setText("姓名：" + curVo.getTrueName());
            tvShippingAddr.setText("地址：" + curVo.getAddress());
            tvShippingPhone.setText("手机：" + curVo.getPhone());
            // Only type 1 marks the default address; any other value leaves the radio button
            // unchecked.
            if (curVo.getType() == 1) {
                rbAddr.setChecked(true);
            } else {
                rbAddr.setChecked(false);
            }

            // 删地址
            btnDelAddr.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The deletion request is sent only after the user confirms; cancel closes the
                    // dialog with no action.
                    new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setMessage((getString(R.string.del_msg, "地址")))
                            .setPositiveButton(R.string.sure,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            delAddr(curVo.getId());
                                        }
                                    }).setNegativeButton(R.string.cancel, null).show();
                }
            });
            // 编辑地址
            btnEditAddr.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 获取地址详情
                    getAddrDetail(curVo.getId());

                }
            });
            // 设置默认地址
            rbAddr.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RadioButton rb = (RadioButton) v;
                    // Local state changes first: this row becomes type 1, every other row in lists
                    // becomes type 0, and the rows redraw before the server request is sent.
                    if (rb.isChecked()) {
                        curVo.setType(1);
                        for (AddrListVo addr : lists) {
                            if (addr != curVo) {
                                addr.setType(0);
                            }
                        }
                        notifyDataSetChanged();

                        // If this request fails, setDefAddr reloads the list so the rows match the
                        // server again.
                        setDefAddr(curVo.getId());
                    }
                }
            });

            // 跳到地址详情界面
            convertView_.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 获取地址详情
                    getAddrDetail(curVo.getId());
                }
            });

            return convertView_;
        }

    }

    /**
     * 删除收货地址
     *
     * @param id
     */
    private void delAddr(final String id) {
        // When offline, nothing is shown and the row stays in place.
        if (!checkNetWork()) {
            return;
        }

        PaintApi panLvApi = new PaintApi();
        panLvApi.delAddress(mContext, mUserInfo.getUserId(), id, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("删除中，请稍候...");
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
                // The server's description is shown if present, otherwise a default success
                // message; the list then reloads from offset 0 so the removed row disappears.
                String objectDesc = ErrorCode.getObjectDesc(t);
                if (TextUtils.isEmpty(objectDesc)) {
                    objectDesc = "删除成功";
                }
                showToast(objectDesc);

                // 重新获取收货地址列表
                onRefresh();
            }
        });
    }

    /**
     * 设置默认收货地址
     *
     * @param id
     */
    private void setDefAddr(final String id) {
        if (!checkNetWork()) {
            return;
        }

        PaintApi panLvApi = new PaintApi();
        panLvApi.setDefAddress(mContext, mUserInfo.getUserId(), id, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("设置中，请稍候...");
                getLoadingDialog().show();
            }

            @Override
            public void onFailure(Throwable t, String errorMessage) {
                super.onFailure(t, errorMessage);
                getLoadingDialog().dismiss();
                // On failure the list is reloaded, because the rows were already changed locally
                // before the request was sent.
                showToast(errorMessage);

                // 重新获取收货地址列表
                onRefresh();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getLoadingDialog().dismiss();
                // On success no reload happens, since the local rows already show the new default;
                // an error reply returns here without reloading.
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                String objectDesc = ErrorCode.getObjectDesc(t);
                if (TextUtils.isEmpty(objectDesc)) {
                    objectDesc = "设置成功";
                }
                showToast(objectDesc);
            }
        });
    }
}
