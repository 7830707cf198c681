/*
 * Lets the user choose a circle. It fetches the user's own circles and other circles from the
 * server and shows them in two grids, then returns the circle the user taps to the calling screen.
 * onCreate binds the views first, then initData attaches one adapter to each grid and starts the
 * request. The success callback parses the response and refills both adapters. Each adapter is
 * also told which circle the caller passed in under "curCircle". A tap on any row puts that circle
 * back under the same "curCircle" key, sets RESULT_OK and finishes.
 */
package com.renlario.im.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.circle.CircleListVo;
import com.renlario.im.vo.circle.OtherCircleVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * 选择圈子
 */
@ContentView(R.layout.pub_article_list_layout)
public class SelectCircleActivity extends BaseActivity {
    private GridView my_circle_gridview;
    private GridView other_circle_gridview;
    private MyCircleAdapter myCircleAdapter;
    private OtherCircleAdapter otherCircleAdapter;
    /**
     * These lists start empty and are replaced by the parsed lists on each successful load. The
     * adapters copy the elements into their own lists through addList.
     */
    private List<OtherCircleVo> otherCirclelist = new ArrayList<>();
    private List<OtherCircleVo> myCirclelist = new ArrayList<>();
    private CircleListVo circlelist;
    private PaintApi api;
    /**
     * The circle the caller passed in under "curCircle". It is null when the intent carries no
     * such extra.
     */
    private OtherCircleVo mCurCircle;
    private TextView my_join_tv;

    /**
     * bindView must run before initData, because initData calls setAdapter on the grids that
     * bindView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        bindView();

        initData();
        addLisener();
    }


    @Override
    protected void initTitle() {
        setBtnBack();
    }

    public void bindView() {
        my_join_tv = (TextView) findViewById(R.id.my_join_tv);
        my_circle_gridview = (GridView) findViewById(R.id.my_circle_gridview);
        other_circle_gridview = (GridView) findViewById(R.id.other_circle_gridview);
    }

    /**
     * Creates the API client and both adapters before starting the request, so the callback always
     * has adapters to fill.
     */
    private void initData() {
        api = new PaintApi();
        myCircleAdapter = new MyCircleAdapter();
        my_circle_gridview.setAdapter(myCircleAdapter);

        otherCircleAdapter = new OtherCircleAdapter();
        other_circle_gridview.setAdapter(otherCircleAdapter);
        // The result intent uses this same key, so a caller can pass back the circle it last
        // received.
        mCurCircle = (OtherCircleVo) getIntent().getSerializableExtra("curCircle");
        getCircleList();
    }

    /**
     * 获取圈子列表
     */
    public void getCircleList() {
        // Sends the user's id with the fixed arguments "0" and "30". The loading dialog opens in
        // onStart and is closed in both onSuccess and onFailure.
        api.getCircleList(this, getUserInfoVo().getUserId(), "0", "30", new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("获取中,请稍候...");
                getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                }
                try {
                    // When ErrorCode.isError reports an error, the handler returns and both grids
                    // keep their previous contents.
                    if (ErrorCode.isError(SelectCircleActivity.this, t)) {
                        return;
                    }
                    String object = ErrorCode.getObjectData(t);
                    // An empty payload or the literal "[]" skips parsing, which leaves both grids
                    // unchanged.
                    if (!TextUtils.isEmpty(object) && !object.equals("[]")) {
                        circlelist = JSON.parseObject(object, CircleListVo.class);
                        myCirclelist = circlelist.getMyCircle();
                        otherCirclelist = circlelist.getOtherCircle();
                        // Once hidden here, the "joined" label is never made visible again by this
                        // class, even if a later load returns circles.
                        if (myCirclelist.size() == 0) {
                            my_join_tv.setVisibility(View.GONE);
                        }
                        // Each adapter is cleared before refilling, so repeated loads replace the
                        // rows instead of appending to them. find runs after addList so the index
                        // refers to the new contents.
                        myCircleAdapter.removeAll();
                        myCircleAdapter.addList(myCirclelist);
                        myCircleAdapter.find(mCurCircle);
                        otherCircleAdapter.removeAll();
                        otherCircleAdapter.addList(otherCirclelist);
                        otherCircleAdapter.find(mCurCircle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                if (getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                }

            }
        });
    }

    private void addLisener() {
    }

    /**
     * Caches the row's text view. It is stored as the view tag so that recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        public TextView select_content;

        public static ViewHolder getInstance(View view) {
            ViewHolder holder = new ViewHolder();
            holder.select_content = (TextView) view.findViewById(R.id.select_content);
            return holder;
        }

    }

    class OtherCircleAdapter extends ObjectBaseAdapter<OtherCircleVo> {
        /**
         * Index of the caller's current circle within this adapter's list. It stays -1 until find
         * runs and whenever no element matches.
         */
        private int mSelectedIdx = -1;

        /**
         * A null argument is ignored. Otherwise the items are appended and the grid is refreshed.
         */
        @Override
        public void addList(List<OtherCircleVo> lists) {
            if (lists == null) {
                return;
            }
            getLists().addAll(lists);
            notifyDataSetChanged();
        }

        @Override
        public void addList(List<OtherCircleVo> lists, int position) {
            if (lists == null) {
                return;
            }
            getLists().addAll(position, lists);
            notifyDataSetChanged();
        }

        /**
         * Appends without calling notifyDataSetChanged, so the grid shows the new item only after
         * a later refresh.
         */
        @Override
        public void addObject(OtherCircleVo t) {
            lists.add(t);
        }

        @Override
        public OtherCircleVo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public List<OtherCircleVo> getLists() {
            return lists;
        }

        /**
         * indexOf compares with equals, so the match depends on how OtherCircleVo defines
         * equality. It yields -1 when vo is null and no element is null, or when nothing matches.
         */
        private void find(OtherCircleVo vo) {
            mSelectedIdx = lists.indexOf(vo);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its holder as its tag. A new row is inflated and
            // given a fresh holder.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.select_circle_item, null);
                holder = ViewHolder.getInstance(convertView);
                convertView.setTag(holder);
            }
            // A failure while binding is only logged, and the view is still returned so the grid
            // gets a view for every position.
            try {
                bindView(holder, position, convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Binding reads lists.get(position) directly. The click listener captures that row's
         * circle, so each tap returns the circle shown on that row.
         */
        private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
            final OtherCircleVo vo = lists.get(position);
            viewHolder.select_content.setText(vo.getTitle());
            viewHolder.select_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("curCircle", vo);
                    // RESULT_OK with the tapped circle under "curCircle" is the only result this
                    // screen sets. Leaving by the back button sets none.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Behaves the same as OtherCircleAdapter but keeps a separate list and index for the user's
     * own circles.
     */
    class MyCircleAdapter extends ObjectBaseAdapter<OtherCircleVo> {
        private int mSelectedIdx = -1;

        @Override
        public void addList(List<OtherCircleVo> lists) {
            if (lists == null) {
                return;
            }
            getLists().addAll(lists);
            notifyDataSetChanged();
        }

        @Override
        public void addList(List<OtherCircleVo> lists, int position) {
            if (lists == null) {
                return;
            }
            getLists().addAll(position, lists);
            notifyDataSetChanged();
        }

        @Override
        public void addObject(OtherCircleVo t) {
            lists.add(t);
        }

        @Override
        public OtherCircleVo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public List<OtherCircleVo> getLists() {
            return lists;
        }

        /**
         * Marks the caller's current circle within the user's own circles, or stores -1 if it is
         * not among them.
         */
        private void find(OtherCircleVo vo) {
            mSelectedIdx = lists.indexOf(vo);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.select_circle_item, null);
                holder = ViewHolder.getInstance(convertView);
                convertView.setTag(holder);
            }
            try {
                bindView(holder, position, convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
            final OtherCircleVo vo = lists.get(position);
            viewHolder.select_content.setText(vo.getTitle());
            viewHolder.select_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The extra uses the same "curCircle" key that initData reads, which lets the
                    // chosen circle round-trip through the caller.
                    intent.putExtra("curCircle", vo);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

}
