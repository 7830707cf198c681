/*
 * Lists users returned by an earlier friend search and opens a chat with the tapped one. The JSON
 * passed as the "data" extra is parsed into CustomerVo objects, the current user and entries
 * without a uid are removed, and the rest feed MyAdapter. Each row shows an avatar and name;
 * tapping a row opens FriendChattingActivity when the entry's friend flag is "1", or
 * StrangerChattingActivity otherwise, passing the CustomerVo along. onCreate must load uid before
 * baseInit, since the filter compares against it.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.ui.common.FinalOnloadBitmap;
import com.renlario.im.MyApplication;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SearchFriendResultActivity extends BaseActivity {

    /**
     * 查找结果列表
     */
    @ViewInject(id = R.id.notify_list_lv)
    private ListView listView;

    private MyAdapter adapter;

    private MyApplication application;

    private UserInfoVo userInfoVo;

    /**
     * Current user's uid; used to drop the user's own entry from the results.
     */
    private String uid;

    @Override
    protected void initTitle() {
        setTitleContent(getResources().getString(R.string.add_friend_title));
        setBtnBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify);
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        uid = userInfoVo.getUid();
        // Called after uid is set, because the filtering in baseInit calls uid.equals and needs a
        // loaded value.
        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        // The extra must be a JSON array string; a missing extra gives a null result that the loop
        // below cannot size.
        String result = (String) getIntent().getSerializableExtra("data");
        List<CustomerVo> customerVos = JSON.parseArray(result, CustomerVo.class);
        // Removes entries with an empty uid or the current user's uid; i-- after each removal
        // makes the next index re-check the element that shifted down. Example: [empty, self, B]
        // removes index 0, re-checks self at 0, removes it, then keeps B.
        for (int i = 0; i < customerVos.size(); i++) {
            if (TextUtils.isEmpty(customerVos.get(i).getUid()) || uid.equals(customerVos.get(i).getUid())) {
                customerVos.remove(i);
                i--;
            }
        }
        adapter = new MyAdapter();
        adapter.addList(customerVos);
        listView.setAdapter(adapter);
        // Row taps go to ListItemOnClick, which picks the chat screen from the friend flag.
        listView.setOnItemClickListener(new ListItemOnClick());
    }

    class ListItemOnClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> grandParent, View parent, int position,
                                long id) {
            Intent intent;
            // A null item stops here so no screen is opened for it.
            CustomerVo customerVo = adapter.getItem(position);
            if (customerVo == null) {
                return;
            }
            // Only the exact string "1" counts as a friend; null, "0" or any other value opens the
            // stranger chat.
            if ("1".equals(customerVo.getFriend())) {// 朋友
                intent = new Intent(SearchFriendResultActivity.this,
                        FriendChattingActivity.class);
            } else {// 陌生人
                intent = new Intent(SearchFriendResultActivity.this,
                        StrangerChattingActivity.class);
            }
            // The whole CustomerVo travels as the "data" extra for the chat screen to read.
            intent.putExtra("data", customerVo);
            startActivity(intent);
        }

    }

    class MyAdapter extends ObjectBaseAdapter<CustomerVo> implements
            AdapterView.OnItemClickListener {

        @Override
        public void addList(List<CustomerVo> lists) {
            // A null list is ignored; otherwise entries are appended to the existing ones and the
            // ListView is told to redraw.
            if (lists != null) {
                getLists().addAll(lists);
                notifyDataSetChanged();
            }
        }

        @Override
        public void addObject(CustomerVo t) {
            // Appends without notifyDataSetChanged, so the list does not redraw until something
            // else notifies it.
            lists.add(t);
        }

        @Override
        public CustomerVo getItem(int position) {
            return super.getItem(position);
        }

        public List<CustomerVo> getLists() {
            return lists;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Reuses the ViewHolder kept in the recycled row's tag, avoiding repeated
            // findViewById; new rows are inflated and tagged once.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.contact_item1, parent, false);
                viewHolder = new ViewHolder(convertView);// 持有布局中的控件的引用
                convertView.setTag(viewHolder);
            }
            bindView(viewHolder, position, convertView);
            return convertView;
        }

        private void bindView(ViewHolder viewHolder, int position,
                              View convertView) {
            CustomerVo customerVo = getItem(position);
            // A null or empty head falls back to a built-in avatar chosen by sex: "1" male, any
            // other value female; otherwise FinalOnloadBitmap shows the entry's head image.
            if (customerVo.getHead() == null
                    || customerVo.getHead().equals("")) {
                if ("1".equals(customerVo.getSex())) {// 性别1：男
                    viewHolder.imgHead.setImageResource(R.drawable.head_man);
                } else {
                    viewHolder.imgHead.setImageResource(R.drawable.head_woman);
                }
            } else {
                FinalOnloadBitmap.finalDisplay(getBaseContext(), customerVo,
                        viewHolder.imgHead, getHeadBitmap());
            }
            viewHolder.txtUsername.setText(customerVo.getName());

        }

        class ViewHolder {
            ImageView imgHead;
            TextView txtUsername;
            ImageButton btnCall;
            TextView txtCatalog;
            TextView phone;
            TextView children;

            /**
             * Hides the catalog header, children label, phone number and call button, so each row
             * shows only the avatar and the name.
             */
            public ViewHolder(View view) {
                txtCatalog = (TextView) view
                        .findViewById(R.id.contactitem_catalog);
                txtCatalog.setVisibility(View.GONE);
                children = (TextView) view.findViewById(R.id.parents);
                children.setVisibility(View.GONE);
                txtUsername = (TextView) view.findViewById(R.id.parents_name);
                phone = (TextView) view.findViewById(R.id.phone_number);
                phone.setVisibility(View.GONE);
                imgHead = (ImageView) view
                        .findViewById(R.id.contactitem_avatar_iv);
                btnCall = (ImageButton) view
                        .findViewById(R.id.contactitem_call);
                btnCall.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> grandParent, View parent,
                                int position, long id) {
            CustomerVo customerVo = getItem(position);
            if (customerVo == null) {
                return;
            }
            Intent intent = null;
            // Same friend-or-stranger choice as ListItemOnClick, based on the "1" flag.
            if ("1".equals(customerVo.getFriend())) {// 朋友
                intent = new Intent(SearchFriendResultActivity.this,
                        FriendChattingActivity.class);
            } else {// 陌生人
                intent = new Intent(SearchFriendResultActivity.this,
                        StrangerChattingActivity.class);
            }
            intent.putExtra("data", customerVo);
            startActivity(intent);
        }
    }
}
