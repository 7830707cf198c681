/*
 * Two-level adapter for the expandable contacts list: ClassListBean parents, with view type 0, and
 * ContactVo children, with view type 1. getItemViewType classifies each data object, and
 * getItemView builds the matching holder. ClassItem toggles expansion when tapped. ContactItem
 * forwards taps to the adapter's abstract onCallClick, which the owning fragment implements.
 * setData replaces the top-level list in place.
 */
package com.renlario.im.ui.home.contacts;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.vo.home.contacts.ContactVo;
import com.renlario.im.vo.home.contacts.ContactsParentResponseVo;
import com.zaihuishou.expandablerecycleradapter.adapter.BaseExpandableAdapter;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractAdapterItem;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractExpandableAdapterItem;

import java.util.List;

public abstract class ContactsParentListAdapter extends BaseExpandableAdapter {

    protected ContactsParentListAdapter(List<ContactsParentResponseVo.DataBean.ClassListBean> datas) {
        super(datas);
    }

    @Override
    public AbstractAdapterItem<Object> getItemView(Object type) {
        // The type is the Integer returned by getItemViewType. Any other value, such as -1 for an
        // unknown object, yields no holder.
        if ((Integer) type == 0) {
            return new ClassItem();
        } else if ((Integer) type == 1) {
            return new ContactItem() {
                @Override
                public void onCallClick(ContactVo userListBean) {
                    // Forwards a row tap to the adapter-level callback.
                    ContactsParentListAdapter.this.onCallClick(userListBean);
                }
            };
        } else {
            return null;
        }
    }

    @Override
    public Object getItemViewType(Object t) {

        if (t instanceof ContactsParentResponseVo.DataBean.ClassListBean) {
            return 0;
        } else if (t instanceof ContactVo) {
            return 1;
        } else {
            return -1;
        }
    }

    public void setData(List<ContactsParentResponseVo.DataBean.ClassListBean> classes) {
        // The inherited list is cleared and refilled rather than replaced, then the whole list is
        // redrawn.
        mDataList.clear();
        mDataList.addAll(classes);
        notifyDataSetChanged();
    }

    public abstract void onCallClick(ContactVo user);

    public static class ClassItem extends AbstractExpandableAdapterItem {
        private ContactsParentResponseVo.DataBean.ClassListBean classBean;
        private TextView sectionTextView;


        @Override
        public void onBindViews(View root) {
            sectionTextView = (TextView) root.findViewById(R.id.tv_section);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //过滤无用的点击
                    if (getExpandableListItem() == null || getExpandableListItem().getChildItemList() == null)
                        return;
                    if (getExpandableListItem().isExpanded()) {
                        collapseView();
                    } else {
                        expandView();
                    }
                }
            });
        }

        @Override
        public void onSetViews() {

        }

        @Override
        public void onUpdateViews(Object model, int position) {
            super.onUpdateViews(model, position);
            onSetViews();
            // The expansion state is re-applied on every bind, because holders are reused across
            // positions.
            onExpansionToggled(getExpandableListItem().isExpanded());
            classBean = (ContactsParentResponseVo.DataBean.ClassListBean) model;
            sectionTextView.setText(classBean.getClassName());
        }

        @Override
        public int getLayoutResId() {
            return R.layout.item_contacts_section;
        }

        @Override
        public void onExpansionToggled(boolean expanded) {

        }
    }

    public static abstract class ContactItem extends AbstractAdapterItem {
        private TextView titleTextView;
        private ImageView callImageView;

        private ContactVo userListBean;

        @Override
        public void onBindViews(View root) {
            titleTextView = root.findViewById(R.id.tv_title);
            callImageView = root.findViewById(R.id.iv_call);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without a phone number do nothing on tap, which matches the call icon
                    // being hidden for them.
                    if (TextUtils.isEmpty(userListBean.getPhone())) {
                        return;
                    }
                    onCallClick(userListBean);
                }
            });
        }

        @Override
        public void onSetViews() {

        }

        @Override
        public void onUpdateViews(Object model, int position) {
            // Only ContactVo models update the row. Any other model leaves the previously bound
            // contact in place.
            if (model instanceof ContactVo) {
                userListBean = ((ContactVo) model);
                titleTextView.setText(userListBean.getUserName());
                callImageView.setVisibility(TextUtils.isEmpty(userListBean.getPhone()) ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public int getLayoutResId() {
            return R.layout.item_contact;
        }

        public abstract void onCallClick(ContactVo user);
    }
}
