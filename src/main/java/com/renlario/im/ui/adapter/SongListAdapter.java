/*
 * Shows a list mixing letter header rows and song rows, and drives each song's download and play
 * actions. getView reuses row views through ViewHolder and resets every widget with
 * ViewHolderInit. It then shows either the header part (isLetter 1) or the song part, which
 * bindView fills in. The song button runs a state machine on each item's isDown value: 0 starts a
 * download through UploadUtilsSong and sets the state to 1, 1 only shows a toast, and any other
 * value builds local file paths with getPatch and opens a player screen. Each click action waits
 * for the storage write permission to be granted.
 */
package com.renlario.im.ui.adapter;

import android.Manifest;
import android.app.Activity;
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

import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.ui.teach.song.TeachAudioPlayActivity;
import com.renlario.im.ui.teach.song.TeachVideoPlayActivity;
import com.renlario.im.ui.teach.song.UploadUtilsSong;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.picbook.PicBookVo;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SongListAdapter extends ObjectBaseAdapter<PicBookVo> {

	private Context context;
	/**
	 * Never read for layout; it is only sent to the player as the "playtype" string.
	 */
	private int type;
	/**
	 * Passed unchanged to UploadUtilsSong when a download starts.
	 */
	private UserInfoVo userInfoVo;

	public SongListAdapter(Context context,int type,UserInfoVo userInfoVo) {

		this.context = context;
		this.type = type;
		this.userInfoVo=userInfoVo;
	}

	@Override
	public void addList(List<PicBookVo> lists) {
		// A null batch is ignored, so the current rows stay as they are; a non-null batch is
		// appended and the whole list is redrawn.
		if (lists == null) {
			return;
		}
		getLists().addAll(lists);
		notifyDataSetChanged();
	}

	@Override
	public void addObject(PicBookVo t) {
		lists.add(t);
		notifyDataSetChanged();
	}

	@Override
	public PicBookVo getItem(int position) {

		return super.getItem(position);
	}

	@Override
	public List<PicBookVo> getLists() {
		return lists;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final PicBookVo bookinfo = getItem(position);

		ViewHolder holder = null;
		// A reused row already carries its holder in its tag; a newly inflated row gets a holder
		// stored in its tag, so findViewById runs once per row view.
		if (null != convertView) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.pic_book_list_item, null);
			holder = ViewHolder.getInstance(convertView);
			convertView.setTag(holder);
		}

		// A reused view still shows the previous row's visibility and icons, so everything is
		// hidden and cleared before this row's state is applied.
		ViewHolderInit(holder);
		// Header rows use paintName as the letter text and skip song binding entirely.
		if(bookinfo.getIsLetter()==1) {
			holder.lin.setVisibility(View.VISIBLE);
			holder.letter.setText(bookinfo.getPaintName());
		}else {
			holder.rel.setVisibility(View.VISIBLE);
			bindView(holder, position,convertView);
		}

		return convertView;
	}
	private void bindView(final ViewHolder holder, final int position,View v) {
		final PicBookVo song =  getItem(position);

		String sortKey = song.getNameSpell();

		// The section key is the first character of nameSpell, or "*" when it is null or empty;
		// for example "xiaoxing" gives "x".
		String currentType = TextUtils.isEmpty(sortKey) ? "*" : sortKey.substring(0, 1);
		// A song row shows its own letter band only at position 0 or when its key differs from the
		// row above; keys "a","a","b" show bands at positions 0 and 2. The row above may be a
		// header row, and its nameSpell is used the same way.
		if (position == 0) {
			holder.lin.setVisibility(View.VISIBLE);
			holder.letter.setText(currentType);
		} else {
			PicBookVo  lastSong = getItem(position - 1);
			String lastSortKey = lastSong.getNameSpell();
			String lastType = TextUtils.isEmpty(lastSortKey) ? "*" : lastSortKey.substring(0, 1);
			if (currentType.equals(lastType)) {
				holder.lin.setVisibility(View.GONE);
			} else {
				holder.lin.setVisibility(View.VISIBLE);
				holder.letter.setText(currentType);
			}
		}
		final String tempname = song.getPaintName();
		// Names longer than 20 characters are cut; a 25-character name shows its first 20
		// characters plus "...".
		int index=20;

		holder.singname.setText((tempname.length() > index) ? (tempname.substring(0, index) + "...") : tempname);
		final String singer=song.getPaintName();
		holder.singusername.setText(singer);

		// State 1 shows the progress frame with the stored progress and point text; every other
		// state shows the button, with a download icon for 0 and a play icon otherwise.
		if (song.getIsDown() == 0) {

			holder.songListbtn.setVisibility(View.VISIBLE);
			holder.songListbtn.setBackgroundResource(R.drawable.btn_download);

		}else if (song.getIsDown()  == 1) {
			holder.pbBar.setProgress(song.getProgressLength());
			holder.point.setText(song.getDownpoint());
			holder.fl.setVisibility(View.VISIBLE);
		}else {

			holder.songListbtn.setVisibility(View.VISIBLE);

			holder.songListbtn.setBackgroundResource(R.drawable.pic_book_play);
		}
		holder.songListbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be an Activity for this cast; if permission is refused, the
				// error tip is shown and nothing else runs.
				PermissionUtils.checkPermission((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
					@Override
					public void success() {
						String pureMusicUrl = 		song.getPureMusicUrl();
						String videoUrl = song.getVideoUrl();
						String lyricsUrl = song.getLyricsUrl();
						// The state is read at click time, so a change made after this row was
						// bound is respected.
						int currentState = song.getIsDown() ;
						Logger.v("xdyLog.KG","点击了下载IsDown:" + currentState);
						if (currentState == 0) {
							// Fixed slots: 0 pure music, 1 video, 2 lyrics; a slot stays null when
							// its URL is empty or the literal text "null".
							String[] urls=new String[3];
							if(!TextUtils.isEmpty(pureMusicUrl) && !pureMusicUrl.equals("null")){
								urls[0]=pureMusicUrl;
							}
							if(!TextUtils.isEmpty(videoUrl) && !videoUrl.equals("null")){
								urls[1]=videoUrl;
							}
							if(!TextUtils.isEmpty(lyricsUrl) && !lyricsUrl.equals("null")){
								urls[2]=lyricsUrl;
							}
							new UploadUtilsSong(context,SongListAdapter.this,getLists(), position,"mp3", urls, userInfoVo);

							// Marking the row as downloading at once switches it to the progress
							// frame, so a second click reaches the toast branch.
							song.setIsDown( 1);
							notifyDataSetChanged();
						} else if (currentState == 1) {
							Toast.makeText(context, "努力下载中,请稍等",5000).show();
						}else {
							// Each path defaults to its remote URL and is replaced by the mp3
							// folder path plus the URL's last segment; ".../files/song.mp4"
							// becomes the folder path plus "song.mp4". All three files use the
							// same mp3 folder.
							String musicFilepath = videoUrl;
							String wordFilepath = lyricsUrl;
							String listenFilepath = pureMusicUrl;
							if (!TextUtils.isEmpty(pureMusicUrl) && !pureMusicUrl.equals("null")) {
								String[] plist = pureMusicUrl.split("/");
								listenFilepath = getPatch("mp3") + plist[plist.length - 1];
							}
							if (!TextUtils.isEmpty(videoUrl) && !videoUrl.equals("null")) {
								String[] plist = videoUrl.split("/");
								musicFilepath = getPatch("mp3") + plist[plist.length - 1];
							}
							if (!TextUtils.isEmpty(lyricsUrl) && !lyricsUrl.equals("null")) {
								String[] plist = lyricsUrl.split("/");
								wordFilepath = getPatch("mp3") + plist[plist.length - 1];
							}

							int videoType=song.getVideoType();
							final Bundle bundle = new Bundle();
							Intent intent;
							// Video type 3 opens the video player; any other value opens the audio
							// player.
							if(videoType==3){
								intent	 = new Intent(context, TeachVideoPlayActivity.class);
							}else{
								intent 	= new Intent(context, TeachAudioPlayActivity.class);
							}
							// singer and singname both hold paintName, and singname keeps the full
							// name, not the shortened one shown in the row.
							bundle.putString("singer", singer);
							bundle.putString("singname", tempname);
							bundle.putString("musicUrl", song.getVideoUrl());
							bundle.putString("musicFilepath",musicFilepath);
							bundle.putString("pureMusicUrl",song.getPureMusicUrl());
							bundle.putString("listenFilepath", listenFilepath);
							bundle.putString("wordUrl", song.getLyricsUrl());
							bundle.putString("wordFilepath", wordFilepath);
							bundle.putString("sourceId",song.getId()+"");
							bundle.putString("urlString",song.getImgUrl());
							bundle.putString("playtype",type+"");
							bundle.putString("tag","1");
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}

					@Override
					public void fail(String errorTip) {
						ToastUtil.showLongTime(context, errorTip);
					}
				});

			}
		});
	}


	/**
	 * Hides every part, restores the download icon and clears the letter, so the caller only has
	 * to make visible what applies to the row.
	 */
	public static void ViewHolderInit(ViewHolder holder) {
		holder.songListbtn.setVisibility(View.GONE);
		holder.fl.setVisibility(View.GONE);
		holder.songListbtn.setBackgroundResource(R.drawable.btn_download);
		holder.rel.setVisibility(View.GONE);
		holder.lin.setVisibility(View.GONE);
		holder.letter.setText("");
	}

	@Override
	public boolean isEnabled(int position) {

		return super.isEnabled(position);
	}


	static class ViewHolder {

		private TextView singname;
		private TextView singusername;
		private ImageView  songListbtn;
		private ProgressBar pbBar;
		private TextView point;
		private FrameLayout fl;
		private LinearLayout lin;
		private TextView letter;
		private RelativeLayout rel;

		/**
		 * Looks up the row's widgets once so later binds reuse them.
		 */
		public static ViewHolder getInstance(View convertView) {

			ViewHolder holder = new ViewHolder();
			holder.singname = (TextView) convertView.findViewById(R.id.sing_name);
			holder.singusername = (TextView) convertView.findViewById(R.id.sing_username);
			holder.songListbtn = (ImageView) convertView.findViewById(R.id.iv_download_play_song);
			holder.pbBar = (ProgressBar) convertView.findViewById(R.id.songItem_progress);
			holder.point = (TextView) convertView.findViewById(R.id.songItem_point);
			holder.fl = (FrameLayout) convertView.findViewById(R.id.songItem_fram);
			holder.rel= (RelativeLayout) convertView.findViewById(R.id.rel);
			holder.lin= (LinearLayout) convertView.findViewById(R.id.lin);
			holder.letter= (TextView) convertView.findViewById(R.id.letter);

			return holder;
		}
	}
	/**
	 * Returns the canonical external storage path plus "/youqusong/<type>/", creating the folders
	 * when they are missing. It returns an empty string when storage is not mounted (after a
	 * toast) or when resolving the canonical path throws, so the paths built in bindView then
	 * become bare file names.
	 */
	protected  String getPatch(String type) {
		String path = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			try {
				String path1 = Environment.getExternalStorageDirectory().getCanonicalFile()+"/youqusong/";
				path=path1+type+"/";
				File f = new File(path);
				if (!f.exists())
					f.mkdirs();

			} catch (IOException e) {
				e.printStackTrace();
			
			}

		}else{
			Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
		}
		return path;
	}


}
