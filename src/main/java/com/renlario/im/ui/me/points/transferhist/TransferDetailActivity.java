/*
 * Shows the details of one points withdrawal or income record, which TransferListActivity passes
 * in as the "transferDetailVo" intent extra. The view fields are bound by xUtils annotations to
 * ids in activity_transfer_detail. initData turns the record's coded status, direction and channel
 * values into display text.
 */
package com.renlario.im.ui.me.points.transferhist;

import android.os.Bundle;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.me.points.transfer.TransferDetailVo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 *         可提现积分收支详情界面
 */
@ContentView(R.layout.activity_transfer_detail)
public class TransferDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_status)
    private TextView mTvTransferStatus;

    @ViewInject(R.id.tv_in_outcome)
    private TextView mTvInOutcome;

    @ViewInject(R.id.tv_in_outcome_way)
    private TextView mTvInOutcomeWay;

    @ViewInject(R.id.tv_point)
    private TextView mTvTransferPoint;

    @ViewInject(R.id.tv_way)
    private TextView mTvTransferWay;

    @ViewInject(R.id.tv_date)
    private TextView mTvTransferDate;

    @ViewInject(R.id.tv_remain)
    private TextView mTvTransferRemain;

    @ViewInject(R.id.tv_biz_no)
    private TextView mTvBizNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        // Fills the views from the intent extra; if the extra is missing, the screen keeps the
        // layout's default text.
        initData();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent("收支详情");
    }

    private void initData() {
        // The key must match the one TransferListActivity uses in putExtra, or this returns null
        // and nothing is shown.
        TransferDetailVo transferDetailVo = (TransferDetailVo) getIntent().getSerializableExtra("transferDetailVo");
        if(transferDetailVo != null) {
            mTvBizNo.setText(transferDetailVo.getOutBizNo());
            String showTitle = transferDetailVo.getTitle();
            String showStatus = transferDetailVo.getTransferStatus();
            // Status "0" appends (未处理), "1" keeps the title as is and "2" appends (失败). Any other
            // code replaces the title with the raw status string. For example, title 提现 with
            // status "2" shows 提现(失败).
            if(showStatus.equals("0")) {
                showTitle += "(未处理)";
            } else if(showStatus.equals("1")) {
                showTitle = showTitle;
            } else if(showStatus.equals("2")) {
                showTitle += "(失败)";
            } else {
                showTitle = showStatus;
            }
            mTvTransferStatus.setText(showTitle);
            String inoutcome = transferDetailVo.getType();
            if(inoutcome.equals("0")) {
                inoutcome = "支出";
            } else if(inoutcome.equals("1")) {
                inoutcome = "收入";
            }
            mTvInOutcome.setText(inoutcome);
            mTvInOutcomeWay.setText(inoutcome + "方式");
            // Adds the unit after the amount, so 100 shows as "100积分".
            mTvTransferPoint.setText(transferDetailVo.getMoneyCredits() + "积分");
            String transferType = transferDetailVo.getTransferType();
            // Channel "0" maps to 支付宝 and "1" to 微信; any other code is displayed raw.
            if(transferType.equals("0")) {
                transferType = "支付宝";
            } else if(transferType.equals("1")) {
                transferType = "微信";
            }
            mTvTransferWay.setText(transferType);
            mTvTransferDate.setText(transferDetailVo.getDateTime());
            mTvTransferRemain.setText(transferDetailVo.getRemainMoneyCredits());
        }
    }
}
