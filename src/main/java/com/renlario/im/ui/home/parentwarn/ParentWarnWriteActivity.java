/*
 * Lets a parent compose a reminder with a type picked by radio buttons, start and end dates, text
 * capped at 100 characters and photos from the camera or gallery, then submit it. Photos and a
 * plus-button entry share the list of the inner PhotoInfoAdapter; an entry with a resource id
 * greater than zero is the button, and every other entry is treated as a photo. Pressing the right
 * title button checks the text, then either submits directly or runs uploadBitmap, which walks
 * adapter positions recursively through the shared loadcount and uploads each photo that has no
 * URL yet. When the walk ends it calls addCharged, which joins the stored URLs and posts the
 * reminder through PaintApi. The camera file path is saved in onSaveInstanceState and restored in
 * onCreate so the camera result can still be matched after the activity is recreated.
 */
package com.renlario.im.ui.home.parentwarn;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.AppDatePicker;
import com.torvalio.common.FileTool;
import com.torvalio.common.FormatUtil;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.BitmapDecoder;
import com.torvalio.widget.ActionSheetDialog;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.FileServerApi;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.photo.imageaware.RotateImageViewAware;
import com.renlario.im.photo.util.ThumbnailsUtil;
import com.renlario.im.photo.util.UniversalImageLoadTool;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.teach.diy.DiyListActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description 家长嘱咐发布页面
 */
@ContentView(R.layout.activity_parent_warn_write)
public class ParentWarnWriteActivity extends BaseActivity {
    @ViewInject(R.id.rdgrp_parent_warn_type)
    private RadioGroup rdgrp_parent_warn_type;
    @ViewInject(R.id.txtvw_parent_warn_start_date)
    private TextView txtvw_parent_warn_start_date;
    @ViewInject(R.id.txtvw_parent_warn_end_date)
    private TextView txtvw_parent_warn_end_date;
    @ViewInject(R.id.edtxt_write_content)
    private EditText edtxt_write_content;
    @ViewInject(R.id.grdvw_add_images)
    private GridView grdvw_add_images;
    @ViewInject(R.id.limit_number)
    private TextView limit_number;
    /**
     * This adapter holds both the photo entries and the plus-button entry; the upload walk and the
     * submit step both read positions from it.
     */
    private PhotoInfoAdapter adapter_add_images;

    /**
     * These request codes are passed to startActivityForResult and matched again in
     * onActivityResult to tell a gallery result from a camera result.
     */
    public final static int PHOTO_LOCAL = 1;
    public final static int PHOTO_CAMERA = 5;

    /**
     * This is the reminder type sent to the server as a string; it stays 1 until the radio group
     * changes it in addLisener.
     */
    private int type = 1;
    /**
     * This list is reused as a holder for incoming results; in the camera branch it is emptied and
     * refilled with one entry, so addList appends only the new photo.
     */
    private List<PhotoInfo> list=new ArrayList<PhotoInfo>();
    /**
     * This is the absolute path of the camera output file. It is read for rotation and stored on
     * the PhotoInfo, and it is kept in the saved state so it survives recreation while the camera
     * app is in front.
     */
    private String photoNameString;
    /**
     * This is the target size passed to decodeSampledBitmapFromFile before each upload.
     */
    public static final int outWidth = 640;
    public static final int outHeight = 853;
    /**
     * Both ids come from the starting intent and are passed unchanged to addCharged.
     */
    private String clsId, stuId;

    private ActionSheetDialog mDialog;// 对话框
    /**
     * An empty value here makes the camera action show a toast instead of launching the camera.
     */
    private String cameraDir;
    /**
     * This is the file the camera app writes into; onActivityResult builds its Uri from it for the
     * media scan and the decode.
     */
    private File curCameraPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is restored only when one was saved, so a first launch keeps both camera fields
        // null.
        if (savedInstanceState != null && savedInstanceState.getString("photoNameString") != null) {
            photoNameString = savedInstanceState.getString("photoNameString");
            curCameraPhotoFile = new File(photoNameString);
        }
        final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        baseInit();

        // InitData must run before addLisener, because addLisener registers adapter_add_images and
        // mDialog, which InitData creates.
        InitData();//加载数据
        addLisener();
        // The camera directory is set last; it is only read later, when the camera permission
        // check succeeds.
        cameraDir = FileTool.getExternalCacheDir(this, "Camera");
    }

    @Override
    protected void initTitle() {
        // The right title button set here is what triggers titleBtnRight.
        super.initTitle();
        setBtnBack();
        setTitleContent("家长叮嘱");
        setTitleRight("提交");
    }

    private void InitData() {
        clsId = getIntent().getStringExtra("clsId");
        stuId = getIntent().getStringExtra("stuId");
        Resources r = getResources();
        // The cell width is the screen width minus two left margins, the title width and two
        // spacings, divided by three with integer division. For example, with 1080 px, a 30 px
        // margin, a 150 px title and a 10 px space, it is (1080-60-150-20)/3 = 283 px.
        adapter_add_images = new PhotoInfoAdapter(
                this,
                (r.getDisplayMetrics().widthPixels
                        - (r.getDimensionPixelOffset(R.dimen.parent_warn_write_title_margin_left) * 2)
                        - (r.getDimensionPixelOffset(R.dimen.grdvw_add_title_width))
                        - (r.getDimensionPixelOffset(R.dimen.parent_warn_write_add_images_space) * 2)) / 3);
        grdvw_add_images.setAdapter(adapter_add_images);

        // Both dates default to today in yyyy-MM-dd, the same pattern addCharged uses to parse
        // them back.
        String nowDate = FormatUtil.transform(new Date(), "yyyy-MM-dd");
        txtvw_parent_warn_start_date.setText(nowDate);
        txtvw_parent_warn_end_date.setText(nowDate);


        // The dialog is only built here; its two sheet items are added in addLisener.
        mDialog = new ActionSheetDialog(this).builder().setCancelable(true).setTitle(R.string.action_sheet_dialog_title);
    }

    private void addLisener() {
        rdgrp_parent_warn_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio buttons map to server types out of order: button 1 gives 1, button 2 gives
                // 3, button 3 gives 4, and button 4 gives 2.
                switch (checkedId) {
                    case R.id.rdbtn_parent_warn_type1:
                        type = 1;
                        break;
                    case R.id.rdbtn_parent_warn_type2:
                        type = 3;
                        break;
                    case R.id.rdbtn_parent_warn_type3:
                        type = 4;
                        break;
                    case R.id.rdbtn_parent_warn_type4:
                        type = 2;
                        break;
                }
            }
        });

        edtxt_write_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the characters left out of 100. At 105 characters len is -5,
                // so the text is cut to the first 100 and the cursor moved to the end. That
                // setText runs this watcher again, which then shows 0.
                String str_content = s.toString();
                int len  = 100 - (str_content).length();
                if(len>=0){
                    limit_number.setText(""+len);
                }else{
                    edtxt_write_content.setText(str_content.substring(0,100));
                    edtxt_write_content.setSelection(100);
                }
            }
        });

        // The adapter is its own click handler, so a tap either opens the source dialog or deletes
        // a photo.
        grdvw_add_images.setOnItemClickListener(adapter_add_images);

        txtvw_parent_warn_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TextView is handed to the picker; addCharged later reads both dates back
                // from these TextViews' text.
                AppDatePicker.pickDate(getActivity(), txtvw_parent_warn_start_date, 0);
            }
        });

        txtvw_parent_warn_end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDatePicker.pickDate(getActivity(), txtvw_parent_warn_end_date, 0);
            }
        });

        // The camera item needs both CAMERA and WRITE_EXTERNAL_STORAGE. On success it names a new
        // file, sends it as EXTRA_OUTPUT, and waits for PHOTO_CAMERA in onActivityResult, which
        // reads curCameraPhotoFile.
        mDialog.addSheetItem(R.string.from_camera, null,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        PermissionUtils.checkPermission(
                                getActivity(),
                                new String[]{CAMERA,
                                        WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
                                    @Override
                                    public void success() {
                                        if (TextUtils.isEmpty(cameraDir)) {
                                            showToast(R.string.toast_sdcard_unavailable);
                                            return;
                                        }
                                        // 调用android的相机
                                        String filename = FileTool
                                                .createFileName("IMG_",
                                                        ".jpg");
                                        curCameraPhotoFile = new File(cameraDir,
                                                filename);
                                        // This path is stored so the result handler and the saved
                                        // state use the same file name.
                                        photoNameString = cameraDir + filename;

                                        Intent cameraIntent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(curCameraPhotoFile));
                                        startActivityForResult(cameraIntent,
                                                PHOTO_CAMERA);
                                    }

                                    @Override
                                    public void fail(String errorTip) {
                                        ToastUtil.showShortTime(getActivity(), errorTip);
                                    }
                                });
                    }
                })
                .addSheetItem(R.string.from_gallery, null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                PermissionUtils.checkPermission(
                                        getActivity(),
                                        new String[]{WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
                                            @Override
                                            public void success() {
                                                // 调用图库的功能添加照片
                                                Intent local = new Intent();
                                                // This passes how many photos are already chosen.
                                                // With maxNum 9 and the button plus 3 photos,
                                                // getCount is 4, so 4 - 1 + 9 - 9 = 3.
                                                local.putExtra("count", adapter_add_images.getCount()
                                                        - 1 + 9 - adapter_add_images.maxNum);
                                                local.setClass(ParentWarnWriteActivity.this, SelectMultiplePhotoActivity.class);
                                                startActivityForResult(local, PHOTO_LOCAL);
                                            }

                                            @Override
                                            public void fail(String errorTip) {
                                                ToastUtil.showShortTime(getActivity(), errorTip);
                                            }
                                        });
                            }
                        });
    }

    private void addCharged() {
        // With no network it returns without any message of its own; whatever checkNetWork shows
        // is the only feedback.
        if (!checkNetWork()) {
            return;
        }
        // 添加叮嘱
        StringBuilder photoUrlBuider = new StringBuilder();
        int len = adapter_add_images.getCount();
        if (len > 0) {
            // Only photo entries contribute, so with URLs a and b the loop yields "a,b," before
            // the trailing comma is cut; with no photos the string stays empty.
            for (int i = 0; i < len; i++) {
                PhotoInfo info = adapter_add_images.getItem(i);
                if (info.getResId() == 0) {// 是图片而不是加号的图片（加号的图片ResId>0）
                    photoUrlBuider.append(info.getPhotoUrl());
                    photoUrlBuider.append(",");
                }
            }
            if (photoUrlBuider.length() > 0) {
                photoUrlBuider.deleteCharAt(photoUrlBuider.length() - 1);
            }
        }
        String content = edtxt_write_content.getText().toString();// 叮嘱内容
        String start = txtvw_parent_warn_start_date.getText().toString();
        String end = txtvw_parent_warn_end_date.getText().toString();
        // The dates are compared as parsed values, so equal start and end dates are allowed and
        // only an end before the start is rejected.
        long long_start = FormatUtil.dateToLong(start, "yyyy-MM-dd");
        long long_end = FormatUtil.dateToLong(end, "yyyy-MM-dd");

        if(long_start>long_end){
            showToast("结束时间不能小于开始时间!");
            return;
        }

        PaintApi api = new PaintApi();
        // The loading dialog is shown in onStart. If ErrorCode.isError reports an error, onSuccess
        // stops there; otherwise it shows the server text or a default message, sets RESULT_OK and
        // calls titleBtnBack.
        api.addCharged(this, getUserInfoVo().getUserId(), clsId, stuId, content, start, end, photoUrlBuider.toString()
                , type + "", new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingDialog().setMessage("正在提交叮嘱...");
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        getLoadingDialog().cancel();
                        if (ErrorCode.isError(ParentWarnWriteActivity.this, t)) {
                            return;
                        } else {
                            String desc = ErrorCode.getObjectDesc(t);
                            if (TextUtils.isEmpty(desc)) {
                                showToast("叮嘱发送成功");
                            } else {
                                showToast(desc);
                            }
                            setResult(RESULT_OK);
                            titleBtnBack();
                            return;
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        // On failure only the dialog and a toast change, so the form keeps its
                        // text and uploaded URLs for another try.
                        getLoadingDialog().dismiss();
                        showToast(strMsg);
                    }
                });
    }

    @Override
    protected void titleBtnRight() {
        // Empty text is rejected before any upload starts.
        if (TextUtils.isEmpty(edtxt_write_content.getText().toString())) {
            showToast("请输入叮嘱的内容");
            return;
        }

        // 发送之前先要上传图片
        if (adapter_add_images.getCount() < 2) {
            // 没有添加图片则直接提交
            addCharged();
            // A count below 2 means the list holds no more than the plus button, so nothing needs
            // uploading.
            return;
        }
        // 上传图片
        uploadBitmap(loadcount);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera path is saved; the adapter's photo list is not part of this bundle.
        outState.putString("photoNameString", photoNameString);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored, so the grid is left as it was.
        if (RESULT_OK != resultCode) {
            return;
        }

        if (requestCode == PHOTO_LOCAL) {// 相册选取
            // Gallery results are appended after the existing entries through the one-argument
            // addList, which applies no maxNum check.
            list = (List<PhotoInfo>) data
                    .getSerializableExtra("ImageList");
            adapter_add_images.addList(list);
            return;
        } else if (requestCode == PHOTO_CAMERA) {
            // The media scan broadcast makes the new file visible to other apps, and the same Uri
            // is then opened for decoding.
            Uri uri = Uri.fromFile(curCameraPhotoFile);
            Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(in);
            // 选中了样张或照相程序返回的图片
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                // This bitmap is only a reduced preview for the grid; uploadBitmap decodes again
                // from the absolute path at 640x853.
                opts.inSampleSize = 10;

                InputStream originalStream = getContentResolver().openInputStream(
                        uri);
                bitmap = BitmapFactory.decodeStream(originalStream, null, opts);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }

            // Camera images are rotated by the angle read from the file, so the preview shows
            // upright.
            int readPictureDegree = DiyListActivity.getBitmapDegree(photoNameString);
            if (readPictureDegree != 0) {
                bitmap = DiyListActivity.rotateBitmapByDegree(bitmap, readPictureDegree);
            }

            PhotoInfo photoinfo = new PhotoInfo();
            photoinfo.setPath_absolute(photoNameString);
            photoinfo.setPath_file("file://" + photoNameString);
            photoinfo.setChoose(true);
            photoinfo.setBitmap(bitmap);
            // Passing the list to its own removeAll empties it, so only the new camera photo is
            // appended.
            list.removeAll(list);
            list.add(photoinfo);
            adapter_add_images.addList(list);

        }
    }

//################################图片上传#####################################

    private int loadcount = 0;// 当前正在上传的图片的position

    // 已有上传地址的图片跳过，没有的才上传
    private void uploadBitmap(final int position) {
        // This recursion advances one position per call until loadcount passes the last entry. For
        // example, with [button, A, B] where A and B have no URL, A uploads, onSuccess sets
        // loadcount to 1 and calls uploadBitmap(2). B then uploads, and since 2 is not below 2,
        // loadcount resets and addCharged runs.
        if (loadcount >= adapter_add_images.getCount()) {
            // 结束条件之一
            loadcount = 0;
            getLoadingDialog().dismiss();
            addCharged();
            return;
        }

        // An entry that already has a URL is skipped, so a retry after a failed upload does not
        // upload it again. At the last position the walk goes straight to addCharged.
        if (!TextUtils.isEmpty(adapter_add_images.getItem(position)
                .getPhotoUrl())) {
            // 如果该position已加载则加载下一个
            if (loadcount < adapter_add_images.getCount() - 1) {
                loadcount++;
                uploadBitmap(loadcount);
            } else {
                loadcount = 0;
                addCharged();
            }
            return;
        }
        final String filePath = adapter_add_images.getItem(position)
                .getPath_absolute();
        Logger.v("xdyLog.Send", "[" + position + "]本地图片:"
                + filePath);
        // 修改本地图片方向

        Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(filePath,
                outWidth, outHeight);
        // An entry that cannot be decoded is skipped the same way, and its empty URL adds nothing
        // to the submit string.
        if (bitmap == null) {
            if (loadcount < adapter_add_images.getCount() - 1) {
                loadcount++;
                uploadBitmap(loadcount);
            } else {
                loadcount = 0;
                getLoadingDialog().dismiss();
                addCharged();
            }

            return;
        }
        // The upload bitmap gets the same EXIF rotation as the camera preview.
        int readPictureDegree = DiyListActivity.getBitmapDegree(filePath);
        if (readPictureDegree != 0) {
            bitmap = DiyListActivity.rotateBitmapByDegree(bitmap,
                    readPictureDegree);
        }
        FileServerApi fileServer = new FileServerApi();
        // 新的上传接口
        fileServer.newUpload(getUserInfoVo().getUid(), bitmap,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // updateNum counts successful uploads plus one, so the message names the
                        // photo now being sent.
                        String msg = "正在上传第" + updateNum + "张照片...";
                        getLoadingDialog().setMessage(msg);
                        getLoadingDialog().setCanceledOnTouchOutside(false);
                        getLoadingDialog().setCancelable(false);
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        String data = ErrorCode.getObjectData(t);

                        // Empty data stops the walk with a toast. loadcount keeps its value, so
                        // the next submit resumes at this position.
                        if (TextUtils.isEmpty(data)) {
                            Logger.v("xdyLog.Rev", "data为空");
                            getLoadingDialog().dismiss();
                            showToast("网络超时,请稍候再试");
                            return;
                        }
                        updateNum++;// 上传图片成功

                        String photoUrl = JSON.parseObject(data).getString("photoUrl");
                        String otherUrl = JSON.parseObject(data).getString("otherUrl");

                        Logger.v("xdyLog.Rev", "[" + position
                                + "]返回URL:" + photoUrl);
                        // photoUrl is both what addCharged joins and what lets later walks skip
                        // this entry.
                        adapter_add_images.getItem(position).setPhotoUrl(photoUrl);
                        adapter_add_images.getItem(position).setOtherUrl(otherUrl);
                        // Setting loadcount to the position that just finished keeps the shared
                        // counter in step with the callback's own index before the next call.
                        loadcount = position;
                        // 结束条件之二
                        if (loadcount < adapter_add_images.getCount() - 1) {
                            // The walk continues only while the loading dialog shows; onStart made
                            // it non-cancelable, so a tap outside cannot stop the chain.
                            if (getLoadingDialog().isShowing()) {
                                uploadBitmap(loadcount + 1);
                            }
                        } else {
                            // 加载完毕之后重置位置
                            loadcount = 0;
                            getLoadingDialog().dismiss();
                            addCharged();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        // A failed upload ends the chain here, and nothing is submitted.
                        super.onFailure(t, strMsg);
                        getLoadingDialog().dismiss();
                        showToast(strMsg);
                    }
                });
    }

    /**
     * This counter only grows, by one per successful upload, and feeds the progress text in
     * onStart.
     */
    private int updateNum = 1;// 更新到第几张照片了

//################################图片上传#####################################


//###########################Adapter#################################

    public class PhotoInfoAdapter extends ObjectBaseAdapter<PhotoInfo> implements
            AdapterView.OnItemClickListener {
        private int maxNum = 9;
        /**
         * This holds the index waiting for delete confirmation; -1 means none, and both dialog
         * buttons set it back to -1.
         */
        private int position = -1;
        /**
         * When this is true a tap on a photo asks first; when false the photo is removed at once.
         */
        private boolean isVisualDel = true;// 删除时是否需要提示框  默认需要

        private LayoutInflater inflater;
        private int itemWidth;
        private AlertDialog deleteDialog;// 删除提示框

        public PhotoInfoAdapter(BaseActivity context, int itemWidth) {
            inflater = LayoutInflater.from(context);
            this.itemWidth = itemWidth;

            addInitButton();
            // Confirm removes the pending entry only when an index is set, so a stray confirm with
            // -1 removes nothing.
            deleteDialog = new AlertDialog
                    .Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setMessage(getString(R.string.del_pic_msg, "")).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (position != -1) {
                                removeObject(getItem(position));
                                position = -1;
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            position = -1;
                        }
                    }).create();
        }

        /**
         * The resource id marks this entry as the button for getView, onItemClick and addCharged
         * alike.
         */
        private void addInitButton() {
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.setResId(R.drawable.addphoto_btn);
            lists.add(photoInfo);
        }

        public void setVisualDel(boolean isVisualDel) {
            this.isVisualDel = isVisualDel;
        }

        public void setMaxNum(int maxNum) {
            this.maxNum = maxNum;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imgvw_only_img;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_only_images, parent, false);
                imgvw_only_img = (ImageView) convertView.findViewById(R.id.imgvw_only_img);
                ViewGroup.LayoutParams params = imgvw_only_img.getLayoutParams();
                params.width = itemWidth;
                params.height = params.width;

                convertView.setTag(imgvw_only_img);
            } else {
                imgvw_only_img = (ImageView) convertView.getTag();
            }

            PhotoInfo photoInfo = getItem(position);
            if (photoInfo.getResId() > 0) {// 加号按钮
                imgvw_only_img.setImageResource(photoInfo.getResId());
            } else {
                if (photoInfo.getBitmap() != null) {// 不等于null则使用本地图片
                    imgvw_only_img.setImageBitmap(photoInfo.getBitmap());
                } else {
                    UniversalImageLoadTool.disPlay(
                            ThumbnailsUtil.MapgetHashValue(photoInfo.getImage_id(),
                                    photoInfo.getPath_file()), new RotateImageViewAware(imgvw_only_img, photoInfo.getPath_absolute()),
                            R.drawable.ic_launcher);
                }
            }
            return convertView;
        }

        @Override
        public void addList(List<PhotoInfo> lists) {
            // This appends without a cap, so the count may pass maxNum.
            this.lists.addAll(lists);
            notifyDataSetChanged();
        }

        public void addList(int dex, List<PhotoInfo> lists) {
            this.lists.addAll(dex, lists);
            // After inserting, a count of exactly maxNum + 1 drops the last entry. For example,
            // with maxNum 9, a list of 7 entries given 3 more grows to 10, and the entry at index
            // 9 is removed.
            if (getCount() == maxNum + 1) {
                this.lists.remove(getCount() - 1);
            }
            notifyDataSetChanged();
        }

        public void addObjByPos(int pos, PhotoInfo obj) {
            // This inserts at the given index without any count check.
            this.lists.add(pos, obj);
            notifyDataSetChanged();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            PhotoInfo photoInfo = getItem(position);
            if (photoInfo.getResId() > 0) {
                // getCount() - 1 is the photo count beside one button. With 10 entries, 9 is not
                // below 9, so the limit toast shows instead of the dialog.
                if (getCount() - 1 < maxNum) {
                    mDialog.show();
                } else {
                    ToastUtil.showLongTime(ParentWarnWriteActivity.this,
                            "一次最多选九张");
                }
            } else {
                // When the list is exactly maxNum long and does not end with the button, a button
                // is appended before the deletion, so the grid offers adding again once the photo
                // is gone.
                if (getCount() == maxNum) {
                    if (getItem(getCount() - 1).getResId() != R.drawable.addphoto_btn) {
                        addInitButton();
                    }
                }

                // With confirmation on, the index is stored for the dialog's buttons; otherwise
                // the entry is removed directly.
                if (isVisualDel) {
                    // 提示是否删除
                    this.position = position;
                    if (position != -1) {
                        deleteDialog.show();
                    }
                } else {
                    removeObject(photoInfo);
                }

            }
        }
    }

//###########################Adapter#################################
}
