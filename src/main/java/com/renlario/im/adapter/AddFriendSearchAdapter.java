/*
 * Lists searched customers as contact rows that show only an avatar and a name, and opens a chat
 * when a row is tapped. getView reuses a row through the ViewHolder kept in its tag, and bindView
 * fills that row from the item at the position. onItemClick picks the friend or the stranger chat
 * screen from the item's friend flag and passes the whole item under the "data" extra. Tap
 * handling runs only once this adapter is set as the list's item click listener.
 */
package com.renlario.im.adapter;

import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.FriendChattingActivity;
import com.renlario.im.app.ui.StrangerChattingActivity;
import com.renlario.im.app.ui.common.FinalOnloadBitmap;
import com.renlario.im.vo.CustomerVo;

import java.util.List;

public class AddFriendSearchAdapter extends ObjectBaseAdapter<CustomerVo>
        implements AdapterView.OnItemClickListener {

    private BaseActivity activity;
    private LayoutInflater inflater;

    public AddFriendSearchAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public void addList(List<CustomerVo> lists) {
        // A null list is ignored; otherwise the items are appended to the existing ones and the
        // list is redrawn once.
        if (lists != null) {
            this.lists.addAll(lists);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addObject(CustomerVo t) {
        // Appends without notifying, so the new item appears only after a later
        // notifyDataSetChanged call, for example from addList.
        lists.add(t);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder in its tag, so lookups by id happen only
        // when a row is first inflated.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.contact_item1, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        bindView(viewHolder, position, convertView);
        return convertView;
    }

    private void bindView(ViewHolder viewHolder, int position, View convertView) {
        CustomerVo customerVo = getItem(position);
        // A non-empty head value loads the picture; a null or empty one falls back to a built-in
        // drawable chosen by sex, where "1" gives the male head and any other value, null
        // included, gives the female one.
        if (customerVo.getHead() != null && !customerVo.getHead().equals("")) {
            FinalOnloadBitmap.finalDisplay(activity, customerVo, viewHolder.imgHead, activity.getHeadBitmap());
        } else {
            if ("1".equals(customerVo.getSex())) {
                viewHolder.imgHead.setImageResource(R.drawable.head_man);
            } else {
                viewHolder.imgHead.setImageResource(R.drawable.head_woman);
            }
        }
        viewHolder.txtUsername.setText(customerVo.getName());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomerVo customerVo = getItem(position);
        if (customerVo != null) {
            Intent intent;
            // Only a friend value of "1" opens the friend chat; any other value, null included,
            // opens the stranger chat.
            if ("1".equals(customerVo.getFriend())) {
                intent = new Intent(activity, FriendChattingActivity.class);
            } else {
                intent = new Intent(activity, StrangerChattingActivity.class);
            }

            intent.putExtra("data", customerVo);
            activity.startActivity(intent);
        }
    }

    static class ViewHolder {
        TextView txtCatalog;
        TextView children;
        TextView txtUsername;
        TextView phone;
        ImageView imgHead;
        ImageButton btnCall;

        /**
         * The shared contact row layout is reused with its catalog header, parents text, phone
         * number and call button hidden, leaving the avatar and the name.
         */
        public ViewHolder(View view) {
            txtCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
            txtCatalog.setVisibility(View.GONE);
            children = (TextView) view.findViewById(R.id.parents);
            children.setVisibility(View.GONE);
            txtUsername = (TextView) view.findViewById(R.id.parents_name);
            phone = (TextView) view.findViewById(R.id.phone_number);
            phone.setVisibility(View.GONE);
            imgHead = (ImageView) view.findViewById(R.id.contactitem_avatar_iv);
            btnCall = (ImageButton) view.findViewById(R.id.contactitem_call);
            btnCall.setVisibility(View.GONE);
        }
    }

}
