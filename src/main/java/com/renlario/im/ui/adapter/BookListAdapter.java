/*
 * Lists picture books, each row showing a cover image sized to half the parent's width, a
 * shortened title and, while a download runs, a progress overlay. Tapping a cover acts on the
 * item's isDown value: 0 starts downloading up to three media files through UploadUtilsPicBook, 1
 * shows a wait message, and any other value fetches the book's details from PaintApi and opens
 * PicBookDetailActivity with the local media path. Downloaded files go under an external-storage
 * folder built by getPatch. The api field is created in bindView, so getPaintDetail needs at least
 * one row to have been bound first.
 */
package com.renlario.im.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.NetworkUtils;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.grid.DynamicHeightImageView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.teach.picbook.PicBookDetailActivity;
import com.renlario.im.ui.teach.picbook.UploadUtilsPicBook;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.picbook.ImgListVo;
import com.renlario.im.vo.teach.picbook.PaintDetailVo;
import com.renlario.im.vo.teach.picbook.PicBookVo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.image.ImageOptions;

public class BookListAdapter extends ObjectBaseAdapter<PicBookVo> {
    private Context context;
    /**
     * Recreated on every bindView call; getPaintDetail uses whichever instance was created last.
     */
    private PaintApi api;
    private int platform;
    private String userId;
    private String clsId;
    private int type;
    private String sid;
    private ImageOptions options;
    /**
     * Progress dialog for the detail request, shown in onStart and dismissed on success or
     * failure.
     */
    private ProgressDialog dialog;
    private UserInfoVo userInfoVo;

    public BookListAdapter(Context context, int platform, int type, String userId, String  sid, String clsId, UserInfoVo userInfoVo) {
        this.context = context;
        this.platform = platform;
        this.type = type;
        this.userId = userId;
        this.sid = sid;
        this.clsId = clsId;
        this.userInfoVo = userInfoVo;
    }

    @Override
    public void addList(List<PicBookVo> lists) {
        if (lists == null)
            return;
        // Appends rather than replaces; a null list is ignored.
        this.getLists().addAll(lists);
        this.notifyDataSetChanged();
    }

    @Override
    public void addObject(PicBookVo t) {
        this.lists.add(t);
        this.notifyDataSetChanged();
    }

    @Override
    public PicBookVo getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public List<PicBookVo> getLists() {
        return this.lists;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.book_list_item, null);
            viewHolder = ViewHolder.getInstance(convertView);
            convertView.setTag(viewHolder);
        }
        // Hides the progress overlay first because a recycled row may still show a previous item's
        // download state.
        ViewHolderInit(viewHolder);
        bindView(viewHolder, position, convertView, parent);
        return convertView;
    }

    private void bindView(final ViewHolder viewHolder, final int pos, View convertView, ViewGroup parent) {
        api = new PaintApi();
        options = XUtilsBitmapFactory.getImageOptions(context, 0);
        final PicBookVo downloadVo = getItem(pos);
        // 取父容器宽度的一半作为图片尺寸，减少图片显示内存
        viewHolder.book_img.setHeightRatio(1);
        // Example: a 720 px parent gives a 360 px square, requested with the suffix ?wh=360/360/s1
        // so a smaller image is downloaded.
        int width = parent.getWidth()/2;
        ViewGroup.LayoutParams lp = viewHolder.book_img.getLayoutParams();
        lp.height = width;
        String sizeSet = "?wh="+width+"/"+lp.height+"/s1";
        String imgurl = downloadVo.getTopImgs();
        XUtilsBitmapFactory.display(viewHolder.book_img, imgurl + sizeSet, options);
        String paintName = downloadVo.getPaintName();
        String newNme;
        // Titles longer than 20 characters keep their first 20 and gain an ellipsis.
        if (paintName.length() > 20) {
             newNme = paintName.substring(0, 20) + "...";
        }else {
            newNme = paintName;
        }

        viewHolder.singname.setText(newNme);
        // Only the downloading state (1) shows progress and points; other states leave the overlay
        // hidden by ViewHolderInit.
        if (downloadVo.getIsDown() != 0 && downloadVo.getIsDown() == 1) {
            viewHolder.pbBar.setProgress(downloadVo.getProgressLength());
            viewHolder.point.setText(downloadVo.getDownpoint());
            viewHolder.fl.setVisibility(View.VISIBLE);
        }
        viewHolder.book_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isnetWorkAvilable(context)) {
                    Toast.makeText(context, context.getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                String puremusic_url = downloadVo.getPureMusicUrl();
                String video_url = downloadVo.getVideoUrl();
                String lyric_url = downloadVo.getLyricsUrl();
                // Local copy path taken from the video URL's file name; null when there is no
                // usable video URL.
                String ori_path = getLocalPath(video_url);

                int i_down = downloadVo.getIsDown();
                //判断文件是否存在
                if (i_down != 0 && i_down != 1 && !TextUtils.isEmpty(ori_path) && !new File(ori_path).exists()) {
                    Logger.v("xdyLog.Error", "文件被删除,需重新下载");
                    i_down = 0;
                }
                Logger.v("xdyLog.KG", "点击了下载IsDown:" + downloadVo.getIsDown());

                if (i_down == 0) {// 未下载
                    // Slots hold pure music, video and lyrics in that order; an empty or literal
                    // "null" URL leaves its slot null.
                    String[] urls = new String[3];
                    if (!TextUtils.isEmpty(puremusic_url) && (!puremusic_url.equals("null"))) {
                        urls[0] = puremusic_url;
                    }
                    if (!TextUtils.isEmpty(video_url) && (!video_url.equals("null"))) {
                        urls[1] = video_url;
                    }
                    if (!TextUtils.isEmpty(lyric_url) && (!lyric_url.equals("null"))) {
                        urls[2] = lyric_url;
                    }

                    new UploadUtilsPicBook(context, BookListAdapter.this, getLists(), pos,
                            "mp3", urls, platform, userInfoVo);
                    // Marked as downloading at once, so a second tap shows the wait message
                    // instead of starting another download.
                    downloadVo.setIsDown(1);
                    notifyDataSetChanged();
                } else if (i_down == 1) {// 下载中
                    Toast.makeText(context, "努力下载中,请稍等", 5000).show();
                } else {// 已下载
                    getPaintDetail("" + downloadVo.getId(), ori_path);
                }
            }
        });
    }

    public String getLocalPath(String ori_path) {
        String patch = null;
        if (!TextUtils.isEmpty(ori_path) && (!ori_path.equals("null"))) {
            String[] s = ori_path.split("/");
            // Keeps only the last path segment, so a URL ending in /media/clip.mp4 maps to the mp3
            // folder plus clip.mp4; if getPatch returns an empty string, the result is just the
            // file name.
            patch = getPatch("mp3") + s[s.length - 1];
        }
        return patch;
    }

    public static void ViewHolderInit(ViewHolder viewHolder) {
        viewHolder.fl.setVisibility(View.GONE);
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    protected String getPatch(String sImg) {
        String SDCard = "";
        // Without mounted external storage, the method warns the user and returns an empty string.
        boolean canRead = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (!canRead) {
            Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000)
                    .show();
            return "";
        }
        try {
            // Builds <external storage>/youqusong/<sImg>/ with a trailing slash and creates the
            // folder if it is missing; on an IOException the empty string set above is returned.
            SDCard = Environment.getExternalStorageDirectory()
                    .getCanonicalFile()
                    + "/youqusong"
                    + "/"
                    + sImg
                    + "/";
            File dir = new File(SDCard);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return SDCard;
    }

    public void getPaintDetail(String paintId, final String local_path) {
        api.getPaintDetail(context, userId, paintId, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                BookListAdapter.this.dialog = new ProgressDialog(context);
                BookListAdapter.this.dialog.setMessage("获取中,请稍候...");
                BookListAdapter.this.dialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The dialog is dismissed before the error check, so it closes on every successful
                // response.
                BookListAdapter.this.dialog.dismiss();
                if (ErrorCode.isError(context, result)) {
                    return;
                }
                String objectData = ErrorCode.getObjectData(result);
                // An empty payload or an empty JSON array ends the flow without a message.
                if (TextUtils.isEmpty(objectData) || objectData.equals("[]")) {
                    return;
                }
                PaintDetailVo paintDetailVo = JSON.parseObject(objectData, PaintDetailVo.class);
                // An empty ImgListVo is appended to the image list before it goes to the detail
                // screen.
                paintDetailVo.getImgList().add(new ImgListVo());
                Intent intent = new Intent(context, PicBookDetailActivity.class);
                intent.putExtra("detailVo", paintDetailVo);
                intent.putExtra("sid", sid);
                intent.putExtra("clsId", clsId);
                intent.putExtra("ori_path", local_path);
                context.startActivity(intent);

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                BookListAdapter.this.dialog.dismiss();
                Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    static class ViewHolder {
        private DynamicHeightImageView book_img;
        private TextView singname;
        private ProgressBar pbBar;
        private TextView point;
        private FrameLayout fl;

        /**
         * Looks up each row's views once; the holder is stored as the row's tag and reused when
         * the row is recycled.
         */
        public static ViewHolder getInstance(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.singname = (TextView) convertView.findViewById(R.id.sing_name);
            holder.book_img = (DynamicHeightImageView) convertView.findViewById(R.id.book_img);
            holder.pbBar = (ProgressBar) convertView.findViewById(R.id.songItem_progress);
            holder.point = (TextView) convertView.findViewById(R.id.songItem_point);
            holder.fl = (FrameLayout) convertView.findViewById(R.id.songItem_fram);
            return holder;
        }
    }

}
