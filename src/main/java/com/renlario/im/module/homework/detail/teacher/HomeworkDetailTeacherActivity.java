/*
 * Shows one homework to a teacher. It fetches the detail from the server by the id passed in the
 * launch intent, then fills the header text, an image grid, an attachment list and a tabbed list
 * of students who have or have not handed it in. The loaded detail is kept in mDetailVo, which the
 * remove button, the tab switching and the student clicks all read, so none of them act before the
 * first successful load. Deleting goes through a confirm dialog and a delete request, then posts
 * HomeworkRemovedEvent and leaves the screen. EventBus registration spans onCreate to onDestroy so
 * that a HomeworkCommitRemovedEvent for this homework triggers a reload.
 */
package com.renlario.im.module.homework.detail.teacher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.module.homework.BaseHomeworkActivity;
import com.renlario.im.module.homework.HomeworkCommitRemovedEvent;
import com.renlario.im.module.homework.HomeworkImageAdapter;
import com.renlario.im.module.homework.HomeworkRemovedEvent;
import com.renlario.im.module.homework.SimplePhotoVo;
import com.renlario.im.module.homework.detail.HomeworkAttachmentListAdapter;
import com.renlario.im.module.homework.detail.HomeworkFileVo;
import com.renlario.im.module.homework.detail.finished.HomeworkDetailCommitActivity;
import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;

/**
 * The annotation names the layout that the findViewById lookups in init resolve against.
 */
@ContentView(R.layout.activity_homework_detail_teacher)
public class HomeworkDetailTeacherActivity extends BaseHomeworkActivity {

    /**
     * Extra key under which getStartIntent stores the homework id and init reads it back.
     */
    private static final String KEY_HOMEWORK_ID = "KEY_HOMEWORK_ID";
    /**
     * Tab positions: addTab uses them as insertion indexes, toggleCommitStudentList uses them to
     * choose a student list, and student clicks only open a submission when mTabIndex equals
     * INDEX_COMMIT.
     */
    private static final int INDEX_NOT_COMMIT = 0;
    private static final int INDEX_COMMIT = 1;

    public static void start(Context context, String homeworkId) {
        context.startActivity(getStartIntent(context, homeworkId));
    }

    /**
     * Builds the intent without starting it; start wraps it with startActivity.
     */
    public static Intent getStartIntent(Context context, String homeworkId) {
        Intent intent = new Intent(context, HomeworkDetailTeacherActivity.class);
        intent.putExtra(KEY_HOMEWORK_ID, homeworkId);
        return intent;
    }

    /**
     * Only made visible by setUpDetailInfo, once a detail has been received.
     */
    private View mViewContent;
    private TextView mTextViewPublisher;
    private TextView mTextViewDate;
    private TextView mTextViewContent;
    private TextView mTextViewAttachment;
    private RecyclerView mRecyclerViewImage;
    private RecyclerView mRecyclerViewAttachment;
    /**
     * The adapters are created on the first non-empty data and reused afterwards, so a reload only
     * swaps their lists.
     */
    private HomeworkImageAdapter mHomeworkImageListAdapter;
    private HomeworkAttachmentListAdapter mHomeworkAttachmentListAdapter;
    private View mViewRemove;
    private TabLayout mTabCommitStudent;
    private RecyclerView mRecyclerViewCommitStudent;
    private HomeworkDetailCommitStudentListAdapter mCommitStudentListAdapter;

    /**
     * Read from the intent in init and compared against incoming HomeworkCommitRemovedEvent ids.
     */
    private String mHomeworkId;
    /**
     * Stays -1 until toggleCommitStudentList first runs.
     */
    private int mTabIndex = -1;
    /**
     * Null until the first successful detail response; replaced on every reload.
     */
    private HomeworkDetailTeacherVo mDetailVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.baseInit();
        init();

        // Registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initTitle() {
        String title = getString(R.string.homework_detail);
        setBtnBack();
        setTitleContent(title);
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
    }

    private void init() {
        mHomeworkId = getIntent().getStringExtra(KEY_HOMEWORK_ID);

        mViewContent = findViewById(R.id.ll_content);
        mTextViewPublisher = (TextView) findViewById(R.id.tv_publisher);
        mTextViewDate = (TextView) findViewById(R.id.tv_date);
        mTextViewContent = (TextView) findViewById(R.id.tv_content);
        mTextViewAttachment = (TextView) findViewById(R.id.tv_title_attachment);
        mRecyclerViewImage = (RecyclerView) findViewById(R.id.rv_image);
        mRecyclerViewAttachment = (RecyclerView) findViewById(R.id.rv_attachment);
        mRecyclerViewCommitStudent = (RecyclerView) findViewById(R.id.rv_commit_student);
        mViewRemove = findViewById(R.id.fl_remove);
        mTabCommitStudent = (TabLayout) findViewById(R.id.tab_layout_commit_student);

        // The remove control is shown only for a teacher user; a hidden view receives no clicks
        // even though the listener is set for every user.
        mViewRemove.setVisibility(isUserTeacher() ? View.VISIBLE : View.GONE);
        mViewRemove.setOnClickListener(this);

        // Starts the first load; the content view stays hidden until it succeeds.
        requestDetail();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The detail may not be loaded yet
        if (v.getId() == mViewRemove.getId() && mDetailVo != null) {
            // Deletes by the workId from the server response, not by mHomeworkId from the intent.
            deleteHomework(mDetailVo.getWorkId());
        }
    }

    /**
     * Only the positive button sends the delete request; cancel just closes the dialog.
     */
    private void deleteHomework(final String homeworkId) {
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
                        dialog.dismiss();
                        requestDeleteHomework(homeworkId);
                    }
                })
                .create()
                .show();
    }

    private void requestDetail() {
        // The loading dialog is shown on start and hidden on both success and failure. The body is
        // parsed with fastjson, and the screen is updated only when the response reports ok.
        // Otherwise the previous content stays. Also used to refresh after a submission is
        // removed.
        PaintApi.getInstance().getHomeworkDetailTeacher(getActivity(), getUserId_2(), mHomeworkId,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        hideLoadingDialog();
                        HomeworkDetailTeacherResponseVo vo = JSON.parseObject(t, HomeworkDetailTeacherResponseVo.class);
                        if (vo.isOk()) {
                            // A null work is ignored by the null check in setUpDetailInfo.
                            HomeworkDetailTeacherVo work = vo.getData().getWork();
                            setUpDetailInfo(work);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                        hideLoadingDialog();
                    }
                });
    }

    private void requestDeleteHomework(final String workId) {
        // Identifies the user through getUserInfoVo().getUserId(), while requestDetail uses
        // getUserId_2().
        PaintApi.getInstance().deleteHomework(getActivity(), getUserInfoVo().getUserId(), workId,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        hideLoadingDialog();
                        BaseResponseVo vo = JSON.parseObject(t, BaseResponseVo.class);
                        if (vo.isOk()) {
                            // Other screens can drop the item through the event, which carries the
                            // deleted workId. onBackPressed then closes this screen.
                            EventBus.getDefault().post(new HomeworkRemovedEvent(workId));
                            showToast(getString(R.string.homework_removed));
                            onBackPressed();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * mDetailVo is assigned before the views are filled, so the tab code called from
     * setUpCommitStudent reads the new data.
     */
    private void setUpDetailInfo(HomeworkDetailTeacherVo detailTeacherVo) {
        if (detailTeacherVo == null) return;
        mDetailVo = detailTeacherVo;

        mViewContent.setVisibility(View.VISIBLE);
        mTextViewPublisher.setText(detailTeacherVo.getCreateName());
        mTextViewDate.setText(detailTeacherVo.getCreateTime());
        mTextViewContent.setText(detailTeacherVo.getWorkContent());

        setUpDetailImage(detailTeacherVo.getImgList());
        setUpDetailAttachment(detailTeacherVo.getFileList());
        setUpCommitStudent(detailTeacherVo);
    }

    /**
     * A null or empty list hides the grid. Otherwise the adapter and its layout are set up once,
     * and later calls only pass the new list.
     */
    private void setUpDetailImage(List<SimplePhotoVo> imageVoList) {
        if (imageVoList == null || imageVoList.isEmpty()) {
            mRecyclerViewImage.setVisibility(View.GONE);
        } else {
            mRecyclerViewImage.setVisibility(View.VISIBLE);
            if (mHomeworkImageListAdapter == null) {
                mHomeworkImageListAdapter = new HomeworkImageAdapter(getActivity()) {
                    @Override
                    public void onImageClick(View view, SimplePhotoVo vo, List<SimplePhotoVo> all, int position) {
                        // Opens the gallery on the full image list, starting at the tapped
                        // position.
                        launchImageGallery(all, position);
                    }
                };
                mRecyclerViewImage.setHasFixedSize(true);
                mRecyclerViewImage.setNestedScrollingEnabled(false);
                // Three columns stacked vertically, so for example seven images fill three rows of
                // 3, 3 and 1.
                mRecyclerViewImage.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false));
                mRecyclerViewImage.setAdapter(mHomeworkImageListAdapter);
            }
            mHomeworkImageListAdapter.setImageVoList(imageVoList);
        }
    }

    private void setUpDetailAttachment(List<HomeworkFileVo> fileList) {
        // The attachment title and its list are hidden or shown together.
        if (fileList == null || fileList.isEmpty()) {
            mTextViewAttachment.setVisibility(View.GONE);
            mRecyclerViewAttachment.setVisibility(View.GONE);
        } else {
            mTextViewAttachment.setVisibility(View.VISIBLE);
            mRecyclerViewAttachment.setVisibility(View.VISIBLE);
            if (mHomeworkAttachmentListAdapter == null) {
                mHomeworkAttachmentListAdapter = new HomeworkAttachmentListAdapter(getActivity()) {
                    @Override
                    public void onFileClick(View view, HomeworkFileVo file, int position) {
                        // A tapped file goes to startDownloadAttachment.
                        startDownloadAttachment(file);
                    }
                };
                mRecyclerViewAttachment.setHasFixedSize(true);
                mRecyclerViewAttachment.setNestedScrollingEnabled(false);
                mRecyclerViewAttachment.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                mRecyclerViewAttachment.setAdapter(mHomeworkAttachmentListAdapter);
            }
            mHomeworkAttachmentListAdapter.setAttachment(fileList);
        }
    }

    private void setUpCommitStudent(HomeworkDetailTeacherVo detailTeacherVo) {
        if (detailTeacherVo == null) return;

        // The tab listener is added in the same block that creates the adapter, so repeated
        // reloads never stack extra listeners.
        if (mCommitStudentListAdapter == null) {
            mCommitStudentListAdapter = new HomeworkDetailCommitStudentListAdapter(getActivity()) {
                @Override
                public void onStudentClick(View view, HomeworkDetailCommitStudentVo vo, int position) {
                    // Taps on the not-submitted tab do nothing; only submitted students open
                    // HomeworkDetailCommitActivity.
                    if (mTabIndex == INDEX_COMMIT) {
                        HomeworkDetailCommitActivity.start(getContext(), mHomeworkId, vo.getStudentId());
                    }
                }
            };

            mRecyclerViewCommitStudent.setNestedScrollingEnabled(false);
            mRecyclerViewCommitStudent.setHasFixedSize(true);
            mRecyclerViewCommitStudent.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            mRecyclerViewCommitStudent.setAdapter(mCommitStudentListAdapter);

            mTabCommitStudent.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    toggleCommitStudentList(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }

        // Tabs are rebuilt on each load so their labels carry fresh counts. For example, counts of
        // 12 and 30 give the labels 未交(12) and 已交(30). The counts come from mDetailVo, which
        // setUpDetailInfo has just set to this same detail.
        mTabCommitStudent.removeAllTabs();
        mTabCommitStudent.addTab(mTabCommitStudent.newTab().setText("未交(" + mDetailVo.getNotPaidStudentNum() + ")"), INDEX_NOT_COMMIT, true);
        mTabCommitStudent.addTab(mTabCommitStudent.newTab().setText("已交(" + mDetailVo.getHasPaidStudentNum() + ")"), INDEX_COMMIT, false);
        // The explicit call resets the view to the not-submitted list after every reload,
        // whichever tab was shown before.
        toggleCommitStudentList(INDEX_NOT_COMMIT);
    }

    /**
     * Records the position before swapping lists. A position other than the two constants updates
     * mTabIndex but leaves the list unchanged.
     */
    private void toggleCommitStudentList(int position) {
        if (mDetailVo == null) return;

        mTabIndex = position;
        if (position == INDEX_NOT_COMMIT) {
            // notifyDataSetChanged redraws the whole list, because the two tabs' lists are
            // unrelated.
            mCommitStudentListAdapter.setDataList(mDetailVo.getNotPaidStudent());
            mCommitStudentListAdapter.notifyDataSetChanged();
        } else if (position == INDEX_COMMIT) {
            mCommitStudentListAdapter.setDataList(mDetailVo.getHasPaidStudent());
            mCommitStudentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the detail when a submission of this homework was removed, so the counts and lists
     * update. Events for other homework ids are ignored.
     */
    @Subscribe
    public void onHomeworkCommitRemoved(HomeworkCommitRemovedEvent event) {
        if (mHomeworkId.equals(event.getHomeworkId())) {
            requestDetail();
        }
    }
}
