/*
 * Lists new-friend entries and keeps the title's unread count in step with the database. The
 * adapter handles the list's clicks and long clicks. The list is reloaded and the count recomputed
 * when an ACTION_NEW_FRIEND broadcast arrives or when the add-friend screen reports a change. The
 * receiver is registered in onResume and unregistered in onPause, so updates only arrive while the
 * screen is in front. Going back marks all rows read and returns a result code to the opener.
 */
package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.renlario.im.R;
import com.renlario.im.adapter.NewFriendAdapter;
import com.renlario.im.app.receiver.ReceiverType;
import com.renlario.im.command.PromptUtil;

public class NewFriendActivity extends BaseActivity {
    private NewFriendAdapter adapter_history;
    private ListView lstvw_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newfriend);
        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        setTitleLeftBackgound(R.drawable.title_back);
        setTitleRightBackgound(R.drawable.title_add);
        setTitleContent("新的朋友");
        lstvw_history = (ListView) findViewById(R.id.lstvw_history);
        adapter_history = new NewFriendAdapter(this);
        lstvw_history.setAdapter(adapter_history);
        lstvw_history.setOnItemClickListener(adapter_history);
        lstvw_history.setOnItemLongClickListener(adapter_history);
        // The unread new-friend count is read from the database and shown in the title.
        setTitileNum(PromptUtil.NewFriendStub(getFinalDb(), 0));
    }

    protected void titleBtnLeft() {
        // The left title button takes the same path as the system back key, so rows are marked
        // read either way.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaving marks every unread friend row as read, then returns
        // FLAG_NEW_FRIEND_RETURE_CODE to the caller.
        String sql = String.format(
                "update tb_friends set readStatus='%s' where readStatus='%s'",
                "READ", "UNREAD");
        getFinalDb().execSql(sql);
        // setResult runs before super.onBackPressed(), so the result is already set when the
        // activity finishes.
        setResult(ReceiverType.FLAG_NEW_FRIEND_RETURE_CODE, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        // onActivityResult checks for this same request code.
        AddFriendByNumber.go(this,
                16385);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registBroadcast();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 16385 is the request code used in titleBtnRight. FLAG_ADD_FRIEND_RETURN_CODE means the
        // add-friend screen changed the list, so reload it and recount.
        if (requestCode == 16385
                && resultCode == ReceiverType.FLAG_ADD_FRIEND_RETURN_CODE) {
            adapter_history.reloadData();
            setTitileNum(PromptUtil.NewFriendStub(getFinalDb(), 0));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The receiver is created once with the activity, so the same instance is registered and
     * unregistered on each resume and pause.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter_history.reloadData();
            setTitileNum(PromptUtil.NewFriendStub(getFinalDb(), 0));
        }
    };

    private void registBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.action.ACTION_NEW_FRIEND");
        registerReceiver(this.receiver, intentFilter);
    }

    public static void go(BaseActivity activity) {
        Intent intent = new Intent(activity, NewFriendActivity.class);
        // Request code 28673 lets the caller recognise this screen's result.
        activity.startActivityForResult(intent,
                28673);
    }
}
