/*
 * Shows a pull-to-refresh list of past live sessions and opens one for on-demand playback when its
 * row is tapped. Pages of 10 are fetched with PaintApi.getVodList, using the number of rows
 * already in the adapter as the start offset, so refresh must empty the adapter before fetching to
 * restart at 0. isReving keeps refresh and load-more from sending overlapping requests. Every
 * outcome (no network, success, failure) resets it and stops the list's loading indicators.
 */
package com.renlario.im.ui.teach.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.XListView;
import com.torvalio.widget.grid.DynamicHeightImageView;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.live.LivingListVo;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.live_list_view)
public class ReviewListActivity extends BaseActivity implements XListView.IXListViewListener {
    @ViewInject(R.id.living_listview)
    private XListView living_listview;
    private MyAdapter adapter;
    private PaintApi api;
    private MyApplication application;
    private UserInfoVo userInfoVo;
    private String compInfoId;
    /**
     * True while a getVodList request is outstanding. It is set only in getReviewList and cleared
     * on each of its exit paths.
     */
    private boolean isReving = false;
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(ReviewListActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.baseInit();
        initData();
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("往期精彩回顾");
    }

    private void initData() {
        api = new PaintApi();
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        // Competition id from the caller, sent unchanged with every page request; it is null if
        // the extra is absent.
        compInfoId = getIntent().getStringExtra("compInfoId");
        living_listview.setXListViewListener(this);
        living_listview.setPullLoadEnable(true);
        living_listview.setPullRefreshEnable(true);
        adapter = new MyAdapter();
        living_listview.setAdapter(adapter);
        // getReviewList is not called directly here; the first load is started through the list
        // itself.
        living_listview.startLoadMore();
    }

    @Override
    public void onRefresh() {
        if (!isReving) {
            // Clearing first resets the adapter count, so the next request starts at offset 0.
            // Re-enabling load-more undoes any earlier end-of-data state.
            adapter.removeAll();
            living_listview.setPullLoadEnable(true);
            getReviewList();
        }
    }

    @Override
    public void onLoadMore() {
        if (!isReving) {
            getReviewList();
        }
    }

    private void stopLoad() {
        living_listview.setRefreshDateTime();
        living_listview.stopLoadMore();
        living_listview.stopRefresh();
    }


    public void getReviewList() {
        // Without network, the flag and indicators are reset at once so the list does not stay
        // stuck loading.
        if (!checkNetWork()) {
            stopLoad();
            isReving = false;
            return;
        }
        isReving = true;
        // With 20 rows shown, the request asks for start 20 and count 10.
        int start = adapter.getCount();
        api.getVodList(this, userInfoVo.getUserId(), compInfoId, start + "", 10 + "", new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // These resets happen before the error check, so an error response still ends the
                // loading state.
                stopLoad();
                isReving = false;
                if (ErrorCode.isError(ReviewListActivity.this, t))
                    return;
                String jsonStr = ErrorCode.getObjectData(t);
                // An empty body or an empty JSON array means there are no more pages, so
                // pull-to-load is switched off.
                if (TextUtils.isEmpty(jsonStr) || jsonStr.equals("[]")) {
                    living_listview.setPullLoadEnable(false);
                    return;
                }
                List<LivingListVo> livingListVoList = JSON.parseArray(jsonStr, LivingListVo.class);
                // A short page also marks the end: if 7 rows arrive, they are appended and
                // load-more is disabled, so no request is made for a page that would be empty.
                if (livingListVoList.size()<10) {
                    living_listview.setPullLoadEnable(false);
                }
                adapter.addList(livingListVoList);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                stopLoad();
                isReving = false;
            }
        });
    }

    /**
     * Holds the two child views looked up once per inflated row; it is stored as the row's tag for
     * reuse.
     */
    static class ViewHolder {

        private DynamicHeightImageView img_review_content;
        private LinearLayout review_list_layout;

        public static ViewHolder getInstance(View convertView) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.img_review_content = (DynamicHeightImageView) convertView.findViewById(R.id.img_review_content);
            viewHolder.review_list_layout = (LinearLayout)convertView.findViewById(R.id.review_list_layout);
            return viewHolder;
        }

    }

    class MyAdapter extends ObjectBaseAdapter<LivingListVo> {

        @Override
        public void addList(List<LivingListVo> livingListVoList) {
            // A null list is ignored. Otherwise the rows are appended and the list view is
            // notified in one step.
            if (livingListVoList == null)
                return;
            getLists().addAll(livingListVoList);
            notifyDataSetChanged();
        }

        @Override
        public List<LivingListVo> getLists() {
            return lists;
        }

        @Override
        public void addObject(LivingListVo livingListVo) {
            // Unlike addList, this does not call notifyDataSetChanged, so the caller must refresh
            // the view.
            lists.add(livingListVo);
        }

        @Override
        public LivingListVo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.review_list_item, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            // A failure while binding one row only prints its stack trace; the row is still
            // returned so the list keeps drawing.
            try {
                bindView(viewHolder, position, convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private void bindView(final ViewHolder viewHolder, int position, View convertView) {
            final LivingListVo livingListVo = getItem(position);
            viewHolder.img_review_content.setHeightRatio(0.5);
            XUtilsBitmapFactory.display(viewHolder.img_review_content, livingListVo.getPicUrl(), R.drawable.review_bg, options);

            // The listener is replaced on every bind, so a recycled row always opens the item now
            // at its position. An item without an attendee join URL shows a toast instead of
            // starting playback.
            viewHolder.review_list_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 播放操作
                    if (TextUtils.isEmpty(livingListVo.getAttendeeJoinUrl())) {
                        showToast("点播数据异常");
                        return;
                    }
                    // The join URL is the only data passed to the playback screen, under the
                    // play_param key.
                    Intent intent = new Intent(ReviewListActivity.this, FindOnDemandActivity.class);
                    intent.putExtra("play_param",livingListVo.getAttendeeJoinUrl());
                    startActivity(intent);
                }
            });

        }

    }
}
