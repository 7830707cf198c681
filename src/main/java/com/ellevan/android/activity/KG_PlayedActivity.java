/*
 * Lists the stored song or story records for one platform and lets the user play or delete each
 * one. onCreate binds the views first, then reads the "platform" extra, sets the title and loads
 * rows from DBManager into a ListView through MySimpleAdapter. Each row keeps its three file paths
 * as text in its own TextViews, and both the play and delete handlers read the paths back from
 * those views. Deleting a row removes its database record, its files and its list entry, in that
 * order.
 */
package com.ellevan.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.video.android.db.DBManager;
import com.video.android.entity.UserDown;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.Utilities;
import com.renlario.im.R;
import com.renlario.im.command.TranscodingUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 已下载KGActivity
 * 
 */
public class KG_PlayedActivity extends SystemBasicActivity {
	/**
	 * Target of the video/audio launch in the adapter's non-music branch; the music branch builds
	 * a local Intent instead.
	 */
	private Intent intent;
	/** 平台 */
	private int platform = 2;
	/** 数据集合 */
	private List<Map<String, Object>> listItem;
	/** 已下载歌曲适配器 */
	private SimpleAdapter listItemAdapter;
	/** 已下载歌曲listView */
	private ListView list;
	/** TitleBack */
	private ImageButton btnTitleBack;
	/** Title */
	private TextView txtTitle;
	/**
	 * Set in onCreate and used for DBManager and the adapter, so loadData must not run before it
	 * is assigned.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.played);
		context = this;
		// BindView must come before initData, because initData writes to the title views and
		// loadData attaches the adapter to the list.
		BindView();
		initData();
		addLisener();
	}

	/**
	 * 绑定布局
	 */
	private void BindView() {
		list = (ListView) findViewById(R.id.playedList_listView);
		btnTitleBack = (ImageButton) findViewById(R.id.title_back);
		txtTitle = (TextView) findViewById(R.id.title);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The starting intent must carry an extras bundle; the default of 2 applies only when that
		// bundle has no "platform" key.
		platform = this.getIntent().getExtras().getInt("platform", 2);
		btnTitleBack.setVisibility(View.VISIBLE);
		txtTitle.setVisibility(View.VISIBLE);
		// Only platform 1 gets the song title; every other value, including the default 2, gets
		// the story title.
		if (platform == 1) {
			txtTitle.setText("已点歌曲");
		} else {
			txtTitle.setText("已点故事");
		}
		loadData();
	}

	/**
	 * 监听事件
	 */
	private void addLisener() {
		btnTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KG_PlayedActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean isRegisterReceiver() {
		return false;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

	}

	/**
	 * 填充listView中的数据
	 */
	private void loadData() {
		try {
			// A fresh list on each call, so the rows always mirror the current query result rather
			// than adding to earlier rows.
			listItem = new ArrayList<Map<String, Object>>();
			DBManager db = new DBManager(context);
			db.openDB();
			List<UserDown> temp = db.queryDownLoad(0, platform);
			// The database is closed before any rows are built; the rows need only the UserDown
			// objects already fetched.
			db.closeDB();
			// On an empty result no adapter is created, so the ListView stays empty and
			// listItemAdapter stays null.
			if (temp.size() > 0) {
				for (UserDown ur : temp) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", TranscodingUtil.showData(ur.getName()));
					// 歌手名字
					map.put("songer", TranscodingUtil.showData(ur.getSonger()));
					// 伴奏存放的路径 原唱存放的路径 歌词路径
					map.put("aacp", ur.getAccompany_path());
					map.put("orig", ur.getOriginal_path());
					map.put("lyri", ur.getLyrics_path());
					// 是否是MUSIC
					map.put("isMusic", ur.getIsMusic());
					// id
					map.put("dataId", ur.getId());
					// 评分
					map.put("point", ur.getPoint());
					listItem.add(map);
				}
				// Only these four keys are bound automatically; name, isMusic and dataId stay in
				// the map for getView to read directly.
				listItemAdapter = new MySimpleAdapter(this, listItem,
						R.layout.played_item, new String[] { "songer", "aacp",
								"orig", "lyri" }, new int[] {
								R.id.sing_username,
								R.id.singList_accompany_path,
								R.id.singList_original_path,
								R.id.singList_lyrics_path });

				list.setAdapter(listItemAdapter);
				Utilities.setLvHeight(list);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**判断是否是视频*/
	private boolean isVideo(String filePath) {
		// The check is case-sensitive and looks only at the suffix, so "a.mp4" counts as video
		// while "a.MP4" goes to the audio screen.
		return filePath.endsWith(".mp4");
	}

	/**
	 * Keeps its own copies of the constructor arguments because getView inflates and fills each
	 * row itself. Its data is the same listItem list the activity removes from on delete.
	 */
	public class MySimpleAdapter extends SimpleAdapter {

		private final Context context;
		private List<Map<String, Object>> data;
		private int resource;
		private String[] from;
		private int[] to;

		public MySimpleAdapter(Context context,
				List<Map<String, Object>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			this.resource = resource;
			this.from = from;
			this.to = to;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The cast works because the adapter is always constructed with the activity as its
			// context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// A new row is inflated on every call instead of reusing convertView, so each row's
			// listeners capture that row's own position and paths.
			final View rowView = inflater.inflate(resource, null, true);
			try {
				Map<String, Object> medMap = data.get(position);
				final TextView[] showTv = new TextView[from.length];

				// isMusic and dataId are parsed from their string form; a missing value throws,
				// and the catch below then returns the row only partly filled.
				final int isMusic = Integer.valueOf(medMap.get("isMusic")
						.toString());
				final int dataId = Integer.valueOf(medMap.get("dataId")
						.toString());
				final String name = medMap.get("name").toString();
				final String singer = medMap.get("songer").toString();

				final int tol = from.length;
				// Fills each view in "to" from the matching key in "from"; the + "" turns a null
				// path into the text "null".
				for (int i = 0; i < tol; i++) {
					showTv[i] = (TextView) rowView.findViewById(to[i]);
					showTv[i].setText(medMap.get(from[i]) + "");
				}

				TextView name_tv = (TextView) rowView
						.findViewById(R.id.sing_name);
				// Names longer than seven characters are cut. For example, "ABCDEFGHIJ" (10
				// characters) shows as "ABCDEFG....", and a name of seven characters or fewer
				// shows unchanged.
				name_tv.setText((name.length() > 7) ? name.substring(0, 7)
						+ "...." : name);

				Button btn = (Button) rowView.findViewById(R.id.songList_btn);
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						try {
							// The paths come from the row's text views, which hold the values
							// bound in getView.
							String musicFile = ((TextView) rowView
									.findViewById(R.id.singList_accompany_path))
									.getText().toString();
							String listenFile = ((TextView) rowView
									.findViewById(R.id.singList_original_path))
									.getText().toString();
							String wordFile = ((TextView) rowView
									.findViewById(R.id.singList_lyrics_path))
									.getText().toString();
							// Only a music record on platform 1 opens the music screen with all
							// three paths. Every other case opens a save screen chosen by the
							// original path's suffix.
							if(platform == 1 && isMusic == 1){
								Intent intent = new Intent(context,KG_MusicAudioActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("singer",  singer);
								bundle.putString("singname",  name);
								bundle.putString("musicFile", musicFile);
								bundle.putString("listenFile", listenFile);
								bundle.putString("wordFile", wordFile);
								intent.putExtras(bundle);
								startActivity(intent);
							}else{
								boolean isVidetype = isVideo(listenFile);
								if (isVidetype) {
									intent = new Intent(context,
											KG_VideoSaveActivity.class);
								} else {
									intent = new Intent(context,
											KG_AudioSaveActivity.class);
								}
								Bundle bundle = new Bundle();
								bundle.putString("singer", singer);
								bundle.putString("singname", name);
								bundle.putString("recordFilepath", listenFile);
								bundle.putString("wordPath", wordFile);
								bundle.putInt("playtype", 1);
								bundle.putInt("platform", platform);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				Button delete = (Button) rowView
						.findViewById(R.id.songList_delete);
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Nothing is removed until the user confirms; the negative button just
						// closes the dialog.
						new AlertDialog.Builder(KG_PlayedActivity.this)
								.setMessage("删除将无法还原,确定删除?")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// The database record is deleted first; the three
												// files are then removed only where they exist on
												// disk.
												DBManager db = new DBManager(
														context);
												db.openDB();
												// 删除数据库记录
												db.deleteUserDown(dataId,
														platform);
												db.closeDB();
												String musicFile = ((TextView) rowView
														.findViewById(R.id.singList_accompany_path))
														.getText().toString();
												File file = new File(musicFile);
												if (file.exists()) {
													file.delete();
												}

												// 删除原唱曲
												String listenFile = ((TextView) rowView
														.findViewById(R.id.singList_original_path))
														.getText().toString();
												File file1 = new File(listenFile);
												if (file1.exists()) {
													file1.delete();
												}
												String wordFile = ((TextView) rowView
														.findViewById(R.id.singList_lyrics_path))
														.getText().toString();
												File file2 = new File(wordFile);
												if (file2.exists()) {
													file2.delete();
												}
												// position was captured when this row was built.
												// notifyDataSetChanged makes the list call getView
												// again, which rebuilds rows and their captured
												// positions.
												listItem.remove(position);
												listItemAdapter
														.notifyDataSetChanged();
											}

										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
											}
										}).show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rowView;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}
	}

	/**
	 * Back simply finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}

}
