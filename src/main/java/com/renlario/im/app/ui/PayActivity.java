/*
 * Shows the user's payment order list and keeps its title count and order rows current.
 * BaseOrderVoAdapter loads the rows and also acts as the list's pull-to-refresh and item-click
 * listener. A receiver that is live only between onResume and onPause reloads the list when a pay
 * broadcast arrives. A returned activity result updates a single order in place. Each of these
 * paths recomputes the title number from the local database through PromptUtil.payStub. On leaving
 * the screen, every unread order row in the database is marked read.
 */
package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.adapter.BaseOrderVoAdapter;
import com.renlario.im.command.PromptUtil;
import com.renlario.im.vo.OrderVo;

import net.tsz.afinal.annotation.view.ViewInject;

public class PayActivity extends BaseActivity {

    private BaseOrderVoAdapter adapter;

    @ViewInject(id = R.id.lstvw_pay)
    private XListView lstvw_pay;

    /**
     * Reloads every row from the adapter instead of patching one, then recounts the title from the
     * database so the number matches the reloaded data.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.reLoad();
            setTitileNum(PromptUtil.payStub(getFinalDb(), 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        setTitleContent("缴费");
        setBtnBack();
        lstvw_pay.setPullLoadEnable(true);
        lstvw_pay.setPullRefreshEnable(true);
        // One adapter instance serves as data source, pull listener and item-click listener, so
        // loading, paging and row clicks share its state.
        adapter = new BaseOrderVoAdapter(this, lstvw_pay,
                "_getPayCostList_1_11");
        lstvw_pay.setAdapter(adapter);
        lstvw_pay.setXListViewListener(adapter);
        lstvw_pay.setOnItemClickListener(adapter);
        setTitileNum(PromptUtil.payStub(getFinalDb(), 0));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request/result code pair is read, and it is expected to carry an OrderVo under
        // the pay action key. The matching row is patched in place and notifyDataSetChanged
        // redraws it without a full reload.
        if (requestCode == 24579 && resultCode == 24580) {
            OrderVo orderVo = (OrderVo) data.getSerializableExtra("intent.action.ACTION_PAY_MONEY");
            adapter.updateOrderStaus(orderVo);
            adapter.notifyDataSetChanged();
            setTitileNum(PromptUtil.payStub(getFinalDb(), 0));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitileNum(PromptUtil.payStub(getFinalDb(), 0));
        registerReceive();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceive in onResume, so each resume registers the receiver once and
        // each pause removes it; broadcasts sent while paused are not seen.
        unregisterReceiver(receiver);
    }

    @Override
    public void finish() {
        // Marking is done here rather than in onPause, so rows change to READ only when the screen
        // closes. Every UNREAD row is updated, whether or not it was shown.
        getNotificationManager().cancelAll();
        String sql = String.format("update tb_order set status='%s' where status='%s'", "READ",
                "UNREAD");
        getFinalDb().execSql(sql);
        super.finish();
    }

    private void registerReceive() {
        IntentFilter filter = new IntentFilter("intent.action.ACTION_PAY_MONEY");
        registerReceiver(receiver, filter);
    }

    public static void go(Context mCtx) {
        Intent intent = new Intent(mCtx, PayActivity.class);
        mCtx.startActivity(intent);
    }
}
