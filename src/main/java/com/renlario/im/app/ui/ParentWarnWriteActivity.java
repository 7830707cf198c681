package com.renlario.im.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.adapter.PhotoInfoAdapter;
import com.renlario.im.app.action.UploadAction;
import com.renlario.im.app.api.BaseClientAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.control.CustomDatePickerDialog;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.vo.ParentWarnVo;
import com.renlario.im.vo.StudentVo;

public class ParentWarnWriteActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private final static String TAG = "ParentWarnWriteActivity";

    private TextView limit_number;
    private EditText edtxt_write_content;
    private RadioGroup rdgrp_parent_warn_type;
    private TextView txtvw_parent_warn_start_date, txtvw_parent_warn_end_date;
    private GridView grdvw_add_images;
    private PhotoInfoAdapter adapter_add_images;
    private UploadAction uploadAction;
    private int count = 0;

    private BusinessApi api;
    private BaseClientAjaxCallback callback;

    private StudentVo studentVo;
    private int type = 1;

    private CustomDatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_warn_write);
        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();

        setBtnBack();
        setTitleContent("家长叮嘱");
        setTitleRight("提交");

        studentVo = (StudentVo) getIntent().getSerializableExtra("ParentWarnWriteActivity");

        rdgrp_parent_warn_type = (RadioGroup) findViewById(R.id.rdgrp_parent_warn_type);
        rdgrp_parent_warn_type.setOnCheckedChangeListener(this);
        edtxt_write_content = (EditText) findViewById(R.id.edtxt_write_content);
        limit_number = (TextView) findViewById(R.id.limit_number);
        edtxt_write_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                int len = 100 - temp.length();
                if (len >= 0) {
                    limit_number.setText(len + "");
                } else {
                    edtxt_write_content.setText(temp.substring(0, 100));
                    edtxt_write_content.setSelection(100);
                }

            }
        });

        grdvw_add_images = (GridView) findViewById(R.id.grdvw_add_images);
        Resources r = getResources();
        adapter_add_images = new PhotoInfoAdapter(ParentWarnWriteActivity.this, (r.getDisplayMetrics().widthPixels - r.getDimensionPixelOffset(R.dimen.parent_warn_write_title_margin_left) * 2 - r.getDimensionPixelOffset(R.dimen.grdvw_add_title_width) - r.getDimensionPixelOffset(R.dimen.parent_warn_write_add_images_space) * 2) / 3);
        grdvw_add_images.setAdapter(adapter_add_images);
        grdvw_add_images.setOnItemClickListener(adapter_add_images);

        uploadAction = new UploadAction(this);
        uploadAction.setListener(new UploadAction.IUploadListener() {

            @Override
            public void onUpload(int index, String filename) {
                PhotoInfo info = adapter_add_images.getItem(index);
                info.setPhotoUrl(filename);
                count = index + 1;
                info = adapter_add_images.getItem(count);
                if (null == info || info.getResId() != 0) {//如果是默认的加号图片，终止回调，开始http请求
                    count = 0;
                    initHttp();
                    StringBuilder pic = new StringBuilder();
                    int len = adapter_add_images.getCount();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            PhotoInfo photoInfo = adapter_add_images.getItem(i);
                            if (photoInfo.getResId() == 0) {
                                pic.append(photoInfo.getPhotoUrl()).append("#");
                            }
                        }
                        if (pic.length() > 0) {
                            pic.deleteCharAt(pic.length() - 1);
                        }
                    }

                    api.addCharged(getUserInfoVo().getUid(), null, studentVo.getClsId(), null, type, edtxt_write_content.getText().toString(), pic.toString(), studentVo.getSid(), txtvw_parent_warn_start_date.getText().toString().replace("/", ""), txtvw_parent_warn_end_date.getText().toString().replace("/", ""), callback);

                } else {
                    uploadAction.uploadBitmap(count, info.getPath_absolute(), 640, 853);
                }
            }

            @Override
            public void onBigUpload(int index, String filename) {
            }
        });

        txtvw_parent_warn_start_date = (TextView) findViewById(R.id.txtvw_parent_warn_start_date);
        txtvw_parent_warn_end_date = (TextView) findViewById(R.id.txtvw_parent_warn_end_date);

        // 设置当前日期
        datePickerDialog = new CustomDatePickerDialog(ParentWarnWriteActivity.this);
        txtvw_parent_warn_start_date.setOnClickListener(this);
        txtvw_parent_warn_end_date.setOnClickListener(this);
        datePickerDialog.showdate(txtvw_parent_warn_start_date, false);
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                long startDate = FormatUtil.getDate("yyyy/MM/dd", txtvw_parent_warn_start_date.getText().toString());
                long endDate = FormatUtil.getDate("yyyy/MM/dd", txtvw_parent_warn_end_date.getText().toString());
                if (startDate > endDate) {
                    txtvw_parent_warn_end_date.setText(txtvw_parent_warn_start_date.getText());
                }
            }
        });
        txtvw_parent_warn_end_date.setText(txtvw_parent_warn_start_date.getText().toString());
    }

    private void initHttp() {
        if (null == api) {
            api = new BusinessApi();
        }
        if (null == callback) {
            callback = new BaseClientAjaxCallback(this, true) {

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    getWaitDialog().dismiss();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    getWaitDialog().setMessage("正在提交叮嘱。。。");
                    getWaitDialog().show();
                }

                @Override
                public void onFinish(String t) {
                    getWaitDialog().dismiss();
                    if (TextUtils.isEmpty(t) || "0".equals(t)) {
                        showToast("发送叮嘱失败！");
                    } else {
                        ParentWarnVo vo = new ParentWarnVo();
                        vo.setChargedId(t);
                        vo.setContent(edtxt_write_content.getText().toString());
                        vo.setCreTime(FormatUtil.getDate("yyyy-MM-dd HH:mm"));
                        vo.setHeadPic(studentVo.getPicUrl());
                        vo.setTime(System.currentTimeMillis());
                        vo.setType(type);
                        vo.setStatus(1);
                        vo.setStudentId(studentVo.getSid());
                        vo.setClassId(studentVo.getClsId());
                        vo.setTitle(studentVo.getStuName() + "家长的叮嘱");
                        getFinalDb().save(vo);
                        Intent intent = new Intent("intent.action.ACTION_PARENT_WARN");
                        intent.putExtra("intent.action.DATA_PARENT_WARN", vo);
                        sendBroadcast(intent);
                        finish();
                        showToast("发送叮嘱成功！");
                    }
                }
            };
        }
    }

    @Override
    protected void titleBtnRight() {
        if (TextUtils.isEmpty(edtxt_write_content.getText().toString())) {
            showToast("请输入叮嘱的内容");
        } else if (adapter_add_images.getCount() < 2) {
            initHttp();
            api.addCharged(getUserInfoVo().getUid(), null, studentVo.getClsId(), null, type, edtxt_write_content.getText().toString(), null, studentVo.getSid(), txtvw_parent_warn_start_date.getText().toString().replace("/", ""), txtvw_parent_warn_end_date.getText().toString().replace("/", ""), callback);
        } else {
            PhotoInfo info = adapter_add_images.getItem(count);
            uploadAction.uploadBitmap(count, info.getPath_absolute(), 640, 853);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        adapter_add_images.onActivityResult(requestCode, resultCode, data);
    }

    public static void go(Context context, StudentVo studentVo) {
        Intent intent = new Intent(context, ParentWarnWriteActivity.class);
        intent.putExtra("ParentWarnWriteActivity", studentVo);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txtvw_parent_warn_start_date:
            datePickerDialog.show(txtvw_parent_warn_start_date, txtvw_parent_warn_end_date.getText().toString(), false);
            break;
        case R.id.txtvw_parent_warn_end_date:
            datePickerDialog.show(txtvw_parent_warn_end_date, txtvw_parent_warn_start_date.getText().toString(), true);
            break;
        }
    }

}
