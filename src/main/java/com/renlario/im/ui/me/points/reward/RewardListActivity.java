/*
 * Lists the user's reward points page by page in an XListView, with a header showing the total
 * points and the chosen period. onCreate runs baseInit, which builds the header, the list
 * listeners and both date pickers. It then runs initData, which sets the starting filters and
 * adapter and starts the first load, and then addListener. Three filters feed getRewardList: the
 * drop-down menu sets mRewardType, the year picker sets dates[0], and the year-month picker sets
 * dates[1]. Each change reloads the list from offset 0. Each server reply updates the total, the
 * date label and the rows, and tapping a row fetches its detail and opens RewardDetailActivity.
 */
package com.renlario.im.ui.me.points.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.FormatUtil;
import com.torvalio.widget.DropDownMenu;
import com.torvalio.widget.XListView;
import com.torvalio.widget.pickerview.TimePickerView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.points.reward.RewardDetailVo;
import com.renlario.im.vo.me.points.reward.RewardListVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 总积分和打赏列表。
 */
@ContentView(R.layout.activity_xlv)
public class RewardListActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Holds every loaded row in server order; its count doubles as the offset for the next page.
     */
    private RewardListAdapter mAdapter;
    private TextView mTvDate;
    private TextView mTvTotalPoints;
    /**
     * Created in initDropDownMenu from initTitle, and it must exist before addListener registers
     * its item listener.
     */
    private DropDownMenu mMenu;
    @ViewInject(R.id.title_relayout)
    private View mTitleBar;

    @ViewInject(R.id.xlv)
    private XListView mXlv;
    private View mHeaderView;

    private Context mContext = this;
    private TimePickerView mTpvYm;
    private TimePickerView mTpvY;
    private UserInfoVo mUserInfo;
    /**
     * Type filter sent to the server: "" for all, "0" for DIY, "1" for 精彩瞬间, set from the menu
     * position.
     */
    private String mRewardType;
    /**
     * Period filter with two slots: index 0 is a chosen year and index 1 a chosen year-month; each
     * picker fills one slot and clears the other, and both stay null until the first pick.
     */
    private Date[] dates;
    /**
     * Page size sent with every request, and also the threshold for deciding the last page has
     * arrived.
     */
    private int mPageCount;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseInit();

        initData();

        addListener();
    }

    @Override
    protected void baseInit() {
        super.baseInit();

        // The header is inflated without a parent, so its row height of 140dp is set here as list
        // layout params before it is added as a list header.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_total_points, null);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(140)));
        mTvDate = (TextView) mHeaderView.findViewById(R.id.tv_selected_date);
        mTvDate.setVisibility(View.VISIBLE);
        mTvTotalPoints = (TextView) mHeaderView.findViewById(R.id.points_total);
        mXlv.addHeaderView(mHeaderView);
        mXlv.setPullRefreshEnable(true);
        mXlv.setPullLoadEnable(true);
        mXlv.setXListViewListener(this);

        initTimePickerView();
    }

    private void initTimePickerView() {

        // Both pickers allow the five years before the current one up to the current year, so if
        // the current year is Y the range is Y-5 to Y.
        Calendar cld = Calendar.getInstance();
        mTpvYm = new TimePickerView(mContext, TimePickerView.Type.YEAR_MONTH);
        mTpvYm.setRange(cld.get(Calendar.YEAR) - 5, cld.get(Calendar.YEAR));
        //设置时间
        mTpvYm.setTime(new Date());
        //设置是否循环
        mTpvYm.setCyclic(false);
        //设置是否可以点击外部取消
        mTpvYm.setCancelable(true);
        //设置标题
        mTpvYm.setTitle("选择日期");
        //设置选择回调
        mTpvYm.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // A year-month pick drops any year filter so the request carries only the month
                // date, then reloads from the first page.
                dates[0] = null;
                dates[1] = date;
                getRewardList(true);
            }
        });

        mTpvY = new TimePickerView(mContext, TimePickerView.Type.YEAR);
        mTpvY.setRange(cld.get(Calendar.YEAR) - 5, cld.get(Calendar.YEAR));
        //设置时间
        mTpvY.setTime(new Date());
        //设置是否循环
        mTpvY.setCyclic(false);
        //设置是否可以点击外部取消
        mTpvY.setCancelable(true);
        //设置标题
        mTpvY.setTitle("选择年份");
        //设置选择回调
        mTpvY.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // A year pick drops any year-month filter, the reverse of the month picker, then
                // reloads from the first page.
                dates[0] = date;
                dates[1] = null;
                getRewardList(true);
            }
        });
    }

    private void initData() {

        mUserInfo = getUserInfoVo();
        dates = new Date[2];
        mRewardType = "";
        // Ten rows per request, so the second page starts at offset 10.
        mPageCount = 10;

        // The label shows the current year until the first reply replaces it with the server's
        // dateStr.
        mTvDate.setText(FormatUtil.transform(new Date(), "yyyy年"));

        mAdapter = new RewardListAdapter();
        mXlv.setAdapter(mAdapter);
        mXlv.startLoadMore();
    }

    private void addListener() {
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TXWebView.class);
                // The analysis page URL comes from the "analUrl" extra given to this activity, not
                // from the reward data.
                intent.putExtra("url", getIntent().getStringExtra("analUrl"));
                intent.putExtra("title", "统计分析");
                startActivity(intent);
            }
        });
        mTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTpvY.show();
            }
        });
        mMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu entry's text becomes the title, and the list scrolls to the top before
                // reloading from offset 0 with the new type.
                setTitleContent(mMenu.getTxt(position));
                mXlv.setSelection(0);

                switch (position) {
                    // Position 1 is DIY and position 2 is 精彩瞬间, matching the order of entries
                    // added in initDropDownMenu; anything else clears the filter.
                    case 1:
                        mRewardType = "0";
                        break;
                    case 2:
                        mRewardType = "1";
                        break;
                    default:
                        mRewardType = "";
                        break;
                }
                onRefresh();
            }
        });
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent("全部");
        setTitleRightBackground(R.drawable.ic_calendar);

        initDropDownMenu();
    }

    private void initDropDownMenu() {
        List<String> list = new ArrayList<>();
        list.add("全部");
        list.add("DIY");
        list.add("精彩瞬间");

        mMenu = new DropDownMenu(mContext, list, getBtnTitleSelect());
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        // The calendar button on the right opens the year-month picker, while tapping the header
        // date label opens the year picker.
        mTpvYm.show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever picker is open, checking the year picker first, and leaves
        // the screen only when neither is showing.
        if (mTpvY.isShowing()) {
            mTpvY.dismiss();
        } else if (mTpvYm.isShowing()) {
            mTpvYm.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void titleOnClick() {
        super.titleOnClick();

        // Both the title and its select button open the same menu, anchored below the injected
        // title bar.
        mMenu.showAsDropDown(mTitleBar);
    }

    @Override
    protected void titleBtnSelect() {
        super.titleBtnSelect();
        mMenu.showAsDropDown(mTitleBar);
    }

    @Override
    public void onRefresh() {
        getRewardList(true);
    }

    @Override
    public void onLoadMore() {
        getRewardList(false);
    }

    private int mCount = 0;

    private void getList(boolean isRefresh) {

        List<RewardListVo> list = new ArrayList<>();
        for (int i = 0; i < mCount + 2; i++) {
            RewardListVo vo = new RewardListVo();
            vo.setId(i);
            vo.setDateTime("M月d日 HH:mm");
            vo.setMonth("" + (mCount >=2 ? mCount : 1));
            vo.setPoint(i);
            vo.setTitle("打赏id为" + i);
            vo.setTotal(100);
            vo.setType(new Random().nextInt(2));
            list.add(vo);
        }
        Log.d("xdyLog.xRev", list.size() + "条数据" + list.toString());
        mXlv.stopRefresh();
        mXlv.stopLoadMore();
        mXlv.setRefreshDateTime();

        if ((isRefresh) && (!list.isEmpty())) {
            mAdapter.removeAll();
        }
        mAdapter.addList(list);

        if (isRefresh) {
            mCount = 0;
        } else {
            mCount++;
        }
    }

    private void getRewardList(final boolean isRefresh) {

        // Without network the pull spinners are stopped so the list does not stay stuck in a
        // loading state.
        if (!checkNetWork()) {
            stopLoad();
            return;
        }

        // The offset is 0 on refresh and the current row count on load more, so with 20 rows
        // loaded the next request asks for rows from 20 with page size 10.
        new PaintApi().getRewardList(mContext, mUserInfo.getUserId(),
                mRewardType, dates[0], dates[1], isRefresh ? 0 : mAdapter.getCount(), mPageCount,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                        stopLoad();
                        showToast(errorMessage);
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // Spinners stop before the error check, so they end even when the reply is
                        // rejected.
                        stopLoad();

                        if (ErrorCode.isError(mContext, t)) {
                            return;
                        }

                        handleData(t);
                    }

                    private void handleData(String t) {
                        String data = ErrorCode.getObjectData(t);
                        if (!TextUtils.isEmpty(data)) {

                            mTvTotalPoints.setText(ErrorCode.getObject(data, "totalPoint"));

                            String dateStr = ErrorCode.getObject(data, "dateStr");
                            //判断日期格式，设置日期查询的文本。
                            if (FormatUtil.isFormatRight(dateStr, "yyyy-MM")) {
                                dateStr = FormatUtil.transform(dateStr, "yyyy-MM","yyyy年M月");
                            } else if (FormatUtil.isFormatRight(dateStr, "yyyy")) {
                                dateStr = FormatUtil.transform(dateStr, "yyyy", "yyyy年");
                            }
                            mTvDate.setText(dateStr);

                            List<RewardListVo> list = JSON.parseArray(ErrorCode.getObject(data,
                                    "result"), RewardListVo.class);
                            Log.d("xdyLog.xRev", "收到的打赏列表：" + list.toString());
                            // On refresh the old rows are cleared only after a non-empty data
                            // block arrives, so a failed refresh keeps the previous list.
                            if (isRefresh) {
                                mAdapter.removeAll();
                            }
                            mAdapter.addList(list);
                            // A short page marks the end, so 7 rows with page size 10 switch the
                            // footer to the all-loaded state.
                            if (list.size() < mPageCount) {
                                mXlv.setFooterLoadAll();
                            }

                        } else {
                            // An empty data block is also treated as no more rows.
                            mXlv.setFooterLoadAll();
                        }
                    }
                }
        );
    }

    private void stopLoad() {
        mXlv.stopRefresh();
        mXlv.stopLoadMore();
        mXlv.setRefreshDateTime();
    }

    private void getRewardDetail(int id) {
        // Unlike the list request, a missing network here returns silently with no toast.
        if (!checkNetWork()) {
            return;
        }

        new PaintApi().getRewardDetail(mContext, mUserInfo.getUserId(), id + "",
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The shared loading dialog blocks while the detail is fetched and is
                        // dismissed in both the failure and success paths.
                        getLoadingDialog().setMessage("获取中，请稍候...");
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                        if (getLoadingDialog().isShowing()) {
                            getLoadingDialog().dismiss();
                        }
                        showToast(errorMessage);
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        if (getLoadingDialog().isShowing()) {
                            getLoadingDialog().dismiss();
                        }
                        if (ErrorCode.isError(mContext, t)) {
                            return;
                        }

                        String data = ErrorCode.getObjectData(t);
                        if (!TextUtils.isEmpty(data)) {
                            // The parsed object goes under the same "rewardDetailVo" key that
                            // RewardDetailActivity reads back.
                            RewardDetailVo vo = JSON.parseObject(data, RewardDetailVo.class);
                            Intent intent = new Intent(mContext, RewardDetailActivity.class);
                            intent.putExtra("rewardDetailVo", vo);
                            startActivity(intent);
                        } else {
                            // With no data, the reply's own description is shown, falling back to
                            // a fixed retry message when that is empty.
                            String s = ErrorCode.getObjectDesc(t);
                            if (TextUtils.isEmpty(s)) {
                                s = "获取失败，请稍后重试";
                            }
                            showToast(s);
                        }

                    }
                }
        );
    }

    /**
     * Rows are grouped visually by month, comparing each row's getMonth with its neighbours, so
     * rows must arrive already ordered by month.
     */
    private class RewardListAdapter extends ObjectBaseAdapter<RewardListVo> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
                    R.layout.item_reward_list, position);
            final RewardListVo curVo = getItem(position);

            View convertView1 = holder.getConvertView();
            TextView tvColumn = (TextView) holder.getView(R.id.tv_month);
            TextView tvSum = (TextView) holder.getView(R.id.tv_month_points);
            ImageView ivType = (ImageView) holder.getView(R.id.iv_reward_type);
            TextView tvPoints = (TextView) holder.getView(R.id.tv_reward_points);
            TextView tvTitle = (TextView) holder.getView(R.id.tv_reward_title);
            TextView tvDate = (TextView) holder.getView(R.id.tv_reward_date);
            View rlContent = holder.getView(R.id.rl_reward_content);
            View rlHeader = holder.getView(R.id.rl_header);
            View dividerHeader = holder.getView(R.id.header_dl);
            View dividerBottom = holder.getView(R.id.dl_bottom);

            //头部以及上下分割线的设置。
            if (position == 0) {
                rlHeader.setVisibility(View.VISIBLE);
                dividerHeader.setVisibility(View.GONE);
            } else {
                RewardListVo vo = getItem(position - 1);
                if (vo.getMonth().equals(curVo.getMonth())) {
                    rlHeader.setVisibility(View.GONE);
                } else {
                    rlHeader.setVisibility(View.VISIBLE);
                    dividerHeader.setVisibility(View.VISIBLE);
                }
            }
            // The bottom divider shows only when the next row has the same month. For months 5, 5,
            // 4, row 0 has a divider, row 1 has none because the month changes, and row 2 has none
            // because it is last.
            if (position == getCount() - 1) {
                dividerBottom.setVisibility(View.INVISIBLE);
            } else {
                RewardListVo vo = getItem(position + 1);
                if (vo.getMonth().equals(curVo.getMonth())) {
                    dividerBottom.setVisibility(View.VISIBLE);
                } else {
                    dividerBottom.setVisibility(View.INVISIBLE);
                }
            }

            //设置各个项对应的属性。
            String month = curVo.getMonth();
            // The month text gets 月 appended when missing, so "5" shows as "5月" and "5月" is left
            // as is.
            if (!month.contains("月")) {
                month = month + "月";
            }
            tvColumn.setText(month);
            tvSum.setText("" + curVo.getTotal());

            int imgId = R.drawable.home_gengduo;
            // Type 0 uses the DIY icon and type 1 the 60s icon; any other type keeps the "more"
            // icon, the same mapping as the detail screen.
            switch (curVo.getType()) {
                case 0:
                    imgId = R.drawable.home_diy;
                    break;
                case 1:
                    imgId = R.drawable.home_60s;
                    break;
            }
            ivType.setImageResource(imgId);
            tvPoints.setText("+" + curVo.getPoint());
            tvTitle.setText(curVo.getTitle());
            tvDate.setText(curVo.getDateTime());

            //设置点击事件
            rlContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRewardDetail(curVo.getId());
                }
            });

            return convertView1;
        }
    }
}
