/*
 * Shows a grid of square photo thumbnails that ends with an "add" button item, which is kept as
 * the last list entry. Tapping the add item opens a dialog to pick from local photos or take a
 * camera shot. The results come back through the ImageInfosAction callbacks and are inserted just
 * before the add item. The host activity must forward onActivityResult for those callbacks to
 * fire. Tapping a photo removes it, either after a confirm dialog or at once. When the list holds
 * maxNum photos the add item is dropped, and it is restored when a photo is tapped.
 */
package com.renlario.im.adapter;

import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renlario.im.R;
import com.torvalio.image.ImageInfoAction;
import com.renlario.im.app.action.ImageInfosAction;
import com.renlario.im.app.control.DialogImageSelect;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.photo.imageaware.RotateImageViewAware;
import com.renlario.im.photo.util.ThumbnailsUtil;
import com.renlario.im.photo.util.UniversalImageLoadTool;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.MyApplication;
import com.torvalio.common.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * 只显示图片的简单适配器
 */
public class PhotoInfoAdapter extends ObjectBaseAdapter<PhotoInfo> implements
        AdapterView.OnItemClickListener {

    private LayoutInflater inflater;
    private int itemWidth;

    /**
     * Index of the photo waiting for delete confirmation; -1 means none is pending, and both
     * dialog buttons reset it to -1.
     */
    private int position = -1;
    private AlertDialog deleteDialog;
    /**
     * Upper limit of photos, not counting the add item; defaults to 9 and can be changed through
     * setMaxNum.
     */
    private int maxNum = 9;

    private ImageInfosAction action;

    private DialogImageSelect dialogImageSelect;

    private boolean isVisualDel = true;

    public PhotoInfoAdapter(BaseActivity context, int itemWidth) {
        inflater = LayoutInflater.from(context);
        this.itemWidth = itemWidth;

        action = new ImageInfosAction(context);
        action.setListener(new ImageInfosAction.IPhotoListener() {

            @Override
            public void onPhotos(List<PhotoInfo> photoInfos) {
                // Inserts the picked photos before the add item, which sits at getCount() - 1.
                addList(getCount() - 1, photoInfos);
            }
        });
        action.setOnBitmapListener(new ImageInfoAction.OnBitmapListener() {

            @Override
            public void getToBitmap(int bimType, Bitmap bm) {
                // Builds an entry for the camera shot from the returned bitmap and the file the
                // action wrote, then inserts it before the add item.
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setBitmap(bm);
                File file = action.getCurrCameraPhotoFile();
                photoInfo.setPath_absolute(file.getAbsolutePath());
                photoInfo.setPath_file(Uri.fromFile(file).toString());
                addObjByPos(getCount() - 1, photoInfo);
            }
        });
        action.setBigPicture(false);
        dialogImageSelect = new DialogImageSelect(context);
        dialogImageSelect.getBtnLocalImage().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogImageSelect.dismiss();
                        // 打开选择
                        action.getLocalPhotos((getCount() - 1) + 9 - maxNum);

                    }
                });
        dialogImageSelect.getBtnCamera().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogImageSelect.dismiss();
                        action.getCameraPhoto();
                    }
                });

        // The add item must exist before any insert, because every insert position is computed as
        // getCount() - 1, which assumes the add item is last.
        addInitButton();
        deleteDialog = new AlertDialog.Builder(context)
                .setMessage("是否删除")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (position != -1) {
                                    removeObject(getItem(position));
                                    position = -1;

                                }
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                position = -1;
                            }
                        }).create();
    }

    /**
     * Appends the add item, recognised elsewhere by a resId greater than 0; it does not call
     * notifyDataSetChanged itself.
     */
    private void addInitButton() {
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setResId(R.drawable.addphoto_btn);
        lists.add(photoInfo);
    }

    /**
     *
     *@Description: 设置点击照片时是否弹出删除提示<br>
     */
    public void setVisualDel(boolean isVisualDel){
        this.isVisualDel=isVisualDel;
    }
    /**
     *
     *@Description: 设置最多照片数<br>
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imgvw = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_only_images,
                    parent, false);
            imgvw = (ImageView) convertView.findViewById(R.id.imgvw_only_img);
            ViewGroup.LayoutParams params = imgvw.getLayoutParams();
            // Makes the cell square at itemWidth; this is set only when the view is inflated,
            // since recycled views keep their layout params.
            params.width = itemWidth;
            params.height = params.width;

            convertView.setTag(imgvw);
        } else {
            imgvw = (ImageView) convertView.getTag();
        }
        PhotoInfo obj = getItem(position);
        // Chooses the image source in order: a drawable resource (the add item), then an in-memory
        // camera bitmap, otherwise an async load keyed by image id and file path, with rotation
        // handled from the absolute path.
        if (obj.getResId() > 0) {
            imgvw.setImageResource(obj.getResId());
        } else if (obj.getBitmap() != null) {
            imgvw.setImageBitmap(obj.getBitmap());

        } else {
            UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(obj.getImage_id(),obj.getPath_file()),
                    new RotateImageViewAware(imgvw, obj.getPath_absolute()), R.drawable.ic_launcher);
        }
        return convertView;
    }

    @Override
    public void addList(List<PhotoInfo> lists) {
        this.lists.addAll(lists);
        notifyDataSetChanged();
    }

    public void addList(int pos, List<PhotoInfo> lists) {
        // Inserts at pos, then drops the last item once the count reaches maxNum + 1. For example,
        // with maxNum 9, 8 photos plus the add item, adding one photo gives 10 items, so the add
        // item is removed.
        this.lists.addAll(pos, lists);
        if (getCount() == maxNum + 1) {
            this.lists.remove(getCount() - 1);
        }
        notifyDataSetChanged();
    }

    public void addObjByPos(int pos, PhotoInfo t) {
        this.lists.add(pos, t);
        notifyDataSetChanged();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        action.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        PhotoInfo info = getItem(position);
        if (info.getResId() > 0) {
            // The count includes the add item, so the picker opens only while fewer than maxNum
            // photos exist.
            if (getCount() - 1 < maxNum) {// 减1是因为已经添加了一张默认图片
                dialogImageSelect.show();
            } else {
                ToastUtil.showLongTime(MyApplication.getContext(),
                        "一次最多选九张");
            }
        } else {
            // A full list of maxNum photos has no add item, so it is appended again before the
            // tapped photo is removed.
            if (getCount() == maxNum) {// 当达到最大时候要重新加上加号
                PhotoInfo i = getItem(getCount() - 1);
                if (i.getResId() != R.drawable.addphoto_btn) {
                    addInitButton();
                }
            }
            if(isVisualDel) {
                // 点击相片时弹出是否删除
                this.position = position;
            if (this.position != -1) {
                deleteDialog.show();
            }
            }else {
                //直接删除
                removeObject(info);
            }
        }
    }
}
