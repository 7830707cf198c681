/*
 * Builds and sends a homework post for one class. The user writes text, adds images from the
 * camera or a multi-photo picker, and adds a video attachment from the Album picker. Publishing
 * checks that the trimmed text is not empty and asks for confirmation off Wifi when files are
 * queued. It then uploads images one at a time, then attachments one at a time; each upload
 * callback appends a JSON object to a bracketed string and starts the next upload. When both
 * chains finish, requestPublish sends the text and both strings, posts a refresh event on success
 * and closes the screen.
 */
package com.renlario.im.module.homework.publish;

import android.Manifest;
import android.app.Activity;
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
import com.renlario.im.module.homework.HomeworkImageAdapter;
import com.renlario.im.module.homework.HomeworkRefreshEvent;
import com.renlario.im.module.homework.HomeworkUploadVo;
import com.renlario.im.module.homework.SimplePhotoVo;
import com.renlario.im.module.homework.detail.HomeworkAttachmentListAdapter;
import com.renlario.im.module.homework.detail.HomeworkFileVo;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.photo.util.NetUtil;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.adapter.BaseRecyclerViewAdapter;
import com.renlario.im.vo.BaseResponseVo;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;

/**
 * The layout is attached through the xUtils ContentView annotation, so onCreate never calls
 * setContentView itself.
 */
@ContentView(R.layout.activity_homework_publish)
public class HomeworkPublishActivity extends BaseHomeworkActivity {
    private static final String KEY_EXTRA_CLASS_ID = "KEY_EXTRA_CLASS_ID";
    private static final String KEY_PHOTO_FILE = "KEY_PHOTO_FILE";
    /**
     * Used only by the Album video picker, which returns through its own callbacks; request codes
     * 1 (camera) and 2 (gallery) are the ones onActivityResult handles.
     */
    private static final int REQUEST_CODE_PICK_VIDEO = 291;

    private EditText mEditText;
    private RecyclerView mRVImage, mRVAttachment;
    private Button mButtonPublish;
    private HomeworkAttachmentListAdapter mAttachmentListAdapter;
    private HomeworkImageAdapter mImageAdapter;
    private TextView mTextViewNumInput, mTextViewNumImage;
    private View mViewAddImage, mViewAddAttachment;
    private String mClassId;

    /**
     * The class id travels as an intent extra, is read back in init and is passed unchanged to
     * publishHomework, so a null id reaches the request as null.
     */
    public static void start(Context context, String classId) {
        Intent intent = new Intent(context, HomeworkPublishActivity.class);
        intent.putExtra(KEY_EXTRA_CLASS_ID, classId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app can outlive this activity; restoring the output path lets
        // onActivityResult case 1 find the photo after the activity is recreated.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_FILE) != null) {
            mPhotoFile = new File(savedInstanceState.getString(KEY_PHOTO_FILE));
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        super.baseInit();
        init();
    }

    @Override
    protected void initTitle() {
        setTitleContent(getString(R.string.homework_publish));
        setBtnBack();
    }


    /**
     * Runs after baseInit so the base class is set up first; it wires views and both upload
     * engines before any click can start an upload.
     */
    private void init() {
        mClassId = getIntent().getStringExtra(KEY_EXTRA_CLASS_ID);
        mCameraDir = FileTool.getExternalCacheDir(this, "Camera");

        // Two separate engines let image and attachment results arrive at different listeners,
        // each advancing its own index and buffer.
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

        // Images form a horizontal strip; nested scrolling is turned off so the strip does not
        // fight the enclosing scroll.
        mRVImage.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRVImage.setHasFixedSize(true);
        mRVImage.setNestedScrollingEnabled(false);
        mImageAdapter = new HomeworkImageAdapter(getActivity(), true, true) {
            @Override
            public void onImageClick(View view, SimplePhotoVo vo, List<SimplePhotoVo> data, int position) {
                // The viewer gets the whole list and the tapped position; before upload, getUrl
                // holds the local file path set in onActivityResult.
                ImageDisplayActivity.start(HomeworkPublishActivity.this.getActivity(), data, new ImageDisplayActivity.ImagePathConverter<SimplePhotoVo>() {
                    @Override
                    public String getPath(SimplePhotoVo obj) {
                        return obj.getUrl();
                    }
                }, position, false);
            }
        };
        // Keeps the image counter in step with every add or remove in the adapter.
        mImageAdapter.setOnDataChangedListener(new BaseRecyclerViewAdapter.onDataChangedListener<SimplePhotoVo>() {
            @Override
            public void onDataChanged(List<SimplePhotoVo> data) {
                mTextViewNumImage.setText(String.valueOf(data.size()));
            }
        });
        mRVImage.setAdapter(mImageAdapter);

        mRVAttachment.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRVAttachment.setHasFixedSize(true);
        mRVAttachment.setNestedScrollingEnabled(false);
        mAttachmentListAdapter = new HomeworkAttachmentListAdapter(getActivity(), true) {
            @Override
            public void onFileClick(View view, HomeworkFileVo file, int position) {
            }
        };
        mRVAttachment.setAdapter(mAttachmentListAdapter);

        // Only onTextChanged does work; the other two callbacks are required by TextWatcher.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the trimmed length. Past MAX_COUNT_INPUT it only turns red;
                // publishing is not blocked by it.
                int length = mEditText.getText().toString().trim().length();
                mTextViewNumInput.setText(String.valueOf(length));
                if (length > MAX_COUNT_INPUT)
                    mTextViewNumInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                else
                    mTextViewNumInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.textcolor));

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Dispatches on view id after the base class has seen the click; ids come from the bound
     * views, so each branch matches one control.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == mViewAddImage.getId())
            pickImage();
        else if (v.getId() == mViewAddAttachment.getId()) {
            // Storage permission must be granted before the video picker opens; a denial only
            // shows the returned tip.
            PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
                @Override
                public void success() {
                    pickAttachment();
                }

                @Override
                public void fail(String errorTip) {
                    showToast(errorTip);
                }
            });
        } else if (v.getId() == mButtonPublish.getId()) {
            // Text made only of whitespace counts as empty and stops publishing before any upload
            // starts.
            if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                showToast("请填写作业内容");
                return;
            }
            startUploading();
        }
    }

    /**
     * The Wifi prompt appears only when at least one image or attachment is queued; text-only
     * posts go straight to uploadImages, which passes through to requestPublish.
     */
    public void startUploading() {
        //弹框提示
        if ((mImageAdapter.getItemCount() + mAttachmentListAdapter.getItemCount()) > 0 && !NetUtil.isWifi(getActivity())) {
            // The upload chain starts only from the listener given here.
            showAlertDialog("是否在当前非Wifi环境下上传?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uploadImages();
                }
            });
        } else {
            uploadImages();
        }
    }

    /**
     * Index of the item being uploaded; the listeners use it instead of the callback's index
     * argument, so uploads must finish in order, one at a time.
     */
    private int mCurrentUploadIndexImage = 0;//当前上传进度
    private int mCurrentUploadIndexAttachment = 0;//当前上传进度
    /**
     * Accumulates the JSON array text sent as the image argument of publishHomework.
     */
    private StringBuilder mUploadArgumentImage = new StringBuilder("");
    private StringBuilder mUploadArgumentAttachment = new StringBuilder("");
    private UploadAction mUploadEngineImage;
    private UploadAction mUploadEngineAttachment;

    /**
     * Resets the index and buffer first, so pressing publish again after a failure rebuilds both
     * from scratch instead of appending to old text.
     */
    private void uploadImages() {
        mCurrentUploadIndexImage = 0;
        mUploadArgumentImage.delete(0, mUploadArgumentImage.length());
        // With no images the buffer stays an empty string, not "[]", and control moves on to
        // attachments.
        if (mImageAdapter.isEmpty()) {
            uploadAttachments();
            return;
        }
        mUploadArgumentImage.append("[");
        String filePath = mImageAdapter.getData(mCurrentUploadIndexImage).getUrl();
        // Only the first upload starts here; every later one is started from
        // mImageUploadListener.onUpload.
        mUploadEngineImage.uploadBitmap(mCurrentUploadIndexImage, filePath);
    }

    /**
     * Same pattern as uploadImages; with no attachments the attachment buffer stays empty and
     * publishing starts at once.
     */
    private void uploadAttachments() {
        mCurrentUploadIndexAttachment = 0;
        mUploadArgumentAttachment.delete(0, mUploadArgumentAttachment.length());
        if (mAttachmentListAdapter.isEmpty()) {
            requestPublish();
            return;
        }
        mUploadArgumentAttachment.append("[");
        String filePath = mAttachmentListAdapter.getData(mCurrentUploadIndexAttachment).getUrl();
        mUploadEngineAttachment.uploadVideo(mCurrentUploadIndexAttachment, filePath);
    }

    /**
     * Each completed upload appends one object and either starts the next image or closes the
     * array and hands over to attachments. For two images the buffer goes from "[" to "[{a}" to
     * "[{a}," to "[{a},{b}]".
     */
    private UploadAction.IUploadListener mImageUploadListener = new UploadAction.IUploadListener() {
        @Override
        public void onUpload(int index, String png) {
            // The returned string is used both as the stored path and, through File.getName, as
            // the file name.
            HomeworkUploadVo uploadvo = new HomeworkUploadVo(png,
                    new File(png).getName());
            mUploadArgumentImage.append(JSON.toJSONString(uploadvo));
            mCurrentUploadIndexImage++;
            // The bound is the adapter's count at this moment, not a count taken when the upload
            // began.
            if (mCurrentUploadIndexImage < mImageAdapter.getItemCount()) {
                mUploadArgumentImage.append(",");
                String filePath = mImageAdapter.getData(mCurrentUploadIndexImage).getUrl();
                mUploadEngineImage.uploadBitmap(mCurrentUploadIndexImage, filePath);
            } else {
                mUploadArgumentImage.append("]");
                uploadAttachments();
            }
        }

        @Override
        public void onBigUpload(int index, String path) {

        }
    };

    /**
     * Mirrors mImageUploadListener, but finishing the last attachment calls requestPublish instead
     * of starting another chain.
     */
    private UploadAction.IUploadListener mAttachmentUploadListener = new UploadAction.IUploadListener() {
        @Override
        public void onUpload(int index, String png) {
            HomeworkUploadVo uploadvo = new HomeworkUploadVo(png,
                    new File(png).getName());
            mUploadArgumentAttachment.append(JSON.toJSONString(uploadvo));
            mCurrentUploadIndexAttachment++;
            // For a single attachment the index becomes 1, which is not below the count of 1, so
            // the array is closed and the request sent.
            if (mCurrentUploadIndexAttachment < mAttachmentListAdapter.getItemCount()) {//未上传完
                mUploadArgumentAttachment.append(",");
                String filePath = mAttachmentListAdapter.getData(mCurrentUploadIndexAttachment).getUrl();
                mUploadEngineAttachment.uploadVideo(mCurrentUploadIndexAttachment, filePath);
            } else {
                mUploadArgumentAttachment.append("]");
                requestPublish();
            }
        }

        @Override
        public void onBigUpload(int index, String png) {
        }
    };

    /**
     * The choice between camera and gallery is offered in an action sheet; each option checks its
     * own permissions before launching.
     */
    private void pickImage() {
        // Caps images at MAX_COUNT_IMAGE. The gallery picker is also given the current count and
        // that maximum, so it can limit the total.
        if (mImageAdapter.getItemCount() == MAX_COUNT_IMAGE) {
            showToast("最多只能上传9张图片");
            return;
        }
        new ActionSheetDialog(getActivity()).builder()
                .setCancelable(true)
                .setTitle(R.string.action_sheet_dialog_title)
                .addSheetItem(R.string.from_camera, null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
                            @Override
                            public void success() {
                                // A new output file is created for each capture and kept in
                                // mPhotoFile, which onSaveInstanceState persists and
                                // onActivityResult case 1 reads.
                                mPhotoFile = new File(mCameraDir, FileTool.createFileName("comment_", ".jpg"));
                                Uri imgUri = Uri.fromFile(mPhotoFile);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                                // Request code 1 routes the result to the camera branch of
                                // onActivityResult.
                                startActivityForResult(intent, 1);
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
                        PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
                            @Override
                            public void success() {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), SelectMultiplePhotoActivity.class);
                                // The picker receives how many images already exist and the
                                // maximum, under the extra keys "count" and "maxpicsize".
                                intent.putExtra("count", mImageAdapter.getItemCount());
                                intent.putExtra("maxpicsize", MAX_COUNT_IMAGE);
                                // Request code 2 routes the returned "ImageList" to the gallery
                                // branch of onActivityResult.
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

    private void pickAttachment() {
        // Album delivers its selection through onResult rather than onActivityResult; camera(true)
        // also lets the user record a new video from the picker.
        Album.video(this).multipleChoice()
                .requestCode(REQUEST_CODE_PICK_VIDEO)
                .camera(true)
                .columnCount(3)
                .selectCount(MAX_COUNT_ATTACHMENT)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, ArrayList<AlbumFile> result) {
                        // Only one attachment is kept: a new selection replaces the old one, in
                        // line with selectCount(MAX_COUNT_ATTACHMENT).
                        mAttachmentListAdapter.removeAll();
                        AlbumFile file = result.get(0);
                        HomeworkFileVo vo = new HomeworkFileVo();
                        vo.setName(file.getName());
                        vo.setUrl(file.getPath());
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

    /**
     * Only the camera output path is saved; the chosen images, attachment and text are not written
     * here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            outState.putString(KEY_PHOTO_FILE, mPhotoFile.getAbsolutePath());
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled capture or picker leaves both lists unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    // mPhotoFile is the file set in pickImage or restored in onCreate.
                    String path = mPhotoFile.getAbsolutePath();
                    Uri uri = Uri.fromFile(mPhotoFile);
                    // The media scanner broadcast makes the new photo visible to gallery apps.
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    SimplePhotoVo vo = new SimplePhotoVo(true);
                    vo.setName(mPhotoFile.getName());
                    vo.setUrl(path);
                    mImageAdapter.addImage(vo);
                    break;
                case 2:
                    // Each returned PhotoInfo becomes one SimplePhotoVo added straight to the
                    // adapter, so the counter updates once per image.
                    List<PhotoInfo> photoInfoList = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
                    List<SimplePhotoVo> imgs = new ArrayList<>();
                    for (PhotoInfo item : photoInfoList) {
                        SimplePhotoVo photoVo = new SimplePhotoVo(true);
                        photoVo.setName(item.getPath_file());
                        photoVo.setUrl(item.getPath_absolute());
                        mImageAdapter.addImage(photoVo);
                    }
                    break;
            }
        }
    }

    private File mPhotoFile;
    private String mCameraDir;

    /**
     * Reached only from uploadAttachments or the attachment listener, so both buffers are final by
     * the time they are read here.
     */
    private void requestPublish() {
        String content = mEditText.getText().toString().trim();
        // The user id comes from the base class; both upload arguments are either empty strings or
        // bracketed JSON arrays built by the chains.
        PaintApi.getInstance().publishHomework(getActivity(), getUserInfoVo().getUserId(),
                mClassId, content, mUploadArgumentImage.toString(), mUploadArgumentAttachment.toString(), new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog("作业发布中...");
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        hideLoadingDialog();
                        // The reply is parsed as a BaseResponseVo, and success depends on isOk,
                        // not only on the HTTP callback.
                        BaseResponseVo baseResponseVo = JSON.parseObject(t, BaseResponseVo.class);
                        if (baseResponseVo != null && baseResponseVo.isOk()) {
                            showLoadingDialog(R.string.homework_publish_success);

                            // Subscribers to HomeworkRefreshEvent can reload their homework lists
                            // before this screen closes.
                            EventBus.getDefault().post(new HomeworkRefreshEvent());

                            // Closing through onBackPressed returns the user to the screen that
                            // started this one.
                            onBackPressed();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        showLoadingDialog("作业发布失败,请重试");
                        hideLoadingDialog();
                    }
                });
    }


}
