/*
 * Fragment listing a user's contacts as expandable class groups, each holding its contacts.
 * request records its arguments, calls searchContactsParentList and maps the reply onto loading,
 * error, empty or content states. Rows come from ContactsParentListAdapter, whose call clicks open
 * ContactsCallDialogFragment. When built with autoLoad, onInit loads the full list with an empty
 * keyword. ContactSearchResultFragment instead calls request itself with a keyword.
 */
package com.renlario.im.ui.home.contacts;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseFragment;
import com.renlario.im.vo.home.contacts.ContactVo;
import com.renlario.im.vo.home.contacts.ContactsParentResponseVo;

import java.util.ArrayList;
import java.util.List;

public class ContactsParentFragment extends BaseFragment {

    private static final String KEY_USER_ID = "KEY_USER_ID";
    private static final String KEY_AUTO_LOAD = "KEY_AUTO_LOAD";
    private String mUserId;
    private String mKeyword;
    private RecyclerView mRecyclerView;
    private ContactsParentListAdapter mListAdapter;
    private boolean mForSearching;

    public static ContactsParentFragment newInstance(String userId, boolean autoLoad) {

        Bundle args = new Bundle();
        args.putString(KEY_USER_ID, userId);
        args.putBoolean(KEY_AUTO_LOAD, autoLoad);
        ContactsParentFragment fragment = new ContactsParentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int provideContentLayout() {
        return R.layout.fragment_contacts_parent;
    }

    @Override
    protected void onInit() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The adapter starts empty, and setData fills it later. Its abstract onCallClick is routed
        // to the call dialog.
        mListAdapter = new ContactsParentListAdapter(new ArrayList<ContactsParentResponseVo.DataBean.ClassListBean>()) {
            @Override
            public void onCallClick(ContactVo user) {
                showCallDialog(user);
            }
        };

        mRecyclerView.setAdapter(mListAdapter);

        // An empty keyword fetches the unfiltered list. Passing forSearching false leaves every
        // class collapsed.
        if (getArguments().getBoolean(KEY_AUTO_LOAD)) {
            request(getArguments().getString(KEY_USER_ID), "", false);
        }
    }

    /**
     * Fields are set before the call so they hold the latest query. Each call starts a new
     * request, and every success replaces the adapter data.
     */
    public void request(final String userId, final String keyword, final boolean forSearching) {
        mUserId = userId;
        mKeyword = keyword;
        mForSearching = forSearching;
        new PaintApi().searchContactsParentList(getActivity(), userId, keyword, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // The reply is parsed before the error check, and nothing from it is used when
                // ErrorCode reports an error.
                ContactsParentResponseVo rsp = JSON.parseObject(json, ContactsParentResponseVo.class);
                if (ErrorCode.isError(getContext(), json)) {
                    showError();
                    return;
                }

                List<ContactsParentResponseVo.DataBean.ClassListBean> classes = rsp.getData().getClassList();
                // A missing or empty class list shows the empty state and leaves the previous
                // adapter data in place.
                if (classes == null || classes.isEmpty()) {
                    showEmpty();
                } else {
                    mListAdapter.setData(classes);
                    // Search results are expanded so that matching contacts are visible without
                    // tapping each class.
                    if (forSearching) {
                        mListAdapter.expandAllParents();
                    }
                    showContent();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showError();
            }
        });
    }

    private void showCallDialog(ContactVo user) {
        ContactsCallDialogFragment.newInstance(user.getUserName(), user.getPhone()).show(getChildFragmentManager(), "");
    }
}
