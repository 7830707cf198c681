/*
 * Shows the signed-in user's notices as a paged, filterable list and keeps each row's read and
 * receipt state in step with the server. On open it clears stored push-notice records, broadcasts
 * a refresh and cancels the status-bar notification. getNoticeList asks PaintApi for one page at a
 * time, using the adapter's current count as the start offset. The filter menu and pull-to-refresh
 * empty the adapter first so the next request starts at zero. Tapping a row opens its URL in
 * TXWebView and remembers the row index in detailNum. On return, getNoticeDetail re-reads that
 * notice and updates or removes the row.
 */
package com.renlario.im.ui.home.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.DropDownMenu;
import com.torvalio.widget.XListView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.op.service.receiver.SystemNotify;
import com.renlario.im.op.vo.PushNotifyVo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.notification.NotificationDetailVo;
import com.renlario.im.vo.home.notification.NotificationVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Listens for XListView refresh and load-more callbacks, and for clicks routed through
 * click(View).
 */
@ContentView(R.layout.activity_notification_list)
public class NotificationActivity extends BaseActivity implements XListView.IXListViewListener {
    public static final String TAG = "NotificationActivity";

    @ViewInject(R.id.title_layout)
    private View mTitleBar;

    @ViewInject(R.id.listView)
    private XListView mLv;

    @ViewInject(R.id.iv_xtz)
    private ImageView mIvFtz;        // 新通知按钮
    @ViewInject(R.id.view_mask)
    private View mViewMask;
    @ViewInject(R.id.iv_cancel)
    private ImageView mIvCancel;
    @ViewInject(R.id.iv_glsf)
    private ImageView mIvGlsf;
    @ViewInject(R.id.iv_gjzf)
    private ImageView mIvGjzf;

    private Context mContext = this;
    private NotificationListAdapter mAdapter;
    private DropDownMenu mMenu;

    /**
     * Rows asked for per request. A reply holding fewer rows than this is taken as the last page.
     */
    private int pageSize = 10;
    private int type;                // 0:全部  1:我发出的  2:我收到的  3:已读  4:未读  5:已回执  6:未回执
    /**
     * Adapter index of the last opened row. onActivityResult and getNoticeDetail read it to find
     * the same item after the detail screen closes.
     */
    private int detailNum;
    /**
     * True while a list request is in flight. onRefresh and onLoadMore return early while it is
     * set, so two requests never append to the adapter at once.
     */
    private boolean isReving = false;
    private List<String> mItems = new ArrayList<>();
    private UserInfoVo userInfoVo;
    private PaintApi api;

    public static final int NOTICE_DETAIL = 11;
    public static final int SEND_NOTICE = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfoVo = getUserInfoVo();
        /**
         * 清除数据库中的推送通知数据并广播刷新，然后取消通知栏中的通知
         */
        try {
            // Deletes every stored push-notice record, whatever it belongs to.
            getDB().delete(PushNotifyVo.class);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            // Sent from finally so listeners refresh their badge even if the delete threw.
            sendBroadcast(new Intent("intent.action.ACTION_REFRESH_NOTICE"));
        }
        try {
            // Any failure here, such as a null service, is swallowed so the screen still
            // initialises.
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(SystemNotify.NOTIFY_ID);
        } catch (Exception e) { }

        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        // 用户类型为2时不能发通知
        if (userInfoVo.getType().equals("2")) {
            // Users of type "2" get no new-notification button, so the send overlay cannot be
            // opened.
            mIvFtz.setVisibility(View.GONE);
        }
        api = new PaintApi();
        mLv.setXListViewListener(this);
        mLv.setPullLoadEnable(true);
        mLv.setPullRefreshEnable(true);
        mLv.setRefreshDateTime();
        mLv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the clicked list position to an adapter index by subtracting one. For
                // example, list position 3 becomes item 2.
                detailNum = position - 1;
                NotificationVo vo = mAdapter.getItem(detailNum);
                Intent it = new Intent(NotificationActivity.this, TXWebView.class);
                it.putExtra("url", mAdapter.getItem(detailNum).getUrl());
                it.putExtra("title", "通知详情");
                it.putExtra("isShare", "0");
                // Waits for a result only for received notices (isCreater "0") whose flag is "0".
                // Only those rows go through getNoticeDetail when the viewer closes.
                if (vo.getIsCreater().equals("0") && vo.getFlag().equals("0")) {
                    startActivityForResult(it, NOTICE_DETAIL);
                } else {
                    startActivity(it);
                }
            }
        });
        // The adapter must exist before startLoadMore, because any page load reads
        // mAdapter.getCount() as its offset.
        mAdapter = new NotificationListAdapter();
        mLv.setAdapter(mAdapter);
        mLv.startLoadMore();

        initDropDownMenu();
    }

    private void initDropDownMenu() {
        // Menu order must match the type codes: index 0 is all, 1 sent, 2 received, 3 read, 4
        // unread, 5 receipted, 6 not receipted.
        mItems.add("全部");
        mItems.add("我发出的");
        mItems.add("我收到的");
        mItems.add("已读");
        mItems.add("未读");
        mItems.add("已回执");
        mItems.add("未回执");
        mMenu = new DropDownMenu(mContext, mItems, getBtnTitleSelect());
        mMenu.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu index becomes the filter. Clearing the adapter resets the next offset
                // to 0, and load-more is re-enabled in case an earlier filter had hit its last
                // page.
                type = position;
                setTitleContent(mItems.get(position));
                mAdapter.removeAll();
                mLv.setPullLoadEnable(true);
                getNoticeList();
            }
        });
    }

    /**
     * Handles the button taps. The two send options differ only in the toTeacher extra (true for
     * one, false for the other), and both close the overlay.
     */
    public void click(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.iv_xtz:
                setFtzVisibility(View.VISIBLE);
                break;
            case R.id.iv_cancel:
            case R.id.view_mask:
                setFtzVisibility(View.GONE);
                break;
            case R.id.iv_glsf:
                it = new Intent(mContext, SendNotificationActivity.class);
                it.putExtra("toTeacher", true);
                startActivityForResult(it, SEND_NOTICE);
                setFtzVisibility(View.GONE);
                break;
            case R.id.iv_gjzf:
                it = new Intent(mContext, SendNotificationActivity.class);
                it.putExtra("toTeacher", false);
                startActivityForResult(it, SEND_NOTICE);
                setFtzVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows or hides the send overlay: the dimmed mask plus the cancel and two send buttons.
     * Values other than VISIBLE and GONE do nothing.
     */
    private void setFtzVisibility(int visibility) {
        AlphaAnimation anim;
        switch (visibility) {
            case View.VISIBLE:
                mViewMask.setVisibility(View.VISIBLE);
                // Fades the mask from 0 to 0.9 alpha over 200 ms. setFillAfter keeps it at 0.9
                // once the fade ends.
                anim = new AlphaAnimation(0f, 0.9f);
                anim.setDuration(200);
                anim.setFillAfter(true);
                mViewMask.startAnimation(anim);
                mIvCancel.setVisibility(View.VISIBLE);
                mIvGlsf.setVisibility(View.VISIBLE);
                mIvGjzf.setVisibility(View.VISIBLE);
                break;
            case View.GONE:
                anim = new AlphaAnimation(0.9f, 0f);
                anim.setDuration(200);
                mViewMask.startAnimation(anim);
                mViewMask.setVisibility(View.GONE);
                mIvCancel.setVisibility(View.GONE);
                mIvGlsf.setVisibility(View.GONE);
                mIvGjzf.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("全部");
    }

    @Override
    protected void titleBtnSelect() {
        showDropDownMenu();
    }

    @Override
    protected void titleOnClick() {
        showDropDownMenu();
    }

    private void showDropDownMenu() {
        mMenu.showAsDropDown(mTitleBar);
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is running; the pending one will stop the refresh indicator.
        if (isReving) {
            return;
        }
        mLv.setRefreshDateTime();
        // Refresh restarts from offset 0 and turns load-more back on before fetching.
        mAdapter.removeAll();
        mLv.setPullLoadEnable(true);
        getNoticeList();
    }

    @Override
    public void onLoadMore() {
        if (isReving) {
            return;
        }
        getNoticeList();
    }

    /**
     * Ends both the load-more and pull-to-refresh indicators, whichever one started the request.
     */
    private void stopLoad() {
        mLv.stopLoadMore();
        mLv.stopRefresh();
    }

    /**
     * Loads the next page for the current filter and appends it to the adapter. Every path clears
     * isReving and stops the list indicators.
     */
    public void getNoticeList() {
        if (!checkNetWork()) {
            stopLoad();
            isReving = false;
            return;
        }
        String mType;
        // Converts the menu index to the server's type parameter. "All" (0) sends an empty string;
        // any other index n sends n-1. For example, unread (4) sends "3".
        if (type == 0) {
            mType = "";
        } else {
            mType = (type - 1) + "";
        }
        isReving = true;
        // Offset paging: with 20 rows already shown, this requests rows from 20 on.
        int start = mAdapter.getCount();//开始项
        api.getNoticeList(this, userInfoVo.getUserId(), mType, start+"", pageSize+"", new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                stopLoad();
                isReving = false;
                if (!ErrorCode.isError(mContext, t)) {
                    String data =  ErrorCode.getObjectData(t);
                    Logger.d(TAG, "data:" + data);
                    if (!TextUtils.isEmpty(data) && !data.equals("[]")) {
                        List<NotificationVo> list = JSON.parseArray(data, NotificationVo.class);
                        // A short page ends paging. With pageSize 10, a reply of 7 rows appends
                        // them and disables pull-to-load.
                        if (list.size() < pageSize) {
                            mLv.setPullLoadEnable(false);
                        }
                        mAdapter.addList(list);
                    } else {
                        // An empty or "[]" payload also counts as the end of the list.
                        mLv.setPullLoadEnable(false);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                stopLoad();
                isReving = false;
            }
        });
    }

    /**
     * Re-reads one notice after its detail screen closes and applies the server's state to the row
     * at detailNum. It relies on detailNum still pointing at the same adapter item.
     */
    public void getNoticeDetail(final String infoId) {
        api.getNoticeDetail(mContext, userInfoVo.getUserId(), infoId, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (!ErrorCode.isError(mContext, t)) {
                    String data = ErrorCode.getObjectData(t);
                    Logger.d(TAG, "data:" + data);
                    if (!TextUtils.isEmpty(data) && !data.equals("[]")) {
                        NotificationDetailVo vo = JSON.parseObject(data, NotificationDetailVo.class);
                        // 未读/未回执列表中，状态已变化则移除该项
                        if ((type == 4 || type == 6)
                                && !mAdapter.getItem(detailNum).getFlag().equals(vo.getIsBack())) {
                            mAdapter.removeObject(mAdapter.getItem(detailNum));
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // In all other cases the row stays, and its creator flag, receipt
                            // requirement, read or receipt flag, creator and time are copied from
                            // the detail. The server's isBack becomes the row's flag.
                            mAdapter.getItem(detailNum).setIsCreater(vo.getIsCreater());
                            mAdapter.getItem(detailNum).setIsNeedBack(vo.getIsNeedBack());
                            mAdapter.getItem(detailNum).setFlag(vo.getIsBack());
                            mAdapter.getItem(detailNum).setCreater(vo.getCreater());
                            mAdapter.getItem(detailNum).setCreateTime(vo.getCreateTime());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only after a notice was actually sent. The detail
        // branch below runs whatever the result code.
        if (RESULT_OK == resultCode && requestCode == SEND_NOTICE) {// 发送通知后刷新数据
            // Emptying the adapter makes the reload start at offset 0, so a newly sent notice
            // appears from the top.
            mAdapter.removeAll();
            getNoticeList();
        } else if (requestCode == NOTICE_DETAIL) {// 通知详情返回后，判断是否回执
            // Uses the item stored under detailNum to ask the server for that notice's current
            // state.
            getNoticeDetail(mAdapter.getItem(detailNum).getInfoId());
        }
    }

    /**
     * Adds list refreshes to the base adapter. addList(List), removeObject and removeAll notify
     * the list themselves. addObject and addList(List, int) do not, so callers of those must call
     * notifyDataSetChanged.
     */
    class NotificationListAdapter extends ObjectBaseAdapter<NotificationVo> {

        @Override
        public void addList(List<NotificationVo> lists) {
            super.addList(lists);
            notifyDataSetChanged();
        }

        @Override
        public void addObject(NotificationVo notificationVo) {
            super.addObject(notificationVo);
        }

        @Override
        public void removeObject(NotificationVo notificationVo) {
            super.removeObject(notificationVo);
            notifyDataSetChanged();
        }

        @Override
        public void removeAll() {
            super.removeAll();
            notifyDataSetChanged();
        }

        @Override
        public void addList(List<NotificationVo> lists, int position) {
            super.addList(lists, position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_notification_list, position);
            NotificationVo vo = getItem(position);
            // 通知人
            TextView mTvNotifier = holder.getView(R.id.notifier);
            mTvNotifier.setText(vo.getCreater());
            // 通知日期
            TextView mTvDate = holder.getView(R.id.notification_date);
            mTvDate.setText(vo.getCreateTime());

            TextView mReadStatus = holder.getView(R.id.read_num);
            TextView mReadOut = holder.getView(R.id.have_read);
            TextView mReadIn = holder.getView(R.id.no_read);
            TextView mBackOff = holder.getView(R.id.no_receipt);
            TextView mBackIn = holder.getView(R.id.have_receipt);
            // An empty read count is shown as "0".
            if (!TextUtils.isEmpty(vo.getReadNum())) {
                mReadStatus.setText(vo.getReadNum());
            } else {
                mReadStatus.setText("0");
            }
            // Picks one status label per row. For creators ("1" or "2") the read count is shown,
            // with the receipt label if receipts are required and the read label if not. For
            // recipients the count is hidden, and the label follows the receipt requirement and
            // flag. If isCreater, isNeedBack or flag is empty, the labels' visibility is left
            // unchanged here.
            if (!TextUtils.isEmpty(vo.getIsCreater())) {
                if (vo.getIsCreater().equals("1") || vo.getIsCreater().equals("2")) {
                    mReadStatus.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(vo.getIsNeedBack())) {
                        if (vo.getIsNeedBack().equals("1")) {
                            mBackOff.setVisibility(View.GONE);
                            mReadOut.setVisibility(View.GONE);
                            mReadIn.setVisibility(View.GONE);
                            mBackIn.setVisibility(View.VISIBLE);
                        } else {
                            mBackOff.setVisibility(View.GONE);
                            mReadOut.setVisibility(View.VISIBLE);
                            mReadIn.setVisibility(View.GONE);
                            mBackIn.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Recipient rows: a required receipt shows "not receipted" for flag "0",
                    // otherwise "receipted". With no receipt needed, flag "0" shows "unread",
                    // otherwise "read".
                    mReadStatus.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(vo.getIsNeedBack())) {
                        if (vo.getIsNeedBack().equals("1")) {
                            if (!TextUtils.isEmpty(vo.getFlag())) {
                                if (vo.getFlag().equals("0")) {
                                    mBackOff.setVisibility(View.VISIBLE);
                                    mReadOut.setVisibility(View.GONE);
                                    mReadIn.setVisibility(View.GONE);
                                    mBackIn.setVisibility(View.GONE);
                                } else {
                                    mBackOff.setVisibility(View.GONE);
                                    mReadOut.setVisibility(View.GONE);
                                    mReadIn.setVisibility(View.GONE);
                                    mBackIn.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(vo.getFlag())) {
                                if (vo.getFlag().equals("0")) {
                                    mBackOff.setVisibility(View.GONE);
                                    mReadOut.setVisibility(View.GONE);
                                    mReadIn.setVisibility(View.VISIBLE);
                                    mBackIn.setVisibility(View.GONE);
                                } else {
                                    mBackOff.setVisibility(View.GONE);
                                    mReadOut.setVisibility(View.VISIBLE);
                                    mReadIn.setVisibility(View.GONE);
                                    mBackIn.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
            // 通知内容
            TextView mTvContent = holder.getView(R.id.notification_content);

            // Length of the suffix added below: two spaces plus the two-character "更多" label.
            int textCount = 4;

            int[] counts = {0, 0};
            String text = vo.getContent();
            if (!TextUtils.isEmpty(text)) {
                counts[0] = text.length();
            } else {
                counts[0] = 0;
                text = "";
            }

            counts[1] = textCount;
            // For content "abc" the text becomes "abc  更多", seven characters. Empty or null
            // content yields just the four-character suffix.
            text += "  " + "更多";// 内容后追加的“更多”

            SpannableStringBuilder mSpannableBuilder = new SpannableStringBuilder(text);
            int selectStart = 0;
            if (counts[0] != 0) {// 设置内容文字颜色
                // Colours the content gray. For "abc" the span covers [0,3), and selectStart then
                // moves to 3.
                mSpannableBuilder.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.my_gray)),
                        0, counts[0] + selectStart,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                selectStart += counts[0];
            }
            // Colours the suffix blue. For "abc" the span covers [3,7); with empty content it
            // covers [0,4).
            if (counts[1] != 0) {// 设置“更多”文字颜色
                mSpannableBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)),
                        selectStart, counts[1] + selectStart,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            mTvContent.setText(mSpannableBuilder);

            return holder.getConvertView();
        }
    }
}
