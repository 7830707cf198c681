/*
 * Lets a teacher edit and save an attendance repair request for one day. The start intent carries
 * a data type plus year, month and day. onCreate loads the existing request from the server, and
 * setupData fills the date/time label, the reason and the already uploaded photos. Photos taken
 * with the camera (request code 1) or picked from the gallery (request code 2) join
 * SimplePhotoAdapter as local items. Saving checks the reason, uploads local photos one at a time
 * through UploadAction, and finally posts the comma-joined network URLs with the reason.
 */
package com.renlario.im.ui.home.attendancenew.repair;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.renlario.im.module.homework.SimplePhotoVo;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.vo.BaseResponseVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_attendance_repair_edit_teacher)
public class AttendanceRepairEditTeacherActivity extends BaseActivity {

    /**
     * Photo cap: pickLocalPhoto refuses when the adapter already holds exactly this many, and the
     * gallery picker receives it as "maxpicsize".
     */
    private static final int MAX_COUNT_IMAGE = 9;

    private EditText mEditTextReason;
    private View mViewAddPhoto;
    private RecyclerView mRvPhoto;

    /**
     * Directory under the external cache where each camera capture file is created in
     * pickLocalPhoto.
     */
    private String mCameraDir = FileTool.getExternalCacheDir(this, "Camera"); // 创建相机目录
    /**
     * Bundle key for mPhotoFile's path, so the capture target survives the activity being
     * recreated while the camera app is in front.
     */
    private static final String KEY_PHOTO_FILE = "KEY_PHOTO_FILE";
    /**
     * Set right before launching the camera and read back in onActivityResult case 1, so it must
     * still point to the same file when the result arrives.
     */
    private File mPhotoFile; // 相机临时File

    private TextView mTextViewDateTime; // 结果 补卡日期++时间

    /**
     * Copied from the start intent and sent unchanged with both the init and save requests.
     */
    private String mDataType;
    /**
     * Year, month and day default to -1 when the extra is missing, and any value below 1 triggers
     * the error path in onCreate.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Stays null until requestInit succeeds; titleBtnRight ignores save taps while it is null, and
     * requestSave reads the day and time from it.
     */
    private AttendanceRepairInitResponseVo mInitVo;

    private SimplePhotoAdapter mPhotoAdapter;

    public static void start(Context context, String dataType, int year, int month, int day) {
        context.startActivity(getStartIntent(context, dataType, year, month, day));
    }

    /**
     * The extra keys written here are the ones onCreate reads back.
     */
    public static Intent getStartIntent(Context context, String dataType, int year, int month, int day) {
        Intent intent = new Intent(context, AttendanceRepairEditTeacherActivity.class);
        intent.putExtra("dataType", dataType);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        intent.putExtra("day", day);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path written by onSaveInstanceState, so a camera result that
        // arrives after recreation still finds its file.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_FILE) != null) {
            mPhotoFile = new File(savedInstanceState.getString(KEY_PHOTO_FILE));
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        baseInit();

        mDataType = getIntent().getStringExtra("dataType");
        mYear = getIntent().getIntExtra("year", -1);
        mMonth = getIntent().getIntExtra("month", -1);
        mDay = getIntent().getIntExtra("day", -1);
        // For example, a missing "day" extra gives -1 here, so a toast is shown and the screen is
        // closed.
        if (mYear < 1 || mMonth < 1 || mDay < 1) {
            showToast("数据异常");
            onBackPressed();
        }

        setTitleContent("补卡申请");
        setBtnBack();
        setTitleRight("保存");

        mTextViewDateTime = (TextView) findViewById(R.id.tv_date_time);
        mEditTextReason = (EditText) findViewById(R.id.et_reason);
        mViewAddPhoto = findViewById(R.id.view_add_photo);
        mRvPhoto = (RecyclerView) findViewById(R.id.rv_photo);

        // The adapter and the upload state must exist before requestInit, because its success path
        // calls setupData, which fills mPhotoAdapter.
        initPhoto();
        initUpload();

        requestInit();
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        if (mInitVo == null) {
            return;
        }
        if (isFastDoubleClick()) {
            return;
        }

        // 保存
        startSaving();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps only the path of the pending capture file; the photo list and reason are not
        // stored here.
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            outState.putString(KEY_PHOTO_FILE, mPhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results fall through, so the photo list stays as it was.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // The camera app wrote the image to mPhotoFile. The file is announced to the media
                // scanner, then added as a local item whose URL is the absolute path. addImage
                // skips it if that path is already listed.
                case 1:
                    // 相机
                    String imagePath = mPhotoFile.getAbsolutePath();
                    Uri uri = Uri.fromFile(mPhotoFile);
                    // 通知相册更新
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                    SimplePhotoVo imageVo = new SimplePhotoVo(true);
                    imageVo.setName(mPhotoFile.getName());
                    imageVo.setUrl(imagePath);
                    mPhotoAdapter.addImage(imageVo);
                    break;

                case 2:
                    // 本地相册
                    List<PhotoInfo> list = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
                    List<SimplePhotoVo> voList = new ArrayList<>();
                    for (PhotoInfo photoInfo : list) {
                        SimplePhotoVo vo = new SimplePhotoVo(true);
                        vo.setName(photoInfo.getPath_file());
                        vo.setUrl(photoInfo.getPath_absolute());
                        mPhotoAdapter.addImage(vo);
                    }
                    break;

            }
        }
    }

    private void initPhoto() {
        // Thumbnails scroll horizontally.
        mRvPhoto.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // A tap opens the full-screen viewer at the tapped position over the whole list, using
        // each item's URL (local path or network) as the image path.
        mPhotoAdapter = new SimplePhotoAdapter(getActivity(), true) {
            @Override
            public void onImageClick(View v, SimplePhotoVo vo, List<SimplePhotoVo> voList, int position) {
                ImageDisplayActivity.start(getActivity(), voList, new ImageDisplayActivity.ImagePathConverter<SimplePhotoVo>() {
                    @Override
                    public String getPath(SimplePhotoVo obj) {
                        return obj.getUrl();
                    }
                }, position, false);
            }
        };
        mRvPhoto.setAdapter(mPhotoAdapter);

        mViewAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickLocalPhoto();
            }
        });
    }

    /**
     * Reused buffer for the joined network URLs; requestSave clears it before each save.
     */
    private StringBuilder mImgUrl;
    /**
     * Snapshot of the adapter's local photos, taken when a save starts; uploadPhoto walks it by
     * mCurrentUploadIndex.
     */
    private List<SimplePhotoVo> mUploadQueue;

    private void initUpload() {
        mImgUrl = new StringBuilder();
        mUploadQueue = new ArrayList<>();

        // Uploads are chained: each finished upload swaps the photo it was for to the returned
        // network filename and then calls uploadPhoto to start the next one, so there is never
        // more than one upload in flight.
        mUploadEngine = new UploadAction(this);
        mUploadEngine.setListener(new UploadAction.IUploadListener() {
            @Override
            public void onUpload(int currentIndex, String filename) {
                // 替换成网络图片
                mPhotoAdapter.updateToNetPhoto(mCurrentUploadPhoto, filename);
                uploadPhoto();
            }

            @Override
            public void onBigUpload(int currentIndex, String filename) {

            }
        });
    }

    /**
     * Loads the existing request for the chosen day; a bad response or a network failure shows a
     * toast and closes the screen.
     */
    private void requestInit() {
        PaintApi.getInstance().AttendanceRepairInitTeacher(getActivity(), getUserId_2(), mYear, mMonth, mDay, mDataType,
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
                        AttendanceRepairInitResponseVo vo = JSON.parseObject(t, AttendanceRepairInitResponseVo.class);
                        if (vo != null && vo.isOk()) {
                            mInitVo = vo;
                            setupData();
                        } else {
                            showToast("数据异常，请重试");
                            onBackPressed();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        hideLoadingDialog();
                        showToast("数据异常，请重试");
                        onBackPressed();
                    }
                });
    }

    /**
     * Assumes mInitVo carries data. The label shows day and time separated by two spaces, and the
     * cursor is placed at the trimmed length of the reason.
     */
    private void setupData() {
        if (mInitVo == null) {
            return;
        }
        AttendanceRepairInitResponseVo.DataBean data = mInitVo.getData();
        mTextViewDateTime.setText(data.getDay() + "  " + data.getTime());
        mEditTextReason.setText(data.getReason());
        mEditTextReason.setSelection(mEditTextReason.getText().toString().trim().length());

        // 图片
        if (!TextUtils.isEmpty(data.getImgUrl())) {
            // The comma-separated server list becomes non-local items. For example, "a.jpg,b.jpg"
            // gives two network photos. setImageVoList replaces the whole list, including any
            // local picks made before the response arrived.
            String[] temp = data.getImgUrl().split(",");
            if (temp.length > 0) {
                int count = temp.length;
                List<SimplePhotoVo> photoList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    SimplePhotoVo photoVo = new SimplePhotoVo(false);
                    photoVo.setUrl(temp[i]);
                    photoList.add(photoVo);
                }
                mPhotoAdapter.setImageVoList(photoList);
            }
        }
    }

    private void pickLocalPhoto() {
        // Checks for exactly the cap; the count can only reach it, not pass it, if the gallery
        // picker keeps within "maxpicsize".
        if (mPhotoAdapter.getItemCount() == MAX_COUNT_IMAGE) {
            showToast("最多只能上传" + MAX_COUNT_IMAGE + "张图片");
            return;
        }

        new ActionSheetDialog(getActivity())
                .builder()
                .setCancelable(true)
                .setTitle(R.string.action_sheet_dialog_title)
                .addSheetItem(R.string.from_camera, null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        PermissionUtils.checkPermission(
                                getActivity(),
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                new PermissionUtils.CheckResult() {
                                    @Override
                                    public void success() {
                                        // A fresh file name for each capture, kept in the field so
                                        // that onActivityResult and onSaveInstanceState can find
                                        // it.
                                        mPhotoFile = new File(mCameraDir, FileTool.createFileName(
                                                "attendance_repair_", ".jpg"));
                                        Uri uri = Uri.fromFile(mPhotoFile);
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                        startActivityForResult(intent, 1);
                                    }

                                    @Override
                                    public void fail(String failTip) {
                                        ToastUtil.showShortTime(getActivity(), failTip);
                                    }

                                });
                    }
                })
                .addSheetItem(R.string.from_gallery, null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        PermissionUtils.checkPermission(
                                getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                new PermissionUtils.CheckResult() {
                                    @Override
                                    public void success() {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), SelectMultiplePhotoActivity.class);
                                        // Sends the current count together with the cap, so the
                                        // picker knows how many are already chosen.
                                        intent.putExtra("count", mPhotoAdapter.getItemCount());
                                        intent.putExtra("maxpicsize", MAX_COUNT_IMAGE);
                                        startActivityForResult(intent, 2);
                                    }

                                    @Override
                                    public void fail(String failTip) {
                                        ToastUtil.showShortTime(getActivity(), failTip);
                                    }

                                });
                    }
                })
                .show();
    }

    /**
     * An empty or blank reason stops the save. With no photos, or only network photos, it saves at
     * once; otherwise it uploads the local photos first and saves when the last one finishes.
     */
    private void startSaving() {

        String reason = mEditTextReason.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            showToast("请填写缺卡原因");
            return;
        }

        if (mPhotoAdapter.isEmpty()) {// 没有照片
            // 直接保存
            requestSave();
        } else {
            if (!mPhotoAdapter.hasLocalPhoto()) {// 有照片，但是没有本地照片
                // 直接保存
                requestSave();
            } else {
                // 有本地照片，则先上传图片
                mUploadQueue.clear();
                mUploadQueue.addAll(mPhotoAdapter.getLocalPhotoList());
                // 新的上传队列从头开始
                mCurrentUploadIndex = -1;
                startUpload();
            }

        }
    }

    /**
     * Does nothing for an empty queue, which means no save request is sent either.
     */
    private void startUpload() {
        if (mUploadQueue.isEmpty()) {
            return;
        }
        uploadPhoto();
    }

    private UploadAction mUploadEngine;
    /**
     * Position in mUploadQueue of the upload in progress; reaching the queue size means all are
     * done.
     */
    private int mCurrentUploadIndex = -1;
    /**
     * The item being uploaded; the upload callback uses it to find and convert the matching
     * adapter entry.
     */
    private SimplePhotoVo mCurrentUploadPhoto;

    /**
     * Trace with two local photos: index 0 and then index 1 are uploaded, each started by the
     * previous callback. The next call raises the index to 2, which equals the queue size, so
     * requestSave runs instead of another upload.
     */
    private void uploadPhoto() {
        mCurrentUploadIndex++;
        if (mCurrentUploadIndex == mUploadQueue.size()) {
            // 已经上传完毕
            requestSave();
            return;
        }
        mCurrentUploadPhoto = mUploadQueue.get(mCurrentUploadIndex);
        mUploadEngine.uploadBitmap(mCurrentUploadIndex, mCurrentUploadPhoto.getUrl());
    }

    /**
     * Sends only the non-local URLs, so a photo whose upload never finished is left out. A
     * response that is not ok, or a failure, only hides the loading dialog and keeps the screen
     * open, so the user can save again.
     */
    private void requestSave() {
        String date = mInitVo.getData().getDay();
        String times = mInitVo.getData().getTime();
        String reason = mEditTextReason.getText().toString().trim();
        mImgUrl.delete(0, mImgUrl.length());
        mImgUrl.append(mPhotoAdapter.getNetPhotoUrlString(","));
        String imgUrl = mImgUrl.toString();
        PaintApi.getInstance().attendanceRepairSaveTeacher(getActivity(), getUserId_2(), mDataType,
                date, times, reason, imgUrl,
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
                        if (vo != null && vo.isOk()) {
                            showToast("补卡申请保存成功");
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
}
