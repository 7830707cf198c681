/*
 * Shows one homework's detail for a parent viewing one student's assignment. It reads the homework
 * and student ids from the launching intent and requests the detail from the server. Once the
 * response parses as OK, it fills in the publisher, the time, the text, an image grid and an
 * attachment list. The single action button opens the submitted-work screen or the do-homework
 * screen, chosen by the commit flag in the loaded detail. While alive, the activity listens on the
 * default EventBus for commit and commit-removed events that match both ids, and it flips that
 * flag and the button label without reloading.
 */
package com.renlario.im.module.homework.detail.parent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.module.homework.BaseHomeworkActivity;
import com.renlario.im.module.homework.HomeworkCommitEvent;
import com.renlario.im.module.homework.HomeworkCommitRemovedEvent;
import com.renlario.im.module.homework.HomeworkImageAdapter;
import com.renlario.im.module.homework.SimplePhotoVo;
import com.renlario.im.module.homework.detail.HomeworkAttachmentListAdapter;
import com.renlario.im.module.homework.detail.HomeworkFileVo;
import com.renlario.im.module.homework.detail.finished.HomeworkDetailCommitActivity;
import com.renlario.im.module.homework.publish.HomeworkDoActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;

/**
 * 家长端：作业详情（待完成，已完成）
 */
@ContentView(R.layout.activity_homework_detail_parent)
public class HomeworkDetailParentActivity extends BaseHomeworkActivity {

    // 作业详情接口 - 参数
    private static final String KEY_HOMEWORK_ID = "KEY_HOMEWORK_ID";
    /**
     * Key for the student id extra; the homework and the student together identify what this
     * screen shows and which events apply to it.
     */
    private static final String KEY_STUDENT_ID = "KEY_STUDENT_ID";

    /**
     * Read once in init from the intent. Both must be non-null, because the event handlers call
     * equals on them.
     */
    private String              mHomeworkId;
    private String              mStudentId;

    /**
     * Null until a successful response is applied; the button click and both event handlers do
     * nothing while it is null.
     */
    private HomeworkDetailParentVo mDetailVo;

    private View                mViewContent;
    private TextView            mTextViewPublisher;
    // 作业发布的时间
    private TextView            mTextViewDate;
    // 作业详情
    private TextView            mTextViewContent;
    private TextView            mTextViewAttachment;

    private RecyclerView        mRecyclerViewImage;
    private RecyclerView        mRecyclerViewAttachment;

    private Button              mButtonAction;
    // 列表-作业图片列表适配器
    private HomeworkImageAdapter mHomeworkImageListAdapter;
    // 列表-作业附件列表适配器
    private HomeworkAttachmentListAdapter mHomeworkAttachmentListAdapter;

    public static void start(Context context, String homeworkId, String studentId) {
        context.startActivity(getStartIntent(context, homeworkId, studentId));
    }

    /**
     * Puts both ids under the keys that init reads back; start wraps this, and callers that need
     * the Intent itself can use it directly.
     */
    public static Intent getStartIntent(Context context, String homeworkId, String studentId) {
        Intent intent = new Intent(context, HomeworkDetailParentActivity.class);
        intent.putExtra(KEY_HOMEWORK_ID, homeworkId);
        intent.putExtra(KEY_STUDENT_ID, studentId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // baseInit runs before init so the base setup is in place before views are bound and the
        // request is sent.
        super.onCreate(savedInstanceState);
        super.baseInit();

        init();

        // Subscribing comes after init has read the ids, since the handlers compare incoming
        // events against them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initTitle() {
        setTitleContent(getString(R.string.homework_detail));
        setBtnBack();
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();

    }

    /**
     * Reads the ids, binds every view, wires the action button, then fires the detail request; the
     * request must come last because its callbacks write into these views.
     */
    private void init() {
        mHomeworkId = getIntent().getStringExtra(KEY_HOMEWORK_ID);
        mStudentId = getIntent().getStringExtra(KEY_STUDENT_ID);

        mViewContent = findViewById(R.id.ll_content);
        mTextViewPublisher = (TextView) findViewById(R.id.tv_publisher);
        mTextViewDate = (TextView) findViewById(R.id.tv_date);
        mTextViewContent = (TextView) findViewById(R.id.tv_content);
        mTextViewAttachment = (TextView) findViewById(R.id.tv_title_attachment);
        mRecyclerViewImage = (RecyclerView) findViewById(R.id.rv_image);
        mRecyclerViewAttachment = (RecyclerView) findViewById(R.id.rv_attachment);

        mButtonAction = (Button) findViewById(R.id.btn_do_or_check_homework);
        mButtonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the detail has loaded is ignored, since the commit flag is not
                // known yet.
                if (mDetailVo == null) {
                    return;
                }
                // For example, a detail already committed opens HomeworkDetailCommitActivity; an
                // uncommitted one opens HomeworkDoActivity, both with the same two ids.
                if (mDetailVo.isHomeworkCommit()) {
                    HomeworkDetailCommitActivity.start(getActivity(), mHomeworkId, mStudentId);
                } else {
                    HomeworkDoActivity.start(getActivity(), mHomeworkId, mStudentId);
                }

            }
        });

        requestDetail();
    }

    /**
     * The loading dialog is shown on start and hidden on both success and failure. On failure or a
     * non-OK response nothing is filled in, so the content and button keep the state the layout
     * gives them.
     */
    private void requestDetail() {
        PaintApi.getInstance().getHomeworkDetailParent(getActivity(), getUserId_2(), mHomeworkId, mStudentId, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                hideLoadingDialog();

                // The work object inside the data may be absent; setUpDetailInfo returns early on
                // null.
                HomeworkDetailParentResponseVo vo = JSON.parseObject(t, HomeworkDetailParentResponseVo.class);
                if (vo.isOk()) {
                    HomeworkDetailParentVo work = vo.getData().getWork();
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

    /**
     * Stores the detail and makes the content and button visible, then delegates the image and
     * attachment sections.
     */
    private void setUpDetailInfo(HomeworkDetailParentVo detailVo) {
        if (detailVo == null) {
            return;
        }

        // Must be assigned before setHomeworkCommitState, which returns without doing anything
        // while mDetailVo is null.
        mDetailVo = detailVo;
        // Re-applies the server's flag mainly to set the button label to match it.
        setHomeworkCommitState(detailVo.isHomeworkCommit());

        mViewContent.setVisibility(View.VISIBLE);
        mButtonAction.setVisibility(View.VISIBLE);

        mTextViewPublisher.setText(detailVo.getCreateName());
        mTextViewDate.setText(detailVo.getCreateTime());
        mTextViewContent.setText(detailVo.getWorkContent());

        setUpDetailImage(detailVo.getImgList());
        setUpDetailAttachment(detailVo.getFileList());
    }

    /**
     * A null or empty list hides the grid. Otherwise the adapter is created once, on a
     * three-column vertical grid, and reused with new data on later calls.
     */
    private void setUpDetailImage(List<SimplePhotoVo> imageVoList) {
        if (imageVoList != null && !imageVoList.isEmpty()) {
            mRecyclerViewImage.setVisibility(View.VISIBLE);

            if (mHomeworkImageListAdapter == null) {
                mHomeworkImageListAdapter = new HomeworkImageAdapter(getActivity()) {
                    @Override
                    public void onImageClick(View view, SimplePhotoVo vo, List<SimplePhotoVo> all, int position) {
                        // Passes the whole list and the tapped index so the gallery can open at
                        // that image.
                        launchImageGallery(all, position);
                    }
                };
                mRecyclerViewImage.setHasFixedSize(true);
                // Nested scrolling is off, so the grid does not scroll on its own inside the page.
                mRecyclerViewImage.setNestedScrollingEnabled(false);
                mRecyclerViewImage.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
                mRecyclerViewImage.setAdapter(mHomeworkImageListAdapter);
            }

            mHomeworkImageListAdapter.setImageVoList(imageVoList);
        } else {
            mRecyclerViewImage.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as the images: the attachment title and list are shown or hidden together. The
     * adapter is built once on a vertical list and refilled on each call.
     */
    private void setUpDetailAttachment(List<HomeworkFileVo> fileList) {
        if (fileList != null && !fileList.isEmpty()) {
            mTextViewAttachment.setVisibility(View.VISIBLE);
            mRecyclerViewAttachment.setVisibility(View.VISIBLE);

            if (mHomeworkAttachmentListAdapter == null) {
                mHomeworkAttachmentListAdapter = new HomeworkAttachmentListAdapter(getActivity()) {
                    @Override
                    public void onFileClick(View view, final HomeworkFileVo file, int position) {
                        // Download handling is delegated to the inherited startDownloadAttachment.
                        startDownloadAttachment(file);
                    }

                };
                mRecyclerViewAttachment.setNestedScrollingEnabled(false);
                mRecyclerViewAttachment.setHasFixedSize(true);
                mRecyclerViewAttachment.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                mRecyclerViewAttachment.setAdapter(mHomeworkAttachmentListAdapter);
            }

            mHomeworkAttachmentListAdapter.setAttachment(fileList);
        } else {
            mTextViewAttachment.setVisibility(View.GONE);
            mRecyclerViewAttachment.setVisibility(View.GONE);
        }
    }

    // 改变作业的提交状态
    private void setHomeworkCommitState(boolean isCommit) {
        if (mDetailVo == null) {
            return;
        }
        mDetailVo.setHomeworkCommitState(isCommit);
        mButtonAction.setText(isCommit ? "查看作业" : "做作业");
    }

    @Subscribe
    public void onHomeworkCommit(HomeworkCommitEvent event) {
        // Only an event for this exact homework and this student applies; events for other
        // homeworks or other students are ignored.
        if (mHomeworkId.equals(event.getHomeworkId()) && mStudentId.equals(event.getStudentId())) {
            if (mDetailVo == null) {
                return;
            }
            setHomeworkCommitState(true);
        }
    }

    @Subscribe
    public void onHomeworkCommitRemoved(HomeworkCommitRemovedEvent event) {
        // Mirror of onHomeworkCommit: a matching removal flips the state back, so the next tap
        // opens the do-homework screen again.
        if (mHomeworkId.equals(event.getHomeworkId()) && mStudentId.equals(event.getStudentId())) {
            if (mDetailVo == null) {
                return;
            }
            setHomeworkCommitState(false);
        }
    }
    
}
