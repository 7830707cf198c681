/*
 * Lets a student write an answer to a homework item, attach photos from the camera or gallery and
 * one video, and submit it. Picked files are held in two adapters. Publishing uploads the images
 * one at a time: each finished upload callback appends a JSON entry and starts the next one, then
 * the attachments are uploaded the same way, and finally the text and both JSON arrays are sent
 * through PaintApi. The index counters and StringBuilders are shared between the start methods and
 * the listeners, so the chain runs in a fixed order: images, then attachments, then the request.
 * On success it posts HomeworkCommitEvent and leaves the screen.
 */
package com.renlario.im.module.homework.publish;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.FileTool;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.UploadAction;
import com.torvalio.widget.ActionSheetDialog;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.module.homework.BaseHomeworkActivity;
import com.renlario.im.module.homework.HomeworkCommitEvent;
import com.renlario.im.module.homework.HomeworkImageAdapter;
import com.renlario.im.module.homework.HomeworkUploadVo;
import com.renlario.im.module.homework.SimplePhotoVo;
import com.renlario.im.module.homework.detail.HomeworkAttachmentListAdapter;
import com.renlario.im.module.homework.detail.HomeworkFileVo;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.photo.util.NetUtil;
import com.renlario.im.ui.adapter.BaseRecyclerViewAdapter;
import com.renlario.im.vo.BaseResponseVo;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.VideoMultipleWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;

/**
 * 作业提交
 */
@ContentView(R.layout.activity_homework_do)
public class HomeworkDoActivity extends BaseHomeworkActivity {

    /**
     * Intent extra keys written by start and read back in init; they must match on both sides.
     */
    private static final String KEY_EXTRA_HOMEWORK_ID = "KEY_EXTRA_HOMEWORK_ID";
    private static final String KEY_EXTRA_STUDENT_ID = "KEY_EXTRA_STUDENT_ID";
    /**
     * Bundle key that keeps the camera output path across activity recreation, so the photo can
     * still be found when the camera result arrives.
     */
    private static final String KEY_PHOTO_FILE = "KEY_PHOTO_FILE";

    private EditText mEditText;

    private String mHomeworkId;
    private String mStudentId;
    /**
     * 输入字数统计
     */
    private TextView mTextViewNumInput;
    /**
     * 图片数量统计
     */
    private TextView mTextViewNumImage;
    /**
     * 添加图片
     */
    private View mViewAddImage;
    /**
     * 图片列表
     */
    private RecyclerView mRVImage;
    /**
     * 添加附件
     */
    private View mViewAddAttachment;
    /**
     * 附件列表
     */
    private RecyclerView mRVAttachment;
    /**
     * 发布
     */
    private Button mButtonPublish;
    /**
     * 选择视频
     */
    private static final int REQUEST_CODE_PICK_VIDEO = 291;
    /**
     * 当前上传的文件序号
     */
    private int mCurrentUploadIndexImage = 0;
    /**
     * Separate cursor for the attachment chain, so the image and attachment uploads keep their
     * positions apart.
     */
    private int mCurrentUploadIndexAttachment = 0;
    /**
     * 图片
     */
    private HomeworkImageAdapter mImageAdapter = null;
    /**
     * 上传参数：图片信息
     */
    private StringBuilder mUploadArgumentImage = new StringBuilder("");
    /**
     * 上传参数：附件信息
     */
    private StringBuilder mUploadArgumentAttachment = new StringBuilder("");
    /**
     * 拍照图片保存目录
     */
    private String mCameraDir;
    /**
     * Set just before the camera is launched and read in onActivityResult for request code 1; it
     * is also saved in and restored from the instance state.
     */
    private File mPhotoFile;
    /**
     * 上传处理
     */
    private UploadAction mUploadEngineImage;
    /**
     * Each UploadAction gets its own listener in init, so image and attachment completions are
     * routed to different callbacks.
     */
    private UploadAction mUploadEngineAttachment;
    /**
     * 附件列表
     */
    private HomeworkAttachmentListAdapter mAttachmentListAdapter;

    /**
     * Static launcher; both ids travel as extras and are read back by init when the activity is
     * created.
     */
    public static void start(Context context, String homeworkId, String studentId) {
        Intent intent = new Intent(context, HomeworkDoActivity.class);
        intent.putExtra(KEY_EXTRA_HOMEWORK_ID, homeworkId);
        intent.putExtra(KEY_EXTRA_STUDENT_ID, studentId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera file before init runs, so a photo taken while the activity
        // was destroyed and recreated is not lost.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_FILE) != null) {
            mPhotoFile = new File(savedInstanceState.getString(KEY_PHOTO_FILE));
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // baseInit runs before init, so the base class setup is done before views are looked up
        // and listeners attached.
        super.baseInit();
        init();
    }

    @Override
    protected void initTitle() {
        // Called from the base class to set the title text and back button.
        setTitleContent(getString(R.string.homework_do));
        setBtnBack();
    }

    private void init() {
        // Either id may be null if the activity was started without start; they are passed
        // unchanged to commitHomework and HomeworkCommitEvent.
        mHomeworkId = getIntent().getStringExtra(KEY_EXTRA_HOMEWORK_ID);
        mStudentId = getIntent().getStringExtra(KEY_EXTRA_STUDENT_ID);
        // Camera shots are written into this cache subfolder, named with a comment_ prefix and a
        // .jpg suffix.
        mCameraDir = FileTool.getExternalCacheDir(this, "Camera");
        mUploadEngineImage = new UploadAction(this);
        mUploadEngineAttachment = new UploadAction(this);
        mUploadEngineImage.setListener(mImageUploadListener);
        mUploadEngineAttachment.setListener(mAttachmentUploadListener);
        mEditText = (EditText) findViewById(R.id.et_input);
        mTextViewNumInput = (TextView) findViewById(R.id.tv_num_input_current);
        mTextViewNumImage = (TextView) findViewById(R.id.tv_num_image_current);
        mViewAddImage = findViewById(R.id.iv_add_img);
        mRVImage = (RecyclerView) findViewById(R.id.rv_image);
        mViewAddAttachment = findViewById(R.id.tv_attachment);
        mRVAttachment = (RecyclerView) findViewById(R.id.rv_attachment);
        mButtonPublish = (Button) findViewById(R.id.btn_publish);

        mViewAddImage.setOnClickListener(this);
        mViewAddAttachment.setOnClickListener(this);
        mButtonPublish.setOnClickListener(this);

        // Horizontal strip of image thumbnails. Nested scrolling is off, so the strip does not
        // take part in nested scrolling with an enclosing scroll container.
        mRVImage.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRVImage.setHasFixedSize(true);
        mRVImage.setNestedScrollingEnabled(false);

        mImageAdapter = new HomeworkImageAdapter(getActivity(), true, true) {
            @Override
            public void onImageClick(View v, SimplePhotoVo item, List<SimplePhotoVo> list, int position) {
                launchImageGallery(list, position);
            }
        };
        // Keeps the image counter equal to the adapter size whenever images are added or removed,
        // including removals made inside the adapter.
        mImageAdapter.setOnDataChangedListener(new BaseRecyclerViewAdapter.onDataChangedListener<SimplePhotoVo>() {
            @Override
            public void onDataChanged(List<SimplePhotoVo> list) {
                mTextViewNumImage.setText(String.valueOf(list.size()));
            }
        });
        mRVImage.setAdapter(mImageAdapter);

        /**
         * 附件列表
         */
        mRVAttachment.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRVAttachment.setHasFixedSize(true);
        mRVAttachment.setNestedScrollingEnabled(false);
        // Vertical list holding the picked video; a tap hands the file to startDownloadAttachment.
        mAttachmentListAdapter = new HomeworkAttachmentListAdapter(getActivity(), true) {
            @Override
            public void onFileClick(View v, HomeworkFileVo file, int position) {
                startDownloadAttachment(file);
            }
        };
        mRVAttachment.setAdapter(mAttachmentListAdapter);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Counts trimmed characters, matching the trimmed text that is checked and sent.
                // Going above MAX_COUNT_INPUT only turns the counter red.
                int num = mEditText.getText().toString().trim().length();
                mTextViewNumInput.setText(String.valueOf(num));

                mTextViewNumInput.setTextColor(num > MAX_COUNT_INPUT ? ContextCompat.getColor(getActivity(), R.color.red)
                        : ContextCompat.getColor(getActivity(), R.color.textcolor));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Routes the three clickable views: add image, add attachment, which first asks for storage
     * permission, and publish.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();

        if (viewId == mViewAddImage.getId()) {
            pickImage();
        } else if (viewId == mViewAddAttachment.getId()) {
            PermissionUtils.checkPermission(getActivity(), new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, new PermissionUtils.CheckResult() {
                @Override
                public void success() {
                    pickAttachment();
                }

                @Override
                public void fail(String errorTip) {
                    showToast(errorTip);
                }
            });
        } else if (viewId == mButtonPublish.getId()) {
            // Only blank text blocks publishing; images and attachments are optional.
            if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                showToast("请填写作业内容");
                return;
            }
            startUploading();
        }
    }

    /**
     * 开始上传
     */
    public void startUploading() {
        // The Wi-Fi prompt appears only when there is at least one image or attachment to upload.
        // Declining leaves everything untouched, while confirming starts the same chain as the
        // no-prompt branch.
        if (mImageAdapter.getItemCount() + mAttachmentListAdapter.getItemCount() > 0 && !NetUtil.isWifi(getActivity())) {
            showAlertDialog("是否在当前非Wifi环境下上传?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    uploadImages();
                }
            });
        } else {
            uploadImages();
        }
    }

    /**
     * Resets the cursor and clears the builder first, so a retry after a failed publish does not
     * add entries to the previous JSON. With no images the builder stays empty rather than
     * becoming an array, and the chain goes straight to attachments. Otherwise only the first
     * upload is started here; mImageUploadListener drives the rest.
     */
    private void uploadImages() {
        mCurrentUploadIndexImage = 0;
        mUploadArgumentImage.delete(0, mUploadArgumentImage.length());
        if (mImageAdapter.isEmpty()) {
            uploadAttachments();
            return;
        }
        mUploadArgumentImage.append("[");
        String imagePath = mImageAdapter.getData(mCurrentUploadIndexImage).getUrl();
        mUploadEngineImage.uploadBitmap(mCurrentUploadIndexImage, imagePath);
    }

    /**
     * 上传图片后上传附件
     */
    private void uploadAttachments() {
        // Same pattern as uploadImages, but for the video list and using uploadVideo; with nothing
        // to upload it goes straight to requestPublish.
        mCurrentUploadIndexAttachment = 0;
        mUploadArgumentAttachment.delete(0, mUploadArgumentAttachment.length());
        if (mAttachmentListAdapter.isEmpty()) {
            requestPublish();
            return;
        }
        mUploadArgumentAttachment.append("[");
        String imagePath = mAttachmentListAdapter.getData(mCurrentUploadIndexAttachment).getUrl();
        mUploadEngineAttachment.uploadVideo(mCurrentUploadIndexAttachment, imagePath);
    }

    /**
     * 选择图片
     */
    private void pickImage() {
        // The cap of MAX_COUNT_IMAGE is checked here before either source opens. The gallery
        // picker gets the current count and the same maximum, while the camera adds one image per
        // shot.
        if (mImageAdapter.getItemCount() == MAX_COUNT_IMAGE) {
            showToast("最多只能上传9张图片");
            return;
        }
        // Two-item action sheet: camera, which needs CAMERA and storage permission and uses
        // request code 1, or the multi-photo picker, which needs storage permission and uses
        // request code 2.
        new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                .setTitle(R.string.action_sheet_dialog_title)
                .addSheetItem(R.string.from_camera, null, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        PermissionUtils.checkPermission(getActivity(), new String[]{
                                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, new PermissionUtils.CheckResult() {
                            @Override
                            public void success() {
                                /**拍照方法*/
                                mPhotoFile = new File(mCameraDir, FileTool
                                        .createFileName("comment_", ".jpg"));
                                Uri uri = Uri.fromFile(mPhotoFile);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                HomeworkDoActivity.this.startActivityForResult(intent, 1);
                            }

                            @Override
                            public void fail(String errorTip) {
                                ToastUtil.showShortTime(getActivity(), errorTip);
                            }
                        });
                    }
                })
                .addSheetItem(R.string.from_gallery, null, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        PermissionUtils.checkPermission(getActivity(), new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, new PermissionUtils.CheckResult() {
                            @Override
                            public void success() {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), SelectMultiplePhotoActivity.class);
                                // Passes the current count and the maximum so the picker can limit
                                // how many more photos may be chosen; for example, with 6 already
                                // added and a maximum of 9, it can allow 3 more.
                                intent.putExtra("count", mImageAdapter.getItemCount());
                                intent.putExtra("maxpicsize", MAX_COUNT_IMAGE);
                                startActivityForResult(intent, 2);
                            }

                            @Override
                            public void fail(String errorTip) {
                                ToastUtil.showShortTime(getActivity(), errorTip);
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * 选择附件
     */
    private void pickAttachment() {
        // The album library delivers its result through the onResult action below, not through
        // onActivityResult.
        Album.video(this) // 选择视频。
                .multipleChoice()

                .requestCode(REQUEST_CODE_PICK_VIDEO)
                .camera(true)
                .columnCount(3)
                .selectCount(MAX_COUNT_ATTACHMENT)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, ArrayList<AlbumFile> result) {
                        // With selectCount(MAX_COUNT_ATTACHMENT) a single video is chosen. Clearing
                        // first means the list holds at most one attachment, replacing any earlier
                        // pick. result.get(0) relies on the result holding at least one file.
                        mAttachmentListAdapter.removeAll();
                        AlbumFile albumFile = result.get(0);
                        HomeworkFileVo vo = new HomeworkFileVo();
                        vo.setName(albumFile.getName());
                        vo.setUrl(albumFile.getPath());
                        // Marks the attachment with type code "3" on the HomeworkFileVo.
                        vo.setType("3");
                        mAttachmentListAdapter.addAttachment(vo);
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, String result) {
                    }
                })
                .start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending camera path only when a shot has been started; onCreate restores it.
        if (mPhotoFile != null) {
            outState.putString(KEY_PHOTO_FILE, mPhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera or gallery results add nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Request 1 reads the file the camera was told to write, asks the media scanner to
                // index it, and adds it as a local image.
                String filename = mPhotoFile.getAbsolutePath();
                Uri uri = Uri.fromFile(mPhotoFile);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                SimplePhotoVo vo = new SimplePhotoVo(true);
                vo.setName(mPhotoFile.getName());
                vo.setUrl(filename);
                mImageAdapter.addImage(vo);
            } else if (requestCode == 2) {
                @SuppressWarnings("unchecked")
                List<PhotoInfo> imageList = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
                List<SimplePhotoVo> list = new ArrayList<>();
                for (PhotoInfo photoInfo : imageList) {
                    SimplePhotoVo vo = new SimplePhotoVo(true);
                    vo.setName(photoInfo.getPath_file());
                    vo.setUrl(photoInfo.getPath_absolute());
                    mImageAdapter.addImage(vo);
                }
            }
        }
    }

    /**
     * Completion callback for one image. It ignores index and uses its own counter. For example,
     * with two images the builder grows from "[" to "[{a}" to "[{a}," when the second upload
     * starts, and to "[{a},{b}]" after the last one, which then hands over to uploadAttachments.
     */
    private UploadAction.IUploadListener mImageUploadListener = new UploadAction.IUploadListener() {
        @Override
        public void onUpload(int index, String filePath) {
            // Each entry records the path reported by the upload engine together with that path's
            // last segment as the name.
            HomeworkUploadVo vo = new HomeworkUploadVo(filePath, new File(filePath).getName());
            mUploadArgumentImage.append(JSON.toJSONString(vo));
            mCurrentUploadIndexImage++;
            // The count is read again from the adapter, so the loop stops at whatever the list
            // holds at that moment.
            if (mCurrentUploadIndexImage < mImageAdapter.getItemCount()) {
                mUploadArgumentImage.append(",");
                String imagePath = mImageAdapter.getData(mCurrentUploadIndexImage).getUrl();
                mUploadEngineImage.uploadBitmap(mCurrentUploadIndexImage, imagePath);
                return;
            }
            mUploadArgumentImage.append("]");

            uploadAttachments();
        }

        // Left empty: this chain moves on only through onUpload.
        @Override
        public void onBigUpload(int index, String filePath) {

        }
    };

    /**
     * Same sequencing as the image listener, for attachments. After the last attachment closes its
     * array, the request is sent.
     */
    private UploadAction.IUploadListener mAttachmentUploadListener = new UploadAction.IUploadListener() {
        @Override
        public void onUpload(int index, String filePath) {
            HomeworkUploadVo vo = new HomeworkUploadVo(filePath, new File(filePath).getName());
            mUploadArgumentAttachment.append(JSON.toJSONString(vo));
            mCurrentUploadIndexAttachment++;
            if (mCurrentUploadIndexAttachment < mAttachmentListAdapter.getItemCount()) {
                mUploadArgumentAttachment.append(",");
                String imagePath = mAttachmentListAdapter.getData(mCurrentUploadIndexAttachment).getUrl();
                mUploadEngineAttachment.uploadVideo(mCurrentUploadIndexAttachment, imagePath);
                return;
            }
            mUploadArgumentAttachment.append("]");
            requestPublish();
        }

        // Left empty, like the image listener's onBigUpload.
        @Override
        public void onBigUpload(int index, String filePath) {

        }
    };

    /**
     * 网络请求
     */
    private void requestPublish() {
        // Sends the trimmed text together with both JSON strings; either string is empty when its
        // list had no files.
        String content = mEditText.getText().toString().trim();
        PaintApi.getInstance().commitHomework(getActivity(), getUserId_2(), mHomeworkId, mStudentId, content, mUploadArgumentImage.toString()
                , mUploadArgumentAttachment.toString(), new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog("作业发布中...");
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        hideLoadingDialog();
                        BaseResponseVo baseResponseVo = JSON.parseObject(t, BaseResponseVo.class);
                        // A missing or not-ok response only hides the loading dialog and returns,
                        // leaving the user on the form so it can be sent again.
                        if (baseResponseVo == null || !baseResponseVo.isOk()) {
                            return;
                        }
                        showLoadingDialog(R.string.homework_publish_success);
                        // The event carries the homework and student ids so subscribers can tell
                        // which submission was committed; the screen then closes through
                        // onBackPressed.
                        EventBus.getDefault().post(new HomeworkCommitEvent(mHomeworkId, mStudentId));
                        onBackPressed();
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        // A network failure shows a retry message. Publishing again restarts the
                        // whole upload chain from the first image.
                        showToast("作业发布失败,请重试");
                        hideLoadingDialog();
                    }
                });
    }
}
