/*
 * Shows a vote from a NewNoticeVo passed in the intent extra "data". The vote id and type come
 * from the notice's JSON otherStr, the title from desc, and the choices from the JSON array in
 * contents. The choices are listed with checkboxes, and each row keeps its checked state on its
 * own VoteBehaceItemVo. On submit, the checked item ids are collected and checked against the
 * single or multiple choice rule. They are then joined with "_" and sent through
 * BusinessApi.voteResultAction. The returned code is mapped to a toast message.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.NewNoticeVo;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.VoteBehaceItemVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class VoteBehaceActivity extends BaseActivity {
    @ViewInject(id = R.id.vote_behace_details)
    private TextView tvTitle;
    @ViewInject(id = R.id.vote_listView)
    private ListView listView;
    @ViewInject(id = R.id.votesubmit)
    private Button btnSubmit;

    /**
     * Replaced by the parsed choices in onCreate; the adapter holds its own list of the same item
     * objects.
     */
    List<VoteBehaceItemVo> persons = new ArrayList<VoteBehaceItemVo>();
    /**
     * Rebuilt from the item states on every press of the submit button.
     */
    List<String> listItemID = new ArrayList<String>();
    List<Boolean> mChecked;

    MyListAdapter adapter;

    /**
     * "1" means single choice; any other value is treated as multiple choice.
     */
    private String voteType;
    private String voteId;

    /**
     * Taken from the application's logged-in user and sent with every vote.
     */
    private String uid;

    private MyApplication application;
    private UserInfoVo userInfoVo;

    Context mContext;

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("投票活动");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.votebehacedetails);

        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        uid = userInfoVo.getUid();

        mContext = getApplicationContext();

        NewNoticeVo notifiyVo = (NewNoticeVo) getIntent().getSerializableExtra("data");

        // otherStr is expected to be a JSON object carrying "voteId" and "voteType".
        JSONObject object = JSON.parseObject(notifiyVo.getOtherStr());
        String items = notifiyVo.getContents();
        String title = notifiyVo.getDesc();
        voteId = object.getString("voteId");

        // If reading the type throws, the vote falls back to single choice ("1").
        try {
            voteType = object.getString("voteType");
            Logger.v("xdyLog.Show", "投票类型" + voteType);
        } catch (Exception e) {
            e.printStackTrace();
            voteType = "1";
        }
        // a missing vote type defaults to single choice
        if (voteType == null) {
            voteType = "1";
        }
        if (voteType.equals("1")) {
            tvTitle.setText(title + "(单选)");
        } else {
            tvTitle.setText(title + "(多选)");
        }

        // Every choice is reset to unchecked, so the list always opens with nothing selected,
        // whatever the JSON holds.
        persons = JSON.parseArray(items, VoteBehaceItemVo.class);
        for (VoteBehaceItemVo v : persons) {
            v.setIsChecked(false);
        }

        adapter = new MyListAdapter();
        listView.setAdapter(adapter);
        adapter.addList(persons);

        baseInit();
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that ids from an earlier press are not sent again.
                listItemID.clear();
                // Reads the checked state from the item objects, not the row views, because
                // recycled rows do not map one-to-one to items.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i).getIsChecked()) {
                        listItemID.add(adapter.getItem(i).getItemId());
                    }
                }
                if (listItemID.size() == 0) {
                    showToast("请选择后再提交");
                } else {
                    // A single-choice vote with two or more ticks is rejected before anything is
                    // sent.
                    if (voteType.equals("1") && listItemID.size() > 1) {
                        showToast("此次投票只能选择一个哦");
                    } else {
                        // Joins the ids in list order; for example, checked ids 3 and 7 give
                        // "3_7", and a single id 5 gives "5".
                        String voteInfo = listItemID.get(0);
                        for (int i = 1; i < listItemID.size(); i++) {
                            voteInfo = voteInfo + "_" + listItemID.get(i);
                        }
                        Logger.v("xdyLog.Send", "投票uid:" + uid + "  voteId:" + voteId + "  voteInfo:" + voteInfo);
                        getChannelTypeList(voteId, voteInfo);
                    }
                }
            }
        });
    }

    private void getChannelTypeList(String voteId, String voteinfo) {
        // Three checks run in order: network, then storage mounted, then SD card available. The
        // first one that fails shows its toast and returns without sending the vote.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getResources().getString(R.string.toast_network));
            return;
        }
        if (!FileTool.isMounted()) {
            showToast(getResources().getString(R.string.toast_sdcard_mounted));
            return;
        }
        if (!FileTool.isSDCardAvailable()) {
            showToast(getResources().getString(R.string.toast_sdcard_available));
            return;
        }

        BusinessApi busA = new BusinessApi();
        busA.voteResultAction(uid, voteId, voteinfo, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getWaitDialog().setMessage("提交中......");
                getWaitDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // If ErrorCode.getData yields null, only the wait dialog is closed and no result
                // toast is shown.
                String data = ErrorCode.getData(getBaseContext(), t);
                getWaitDialog().cancel();
                if (data != null) {
                    try {
                        Logger.v("xdyLog.Rev", "投票结果" + URLDecoder.decode(data, "utf-8"));
                        // The result is URL-encoded UTF-8 text and is decoded before it is
                        // compared.
                        String result = URLDecoder.decode(data, "utf-8");
                        // Codes "1" and any unlisted value count as success. "2" means the vote
                        // was cancelled, "3" that the user does not exist, and "4" that the server
                        // is busy. An empty result or "0", "-1", "-2" or "-3" reports failure,
                        // possibly because the user has already voted.
                        if (TextUtils.isEmpty(result) || result.equals("0") || result.equals("-1") || result.equals("-2")
                                || result.equals("-3")) {
                            showToast("投票失败，可能已经投过票了！");
                        } else if (result.equals("2")) {
                            showToast("该投票活动已取消！");

                        } else if (result.equals("1")) {
                            showToast("投票成功！");

                        } else if (result.equals("3")) {
                            showToast("用户不存在！");

                        } else if (result.equals("4")) {
                            showToast("服务器网络繁忙，请稍后再试！");

                        } else {
                            showToast("投票成功！");
                        }
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // On a transport failure the dialog is closed and the message is only logged; the
                // user gets no toast.
                getWaitDialog().cancel();
                Log.v("投票失败", strMsg);
            }
        });
    }

    /**
     * Stores the choices in the inherited lists field and binds each one to a row with a checkbox
     * and a name.
     */
    class MyListAdapter extends ObjectBaseAdapter<VoteBehaceItemVo> {

        @Override
        public void addList(List<VoteBehaceItemVo> lists) {
            // A null list is ignored; otherwise items are appended, not replaced, and the list
            // view is refreshed.
            if (lists != null) {
                getLists().addAll(lists);
                notifyDataSetChanged();
            }
        }

        @Override
        public void addObject(VoteBehaceItemVo t) {
            lists.add(t);
        }

        @Override
        public VoteBehaceItemVo getItem(int position) {
            return super.getItem(position);
        }

        public List<VoteBehaceItemVo> getLists() {
            return lists;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored in their tag; new rows are inflated, and
            // their child views are looked up once and cached.
            ViewHolder viewHolder = null;
            if (null != convertView) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.vote_item_layout, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }

            Logger.v("xdyLog.Show", "------------position:" + position + "------------");
            bindView(viewHolder, position, convertView);

            return convertView;
        }

        private void bindView(final ViewHolder viewHolder, int position, View convertView) {
            final VoteBehaceItemVo vo = getItem(position);
            String nameString = vo.getItemName();
            viewHolder.name.setText(nameString);
            
            // The listener must be replaced before setChecked below. Otherwise, on a recycled row,
            // setChecked would fire the old listener and write this item's state into the item
            // that row showed before.
            viewHolder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    vo.setIsChecked(isChecked);
                }
            });
            viewHolder.selected.setChecked(vo.getIsChecked());
            // Tapping anywhere on the row flips the checkbox. The item is set directly, and the
            // checkbox listener then writes the same value again.
            viewHolder.vote_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean selectBoolean = viewHolder.selected.isChecked();
                    vo.setIsChecked(!selectBoolean);
                    viewHolder.selected.setChecked(!selectBoolean);
                }
            });
        }

    }

    /**
     * Holds the row layout, checkbox and name view found in one inflated vote_item_layout.
     */
    static class ViewHolder {
        LinearLayout vote_layout;
        CheckBox selected;
        TextView name;

        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.vote_layout = (LinearLayout) view.findViewById(R.id.vote_layout);
            viewHolder.selected = (CheckBox) view.findViewById(R.id.list_select);
            viewHolder.name = (TextView) view.findViewById(R.id.list_name);
            return viewHolder;
        }
    }
}
