/*
 * Shows a list of picture books, each a square cover image with a title, and drives a per-item
 * download state held in MyPicBookVo.getIsDown: 0 starts a download, 1 means one is running, and
 * any other value opens the book. getView recycles rows, resets them with ViewHolderInit and hands
 * non-letter items to bindView, which loads the cover and wires the click handler. A click either
 * starts UploadUtilsMyPicBook, warns that a download is running, or calls getPaintDetail, which
 * opens PicBookDetailActivity with the local audio path built by getLocalPath and getPatch.
 * getPaintDetail reads the PaintApi field that bindView assigns.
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
import com.renlario.im.ui.teach.picbook.UploadUtilsMyPicBook;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.picbook.ImgListVo;
import com.renlario.im.vo.teach.picbook.MyPicBookVo;
import com.renlario.im.vo.teach.picbook.PaintDetailVo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.image.ImageOptions;

public class MyPicBooksAdapter extends ObjectBaseAdapter<MyPicBookVo> {
    private UserInfoVo userInfoVo;
    private Context context;
    /**
     * Created in onStart of the detail request and dismissed in onSuccess or onFailure; a later
     * request replaces the reference.
     */
    private ProgressDialog dialog;
    private int platform;
    private int type;
    private String sid;
    private String clsId;
    /**
     * Recreated on every bindView call, so getPaintDetail uses whichever instance was assigned
     * last.
     */
    private PaintApi api;
    private String userId;
    private ImageOptions options;// xutils加载图片配置


    /**
     * userId is sent with detail requests, and platform and userInfoVo go to the download helper;
     * the list starts empty in the base class.
     */
    public MyPicBooksAdapter(Context context, int platform, int type, String userId, String sid, String clsId, UserInfoVo userInfoVo) {
        super();
        this.context = context;
        this.platform = platform;
        this.type = type;
        this.sid = sid;
        this.userId = userId;
        this.clsId = clsId;
        this.userInfoVo = userInfoVo;
    }

    @Override
    public void addList(List<MyPicBookVo> lists) {
        if (lists == null) {
            return;
        }
        getLists().addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public void addObject(MyPicBookVo object) {
        this.lists.add(object);
        notifyDataSetChanged();
    }

    @Override
    public MyPicBookVo getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public List<MyPicBookVo> getLists() {
        return lists;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final MyPicBookVo downLoadVo = getItem(position);
        ViewHolder vh;
        // A recycled row brings its cached holder in the tag; a new row is inflated and its holder
        // stored, so findViewById runs once per view.
        if (convertView != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.book_list_item, null);
            vh = ViewHolder.getInstance(convertView);
            convertView.setTag(vh);
        }
        // Reset before binding because a recycled row may still show the previous item's progress
        // frame, title or click listener.
        ViewHolderInit(vh);
        // Letter entries get no title or click handler, and the image is cleared so a recycled
        // cover does not linger.
        if (downLoadVo.getIsLetter() != 1) {
            bindView(vh, position, convertView, parent);
        } else {
            vh.book_img.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * 数据控件绑定
     */
    private void bindView(final ViewHolder viewHolder, final int position, View convertView, ViewGroup parent) {
        api = new PaintApi();
        options = XUtilsBitmapFactory.getImageOptions(context, 0);// 加载图片要使用的xutils配置
        final MyPicBookVo downloadVo = getItem(position);
        viewHolder.book_img.setHeightRatio(1);// 正方形
        // The cover side is half the parent width, e.g. a 1080 px parent gives 540 and the URL
        // suffix ?wh=540/540/s1.
        int width_getView = parent.getWidth() / 2;
        ViewGroup.LayoutParams lp = viewHolder.book_img.getLayoutParams();
        lp.height = width_getView;
        String params = "?wh=" + width_getView + "/" + lp.height + "/s1";
        XUtilsBitmapFactory.display(viewHolder.book_img, downloadVo.getTopImgs() + params, options);
        String paintName = downloadVo.getPaintName();
        // Names over 20 characters are cut, e.g. a 26-character name shows its first 20 characters
        // plus an ellipsis.
        viewHolder.singname.setText(paintName.length() > 20 ? paintName.substring(0, 20) + "..." : paintName);
        // Only a running download (1) shows the progress frame with the stored progress and label;
        // other states keep it hidden from ViewHolderInit.
        if (downloadVo.getIsDown() == 1) {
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
                final String videoUrl = downloadVo.getVideoUrl();
                // Computed on every click, so getPatch may show its storage toast or create the
                // folder here.
                String local_path = getLocalPath(videoUrl);
                int isDown = downloadVo.getIsDown();
                // A finished item (neither 0 nor 1) whose local file is gone is treated as not
                // downloaded, e.g. state 2 with a missing file restarts the download; only this
                // local copy changes until the branch below stores 1.
                if ((isDown == 0 || isDown == 1) == false && (!TextUtils.isEmpty(local_path) && !new File(local_path).exists())) {
                    Logger.v("xdyLog.Error", "文件被删除,需重新下载");
                    isDown = 0;
                }
                Logger.v("xdyLog.KG", "点击了下载IsDown:" + downloadVo.getIsDown());
                if (isDown == 0) {
                    String[] url = new String[1];
                    // url[0] stays null when the item has no URL or the URL is the text null.
                    if (!TextUtils.isEmpty(videoUrl) && !videoUrl.equals("null")) {
                        url[0] = videoUrl;
                    }
                    // The helper gets this adapter, the shared list and the position; the item is
                    // then marked as downloading and the list refreshed, so the row shows its
                    // progress frame and later clicks only toast.
                    new UploadUtilsMyPicBook(context, MyPicBooksAdapter.this, getLists(), position, "mp3", url, platform, userInfoVo);
                    downloadVo.setIsDown(1);
                    notifyDataSetChanged();
                } else if (isDown == 1) {
                    Toast.makeText(context, "努力下载中,请稍等",
                            5000).show();
                } else {
                    getPaintDetail(downloadVo.getId() + "", local_path);
                }
            }
        });
    }

    /**
     * Maps a remote URL to a file in the mp3 folder named by its last path segment, e.g.
     * .../songs/a1.mp3 becomes <storage>/youqusong/mp3/a1.mp3. Returns null for an empty URL or
     * the text null; without mounted storage the result is just the file name.
     */
    public String getLocalPath(String ori_path) {
        String local_path = null;
        if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
            String[] url_str = ori_path.split("/");
            local_path = getPatch("mp3") + url_str[url_str.length - 1];
        }
        return local_path;
    }

    /**
     * viewHolder初始化
     *
     * @param viewHolder
     */
    public static void ViewHolderInit(ViewHolder viewHolder) {
        viewHolder.fl.setVisibility(View.GONE);
        viewHolder.book_img.setOnClickListener(null);
        viewHolder.singname.setText("");
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    /**
     * Caches the views of book_list_item so each inflated row looks them up once.
     */
    static class ViewHolder {
        private TextView singname;
        private DynamicHeightImageView book_img;
        private ProgressBar pbBar;
        private TextView point;
        private FrameLayout fl;

        public static ViewHolder getInstance(View view) {
            ViewHolder ret = new ViewHolder();
            ret.singname = (TextView) view.findViewById(R.id.sing_name);
            ret.book_img = (DynamicHeightImageView) view.findViewById(R.id.book_img);
            ret.pbBar = (ProgressBar) view.findViewById(R.id.songItem_progress);
            ret.point = (TextView) view.findViewById(R.id.songItem_point);
            ret.fl = (FrameLayout) view.findViewById(R.id.songItem_fram);
            return ret;
        }
    }

    /**
     * 获取本地存放位置
     */
    protected String getPatch(String type) {
        String SDCardRoot = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 创建一个文件夹对象，赋值为外部存储器的目录
            try {
                SDCardRoot = Environment.getExternalStorageDirectory().getCanonicalFile() + "/youqusong/" + type + '/';
                // 得到一个路径，内容是sdcard的文件夹路径和名字
                File file = new File(SDCardRoot);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
        }
        return SDCardRoot;
    }

    /**
     * 获取绘本详情
     */
    public void getPaintDetail(String paintId, final String local_path) {
        api.getOwnerPaintDetail(context, userId, paintId, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(context);
                dialog.setMessage("获取中,请稍候...");
                dialog.show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Dismissed before any check, so the dialog closes on every response, including
                // error codes and empty data.
                dialog.dismiss();
                if (ErrorCode.isError(context, t)) {
                    return;
                }
                String data = ErrorCode.getObjectData(t);
                // An empty payload or an empty JSON array means there is no detail, so nothing
                // opens.
                if (TextUtils.isEmpty(data) || data.equals("[]")) {
                    return;
                }
                PaintDetailVo detailVo = JSON.parseObject(data, PaintDetailVo.class);
                // Appends one blank ImgListVo after the real pages, e.g. a book with 8 images
                // reaches the detail screen with 9 entries.
                detailVo.getImgList().add(new ImgListVo());
                Intent intent = new Intent(context, PicBookDetailActivity.class);
                intent.putExtra("detailVo", detailVo);
                // The local audio path, or null when the item has no URL.
                intent.putExtra("ori_path", local_path);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // Shows the failure message passed in, then closes the dialog.
                Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

}
