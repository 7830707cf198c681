/*
 * Lists recordings stored in the local database for one platform, giving each row an upload button
 * and a delete button. onCreate binds the views, reads platform from the intent and sets the
 * title. loadData then queries DBManager and turns each UserRecord into a map that the adapter
 * binds by key. Upload passes the row's recording path, lyrics path and score to a video or an
 * audio save screen, chosen by file extension. Delete removes the database row, the recorded file
 * and the list entry, then refreshes. listItem and listItemAdapter are shared between loadData and
 * every row's handlers.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.content.Context;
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

import com.ellevan.android.activity.KG_AudioSaveActivity;
import com.ellevan.android.activity.KG_VideoSaveActivity;
import com.ellevan.android.activity.SystemBasicActivity;
import com.video.android.db.DBManager;
import com.video.android.entity.UserRecord;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.Utilities;
import com.renlario.im.R;
import com.renlario.im.MyApplication;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SongRecordedActivity extends SystemBasicActivity {

	protected Context context;
	protected String type;
	protected Intent intent;
	protected ListView list;
	private ImageButton btnTitleBack;
	protected List<Map<String, Object>> listItem;
	protected SimpleAdapter listItemAdapter;
	private MyApplication application;
	private TextView txtTitle;
	/**
	 * 1 titles the screen as songs and any other value as stories; the value is passed to every
	 * query, delete and save screen.
	 */
	protected int platform = 2;// 默认为故事
	private UserInfoVo userInfoVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorded);
		context = this;
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		type = userInfoVo.getType();
		BindView();
		initData();
		addLisener();
	}

	private void BindView() {
		list = (ListView) findViewById(R.id.recordlist_listView);
		btnTitleBack = (ImageButton) findViewById(R.id.title_back);
		txtTitle = (TextView) findViewById(R.id.title);
	}

	private void initData() {
		// getExtras is used directly, so the intent must carry extras; a missing platform key
		// falls back to 2.
		platform = getIntent().getExtras().getInt("platform", 2);
		btnTitleBack.setVisibility(View.VISIBLE);
		txtTitle.setVisibility(View.VISIBLE);
		if (platform == 1) {
			txtTitle.setText("已录歌曲");
		} else {
			txtTitle.setText("已录故事");
		}
		loadData();
	}

	private void addLisener() {
		btnTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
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
		return true;
	}

	@Override
	public void setReceiverData(int requestId, ArrayList<ActivityContext> ctxHandleList) {

	}

	/**
	 * Builds a fresh listItem on each call. The adapter is set only when the query returns rows,
	 * so with no records the list stays without one. Any exception is printed and swallowed.
	 */
	protected void loadData() {
		try {

			listItem = new ArrayList<Map<String, Object>>();
			DBManager db = new DBManager(context);
			db.openDB();
			List<UserRecord> temp = db.query(0, platform);
			db.closeDB();
			if (temp.size() > 0) {
				for (UserRecord ur : temp) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", ur.getName());
					// Display text, e.g. a point of 85 becomes "85分"; pointValue keeps the number
					// for the save screen.
					map.put("point", ur.getPoint() + "分");
					map.put("singpath", ur.getSong_path());
					map.put("wordPath", ur.getWord_path());
					// Database key the delete button passes back to deleteUserRecord.
					map.put("dataId", ur.getId());
					map.put("pointValue", ur.getPoint());
					listItem.add(map);
				}

				// The four keys map in order to the four text views; the two path views hold the
				// values the row buttons later read back.
				listItemAdapter = new MySimpleAdapter(this, listItem, R.layout.record_item, new String[] { "name", "point", "singpath",
						"wordPath" }, new int[] { R.id.sing_name, R.id.recordPoint, R.id.record_singPath, R.id.record_worPath });

				list.setAdapter(listItemAdapter);
				Utilities.setLvHeight(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only an exact lower-case ".mp4" suffix counts as video; any other path, including ".MP4",
	 * goes to the audio save screen.
	 */
	protected boolean isVideo(String filePath) {
		return filePath.endsWith(".mp4");
	}

	/**
	 * Keeps its own references to the data list and binding arrays so getView can fill each row
	 * itself and attach per-row handlers.
	 */
	public class MySimpleAdapter extends SimpleAdapter {

		private final Context context;
		private List<Map<String, Object>> data;
		private int resource;
		private String[] from;
		private int[] to;

		public MySimpleAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			this.resource = resource;
			this.from = from;
			this.to = to;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			final View rowView = inflater.inflate(resource, null, true);

			try {
				Map<String, Object> medMap = data.get(position);

				// Both values go through toString and Integer.valueOf. A missing key throws, and
				// the catch below then returns the row as far as it was filled.
				final int dataId = Integer.valueOf(medMap.get("dataId").toString());
				final int pointValue = Integer.valueOf(medMap.get("pointValue").toString());
				TextView showTv[] = new TextView[from.length];

				int size = from.length;
				// Sets the text of view to[i] from the value under from[i]; a null value is shown
				// as "null" because of the string concatenation.
				for (int i = 0; i < size; i++) {
					showTv[i] = (TextView) rowView.findViewById(to[i]);
					showTv[i].setText("" + medMap.get(from[i]));

				}

				Button btn = (Button) rowView.findViewById(R.id.recordList_upload);
				Button delete = (Button) rowView.findViewById(R.id.songList_delete);

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The paths are read back from the row's own text views, not from the map.
						TextView singPath = (TextView) rowView.findViewById(R.id.record_singPath);
						TextView worPath = (TextView) rowView.findViewById(R.id.record_worPath);

						String recordFilePath = singPath.getText().toString();
						String wordFilePath = worPath.getText().toString();

						boolean isVidetype = isVideo(recordFilePath);

						if (isVidetype) {
							// intent is the activity field, overwritten on each click.
							intent = new Intent(context, KG_VideoSaveActivity.class);
						} else {
							intent = new Intent(context, KG_AudioSaveActivity.class);
						}

						Bundle bundle = new Bundle();
						bundle.putString("recordFilepath", recordFilePath);
						bundle.putString("wordPath", wordFilePath);
						bundle.putInt("point", pointValue);
						bundle.putInt("playtype", 1);
						bundle.putInt("platform", platform);
						intent.putExtras(bundle);
						SongRecordedActivity.this.startActivity(intent);
					}
				});

				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Deletes the database row first, then the recorded file if it exists,
						// then the list entry at the captured position, and finally asks the
						// adapter to redraw.
						DBManager db = new DBManager(context);
						db.openDB();
						db.deleteUserRecord(dataId, platform);
						db.closeDB();
						TextView singPath = (TextView) rowView.findViewById(R.id.record_singPath);
						String filepath = singPath.getText().toString();
						File file = new File(filepath);
						if (file.exists()) {
							file.delete();
						}
						listItem.remove(position);
						listItemAdapter.notifyDataSetChanged();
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

	@Override
	public void onBackPressed() {
		finish();
	}

}
