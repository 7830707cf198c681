/*
 * Shows one class and student's homework in a pull-to-refresh list that pages ten items at a time,
 * using the adapter's current count as the offset. Teachers also see a publish button. Teachers
 * and head masters open the teacher detail screen; other users open the parent detail screen with
 * the student id. Deleting asks for confirmation, calls the server, and on success posts a removal
 * event on EventBus. This activity also receives that event and drops the row from the adapter,
 * while a refresh event reloads the first page. The activity stays registered on the bus from
 * onCreate to onDestroy.
 */
package com.renlario.im.module.homework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.module.homework.detail.parent.HomeworkDetailParentActivity;
import com.renlario.im.module.homework.detail.teacher.HomeworkDetailTeacherActivity;
import com.renlario.im.module.homework.list.HomeworkListResponseVo;
import com.renlario.im.module.homework.list.HomeworkListVo;
import com.renlario.im.module.homework.publish.HomeworkPublishActivity;
import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;

/**
 * The layout is bound through the xUtils ContentView annotation, not via setContentView in this
 * class.
 */
@ContentView(R.layout.activity_homework)
public class HomeworkActivity extends BaseHomeworkActivity {

    /**
     * Extra keys shared by start and init; if an extra is absent, getStringExtra yields null and
     * that null goes into the list request.
     */
    private static final String KEY_EXTRA_CLASS_ID = "KEY_EXTRA_CLASS_ID";
    private static final String KEY_EXTRA_STUDENT_ID = "KEY_EXTRA_STUDENT_ID";

    /**
     * Publish button, visible only to teachers; its clicks are handled in this activity's onClick.
     */
    private View mViewPublish;
    // 选择的班级id
    private String mClassId;
    // 选择的学生id
    private String mStudentId;
    // XListView
    private XListView mXListView;
    private HomeworkListAdapter mHomeworkListAdapter;

    public static void start(Context context, String classId, String studentId) {
        Intent starter = new Intent(context, HomeworkActivity.class);
        starter.putExtra(KEY_EXTRA_CLASS_ID, classId);
        starter.putExtra(KEY_EXTRA_STUDENT_ID, studentId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.baseInit();
        init();
        // Registers after init, so the adapter already exists when a subscriber method uses it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so a destroyed activity stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initTitle() {
        setTitleContent(getString(R.string.homework));
        setBtnBack();
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
    }

    private void init() {

        // 获取参数
        mClassId = getIntent().getStringExtra(KEY_EXTRA_CLASS_ID);
        mStudentId = getIntent().getStringExtra(KEY_EXTRA_STUDENT_ID);

        // 获取组件
        mXListView = (XListView) findViewById(R.id.xlv);
        mViewPublish = findViewById(R.id.fab_publish);
        // Only teachers get the button; head masters share the teacher detail path below but
        // cannot publish here.
        mViewPublish.setVisibility(isUserTeacher() ? View.VISIBLE : View.GONE);
        mViewPublish.setOnClickListener(this);

        // 作业刷新
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(true);
        // Pull-down reloads from offset zero and replaces the rows; pull-up appends the next page.
        // Neither shows the loading dialog.
        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                requestHomeworkList(true, false);
            }

            @Override
            public void onLoadMore() {
                requestHomeworkList(false, false);
            }
        });

        // 列表适配器
        mHomeworkListAdapter = new HomeworkListAdapter(
                getActivity(),
                isUserTeacher() || isUserHeadMaster(),
                isUserTeacher()
        );
        // Row clicks come back here. The role check picks the detail screen, and only the parent
        // screen receives the student id.
        mHomeworkListAdapter.setCallback(new HomeworkListAdapter.Callback() {

            @Override
            public void onHomeworkClick(View v, HomeworkListVo item, int index) {
                if (isUserTeacher() || isUserHeadMaster()) {
                    HomeworkDetailTeacherActivity.start(getActivity(), item.getWorkId());
                } else {
                    HomeworkDetailParentActivity.start(getActivity(), item.getWorkId(), mStudentId);
                }
            }

            @Override
            public void onHomeworkDeleteClick(View v, HomeworkListVo item, int index) {
                // This only opens a confirmation; nothing is sent until the positive button is
                // pressed.
                deleteHomework(item.getWorkId());
            }

            @Override
            public void onHomeworkImageClick(View v, SimplePhotoVo item, List<SimplePhotoVo> all, int index) {
                launchImageGallery(all, index);
            }
        });
        mXListView.setAdapter(mHomeworkListAdapter);

        // The first load starts from offset zero and shows the loading dialog.
        requestHomeworkList(true, true);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Matches by view id after the parent's click handling has run.
        if (id == mViewPublish.getId()) {
            // 发布作业
            HomeworkPublishActivity.start(getActivity(), mClassId);
        }
    }

    private void deleteHomework(final String workId) {

        new AlertDialog.Builder(getActivity())
                .setTitle("删除作业?")
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is sent only on confirmation; cancel just dismisses the
                        // dialog.
                        dialog.dismiss();
                        requestDeleteHomework(workId);
                    }
                })
                .create().show();
    }

    /**
     * 请求作业列表
     *
     * @param isRefresh   是否刷新
     * @param showLoading 是否显示loading框
     */
    private void requestHomeworkList(final boolean isRefresh, final boolean showLoading) {

        // Offset paging: a refresh asks from 0 and load-more from the row count already in the
        // adapter, 10 per page. For example, with 20 rows shown, load-more passes 20 as the
        // offset.
        PaintApi.getInstance().getHomeworkList(
                getActivity(),
                getUserInfoVo().getUserId(),
                mClassId,
                mStudentId,
                isRefresh ? 0 : mHomeworkListAdapter.getCount(),
                10,
                new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (showLoading) {
                            showLoadingDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        HomeworkListResponseVo responseVo = JSON.parseObject(t, HomeworkListResponseVo.class);
                        // A null or not-ok response only stops the refresh indicators and leaves
                        // the rows as they were.
                        if (responseVo != null && responseVo.isOk()) {
                            // Relies on data and its work list being non-null whenever isOk is
                            // true.
                            List<HomeworkListVo> homeworkList = responseVo.getData().getWorkList();
                            // Rows are cleared only after a good response, so a failed refresh
                            // keeps the old rows on screen.
                            if (isRefresh) {
                                mHomeworkListAdapter.removeAll();
                            }
                            mHomeworkListAdapter.addList(homeworkList);
                            stopRefreshing(mXListView);
                            // A short page marks the end: 7 rows back from a request for 10
                            // disables further loading. A full page of exactly 10 keeps load-more
                            // on even if nothing follows.
                            if (homeworkList.size() < 10) {
                                mXListView.setFooterLoadAll();
                            }
                        } else {
                            stopRefreshing(mXListView);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                        stopRefreshing(mXListView);
                    }
                }
        );
    }

    /**
     * 删除作业
     *
     * @param workId 作业id
     */
    private void requestDeleteHomework(final String workId) {
        PaintApi.getInstance().deleteHomework(
                getActivity(),
                getUserInfoVo().getUserId(),
                workId,
                new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // The dialog is hidden before parsing, so it closes whatever the response
                        // says.
                        hideLoadingDialog();
                        BaseResponseVo responseVo = JSON.parseObject(t, BaseResponseVo.class);
                        if (responseVo != null && responseVo.isOk()) {
                            // The row is not removed here. The removal goes through the bus, so
                            // every registered subscriber, including this activity's
                            // onHomeworkRemoved, sees it.
                            EventBus.getDefault().post(new HomeworkRemovedEvent(workId));
                            showToast(getString(R.string.homework_removed));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                        hideLoadingDialog();
                    }
                }
        );
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread, here the delete
     * request's success callback.
     */
    @Subscribe
    public void onHomeworkRemoved(HomeworkRemovedEvent event) {
        mHomeworkListAdapter.removeHomework(event.getHomeworkId());
    }

    @Subscribe
    public void onHomeworkRefreshed(HomeworkRefreshEvent event) {
        // Reloads the first page without the dialog, the same as a pull-down.
        requestHomeworkList(true, false);
    }


}
