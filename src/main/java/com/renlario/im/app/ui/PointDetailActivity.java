/*
 * Shows a list of interaction statistics for the logged-in user over a date range taken from
 * NSDateGet. onCreate reads the uid from the application's UserInfoVo, attaches an empty MyAdapter
 * to the list and sends one request through NewBusinessApi. The callback shows a wait dialog on
 * start and cancels it on success or failure. On success the response data is URL-decoded, parsed
 * as a JSON array of InteractiveVo and appended to the adapter, whose rows are drawn through
 * ViewHolder.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.NSDateGet;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.InteractiveVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 类说明  点检详情Activity
 */
public class PointDetailActivity extends BaseActivity {

    /**
     * Tag for the request and response logs; onFailure logs under its own literal tag instead.
     */
    private String TAG = "InteractiveStatisticsActivity";
    private MyApplication application;
    private UserInfoVo userInfoVo;
    /**
     * Read once in onCreate and sent as the user id of the statistics request.
     */
    private String uid;

    @ViewInject(id = R.id.list_interactive)
    private ListView listInteractive;
    /**
     * Set on the list before the request starts, so rows appear as soon as addList notifies it.
     */
    private MyAdapter adapter;
    /**
     * Obtained in onCreate from NSDateGet.getInstance(); the request reads its start and end
     * dates.
     */
    private NSDateGet d;

    @Override
    protected void initTitle() {
        setTitleContent("交互统计");
        setBtnBack();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interactive_layout);
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        uid = userInfoVo.getUid();
        adapter = new MyAdapter();
        listInteractive.setAdapter(adapter);
        d = NSDateGet.getInstance();
        getStatisticsAction();
        baseInit();
    }

    /**
     * With no connection only a toast is shown and nothing is requested, so the list stays empty
     * until the method is called again. Each successful call appends its rows after those already
     * shown, without clearing them.
     */
    public void getStatisticsAction() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getResources().getString(R.string.toast_network));
        } else {
            NewBusinessApi busA = new NewBusinessApi();
            // Called with 30 before getStartDate and getEndDate are read for the log and for the
            // request.
            d.getDateInterval(30);
            Logger.v(TAG, "uid =" + uid);
            Logger.v(TAG, "starTime=" + d.getStartDate());
            Logger.v(TAG, "endTime=" + d.getEndDate());
            busA.getStatisticsAction(uid, d.getStartDate(), d.getEndDate(),
                    new PanLvApi.ClientAjaxCallback() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            getWaitDialog().setMessage("正在获取数据......");
                            getWaitDialog().show();
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // A null from getData only logs; the wait dialog is cancelled before
                            // the branch, so it closes either way.
                            String data = ErrorCode.getData(getBaseContext(), t);
                            ErrorCode.getDesc(t);
                            Logger.v(TAG, "t =" + t);
                            getWaitDialog().cancel();
                            if (data != null) {
                                try {
                                    // Decoding happens before the checks below, so an encoded
                                    // empty array such as %5B%5D becomes [] and is skipped.
                                    data = URLDecoder.decode(data, "utf-8");
                                    Logger.v(TAG, data);
                                    // "0", an empty string and "[]" all mean no rows: the method
                                    // returns and the adapter keeps what it already had.
                                    if (data.equals("0")
                                            || TextUtils.isEmpty(data)
                                            || data.equals("[]"))
                                        return;
                                    // Each element of the JSON array becomes one InteractiveVo,
                                    // with fastjson matching its fields by name.
                                    List<InteractiveVo> attenVos = JSON
                                            .parseArray(data,
                                                    InteractiveVo.class);
                                    adapter.addList(attenVos);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Logger.v(TAG, "data为空");
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            getWaitDialog().cancel();
                            Logger.v("发布 通知请求失败", strMsg);
                        }

                    });// end busA
        }
    }

    class MyAdapter extends ObjectBaseAdapter<InteractiveVo> {

        @Override
        public void addList(List<InteractiveVo> lists) {
            // A null list is ignored; otherwise the rows are appended and the view is redrawn once
            // for the whole batch.
            if (lists != null) {
                getLists().addAll(lists);
                notifyDataSetChanged();
            }
        }

        @Override
        public void addObject(InteractiveVo t) {
            // Adds without notifyDataSetChanged, so the list view shows the row only after a later
            // notify.
            lists.add(t);
        }

        @Override
        public InteractiveVo getItem(int position) {
            return super.getItem(position);
        }

        public List<InteractiveVo> getLists() {
            return lists;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.interactive_item, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            bindView(viewHolder, position, convertView);
            return convertView;
        }

        private void bindView(ViewHolder viewHolder, int position,
                              View convertView) {
            // Both text views are overwritten on every bind, so a recycled row shows nothing left
            // over from its former item.
            InteractiveVo interactiveVo = getItem(position);
            viewHolder.descripe.setText(interactiveVo.getDescript());
            viewHolder.count.setText(interactiveVo.getCount());
        }
    }

    static class ViewHolder {
        public TextView descripe;
        public TextView count;

        /**
         * Looks up the two text views of one interactive_item row; getView stores the result as
         * that row's tag.
         */
        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.descripe = (TextView) view
                    .findViewById(R.id.interactive_text);
            viewHolder.count = (TextView) view
                    .findViewById(R.id.interactive_count);
            return viewHolder;
        }

    }
}
