/*
 * Takes a teacher from an entry point to a per-class screen. onCreate reads an entrance code from
 * the "data" extra and gets the user's class list. With no classes it shows a toast and finishes.
 * With one class, each handled entrance opens its destination at once for that class and finishes.
 * With several classes, some entrances still jump straight on using the whole list or the first
 * class. For the others it fills the per-class isnew flags and shows the grid, where tapping a
 * class opens the destination for that class. isnew runs parallel to the adapter's list and is
 * read by grid position.
 */
package com.renlario.im.ui;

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

import com.torvalio.common.PromptUtil;
import com.torvalio.db.XUtilsDbFactory;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.module.homework.HomeworkActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.home.attendancenew.headmaster.AttendanceHeadMasterActivity;
import com.renlario.im.ui.home.attendancenew.teacher.AttendanceTeacherHomeActivity;
import com.renlario.im.ui.home.classhow.ClasshowListActivity;
import com.renlario.im.ui.home.notification.NotificationActivity;
import com.renlario.im.ui.home.parentwarn.ParentWarnListActivity;
import com.renlario.im.ui.home.recipes.RecipeWeekListActivity;
import com.renlario.im.ui.home.remark.ClassStudentListActivity;
import com.renlario.im.ui.home.rollcall.RallcallListActivity;
import com.renlario.im.ui.home.schedule.ScheduleTeacherActivity;
import com.renlario.im.ui.home.teachplan.TeachPlanActivity;
import com.renlario.im.ui.home.wonderfulsecond.WdfSecListActivity;
import com.renlario.im.ui.teach.picbook.PicBookActivitys;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.class_gridview_layout)
public class ClassListActivity extends BaseActivity {

    /**
     * Found by hand in onCreate, and that lookup has to come before baseInit, which calls
     * setAdapter on it.
     */
    private GridView gridView;
    private MyAdapter gridAdapter;

    private List<ClassVo> classVoList = new ArrayList<ClassVo>();

    private UserInfoVo userInfoVo;
    private MyApplication application;

    // 1: 班级成员
    private int entrance = 0;
    private String uid;

    /**
     * Per-user database handle, used only to count abnormal-pickup records for the unread flags.
     */
    private DbManager finalDb;

    /**
     * One flag per class, in the same order as classVoList; getView reads isnew.get(position), so
     * it needs at least as many entries as the adapter has items.
     */
    private List<Boolean> isnew = new ArrayList<Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before baseInit, or setAdapter in baseInit would be called on a null field.
        gridView = (GridView) findViewById(R.id.gridView);

        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();

        finalDb = XUtilsDbFactory.createFinalDb(this, userInfoVo);
        uid = userInfoVo.getUid();

        Bundle m = getIntent().getExtras();
        // The entrance code arrives under the key "data"; when that key is missing getInt gives 0,
        // which matches no branch below.
        entrance = m.getInt("data");
        Logger.v("xdyLog.Show", "当前uid:" + uid);
        baseInit();
        classVoList = userInfoVo.getClassList();

        // A null or empty class list ends in the toast and finish at the bottom.
        if (classVoList != null && classVoList.size() > 0) {
            // With a single class there is nothing to choose. Each handled entrance starts its
            // destination for classVoList.get(0) and finishes. An entrance that matches no branch
            // leaves this activity open with an empty grid, because addList is only reached in the
            // several-class path.
            if (classVoList.size() == 1) {
                // 只有1个班级
                if (entrance == 1) {
                    // 学生列表
                    Intent intent = new Intent(ClassListActivity.this, ClassStudentListActivity.class);
                    intent.putExtra("classVo", classVoList.get(0));
                    startActivity(intent);
                    finish();
                } else if (entrance == 2) {
                    Intent intent = new Intent(ClassListActivity.this, ClasshowListActivity.class);
                    // Passes the whole list. The cast requires the list object from getClassList
                    // to be Serializable, or it throws ClassCastException.
                    intent.putExtra("classVoList", (Serializable) classVoList);
                    startActivity(intent);
                    finish();
                } else if (entrance == 5) {
                    // 点名
                    Intent intent = new Intent(ClassListActivity.this, RallcallListActivity.class);
                    intent.putExtra("classVo", classVoList.get(0));
                    startActivity(intent);
                    finish();
                } else if (entrance == 6) {
                    // 教学计划
                    Intent intent = new Intent(ClassListActivity.this, TeachPlanActivity.class);
                    intent.putExtra("classVo", classVoList.get(0));
                    startActivity(intent);
                    finish();
                }else if (entrance == 9) {
                    // 异常接送
                    Intent intent = new Intent(ClassListActivity.this, ParentWarnListActivity.class);
                    intent.putExtra("clsId", classVoList.get(0).getClsId());
                    startActivity(intent);
                    finish();
                }else if (entrance == 10) {
                    // 食谱>查看一周食谱
                    RecipeWeekListActivity.getStartIntent(this,true,classVoList.get(0).getSchoolId(),
                            classVoList.get(0).getCompName(),"");
                    finish();
                }else if (entrance == 11) {
                    // The user id, school id and token are joined unencoded into the query after
                    // the "#/" route, so the web page reads them from the URL fragment. isShare is
                    // "1" for this page.
                    String url = "https://www.campus.example/SchoolPage/module/miniWebsite.html#/?userId="+userInfoVo.getUserId()+"&compInfoId="+classVoList.get(0).getSchoolId()+"&token="+ getToken();
                    Intent intent = new Intent(ClassListActivity.this, TXWebView.class);
                    intent.putExtra("isShare","1");
                    intent.putExtra("url", url);
                    intent.putExtra("title", classVoList.get(0).getCompName());
                    startActivity(intent);
                    finish();
                }else if (entrance == 12) {
                    Intent intent = new Intent(ClassListActivity.this, WdfSecListActivity.class);
                    intent.putExtra("classVoList", (Serializable) classVoList);
                    startActivity(intent);
                    finish();
                }else if (entrance == 13) {
                    // 绘本
                    Intent intent = new Intent(ClassListActivity.this, PicBookActivitys.class);
                    intent.putExtra("clsId", classVoList.get(0).getClsId());
                    startActivity(intent);
                    finish();
                }else if (entrance == 25) {
                    // 作业
                    HomeworkActivity.start(getActivity(), classVoList.get(0).getClsId(), "");
                    finish();
                }else if (entrance == 26) {
                    //  通知
                    Intent intent = new Intent(getActivity(), NotificationActivity.class);
                    startActivity(intent);
                    finish();
                }else if (entrance == 27) {
                    // 考勤
                    if ("1".equals(getUserInfoVo().getType()) ||"11".equals(getUserInfoVo().getType())) {
                        // 任课老师考勤
                        AttendanceTeacherHomeActivity.start(getActivity(), classVoList.get(0).getClsId());
                    }else if ("3".equals(getUserInfoVo().getType())) {
                        // 班主任考勤
                        AttendanceHeadMasterActivity.start(getActivity(), classVoList.get(0).getClsId());
                    }
                    finish();
                }else if (entrance == 28) {
                    // 课表
                    ScheduleTeacherActivity.start(getActivity(), (ArrayList)classVoList, 0);
                    finish();
                }else if (entrance == 29) {
                    // 老师班级家长相册
                    String url = "https://www.campus.example/SchoolPage/module/teaClassFormAlbum.html#/?userId="+userInfoVo.getUserId()+"&classId="+classVoList.get(0).getClsId()+"&token="+ getToken();
                    Intent intent = new Intent(ClassListActivity.this, TXWebView.class);
                    intent.putExtra("isShare","0");
                    intent.putExtra("url", url);
                    intent.putExtra("title", classVoList.get(0).getClsName());
                    startActivity(intent);
                    finish();
                }else if (entrance == 30) {
                    String url = "https://www.campus.example/SchoolPage/module/alarmStatistic.html#/?userId="+userInfoVo.getUserId()+"&classId="+classVoList.get(0).getClsId()+"&token="+getToken();
                    Intent intent = new Intent(getActivity(), TXWebView.class);
                    intent.putExtra("isShare","0");
                    intent.putExtra("url", url);
                    intent.putExtra("title", classVoList.get(0).getClsName());
                    startActivity(intent);
                    finish();
                }
            } else {

                // With several classes, entrances 2, 10, 11, 12, 26 and 27 still go on without a
                // class being chosen. 10 and 11 use the first class's school id and name, and 27
                // uses the first class's id.
                if (entrance == 2) {
                    Intent intent = new Intent(ClassListActivity.this, ClasshowListActivity.class);
                    intent.putExtra("classVoList", (Serializable) classVoList);
                    startActivity(intent);
                    finish();
                    return;
                }else if (entrance == 10) {
                    // 食谱>查看一周食谱
                    RecipeWeekListActivity.getStartIntent(this,true,classVoList.get(0).getSchoolId(),
                            classVoList.get(0).getCompName(),"");
                    finish();
                    return;
                }else if (entrance == 11) {
                    String url = "https://www.campus.example/SchoolPage/module/miniWebsite.html#/?userId="+userInfoVo.getUserId()+"&compInfoId="+classVoList.get(0).getSchoolId()+"&token="+ getToken();
                    Intent intent = new Intent(ClassListActivity.this, TXWebView.class);
                    intent.putExtra("isShare","1");
                    intent.putExtra("url", url);
                    intent.putExtra("title", classVoList.get(0).getCompName());
                    startActivity(intent);
                    finish();
                    return;
                }else if (entrance == 12) {
                    // Here only the activity is started; no class list extra is attached, unlike
                    // the single-class branch.
                    Intent intent = new Intent(ClassListActivity.this, WdfSecListActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }else if (entrance == 26) {
                    //  通知
                    Intent intent = new Intent(getActivity(), NotificationActivity.class);
                    startActivity(intent);
                    // This branch and the 27 branch do not return, so control still reaches
                    // gridAdapter.addList below after finish has been called.
                    finish();
                }else if (entrance == 27) {
                    // 考勤
                    if ("1".equals(getUserInfoVo().getType()) ||"11".equals(getUserInfoVo().getType())) {
                        // 任课老师考勤
                        AttendanceTeacherHomeActivity.start(getActivity(), classVoList.get(0).getClsId());
                    }else if ("3".equals(getUserInfoVo().getType())) {
                        // 班主任考勤
                        AttendanceHeadMasterActivity.start(getActivity(), classVoList.get(0).getClsId());
                    }
                    finish();
                } else {
                    // Builds one flag per class. Only entrance 9 with user type "1" queries
                    // counts, so stub counts of [0, 3] for two classes give flags [false, true].
                    // Every other case adds false for each class.
                    for (int i = 0; i < classVoList.size(); i++) {
                        ClassVo classVo = classVoList.get(i);

                        if (entrance == 9) {
                            // 异常接送
                            if("1".equals(userInfoVo.getType())) {
                                long count = PromptUtil.parentWarnStub(finalDb, classVo.getClsId(),null);
                                isnew.add(count>0);
                            } else {
                                isnew.add(false);
                            }
                        } else {
                            isnew.add(false);
                        }
                    }
                }
                // Shows the classes. isnew was filled above for the else branch in the same order,
                // so position i in the grid matches isnew.get(i).
                gridAdapter.addList(classVoList);
            }

        } else {
            // Shown when the user has no classes; the activity closes right after.
            showToast("无班级信息");
            finish();
        }

    }

    @Override
    protected void initTitle() {
        setTitleContent("我的班级");
        setBtnBack();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        gridAdapter = new MyAdapter();
        gridView.setAdapter(gridAdapter);
    }

    class MyAdapter extends ObjectBaseAdapter<ClassVo> {

        @Override
        public void addObject(ClassVo t) {
            lists.add(t);
        }

        @Override
        public List<ClassVo> getLists() {
            return lists;
        }

        @Override
        public void addList(List<ClassVo> lists) {
            // A null argument is ignored. Otherwise the items are appended and the grid is
            // refreshed.
            if (lists == null) {
                return;
            }
            getLists().addAll(lists);
            notifyDataSetChanged();
        }

        @Override
        public ClassVo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ClassVo classVo = getItem(position);
            ViewHolder viewHolder = null;
            // Recycled rows reuse the ViewHolder stored in their tag; new rows are inflated and
            // tagged once.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.class_gridview_item, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }

            String clsName = classVo.getClsName();
            Logger.v("xdyLog.Show", "班级名称:" + clsName);
            if (!TextUtils.isEmpty(clsName)) {
                viewHolder.className.setText(clsName);
            } else {
                viewHolder.className.setText("");
            }

            // The marker visibility is set both ways, so a recycled row never keeps a marker left
            // over from another class.
            if(isnew.get(position)) {
                viewHolder.readtip_image.setVisibility(View.VISIBLE);
            }else{
                viewHolder.readtip_image.setVisibility(View.GONE);
            }

            // The click opens the destination for the tapped class and finishes this activity.
            // Entrance 28 passes the whole list with the tapped position, so the schedule opens at
            // that class. An entrance that matches no branch makes the tap do nothing.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entrance == 1) {
                        Intent intent = new Intent(ClassListActivity.this, ClassStudentListActivity.class);
                        intent.putExtra("classVo", classVo);
                        startActivity(intent);
                        finish();
                    } else if (entrance == 5) {
                        Intent intent = new Intent(ClassListActivity.this, RallcallListActivity.class);
                        intent.putExtra("classVo", classVo);
                        startActivity(intent);
                        finish();
                    } else if (entrance == 6) {
                        Intent intent = new Intent(ClassListActivity.this, TeachPlanActivity.class);
                        intent.putExtra("classVo", classVo);
                        startActivity(intent);
                        finish();
                    }else if (entrance == 9) {
                        // 异常接送
                        Intent intent = new Intent(ClassListActivity.this, ParentWarnListActivity.class);
                        intent.putExtra("clsId", classVo.getClsId());
                        startActivity(intent);
                        finish();
                    }else if (entrance == 13) {
                        // 绘本
                        Intent intent = new Intent(ClassListActivity.this, PicBookActivitys.class);
                        intent.putExtra("clsId", classVo.getClsId());
                        startActivity(intent);
                        finish();
                    }else if (entrance == 25) {
                        // 作业
                        HomeworkActivity.start(getActivity(), classVo.getClsId(), "");
                        finish();
                    }else if (entrance == 28) {
                        // 课表
                        ScheduleTeacherActivity.start(getActivity(), (ArrayList)classVoList, position);
                        finish();
                    }else if (entrance == 29) {
                        // 老师班级家长相册
                        String url = "https://www.campus.example/SchoolPage/module/teaClassFormAlbum.html#/?userId="+userInfoVo.getUserId()+"&classId="+classVo.getClsId()+"&token="+ getToken();
                        Intent intent = new Intent(getActivity(), TXWebView.class);
                        intent.putExtra("isShare", "0");
                        intent.putExtra("url", url);
                        intent.putExtra("title", classVo.getClsName());
                        startActivity(intent);
                        finish();
                    }else if (entrance == 30) {
                        String url = "https://www.campus.example/SchoolPage/module/alarmStatistic.html#/?userId="+userInfoVo.getUserId()+"&classId="+classVo.getClsId()+"&token="+getToken();
                        Intent intent = new Intent(getActivity(), TXWebView.class);
                        intent.putExtra("isShare","0");
                        intent.putExtra("url", url);
                        intent.putExtra("title", classVo.getClsName());
                        startActivity(intent);
                        finish();
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the avatar, name and unread-marker views of one grid item, so that each row's lookups
     * run once.
     */
    static class ViewHolder {
        public ImageView imageView;
        public TextView className;
        public ImageView readtip_image;

        public static ViewHolder getInstance(View viewRoot) {
            ViewHolder viewHodler = new ViewHolder();
            viewHodler.imageView = (ImageView) viewRoot.findViewById(R.id.imageView);
            viewHodler.className = (TextView) viewRoot.findViewById(R.id.textView);
            viewHodler.readtip_image = (ImageView) viewRoot.findViewById(R.id.iv_unread_tip);
            return viewHodler;
        }
    }

}
