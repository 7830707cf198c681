/*
 * Builds the header view shown above a contact list: it inflates a layout, shows the teacher and
 * class rows depending on a type string, and sends taps on its five rows through one onClick that
 * dispatches by view id to search, new-friend, group-chat, teacher-contact or class-list screens.
 * Search stays blocked until the owner calls setUpdate(true). The search dialog is built on first
 * use and reused after that. onNewFriendStub reads a count from the activity's database to show or
 * hide the new-friend badge.
 */
package com.torvalio.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlario.im.R;
import com.renlario.im.adapter.CustomerVoAdapter;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.ClassListActivity;
import com.renlario.im.app.ui.NewFriendActivity;
import com.renlario.im.app.ui.TeacherContactsActivity;
import com.renlario.im.app.ui.group.GroupActivity;
import com.renlario.im.command.PromptUtil;

/**
 * 联系人list的头部
 */
public class FriendListHead implements View.OnClickListener {
    /**
     * Inflated header; callers attach it to their list through getView.
     */
    private View root;
    private BaseActivity activity;
    private ImageView readTip;
    private ImageView imgvw_new_friend_stub;
    /**
     * Null until the first allowed search, then kept and shown again on later searches.
     */
    private SearchDialog dialog;
    /**
     * Starts false, so searchFriends only shows a "please wait" toast until the owner sets it
     * true.
     */
    private boolean isUpdate;

    public FriendListHead(BaseActivity activity, String type) {
        this.activity = activity;
        // Inflated with a null parent; the list that adds the header supplies the layout params.
        root = LayoutInflater.from(activity).inflate(R.layout.friend_list_head, null);
        LinearLayout teachercontacts = (LinearLayout) root.findViewById(R.id.teachercontacts);
        LinearLayout classcontacts = (LinearLayout) root.findViewById(R.id.classcontacts);


        // Example: "1" makes both the teacher and class rows visible, "3" or "11" makes only the
        // teacher row visible, and null, empty or any other value leaves both as the layout
        // declares them.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("1")) {
                teachercontacts.setVisibility(View.VISIBLE);
                classcontacts.setVisibility(View.VISIBLE);

            } else if (type.equals("3") || type.equals("11")) {
                teachercontacts.setVisibility(View.VISIBLE);
            }
        }
        LinearLayout lnrlyt_search = (LinearLayout) root.findViewById(R.id.lnrlyt_search);
        LinearLayout lnrlyt_new_friend = (LinearLayout) root.findViewById(R.id.lnrlyt_new_friend);
        imgvw_new_friend_stub = (ImageView) lnrlyt_new_friend.findViewById(R.id.imgvw_new_friend_stub);
        LinearLayout lnrlyt_group_talk = (LinearLayout) root.findViewById(R.id.lnrlyt_group_talk);
        readTip = (ImageView) root.findViewById(R.id.readtip_image);

        // All five rows share this listener, so onClick must tell them apart by view id.
        teachercontacts.setOnClickListener(this);
        classcontacts.setOnClickListener(this);
        lnrlyt_search.setOnClickListener(this);
        lnrlyt_new_friend.setOnClickListener(this);
        lnrlyt_group_talk.setOnClickListener(this);
    }

    public ImageView getTipImageView() {
        return readTip;
    }

    /**
     * Works on any ImageView passed in, typically the one from getTipImageView: true shows it,
     * false removes it from layout with GONE.
     */
    public void PromptUpdate(ImageView img, boolean isSys) {
        if (isSys) {

            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.GONE);
        }
    }

    public View getView() {
        return root;
    }

    public void setUpdate(boolean update) {
        this.isUpdate = update;
    }

    public void searchFriends() {

        if (!isUpdate) {
            activity.showToast("正在更新联系人,请稍候！");
        } else {
            if (dialog == null) {
                // The dialog is built against activity.getParent(), the activity embedding this
                // one, not against activity itself.
                dialog = new SearchDialog.Builder(activity.getParent()).setAdapter(new CustomerVoAdapter(activity)).create();
            }
            dialog.show();
        }
    }

    private void newFriends() {
        NewFriendActivity.go(activity);
    }

    private void groupTalk() {
        // root was inflated from activity, so its context is that activity.
        Intent in = new Intent(root.getContext(), GroupActivity.class); //群组
        root.getContext().startActivity(in);
    }

    @Override
    public void onClick(View v) {
        // A click on any view whose id is not listed here does nothing.
        switch (v.getId()) {
            case R.id.lnrlyt_search:
                searchFriends();
                break;
            case R.id.teachercontacts:
                Intent intent = new Intent(activity, TeacherContactsActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.classcontacts:
                Intent intent2 = new Intent(activity, ClassListActivity.class);
                // ClassListActivity receives the extra "data" with the value 4.
                intent2.putExtra("data", 4);
                activity.startActivity(intent2);
                break;
            case R.id.lnrlyt_new_friend:
                newFriends();
                break;
            case R.id.lnrlyt_group_talk:
                groupTalk();
                break;
        }
    }

    public void onNewFriendStub() {
        // The badge is visible only when the count returned for the activity's database is
        // positive.
        int num = PromptUtil.NewFriendStub(activity.getFinalDb(), 0);
        if (num > 0) {
            imgvw_new_friend_stub.setVisibility(View.VISIBLE);
        } else {
            imgvw_new_friend_stub.setVisibility(View.GONE);
        }
    }

}
