/*
 * Shows a paged, pull-to-refresh list of questionnaires for one user and opens a tapped one in the
 * in-app web view. The user id travels in the fragment arguments from newInstance to every
 * request. Pull-down refresh and the retry action call requestList(false), which reloads from zero
 * and replaces the rows. Pull-up calls requestList(true), which appends after the rows already
 * shown. A page with fewer than REQUEST_PAGE_SIZE rows marks the footer as all loaded.
 */
package com.renlario.im.ui.home.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseFragment;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.vo.home.questionnaire.QuestionnaireListResponseVo;
import com.renlario.im.vo.home.questionnaire.QuestionnaireListVo;

import java.util.List;

public class QuestionnaireListFragment extends BaseFragment implements XListView.IXListViewListener {

    private static final String KEY_USER_ID = "KEY_USER_ID";

    private QuestionnaireListAdapter mListAdapter;

    private XListView mXListView;

    private static final int REQUEST_PAGE_SIZE = 10;


    /**
     * Stores the user id in the arguments bundle, where requestList reads it back under
     * KEY_USER_ID.
     */
    public static QuestionnaireListFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString(KEY_USER_ID, userId);

        QuestionnaireListFragment fragment = new QuestionnaireListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int provideContentLayout() {
        return R.layout.fragment_questionnaire_list;
    }


    @Override
    protected void onInit() {
        mXListView = (XListView) findViewById(R.id.xlv);
        mListAdapter = new QuestionnaireListAdapter() {
            @Override
            public void onItemClick(View v, int position, QuestionnaireListVo vo) {
                Intent intent = new Intent(getActivity(), TXWebView.class);
                intent.putExtra("url", vo.getQuestionDetailUrl());
                intent.putExtra("KEY_EXTRA_SHARE_URL",vo.getShareUrl());
                intent.putExtra("title", vo.getTitle());
                // The web view gets isShare as the string "1" only when a share URL is present,
                // otherwise "0".
                intent.putExtra("isShare", TextUtils.isEmpty(vo.getShareUrl()) ? "0" : "1");
                getActivity().startActivity(intent);
            }
        };

        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(true);
        mXListView.setAdapter(mListAdapter);
        mXListView.setXListViewListener(this);

        mXListView.startLoadMore();

        setRetryRunnable(new Runnable() {
            @Override
            public void run() {
                requestList(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        requestList(false);
    }


    @Override
    public void onLoadMore() {
        requestList(true);
    }


    private void requestList(final boolean isLoadMore) {
        // When the network check fails, the indicators are stopped here because no callback will
        // arrive to stop them.
        if (!checkNetWork()) {
            stopLoading();
            return;
        }
        // The start value is an item offset, not a page number. With 20 rows shown, load-more asks
        // for rows starting at 20, ten at a time.
        int startPage = isLoadMore ? mListAdapter.getCount() : 0;
        new PaintApi().getQuestionnaireList(getActivity(), getArguments().getString(KEY_USER_ID), startPage, REQUEST_PAGE_SIZE, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The loading indicators stop before the error check, so they also stop when the
                // response carries an error code.
                stopLoading();

                if (ErrorCode.isError(getContext(), content)) {
                    return;
                }
                List<QuestionnaireListVo> data = JSON.parseObject(content, QuestionnaireListResponseVo.class).getData();
                // A refresh replaces the list instead of appending, and the old rows are removed
                // only after the new page has arrived.
                if (!isLoadMore) {
                    mListAdapter.removeAll();
                }
                mListAdapter.addList(data);
                // For example, a page of 7 rows is below 10, so no further load-more is offered.
                if (data.size() < REQUEST_PAGE_SIZE) {
                    mXListView.setFooterLoadAll();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                stopLoading();
                showToast(strMsg);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }


    private void stopLoading() {
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
        mXListView.setRefreshDateTime();
    }
}
