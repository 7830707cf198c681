/*
 * Backs a list of competition entries (SongVo), one row per entry showing singer, work name, count
 * and a video or music icon. Each row's button follows the entry's isDown value. When it is 0, a
 * click hands the work URL to UploadUtils_Competition and moves the entry to 1. When it is 1, the
 * row shows a progress frame and a click only toasts. Any other value opens KG_VideoSaveActivity
 * or KG_AudioSaveActivity for the file of the same name under the folder getPatch builds on
 * external storage.
 */
package com.renlario.im.app.ui.adpater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevan.android.activity.KG_AudioSaveActivity;
import com.ellevan.android.activity.KG_VideoSaveActivity;
import com.video.android.utils.UploadUtils_Competition;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.vo.SongVo;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CompetitionThemeAdapter1 extends ObjectBaseAdapter<SongVo> {

	private String TAG = "CompetitionThemeAdapter1";
	/**
	 * ctx is used for inflating rows, toasts and starting activities; uid is only forwarded to
	 * UploadUtils_Competition when a row starts its transfer.
	 */
	private Context ctx;
	private  String uid;
	public CompetitionThemeAdapter1(Context ctx, String uid){
		this.ctx = ctx; 
		this.uid =  uid;
	}

	/**
	 * Empties the shared list and invalidates, so attached views drop their rows instead of just
	 * rebinding.
	 */
	public void removeAll() {
		lists.clear();
		notifyDataSetInvalidated();

	}

	/**
	 * A null argument is ignored; otherwise the items are appended to the live list and the view
	 * refreshes once.
	 */
	@Override
	public void addList(List<SongVo> lists) {
		if (lists != null) {
			this.getLists().addAll(lists);
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends without notifying, so the row appears only after a later notifyDataSetChanged.
	 */
	@Override
	public void addObject(SongVo t) {
		this.lists.add(t);
	}

	@Override
	public SongVo getItem(int position) {
		return super.getItem(position);
	}

	/**
	 * Returns the list object itself, so the click handler and UploadUtils_Competition work on the
	 * same rows this adapter displays.
	 */
	public List<SongVo> getLists() {
		return lists;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder as tag; only a fresh inflate needs the
		// lookups.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.competition_theme_item1, null);
			viewHolder = ViewHolder.getInstance(convertView);
			convertView.setTag(viewHolder);
		}
		bindView(viewHolder, position);
		return convertView;

	}

	private void bindView(ViewHolder viewHolder, final int position) {
		
		final SongVo test = getItem(position);
		// The click listener captures this final copy of the row index for
		// UploadUtils_Competition.
		final int index=position;
		viewHolder.singer.setText(TranscodingUtil.showData(test.getUsername()));
		viewHolder.songName.setText(TranscodingUtil.showData(test.getWkName()));
		viewHolder.rank.setText(test.getCount());
		// 去掉地址两端的引号
		String url = TranscodingUtil.showData(test.getWkUrl());
		// Example: the stored value "\"a/b.mp3\"" becomes "a/b.mp3"; a lone quote becomes empty
		// here, and the length check below is needed because on an empty string lastIndexOf gives
		// -1, which equals length-1.
		if(url.indexOf("\"")==0){
			url = url.substring(1,url.length());
		}
		if(url.length()>0&&url.lastIndexOf("\"")==url.length()-1){
			url = url.substring(0,url.length()-1);
		}
		// The icon only reflects whether the URL ends in ".mp4"; every other suffix gets the music
		// icon.
		if (isVideo(url)) {
			// 视频
			viewHolder.avatar.setBackgroundResource(R.drawable.kg_video);
		}else{
			viewHolder.avatar.setBackgroundResource(R.drawable.kg_music);
		}
		// isDown 0 shows the download button, 1 hides it behind the progress frame, and any other
		// value shows the play button.
		if(test.getIsDown()==0){
			viewHolder.fl.setVisibility(View.GONE);
			viewHolder.songDown.setVisibility(View.VISIBLE);
			viewHolder.songDown.setText("");
			viewHolder.songDown.setBackgroundResource(R.drawable.kg_download_btn);
		}else if(test.getIsDown()==1){
			viewHolder.songDown.setVisibility(View.GONE);
			viewHolder.pbBar.setProgress(test.getProgressLength());
			viewHolder.point.setText(test.getDownpoint());
			viewHolder.fl.setVisibility(View.VISIBLE);
		}else{
			viewHolder.fl.setVisibility(View.GONE);
			viewHolder.songDown.setVisibility(View.VISIBLE);
			viewHolder.songDown
					.setBackgroundResource(R.drawable.kg_play_btn);
		}
		// 下载音频点击事件
		viewHolder.songDown.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("ShowToast")
			public void onClick(View v) {
					
					// The URL is stripped again at click time from the entry, not taken from the
					// bind-time value.
					String path=TranscodingUtil.showData(test.getWkUrl());
					if(path.indexOf("\"")==0){
						path = path.substring(1,path.length());
					}
					if(path.length()>0&&path.lastIndexOf("\"")==path.length()-1){
						path = path.substring(0,path.length()-1);
					}
					String wordpath="";
				// isDown is read when clicked, so a state change made after binding is honored.
				if (test.getIsDown() == 0) {
					/* 启动下载 */
					String [] downloadAdress=new String[1];
					// When the path is empty or the literal "null", the single array slot stays
					// null.
					if(!TextUtils.isEmpty(path)&&!path.equals("null")){
						downloadAdress[0]=path;
					}
					new UploadUtils_Competition(ctx, CompetitionThemeAdapter1.this, getLists(), index, "mp3", downloadAdress,1,uid,test.getResid(),test.getSingId(),test.getCreTime());
					// The entry is marked 1 right away and the list refreshed, so the row switches
					// to the progress frame and further clicks only toast.
					test.setIsDown(1);
					notifyDataSetChanged();
				}else if(test.getIsDown() == 1) {
					Toast.makeText(ctx, "努力下载中,请稍等", 5000).show();
				}else {
					
					if(!TextUtils.isEmpty(path)&&!path.equals("null")){
						// Example: "a/b/c.mp4" gives getPatch("mp3") + "c.mp4"; if storage is not
						// mounted getPatch returns "" and only "c.mp4" is left.
						String[] temp=path.split("/");
						path=getPatch("mp3")+temp[temp.length-1];
					}
					if(!TextUtils.isEmpty(wordpath)&&!wordpath.equals("null")){
						String[] temp=wordpath.split("/");
						wordpath=getPatch("mp3")+temp[temp.length-1];
					}
					// 根据后缀判断是音频还是视频,音频或视频页面
					boolean isVidetype = isVideo(path);
					Intent intent = null;
					
					if (isVidetype) {
						intent = new Intent(ctx,
								KG_VideoSaveActivity.class);

					} else {
						intent = new Intent(ctx,
								KG_AudioSaveActivity.class);
					}
					Bundle bundle = new Bundle();
					bundle.putString("recordFilepath", path);
					bundle.putInt("playtype", 1);
					bundle.putInt("platform",1);
					bundle.putInt("point",0);
					intent.putExtras(bundle);
					// 跳转到播放界面
					ctx.startActivity(intent);

				}

			}

			

		});

	}

	
	/**
	 * Example: "x/y.mp4" gives true; null, "" and "y.MP4" give false, because endsWith is
	 * case-sensitive.
	 */
	private boolean isVideo(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		} else if (filePath.endsWith(".mp4")) {
			return true;
		}
		return false;
	}

	static class ViewHolder {

		public ImageView avatar;// 头像
		public TextView singer;// 歌手
		public TextView songName;// 歌曲名称
		
		public TextView rank;
		public Button songDown;// 下载
		public ProgressBar pbBar;//下载进度条
		public TextView point;//下载点
		public FrameLayout fl;
		/**
		 * Also stores itself as the view's tag, which getView repeats.
		 */
		public static ViewHolder getInstance(View convertView) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			viewHolder.singer = (TextView) convertView.findViewById(R.id.singer);
			viewHolder.songName = (TextView) convertView
					.findViewById(R.id.song_name);
		
			viewHolder.rank = (TextView) convertView
					.findViewById(R.id.rank);
			viewHolder.songDown = (Button) convertView
					.findViewById(R.id.song_down);
			viewHolder.pbBar=(ProgressBar)convertView.findViewById(R.id.songItem_progress);
			viewHolder.point=(TextView)convertView.findViewById(R.id.songItem_point);
			viewHolder.fl=(FrameLayout)convertView.findViewById(R.id.songItem_fram);
			convertView.setTag(viewHolder);
			return viewHolder;
		}

	}
	@SuppressLint("ShowToast")
	protected String getPatch(String localPath) {
		// 生成的位置
		String path="";
		// Returns "" when external storage is not mounted or resolving its directory throws.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断sdcard是否存在
			try {
				path = Environment.getExternalStorageDirectory().getCanonicalFile()
						+ "/youqusong/" + localPath + "/";
				File file = new File(path);
				// Creates the folder and any missing parents on first use; the mkdirs result is
				// not checked.
				if (!file.exists()) {// 判断文件夹是否存在
					file.mkdirs();// 创建文件夹
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(ctx, "SD卡不存在，请插入SD卡", 5000).show();
		}
		return path;
	}
	
}
