/*
 * Builds the leave-editor alert and, when 保存 is pressed, uploads the work as a draft. builder()
 * must run before setCancelable, setCanceledOnTouchOutside or show, because those use the dialog
 * it creates. saveDraft turns each picture into a DraftContentVo, picks the cover, shows the
 * loading dialog and calls one of two PaintApi actions. The callback finishes the activity only
 * when the reply is not an error.
 */
package com.renlario.im.ui.teach.diy;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.diy.DraftContentVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asked when leaving the DIY editor: save the work as a draft (status "0", a new one or the draft
 * goodsId names), leave without saving, or stay. The pictures are saved as they stand (uploaded
 * url, else local path), in the content form PreviewEditActivity sends on publishing.
 */
public class ExitDialog {
    private final BaseActivity mContext;
    private final UserInfoVo mUser;
    private final String mTitle, mGoodsId, mDesc, mVideoUrl, mVideoImgUrl, mVideoUrlQiuNiu;
    private final ObjectBaseAdapter<PhotoInfo> mAdapter;
    private final Activity mActivity;
    private AlertDialog mDialog;

    public ExitDialog(BaseActivity context, UserInfoVo user, String title, String goodsId, String desc,
                      String videoUrl, String videoImgUrl, String videoUrlQiuNiu,
                      ObjectBaseAdapter<PhotoInfo> adapter, Activity activity) {
        mContext = context;
        mUser = user;
        mTitle = title;
        mGoodsId = goodsId;
        mDesc = desc;
        mVideoUrl = videoUrl;
        mVideoImgUrl = videoImgUrl;
        mVideoUrlQiuNiu = videoUrlQiuNiu;
        mAdapter = adapter;
        mActivity = activity;
    }

    public ExitDialog builder() {
        mDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage("是否保存到草稿箱？")
                .setPositiveButton("保存", (d, which) -> saveDraft())
                .setNegativeButton("不保存", (d, which) -> mActivity.finish())
                .setNeutralButton("取消", null)
                .create();
        return this;
    }

    public ExitDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public ExitDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    private void saveDraft() {
        // An empty title stops the save before any request is sent; the alert has already closed
        // on the button press.
        if (TextUtils.isEmpty(mTitle)) {
            mContext.showToast("标题不能为空");
            return;
        }
        List<DraftContentVo> contents = new ArrayList<>();
        String face = "", faceQiuNiu = "";
        for (int i = 0; i < mAdapter.getCount(); i++) {
            PhotoInfo photo = mAdapter.getItem(i);
            // Uses the uploaded address and falls back to the local file path when the picture has
            // none yet.
            String url = TextUtils.isEmpty(photo.getPhotoUrl()) ? photo.getPath_absolute() : photo.getPhotoUrl();
            DraftContentVo vo = new DraftContentVo();
            vo.setVal1(enc(url));
            vo.setVal2(photo.getDesc());
            vo.setVal3(enc(photo.getOtherUrl()));
            // Positions are numbered from 1, so the third picture gets sortFlag "3".
            vo.setSortFlag("" + (i + 1));
            contents.add(vo);
            // The chosen picture is the cover, else the first one.
            if (photo.isChoose() || i == 0) {
                // Each match overwrites the previous one, so the first picture is taken at i = 0
                // and later replaced by a chosen one; with pictures 0 to 3 and picture 2 chosen,
                // face ends up as picture 2's address.
                face = enc(url);
                faceQiuNiu = enc(photo.getOtherUrl());
            }
        }
        PanLvApi.ClientAjaxCallback cb = new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                mContext.getLoadingDialog().cancel();
                if (ErrorCode.isError(mContext, t)) return;
                mContext.showToast("已保存到草稿箱");
                mActivity.finish();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                mContext.getLoadingDialog().cancel();
                mContext.showToast("保存失败,请稍候再试");
            }
        };
        mContext.getLoadingDialog().setMessage("保存中,请稍候...");
        mContext.getLoadingDialog().show();
        // The JSON of the content list is URL-encoded as a whole, on top of the encoding already
        // applied to val1 and val3.
        String content = enc(JSON.toJSONString(contents));
        // An empty goodsId means a new work; otherwise the draft with that id is updated. Both
        // calls send status "0".
        if (TextUtils.isEmpty(mGoodsId)) {
            new PaintApi().workUploadAction(mContext, mTitle, mDesc, enc(mVideoUrl), mVideoImgUrl, enc(mVideoUrlQiuNiu),
                    face, faceQiuNiu, content, "0", mUser.getUserId(), cb);
        } else {
            // The argument order differs from workUploadAction: mVideoUrlQiuNiu comes before the
            // picture and mVideoUrl after it, and faceQiuNiu comes before face.
            new PaintApi().workUpdateAction(mContext, mTitle, mGoodsId, mDesc, enc(mVideoUrlQiuNiu), mVideoImgUrl,
                    enc(mVideoUrl), faceQiuNiu, face, content, "0", mUser.getUserId(), cb);
        }
    }

    private static String enc(String s) {
        // Null or empty input becomes "", so absent fields are sent as empty strings.
        if (TextUtils.isEmpty(s)) return "";
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
