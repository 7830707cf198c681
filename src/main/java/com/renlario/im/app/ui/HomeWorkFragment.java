/*
 * Shows one task's header (cover, teacher, name with a picture-book or song suffix, memo, time)
 * above a paged list of works loaded from the server, and lets the user download or play the task
 * and each work. Each item's isDown value drives its button: 0 shows the download icon, 1 shows a
 * progress frame, and any other value shows the play icon. The state comes from matching item ids
 * against download records read from DBManager for the current workType. onCreateView must run
 * BindView, initData and addLisener in that order, because initData fills views found by BindView
 * and the click handlers read the taskVo that initData loads. Later pages are requested by
 * onLoadMore, which passes the adapter's current count to getWorkList.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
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

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.video.android.db.DBManager;
import com.video.android.entity.UserDown;
import com.video.android.utils.TaskUploadUtilsPicBook;
import com.video.android.utils.TimerTaskHelper;
import com.video.android.utils.WorkUploadUtilsPicBook;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.TaskVo;
import com.renlario.im.vo.WorkVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeWorkFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Server client used by getWorkList to fetch pages of works.
	 */
	private PaintApi api;

	private FrameLayout teach_fram;
	private XListView task_listview;
	private ImageView img_head, teach_down;
	private TextView time, name_teacher, name_song, content;
	private View view;

	private String workType, userId;/** 0绘本 1歌曲 */
	private TextView teach_point;
	private ProgressBar teach_progress;

	private LinearLayout head_view;
	private FinalBitmap finalBitmap;
	private WorkAdapter adapter;
	private List<WorkVo> list = new ArrayList<WorkVo>();
	/**
	 * Page size sent to the server; a page shorter than this is treated as the last one.
	 */
	private int pageSize = 6;
	private TaskVo taskVo;
	private String stuId, id, searchVal;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_ERROR = 3;
	/**
	 * Local download records for picture books (queryDownLoadTask(1, 0)); filled once in initData
	 * and used to mark items as downloaded.
	 */
	private List<UserDown> userList;
	/**
	 * Local download records for songs (queryDownLoadTask(1, 1)), used the same way when workType
	 * is "1".
	 */
	private List<UserDown> songList;
	private RelativeLayout nav_title;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DOWNLOAD:
				teach_progress.setProgress(taskVo.getProgressLength());
				teach_point.setText(taskVo.getDownpoint());
				teach_fram.setVisibility(View.VISIBLE);
				teach_down.setVisibility(View.GONE);
				break;

			case DOWNLOAD_FINISH:
				teach_down.setVisibility(View.VISIBLE);
				teach_fram.setVisibility(View.GONE);
				teach_down.setBackgroundResource(R.drawable.pic_book_play);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Packs the arguments that initData reads back; in this factory only userId is given a value,
	 * and taskVo, stuId and searchVal are stored as null.
	 */
	public static Fragment getFragment(String userId) {
		HomeWorkFragment myFragment = new HomeWorkFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("taskVo", null);
		bundle.putString("stuId", null);
		bundle.putString("searchVal", null);
		bundle.putString("userId", userId);
		myFragment.setArguments(bundle);
		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.task_listview, container, false);
		BindView();
		initData();
		addLisener();
		return view;
	}

	private void BindView() {
		nav_title = (RelativeLayout) view.findViewById(R.id.nav_title);
		head_view = (LinearLayout) view.findViewById(R.id.head_view);
		img_head = (ImageView) view.findViewById(R.id.img_head);
		time = (TextView) view.findViewById(R.id.time);
		name_teacher = (TextView) view.findViewById(R.id.name_teacher);
		name_song = (TextView) view.findViewById(R.id.name_song);
		content = (TextView) view.findViewById(R.id.content);

		teach_down = (ImageView) view.findViewById(R.id.teach_down);
		teach_progress = (ProgressBar) view.findViewById(R.id.teach_progress);
		teach_point = (TextView) view.findViewById(R.id.teach_point);
		teach_fram = (FrameLayout) view.findViewById(R.id.teach_fram);
		task_listview = (XListView) view.findViewById(R.id.task_listview);
		task_listview.setXListViewListener(this);
		task_listview.setPullLoadEnable(true);
		// Pull-to-load is the only paging gesture; pull-to-refresh is turned off, which is why
		// onRefresh is empty.
		task_listview.setPullRefreshEnable(false);
	}

	@SuppressLint("NewApi")
	private void initData() {
		api = new PaintApi();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(getActivity());
		nav_title.setVisibility(View.GONE);
		stuId = getArguments().getString("stuId");
		taskVo = (TaskVo) getArguments().getSerializable("taskVo");
		searchVal = getArguments().getString("searchVal");
		// Read with a null default, so a missing key leaves userId null rather than throwing.
		userId = getArguments().getString("userId", null);
		id = taskVo.getTaskId();
		workType = taskVo.getTaskType();
		head_view.setVisibility(View.VISIBLE);
		teach_down.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(taskVo.getTime())) {
			time.setText(taskVo.getTime());
		} else {
			time.setText("");
		}

		if (!TextUtils.isEmpty(taskVo.getTeacherName())) {
			name_teacher.setText(taskVo.getTeacherName());
		} else {
			name_teacher.setText("");
		}

		String paintName;
		String paintType = "";
		// Builds the label suffix from workType: "0" adds the picture-book tag, "1" adds the song
		// tag, and any other value adds nothing.
		if (!TextUtils.isEmpty(workType)) {
			if (workType.equals("0")) {
				paintType = " (绘本)";
			} else if (workType.equals("1")) {
				paintType = " (歌曲)";
			}
		} else {
			paintType = "";
		}

		if (!TextUtils.isEmpty(taskVo.getTaskName())) {
			paintName = taskVo.getTaskName();
		} else {
			paintName = "";
		}
		name_song.setText(paintName + paintType);

		if (!TextUtils.isEmpty(taskVo.getMemo())) {
			content.setText(taskVo.getMemo());
		} else {
			content.setText("");
		}

		if (!TextUtils.isEmpty(taskVo.getCoverUrl())) {
			finalBitmap.display(img_head, taskVo.getCoverUrl());
		} else {
			img_head.setImageResource(R.drawable.default_avatar);
		}

		// A database failure is only printed, so userList and songList stay null and the matching
		// below is skipped.
		try {
			DBManager db = new DBManager(getActivity());
			db.openDB();
			userList = db.queryDownLoadTask(1, 0);
			songList = db.queryDownLoadTask(1, 1);
			db.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Marks the task as downloaded if any local record has its id. The loop writes 0 for each
		// non-matching record and stops at the first match with 2. For example, with record ids 5
		// and 7 and task id "7", the first pass sets 0 and the second sets 2. If the record list
		// is null or empty, or the id is "0", isDown is left as it came in.
		if (workType.equals("0")) {

			String idString = taskVo.getId();
			if (userList != null && userList.size() > 0 && !"0".equals(idString)) {
				for (int i1 = 0; i1 < userList.size(); i1++) {
					if (idString.equals(userList.get(i1).getData_id())) {
						taskVo.setIsDown(2);
						break;
					} else {
						taskVo.setIsDown(0);
					}
				}
			}
		} else if (workType.equals("1")) {
			String idString = taskVo.getId();
			if (songList != null && songList.size() > 0 && !"0".equals(idString)) {
				for (int i1 = 0; i1 < songList.size(); i1++) {
					if (idString.equals(songList.get(i1).getData_id())) {
						taskVo.setIsDown(2);
						break;
					} else {
						taskVo.setIsDown(0);
					}
				}
			}
		}


		// Applies the same three-way button state used by mHandler and by the list rows.
		if (taskVo.getIsDown() == 0) {
			teach_down.setVisibility(View.VISIBLE);
			teach_down.setBackgroundResource(R.drawable.btn_download);
		} else if (taskVo.getIsDown() == 1) {
			teach_progress.setProgress(taskVo.getProgressLength());
			teach_point.setText(taskVo.getDownpoint());
			teach_fram.setVisibility(View.VISIBLE);
			teach_down.setVisibility(View.GONE);
		} else {
			teach_down.setVisibility(View.VISIBLE);
			teach_fram.setVisibility(View.GONE);
			teach_down.setBackgroundResource(R.drawable.pic_book_play);
		}

		adapter = new WorkAdapter();
		task_listview.setAdapter(adapter);
		// Starts the first page load on the list after the adapter is attached, so replies have an
		// adapter to append to.
		task_listview.startLoadMore();
	}

	/*** 获取作品列表 */
	public void getWorkList(int startRecord) {
		// Paging is offset-based: startRecord is the number of items already shown, and both
		// numbers are sent as strings.
		api.GetHomeWorkListAction(getActivity(), userId, id, searchVal,
				startRecord + "", pageSize + "",
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// 停止loadMore事件
						task_listview.stopLoadMore();

						if (!ErrorCode.isError(getActivity(), t)) {
							String data = ErrorCode.getData(null, t);
							if (!TextUtils.isEmpty(data)) {

								// list is replaced by the current page only; the adapter holds the
								// running total.
								list = JSON.parseArray(data, WorkVo.class);
								// For example, with pageSize 6, a reply of 4 items disables
								// further loading.
								if (list.size() < pageSize) {
									task_listview.setPullLoadEnable(false); // 最后一页
								}
								// Same download-record matching as in initData, applied to each
								// work in the page; the id is turned into a string with getId()+""
								// before it is compared.
								for (int i = 0; i < list.size(); i++) {
									if (workType.equals("0")) {
										String idString =list.get(i).getId()+"";
										if (userList != null
												&& userList.size() > 0 &&
												!"0".equals(idString)) {
											for (int i1 = 0; i1 < userList
													.size(); i1++) {
												if (idString.equals(userList.get(i1)
														.getData_id())) {
													list.get(i).setIsDown(2);
													break;
												} else {
													list.get(i).setIsDown(0);
												}
											}
										}
									} else if (workType.equals("1")) {
										String idString =list.get(i).getId()+"";
										if (songList != null
												&& songList.size() > 0 && !"0".equals(idString)) {
											for (int i1 = 0; i1 < songList
													.size(); i1++) {
												if (idString.equals(songList
														.get(i1).getData_id())) {
													list.get(i).setIsDown(2);
													break;
												} else {
													list.get(i).setIsDown(0);
												}
											}
										}
									}
								}

								// addList appends this page to what the adapter already holds.
								adapter.addList(list);
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						task_listview.stopLoadMore();

					}
				});
	}

	private void addLisener() {
		teach_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ori_path = taskVo.getVideoUrl();
				String lyc_path = taskVo.getLyricsUrl();
				String acc_path = taskVo.getPureMusicUrl();
				Logger.v("xdyLog.KG", "点击了下载"+"IsDown:"+taskVo.getIsDown());

				// Order of download slots: [0] pure music, [1] video, [2] lyrics. An empty URL or
				// the literal text "null" leaves its slot null.
				if (taskVo.getIsDown() == 0) {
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
					new TaskUploadUtilsPicBook(
							getActivity(), mHandler, taskVo, "mp3",
							downloadAddress, Integer.parseInt(workType));
					// Set to 1 right after the download helper is created, so a second tap shows
					// the "downloading" toast instead of starting another download, and the
					// download count is reported once per start.
					taskVo.setIsDown(1);
					updateCount(taskVo.getId() + "");
				} else if (taskVo.getIsDown() == 1) {
					Toast.makeText(getActivity(), "努力下载中,请稍等",
							Toast.LENGTH_SHORT).show();
				} else {

					// Each remote URL becomes a local path: the mp3 folder from getPatch plus the
					// text after the last '/'. For example, a URL ending in /a/song.mp3 becomes
					// <external storage>/youqusong/mp3/song.mp3.
					if (!TextUtils.isEmpty(acc_path) && !acc_path.equals("null")) {
						String[] temp = acc_path.split("/");
						acc_path = getPatch("mp3") + temp[temp.length - 1];
					}

					if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
						String[] temp = ori_path.split("/");
						ori_path = getPatch("mp3") + temp[temp.length - 1];

					}

					if (!TextUtils.isEmpty(lyc_path) && !lyc_path.equals("null")) {
						String[] temp = lyc_path.split("/");
						lyc_path = getPatch("mp3") + temp[temp.length - 1];
					}

					Intent intent = new Intent(getActivity(),
							PlayMediaActivity.class);

					TaskVo ntask = taskVo;
					intent.putExtra("paintId", ntask.getTaskId());
					intent.putExtra("stuName", ntask.getTeacherName());
					intent.putExtra("coverUrl", ntask.getCoverUrl());
					intent.putExtra("paintName", ntask.getTaskName());
					intent.putExtra("videoUrl", ntask.getVideoUrl());
					intent.putExtra("videoType", ntask.getVideoType());
					intent.putExtra("workType", workType);
					intent.putExtra("recordFilepath", ori_path);
					// type "0" marks playback of the task itself; list rows send "1".
					intent.putExtra("type", "0");
					intent.putExtra("memo", ntask.getMemo());
					intent.putExtra("H5", ntask.getImgUrl());
					intent.putExtra("pureMusicUrl", ntask.getPureMusicUrl());
					intent.putExtra("lyricsUrl", ntask.getLyricsUrl());
					intent.putExtra("listenFilepath", acc_path);
					intent.putExtra("wordFilepath", lyc_path);
					intent.putExtra("stuId", stuId);
					startActivityForResult(intent, 1);
				}
			}
		});

	}

	@SuppressLint("ShowToast")
	protected String getPatch(String localPath) {
		String path = "";
		String statue = Environment.getExternalStorageState();
		if (!statue.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getActivity(), "SD卡不存在，请插入SD卡",
					5000).show();
			path = "";
		} else {

			try {
				path = Environment.getExternalStorageDirectory()
						.getCanonicalFile()
						+ "/youqusong/"
						+ localPath + "/";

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

	/**
	 * Caches a row's child views so that findViewById runs only once per inflated row; getView
	 * stores it with setTag and reuses it when a row is recycled.
	 */
	static class ViewHolder {
		private TextView name_teacher, time, name_song, content;
		private TextView tv_praise, tv_comment, tv_share;
		private TextView point;// 进度点
		private ProgressBar pbBar;

		private ImageView img_head, progress;
		private FrameLayout fl;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name_teacher = (TextView) view
					.findViewById(R.id.name_teacher);
			viewHolder.time = (TextView) view.findViewById(R.id.time);
			viewHolder.name_song = (TextView) view.findViewById(R.id.name_song);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.tv_praise = (TextView) view.findViewById(R.id.tv_praise);
			viewHolder.tv_comment = (TextView) view
					.findViewById(R.id.tv_comment);
			viewHolder.tv_share = (TextView) view.findViewById(R.id.tv_share);
			viewHolder.img_head = (ImageView) view.findViewById(R.id.img_head);
			viewHolder.progress = (ImageView) view.findViewById(R.id.progress);
			viewHolder.pbBar = (ProgressBar) view
					.findViewById(R.id.songItem_progress);
			viewHolder.point = (TextView) view
					.findViewById(R.id.songItem_point);
			viewHolder.fl = (FrameLayout) view.findViewById(R.id.songItem_fram);
			return viewHolder;
		}

	}

	/**
	 * List adapter for works; rows are appended page by page through addList and never removed
	 * here.
	 */
	class WorkAdapter extends ObjectBaseAdapter<WorkVo> {

		@Override
		public void addList(List<WorkVo> lists) {
			// A null page is ignored; otherwise its items are appended and the list is redrawn.
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public WorkVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public void addObject(WorkVo t) {
			lists.add(t);
		}

		public List<WorkVo> getLists() {
			return lists;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.teach_listview_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// An exception while binding is printed and the row is still returned, so one bad item
			// does not stop the list from drawing.
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {

				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, final int position,
				final View convertView) {
			final WorkVo workVo = lists.get(position);
		    String paintName;
			if (!TextUtils.isEmpty(workVo.getPaintName())) {
				paintName = workVo.getPaintName();
			} else {
				paintName = "";
			}
			String paintType = "";
			if (!TextUtils.isEmpty(workType)) {
				if (workType.equals("0")) {
					paintType = " (绘本)";
				} else if (workType.equals("1")) {
					paintType = " (歌曲)";
				}
			} else {
				paintType = "";
			}
			viewHolder.name_song.setText(paintName + paintType);

			if (!TextUtils.isEmpty(workVo.getCoverUrl())) {
				finalBitmap.display(viewHolder.img_head, workVo.getCoverUrl());
			} else {
				viewHolder.img_head.setImageResource(R.drawable.default_avatar);
			}

			if (!TextUtils.isEmpty(workVo.getStuName())) {
				viewHolder.name_teacher.setText(workVo.getStuName());
			} else {
				viewHolder.name_teacher.setText("");
			}

			// Work rows show no time and hide the memo; those fields are used only in the task
			// header.
			viewHolder.time.setText("");
			viewHolder.content.setVisibility(View.GONE);

			// Missing counts are shown as "0".
			if (!TextUtils.isEmpty(workVo.getCommentNum())) {
				viewHolder.tv_comment.setText(workVo.getCommentNum());
			} else {
				viewHolder.tv_comment.setText("0");
			}

			if (!TextUtils.isEmpty(workVo.getApplauseNum())) {
				viewHolder.tv_praise.setText(workVo.getApplauseNum());
			} else {
				viewHolder.tv_praise.setText("0");
			}

			if (!TextUtils.isEmpty(workVo.getShareNum())) {
				viewHolder.tv_share.setText(workVo.getShareNum());
			} else {
				viewHolder.tv_share.setText("0");
			}
			// Same three-way state as the header: 0 shows download, 1 shows the progress frame
			// with progressLength and downpoint, anything else shows play.
			if (workVo.getIsDown() == 0) {
				viewHolder.fl.setVisibility(View.GONE);
				viewHolder.progress.setVisibility(View.VISIBLE);
				viewHolder.progress.setBackgroundResource(R.drawable.btn_download);
			} else if (workVo.getIsDown() == 1) {
				viewHolder.pbBar.setProgress(workVo.getProgressLength());
				viewHolder.point.setText(workVo.getDownpoint());
				viewHolder.fl.setVisibility(View.VISIBLE);
				viewHolder.progress.setVisibility(View.GONE);
			} else {
				viewHolder.progress.setVisibility(View.VISIBLE);
				viewHolder.fl.setVisibility(View.GONE);
				viewHolder.progress.setBackgroundResource(R.drawable.pic_book_play);
			}
			viewHolder.progress
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String ori_path = workVo.getVideoUrl();

							Logger.v("xdyLog.KG", "点击了下载IsDown:"+workVo.getIsDown()+"~~"+position);
							if (workVo.getIsDown() == 0) {
								// A work has a single download slot, holding its video URL; an
								// empty or "null" URL leaves it null.
								String[] downloadAddress = new String[1];
								if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
									downloadAddress[0] = ori_path;
								}

								// The helper is given this adapter, its backing list and the row
								// position, so it has what it needs to find and refresh the row.
								new WorkUploadUtilsPicBook(
										getActivity(), WorkAdapter.this, getLists(),
										position, "mp3", downloadAddress,
										Integer.parseInt(workType));
								// Marking the row as 1 and redrawing switches it to the progress
								// frame at once.
								workVo.setIsDown(1);
								WorkAdapter.this.notifyDataSetChanged();
								updateCount(workVo.getId() + "");
							} else if (workVo.getIsDown() == 1) {
								Toast.makeText(getActivity(), "努力下载中,请稍等",
										Toast.LENGTH_SHORT).show();
							} else {

								if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
									String[] temp = ori_path.split("/");
									ori_path = getPatch("mp3") + temp[temp.length - 1];

								}

								Intent intent = new Intent(getActivity(),
										PlayMediaActivity.class);

							    // The item is read again from the adapter's list by position
							    // before the intent extras are filled.
							    WorkVo workVo = WorkAdapter.this.lists.get(position);
							    intent.putExtra("paintId", workVo.getId());
							    intent.putExtra("stuName", workVo.getStuName());
							    intent.putExtra("coverUrl", workVo.getCoverUrl());
							    intent.putExtra("paintName", workVo.getPaintName());
							    intent.putExtra("videoUrl", workVo.getVideoUrl());
							    intent.putExtra("videoType", workVo.getVideoType());
							    intent.putExtra("workType", workType);
							    intent.putExtra("recordFilepath", ori_path);
							    intent.putExtra("type", "1");
							    intent.putExtra("H5", workVo.getH5());
								startActivityForResult(intent, 1);
							}
						}
					});

		}
	}

	/**
	 * 新增下载次数
	 */
	private void updateCount(String data_id) {

		// The response handler returns true without looking at the result.
		TimerTaskHelper tt = new TimerTaskHelper(
				new TimerTaskHelper.HandleResponse() {
					@Override
					public boolean HandleResult(HashMap<String, Object> res) {
						return true;
					}
				});

		SharedPreferences sp = getActivity()
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The user id comes from the "userInfo" preferences (default ""), not from the userId
		// field set from the arguments.
		String userId = sp.getString("userId", "");
		Logger.v("xdyLog.Send", "新增下载次数"
				+ "platform:" + workType
				+ "  userId:" + userId + "  dataId:" + data_id);
		HashMap<String, Object> hm = new HashMap<String, Object>();

		hm.put("data_id", data_id);// 作品ID
		hm.put("userId", userId);
		// Runs the "updateCount" task at once with the work or task id and the stored user id.
		tt.startTaskImmediatly("updateCount", hm);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The adapter's item count is the next start offset; for example, after two full pages of
		// 6 the next request starts at 12.
		getWorkList(adapter.getCount());
	}

}
