/*
 * Shows the current user's past classes as a grid and lets the user open a class's growth record
 * or contact list. onCreate reads the uid from the application's user info, builds the adapter in
 * baseInit, and then calls getClassInfo. That method asks the server for the list and URL-decodes
 * the reply. It parses the reply with fastjson into ClassVo objects and appends them to the
 * adapter. Tapping a cell's image opens a three-button dialog that starts the chosen screen.
 * Network or server failures show a toast and close the activity.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/*
 * 历史班级列表获取
 */
public class MyHisClassListActivity extends BaseActivity implements XListView.IXListViewListener{

    MyAdapter gridAdapter;
    GridView gridView;
    private String uid;

    private MyApplication application;
    private UserInfoVo userInfoVo;
    /**
     * Replaced by the parse result in onSuccess; the adapter copies its elements into its own list
     * with addAll rather than holding this reference.
     */
    private  List<ClassVo> classVoList = new ArrayList<ClassVo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.class_gridview_layout);
        gridView = (GridView) findViewById(R.id.gridView);
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        // Read once here; getClassInfo sends this uid with the request.
        uid = userInfoVo.getUid();
        // Must run before getClassInfo, because onSuccess appends to gridAdapter, which baseInit
        // creates.
        baseInit();
        getClassInfo();
    }

    //历史班级信息获取
    private void getClassInfo(){
        // Either failed check dismisses the wait dialog and finishes the activity before any
        // request is sent.
        if (!checkNetWork()){
            getWaitDialog().dismiss();
            this.finish();
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            this.showToast(this.getResources().getString(
                    R.string.toast_network));
            getWaitDialog().dismiss();
            this.finish();
            return;
        }
        BusinessApi busA = new BusinessApi();
        // The null second argument and the "2" third argument are passed to the API as they stand.
        busA.classListAction(uid, null, "2", new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getWaitDialog().setMessage("正在获取班级信息......");
                getWaitDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getWaitDialog().dismiss();
                // ErrorCode.getData extracts the payload from the raw reply; an empty payload is
                // treated as a busy server and closes the screen.
                String data = ErrorCode.getData(getBaseContext(), t);
                if (TextUtils.isEmpty(data)){
                    Logger.v("xdyLog.Rev","data为空");
                    showToast("服务器繁忙,请稍候再试!");
                    finish();
                }else {
                    //接收成功
                    String revString = null;
                    try {
                        // If decoding throws, revString stays null and the reply falls through to
                        // the error branch further down, which also finishes the activity.
                        revString = URLDecoder.decode(data,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Logger.v("xdyLog.Rev", "获取班级信息"+revString);
                    if (!TextUtils.isEmpty(revString)) {
                        // The literal reply "0" marks a failed fetch and closes the screen. "[]"
                        // means no classes; it only shows a toast and leaves the empty grid open.
                        if (revString.equals("0")){
                            //接收失败
                            showToast("获取班级出错,请稍候再试");
                            finish();
                        }else {
                            if (revString.equals("[]")){
                                showToast("无班级信息");
                            }else {
                                // parseArray can yield null or an empty list; both cases get the
                                // same "no class info" toast as "[]".
                                classVoList = JSON.parseArray(revString, ClassVo.class);
                                if (classVoList != null && classVoList.size() > 0){
                                    gridAdapter.addList(classVoList);
                                }else {
                                    showToast("无班级信息");
                                }
                            }
                        }
                    }else {
                        showToast("获取班级出错,请稍候再试");
                        finish();
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getWaitDialog().dismiss();
                showToast("服务器繁忙,请稍候再试!");
                // Failure leaves through titleBtnBack instead of calling finish directly.
                MyHisClassListActivity.this.titleBtnBack();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    protected void initTitle() {
        setTitleContent("我的班级");
        setBtnBack();
    }

    protected void baseInit(){
        super.baseInit();
        gridAdapter = new MyAdapter();
        gridView.setAdapter(gridAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * The three listeners are bound by index 0, 1 and 2, which must match the order of btnStrings;
     * reordering the array without the listeners would attach actions to the wrong buttons.
     */
    private void showDialog(final ClassVo classVo){
        super.titleBtnRight();
        String[] btnStrings = new String[]{"班级秀","通讯录", "取消"};
        final DialogMultSelect dialogMultSelect = new DialogMultSelect(this, "选择操作", btnStrings);
        dialogMultSelect.show();
        int index = 0;
        dialogMultSelect.getBtnButton(index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMultSelect.dismiss();
                Intent intent = new Intent(MyHisClassListActivity.this,ClassGrowthRecordActivity.class);
                // Passes the whole ClassVo as an extra, so ClassVo has to be Serializable or
                // Parcelable for this putExtra overload.
                intent.putExtra("classVo",classVo);
                startActivity(intent);
            }
        });
        index++;
        dialogMultSelect.getBtnButton(index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMultSelect.dismiss();
                Intent intent = new Intent(MyHisClassListActivity.this, ClassContactPrivacyActivity.class);
                // The contact screen gets separate ids and the class name instead of the ClassVo
                // object, plus a "from" flag of 1.
                intent.putExtra("schoolId", classVo.getSchoolId());
                intent.putExtra("clsId", classVo.getClsId());
                intent.putExtra("className", classVo.getClsName());
                intent.putExtra("from", 1);
                startActivity(intent);

            }
        });
        index++;
        dialogMultSelect.getBtnButton(index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMultSelect.dismiss();
            }
        });
    }


    /**
     * Appends each new list to the rows already held rather than replacing them, so repeated
     * fetches would accumulate.
     */
    class MyAdapter extends ObjectBaseAdapter<ClassVo> {

        @Override
        public void addList(List<ClassVo> lists) {
            // A null list is ignored and does not trigger a redraw.
            if (lists != null){
                this.getLists().addAll(lists);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public void addObject(ClassVo t) {
            // Adds without calling notifyDataSetChanged, so a caller must notify the grid itself.
            this.lists.add(t);
        }

        @Override
        public ClassVo getItem(int position) {
            return super.getItem(position);
        }

        public List<ClassVo> getLists() {
            return this.lists;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ClassVo classVo = getItem(position);
            ViewHolder viewHolder;
            // A recycled cell reuses the ViewHolder stored in its tag; a new cell is inflated and
            // tagged once.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.class_gridview_item, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            //班级信息显示
            Logger.v("xdyLog.Show","------------position:"+position+"------------");
            String className = classVo.getClsName();
            Logger.v("xdyLog.Show","班级名称:"+className);
            // An empty name is written as "" so that a recycled cell does not keep showing the
            // previous class's name.
            if (!TextUtils.isEmpty(className)){
                viewHolder.className.setText(className);
            }else {
                viewHolder.className.setText("");
            }
            //点击事件
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(classVo);
                }
            });
            return convertView;
        }
    }


    /**
     * Caches the cell's image and name views so getView does not repeat findViewById on each bind.
     */
    static class ViewHolder {
        public ImageView imageView;
        public TextView className;

        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) view
                    .findViewById(R.id.imageView);
            viewHolder.className = (TextView) view.findViewById(R.id.textView);
            return viewHolder;
        }
    }

}
