/*
 * Lets a parent pick one of their children and hands the chosen StudentVo to the feature named by
 * the int "data" extra. The child list comes from the UserInfoVo held by MyApplication; when that
 * list is null or empty it is fetched through BusinessApi, URL-decoded, parsed as JSON and stored
 * back on the UserInfoVo, so later openings can skip the request. With exactly one child the grid
 * is skipped and routing happens at once. With more, MyAdapter fills the GridView and a tap on a
 * child's image routes. Each route finishes this activity, and entrance 3 returns the child as a
 * result instead of opening a screen.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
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
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 家长页面
 */
public class ChildrenListActivity extends BaseActivity implements
        XListView.IXListViewListener {
    /**
     * Shared account object from MyApplication; the child list is read from it and, after a server
     * fetch, written back to it.
     */
    private UserInfoVo userInfoVo;
    /**
     * The initial empty list is replaced in onCreate by the UserInfoVo's list, which may be null,
     * and again by the parsed server response.
     */
    private List<StudentVo> studentVoList = new ArrayList<StudentVo>();

    /**
     * User id sent as the first argument of the child-list request.
     */
    private String uid;
    /**
     * Image loader used for children whose picUrl is set; created once per activity in onCreate.
     */
    private FinalBitmap finalBitmap;
    private MyApplication application;

    GridView gridView;
    MyAdapter gridAdapter;

    /**
     * Decides both the title and where a chosen child goes. The routing code handles values 1
     * through 8: 6 opens ParentWarnActivity, 7 opens BabyWeekRecipe with the child's school, and 8
     * opens a web page for the child's school.
     */
    private int ientrance;//入口,1表示我的成长档案进入，2班级成长记录，3分享，4教学任务,5班级展示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_gridview_layout);
        // Must run before baseInit, because getView uses finalBitmap and the adapter is created
        // there.
        finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
        // gridView must be found before baseInit, which attaches the adapter to it.
        gridView = (GridView) findViewById(R.id.gridView);
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        uid = userInfoVo.getUid();
        // Bundle.getInt returns 0 when the key is absent. No branch below matches 0, so a single
        // child would then route nowhere and the grid would stay empty.
        ientrance = getIntent().getExtras().getInt("data");
        Logger.v("xdyLog.Show", "当前uid:" + uid);

        // Creates gridAdapter, so it has to come before any addList call below.
        baseInit();
        studentVoList = userInfoVo.getStudentList();
        if (studentVoList != null && studentVoList.size() > 0) {
            // One child means there is nothing to choose, so the child goes straight to the target
            // and this screen closes without showing the grid.
            if (studentVoList.size() == 1) {
                if (ientrance == 1) {
                    Intent intent = new Intent(ChildrenListActivity.this, GrowthFileActivity2.class);
                    intent.putExtra("tag", "1");
                    intent.putExtra("studentVo", studentVoList.get(0));
                    startActivity(intent);
                    finish();
                } else if (ientrance == 2) {
                    Intent intent = new Intent(ChildrenListActivity.this, ClassGrowthRecordActivity.class);
                    intent.putExtra("studentVo", studentVoList.get(0));
                    startActivity(intent);
                    finish();
                } else if (ientrance == 3) {
                    Intent intent = new Intent();
                    intent.putExtra("studentVo", studentVoList.get(0));
                    // Sharing flow: the caller receives the child in the result Intent under
                    // "studentVo" rather than a new screen being opened.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (ientrance == 4) {
                    Intent intent = new Intent(ChildrenListActivity.this, TeachingTaskActivity.class);
                    intent.putExtra("studentVo", studentVoList.get(0));
                    startActivity(intent);
                    finish();
                } else if (ientrance == 5) {
                    Intent intent = new Intent(ChildrenListActivity.this, ClassShowActivity.class);
                    intent.putExtra("studentVo", studentVoList.get(0));
                    startActivity(intent);
                    finish();
                } else if (ientrance == 6) {
                    ParentWarnActivity.go(ChildrenListActivity.this,studentVoList.get(0),null);
                    finish();
                } else if (ientrance == 7) {//宝贝食谱
                    BabyWeekRecipe.go(ChildrenListActivity.this,studentVoList.get(0).getSchoolId(),studentVoList.get(0).getSchoolName());
                    finish();
                } else if (ientrance == 8) {
                    Intent intent = new Intent(ChildrenListActivity.this, MyWebView.class);
                    // The school page address carries the child's schoolId as a query parameter,
                    // and the school name becomes the page title.
                    intent.putExtra("url","http://www.portal.example/wap_pages/kindergarten/index/index.html?schoolId="+studentVoList.get(0).getSchoolId());
                    intent.putExtra("title",studentVoList.get(0).getSchoolName());
                    startActivity(intent);
                    finish();
                }
            } else {
                // Two or more children: show them all and wait for a tap on an image.
                gridAdapter.addList(studentVoList);
            }

        } else {
            // No cached children, so ask the server; the screen stays open only if the response
            // holds two or more children.
            getChildrenInfo();
        }
    }

    /**
     * Loads the child list and then applies the same one-or-many routing as onCreate. Every
     * failure path shows a message where the code has one and finishes the activity, except
     * onFailure, which calls titleBtnBack.
     */
    private void getChildrenInfo() {

        // Two checks in turn: if checkNetWork reports false the screen closes silently, and if
        // NetworkUtils reports no connection a network toast is shown first.
        if (!checkNetWork()) {
            getWaitDialog().dismiss();
            finish();
            return;
        } else {
            if (!NetworkUtils.isConnected(this)) {
                this.showToast(getResources().getString(R.string.toast_network));
                getWaitDialog().dismiss();
                finish();
                return;
            }
        }

        //获取孩子信息
        BusinessApi busA = new BusinessApi();
        // The two null arguments are passed as they are; the callback below runs the wait dialog
        // for the length of the request.
        busA.childrenListAction(uid, null, null, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getWaitDialog().setMessage("正在获取孩子信息......");
                getWaitDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getWaitDialog().dismiss();
                // ErrorCode.getData pulls the payload out of the raw response; an empty payload is
                // treated as a busy server.
                String data = ErrorCode.getData(getBaseContext(), t);
                if (TextUtils.isEmpty(data)) {
                    Logger.v("xdyLog.Rev", "data为空");
                    showToast("服务器繁忙,请稍候再试!");
                    finish();
                    return;
                } else {
                    String revString = null;
                    try {
                        // The payload is URL-encoded JSON. If the charset were rejected, revString
                        // would stay null and fall into the error branch below.
                        revString = URLDecoder.decode(data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Logger.v("xdyLog.Rev", "获取孩子信息" + revString);
                    // The server signals an error with "0" and no children with the literal "[]".
                    // Both are caught here before any JSON parsing.
                    if (TextUtils.isEmpty(revString)||revString.equals("0")) {
                        ChildrenListActivity.this.showToast("获取孩子信息出错,请稍候再试");
                        finish();
                    }else if(revString.equals("[]")){
                        ChildrenListActivity.this.showToast("无孩子信息");
                        finish();
                    }else {
                        // parseArray maps each JSON object to a StudentVo, so "[{...},{...}]"
                        // gives a list of two.
                        studentVoList = JSON.parseArray(revString, StudentVo.class);
                        // Cached on the shared UserInfoVo so that the next onCreate finds a
                        // non-empty list and makes no request.
                        userInfoVo.setStudentList(studentVoList);
                        // Guards against parseArray returning null or an empty list, for example
                        // for a payload of "null".
                        if (studentVoList != null && studentVoList.size() > 0) {
                            if (studentVoList.size() == 1) {
                                if (ientrance == 1) {
                                    Intent intent = new Intent(ChildrenListActivity.this, GrowthFileActivity2.class);
                                    intent.putExtra("tag", "1");
                                    intent.putExtra("studentVo", studentVoList.get(0));
                                    startActivity(intent);
                                    finish();
                                } else if (ientrance == 2) {
                                    Intent intent = new Intent(ChildrenListActivity.this, ClassGrowthRecordActivity.class);
                                    intent.putExtra("studentVo", studentVoList.get(0));
                                    startActivity(intent);
                                    finish();
                                } else if (ientrance == 3) {
                                    Intent intent = new Intent();
                                    intent.putExtra("studentVo", studentVoList.get(0));
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                } else if (ientrance == 4) {
                                    Intent intent = new Intent(ChildrenListActivity.this, TeachingTaskActivity.class);
                                    intent.putExtra("studentVo", studentVoList.get(0));
                                    startActivity(intent);
                                    finish();
                                } else if (ientrance == 5) {
                                    Intent intent = new Intent(ChildrenListActivity.this, ClassShowActivity.class);
                                    intent.putExtra("studentVo", studentVoList.get(0));
                                    startActivity(intent);
                                    finish();
                                } else if (ientrance == 6) {
                                    ParentWarnActivity.go(ChildrenListActivity.this,studentVoList.get(0),null);
                                    finish();
                                } else if (ientrance == 7) {//宝贝食谱
                                    BabyWeekRecipe.go(ChildrenListActivity.this,studentVoList.get(0).getSchoolId(),studentVoList.get(0).getSchoolName());
                                    finish();
                                } else if (ientrance == 8) {
                                    Intent intent = new Intent(ChildrenListActivity.this, MyWebView.class);
                                    intent.putExtra("url","http://www.portal.example/wap_pages/kindergarten/index/index.html?schoolId="+studentVoList.get(0).getSchoolId());
                                    intent.putExtra("title",studentVoList.get(0).getSchoolName());
                                    startActivity(intent);
                                    finish();
                                }

                            } else {
                                // Appends to whatever the adapter already holds; this runs only on
                                // the first load, when the adapter is still empty.
                                gridAdapter.addList(studentVoList);
                            }

                        } else {
                            showToast("无孩子信息");
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getWaitDialog().dismiss();
                showToast("服务器繁忙,请稍候再试!");
                // After a network failure the screen leaves through the title back action instead
                // of calling finish directly.
                titleBtnBack();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    protected void initTitle() {
        // Entrance 3 is the share picker and gets its own prompt; every other entrance shows the
        // plain title.
        if (ientrance == 3) {
            setTitleContent("请选择分享的孩子");
        } else {
            setTitleContent("我的孩子");
        }

        setBtnBack();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        gridAdapter = new MyAdapter();
        gridView.setAdapter(gridAdapter);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Grid adapter over StudentVo that relies on the inherited lists field for storage.
     */
    class MyAdapter extends ObjectBaseAdapter<StudentVo> {

        @Override
        public void addList(List<StudentVo> lists) {
            // Null input is ignored; otherwise items are appended, not replaced, and the grid is
            // told to redraw.
            if (lists != null) {
                getLists().addAll(lists);
                notifyDataSetChanged();
            }
        }

        @Override
        public void addObject(StudentVo t) {
            // Unlike addList, this does not call notifyDataSetChanged, so the grid updates only on
            // the next refresh.
            lists.add(t);
        }

        @Override
        public StudentVo getItem(int position) {
            return super.getItem(position);
        }

        public List<StudentVo> getLists() {
            return lists;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final StudentVo studentVo = getItem(position);
            View view = convertView;
            ViewHolder viewHolder = null;
            // A recycled cell already carries its ViewHolder in its tag, so findViewById runs only
            // when a cell is first inflated.
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.class_gridview_item, null);
                viewHolder = ViewHolder.getInstance(view);
                view.setTag(viewHolder);
            }
            //孩子姓名
            String Name = studentVo.getStuName();
            Logger.v("xdyLog.Show", "孩子姓名:" + Name);
            if (!TextUtils.isEmpty(Name)) {
                viewHolder.Name.setText(Name);
            } else {
                // Clears the text so a recycled cell never shows the previous child's name.
                viewHolder.Name.setText("");
            }


            //图片
            String imgString = studentVo.getPicUrl();
            // Without a picture URL a default image is chosen by sex: an empty value gives the
            // neutral avatar, "0" gives the male image, and any other value, such as "1", gives
            // the female image.
            if (TextUtils.isEmpty(imgString)) {
                String sex = studentVo.getSex();
                if (TextUtils.isEmpty(sex)) {
                    viewHolder.imageView.setImageResource(R.drawable.default_avatar);
                } else {
                    if (sex.equals("0")) {
                        viewHolder.imageView.setImageResource(R.drawable.default_user_male);
                    } else {
                        viewHolder.imageView.setImageResource(R.drawable.default_user_female);
                    }
                }
            } else {
                // Each cell with a URL loads its image through the shared FinalBitmap loader.
                finalBitmap.display(viewHolder.imageView, imgString);
            }
            // Only the image is clickable, not the name. A new listener is set on every bind,
            // replacing any listener left by a recycled cell, and it captures this position's
            // studentVo.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same routing as the single-child path, but using the tapped child instead of
                    // the first in the list.
                    if (ientrance == 1) {
                        Intent intent = new Intent(ChildrenListActivity.this, GrowthFileActivity2.class);
                        intent.putExtra("tag", "1");
                        intent.putExtra("studentVo", studentVo);
                        startActivity(intent);
                        finish();
                    } else if (ientrance == 2) {
                        Intent intent = new Intent(ChildrenListActivity.this, ClassGrowthRecordActivity.class);
                        intent.putExtra("studentVo", studentVo);
                        startActivity(intent);
                        finish();
                    } else if (ientrance == 3) {
                        Intent intent = new Intent();
                        intent.putExtra("studentVo", studentVo);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if (ientrance == 4) {
                        Intent intent = new Intent(ChildrenListActivity.this, TeachingTaskActivity.class);
                        intent.putExtra("studentVo", studentVo);
                        startActivity(intent);
                        finish();
                    } else if (ientrance == 5) {
                        Intent intent = new Intent(ChildrenListActivity.this, ClassShowActivity.class);
                        intent.putExtra("studentVo", studentVo);
                        startActivity(intent);
                        finish();
                    }else if (ientrance == 6) {
                        ParentWarnActivity.go(ChildrenListActivity.this,studentVo,null);
                        finish();
                    } else if (ientrance == 7) {//宝贝食谱
                        BabyWeekRecipe.go(ChildrenListActivity.this,studentVo.getSchoolId(),studentVo.getSchoolName());
                        finish();
                    } else if (ientrance == 8) {
                        Intent intent = new Intent(ChildrenListActivity.this, MyWebView.class);
                        intent.putExtra("url","http://www.portal.example/wap_pages/kindergarten/index/index.html?schoolId="+studentVo.getSchoolId());
                        intent.putExtra("title",studentVo.getSchoolName());
                        startActivity(intent);
                        finish();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Caches the two child views of a grid cell so that rebinding avoids repeated lookups.
     */
    static class ViewHolder {

        public TextView Name;
        public ImageView imageView;

        /**
         * Expects a view inflated from class_gridview_item that holds the imageView and textView
         * ids.
         */
        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) view
                    .findViewById(R.id.imageView);
            viewHolder.Name = (TextView) view.findViewById(R.id.textView);

            return viewHolder;
        }
    }
}
