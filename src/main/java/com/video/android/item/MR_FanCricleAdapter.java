/*
 * Shows a list of downloadable songs and drives each row's button through three states held in the
 * item's isDown field: 0 offers a download, 1 shows download progress, and any other value opens
 * the saved file. getView reuses rows through ViewHolder, resets them with ViewHolderInit, and
 * then bindView fills in the text and sets the click handler. A download click passes the item
 * list, the row position and the two remote addresses to UploadUtils_fan, marks the item as 1, and
 * sends a count update through updateCount, whose task name depends on platform. Playback maps
 * each remote path to a file of the same name in the local youqusong directory from getPatch, then
 * starts a save activity.
 */
package com.video.android.item;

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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevan.android.activity.MR_AudioSaveActivity;
import com.ellevan.android.activity.MR_VideoSaveActivity;
import com.video.android.data.MR_FanCricleDownloadVo;
import com.video.android.utils.TimerTaskHelper;
import com.video.android.utils.UploadUtils_fan;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.service.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Rows come from the inherited lists field; the platform value given to the constructor is passed
 * on to downloads, playback extras and the count update.
 */
public class MR_FanCricleAdapter extends ObjectBaseAdapter<MR_FanCricleDownloadVo> {
	
	private Context context;
	private int platform;
	
	public MR_FanCricleAdapter(Context context,int platform){
		this.context=context;
		this.platform=platform;
	}

	@Override
	public void addList(List<MR_FanCricleDownloadVo> lists) {
		// A null list is ignored; otherwise the items are appended and the list view is redrawn.
		if (lists != null) {
			getLists().addAll(lists);
			notifyDataSetChanged();
		}
	}

	@Override
	public void addObject(MR_FanCricleDownloadVo t) {
		this.lists.add(t);
		notifyDataSetChanged();
	}

	@Override
	public MR_FanCricleDownloadVo getItem(int position) {
		return super.getItem(position);
	}

	/**
	 * Returns the live backing list itself, so changes made through it appear after the next
	 * notifyDataSetChanged.
	 */
	public List<MR_FanCricleDownloadVo> getLists() {
		return lists;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A reused row keeps its ViewHolder in its tag, so findViewById runs only once for each
		// inflated row.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fancricle_item, null);
			viewHolder = ViewHolder.getInstance(convertView);
			convertView.setTag(viewHolder);
		}

		// The reset must come before binding, because a reused row may still show the button,
		// colours or progress frame of the item it last displayed.
		ViewHolderInit(viewHolder);
		bindView(viewHolder, position, convertView);

		return convertView;
	}

	private void bindView(ViewHolder viewHolder, final int position,
			View convertView) {
		
		
		final MR_FanCricleDownloadVo downloadVo = getItem(position);
		
		
		String tempname=TranscodingUtil.showData(downloadVo.getName());
		// Names longer than twelve characters are cut and given an ellipsis; a 15-character name
		// shows its first 12 characters followed by "...".
		viewHolder.singname.setText(tempname.length()>12?(tempname.substring(0, 12)+"..."):tempname);
		viewHolder.singusername.setText(TranscodingUtil.showData(downloadVo.getCname()));
		viewHolder.path.setText(downloadVo.getPath());// 原唱
		viewHolder.wordpath.setText(downloadVo.getWordpath());// 歌词
		int downloadcount=0;
		// The count and the points may be missing or not numeric; toString on null, or a failed
		// parse, leaves the value at 0 instead of failing the row.
		try{
			downloadcount=Integer.parseInt(downloadVo.getDownloadcount().toString());
		}catch(Exception e){
			
		}
		viewHolder.downloadcount.setText(downloadcount+"");
		int singpoint=0;
		try{
			singpoint=Integer.parseInt(downloadVo.getPoint().toString());
		}catch(Exception e){
			
		}
		viewHolder.singpoint.setText(singpoint+"");
		
		// 0 shows only the button, 1 shows the progress frame with its bar and percent text, and
		// any other state restyles the button with white text and the played background.
		if (downloadVo.getIsDown() == 0) {
			viewHolder.songListbtn.setVisibility(View.VISIBLE);
		} else if (downloadVo.getIsDown() == 1) {
			viewHolder.pbBar.setProgress(downloadVo.getProgressLength());
			viewHolder.point.setText(downloadVo.getDownpoint());
			viewHolder.fl.setVisibility(View.VISIBLE);
		} else {
			viewHolder.songListbtn.setVisibility(View.VISIBLE);
			viewHolder.songListbtn.setText("");
			viewHolder.songListbtn.setTextColor(context.getResources().getColor(
					R.color.white));
			viewHolder.songListbtn.setBackgroundResource(R.drawable.played_btn_bg);
		}

		viewHolder.songListbtn.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				String path=downloadVo.getPath();
				String wordpath=downloadVo.getWordpath();
				
				// The state is read when the click happens, not when the row is bound, so the
				// handler always acts on the item's current state.
				if (downloadVo.getIsDown() == 0) {
					// 下载
					String[] downloadAddress = new String[2];
					if(!TextUtils.isEmpty(path)&&!path.equals("null")){
						downloadAddress[0] = path;
					}
					if(!TextUtils.isEmpty(wordpath)&&!wordpath.equals("null")){
						downloadAddress[1] = wordpath;
					}
					new UploadUtils_fan(context,
							MR_FanCricleAdapter.this, getLists(), position, "",
							downloadAddress,platform);

					// Setting the item to 1 before the redraw makes the row show its progress
					// frame, and later clicks only show the wait message.
					downloadVo.setIsDown(1);
					updateCount(downloadVo.getId());
					notifyDataSetChanged();
				} else if (downloadVo.getIsDown() == 1) {
						Toast.makeText(context, "努力下载中,请稍等", 5000).show();
				} else {
					
					// Only the last path segment is kept, prefixed with the local directory;
					// "a/b/song.mp3" becomes the directory path followed by "song.mp3".
					if(!TextUtils.isEmpty(path)&&!path.equals("null")){
						String[] temp=path.split("/");
						
						path = getPatch("") + temp[temp.length - 1];
					}
					if(!TextUtils.isEmpty(wordpath)&&!wordpath.equals("null")){
						String[] temp=wordpath.split("/");
						wordpath = getPatch("") + temp[temp.length - 1];
					}
					
					
					boolean isVidetype=isVideo(path);
					
					Intent intent ;
					if(isVidetype){
						intent = new Intent(context,
								MR_VideoSaveActivity.class);
					}else{
						intent = new Intent(context,
								MR_AudioSaveActivity.class);
					}
					
					
					// The activity receives the local file path, playtype 1, the platform and the
					// item's points, which are 0 when missing or not numeric.
					Bundle bundle = new Bundle();
					bundle.putString("recordFilepath", path);
					bundle.putInt("playtype",1);
					bundle.putInt("platform", platform);
					
					int singpoint=0;
					try{
						singpoint=Integer.parseInt(downloadVo.getPoint().toString());
					}catch(Exception e){
						
					}
					bundle.putInt("point", singpoint);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
	}
	
	
	
	/**
	 * Returns a row to its neutral state: button and progress frame hidden, empty text, the list
	 * text colour and the list background.
	 */
	@SuppressLint("ResourceAsColor")
	public static void ViewHolderInit(ViewHolder viewHolder) {
		viewHolder.songListbtn.setVisibility(View.GONE);
		viewHolder.fl.setVisibility(View.GONE);
		viewHolder.songListbtn.setText("");
		viewHolder.songListbtn.setTextColor(-13725998);
		viewHolder.songListbtn.setBackgroundResource(R.drawable.singlist_btn_bg);
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	/**
	 * Holds the row's child views; getInstance looks them up once for each inflated layout.
	 */
	static class ViewHolder {
		private TextView singname; // 歌名
		private TextView singusername; // 用户名
		private TextView path;
		
		private TextView wordpath;
		
		private Button songListbtn; // 点播或者下载
		private FrameLayout fl;
		private ProgressBar pbBar;
		private TextView point; // 点百分比
		
		private TextView singpoint;
		private TextView downloadcount;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.singname = (TextView) view
					.findViewById(R.id.sing_name);
			viewHolder.singusername = (TextView) view
					.findViewById(R.id.sing_username);
			viewHolder.path = (TextView) view
					.findViewById(R.id.singList_path);
			
			viewHolder.wordpath = (TextView) view
					.findViewById(R.id.singList_lyrics_path);
			
			viewHolder.songListbtn = (Button) view
					.findViewById(R.id.songList_btn);
			
			viewHolder.singpoint = (TextView) view
					.findViewById(R.id.sing_point);
			viewHolder.downloadcount = (TextView) view
					.findViewById(R.id.sing_downloadcount);
			
			viewHolder.pbBar = (ProgressBar) view
					.findViewById(R.id.songItem_progress);
			viewHolder.point = (TextView) view.findViewById(R.id.songItem_point);
			viewHolder.fl = (FrameLayout) view.findViewById(R.id.songItem_fram);
			return viewHolder;
		}
	}
	
	
	private boolean isVideo(String filePath){
		if(filePath.endsWith("")){
			return true;
		}else{
			return false;
		}
	}
	
/**
 * Sends the item id together with the userId stored in the "userInfo" preferences, or empty when
 * none is stored. Platform 1 selects "updateCountByAndr" and every other value selects
 * "updateStroiesCountByAndr"; the response handler ignores the result.
 */
private void updateCount(String dataId){
	
	TimerTaskHelper tt =new TimerTaskHelper(new TimerTaskHelper.HandleResponse(){
		@Override
		public boolean HandleResult(HashMap<String, Object> map) {
			return true;
		}
	});
		SharedPreferences sp = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String userId = sp.getString("userId", "");
		
		Logger.v("xdyLog.Send", "新增下载次数platform:"+platform+"  userId:"+userId+"  dataId:"+dataId);
		
		HashMap<String, Object> hm= new HashMap<String, Object>();
		hm.put("data_id", dataId);
		hm.put("userId", userId);
		if(platform==1){
			tt.startTaskImmediatly("updateCountByAndr",hm);
		}else{
			tt.startTaskImmediatly("updateStroiesCountByAndr",hm);
		}
	}
	
	
	//获取递归丶目录
		@SuppressLint("ShowToast")
		protected  String getPatch(String localPath){
			String path = "";
			File fLRC = null;
			
			// When external storage is not mounted, a toast is shown and "" is returned, so
			// callers end up with only the bare file name.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Toast.makeText(context, "", 5000).show();
					
			}else{
				try {
					
					// Builds a path under the canonical external storage root, ending with
					// "youqusong/", localPath and a slash, and creates any missing directories. If
					// getCanonicalFile throws, path is still "".
					path = Environment.getExternalStorageDirectory().getCanonicalFile() + "/youqusong/"
							+ localPath + "/";
					fLRC = new File(path);
					if (!fLRC.exists()) {
						fLRC.mkdirs();
					}
				} catch (IOException e) {
					e.printStackTrace();
					
				}
				
			}
			return path;
		}
	
}
