/*
 * Shows a list of picture-book media items that mixes letter header rows with item rows, and
 * drives each item's download-then-play cycle from one button. Each MyPicBookVo's isDown value
 * picks the state: 0 shows a download button, 1 shows a progress bar with the stored progress and
 * point text, and any other value shows a play button. Pressing download hands the shared list,
 * the row index and the URL to UploadUtilsMyPicBook, marks the item as downloading and sends a
 * download-count update. Pressing play opens the video or audio player with a local path built by
 * getPatch.
 */
package com.renlario.im.adapter;

import com.renlario.im.ui.adapter.ObjectBaseAdapter;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.video.android.utils.TimerTaskHelper;
import com.video.android.utils.UploadUtilsMyPicBook;
import com.renlario.im.R;
import com.renlario.im.ui.teach.song.TeachAudioPlayActivity;
import com.renlario.im.ui.teach.song.TeachVideoPlayActivity;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.MyPicBookVo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MyPicBooksAdapter extends ObjectBaseAdapter<MyPicBookVo> {
	@Override
	public void addList(List<MyPicBookVo> lists) {
		// A null list is ignored and no redraw is requested.
		if (lists != null) {
			getLists().addAll(lists);
			notifyDataSetChanged();
		}
	}

	@Override
	public void addObject(MyPicBookVo t) {
		lists.add(t);
		notifyDataSetChanged();
	}

	private Context context;
	private int type;
	private int platform;

	/**
	 * platform goes to the downloader and into the count log line; type is forwarded to the player
	 * as the playtype extra.
	 */
	public MyPicBooksAdapter(Context context, int platform, int type) {
		this.context = context;
		this.platform = platform;
		this.type = type;
	}

	@Override
	public MyPicBookVo getItem(int position) {
		return super.getItem(position);
	}

	/**
	 * Returns the live backing list; the download click passes this same list, together with the
	 * row index, to UploadUtilsMyPicBook.
	 */
	public List<MyPicBookVo> getLists() {
		return lists;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final MyPicBookVo downloadVo = getItem(position);
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pic_book_list_item, null);
			viewHolder = ViewHolder.getInstance(convertView);
			convertView.setTag(viewHolder);
		}
		// Hides every part of a reused row first, so each bind starts from the same blank state
		// and only the branch below turns its own part back on.
		ViewHolderInit(viewHolder);

		// isLetter == 1 marks a section header whose paintName holds the letter text; any other
		// value is a normal item row.
		if (downloadVo.getIsLetter() == 1) {
			// 显示字母的样式
			viewHolder.lin.setVisibility(View.VISIBLE);
			viewHolder.letter.setText(downloadVo.getPaintName());
		} else {
			viewHolder.rel.setVisibility(View.VISIBLE);
			bindView(viewHolder, position, convertView);
		}
		return convertView;
	}

	private void bindView(final ViewHolder viewHolder, final int position,
			View convertView) {
		// The click listener is rebuilt on every bind, so it always captures the item and index
		// currently shown at this position.
		final int index = position;
		final MyPicBookVo downloadVo = getItem(position);
		final String tempname = downloadVo.getPaintName();
		// Titles longer than 20 characters are cut to their first 20 plus '...', so a 25-character
		// name shows 20 characters and the ellipsis.
		viewHolder.singname
				.setText(tempname.length() > 20 ? tempname.substring(0, 20)
						+ "..." : tempname);
		// The subtitle and the player's singer extra both use paintName untruncated.
		final String singer = downloadVo.getPaintName();
		viewHolder.singusername.setText(singer);

		if (downloadVo.getIsDown() == 0) {// 默认进来是0 ，文件未开始下载
			viewHolder.songListbtn.setVisibility(View.VISIBLE);
			viewHolder.songListbtn.setText("");
			viewHolder.songListbtn.setBackgroundResource(R.drawable.btn_download);

		} else if (downloadVo.getIsDown() == 1) {// isDown值为1的时候，文件正在下载
			// While downloading, the button stays hidden from ViewHolderInit, and the progress
			// frame shows the progress and point values stored on the item.
			viewHolder.pbBar.setProgress(downloadVo.getProgressLength());
			viewHolder.point.setText(downloadVo.getDownpoint());
			viewHolder.fl.setVisibility(View.VISIBLE);
		} else {
			viewHolder.songListbtn.setVisibility(View.VISIBLE);
			viewHolder.songListbtn.setText("");
			viewHolder.songListbtn.setBackgroundResource(R.drawable.pic_book_play);

		}
		// The handler reads isDown again at click time rather than relying on the state seen when
		// the row was bound.
		viewHolder.songListbtn.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				String ori_path = downloadVo.getVideoUrl();
				Logger.v("xdyLog.KG", "点击了下载IsDown:" + downloadVo.getIsDown());
				if (downloadVo.getIsDown() == 0) {
					// One-element array; when the URL is empty or the literal text 'null', element
					// 0 stays null and the array is still passed on.
					String[] downloadAddress = new String[1];
					if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
						downloadAddress[0] = ori_path;
					}
					new UploadUtilsMyPicBook(
							context, MyPicBooksAdapter.this, getLists(), index,
							"mp3", downloadAddress,
							platform);
					// Setting the item to 1 and redrawing switches this row to the progress view,
					// and a second click then only shows the wait toast.
					downloadVo.setIsDown(1);
					notifyDataSetChanged();
					updateCount(downloadVo.getId() + ""); // 更新下载次数

				} else if (downloadVo.getIsDown() == 1) {
					Toast.makeText(context, "努力下载中,请稍等", 5 * 1000).show();
				} else {
					// The play path is the mp3 folder from getPatch plus the last URL segment, so
					// '.../a/b/song.mp3' becomes getPatch('mp3') + 'song.mp3'. With no usable URL,
					// the raw value is passed as the file path.
					if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
						String[] temp = ori_path.split("/");
						ori_path = getPatch("mp3") + temp[temp.length - 1];
					}
					int videotype = downloadVo.getVideoType();
					Bundle bundle = new Bundle();
					Intent intent = null;
					// videoType 3 opens the video player; every other value opens the audio player
					// with the same extras.
					if (videotype == 3) {
						intent = new Intent(context,
								TeachVideoPlayActivity.class);
					} else {
						intent = new Intent(context,
								TeachAudioPlayActivity.class);
					}
					bundle.putString("singer", singer);
					bundle.putString("singname", tempname);
					bundle.putString("musicUrl", downloadVo.getVideoUrl());
					bundle.putString("musicFilepath", ori_path);
					bundle.putString("sourceId", downloadVo.getId() + "");
					bundle.putString("urlString", downloadVo.getImgUrl());
					bundle.putString("playtype", type + "");
					bundle.putString("tag", "0");
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	public static void ViewHolderInit(ViewHolder viewHolder) {
		viewHolder.songListbtn.setVisibility(View.GONE);
		viewHolder.fl.setVisibility(View.GONE);
		viewHolder.songListbtn.setBackgroundResource(R.drawable.btn_download);
		viewHolder.rel.setVisibility(View.GONE);
		viewHolder.lin.setVisibility(View.GONE);
		viewHolder.letter.setText("");
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	static class ViewHolder {
		private TextView singname;
		private TextView singusername;
		private Button songListbtn;
		private ProgressBar pbBar;
		private TextView point;
		private FrameLayout fl;

		private RelativeLayout rel;
		private LinearLayout lin;
		private TextView letter; // 字母

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.singname = (TextView) view.findViewById(R.id.sing_name);
			viewHolder.singusername = (TextView) view
					.findViewById(R.id.sing_username);
			viewHolder.songListbtn = (Button) view
					.findViewById(R.id.songList_btn);
			viewHolder.pbBar = (ProgressBar) view
					.findViewById(R.id.songItem_progress);
			viewHolder.point = (TextView) view
					.findViewById(R.id.songItem_point);
			viewHolder.fl = (FrameLayout) view.findViewById(R.id.songItem_fram);
			viewHolder.rel = (RelativeLayout) view.findViewById(R.id.rel);
			viewHolder.lin = (LinearLayout) view.findViewById(R.id.lin);
			viewHolder.letter = (TextView) view.findViewById(R.id.letter);
			return viewHolder;
		}
	}

	private boolean isVideo(String filePath) {
		return filePath.endsWith(".mp4");
	}

	/**
	 * Starts the 'updateCount' task with the item id and the userId from the 'userInfo'
	 * preferences, which defaults to an empty string. The result handler ignores the response and
	 * returns true.
	 */
	private void updateCount(String dataId) {
		TimerTaskHelper tt = new TimerTaskHelper(new TimerTaskHelper.HandleResponse() {

			@Override
			public boolean HandleResult(HashMap<String, Object> map) {
				return true;
			}
		});
		String userId = context.getSharedPreferences("userInfo",

		Context.MODE_PRIVATE).getString("userId", "");
		Logger.v("xdyLog.Send", "新增下载次数platform:" + platform + "  userId:"
				+ userId + "  dataId:" + dataId);
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("data_id", dataId);
		hm.put("userId", userId);
		tt.startTaskImmediatly("updateCount", hm);
	}

	@SuppressLint("ShowToast")
	protected String getPatch(String localPath) {
		String path = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			try {
				path = Environment.getExternalStorageDirectory()
						.getCanonicalFile() + "/youqusong/" + localPath + "/";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(this.context, "SD卡不存在，请插入SD卡", 5 * 1000).show();
			path = "";
		}
		return path;
	}

}
