/*
 * Shows a numbered list of the chosen orders with their summed amount and submits a payment
 * receipt for all of them. The go method passes the orders as a serializable list under the TAG
 * key. baseInit then turns them into display lines, a '#'-joined id string and a total. When the
 * receipt is confirmed, onClick's callback uses that joined string to update the matching local
 * rows and sets a result for the caller. The joined orderId is built once in baseInit and must
 * exist before any click.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.api.BaseClientAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.command.DensityUtil;
import com.renlario.im.vo.OrderVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class PayInfoActivity extends BaseActivity {
    private final static String TAG = "PayInfoActivity";

    private List<String> data_pay;
    private ArrayAdapter<String> adapter_pay;
    private BusinessApi api;
    /**
     * Holds the order ids joined by '#', with no trailing separator, for example "A1#B2".
     */
    private String orderId;

    @ViewInject(id = R.id.lstvw_pay)
    private ListView lstvw_pay;

    @ViewInject(id = R.id.txtvw_pay_total)
    private TextView txtvw_pay_total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_info);
        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        setBtnBack();
        setTitleContent("缴费信息");

        data_pay = new ArrayList<String>();
        StringBuilder buf = new StringBuilder();
        @SuppressWarnings("unchecked")
        ArrayList<OrderVo> orderVos = (ArrayList<OrderVo>) getIntent().getSerializableExtra(TAG);
        int index = 1;
        float total = 0;
        // The counter starts at 1, so names get the prefixes 1, 2 and so on. Amounts "12.5" and
        // "30" give a total of 42.5, which is shown after the pay_total1 text.
        for (OrderVo orderVo : orderVos) {
            data_pay.add(new StringBuilder().append(index++).append("、").append(orderVo.getName()).toString());
            buf.append(orderVo.getOrderId()).append("#");
            total += Float.parseFloat(orderVo.getAmount());
        }
        txtvw_pay_total.setText(new StringBuilder().append(getString(R.string.pay_total1)).append(total).append("元").toString());
        // Drops the trailing '#' added by the last loop pass. With no orders the buffer is empty,
        // nothing is removed and orderId stays empty.
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        orderId = buf.toString();
        api = new BusinessApi();
        // The default gallery item is restyled to black text. The sp value goes through
        // DensityUtil because setTextSize is given pixel units here.
        adapter_pay = new ArrayAdapter<String>(this, android.R.layout.simple_gallery_item, android.R.id.text1,
                data_pay) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View vw = super.getView(position, convertView, parent);
                if (vw instanceof TextView) {
                    TextView tv = (TextView) vw;
                    tv.setTextColor(getResources().getColor(android.R.color.black));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(PayInfoActivity.this, 13));
                }
                return vw;
            }
        };

        lstvw_pay.setAdapter(adapter_pay);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_pay_money:
            showToast("暂未开放!");
            break;

        case R.id.btn_pay_order:
            // Sends the user id and the '#'-joined ids in a single request. The wait dialog opened
            // in onStart is closed in both onFinish and onFailure.
            api.PayCostList(getUserInfoVo().getUid(), orderId, new BaseClientAjaxCallback(this, true) {
                @Override
                public void onStart() {
                    super.onStart();
                    getWaitDialog().setMessage("正在提交回执，请稍候...");
                    getWaitDialog().setCanceledOnTouchOutside(false);
                    getWaitDialog().show();
                }

                @Override
                public void onFinish(String t) {
                    // Only the exact reply "1" counts as success. On success the rows get
                    // orderType '4' and the caller receives result code 24578. Any other reply
                    // only shows the failure toast and leaves the rows and result unchanged.
                    if ("1".equals(t)) {
                        String sql = String.format("update tb_order set orderType='4' where orderId in (%s)",
                                quotedIdList(orderId));
                        getFinalDb().execSql(sql);
                        showToast("缴费回执成功");
                        setResult(24578, new Intent());
                    } else {
                        showToast("缴费回执失败");
                    }
                    getWaitDialog().dismiss();
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    getWaitDialog().dismiss();
                }
            });
            break;

        default:
            break;
        }
    }

    /**
     * Splits on '#' and quotes each id with sqlEscapeString for the IN clause. For example,
     * "A1#B2" becomes 'A1','B2'. An empty input yields a single empty quoted string.
     */
    private static String quotedIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split("#")) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(DatabaseUtils.sqlEscapeString(id));
        }
        return sb.toString();
    }

    /**
     * Started for a result with code 24577, so the caller's onActivityResult receives the 24578
     * result set after a successful receipt.
     */
    public static void go(BaseActivity mCtx, ArrayList<OrderVo> orderVos) {
        Intent intent = new Intent(mCtx, PayInfoActivity.class);
        intent.putExtra(TAG, orderVos);
        mCtx.startActivityForResult(intent, 24577);
    }
}
