/*
 * Shows a paged, pull-to-refresh list of comment templates fetched from the server, and hands the
 * text of the tapped template back to the calling screen as its result. onCreate wires the
 * XListView to this activity as its listener, then asks for the first page. Refresh empties the
 * adapter and asks again, and load-more appends the next page. Each request's offset is the
 * adapter's current item count, so emptying the adapter restarts from zero. The isReving flag is
 * set before a request and cleared on the handled outcomes, and onRefresh and onLoadMore skip
 * their work while it is set.
 */
package com.renlario.im.ui.home.remark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.home.remark.ModelVo;

import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * 点评模板
 */
@ContentView(R.layout.xlist_layout)
public class RemarkModeListActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Caches the row's TextView in the view's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder{
        public TextView modeldesc;
        public static ViewHolder getInstance(View view){
            ViewHolder holder = new ViewHolder();
            holder.modeldesc = (TextView)view.findViewById(R.id.textView);
            return holder;
        }
    }
    private XListView listView;
    MyAdapter listAdapter;
    private boolean isReving = false;
    /**
     * A page shorter than this is taken as the last one and turns load-more off.
     */
    private int pageSize = 8;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (XListView)findViewById(R.id.listView);
        // init must run before getRemarkModeInfo, because the request reads its offset from
        // listAdapter.
        init();
        getRemarkModeInfo();
        baseInit();
    }
    private void init() {
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listAdapter = new MyAdapter();
        listView.setAdapter(listAdapter);


    }
    private void getRemarkModeInfo(){
        // With no network, both spinners are stopped and the flag is cleared, so a later pull can
        // try again.
        if (!checkNetWork()) {
            stopLoad();
            isReving = false;
            return;
        }
        isReving = true;
        // The value sent in this position is the number of items already loaded, not a page index;
        // after two full pages it is 16.
        int pageNum = listAdapter.getCount();
        PaintApi api = new PaintApi();
        api.modelList(this,getUserInfoVo().getUserId(),"1",pageNum+"",pageSize+"", new PanLvApi.ClientAjaxCallback(){
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                stopLoad();
                if (ErrorCode.isError(RemarkModeListActivity.this,t)) {
                    return;
                }
                String json = ErrorCode.getObjectData(t);
                // An empty body or "0" is treated as a server error, and the list is left
                // unchanged.
                if (TextUtils.isEmpty(json) || json.equals("0")) {
                    showToast("服务器繁忙,请稍候再试!");
                    Logger.v("xdyLog.Rev", "获取点评模板信息错误");
                }else if(json.equals("[]")){
                    listView.setPullLoadEnable(false);
                }else{
                    List<ModelVo> lists = JSON.parseArray(json, ModelVo.class);
                    listAdapter.addList(lists);
                    // For example, 5 items against a pageSize of 8 turns load-more off, while
                    // exactly 8 leaves it on.
                    if(lists.size()<pageSize){
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                }
                isReving = false;
            }
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                stopLoad();
                isReving = false;
                showToast("网络堵车，请稍后再试!");
                Logger.v("xdyLog.Rev", "获取点评模板信息请求失败");
            }
        });
    }
    class MyAdapter extends ObjectBaseAdapter<ModelVo>{

        /**
         * Appends a page to the existing rows and redraws; a null page is ignored.
         */
        @Override
        public void addList(List<ModelVo> lists) {
            if (lists == null) {
                return;
            }
            getLists().addAll(lists);
            notifyDataSetChanged();
        }

        @Override
        public void addObject(ModelVo t) {
            // Adds without notifyDataSetChanged, so the caller must refresh the list itself.
            lists.add(t);
        }

        @Override
        public ModelVo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public List<ModelVo> getLists() {
            return lists;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModelVo vo = getItem(position);
            ViewHolder holder = null;
            if(convertView!=null){
                holder = (ViewHolder)convertView.getTag();
            }else{
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.xlist_item, null);
                holder = ViewHolder.getInstance(convertView);
                convertView.setTag(holder);
            }
            final String modeldesc = vo.getModelDesc();
            holder.modeldesc.setText(modeldesc);
            // The listener is rebound on every getView, so a recycled row returns its current text
            // under the "modeldesc" extra before the screen closes.
            holder.modeldesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("modeldesc",modeldesc);
                    setResult(Activity.RESULT_OK,intent);
                    titleBtnBack();
                }
            });
            return convertView;
        }
    }

    @Override
    protected void initTitle() {
        setTitleContent("点评模板");
        setBtnBack();
    }
    @Override
    protected void baseInit() {
        super.baseInit();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through titleBtnBack and is then still passed on to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            titleBtnBack();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRefresh() {
        if (!isReving) {
            // Emptying first resets the offset to 0; load-more stays off until the first page's
            // size turns it back on.
            listAdapter.removeAll();
            listView.setPullLoadEnable(false);
            getRemarkModeInfo();
        } else {
            Logger.v("xdyLog.Send", "正在接收数据中");
        }
    }
    @Override
    public void onLoadMore() {
        if (!isReving) {
            getRemarkModeInfo();
        } else {
            Logger.v("xdyLog.Send", "正在接收数据中");
        }
    }

    /**
     * Stops both indicators, because the caller does not know whether a refresh or a load-more
     * started the request.
     */
    private void stopLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }
}
