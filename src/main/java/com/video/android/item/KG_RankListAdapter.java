/*
 * Renders a ranking list of downloadable songs, each row showing name, singer and how many times
 * it was downloaded, and handles the download, in-progress and play states kept in each item's
 * isDown value. getView recycles rows via ViewHolder, clears them with ViewHolderInit and hands
 * them to bindView, which fills the texts and attaches the button click. Clicking an item with
 * isDown 0 starts UploadUtils on the shared list at that index, marks the item 1 and reports the
 * download through updateCount. A finished item has its remote paths mapped into the getPatch
 * folder and opens a player activity chosen by platform.
 */
package com.video.android.item;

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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevan.android.activity.KG_AudioSaveActivity;
import com.ellevan.android.activity.KG_MusicAudioActivity;
import com.ellevan.android.activity.KG_VideoSaveActivity;
import com.video.android.data.MR_ListDownloadVo;
import com.video.android.utils.TimerTaskHelper;
import com.video.android.utils.UploadUtils;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.service.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 排行榜歌曲下载适配器
 */
public class KG_RankListAdapter extends ObjectBaseAdapter<MR_ListDownloadVo> {

	
	/**
	 * Used to inflate rows, show toasts, read the user id preference and start the player
	 * activities.
	 */
	private Context context;
	// 点歌（audio） 点播(video) 区别
	private int platform;

	public KG_RankListAdapter(Context context, int platform) {
		this.context = context;
		this.platform = platform;
	}

	/**
	 * Appends into the list returned by getLists and refreshes; a null argument is ignored.
	 */
	public void addList(List<MR_ListDownloadVo> lists) {
		if (lists != null) {
			getLists().addAll(lists);
			notifyDataSetChanged();
		}
	}

	public void addObject(MR_ListDownloadVo t) {
		lists.add(t);
		notifyDataSetChanged();
	}

	public MR_ListDownloadVo getItem(int position) {
		return super.getItem(position);
	}

	/**
	 * Returns the backing list itself, which is the same list UploadUtils receives on a download
	 * click.
	 */
	public List<MR_ListDownloadVo> getLists() {
		return lists;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.kg_randlist_item, null);
			viewHolder = ViewHolder.getInstance(convertView);
			convertView.setTag(viewHolder);
		}
		// Every row is cleared before binding because recycled views keep the button visibility,
		// background and count text of their previous item.
		ViewHolderInit(viewHolder);
		bindView(viewHolder, position,convertView);

		return convertView;
	}

	private void bindView(ViewHolder viewHolder, final int position, View convertView) {
		final int index=position;
		final MR_ListDownloadVo downloadVo = getItem(position);
		String tempname = TranscodingUtil.showData(downloadVo.getName());
		// Song names over 12 characters show their first 12 followed by "..."; names of 12 or
		// fewer are shown unchanged.
		viewHolder.singname.setText(tempname.length() > 12 ? tempname.substring(0, 12) + "..."
				: tempname);
		viewHolder.singusername.setText(TranscodingUtil.showData(downloadVo.getSinger()));
		Logger.v("xdyLog.KG", "singusername:"+TranscodingUtil.showData(downloadVo.getSinger()));
		// Shows the item's download count between fixed prefix and suffix text; ViewHolderInit
		// clears it beforehand.
		viewHolder.singcount.setText("下载次数:"+downloadVo.getDownloadTimes()+"次");
		// isDown 0 shows the download button, 1 shows the progress frame with the item's progress
		// and text while the button stays hidden, and other values show the play button.
		if (downloadVo.getIsDown() == 0) {// 没有下载状态
			viewHolder.songListbtn.setVisibility(View.VISIBLE);
			viewHolder.songListbtn.setText("");
			viewHolder.songListbtn.setBackgroundResource(R.drawable.kg_download_btn);
		} else if (downloadVo.getIsDown() == 1) {// 正在下载
			viewHolder.pbBar.setProgress(downloadVo.getProgressLength());
			viewHolder.point.setText(downloadVo.getDownpoint());
			viewHolder.fl.setVisibility(View.VISIBLE);
		} else {// 下载完成
			viewHolder.songListbtn.setVisibility(View.VISIBLE);
			viewHolder.songListbtn.setText("");
			viewHolder.songListbtn.setBackgroundResource(R.drawable.kg_play_btn);
		}
		// isDown is read again at click time, so the branch follows the item's current state
		// rather than the state it had when bound.
		viewHolder.songListbtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				String acc_path = downloadVo.getAccompanyPath();
				String ori_path = downloadVo.getOriginalPath();
				String lyc_path = downloadVo.getLyricsPath();
				if (downloadVo.getIsDown() == 0) {// 该数据需要重新下载
					// Index 0 is the accompaniment, 1 the original and 2 the lyrics; empty paths
					// or the text "null" stay null.
					String[] downloadAddress = new String[3];
					if (!TextUtils.isEmpty(acc_path) && !acc_path.equals("null")) {
						downloadAddress[0] = acc_path;
					}
					if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
						downloadAddress[1] = ori_path;
					}
					if (!TextUtils.isEmpty(lyc_path) && !lyc_path.equals("null")) {
						downloadAddress[2] = lyc_path;
					}
					// UploadUtils receives this adapter, the shared list and the row index
					// together with "mp3", the addresses and the platform.
					new UploadUtils(context, KG_RankListAdapter.this, getLists(), index, "mp3",
							downloadAddress,platform);
					// Marking 1 before the refresh switches the row to its progress frame, and
					// later clicks reach the toast branch rather than starting a second download.
					downloadVo.setIsDown(1);
					notifyDataSetChanged();
					updateCount(downloadVo.getId());
				} else if (downloadVo.getIsDown() == 1) {// 该数据正在下载
					Toast.makeText(context, "努力下载中,请稍等", 5000).show();
				} else {
					// A usable path keeps only its text after the last "/" and is placed in the
					// local folder; String.split drops trailing empty strings, so "a/b/song.mp3/"
					// still yields "song.mp3".
					if (!TextUtils.isEmpty(acc_path) && !acc_path.equals("null")) {
						String[] temp=acc_path.split("/");
						acc_path=getPatch("mp3")+temp[temp.length-1];
					}
					if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
						String[] temp=ori_path.split("/");
						ori_path=getPatch("mp3")+temp[temp.length-1];
					}
					if (!TextUtils.isEmpty(lyc_path) && !lyc_path.equals("null")) {
						String[] temp=lyc_path.split("/");
						lyc_path=getPatch("mp3")+temp[temp.length-1];
					}
					// The singer is decoded here for the platform 1 extras and sent under the key
					// "songer".
					String songer = TranscodingUtil.showData(downloadVo.getSinger());
					// 下载完成，需要去播放
					if(platform==1){
						// Platform 1 opens KG_MusicAudioActivity with all three local paths; other
						// platforms send only the original and lyrics paths with playtype 1.
						Intent intent = new Intent(context, KG_MusicAudioActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("singname", tempname);
						bundle.putString("musicFile", acc_path);
						bundle.putString("listenFile", ori_path);
						bundle.putString("wordFile", lyc_path);
						bundle.putString("songer", songer);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}else{
						// An absent original path counts as audio, so it opens
						// KG_AudioSaveActivity.
						boolean isVidetype=ori_path!=null && isVideo(ori_path);
						Intent intent;
						if(isVidetype){//返回true则为视频
							intent = new Intent(context, KG_VideoSaveActivity.class);
						}else{//音频
							intent = new Intent(context, KG_AudioSaveActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putString("singname", tempname);
						bundle.putString("recordFilepath", ori_path);
						bundle.putString("wordPath", lyc_path);
						bundle.putInt("playtype", 1);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			}
		});

	}

	@SuppressLint("ResourceAsColor") 
	public static void ViewHolderInit(ViewHolder viewHolder) {
		viewHolder.songListbtn.setVisibility(View.GONE);
		viewHolder.fl.setVisibility(View.GONE);
		viewHolder.songListbtn.setBackgroundResource(R.drawable.kg_download_btn);
		viewHolder.singcount.setText("");
	}


	/**
	 * Holds the looked-up child views of one row and is stored as the row's tag for reuse.
	 */
	static class ViewHolder {
		private TextView singname;// 歌曲名称
		private TextView singusername;
		private Button songListbtn;// 下载和播放
		private ProgressBar pbBar;
		private TextView point;
		private FrameLayout fl;
		private TextView singcount;
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.singname = (TextView) view.findViewById(R.id.sing_name);
			viewHolder.singusername = (TextView) view.findViewById(R.id.sing_username);
			viewHolder.songListbtn = (Button) view.findViewById(R.id.songList_btn);
			viewHolder.pbBar = (ProgressBar) view.findViewById(R.id.songItem_progress);
			viewHolder.point = (TextView) view.findViewById(R.id.songItem_point);
			viewHolder.fl = (FrameLayout) view.findViewById(R.id.songItem_fram);
			viewHolder.singcount = (TextView) view.findViewById(R.id.singCount_count);
			return viewHolder;
		}
	}

	/**
	 * 是否可用
	 * 
	 * @param position
	 * @return boolean 返回类型
	 */
	@Override
	public boolean isEnabled(int position) {
		// Defers to the base adapter, so every ranking row is treated the same.
		return super.isEnabled(position);
	}

	/** 根据文件后缀名判断是否为视频文件。 */

	private boolean isVideo(String filePath) {
		// Only paths ending in lowercase ".mp4" select the video activity.
		if(filePath.endsWith(".mp4")){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 增加下载次数
	 */
	private void updateCount(String dataId){
		// The handler accepts any response and always reports true, so the outcome does not change
		// this adapter.
		TimerTaskHelper tt = new TimerTaskHelper(new TimerTaskHelper.HandleResponse() {

			public boolean HandleResult(HashMap<String, Object> map) {
				return true;
			}
		});
		// Reads the user id from the "userInfo" preferences, falling back to an empty string.
		String userId=context.getSharedPreferences("userInfo", 
				context.MODE_PRIVATE).getString("userId", "");
		Logger.v("xdyLog.Send","新增下载次数platform:"+platform+"  userId:"+userId+"  dataId:"+dataId);
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("data_id",dataId);
		hm.put("userId", userId);
		// Starts the "updateCount" task with data_id and userId.
		tt.startTaskImmediatly("updateCount", hm);
	}
	/**
	 * 获取本地文件相应的存储路径
	 * 
	 * @param localPath 子目录名
	 * @return 本地文件存储路径
	 */
	@SuppressLint("ShowToast")  
	protected String getPatch(String localPath) {
		// 判断是否插入了SD卡，没有则提示并返回空路径
		String path = "";
		// Without mounted external storage a toast appears and "" is returned, leaving callers
		// with only the bare file name.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
			path = "";
		} else {
			try {
				File tragetDirPath = Environment.getExternalStorageDirectory();
				// Builds the canonical external storage path plus a fixed folder and localPath,
				// ending in "/" so file names can be appended.
				path = tragetDirPath.getCanonicalFile() + "/youqusong/" + localPath
						+ "/";
				File dir = new File(path);
				// 目录不存在则创建一个目录
				if (!dir.exists()) {
					// Creates the directory chain if it is absent; an IOException from
					// getCanonicalFile leaves path as "".
					dir.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}
	
}
