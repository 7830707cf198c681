/*
 * Lists picture-book audio and video entries grouped under first-letter headers, and drives each
 * entry through three download states. The row shows a download button when isDown is 0, a
 * progress bar when it is 1, and a play button otherwise. Clicking download hands the entry's URLs
 * to UploadUtilsPicBook along with this adapter and its live list, marks the entry as downloading,
 * and reports a download count to the server. Clicking play maps each URL to a file under the
 * external "youqusong/mp3" folder and opens the video player when videoType is 3, or the audio
 * player for any other type.
 */
package com.renlario.im.adapter;

import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.video.android.utils.TimerTaskHelper;
import com.video.android.utils.UploadUtilsPicBook;
import com.renlario.im.R;
import com.renlario.im.ui.teach.song.TeachAudioPlayActivity;
import com.renlario.im.ui.teach.song.TeachVideoPlayActivity;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.PicBookVo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 点读教材-音频视频列表适配器
 * 
 */
public class PicBookListAdapter extends ObjectBaseAdapter<PicBookVo>{
	private Context context;
	/**
	 * 所属平台
	 */
	private int platform;
	/**
	 * Play type passed on unchanged to the player as the "playtype" extra.
	 */
	private int type;
	public PicBookListAdapter(Context context, int platform,int type) {
		super();
		this.context = context;
		this.platform = platform;
		this.type = type;
	}
	
	
	
	
	@Override
	public void addList(List<PicBookVo> lists) {
		// A null list is ignored, so nothing is added and no refresh happens.
		if(lists!=null){
			this.getLists().addAll(lists);
			notifyDataSetChanged();
		}
	}
	@Override
	public void addObject(PicBookVo t) {
		this.lists.add(t);
		notifyDataSetChanged();
	}
	
	@Override
	public PicBookVo getItem(int position) {
		return super.getItem(position);
	}

	/**
	 * Returns the adapter's own backing list rather than a copy; the downloader receives it, so
	 * changes made through it show in the rows.
	 */
	public List<PicBookVo> getLists() {
		return lists;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null != convertView) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pic_book_list_item, null);
			viewHolder = ViewHolder.getInstance(convertView);
			convertView.setTag(viewHolder);
		}
		// Recycled rows keep the previous item's visibility, so every part is hidden and reset
		// before this item's state is applied.
		ViewHolderInit(viewHolder);
		final PicBookVo downloadVo = this.getItem(position);
		// An entry with isLetter 1 is a header-only row whose letter text is its paint name; any
		// other entry shows the full song row.
		if(downloadVo.getIsLetter()==1){
			viewHolder.lin.setVisibility(View.VISIBLE);
			viewHolder.letter.setText(downloadVo.getPaintName());
		}else{
			viewHolder.rel.setVisibility(View.VISIBLE);
			bindView(viewHolder,position,convertView);
		}
		return convertView;
	}
	
	private void bindView(ViewHolder vh, final int position, View convertView) {
		final int index = position;
		final PicBookVo downloadVo = this.getItem(position);
		// 取分类的首字母
		 String catalog = downloadVo.getNameSpell();
		if (TextUtils.isEmpty(catalog)) {
			catalog = "*";
		} else {
			catalog = catalog.substring(0, 1);
		}
		// 与上一项首字母不同时显示字母标题
		if (position == 0) {
			vh.lin.setVisibility(View.VISIBLE);
			vh.letter.setText(catalog);
		} else {
			String lastCatalog = getItem(position - 1).getNameSpell();
			if (TextUtils.isEmpty(lastCatalog)) {
				lastCatalog = "*";
			} else {
				lastCatalog = lastCatalog.substring(0, 1);
			}
			if (catalog.equals(lastCatalog)) {
				vh.lin.setVisibility(View.GONE);
			} else {
				vh.lin.setVisibility(View.VISIBLE);
				vh.letter.setText(catalog);
			}
		}
		
		final String tempname=downloadVo.getPaintName();
		//歌名
		vh.singname.setText(tempname.length()>20?new StringBuilder(tempname.substring(0, 20)).append("...").toString():tempname);
		final String singer = downloadVo.getPaintName();
		//歌手/适用人群
		vh.singusername.setText(singer);

		// isDown 0 shows the download button and isDown 1 shows the progress frame with the stored
		// progress and point text. Any other value is treated as downloaded and shows the play
		// button.
		if (downloadVo.getIsDown() == 0) {
			vh.songListbtn.setVisibility(View.VISIBLE);
			vh.songListbtn.setText("");
			vh.songListbtn.setBackgroundResource(R.drawable.btn_download);
		} else if (downloadVo.getIsDown() == 1) {
			vh.pbBar.setProgress(downloadVo.getProgressLength());
			vh.point.setText(downloadVo.getDownpoint());
			vh.fl.setVisibility(View.VISIBLE);
		} else {
			vh.songListbtn.setVisibility(View.VISIBLE);
			vh.songListbtn.setText("");
			vh.songListbtn.setBackgroundResource(R.drawable.pic_book_play);
		}
		// 播放按钮
		vh.songListbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("ShowToast")
			public void onClick(View v) {
				// 音频地址
				String acc_path = downloadVo.getPureMusicUrl();
				// 原音频
				String ori_path = downloadVo.getVideoUrl();
				// 歌词地址
				String lyc_path = downloadVo.getLyricsUrl();

				Logger.v("xdyLog.KG", "点击了下载IsDown:" + downloadVo.getIsDown());

				if (downloadVo.getIsDown() == 0) {
					// Slot 0 holds the accompaniment URL, slot 1 the original and slot 2 the
					// lyrics. A URL that is empty or the literal "null" leaves its slot null.
					String[] downloadAdress = new String[3];
					if (!TextUtils.isEmpty(acc_path)
							&& !acc_path.equals("null"))
						downloadAdress[0] = acc_path;
					if (!TextUtils.isEmpty(ori_path)
							&& !ori_path.equals("null"))
						downloadAdress[1] = ori_path;
					if (!TextUtils.isEmpty(lyc_path)
							&& !lyc_path.equals("null"))
						downloadAdress[2] = lyc_path;

					new UploadUtilsPicBook(context,PicBookListAdapter.this,PicBookListAdapter.this.getLists(),index,"mp3",downloadAdress,platform);
					// Switching to state 1 right away makes the row show progress and turns later
					// clicks into the "please wait" toast instead of a second download.
					downloadVo.setIsDown(1);
					notifyDataSetChanged();
					updateCount(downloadVo.getId()+"");
				} else if (downloadVo.getIsDown() == 1) {
					Toast.makeText(context, "努力下载中,请稍等", 5000).show();
				} else {

					if (!TextUtils.isEmpty(acc_path) && !acc_path.equals("null")) {
						// Keeps only the last path segment of the URL and places it in the local
						// mp3 folder. For example, ".../x/song.mp3" becomes
						// "<external>/youqusong/mp3/song.mp3".
						String[] temp = acc_path.split("/");
						acc_path = getPatch("mp3") + temp[temp.length-1];
					}


					if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
						String[] temp = ori_path.split("/");
						ori_path = getPatch("mp3") + temp[temp.length-1];
					}


					if (!TextUtils.isEmpty(lyc_path) && !lyc_path.equals("null")) {
						String[] temp = lyc_path.split("/");
						lyc_path = getPatch("mp3") + temp[temp.length-1];
					}


					int videotype = downloadVo.getVideoType();
					Intent intent =null;
					Bundle bundle = new Bundle();
					if (videotype == 3) {
						intent = new Intent(context, TeachVideoPlayActivity.class);
					} else {
						intent = new Intent(context, TeachAudioPlayActivity.class);
					}

					// The player gets both the remote URL and the local path for the audio, the
					// original and the lyrics, plus the entry id, image URL and play type.
					bundle.putString("singer", singer);
					bundle.putString("singname", tempname);
					bundle.putString("musicUrl", downloadVo.getVideoUrl());
					bundle.putString("musicFilepath", ori_path);
					bundle.putString("pureMusicUrl", downloadVo.getPureMusicUrl());
					bundle.putString("listenFilepath", acc_path);
					bundle.putString("wordUrl",downloadVo.getLyricsUrl());
					bundle.putString("wordFilepath",  lyc_path);
					bundle.putString("sourceId", downloadVo.getId() + "");
					bundle.putString("urlString", downloadVo.getImgUrl());
					bundle.putString("playtype",type+"");
					bundle.putString("tag", "1");
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});

	}

	@SuppressLint("ResourceAsColor")
	public static void ViewHolderInit(ViewHolder vh) {
		vh.songListbtn.setVisibility(View.GONE);
		vh.fl.setVisibility(View.GONE);
		vh.songListbtn.setBackgroundResource(R.drawable.btn_download);
		vh.rel.setVisibility(View.GONE);
		vh.lin.setVisibility(View.GONE);
		vh.letter.setText("");
	}
	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	/**
	 * Holds a row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	static class ViewHolder {
		private TextView singname;
		private TextView singusername;
		private Button songListbtn;
		private ProgressBar pbBar;
		private TextView point;
		private FrameLayout fl;
		private RelativeLayout rel;
		private LinearLayout lin;
		private TextView letter;

		public static ViewHolder getInstance(View view) {
			ViewHolder songViewHolder = new ViewHolder();
			songViewHolder.singname = (TextView) view
					.findViewById(R.id.sing_name);
			songViewHolder.singusername = (TextView) view
					.findViewById(R.id.sing_username);
			songViewHolder.songListbtn = (Button) view
					.findViewById(R.id.songList_btn);
			songViewHolder.pbBar = (ProgressBar) view
					.findViewById(R.id.songItem_progress);
			songViewHolder.point = (TextView) view
					.findViewById(R.id.songItem_point);
			songViewHolder.fl = (FrameLayout) view
					.findViewById(R.id.songItem_fram);

			songViewHolder.rel = (RelativeLayout) view.findViewById(R.id.rel);
			songViewHolder.lin = (LinearLayout) view.findViewById(R.id.lin);
			songViewHolder.letter = (TextView) view.findViewById(R.id.letter);
			
			return songViewHolder;
		}

	}

	/**
	 * 判断选中的文件是否是Video
	 * 
	 * @param filePath
	 * @return 若不是Video则返回false.
	 */
	private boolean isVideo(String filePath) {
		if (filePath.endsWith(".mp4")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param dataId
	 * @Description: 更新下载次数<br>
	 */
	private void updateCount(String dataId) {
		// 更新下载次数
		TimerTaskHelper tt = new TimerTaskHelper(new TimerTaskHelper.HandleResponse() {

			@Override
			public boolean HandleResult(HashMap<String, Object> resultMap) {
				return true;
			}

		});
		// The user id is read from the "userInfo" preferences, and an empty string is sent if it
		// is missing.
		SharedPreferences sp = context.getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		String userId = sp.getString("userId", "");
		Logger.v("xdyLog.Send", "新增下载次数" + "platform:" + platform + "  userId:"
				+ userId + "  dataId:" + dataId);
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("data_id", dataId);
		hm.put("userId", userId);

		// Sends an "updateCount" task with the entry id and user id; the handler returns true
		// without reading the result.
		tt.startTaskImmediatly("updateCount", hm);
	}

	@SuppressLint("ShowToast")
	protected String getPatch(String localPath) {
		String path = "";
		// Returns "" when external storage is not mounted, after a toast, or when resolving the
		// canonical path throws. Otherwise it returns the directory path with a trailing slash and
		// creates the directory if it is missing.
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
		}else
		{
			try {
				path = Environment.getExternalStorageDirectory().getCanonicalFile()
						+ "/youqusong/" + localPath + "/";
				File file = new File(path);
				if (!file.exists()) {

					file.mkdirs();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		return path;
	}
}
