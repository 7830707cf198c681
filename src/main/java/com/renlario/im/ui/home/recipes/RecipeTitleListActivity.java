/*
 * Lists recipe history titles for a school in a paged, pull-to-refresh list. When a title is
 * tapped, it fetches that week's recipe detail and returns it to the caller. The school id comes
 * from the intent's "schoolId" extra or, if that is absent, from the logged-in user's school, and
 * both requests also send the user id. Refresh reloads from offset 0 and replaces the rows, while
 * load-more appends after the rows already shown. A successful detail fetch ends the screen with
 * RESULT_OK and the parsed list under "recipeListVo".
 */
package com.renlario.im.ui.home.recipes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.recipes.RecipeListVo;
import com.renlario.im.vo.home.recipes.RecipeTitleVo;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_xlv)
public class RecipeTitleListActivity extends BaseActivity implements XListView.IXListViewListener {
    @ViewInject(R.id.xlv)
    private XListView mXlv;

    private TitleListAdapter mAdapter;
    private Context mContext = this;
    private UserInfoVo mUserInfo;
    private String mSchoolId;

    public static final int REQUEST_RECIPE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        initData();
    }

    /**
     * The divider is set in baseInit, which onCreate calls before initData attaches the adapter.
     */
    @Override
    protected void baseInit() {
        super.baseInit();
        mXlv.setDivider(new ColorDrawable(Color.DKGRAY));
        mXlv.setDividerHeight(1);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("历史");
        setBtnBack();
    }

    private void initData() {
        mUserInfo = getUserInfoVo();
        mSchoolId = getIntent().getStringExtra("schoolId");
        // An explicit schoolId extra takes precedence, and only a null extra falls back to the
        // user's own school.
        mSchoolId = mSchoolId == null ? mUserInfo.getSchoolId() : mSchoolId;
        mXlv.setPullRefreshEnable(true);
        mXlv.setPullLoadEnable(true);
        mXlv.setXListViewListener(this);
        mAdapter = new TitleListAdapter();
        mXlv.setAdapter(mAdapter);
        mXlv.startLoadMore();
    }

    @Override
    public void onRefresh() {
        getTitleList(true);
    }

    @Override
    public void onLoadMore() {
        getTitleList(false);
    }

    private void getTitleList(final boolean isRefresh) {
        if (!checkNetWork()) {
            stopLoad();
            return;
        }
        PaintApi api = new PaintApi();
        int requestCount = 10;
        // The offset is the count of rows shown. With 30 rows, load-more requests rows from 30,
        // ten at a time.
        int start = isRefresh ? 0 : mAdapter.getCount();

        api.getRecipeList(mContext, mUserInfo.getUserId(), mSchoolId, start, requestCount, new PanLvApi
                .ClientAjaxCallback() {


            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                stopLoad();
                if (ErrorCode.isError(mContext, content))
                    return;
                // An empty data field is treated as nothing more to load, so the footer is marked
                // all loaded and the rows are left untouched.
                String data = ErrorCode.getObjectData(content);
                if (!TextUtils.isEmpty(data)) {
                    List<RecipeTitleVo> list = JSON.parseArray(data, RecipeTitleVo.class);
                    if (isRefresh) mAdapter.removeAll();
                    mAdapter.addList(list);
                    // Fewer than 10 titles is treated as the last page; for example, 4 returned
                    // titles stop further load-more.
                    if (list.size() < 10) mXlv.setFooterLoadAll();
                } else {
                    mXlv.setFooterLoadAll();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                stopLoad();
                showToast(strMsg);
            }

        });
    }

    /**
     * Looks up one week's recipe by week of year. A loading dialog is shown from the request's
     * start until success or failure dismisses it.
     */
    private void getRecipeDetail(int weekOfYear) {
        if (!checkNetWork())
            return;
        PaintApi api = new PaintApi();
        api.getRecipeDetail(mContext, mUserInfo.getUserId(), mSchoolId, weekOfYear, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("获取中,请稍候...");
                getLoadingDialog().show();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getLoadingDialog().dismiss();
                showToast(strMsg);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                getLoadingDialog().dismiss();
                if (ErrorCode.isError(mContext, content))
                    return;

                String data = ErrorCode.getObjectData(content);

                if (!TextUtils.isEmpty(data)) {
                    RecipeListVo vo = JSON.parseObject(data, RecipeListVo.class);
                    Intent intent = new Intent();
                    intent.putExtra("recipeListVo", vo);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // When data is empty, the response's description is shown, or a generic retry
                    // message if that is blank too, and the screen stays open.
                    String errorDesc = ErrorCode.getObjectDesc(content);
                    showToast(TextUtils.isEmpty(errorDesc) ? "获取失败，请稍候再试" : errorDesc);
                }
            }
        });
    }

    private void stopLoad() {
        mXlv.stopRefresh();
        mXlv.stopLoadMore();
        mXlv.setRefreshDateTime();
    }

    private class TitleListAdapter extends ObjectBaseAdapter<RecipeTitleVo> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RecipeTitleVo vo = getItem(position);
            // Row views are plain TextViews styled once on creation and reused afterwards, so only
            // the text and the click listener are reset on each bind.
            if (convertView == null) {
                TextView view = new TextView(mContext);
                convertView = view;
                view.setBackgroundColor(Color.WHITE);
                int padding = DensityUtil.dip2px(10);
                view.setPadding(0, padding, 0, padding);
                view.setTextColor(Color.BLACK);
                view.setGravity(Gravity.CENTER);
            }
            ((TextView) convertView).setText(vo.getTitle());
            // The listener is rebound every time, so a recycled row requests the week of the item
            // it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRecipeDetail(vo.getWeekofyear());
                }
            });
            return convertView;
        }
    }
}
