/*
 * Shows the itemised fee breakdown for one order passed in through the intent, lets the user tick
 * unpaid fee groups, and starts a combined payment for them. On creation it sizes the table
 * columns, reads the OrderVo, then fetches detail rows from the server, groups them by wtid into
 * one OrderVo per group with a subtotal row appended, and adds a trailing remark group before
 * handing everything to the inner adapter. Group clicks toggle each group's check flag and adjust
 * the shared totals field, whose footer text later becomes the price. The pay button asks the
 * server for a combined order id built from the checked groups' infoIds and opens
 * PayMessageActivity, and the return button posts a receipt and rewrites the local tb_order row.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.widget.NoScrollExpandableListView;
import com.renlario.im.R;
import com.renlario.im.app.api.ArrayAjaxCallback;
import com.renlario.im.app.api.BaseClientAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.ui.me.order.PayMessageActivity;
import com.renlario.im.command.DensityUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.OrderDetailVo;
import com.renlario.im.vo.OrderVo;
import com.renlario.im.vo.SchoolConfigVo;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class PayDetailActivity extends BaseActivity {
    /**
     * Request code for launching PayMessageActivity; onActivityResult matches it to finish this
     * screen with the order as its result.
     */
    public static final int ALIPAYREQUEST_CODE = 11;
    /**
     * Also serves as the intent extra key: go() stores the OrderVo under it and collectOrders
     * reads it back.
     */
    private static final String TAG = "PayDetailActivity";
    private BusinessApi api;
    /**
     * Order handed in by the caller; cloned once per fee group in the detail callback, and its
     * orderType is changed to 2 after a receipt or a combined-order reply.
     */
    private OrderVo orderVo;
    private MyAdapter adapter_pay_detail;
    @ViewInject(id = R.id.btn_pay_return)
    private Button btnReturn;
    @ViewInject(id = R.id.btn_pay_money)
    private Button payButton;
    @ViewInject(id = R.id.name)
    private TextView name;
    @ViewInject(id = R.id.stuName)
    private TextView stuName;
    @ViewInject(id = R.id.validityDate)
    private TextView validityDate;
    /**
     * Footer cell showing the sum of the checked groups' subtotals; GetPayOrderConAction reads its
     * text back as the price.
     */
    private TextView txtvw_pay_total_money;
    private NoScrollExpandableListView expndlst_pay_detail;
    /**
     * divideHeight is 1dp in pixels, width is the table's inner width and itemWidth is one column;
     * all three are set in initAdapterWidthHeight and must exist before the adapter builds any
     * view.
     */
    private int divideHeight;
    private int itemWidth;
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_detail);
        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();

        setBtnBack();
        setTitleContent("缴费详情");

        // Order matters: initAdapterWidthHeight looks up expndlst_pay_detail, which collectOrders
        // then gives its adapter, and api must be created before getOrderDetail uses it.
        initAdapterWidthHeight();
        collectOrders();

        api = new BusinessApi();
        getOrderDetail();
    }

    /**
     * Running total of the checked groups' subtotals, changed only in onGroupClick and rounded to
     * two decimals after each change; it starts at zero because nothing is checked on load.
     */
    private float totals = 0;

    private void initAdapterWidthHeight() {

        // Example: with 1080 screen pixels, a 48px side margin and a 3px divider, width = 1080 -
        // 96 - 6 = 978 and itemWidth = (978 - 3) / 2 = 487 through integer division.
        divideHeight = DensityUtil.dip2px(this, 1);
        width = getResources().getDisplayMetrics().widthPixels -
                getResources().getDimensionPixelOffset(R.dimen.pay_detail_margin_left) * 2
                - divideHeight * 2;

        itemWidth = (width - divideHeight) / 2;

        // The footer row reuses the child-row layout so its label and amount cells line up with
        // the detail rows above it.
        View v = LayoutInflater.from(this).inflate(R.layout.adapter_pay_table_project, null);
        TextView txtvw_pay_title_name = (TextView) v.findViewById(R.id.txtvw_pay_title_name);
        txtvw_pay_title_name.setText("合计");
        ViewGroup.LayoutParams params = txtvw_pay_title_name.getLayoutParams();
        params.width = itemWidth;

        txtvw_pay_total_money = (TextView) v.findViewById(R.id.txtvw_pay_money_value);
        // The total stays empty until the detail request has filled the table.
        txtvw_pay_total_money.setText(null);
        params = txtvw_pay_total_money.getLayoutParams();
        params.width = itemWidth;

        expndlst_pay_detail = (NoScrollExpandableListView) findViewById(R.id.expndlst_pay_detail);
        // The footer is added here, before collectOrders calls setAdapter, which older platform
        // ListView versions require for footers to show.
        expndlst_pay_detail.addFooterView(v);
    }

    private void collectOrders() {
        adapter_pay_detail = new MyAdapter(this);
        // Precondition: the intent must carry the OrderVo under TAG, as go() arranges, since the
        // lines below read it directly.
        orderVo = (OrderVo) getIntent().getSerializableExtra(TAG);
        expndlst_pay_detail.setAdapter(adapter_pay_detail);
        expndlst_pay_detail.setOnGroupClickListener(adapter_pay_detail);

        name.setText(orderVo.getName());
        stuName.setText(orderVo.getStuName());
        validityDate.setText(orderVo.getBegtime() + "~" + orderVo.getEndtime());

        // The receipt button is offered only for orderType 0 or 1; once the type becomes 2 it is
        // hidden again.
        if (orderVo.getOrderType() == 1 || orderVo.getOrderType() == 0) {
            btnReturn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from PayMessageActivity ends this screen, passing orderVo back
        // with result code 24580 to the caller that started it through go().
        if (RESULT_OK == resultCode) {
            if (requestCode == ALIPAYREQUEST_CODE) {
                Intent intent = new Intent();
                intent.putExtra("intent.action.ACTION_PAY_MONEY", orderVo);
                setResult(24580, intent);
                finish();
            }
        }
    }

    /**
     * 获取缴费详细信息
     */
    private void getOrderDetail() {
        api.getPayCostDetails(getUserInfoVo().getUid(), orderVo.getOrderId() + "", new ArrayAjaxCallback<OrderDetailVo>(this,
                OrderDetailVo.class, true) {
            @Override
            public void onStart() {
                super.onStart();
                // The wait dialog opened here is dismissed in every branch of onResult and in
                // onFailure.
                getWaitDialog().setMessage("正在获取缴费详细信息...");
                getWaitDialog().setCanceledOnTouchOutside(false);
                getWaitDialog().show();
            }

            @Override
            public void onResult(List<OrderDetailVo> t) {
                super.onResult(t);
                if (t != null) {

                    // Groups rows by wtid. Example: rows A1 (wtid a), B1 (wtid b), A2 (wtid a)
                    // give a -> [A1, A2] and b -> [B1]. Because this is a HashMap, the on-screen
                    // group order follows hash iteration rather than server order.
                    Map<String, List<OrderDetailVo>> tempMap = new HashMap<String, List<OrderDetailVo>>();

                    for (OrderDetailVo orderDetailVo : t) {
                        List<OrderDetailVo> detailVos = tempMap.get(orderDetailVo.getWtid());
                        if (detailVos == null) {
                            detailVos = new ArrayList<OrderDetailVo>();
                            tempMap.put(orderDetailVo.getWtid(), detailVos);
                        }
                        detailVos.add(orderDetailVo);
                    }

                    List<OrderVo> orderVos = new ArrayList<OrderVo>();


                    for (Map.Entry<String, List<OrderDetailVo>> entry : tempMap.entrySet()) {
                        // Each group starts as a clone of the passed order so it keeps the order's
                        // other fields; its name becomes the first row's wtidName and its details
                        // become the group's rows.
                        OrderVo orderVo = PayDetailActivity.this.orderVo.clone();
                        orderVo.setName(entry.getValue().get(0).getWtidName());
                        orderVo.setOrderDetailVos(entry.getValue());

                        // The subtotal is summed as a float and rounded half-up to two places
                        // through BigDecimal, so a float sum such as 30.300001 is stored as 30.3.
                        float sum = 0;
                        for (OrderDetailVo orderDetailVo : entry.getValue()) {
                            sum += orderDetailVo.getTotals();
                        }
                        BigDecimal b = new BigDecimal(sum);
                        sum = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                        // The subtotal row is appended last. onGroupClick reads the last child as
                        // the group's amount, and GetPayOrderConAction skips the last row when
                        // collecting infoIds, so it must stay in that position.
                        OrderDetailVo orderDetailVo = new OrderDetailVo();
                        orderDetailVo.setName("小计");
                        orderDetailVo.setTotals(sum);
                        orderVo.getOrderDetailVos().add(orderDetailVo);

                        orderVos.add(orderVo);
                    }

                    //备注信息
                    OrderVo beizuVo = new OrderVo();
                    beizuVo.setOrderId("-1");
                    beizuVo.setName("备注：" + PayDetailActivity.this.orderVo.getRemark());
                    orderVos.add(beizuVo);

                    // addGroups appends to the adapter's list rather than replacing it.
                    adapter_pay_detail.addGroups(orderVos);
                    adapter_pay_detail.notifyDataSetChanged();
                    // Every group is expanded. Since onGroupClick consumes each click, the groups
                    // are never collapsed afterwards.
                    for (int i = 0; i < adapter_pay_detail.getGroupCount(); i++) {
                        expndlst_pay_detail.expandGroup(i);
                    }
                    //总金额

                    txtvw_pay_total_money.setText(totals + "");


                    // The pay button appears only when the order's compInfoId matches a school
                    // config with isOpenPay "1" and at least one non-remark group lacks
                    // wtidPayStatus "1" on its first row.
                    String compInfoId = PayDetailActivity.this.orderVo.getCompInfoId();
                    if (!TextUtils.isEmpty(compInfoId)) {
                        List<SchoolConfigVo> schoolConfigList = getUserInfoVo().getSchoolConfigList();

                        for (SchoolConfigVo schoolConfigVo : schoolConfigList) {
                            if (compInfoId.equals(schoolConfigVo.getCompInfoId())
                                    && schoolConfigVo.getIsOpenPay().equals("1")) {

                                boolean paied = true;
                                for (OrderVo orderVo : orderVos) {
                                    if (!orderVo.getName().startsWith("备注")) {

                                        String wtidPayStatus = "";
                                        // A group whose first row cannot be read keeps the empty
                                        // status and therefore counts as unpaid.
                                        try {
                                            wtidPayStatus = orderVo.getOrderDetailVos().get(0).getWtidPayStatus();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (!(!TextUtils.isEmpty(wtidPayStatus) && wtidPayStatus.equals("1"))) {
                                            paied = false;
                                            break;
                                        }
                                    }
                                }

                                if (!paied) {
                                    payButton.setVisibility(View.VISIBLE);
                                }
                                // Only the first matching school config is considered.
                                break;
                            }
                        }
                    }
                    getWaitDialog().dismiss();

                } else {
                    getWaitDialog().dismiss();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getWaitDialog().dismiss();
            }
        });

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay_return:
                // Posts a receipt for orders still at type 0 or 1; any other type just hides the
                // button.
                if (orderVo.getOrderType() == 0 || orderVo.getOrderType() == 1) {
                    api.PayCostList(getUserInfoVo().getUid(), orderVo.getOrderId() + "", new BaseClientAjaxCallback(this, true) {
                        @Override
                        public void onStart() {
                            super.onStart();
                            getWaitDialog().setMessage("正在提交回执，请稍候...");
                            getWaitDialog().setCanceledOnTouchOutside(false);
                            getWaitDialog().show();
                        }

                        @Override
                        public void onFinish(String t) {
                            // A reply of "0" means the receipt failed. Any other non-empty reply
                            // is written as the row's orderType in tb_order, while the in-memory
                            // order is set to 2.
                            if ("0".equals(t)) {
                                showToast("缴费回执失败");
                            } else if (!TextUtils.isEmpty(t)) {
                                orderVo.setOrderType(2);
                                // Both the reply and each id are quoted through sqlEscapeString;
                                // for example, orderId "12,13" becomes '12','13' inside the IN
                                // clause.
                                String sql = String.format("update tb_order set orderType=%s where orderId in (%s)",
                                        DatabaseUtils.sqlEscapeString(t), quoteIdList(orderVo.getOrderId()));
                                getFinalDb().execSql(sql);
                                showToast("缴费回执成功");

                                Intent intent = new Intent();
                                intent.putExtra("intent.action.ACTION_PAY_MONEY", orderVo);
                                // The result is set but the screen stays open, and hiding the
                                // button keeps the receipt from being sent twice.
                                setResult(24580, intent);

                                btnReturn.setVisibility(View.INVISIBLE);
                            }
                            getWaitDialog().dismiss();
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            getWaitDialog().dismiss();
                        }
                    });
                } else {
                    btnReturn.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btn_pay_money:
                GetPayOrderConAction();
                break;
        }
    }

    /**
     * 获取合并支付订单号
     */
    public void GetPayOrderConAction() {
        if (checkNetWork()) {
            // getCheckedList never contains paid or remark groups, because onGroupClick returns
            // before toggling them.
            List<OrderVo> list = adapter_pay_detail.getCheckedList();
            if (list.size() > 0) {
                String body = null;
                int infoIdCount = 0;//点点学园编码数量
                String infoIdSum = "";//所有点点学园编码的合并

                // Builds the payment description: group names joined with "；", each followed in
                // parentheses by its detail rows except the subtotal. Example: "Tuition" with
                // Books 30.0, Meals 50.0 and a subtotal gives "Tuition(Books30.0、Meals50.0)",
                // infoIdCount 2 and infoIdSum "idBooks|idMeals".
                for (OrderVo orderVo : list) {
                    if (TextUtils.isEmpty(body)) {
                        body = orderVo.getName();
                    } else {
                        body += "；" + orderVo.getName();
                    }

                    List<OrderDetailVo> list2 = orderVo.getOrderDetailVos();
                    // A group holding only its subtotal row contributes just its name, with no ids
                    // and no parentheses.
                    if (list2.size() > 1) {
                        infoIdCount += list2.size() - 1;

                        for (int i = 0; i < list2.size() - 1; i++) {

                            //合并订单
                            if (TextUtils.isEmpty(infoIdSum)) {
                                infoIdSum = list2.get(i).getInfoId();
                            } else {
                                infoIdSum += "|" + list2.get(i).getInfoId();
                            }

                            //拼接名称和金额
                            if (i == 0) {
                                body += "(";
                            } else {
                                body += "、";
                            }
                            body += list2.get(i).getName() + list2.get(i).getTotals();
                            // Index size - 2 is the last row before the subtotal, so the
                            // parenthesis closes there.
                            if (i == list2.size() - 2) {
                                body += ")";
                            }
                        }
                    }
                }

                final String tempString = body;
                // The price is taken from the footer text, so it equals the rounded totals of the
                // checked groups as last displayed.
                final String price = txtvw_pay_total_money.getText().toString();

                Logger.v("xdyLog.Show", "price:" + price + " tempString:" + tempString);
                NewBusinessApi busA = new NewBusinessApi();
                busA.getPayOrderConAction(getUserInfoVo().getUid(), "1", infoIdCount + "", infoIdSum, new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getWaitDialog().setMessage("获取中...");
                        Logger.v("xdyLog.Send", "获取订单号...");
                        getWaitDialog().setCanceledOnTouchOutside(false);
                        getWaitDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        getWaitDialog().cancel();
                        Logger.v("xdyLog.Rev", "获取合并支付订单ID:" + t);
                        // Before the reply is inspected, an order still at type 0 or 1 is marked
                        // as receipted in memory and in tb_order and the result intent is set,
                        // whatever the reply data turns out to be.
                        if (orderVo.getOrderType() == 0 || orderVo.getOrderType() == 1) {
                            Logger.v("xdyLog.Show", "修改为已回执");
                            orderVo.setOrderType(2);
                            String sql = String.format("update tb_order set orderType=2 where orderId in (%s)", quoteIdList(orderVo.getOrderId()));
                            getFinalDb().execSql(sql);
                            Intent intent = new Intent();
                            intent.putExtra("intent.action.ACTION_PAY_MONEY", orderVo);
                            setResult(24580, intent);

                            btnReturn.setVisibility(View.INVISIBLE);
                        }

                        // ErrorCode splits the reply into a payload and a description; the payload
                        // is URL-decoded as UTF-8 and rejected when it is empty, "[]" or "0".
                        String data = ErrorCode.getData(getBaseContext(), t);
                        String desc = ErrorCode.getDesc(t);
                        if (!TextUtils.isEmpty(data)) {
                            String revString = null;
                            try {
                                revString = URLDecoder.decode(data, "utf-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast("数据异常!");
                                Logger.v("xdyLog.Error", "获取合并支付订单ID异常");
                                return;
                            }

                            if (TextUtils.isEmpty(revString) || revString.equals("[]") || revString.equals("0")) {
                                showToast("数据异常1!");
                                Logger.v("xdyLog.Error", "获取合并支付订单ID异常");
                                return;
                            }
                            Logger.v("xdyLog.Rev", "data:" + revString);
                            JSONObject jsonObject = JSON.parseObject(revString);
                            // A non-empty status stops the flow. The server description is shown
                            // first if present, otherwise status 1, 2 or 3 maps to its own
                            // message, and any other status value falls through to the order-id
                            // checks.
                            if (jsonObject.containsKey("status")) {
                                String status = jsonObject.getString("status");
                                if (!TextUtils.isEmpty(status)) {
                                    if (!TextUtils.isEmpty(desc)) {
                                        showToast(desc);
                                        return;
                                    } else if (status.equals("1")) {
                                        showToast("存在已支付的选项!");
                                        return;
                                    } else if (status.equals("2")) {
                                        showToast("选项中存在待支付项,请到待付款订单中支付或者取消");
                                        return;
                                    } else if (status.equals("3")) {
                                        showToast("选项中存在其他用户待付订单");
                                        return;
                                    }
                                }
                            }

                            // Both orderConId and alipayrenmsgurl are required before the payment
                            // screen opens; either one missing ends the flow with a toast.
                            String orderConId = jsonObject.getString("orderConId");
                            String alipayrenmsgurl = jsonObject.getString("alipayrenmsgurl");
                            if (TextUtils.isEmpty(orderConId)) {
                                showToast("数据异常2!");
                                Logger.v("xdyLog.Rev", "orderConId为空");
                                return;
                            }
                            if (TextUtils.isEmpty(alipayrenmsgurl)) {
                                showToast("数据异常3!");
                                Logger.v("xdyLog.Rev", "alipayrenmsgurl为空");
                                return;
                            }

                            // The subject comes from the header name, with a fixed fallback when
                            // that name is empty.
                            String subject = name.getText().toString();
                            if (TextUtils.isEmpty(subject)) {
                                subject = "点点学园缴费";
                            }
                            Intent intent = new Intent(PayDetailActivity.this, PayMessageActivity.class);
                            intent.putExtra("subject", subject);
                            intent.putExtra("body", tempString);
                            intent.putExtra("price", price);
                            intent.putExtra("orderConId", orderConId);
                            intent.putExtra("alipayrenmsgurl", alipayrenmsgurl);
                            // The result comes back through onActivityResult under
                            // ALIPAYREQUEST_CODE.
                            startActivityForResult(intent, ALIPAYREQUEST_CODE);
                        }


                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        getWaitDialog().cancel();
                        showToast("网络堵车，请稍后再试!");
                        Logger.v("xdyLog.Rev", "获取合并支付订单ID");
                    }
                });
                // Returns only after a request was sent; an empty selection falls through to the
                // prompt toast below.
                return;
            }
            showToast("请选择缴费项目");
        }
    }


    /**
     * Turns a comma list into quoted SQL literals for an IN clause, trimming each part; " 7,8"
     * becomes '7','8'. String.valueOf turns a null input into the text null, which is quoted like
     * any other id.
     */
    private static String quoteIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : String.valueOf(ids).split(",")) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(DatabaseUtils.sqlEscapeString(id.trim()));
        }
        return sb.toString();
    }

    /**
     * Entry point for callers: stores the order under TAG and starts this screen with request code
     * 24579, and results come back with code 24580.
     */
    public static void go(Activity activity, OrderVo orderVo) {
        Intent intent = new Intent(activity, PayDetailActivity.class);
        intent.putExtra(PayDetailActivity.TAG, orderVo);
        activity.startActivityForResult(intent, 24579);
    }


    /**
     * Groups are fee OrderVos (plus the remark) and children are their detail rows ending in the
     * subtotal. The adapter also handles group clicks and shares width, itemWidth, totals and the
     * footer view with the activity.
     */
    private class MyAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener {
        private Context context;
        private LayoutInflater parentInflater, childInflater;
        private List<OrderVo> data;

        public MyAdapter(Context context) {
            this.context = context;
            parentInflater = LayoutInflater.from(context);
            childInflater = LayoutInflater.from(context);
            data = new ArrayList<OrderVo>();
        }

        public void addGroups(List<OrderVo> orderVos) {
            data.addAll(orderVos);
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return data.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group without a detail list, such as the remark, reports zero children.
            return data.get(groupPosition).getOrderDetailVos() != null ? data.get(groupPosition).getOrderDetailVos().size() : 0;
        }

        @Override
        public OrderVo getGroup(int groupPosition) {
            return data.get(groupPosition);
        }

        @Override
        public OrderDetailVo getChild(int groupPosition, int childPosition) {
            OrderVo orderVo = getGroup(groupPosition);
            // Returns null when the group or its detail list is null; onGroupClick relies on this
            // when a group has no children.
            return orderVo != null && orderVo.getOrderDetailVos() != null ? orderVo.getOrderDetailVos().get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHodler hodler;
            if (convertView == null) {
                convertView = parentInflater.inflate(R.layout.adapter_pay_table_title, parent, false);
                hodler = new GroupViewHodler(convertView);
                convertView.setTag(hodler);
            } else {
                hodler = (GroupViewHodler) convertView.getTag();
            }

            OrderVo orderVo = getGroup(groupPosition);
            // The remark row spans the full width with its money cell collapsed to 0 and no
            // drawable. Because views are recycled, every branch resets both widths and the
            // compound drawables so one row type does not carry into another.
            if (orderVo.getName().startsWith("备注")) {
                ViewGroup.LayoutParams params = hodler.txtvw_pay_title.getLayoutParams();
                params.width = width;
                params = hodler.txtvw_pay_money.getLayoutParams();
                params.width = 0;

                hodler.txtvw_pay_title.setCompoundDrawables(null, null, null, null);
                hodler.txtvw_pay_title.setText(orderVo.getName());
            } else {

                ViewGroup.LayoutParams params = hodler.txtvw_pay_title.getLayoutParams();
                params.width = itemWidth;
                params = hodler.txtvw_pay_money.getLayoutParams();
                params.width = itemWidth;

                String wtidPayStatus = "";
                try {
                    wtidPayStatus = orderVo.getOrderDetailVos().get(0).getWtidPayStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Paid groups show the name plus "(已支付)", with the suffix coloured green. Example:
                // a 7-character name gives a 12-character text, so the span covers positions 7 to
                // 12.
                if (!TextUtils.isEmpty(wtidPayStatus) && wtidPayStatus.equals("1")) {
                    hodler.txtvw_pay_title.setCompoundDrawables(null, null, null, null);
                    String temp = orderVo.getName() + "(已支付)";
                    SpannableStringBuilder builder = new SpannableStringBuilder(temp);
                    builder.setSpan(new ForegroundColorSpan(Color.GREEN), orderVo.getName().length(),
                            temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hodler.txtvw_pay_title.setText(builder);
                } else {
                    // Bounds must be set by hand because setCompoundDrawables draws with the
                    // drawable's existing bounds.
                    Drawable drawable = context.getResources().getDrawable(R.drawable.check_style_by_enable);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    hodler.txtvw_pay_title.setCompoundDrawables(drawable, null, null, null);
                    hodler.txtvw_pay_title.setText(orderVo.getName());
                }
                // The title's enabled state carries the group's check flag, and onGroupClick's
                // notifyDataSetChanged refreshes it after each toggle.
                hodler.txtvw_pay_title.setEnabled(orderVo.isCheck());
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHodler hodler;
            if (convertView == null) {
                convertView = childInflater.inflate(R.layout.adapter_pay_table_project, parent, false);
                hodler = new ChildViewHodler(convertView);
                convertView.setTag(hodler);
            } else {
                hodler = (ChildViewHodler) convertView.getTag();
            }

            OrderDetailVo orderDetailVo = getChild(groupPosition, childPosition);
            hodler.txtvw_pay_title_name.setText(orderDetailVo.getName());
            // Amounts are shown through float-to-string conversion, so 30 appears as 30.0.
            hodler.txtvw_pay_money_value.setText(orderDetailVo.getTotals() + "");

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Detail rows never take selection; only group taps act.
            return false;
        }

        class GroupViewHodler {
            TextView txtvw_pay_title;
            TextView txtvw_pay_money;

            public GroupViewHodler(View v) {
                txtvw_pay_title = (TextView) v.findViewById(R.id.txtvw_pay_title);
                txtvw_pay_money = (TextView) v.findViewById(R.id.txtvw_pay_money);

                // These initial widths suit fee rows; getGroupView widens the title and collapses
                // the money cell for the remark row.
                ViewGroup.LayoutParams params = txtvw_pay_title.getLayoutParams();
                params.width = itemWidth;
                params = txtvw_pay_money.getLayoutParams();
                params.width = itemWidth;
            }
        }

        /**
         * 获取选中的
         *
         * @return
         */
        public List<OrderVo> getCheckedList() {
            // Returns the checked groups in display order, which sets the order of names and ids
            // in the payment request.
            List<OrderVo> orderVos = new ArrayList<OrderVo>();
            for (OrderVo orderVo : data) {
                if (orderVo.isCheck()) {
                    orderVos.add(orderVo);
                }
            }
            return orderVos;
        }

        class ChildViewHodler {
            TextView txtvw_pay_title_name;
            TextView txtvw_pay_money_value;

            public ChildViewHodler(View v) {
                txtvw_pay_title_name = (TextView) v.findViewById(R.id.txtvw_pay_title_name);
                txtvw_pay_money_value = (TextView) v.findViewById(R.id.txtvw_pay_money_value);

                ViewGroup.LayoutParams params = txtvw_pay_title_name.getLayoutParams();
                params.width = itemWidth;
                params = txtvw_pay_money_value.getLayoutParams();
                params.width = itemWidth;
            }
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // The remark group is skipped by its "-1" id, and paid groups are skipped by their
            // first row's status, so neither can be checked.
            OrderVo orderVo = getGroup(groupPosition);
            if (orderVo.getOrderId().equals("-1")) {
                return true;
            }

            String wtidPayStatus = "";
            try {
                wtidPayStatus = orderVo.getOrderDetailVos().get(0).getWtidPayStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(wtidPayStatus) && wtidPayStatus.equals("1")) {
                return true;
            }

            orderVo.setCheck(!orderVo.isCheck());

            // The last child is the subtotal row. When the detail list is null, len is 0 and
            // getChild returns null before the -1 index is used, so totals is unchanged.
            int len = getChildrenCount(groupPosition);

            OrderDetailVo orderDetailVo = getChild(groupPosition, len - 1);
            if (orderDetailVo != null) {
                if (orderVo.isCheck()) {
                    // Example: with totals 0 and a subtotal of 30.3, checking gives 30.3 and
                    // unchecking returns it to 0.0.
                    totals += orderDetailVo.getTotals();
                } else {
                    totals -= orderDetailVo.getTotals();
                }
            }
            // Rounds to two decimals; a drifted float such as 30.300001 becomes
            // Math.round(3030.0001) / 100 = 30.3.
            totals = (float) (Math.round(totals * 100)) / 100;

            txtvw_pay_total_money.setText(totals + "");

            // Refreshes the rows so the title's enabled state follows the new check flag;
            // returning true consumes the click so the group does not collapse.
            notifyDataSetChanged();
            return true;
        }
    }
}
