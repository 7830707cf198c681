/*
 * Lists the user's orders page by page, with a drop-down filter in the title bar that chooses
 * which status to request. getOrderList uses the adapter's row count as the offset and mPageCount
 * as the page size. A short or empty reply turns off load-more, and a refresh or filter change
 * clears the rows and starts again from 0. Tapping a row or its pay button calls orderDetail. That
 * call fetches the full order, then opens either the detail screen or the pay screen. When a
 * launched screen returns RESULT_OK, the list is reloaded.
 */
package com.renlario.im.ui.me.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.DropDownMenu;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.order.OrderListVo;
import com.renlario.im.vo.me.order.OrderParticularlVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的订单列表页
 */
@ContentView(R.layout.activity_xlv)
public class OrderListActivity extends BaseActivity implements XListView.IXListViewListener {
    public static final String TAG = "OrderListActivity";
    /**
     * Held as a field so the anonymous callbacks and the inner adapter can pass this activity as a
     * Context.
     */
    private Context mContext = this;
    @ViewInject(R.id.xlv)
    private XListView mLv;
    /**
     * Created in baseInit; its item count also serves as the offset for the next page request.
     */
    private OrderListAdapter mAdapter;
    /**
     * Status filter shown under the title bar; its selected position becomes the status sent with
     * each list request.
     */
    private DropDownMenu mMenu;
    private List<String> mMenuItems;
    @ViewInject(R.id.title_relayout)
    private RelativeLayout mTitleBar;
    /**
     * Request code for the pay screen started from a row's pay button.
     */
    public static final int QUEST_PAY_CODE = 11;

    /**
     * Page size: each request asks for this many orders, and a reply with fewer marks the end of
     * the list.
     */
    private int mPageCount = 10;

    private PaintApi mApi;

    private UserInfoVo userInfoVo;
    /**
     * Image options built once and reused for every row's picture.
     */
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

    /**
     * Id of the row tapped last. The click handlers write it just before orderDetail runs, so that
     * the detail screen receives it as its orderId extra.
     */
    private String order_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // baseInit runs before initData because it creates the adapter and sets the list listener
        // that startLoadMore relies on. addListener runs after initData because it attaches to the
        // menu that initData creates.
        userInfoVo = getUserInfoVo();
        baseInit();
        initData();
        addListener();
    }

    private void addListener() {
        // Picking a filter retitles the screen and turns paging back on, since an earlier short
        // page may have disabled it. It then clears the rows so the offset restarts at 0 and loads
        // the first page for the new status.
        mMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setTitleContent(mMenuItems.get(position));
                mLv.setPullLoadEnable(true);
                mAdapter.removeAll();
                getOrderList();
            }
        });
    }

    private void initData() {
        mApi = new PaintApi();

        // Menu positions 0 to 3. Position 0 sends no status, and positions 1 to 3 are sent as "1"
        // to "3", the same codes the adapter turns into these labels.
        mMenuItems = new ArrayList<>();
        mMenuItems.add("全部订单");
        mMenuItems.add("待付款");
        mMenuItems.add("已完成");
        mMenuItems.add("已取消");
        mMenu = new DropDownMenu(mContext, mMenuItems, getBtnTitleSelect());
        // The first load is started through the list view rather than by calling getOrderList
        // directly.
        mLv.startLoadMore();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        mLv.setXListViewListener(this);
        mLv.setPullLoadEnable(true);
        mLv.setPullRefreshEnable(true);
        mLv.setRefreshDateTime();
        mAdapter = new OrderListAdapter();
        mLv.setAdapter(mAdapter);
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("全部订单");
    }

    @Override
    protected void titleBtnSelect() {
        mMenu.showAsDropDown(mTitleBar);
    }

    @Override
    protected void titleOnClick() {
        mMenu.showAsDropDown(mTitleBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reply, whatever its request code, reloads the list from the first page so
        // that changed order statuses are shown.
        if (Activity.RESULT_OK == resultCode){
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        mLv.setRefreshDateTime();
        mLv.setPullLoadEnable(true);
        mAdapter.removeAll();
        getOrderList();
    }

    @Override
    public void onLoadMore() {
        getOrderList();
    }

    /**
     * Fetches the full order. Type 1 opens the detail screen with the parsed order, the row's
     * status and order_Id. Type 2 opens the pay screen for a result, passing the order's payment
     * fields. Any other type only shows and hides the loading dialog.
     */
    public void orderDetail(String orderId,final String orderStatus,final int type){
        mApi.orderDetailAction(mContext, userInfoVo.getUserId(), orderId, new PanLvApi.ClientAjaxCallback() {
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
                if(ErrorCode.isError(null, t)){
                    return;
                }
                String data = ErrorCode.getObjectData(t);
                // An error reply, an empty result or "[]" opens no screen.
                if(TextUtils.isEmpty(data) || data.equals("[]")) return;
                OrderParticularlVo orderVo = JSON.parseObject(data,OrderParticularlVo.class);

                if (type == 1){
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra("orderVo",orderVo);
                    intent.putExtra("orderStatus",orderStatus);
                    // Sends order_Id rather than a parameter; it matches this request because each
                    // click handler sets it just before calling orderDetail.
                    intent.putExtra("orderId",order_Id);
                    startActivity(intent);
                }else if (type == 2){
                    Intent intent = new Intent(OrderListActivity.this,PayMessageActivity.class);
                    intent.putExtra("subject",orderVo.getAliPayInfo().getSubject());
                    intent.putExtra("body",orderVo.getAliPayInfo().getBody());
                    intent.putExtra("price",orderVo.getAliPayInfo().getPrice());
                    intent.putExtra("orderConId",orderVo.getAliPayInfo().getOrderNo());
                    intent.putExtra("alipayrenmsgurl",orderVo.getAliPayInfo().getAliPayRenMsgUrl());
                    startActivityForResult(intent,QUEST_PAY_CODE);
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
     * Stops both the pull-to-refresh and the load-more indicators, whichever is active, so no
     * spinner stays up after a reply or a skipped request.
     */
    private void stopRefreshAndLoad() {
        mLv.stopLoadMore();
        mLv.stopRefresh();
    }

    private void getOrderList() {
        // Without a network connection the spinners are stopped and nothing is requested.
        if (!checkNetWork()) {
            stopRefreshAndLoad();
            return;
        }
        String status = "";
        // Position 0 (all orders) sends an empty status. Any other position is appended to the
        // empty string, so position 2 is sent as "2".
        if (mMenu.getSelectedPos() != 0){
            status = status + mMenu.getSelectedPos();
        }
        // The offset equals the number of rows already shown: with 20 rows loaded, the request
        // asks for 10 orders starting at 20.
        int limit = mAdapter.getCount();
        String limitStart = String.valueOf(limit);
        mApi.orderListAction(mContext, userInfoVo.getUserId(), status, limitStart, mPageCount + "", new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                stopRefreshAndLoad();
                if(ErrorCode.isError(mContext, t)){
                    return;
                }
                String data = ErrorCode.getObjectData(t);
                Log.d(TAG, "data:" + data);
                // An empty result or "[]" means there is no more data, so paging is turned off.
                if(TextUtils.isEmpty(data) || data.equals("[]")){
                    mLv.setPullLoadEnable(false);
                    return;
                }
                List<OrderListVo> list = JSON.parseArray(data, OrderListVo.class);
                // A short page, for example 7 orders out of 10, is treated as the last one: it is
                // still added, but further loads are disabled.
                if(list.size() < mPageCount){
                    mLv.setPullLoadEnable(false);
                }
                mAdapter.addList(list);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                stopRefreshAndLoad();
                showToast(strMsg);
            }
        });
    }

    /**
     * Builds one row per OrderListVo with a picture, title, quantity, total and status label, and
     * shows a pay button only for orders with status "1".
     */
    private class OrderListAdapter extends ObjectBaseAdapter<OrderListVo>{

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_order_list, position);
            final View layout = holder.getConvertView();

            ImageView iv_pic = holder.getView(R.id.iv_order_pic);//视图
            TextView tv_title = holder.getView(R.id.tv_order_title); //标题
            TextView tv_num = holder.getView(R.id.tv_order_num); //数量
            TextView tv_price = holder.getView(R.id.tv_order_price); //金额
            TextView tv_status = holder.getView(R.id.tv_order_status); //状态
            Button btn_pay = holder.getView(R.id.btn_order); //付款按钮
            View divider_line = holder.getView(R.id.divider_line);//分割线

            final OrderListVo vo = getItem(position);

            XUtilsBitmapFactory.display(iv_pic, vo.getPicUrl(), R.drawable.df_pic, options);
            String title;
            if(!TextUtils.isEmpty(vo.getTitle())){
                title = vo.getTitle();
            }else{
                title = "";
            }
            tv_title.setText(title);

            String num;
            // A null quantity or total is shown as "0", and an empty title is shown as an empty
            // string.
            if(vo.getNum() != null){
                num = vo.getNum();
            }else{
                num = "0";
            }
            tv_num.setText("数量："+num);

            String total_price;
            if(vo.getTotalPrice() != null){
                total_price = vo.getTotalPrice();
            }else{
                total_price = "0";
            }
            tv_price.setText("总价："+total_price);

            String orderStatus;
            if(!TextUtils.isEmpty(vo.getOrderStatus())){
                orderStatus = vo.getOrderStatus();
            }else{
                orderStatus = "";
            }
            // Codes 1 to 3 become their labels. Any other code is shown as it arrives, so "4"
            // stays "4", and an empty code shows nothing.
            if(orderStatus.equals("1")){
                orderStatus = "待付款";
            }else if(orderStatus.equals("2")){
                orderStatus = "已完成";
            }else if (orderStatus.equals("3")){
                orderStatus = "已取消";
            }
            tv_status.setText(orderStatus);
            // The check compares the label, so only code "1" gets the pay button and its divider
            // line.
            if(orderStatus.equals("待付款")){
                btn_pay.setText("付款");
                btn_pay.setVisibility(View.VISIBLE);
                divider_line.setVisibility(View.VISIBLE);
            }else{
                btn_pay.setVisibility(View.GONE);
                divider_line.setVisibility(View.GONE);
            }

            // Both listeners are set on every call so that they capture this position's vo rather
            // than one bound earlier to the same view.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String orderId = vo.getOrderId();
                    // A row without an id shows a toast and sends no request.
                    if(TextUtils.isEmpty(orderId)){
                        showToast("订单id为空，请返回后重试");
                        return;
                    }
                    String orderStatus = vo.getOrderStatus();
                    order_Id = orderId;
                    orderDetail(orderId,orderStatus,1);
                }
            });

            btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String orderId = vo.getOrderId();
                    if(TextUtils.isEmpty(orderId)){
                        showToast("订单id为空，请返回后重试");
                        return;
                    }
                    String orderStatus = vo.getOrderStatus();
                    order_Id = orderId;
                    orderDetail(orderId,orderStatus,2);
                }
            });

            return layout;
        }
    }
}
