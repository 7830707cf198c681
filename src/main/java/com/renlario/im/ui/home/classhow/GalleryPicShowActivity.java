/*
 * Shows a swipeable set of gallery photos on top of the ImageDisplayActivity viewer, with a bottom
 * bar for comment, delete, like and detail actions. The photo list arrives as a serializable
 * extra, which onGetExtra turns into URLs for the base viewer. mPhotoList keeps the full items in
 * the same order, so curPostion and picAdapter positions index it directly. Like state is stored
 * per photo as "0" or "1" and copied into the like icon whenever the shown photo changes or a
 * server call or the detail screen reports a new state. Back navigation hands the possibly edited
 * list back to the caller.
 */
package com.renlario.im.ui.home.classhow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.classhow.GalleryInfoVo;
import com.renlario.im.vo.home.classhow.PhotoDetailVo;
import com.renlario.im.vo.home.classhow.PhotoListVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class GalleryPicShowActivity extends ImageDisplayActivity {
    /**
     * Request code for opening PhotoDetailActivity; onActivityResult treats RESULT_OK under this
     * code as "photo deleted" and RESULT_CANCELED as "sync like state".
     */
    public static final int DELETE_PHOTO = 11;
    private Context mContext = this;
    /**
     * Kept position-aligned with picAdapter, so every removal must touch both at the same index or
     * later lookups by curPostion hit the wrong photo.
     */
    private List<PhotoListVo> mPhotoList;
    @ViewInject(R.id.rl_classhow_bottom)
    private RelativeLayout mRlClasshow;
    @ViewInject(R.id.iv_pinglun)
    private ImageView mIvComment;
    @ViewInject(R.id.iv_shanchu)
    private ImageView mIvDelete;
    @ViewInject(R.id.iv_dianzan)
    private ImageView mIvLike;
    @ViewInject(R.id.btn_detail)
    private Button mBtnDetail;
    /**
     * Read from the intent in initData; supplies the album id for detail requests and the flag
     * deciding whether delete is offered.
     */
    private GalleryInfoVo mGalleryInfo;
    private UserInfoVo mUserInfo;

    @Override
    protected List<String> onGetExtra(Serializable paramSerializable) {
        List<String> result = new ArrayList<String>();
        mPhotoList = (List<PhotoListVo>) paramSerializable;
        for (PhotoListVo item : mPhotoList) {
            result.add(item.getPhotoUrl());
        }
        return result;
    }

    @Override
    protected void initData() {
        super.initData();

        mUserInfo = getUserInfoVo();

        // Must be present: getShowMagBtn is called on it right away with no null check.
        mGalleryInfo = (GalleryInfoVo) getIntent().getSerializableExtra("mGalleryInfo");

        mRlClasshow.setVisibility(View.VISIBLE);
        //显示或隐藏删除按钮
        String showMagBtn = mGalleryInfo.getShowMagBtn();
        // Delete becomes visible only for the exact value "1"; null or any other value leaves the
        // icon at its layout default.
        if (showMagBtn != null) {
            if (showMagBtn.equals("1")) {
                mIvDelete.setVisibility(View.VISIBLE);
            }
        }
        //根据赞状态显示对应图片
        if (!TextUtils.isEmpty(mPhotoList.get(curPostion).getIsPraised())) {
            if (mPhotoList.get(curPostion).getIsPraised().equals("0")) {
                mIvLike.setImageResource(R.drawable.btn_classhow_praise);
            } else if (mPhotoList.get(curPostion).getIsPraised().equals("1")) {
                mIvLike.setImageResource(R.drawable.btn_classhow_praised);
            }
        }

    }

    @Override
    protected void onSelectPic(int position) {
        super.onSelectPic(position);
        //根据赞状态显示对应图片
        if (mPhotoList != null && !TextUtils.isEmpty(mPhotoList.get(curPostion).getIsPraised())) {
            if (mPhotoList.get(curPostion).getIsPraised().equals("0")) {
                mIvLike.setImageResource(R.drawable.btn_classhow_praise);
            } else if (mPhotoList.get(curPostion).getIsPraised().equals("1")) {
                mIvLike.setImageResource(R.drawable.btn_classhow_praised);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && requestCode == DELETE_PHOTO) {
            refreshUI();
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == DELETE_PHOTO) {
            // Back from the detail screen without a deletion: the returned state updates both the
            // icon and the stored item, so the next tap on like picks the right call.
            String isPraise = data.getStringExtra("isPraise");
            if (isPraise.equals("0")) {
                mIvLike.setImageResource(R.drawable.btn_classhow_praise);
                mPhotoList.get(curPostion).setIsPraised("0");
            } else if (isPraise.equals("1")) {
                mIvLike.setImageResource(R.drawable.btn_classhow_praised);
                mPhotoList.get(curPostion).setIsPraised("1");
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller receives the edited list, reflecting removals and like changes; the cast
        // relies on the runtime list being serializable.
        intent.putExtra("list", (Serializable) mPhotoList);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void titleBtnBack() {
        // Routes the title back button through onBackPressed so it returns the same result as the
        // system back key.
        onBackPressed();
    }

    //删除照片
    public void delPhoto() {
        if (!checkNetWork()) {
            return;
        }
        PaintApi api = new PaintApi();
        // Deletes the photo currently shown. On success, the entry for that photo is removed,
        // wherever it now sits.
        final PhotoListVo photo = mPhotoList.get(curPostion);
        // The photo object is captured rather than its index because the user may swipe before the
        // response arrives.
        api.batchDelPhoto(mContext, mUserInfo.getUserId(), photo.getPhotoId(), new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                showToast("删除成功");
                // indexOf locates the photo again. If it is still the shown one, refreshUI removes
                // it and may close the screen. If it sits elsewhere, it is removed at that index
                // from both list and adapter. Example: deleted photo at 2 while viewing 4 gives
                // index 2, so both drop position 2. If indexOf returns -1, the photo is already
                // gone and nothing is changed.
                int index = mPhotoList.indexOf(photo);
                if (index == curPostion) {
                    refreshUI();
                } else if (index >= 0) {
                    mPhotoList.remove(index);
                    picAdapter.remove(index);
                    setTitleContent(titleString + "(" + (curPostion + 1) + "/" + picAdapter.getCount() + ")");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showToast(strMsg);
            }
        });
    }

    //刷新数据
    private void refreshUI() {

        // Same index removed from adapter and list to keep them aligned.
        picAdapter.remove(curPostion);
        mPhotoList.remove(curPostion);

        // Removing the last photo returns RESULT_OK with no data and closes. Otherwise the title
        // shows the position and the new count, e.g. curPostion 0 with 3 left gives "(1/3)".
        if (picAdapter.getCount() == 0) {
            setResult(RESULT_OK);
            finish();
        } else {
            setTitleContent(titleString + "(" + (curPostion + 1) + "/" + picAdapter.getCount() + ")");
        }
    }

    @Override
    protected void AddLister() {
        super.AddLister();

        mIvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到照片详情新增评论
                getPhotoDetail(mGalleryInfo.getAlbumId(), mPhotoList.get(curPostion).getPhotoId(), 1);
            }
        });

        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only after the positive button; the negative button just dismisses
                // the dialog.
                new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(getString(R.string.del_pic_msg, "")).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delPhoto();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
            }
        });

        //点赞
        mIvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored state chooses the call: "0" sends a like, "1" removes it, and
                // anything else is ignored.
                if (!TextUtils.isEmpty(mPhotoList.get(curPostion).getIsPraised())) {
                    if (mPhotoList.get(curPostion).getIsPraised().equals("0")) {
                        classhowPraise();
                    } else if (mPhotoList.get(curPostion).getIsPraised().equals("1")) {
                        removePraise();
                    }
                }
            }
        });

        //跳转到照片详情
        mBtnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到照片详情
                getPhotoDetail(mGalleryInfo.getAlbumId(), mPhotoList.get(curPostion).getPhotoId(), 0);
            }
        });
    }

    //获取详情照片
    public void getPhotoDetail(String albumId, String photoId, final int isShow) {

        if (!checkNetWork()) {
            return;
        }
        PaintApi api = new PaintApi();
        api.getPhotoDetail(mContext, mUserInfo.getUserId(), albumId, photoId, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog shown here is dismissed in both onSuccess and onFailure.
                getLoadingDialog().setMessage("获取中,请稍候...");
                getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getLoadingDialog().dismiss();
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                String data = ErrorCode.getObjectData(t);
                // An empty payload or an empty JSON array ends quietly, after the dialog has
                // already been dismissed.
                if (TextUtils.isEmpty(data) || data.equals("[]")) {
                    return;
                }
                PhotoDetailVo photoDetailVo = JSON.parseObject(data, PhotoDetailVo.class);

                //跳转到详情页面
                Intent intent = new Intent(mContext, PhotoDetailActivity.class);
                intent.putExtra("photoDetailVo", photoDetailVo);
                // The current like state goes along so the detail screen can show it and hand it
                // back through the RESULT_CANCELED path.
                intent.putExtra("isPraise", mPhotoList.get(curPostion).getIsPraised());
                intent.putExtra("isShow", isShow);
                // Started for result with DELETE_PHOTO so a deletion or like change made there
                // flows back into onActivityResult.
                startActivityForResult(intent, DELETE_PHOTO);
            }    

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getLoadingDialog().dismiss();
                showToast(strMsg);
            }
        });
    }

    //点赞
    public void classhowPraise() {
        if (!checkNetWork()) {
            return;
        }
        PaintApi api = new PaintApi();
        api.classhowPraise(mContext, mUserInfo.getUserId(), mPhotoList.get(curPostion).getPhotoId(), new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                // Local state changes only after the server accepts; the optional description from
                // the response is shown as a toast.
                mIvLike.setImageResource(R.drawable.btn_classhow_praised);
                mPhotoList.get(curPostion).setIsPraised("1");
                String desc = ErrorCode.getObjectDesc(t);
                if (!TextUtils.isEmpty(desc)) {
                    showToast(desc);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showToast(strMsg);
            }
        });
    }

    //取消点赞
    public void removePraise() {
        if (!checkNetWork()) {
            return;
        }
        PaintApi api = new PaintApi();
        api.removePraise(mContext, mUserInfo.getUserId(), mPhotoList.get(curPostion).getPhotoId(), new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                // Mirrors classhowPraise: icon and stored state return to "0" only on a non-error
                // response.
                mIvLike.setImageResource(R.drawable.btn_classhow_praise);
                mPhotoList.get(curPostion).setIsPraised("0");
                String desc = ErrorCode.getObjectDesc(t);
                if (!TextUtils.isEmpty(desc)) {
                    showToast(desc);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showToast(strMsg);
            }
        });
    }

}
