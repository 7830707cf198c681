/*
 * Shows one student's submitted homework answer and its comment thread. Teachers and parents can
 * comment with text, emoji and up to nine pictures, or delete the submission. init reads the
 * homework and student ids from the intent, builds the list header, the emoji keyboard and the
 * upload engine, then requests the answer detail and the first comment page. Sending runs as a
 * chain: startComment validates, startUploadCommentImage may ask for confirmation off Wi-Fi, and
 * uploadImages uploads pictures one at a time through the upload listener, building a JSON array
 * string. After the last picture, requestComment posts the text with that string and reloads the
 * comments. mDetailVo must be loaded before commenting or deleting, and mPhotoFile survives
 * recreation so a camera result can still be read.
 */
package com.renlario.im.module.homework.detail.finished;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.EmojiUtil;
import com.torvalio.common.FileTool;
import com.torvalio.common.ParseEmojiUtil;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.UploadAction;
import com.torvalio.widget.ActionSheetDialog;
import com.torvalio.widget.XListView;
import com.torvalio.widget.emojikeyboard.ArticleCommentEkb;
import com.torvalio.widget.emojikeyboard.interfaces.OnEmojiClickListener;
import com.torvalio.widget.emojikeyboard.interfaces.OnEmojiDisplayListener;
import com.torvalio.widget.emojikeyboard.interfaces.OnPageInstantiateListener;
import com.torvalio.widget.emojikeyboard.widget.EmojiEditText;
import com.torvalio.widget.emojikeyboard.widget.EmojiGridView;
import com.torvalio.widget.emojikeyboard.widget.FuncLayout;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.module.homework.BaseHomeworkActivity;
import com.renlario.im.module.homework.HomeworkCommitRemovedEvent;
import com.renlario.im.module.homework.HomeworkImageAdapter;
import com.renlario.im.module.homework.HomeworkUploadVo;
import com.renlario.im.module.homework.SimplePhotoVo;
import com.renlario.im.module.homework.detail.HomeworkAttachmentListAdapter;
import com.renlario.im.module.homework.detail.HomeworkFileVo;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.photo.util.NetUtil;
import com.renlario.im.ui.adapter.EmojiAdapter;
import com.renlario.im.ui.adapter.EmojiPagerAdapter;
import com.renlario.im.ui.adapter.SentPicAdapter;
import com.renlario.im.vo.BaseResponseVo;
import com.renlario.im.vo.circle.CommentPicUploadVo;
import com.renlario.im.vo.emoji.EmojiEntity;
import com.renlario.im.vo.emoji.EmojiPageEntity;
import com.renlario.im.vo.emoji.EmojiPageSetEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;

/**
 * Besides hosting the screen, the activity is the listener for the keyboard's function panel, for
 * emoji taps and cell binding, and for the add-picture and long-press callbacks of the
 * pending-picture grid.
 */
@ContentView(R.layout.activity_homework_detail_commit)
public class HomeworkDetailCommitActivity extends BaseHomeworkActivity implements FuncLayout.OnFuncKeyBoardListener, OnEmojiClickListener<EmojiEntity>, OnEmojiDisplayListener<EmojiEntity>, SentPicAdapter.OnSpecifiedItemListener {
    /**
     * Intent extra keys written by start and read back in init; KEY_PHOTO_FILE is instead the
     * saved-state key for the camera output path.
     */
    private static final String KEY_HOMEWORK_ID = "KEY_HOMEWORK_ID";
    private static final String KEY_STUDENT_ID = "KEY_STUDENT_ID";
    private static final String KEY_IS_TEACHER = "KEY_IS_TEACHER";
    private static final String KEY_PHOTO_FILE = "KEY_PHOTO_FILE";
    /**
     * onAddPicClick compares the number of pictures already chosen against this limit before
     * offering the camera or gallery.
     */
    private static final int MAX_COUNT_IMAGE_COMMENT = 9;

    /**
     * These views live in the inflated list header, not in the activity layout, so they scroll
     * together with the comments.
     */
    private TextView mTextViewPublisher;
    private TextView mTextViewDate;
    private TextView mTextViewContent;
    private TextView mTextViewAttachment;
    private RecyclerView mRecyclerViewImage;
    private RecyclerView mRecyclerViewAttachment;
    /**
     * Hosts the detail header and the paged comment rows; its footer drives loading further pages.
     */
    private XListView mXListViewComment;
    private View mViewContent;
    /**
     * Shown only to teachers and parents; tapping it asks for confirmation before the delete
     * request is sent.
     */
    private View mViewDelete;

    /**
     * Comment input panel holding the edit text, the emoji pager, the picture grid and the send
     * button.
     */
    private ArticleCommentEkb mAcekb;
    /**
     * Pending comment pictures. The code treats the adapter's last position as the add-picture
     * cell and inserts new pictures just before it, so getCount() is one more than the number of
     * pictures.
     */
    private SentPicAdapter mSentPicAdapter;
    /**
     * Target file for the camera app; kept in saved state because onActivityResult reads its path
     * after the camera returns.
     */
    private File mPhotoFile;
    private String mCameraDir;
    /**
     * Uploads one picture per call; its listener continues the chain until every pending picture
     * is sent.
     */
    private UploadAction mUploadEngineImage;

    /**
     * Position in the pending-picture list of the upload in flight, shared between uploadImages
     * and the upload listener.
     */
    private int mCurrentUploadIndex = 0;
    /**
     * Accumulates the JSON array sent with a comment. For two pictures it becomes "[" + first
     * object + "," + second object + "]"; with no pictures it stays empty.
     */
    private StringBuilder mUploadArgumentImage = new StringBuilder("");

    private String mHomeworkId;
    private String mStudentId;

    private HomeworkDetailCommitCommentListAdapter mCommentListAdapter;
    private HomeworkImageAdapter mHomeworkImageListAdapter;
    private HomeworkAttachmentListAdapter mHomeworkAttachmentListAdapter;

    /**
     * Null until the detail request succeeds; startComment and requestDeleteHomeworkCommit return
     * early while it is null, because both need its answer id.
     */
    private HomeworkDetailFinishedVo mDetailVo;

    /**
     * Only the homework and student ids travel in the intent; everything else is loaded over the
     * network once the screen opens.
     */
    public static void start(Context context, String homeworkId, String studentId) {
        Intent i = new Intent(context, HomeworkDetailCommitActivity.class);
        i.putExtra(KEY_HOMEWORK_ID, homeworkId);
        i.putExtra(KEY_STUDENT_ID, studentId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity can be destroyed while the camera app is in front, so the saved path is
        // restored here; without it the camera result in onActivityResult would have no file to
        // read.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_FILE) != null) {
            mPhotoFile = new File(savedInstanceState.getString(KEY_PHOTO_FILE));
        }
        // Relaxed VM policy so file:// URIs can be handed to the camera app
        StrictMode.VmPolicy.Builder localBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(localBuilder.build());
        localBuilder.detectFileUriExposure();
        super.baseInit();
        init();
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
     * Views, adapters, keyboard and uploader are all set up before the two requests, because the
     * request callbacks write into them.
     */
    private void init() {
        mHomeworkId = this.getIntent().getStringExtra(KEY_HOMEWORK_ID);
        mStudentId = this.getIntent().getStringExtra(KEY_STUDENT_ID);

        // Inflated without a parent and added as a list header, so the detail scrolls with the
        // comment list rather than staying fixed.
        View view = getLayoutInflater().inflate(R.layout.header_homework_detail_finished, null);

        mXListViewComment = (XListView) findViewById(R.id.xlv_comment);
        mXListViewComment.addHeaderView(view);

        mViewContent = view.findViewById(R.id.ll_content);
        mTextViewPublisher = (TextView) view.findViewById(R.id.tv_publisher);
        mTextViewDate = (TextView) view.findViewById(R.id.tv_date);
        mTextViewContent = (TextView) view.findViewById(R.id.tv_content);
        mTextViewAttachment = (TextView) view.findViewById(R.id.tv_title_attachment);
        mRecyclerViewImage = (RecyclerView) view.findViewById(R.id.rv_image);
        mRecyclerViewAttachment = (RecyclerView) view.findViewById(R.id.rv_attachment);

        mViewDelete = findViewById(R.id.fl_delete);
        // Deletion is offered only to teacher and parent roles; other users never see the button.
        mViewDelete.setVisibility(isUserTeacher() || isUserParent() ? View.VISIBLE : View.GONE);
        mViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteHomework();
            }
        });

        mCommentListAdapter = new HomeworkDetailCommitCommentListAdapter(getActivity()) {
            @Override
            public void onCommentClick(View view, int commentPosition, HomeworkDetailFinishedCommentListVo commentListVo) {

            }
        };

        // Only pull-up paging is enabled; the first page and reloads after commenting come from
        // direct requestCommentList(true) calls, not from a pull gesture.
        mXListViewComment.setPullLoadEnable(true);
        mXListViewComment.setPullRefreshEnable(false);
        mXListViewComment.setAdapter(mCommentListAdapter);
        mXListViewComment.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                requestCommentList(true);
            }

            @Override
            public void onLoadMore() {
                requestCommentList(false);
            }
        });

        initKeyboard();
        initUpload();

        // The two requests are independent and run in parallel; the comment list does not wait for
        // the detail.
        requestDetail();
        requestCommentList(true);
    }

    /**
     * The confirmation text differs by role, with teachers being asked about the student's
     * submission; the request is sent only when the positive button is pressed.
     */
    private void deleteHomework() {
        showAlertDialog(isUserTeacher() ? "是否删除该学生已提交的作业？" : "是否删除已提交的作业？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeleteHomeworkCommit();
                    }
                });
    }

    private void initKeyboard() {
        // Camera photos for comments are written to this cache subfolder; onAddPicClick builds
        // each new file name inside it.
        mCameraDir = FileTool.getExternalCacheDir(this, "Camera");
        mAcekb = (ArticleCommentEkb) findViewById(R.id.ekb_article_comment);
        // Only teachers and parents can type comments; for other users the keyboard stays
        // disabled.
        mAcekb.enableInput(isUserTeacher() || isUserParent());
        mAcekb.getCurEditText().setHint("请输入评论内容...");
        mAcekb.setShowLikeButton(false);

        mAcekb.addOnFuncKeyboardListener(this);

        // Each emoji page is a 7-column, 3-row grid, with the delete button placed in the last
        // cell of every page.
        EmojiPageSetEntity pageSetEntity
                = new EmojiPageSetEntity.Builder<>()
                .setColumns(7)
                .setRows(3)
                .setDelBtnStatus(EmojiPageEntity.DEL_BTN_STATUS.LAST)
                .setEmojiList(ParseEmojiUtil.parseHashMap(EmojiUtil.sLdEmojiHashMap))
                .setOnPageInstantiateListener(new OnPageInstantiateListener<EmojiPageEntity>() {
                    @Override
                    public View instantiateItem(ViewGroup container, int position, EmojiPageEntity pageEntity) {
                        // A page's grid is built only the first time it is shown and then cached
                        // on the page entity, so swiping back to a page reuses the same view.
                        if (pageEntity.getRootView() == null) {
                            EmojiGridView grid = new EmojiGridView(getActivity());
                            grid.setNumColumns(pageEntity.getColumns());
                            pageEntity.setRootView(grid);

                            try {
                                EmojiAdapter adapter = new EmojiAdapter(getActivity(), pageEntity, HomeworkDetailCommitActivity.this);
                                adapter.setOnEmojiDisplayListener(HomeworkDetailCommitActivity.this);

                                GridView realGridView = grid.getRealGridView();
                                realGridView.setAdapter(adapter);
                            } catch (Exception e) {
                            }
                        }
                        return pageEntity.getRootView();
                    }
                })
                .build();
        EmojiPagerAdapter adapter = new EmojiPagerAdapter();
        adapter.add(pageSetEntity);
        mAcekb.setAdaper(adapter);

        // Second function panel: a 4-column grid of pending comment pictures ending in the add
        // cell.
        GridView viewPic = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_face_grid, null);
        mSentPicAdapter = new SentPicAdapter();
        mSentPicAdapter.setOnSpecifiedItemListener(this);
        viewPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the last cell opens the add dialog. It passes getCount() - 1, the number of
                // pictures already chosen: with 3 pictures the count is 4, the tap is at position
                // 3, and 3 is passed.
                if (position == mSentPicAdapter.getCount() - 1) {
                    onAddPicClick(mSentPicAdapter.getCount() - 1);
                }
            }
        });

        viewPic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Long-pressing a real picture offers to remove it and consumes the event; on the
                // add cell it returns false, so nothing happens.
                if (position != mSentPicAdapter.getCount() - 1) {
                    CommentPicUploadVo curVo = mSentPicAdapter.getItem(position);
                    onPicLongClick(curVo);
                    return true;
                }
                return false;
            }
        });

        viewPic.setAdapter(mSentPicAdapter);
        viewPic.setNumColumns(4);

        // A 10 dp padding converted to pixels for the current screen density.
        int padding = DensityUtil.dip2px(10);
        viewPic.setPadding(padding, padding, padding, padding);

        mAcekb.addFuncView(viewPic);

        // When delete is pressed on an empty field the hint is cleared; returning false still lets
        // the edit text handle the key normally.
        mAcekb.getCurEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (mAcekb.getCurEditText().getText().toString().length() == 0) {
                        mAcekb.getCurEditText().setHint("");
                    }
                }
                return false;
            }
        });

        mAcekb.getSendCommentBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startComment();
            }
        });
    }

    /**
     * The listener fires once per finished upload and starts the next one itself, so pictures go
     * strictly one after another in list order.
     */
    private void initUpload() {
        mUploadEngineImage = new UploadAction(this);
        mUploadEngineImage.setListener(new UploadAction.IUploadListener() {
            @Override
            public void onUpload(int id, String net_file_path) {
                // The server path is stored with its last path segment as the file name, then
                // serialised as one element of the array.
                HomeworkUploadVo uploadVo = new HomeworkUploadVo(net_file_path, new File(net_file_path).getName());

                mUploadArgumentImage.append(JSON.toJSONString(uploadVo));

                mCurrentUploadIndex += 1;
                // With 3 pictures: after the first upload the index becomes 1, so a comma is added
                // and picture 1 starts; after the third it becomes 3, so "]" closes the array and
                // the comment is posted.
                if (mCurrentUploadIndex < mSentPicAdapter.getImageCount()) {
                    mUploadArgumentImage.append(",");
                    String uploadPicPath = mSentPicAdapter.getImageList().get(mCurrentUploadIndex).getPhotoAbsPath();
                    mUploadEngineImage.uploadBitmap(mCurrentUploadIndex, uploadPicPath);

                } else {
                    mUploadArgumentImage.append("]");
                    requestComment();
                }
            }

            // Only the normal upload callback matters here; the large-image callback does nothing.
            @Override
            public void onBigUpload(int id, String bigPath) {
            }
        });
    }

    /**
     * Text is mandatory: a comment with pictures but blank or whitespace-only text is rejected
     * with a toast. The login and loaded-detail checks return silently.
     */
    private void startComment() {
        if (!isLogin()) {
            return;
        }

        if (mDetailVo == null) {
            return;
        }

        if (TextUtils.isEmpty(mAcekb.getCurEditText().getText().toString().trim())) {
            showToast("评论内容不能为空");
            return;
        }

        startUploadCommentImage();
    }

    /**
     * Off Wi-Fi the user must confirm before any picture is uploaded; cancelling drops the send
     * and keeps text and pictures.
     */
    private void startUploadCommentImage() {
        if (!NetUtil.isWifi(getActivity())) {
            showAlertDialog("是否在当前非Wifi环境下上传?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uploadImages();
                }
            });

            return;
        }

        uploadImages();
    }

    /**
     * Both shared fields are reset on every attempt, so a partial array from an earlier,
     * unfinished attempt is discarded before a new one starts.
     */
    private void uploadImages() {
        mCurrentUploadIndex = 0;
        mUploadArgumentImage.delete(0, mUploadArgumentImage.length());

        // With no pictures the comment is posted at once, and the image argument is an empty
        // string rather than "[]".
        if (mSentPicAdapter.getImageCount() == 0) {
            requestComment();
            return;
        }

        mUploadArgumentImage.append("[");

        // Only the first upload starts here; the listener in initUpload starts each following one.
        String uploadPath = mSentPicAdapter.getImageList().get(mCurrentUploadIndex).getPhotoAbsPath();
        mUploadEngineImage.uploadBitmap(mCurrentUploadIndex, uploadPath);
    }

    /**
     * A loading dialog covers the request. On an ok response the answer object is shown through
     * setUpDetailInfo; on a non-ok response the header stays in its initial state.
     */
    private void requestDetail() {
        PaintApi.getInstance().getHomeworkDetailFinished(getActivity(),
                getUserInfoVo().getUserId(),
                mHomeworkId,
                mStudentId,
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
                        HomeworkDetailFinishedResponseVo responseVo = JSON.parseObject(t, HomeworkDetailFinishedResponseVo.class);
                        if (responseVo.isOk()) {
                            HomeworkDetailFinishedVo finishedVo = responseVo.getData().getAnswer();
                            setUpDetailInfo(finishedVo);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Deletes by the answer id of the loaded detail. On success it posts a
     * HomeworkCommitRemovedEvent carrying the homework and student ids for EventBus subscribers,
     * shows a toast and leaves the screen.
     */
    private void requestDeleteHomeworkCommit() {
        if (mDetailVo == null) {
            return;
        }
        PaintApi.getInstance().deleteHomeworkComment(getActivity(),
                getUserInfoVo().getUserId(),
                mDetailVo.getAnswerId(),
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
                        BaseResponseVo responseVo = JSON.parseObject(t, BaseResponseVo.class);
                        if (responseVo.isOk()) {
                            EventBus.getDefault().post(new HomeworkCommitRemovedEvent(mHomeworkId, mStudentId));
                            showToast(getString(R.string.homework_commit_removed));
                            onBackPressed();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * A null answer is ignored, leaving mDetailVo unset, so commenting and deleting stay blocked.
     * Otherwise the content area is revealed and filled.
     */
    private void setUpDetailInfo(HomeworkDetailFinishedVo infoVo) {
        if (infoVo == null) {
            return;
        }

        mDetailVo = infoVo;

        mViewContent.setVisibility(View.VISIBLE);
        mTextViewPublisher.setText(infoVo.getCreateName());
        mTextViewDate.setText(infoVo.getCreateTime());
        mTextViewContent.setText(infoVo.getWorkContent());

        setUpDetailImage(infoVo.getImgList());
        setUpDetailAttachment(infoVo.getFileList());
    }

    /**
     * An empty or null list hides the image grid. The 3-column adapter is created on the first
     * non-empty list, and later calls only replace its data. Nested scrolling is off so the grid
     * moves with the outer list.
     */
    private void setUpDetailImage(List<SimplePhotoVo> listImage) {
        if (listImage == null || listImage.isEmpty()) {
            mRecyclerViewImage.setVisibility(View.GONE);

        } else {
            mRecyclerViewImage.setVisibility(View.VISIBLE);

            if (mHomeworkImageListAdapter == null) {
                mHomeworkImageListAdapter = new HomeworkImageAdapter(getActivity()) {
                    @Override
                    public void onImageClick(View view, SimplePhotoVo curVo, List<SimplePhotoVo> allVo, int imagePos) {
                        launchImageGallery(allVo, imagePos);
                    }
                };
                mRecyclerViewImage.setHasFixedSize(true);
                mRecyclerViewImage.setNestedScrollingEnabled(false);
                mRecyclerViewImage.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false));
                mRecyclerViewImage.setAdapter(mHomeworkImageListAdapter);
            }

            mHomeworkImageListAdapter.setImageVoList(listImage);
        }
    }

    /**
     * Works like setUpDetailImage, but also hides or shows the attachment title; tapping a file
     * starts its download.
     */
    private void setUpDetailAttachment(List<HomeworkFileVo> attachmentList) {
        if (attachmentList == null || attachmentList.isEmpty()) {
            mTextViewAttachment.setVisibility(View.GONE);
            mRecyclerViewAttachment.setVisibility(View.GONE);

        } else {
            mTextViewAttachment.setVisibility(View.VISIBLE);
            mRecyclerViewAttachment.setVisibility(View.VISIBLE);

            if (mHomeworkAttachmentListAdapter == null) {
                mHomeworkAttachmentListAdapter = new HomeworkAttachmentListAdapter(getActivity()) {
                    @Override
                    public void onFileClick(View view, final HomeworkFileVo curVo, int position) {
                        startDownloadAttachment(curVo);
                    }
                };

                mRecyclerViewAttachment.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                mRecyclerViewAttachment.setAdapter(mHomeworkAttachmentListAdapter);
            }

            mHomeworkAttachmentListAdapter.setAttachment(attachmentList);
        }
    }

    /**
     * The offset is 0 on refresh, otherwise the number of comments already loaded. With 20 loaded,
     * load-more asks for items from 20, in pages of 10.
     */
    private void requestCommentList(final boolean isRefresh) {
        PaintApi.getInstance().getHomeworkDetailFinishedCommentList(getActivity(),
                getUserInfoVo().getUserId(),
                mStudentId,
                mHomeworkId,
                isRefresh ? 0 : mCommentListAdapter.getCount(),
                10,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // On refresh the old rows are cleared only after a successful response, so
                        // a failed reload keeps the current comments.
                        HomeworkDetailFinishedCommentListResponseVo listVo = JSON.parseObject(t, HomeworkDetailFinishedCommentListResponseVo.class);
                        if (listVo.isOk()) {
                            if (isRefresh) {
                                mCommentListAdapter.removeAll();
                            }

                            List<HomeworkDetailFinishedCommentListVo> listVoComment = listVo.getData().getCommentList();
                            mCommentListAdapter.addList(listVoComment);
                            stopRefreshing(mXListViewComment);

                            // A page with fewer than 10 items means the server has no more, so the
                            // footer switches to its all-loaded state.
                            if (listVoComment.size() < 10) {
                                mXListViewComment.setFooterLoadAll();
                            }

                            if (isRefresh) {
                                mXListViewComment.smoothScrollToPositionFromTop(0, 0, 1);
                            }

                        } else {
                            stopRefreshing(mXListViewComment);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        stopRefreshing(mXListViewComment);
                    }
                });
    }

    @Override
    public void onFuncPop(int keyBoardHeight) {

    }

    @Override
    public void onFuncClose() {

    }

    /**
     * The delete cell sends a synthetic delete key-down to the edit text, so it erases exactly as
     * backspace would. Any other emoji inserts its content text at the cursor position.
     */
    @Override
    public void onEmojiClick(EmojiEntity emoji, boolean isDelBtn) {
        if (emoji == null && !isDelBtn) {
            return;
        }
        EmojiEditText editText = this.mAcekb.getCurEditText();
        if (isDelBtn) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            if (editText != null) {
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        } else {
            String emojiStr = emoji.getContent();
            if (editText != null) {
                int index = editText.getSelectionStart();
                Editable editable = editText.getText();
                editable.insert(index, emojiStr);
            }
        }
    }

    /**
     * The icon URI holds a drawable resource id as decimal text, parsed here to set the image; the
     * delete cell uses a fixed icon.
     */
    @Override
    public void onBindView(int idx, ViewGroup root, RelativeLayout sampleView, ImageView imageView, EmojiEntity emoji, boolean isDelBtn) {
        if (emoji == null && !isDelBtn) {
            return;
        }
        sampleView.setBackgroundResource(R.drawable.selector_bg_emoji);
        if (isDelBtn) {
            imageView.setImageResource(R.drawable.face_delete);
        } else {
            imageView.setImageResource(Integer.parseInt(emoji.getIconUri()));
        }
    }

    /**
     * curPicCount is the number of pictures already chosen; at 9 only a limit toast is shown. The
     * camera needs camera and storage permission and returns with request code 1. The gallery
     * picker receives the current count under "count" and returns with request code 2.
     */
    @Override
    public void onAddPicClick(final int curPicCount) {
        if (curPicCount == MAX_COUNT_IMAGE_COMMENT) {
            showToast(R.string.pic_at_most, MAX_COUNT_IMAGE_COMMENT);

        } else {
            new ActionSheetDialog(getActivity()).builder()
                    .setCancelable(true)
                    .setTitle(R.string.action_sheet_dialog_title)
                    .addSheetItem(R.string.from_camera, null,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    PermissionUtils.checkPermission(getActivity(),
                                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            new PermissionUtils.CheckResult() {
                                                @Override
                                                public void success() {
                                                    // A fresh "comment_"-prefixed .jpg file is created
                                                    // in the camera folder for each shot and kept in
                                                    // mPhotoFile for the result handler.
                                                    mPhotoFile = new File(mCameraDir, FileTool.createFileName("comment_", ".jpg"));

                                                    Uri outputFileUri = Uri.fromFile(mPhotoFile);
                                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                                    startActivityForResult(intent, 1);
                                                }

                                                @Override
                                                public void fail(String errorTips) {
                                                    ToastUtil.showShortTime(getActivity(), errorTips);
                                                }
                                            });
                                }
                            }).addSheetItem(R.string.from_gallery, null, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            new PermissionUtils.CheckResult() {
                                @Override
                                public void success() {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), SelectMultiplePhotoActivity.class);
                                    intent.putExtra("count", curPicCount);
                                    startActivityForResult(intent, 2);
                                }

                                @Override
                                public void fail(String errorTips) {
                                    ToastUtil.showShortTime(getActivity(), errorTips);
                                }
                            });
                }
            }).show();
        }
    }

    /**
     * Removal happens only after the user confirms in the dialog; cancelling keeps the picture.
     */
    @Override
    public void onPicLongClick(final CommentPicUploadVo curVo) {
        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(getString(R.string.del_msg, "图片"))
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSentPicAdapter.removeObject(curVo);
                    }
                }).setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Sends the trimmed text with the image array string built by the upload chain. On success it
     * clears the pictures, the text and the keyboard state, then reloads comments from the first
     * page so the new one appears.
     */
    public void requestComment() {
        String message = mAcekb.getCurEditText().getText().toString().trim();
        PaintApi.getInstance().commentHomeworkDetailFinished(getActivity(),
                getUserInfoVo().getUserId(),
                mDetailVo.getAnswerId(),
                message,
                mUploadArgumentImage.toString(),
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
                        BaseResponseVo responseVo = JSON.parseObject(t, BaseResponseVo.class);
                        if (responseVo.isOk()) {
                            showToast(getString(R.string.comment_success));
                            mSentPicAdapter.removeAll();
                            mAcekb.getCurEditText().setText(null);
                            mAcekb.reset();

                            requestCommentList(true);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Stores the pending camera path so onCreate can restore it if the activity is recreated while
     * the camera is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            outState.putString(KEY_PHOTO_FILE, mPhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, and the pending-picture list stays unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    String photoPath = mPhotoFile.getAbsolutePath();

                    Uri path = Uri.fromFile(mPhotoFile);

                    // The media scanner is told about the new photo so it shows up in the device
                    // gallery.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, path);
                    sendBroadcast(intent);

                    CommentPicUploadVo vo = new CommentPicUploadVo();
                    vo.setPhotoAbsPath(photoPath);
                    // Inserting at getCount() - 1 puts the photo before the add cell, keeping that
                    // cell last.
                    mSentPicAdapter.addObject(vo, mSentPicAdapter.getCount() - 1);
                    break;

                case 2:
                    // The picker returns its selection as a serialised PhotoInfo list under
                    // "ImageList"; each absolute path becomes a pending picture inserted before
                    // the add cell.
                    List<PhotoInfo> listPhoto = (List<PhotoInfo>) data.getSerializableExtra("ImageList");

                    List<CommentPicUploadVo> upLoadList = new ArrayList<CommentPicUploadVo>();
                    for (PhotoInfo photo : listPhoto) {
                        CommentPicUploadVo uploadVo = new CommentPicUploadVo();
                        uploadVo.setPhotoAbsPath(photo.getPath_absolute());
                        upLoadList.add(uploadVo);
                    }
                    mSentPicAdapter.addList(upLoadList, mSentPicAdapter.getCount() - 1);

                    break;

                default:
                    break;
            }
        }
    }
}
