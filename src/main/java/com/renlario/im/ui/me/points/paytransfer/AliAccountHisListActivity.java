/*
 * Shows a list of Alipay accounts that the launching screen hands over in the "list" extra, in one
 * of two modes chosen by the "tag" extra. When tag is "2", the delete icon is hidden and tapping a
 * row returns that account to the caller as the "accountVo" extra with RESULT_OK, then closes the
 * screen. In any other mode each row's delete icon opens a confirmation dialog, and confirming
 * calls deleteAliAccount. That method posts the deletion to the server and removes the row from
 * the adapter only if the response is not an error. The list is filled once from the intent and
 * never reloaded from the network.
 */
package com.renlario.im.ui.me.points.paytransfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.me.points.paytransfer.AliAccountVo;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.aliaccounthislist_layout)
public class AliAccountHisListActivity extends BaseActivity {

    /**
     * Mode read from the intent in InitData; it is assigned nowhere else, so every row of one
     * screen is drawn and handled the same way.
     */
    private String tag;
    private List<AliAccountVo> accountVos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // InitData touches listView, so the injected view must already exist when it runs; it is
        // called after super.onCreate and before baseInit.
        InitData();
        super.baseInit();
    }

    private void InitData() {

        tag = this.getIntent().getStringExtra("tag");
        // The "list" extra must be a serialized List of AliAccountVo; the cast is unchecked, and a
        // missing list gives null, which addList ignores.
        accountVos = (List<AliAccountVo>) this.getIntent().getExtras().getSerializable("list");
        // Pull-to-refresh and pull-to-load are both off because the whole list arrives with the
        // intent.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listAdapter = new MyAdapter();
        listView.setAdapter(listAdapter);
        listView.startLoadMore();
        listView.setRefreshDateTime();

        // Accounts go into the adapter after it is attached, and addList triggers the redraw
        // itself.
        listAdapter.addList(accountVos);
    }


    protected void initTitle() {

        setBtnBack();
        setTitleContent("历史账号");
    }

    @ViewInject(R.id.listView)
    private XListView listView;
    private MyAdapter listAdapter;

    class MyAdapter extends ObjectBaseAdapter<AliAccountVo> {

        @Override
        public void addList(List<AliAccountVo> lists) {
            // Null input is ignored; otherwise the items are appended after any already held, so
            // calling this twice duplicates rows.
            if (null == lists)
                return;
            getLists().addAll(lists);
            notifyDataSetChanged();
        }

        @Override
        public void addObject(AliAccountVo t) {
            // Unlike addList, this does not call notifyDataSetChanged, so the caller must refresh
            // the view.
            getLists().add(t);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(
                        AliAccountHisListActivity.this.getBaseContext()).inflate(
                        R.layout.aliaccounthislist_item, parent, false);
                holder = ViewHolder.getInstance(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // There is no branch that makes the icon visible again, but tag is fixed, so no
            // recycled row ever needs it shown.
            if (tag.equals("2"))
                holder.delete.setVisibility(View.GONE);

            bindView(holder, position, convertView);

            return convertView;
        }

        private void bindView(final ViewHolder viewHolder, final int position,
                              View convertView) {

            final AliAccountVo vo = getItem(position);

            String trueNmaeStr = vo.getTrueName();
            if (!TextUtils.isEmpty(trueNmaeStr)) {
                // A name such as "Li" is shown as "Li(支付宝)"; with no true name only "支付宝" (Alipay)
                // is shown.
                viewHolder.name.setText(trueNmaeStr + "(支付宝)");
            } else {
                viewHolder.name.setText("支付宝");
            }

            viewHolder.account.setText(vo.getAccount());

            // Listeners are rebound on every bind so that the captured vo matches the row's
            // current position even when the view is recycled.
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(AliAccountHisListActivity.this)
                            .setMessage("确定删除此账户?")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // Only the positive button deletes; the negative
                                            // button's empty handler lets the dialog simply close.
                                            deleteAliAccount(vo);
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).show();
                }
            });

            viewHolder.historylayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row taps do nothing outside mode "2"; in that mode the chosen account goes
                    // back to the caller through onActivityResult.
                    if (tag.equals("2")) {
                        Intent intent = new Intent();
                        intent.putExtra("accountVo", vo);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }

        @Override
        public AliAccountVo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public List<AliAccountVo> getLists() {
            // Returns the list field inherited from ObjectBaseAdapter, which addList and addObject
            // fill.
            return lists;
        }
    }

    static class ViewHolder {
        public LinearLayout historylayout;
        public TextView name;
        public TextView account;
        public ImageView delete;

        /**
         * Looks up the four row views once per inflated row so that getView can reuse them through
         * the view tag.
         */
        public static ViewHolder getInstance(View view){
            ViewHolder holder = new ViewHolder();
            holder.historylayout = (LinearLayout) view.findViewById(R.id.historylayout);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.account = (TextView) view.findViewById(R.id.account);
            holder.delete = (ImageView) view.findViewById(R.id.delete);
            return holder;
        }
    }

    /**
     * Sends the current user's id and the account's id to the server; the loading dialog opens in
     * onStart and is closed in both onSuccess and onFailure.
     */
    private void deleteAliAccount(final AliAccountVo vo) {

        if (!checkNetWork())
            return;

        PaintApi paintApi = new PaintApi();
        paintApi.deleteAliAccount(this,
                getUserInfoVo().getUserId(),vo.getId(),new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingDialog().setMessage("处理中,请稍候...");
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        getLoadingDialog().dismiss();
                        // When the response is an error, the row stays in the list.
                        if (ErrorCode.isError(AliAccountHisListActivity.this, t)) {
                            return;
                        }
                        // Removal uses the same vo that was captured when the row was bound, not a
                        // position, so a row that has since moved still removes the right item.
                        listAdapter.removeObject(vo);
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        getLoadingDialog().dismiss();
                        // Network or server failures leave the list unchanged and show a generic
                        // "server busy" toast.
                        showToast("服务器繁忙,请稍候再试!");
                    }


                });
    }
}
