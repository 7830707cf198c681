/*
 * Shows the downloaded songs stored in the local database and lets the user play or delete each
 * one. In onCreate, loadData queries DBManager once and turns each UserDown record into a map of
 * display text and file paths. Those maps go into listItem and are bound to the ListView through
 * the inner MySimpleAdapter. A row's play button reads the three paths back from that row's
 * TextViews and opens one of two player activities, chosen by the isMusic flag. Its delete button
 * removes the database record, the three files and the map from listItem, then refreshes the
 * adapter.
 */
package com.video.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ellevan.android.activity.Recorded_PlayActivity;
import com.ellevan.android.activity.SystemBasicActivity;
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

public class PlayedActivity extends SystemBasicActivity {
	private Intent intent;
	private ImageButton btnTitleBack;
	private ImageButton imgTitleRight;
	private TextView txtTitle;
	private Context context;
	private ListView list;
	/**
	 * Backing list shared by loadData, the adapter and every row's delete handler; rows are
	 * removed from it by position, so it must stay the same object the adapter was built on.
	 */
	private List<Map<String, Object>> listItem;
	private SimpleAdapter listItemAdapter;
	private float x;
	private float ux;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.played);
		context = this;
		// list must be found before loadData runs, because loadData sets the adapter on it.
		list = (ListView) findViewById(R.id.playedList_listView);// 已点歌曲
		loadData();
		// 标题
		btnTitleBack = (ImageButton) findViewById(R.id.title_back);
		// Both title buttons route their clicks to this activity's onClick.
		btnTitleBack.setOnClickListener(this);
		imgTitleRight = (ImageButton) findViewById(R.id.title_img_right);
		imgTitleRight.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.title);
		// Needs btnTitleBack to be assigned first; it only makes the button visible.
		setBtnBack();
		setTitleContent("已点歌曲");
	}

	/**
	 * Calls the base handler first, then dispatches on the clicked view's id.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_back:
			this.titleBtnBack();
			break;
		case R.id.title_img_right:
			this.titleBtnRight();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public boolean isRegisterReceiver() {
		return false;
	}

	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

	}

	/**
	 * Builds listItem from the query result with arguments 0 and 1, closing the database before
	 * any row is built. With an empty result no adapter is set and the list stays blank; any
	 * exception is printed and leaves whatever rows were already added.
	 */
	private void loadData() {
		try {
			listItem = new ArrayList<Map<String, Object>>();
			DBManager db = new DBManager(context);
			db.openDB();
			List<UserDown> temp = db.queryDownLoad(0, 1);
			db.closeDB();
			if (temp.size() > 0) {
				for (UserDown ur : temp) {
					HashMap<String, Object> map = new HashMap<String, Object>();

					// Name and singer go through TranscodingUtil.showData for display, while the
					// three paths are stored as they are.
					map.put("name",
							TranscodingUtil.showData(ur.getName()));
					map.put("songer",
							TranscodingUtil.showData(ur.getSonger()));
					map.put("aacp", ur.getAccompany_path()); // 背景音乐路径
					map.put("orig", ur.getOriginal_path());
					map.put("lyri", ur.getLyrics_path());
					// isMusic and dataId are later read back with toString and parsed as ints in
					// getView, so a null here makes that row fail to bind.
					map.put("isMusic", ur.getIsMusic());
					map.put("dataId", ur.getId());
					map.put("point", ur.getPoint());
					listItem.add(map);
				}
				// The from/to pairs map four keys onto row TextViews, but getView applies them
				// itself; name, isMusic, dataId and point are not in the mapping.
				listItemAdapter = new MySimpleAdapter(this, listItem,// ListView所需的数据源头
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

	/**
	 * Back simply closes this screen.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/** 【返回】按钮 */
	protected void titleBtnBack() {
		this.finish();
	}

	/** 【返回】按钮背景 */
	public void setBtnBack() {
		btnTitleBack.setVisibility(View.VISIBLE);
	}

	/** 【右侧】按钮背景 */
	public void setTitleRightBackgound(int resid) {
		this.imgTitleRight.setBackgroundResource(resid);
		imgTitleRight.setVisibility(View.VISIBLE);
	}

	public ImageView getImgTitleRight() {
		return imgTitleRight;
	}

	/** 【title】内容 */
	public void setTitleContent(String content) {
		setViewText(this.txtTitle, content);
	}

	/** 设置view中的text */
	private void setViewText(TextView v, String s) {
		v.setVisibility(View.VISIBLE);
		v.setText(s + "");
	}

	public TextView getTxtTitle() {
		return this.txtTitle;
	}

	/** 【右侧】按钮 */
	protected void titleBtnRight() {

	}

	/**
	 * Keeps its own copies of the constructor arguments because getView replaces SimpleAdapter's
	 * binding and needs the data, layout and from/to arrays directly.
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

		/**
		 * Inflates a fresh row on every call and ignores convertView, so each row's click handlers
		 * capture that row's own views, position and ids.
		 */
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			View rowView = inflater.inflate(resource, null, true);
			try {

				Map<String, Object> medMap = data
						.get(position);
				// One TextView per from key, matched by index to the to array.
				TextView showTv[] = new TextView[from.length];
				// Parsed once and made final so the click listeners below can capture them.
				final int isMusic = Integer.valueOf(medMap.get("isMusic")
						.toString());
				final int dataId = Integer.valueOf(medMap.get("dataId")
						.toString());
				String name = medMap.get("name").toString();

				int size = from.length;
				// Each bound value is prefixed with "", so a null map value shows as "null".
				for (int i = 0; i < size; i++) {
					showTv[i] = (TextView) rowView.findViewById(to[i]);
					showTv[i].setText("" + medMap.get(from[i]));
				}

				TextView name_tv = (TextView) rowView
						.findViewById(R.id.sing_name);
				// Names longer than 7 characters are cut; a 10-character name becomes its first 7
				// characters followed by "....".
				if (name.length() > 7) {
					name = name.substring(0, 7) + "....";
				}
				name_tv.setText(name);

				Button delete = (Button) rowView
						.findViewById(R.id.songList_delete);

				Button btn = (Button) rowView.findViewById(R.id.songList_btn);

				btn.setOnClickListener(new View.OnClickListener() {

					// Reads the paths from the row's TextViews, which hold the same strings bound
					// above from the map.
					public void onClick(View arg0) {
						try {
							// 伴奏路径
							String musicFile = ((TextView) rowView
									.findViewById(R.id.singList_accompany_path))
									.getText().toString();
							// 录音路径
							String listenFile = ((TextView) rowView
									.findViewById(R.id.singList_original_path))
									.getText().toString();
							// 歌词路径
							String wordFile = ((TextView) rowView
									.findViewById(R.id.singList_lyrics_path))
									.getText().toString();
							// isMusic 1 opens MR_MusicPlayActivity with all three paths. Any other
							// value opens Recorded_PlayActivity with the original path as
							// singpath, the lyrics path, score 0 and isFanCricle 1.
							if (isMusic == 1) {
								Intent intent = new Intent(context,
										MR_MusicPlayActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("musicFile", musicFile);
								bundle.putString("listenFile", listenFile);
								bundle.putString("wordFile", wordFile);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								Intent intent = new Intent(context,
										Recorded_PlayActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("singpath", listenFile);
								bundle.putString("wordPath", wordFile);
								bundle.putInt("pointValue", 0);
								bundle.putInt("isFanCricle", 1);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// Deletes the record by dataId with argument 1, then removes each of the
						// three files only if it exists.
						DBManager db = new DBManager(context);
						db.openDB();
						db.deleteUserDown(dataId, 1);
						db.closeDB();

						// 伴奏路径
						String musicFile = ((TextView) rowView
								.findViewById(R.id.singList_accompany_path))
								.getText().toString();
						File file = new File(musicFile);
						if (file.exists()) {
							file.delete();
						}

						// 录音路径
						String listenFile = ((TextView) rowView
								.findViewById(R.id.singList_original_path))
								.getText().toString();
						File file1 = new File(listenFile);
						if (file1.exists()) {
							file1.delete();
						}
						// 歌词路径
						String wordFile = ((TextView) rowView
								.findViewById(R.id.singList_lyrics_path))
								.getText().toString();

						File file2 = new File(wordFile);
						if (file2.exists()) {
							file2.delete();
						}
						// position was captured when this row was built; after removal
						// notifyDataSetChanged redraws every row, so the remaining rows get fresh
						// positions.
						listItem.remove(position);
						listItemAdapter.notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rowView;
		}

		/**
		 * Delegates to SimpleAdapter, which counts the same data list.
		 */
		@Override
		public int getCount() {
			return super.getCount();
		}
	}
}
