/*
 * Shows a list of interaction statistics for the signed-in user. onCreate reads the user's uid
 * from MyApplication, attaches an empty MyAdapter to the list and then calls getStatisticsAction.
 * When the device is online, that method sends the uid with a start and end date from the
 * NSDateGet singleton through NewBusinessApi. The success callback URL-decodes the returned data,
 * parses it as a JSON array of InteractiveVo and appends the items to the adapter, whose getView
 * fills each row through a cached ViewHolder. A wait dialog is shown when the request starts and
 * is cancelled on success or failure.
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

public class InteractiveStatisticsActivity extends BaseActivity
{
    /**
     * 交互统计界面
     */
    private String TAG = "InteractiveStatisticsActivity";
    /**
     * Set once in onCreate from the application's UserInfoVo and sent as the user id with every
     * statistics request.
     */
    private String uid;

    /**
     * Filled through the ViewInject annotation from R.id.list_interactive; onCreate first uses it
     * after setContentView(R.layout.interactive_layout).
     */
    @ViewInject(id = R.id.list_interactive)
    private ListView listInteractive;
    private MyAdapter adapter;
    private MyApplication application;
    private UserInfoVo userInfoVo;
    private NSDateGet dateGet;

    @Override
    protected void initTitle()
    {
        setTitleContent("交互统计");
        setBtnBack();
    }

    @Override
    protected void baseInit()
    {
        super.baseInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interactive_layout);
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        uid = userInfoVo.getUid();
        // The adapter starts empty and is attached before the request, so rows appear once the
        // callback's addList calls notifyDataSetChanged.
        adapter = new MyAdapter();
        listInteractive.setAdapter(adapter);
        dateGet = NSDateGet.getInstance();
        getStatisticsAction();
        baseInit();
    }

    public void getStatisticsAction()
    {
        // When offline, only a toast is shown: no request is sent, no wait dialog opens and the
        // list stays empty.
        if (!NetworkUtils.isConnected(this))
        {
            showToast(getResources().getString(R.string.toast_network));
        }
        else
        {
            NewBusinessApi busA = new NewBusinessApi();
            // getDateInterval(30) runs before getStartDate and getEndDate are read, so those calls
            // return the bounds it computed, which are then logged and sent with the uid.
            dateGet.getDateInterval(30);
            Logger.v(TAG, "uid =" + uid);
            Logger.v(TAG, "starTime="+dateGet.getStartDate());
            Logger.v(TAG,"endTime="+dateGet.getEndDate());
            busA.getStatisticsAction(uid, dateGet.getStartDate(), dateGet.getEndDate(),
                    new PanLvApi.ClientAjaxCallback()
                    {
                        @Override
                        public void onStart()
                        {
                            super.onStart();
                            // The wait dialog opens when the request starts; onSuccess and
                            // onFailure both cancel it.
                            getWaitDialog().setMessage("正在获取数据......");
                            getWaitDialog().show();
                        }

                        @Override
                        public void onSuccess(String t)
                        {
                            super.onSuccess(t);
                            // ErrorCode.getData pulls the payload out of the raw reply t; a null
                            // result skips parsing and only logs.
                            String data = ErrorCode.getData(getBaseContext(), t);
                            ErrorCode.getDesc(t);
                            Logger.v(TAG, "t =" + t);
                            getWaitDialog().cancel();
                            if (data != null)
                            {
                                try
                                {
                                    // The payload arrives URL-encoded in UTF-8; for example
                                    // "%5B%5D" decodes to "[]", which the check below then skips.
                                    data = URLDecoder.decode(data, "utf-8");
                                    Logger.v(TAG, data);
                                    // Three payloads mean no rows: "0", an empty string and "[]";
                                    // anything else is parsed as a JSON array of InteractiveVo.
                                    if (!data.equals("0") && !TextUtils.isEmpty(data)
                                            && !data.equals("[]"))
                                    {
                                        List<InteractiveVo> attenVos = JSON.parseArray(data,
                                                InteractiveVo.class);
                                        // addList appends rather than replaces, so calling
                                        // getStatisticsAction again adds the rows a second time.
                                        adapter.addList(attenVos);
                                    }
                                }
                                catch (UnsupportedEncodingException e)
                                {
                                    // UTF-8 is a charset every Java runtime must support, so this
                                    // branch is not expected to run; if it did, only the stack
                                    // trace is printed and the list is left unchanged.
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                Logger.v(TAG, "data为空");
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg)
                        {
                            super.onFailure(t, strMsg);
                            getWaitDialog().cancel();
                            // On failure the dialog is closed and only strMsg is logged; the list
                            // keeps whatever rows it already had.
                            Logger.v("发布 通知请求失败", strMsg);
                        }
                    });

        }

    }

    /**
     * Row adapter over the lists collection inherited from ObjectBaseAdapter; in this screen rows
     * come only from addList in the request callback.
     */
    class MyAdapter extends ObjectBaseAdapter<InteractiveVo>
    {
        @Override
        public void addList(List<InteractiveVo> lists)
        {
            // A null list from the parser is ignored; otherwise the rows are appended and the
            // ListView is told to redraw.
            if (lists != null)
            {
                getLists().addAll(lists);
                notifyDataSetChanged();
            }
        }

        @Override
        public void addObject(InteractiveVo t)
        {
            // Unlike addList, this does not call notifyDataSetChanged, so the caller must do that
            // for the new row to show.
            lists.add(t);
        }

        @Override
        public InteractiveVo getItem(int position)
        {
            return super.getItem(position);
        }

        public List<InteractiveVo> getLists()
        {
            return lists;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            // A recycled row already carries its ViewHolder in its tag; only a new row is inflated
            // from R.layout.interactive_item and gets a holder stored with setTag.
            if (convertView != null)
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            else
            {
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.interactive_item, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            bindView(viewHolder, position, convertView);
            return convertView;
        }

        /**
         * 填充数据
         * 
         * @param viewHolder
         * @param position
         * @param convertView
         */
        private void bindView(ViewHolder viewHolder, int position, View convertView)
        {
            // Each row shows the item's description and count in the two TextViews the holder
            // found.
            InteractiveVo interactiveVo = getItem(position);
            viewHolder.descripe.setText(interactiveVo.getDescript());
            viewHolder.count.setText(interactiveVo.getCount());
        }

    }

    /**
     * Caches the two TextViews so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder
    {
        public TextView descripe;
        public TextView count;

        public static ViewHolder getInstance(View view)
        {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.descripe = (TextView) view.findViewById(R.id.interactive_text);
            viewHolder.count = (TextView) view.findViewById(R.id.interactive_count);
            return viewHolder;
        }
    }
}
