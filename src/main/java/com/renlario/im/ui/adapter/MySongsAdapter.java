/*
 * Lists songs with letter header rows, using MyPicBookVo items and the same download states as the
 * picture book list: 0 starts a download, 1 means one is running, any other value plays the song.
 * getView resets each recycled row with ViewHolderInit, then shows either the header or the song
 * row that bindView fills and wires to a download/play button. A button click starts
 * UploadUtilsMySong, warns that a download is running, or calls goToDetail, which maps the URL to
 * the local file under getPatch and opens the video or audio player with string extras.
 */
package com.renlario.im.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvalio.common.NetworkUtils;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.ui.teach.song.TeachAudioPlayActivity;
import com.renlario.im.ui.teach.song.TeachVideoPlayActivity;
import com.renlario.im.ui.teach.song.UploadUtilsMySong;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.picbook.MyPicBookVo;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MySongsAdapter extends ObjectBaseAdapter<MyPicBookVo> {
    private UserInfoVo userInfoVo;
    private Context context;
    /**
     * Forwarded to the players as the playtype extra.
     */
    private int type;

    /**
     * type only reaches the players as playtype; userInfoVo goes to the download helper.
     */
    public MySongsAdapter(Context context,int type,UserInfoVo userInfoVo) {
        super();
        this.context = context;
        this.type = type;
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
        // stored.
        if (convertView != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.pic_book_list_item, null);
            vh = ViewHolder.getInstance(convertView);
            convertView.setTag(vh);
        }
        // Hides both the header and the song row first, so just one of them is made visible below.
        ViewHolderInit(vh);
        // Header entries use paintName as the letter text and get no button or listener.
        if (downLoadVo.getIsLetter() == 1) {
            vh.lin.setVisibility(View.VISIBLE);
            vh.letter.setText(downLoadVo.getPaintName());
        } else {
            vh.rel.setVisibility(View.VISIBLE);
            bindView(vh, position, convertView);
        }
        return convertView;
    }

    /**
     * 数据控件绑定
     */
    private void bindView(final ViewHolder viewHolder, final int position,
                          View convertView) {
        final MyPicBookVo downloadVo = getItem(position);
        String paintName = downloadVo.getPaintName();
        // Names over 20 characters are cut, e.g. a 26-character name shows its first 20 characters
        // plus an ellipsis.
        viewHolder.singname.setText(paintName.length() > 20 ? paintName.substring(0, 20) + "..." : paintName);
        // The button follows the state: download icon for 0, no button but the progress frame for
        // 1, play icon for any other value.
        if (downloadVo.getIsDown() == 0) {
            viewHolder.songListbtn.setVisibility(View.VISIBLE);
            viewHolder.songListbtn.setBackgroundResource(R.drawable.btn_download);
        } else if (downloadVo.getIsDown() == 1) {
            viewHolder.pbBar.setProgress(downloadVo.getProgressLength());
            viewHolder.point.setText(downloadVo.getDownpoint());
            viewHolder.fl.setVisibility(View.VISIBLE);
        } else {
            viewHolder.songListbtn.setVisibility(View.VISIBLE);
            viewHolder.songListbtn.setBackgroundResource(R.drawable.pic_book_play);
        }
        viewHolder.songListbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isnetWorkAvilable(context)) {
                    Toast.makeText(context, context.getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                final String videoUrl = downloadVo.getVideoUrl();
                Logger.v("xdyLog.KG", "点击了下载IsDown:" + downloadVo.getIsDown());
                // State is read from the item at click time, so it reflects changes made after
                // binding.
                if (downloadVo.getIsDown() == 0) {
                    String[] url = new String[1];
                    if (!TextUtils.isEmpty(videoUrl) && !videoUrl.equals("null")) {
                        url[0] = videoUrl;
                    }
                    // The item is marked as downloading right after the helper is created, so a
                    // second click only shows the wait toast.
                    new UploadUtilsMySong(context, MySongsAdapter.this, getLists(), position, "mp3", url,userInfoVo);
                    downloadVo.setIsDown(1);
                    notifyDataSetChanged();
                } else if (downloadVo.getIsDown() == 1) {
                    Toast.makeText(context, "努力下载中,请稍等", 5000).show();
                } else {
                    // Passes the remote URL; goToDetail turns it into the local path.
                    goToDetail(videoUrl, downloadVo);
                }
            }
        });
    }

    /**
     * Rewrites ori_path to the file in the mp3 folder named by the URL's last segment, e.g.
     * .../x/y.mp3 becomes <storage>/youqusong/mp3/y.mp3; an empty or null-text URL is passed on
     * unchanged. videoType 3 opens the video player, any other value the audio player.
     */
    public void goToDetail(String ori_path, MyPicBookVo downloadVo) {

        if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
            String[] url_str = ori_path.split("/");
            ori_path = getPatch("mp3") + url_str[url_str.length - 1];
        }
        int videoType = downloadVo.getVideoType();
        Bundle bundle = new Bundle();
        Intent intent;
        if (videoType == 3) {
            intent = new Intent(context, TeachVideoPlayActivity.class);
        } else {
            intent = new Intent(context, TeachAudioPlayActivity.class);
        }
        // singer and singname both carry paintName; musicUrl is the remote URL and musicFilepath
        // the local one.
        bundle.putString("singer", downloadVo.getPaintName());// 演唱者
        bundle.putString("singname", downloadVo.getPaintName());// 歌名
        bundle.putString("musicUrl", downloadVo.getVideoUrl());// 音乐路径
        bundle.putString("musicFilepath", ori_path);// 音乐路径
        bundle.putString("sourceId", downloadVo.getId() + "");// 资源Id
        bundle.putString("urlString", downloadVo.getImgUrl());// Logo
        // All extras are strings, so the id and type are turned into text.
        bundle.putString("playtype", type + "");
        bundle.putString("tag", "0");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * viewHolder初始化
     *
     * @param viewHolder
     */
    public static void ViewHolderInit(ViewHolder viewHolder) {
        viewHolder.songListbtn.setVisibility(View.GONE);
        viewHolder.fl.setVisibility(View.GONE);
        viewHolder.songListbtn.setBackgroundResource(R.drawable.btn_download);
        viewHolder.rel.setVisibility(View.GONE);
        viewHolder.lin.setVisibility(View.GONE);
        viewHolder.letter.setText("");
    }

    /**
     * Caches the views of pic_book_list_item, both the song row and the letter header parts.
     */
    static class ViewHolder {
        private TextView singname;
        private TextView singusername;
        private ImageView songListbtn;
        private ProgressBar pbBar;
        private TextView point;
        private FrameLayout fl;
        private RelativeLayout rel;
        private LinearLayout lin;
        private TextView letter;

        public static ViewHolder getInstance(View view) {
            ViewHolder ret = new ViewHolder();
            ret.singname = (TextView) view.findViewById(R.id.sing_name);
            ret.singusername = (TextView) view.findViewById(R.id.sing_username);
            ret.songListbtn = (ImageView) view.findViewById(R.id.iv_download_play_song);
            ret.pbBar = (ProgressBar) view.findViewById(R.id.songItem_progress);
            ret.point = (TextView) view.findViewById(R.id.songItem_point);
            ret.fl = (FrameLayout) view.findViewById(R.id.songItem_fram);
            ret.rel = (RelativeLayout) view.findViewById(R.id.rel);
            ret.lin = (LinearLayout) view.findViewById(R.id.lin);
            ret.letter = (TextView) view.findViewById(R.id.letter);
            return ret;
        }
    }

    /**
     * 获取本地存放位置
     */
    protected String getPatch(String type) {
        String SDCardRoot = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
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

}
