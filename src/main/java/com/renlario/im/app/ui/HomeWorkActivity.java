/*
 * Shows one task's header (cover, teacher, name and memo) above a paged list of works submitted
 * for that task, each with its own download-or-play control. onCreate binds the views, fills the
 * header from the TaskVo intent extra, reads local download records through DBManager to mark the
 * header as not downloaded or downloaded, then asks the list to start loading. Pages come back
 * through getWorkList, whose offset is the adapter's current row count, and each row gets the same
 * download-record matching. The isDown value 0/1/2 (not downloaded, downloading, downloaded)
 * drives both the header button and every row. Returning from PlayMediaActivity re-reads the
 * records and reloads the list from the start.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.renlario.im.ui.teach.picbook.SearchFragmentActivity;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.TaskVo;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.WorkVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeWorkActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * id is the task id sent with every list request; searchVal comes unchanged from the intent
	 * and is passed along as a filter.
	 */
	private String userId, id,searchVal;
	/**
	 * Holds only the page most recently parsed in getWorkList; the adapter keeps the accumulated
	 * rows.
	 */
	private List<WorkVo> list = new ArrayList<WorkVo>();
	private WorkAdapter adapter;
	private PaintApi api;
	/**
	 * Sent as the page size and compared with each returned page's length to decide whether more
	 * pages can be loaded.
	 */
	private int pageSize = 6;
	private FinalBitmap finalBitmap;
	private LinearLayout head_view;
	private XListView task_listview;
	private ImageView img_head; // 头像
	private TextView time; // 时间
	private TextView name_teacher; // 老师
	private TextView name_song; // 歌曲名称
	private TextView content; // 内容
	private TaskVo taskVo;
	/**
	 * Download records from DBManager: userList is matched when workType is "0", songList when it
	 * is "1". Both stay null if the database read throws.
	 */
	private List<UserDown> userList,songList;
	private ImageView teach_down;
	private FrameLayout teach_fram;
	private TextView teach_point;
	private ProgressBar teach_progress;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	/**
	 * "0" or "1": picks the label suffix and the record list to match, and is parsed with
	 * Integer.parseInt before going to the download helpers and the search screen.
	 */
	private String workType;
	private String stuId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: userId must be set before initData, because initData starts the first
		// page request that sends it, and BindView must run before initData, which writes to the
		// bound views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_listview);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getEcode();
		super.baseInit();
		BindView();
		initData();
		addLisener();
	}

	@Override
	protected void initTitle() {
		super.setBtnBack();
	}

	/**
	 * The list is load-more only; pull-to-refresh is disabled, which is why onRefresh is empty.
	 */
	private void BindView() {
		head_view = (LinearLayout) findViewById(R.id.head_view);
		img_head = (ImageView) findViewById(R.id.img_head);
		time = (TextView) findViewById(R.id.time);
		name_teacher = (TextView) findViewById(R.id.name_teacher);
		name_song = (TextView) findViewById(R.id.name_song);
		content = (TextView) findViewById(R.id.content);
		teach_down = (ImageView) findViewById(R.id.teach_down);
		teach_progress = (ProgressBar) findViewById(R.id.teach_progress);
		teach_point = (TextView) findViewById(R.id.teach_point);
		teach_fram = (FrameLayout) findViewById(R.id.teach_fram);
		task_listview=(XListView) findViewById(R.id.task_listview);
		task_listview.setXListViewListener(this);
		task_listview.setPullLoadEnable(true);
		task_listview.setPullRefreshEnable(false);
	}

	private void initData() {
		api = new PaintApi();
		setTitleRightBackgound(R.drawable.search_title);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		 stuId=getIntent().getStringExtra("stuId");
		// taskVo must be present in the intent; its fields feed the title, the header, the
		// download URLs and the id used for record matching.
		taskVo = (TaskVo) getIntent().getSerializableExtra("taskVo");
		searchVal=getIntent().getStringExtra("searchVal");
		id = taskVo.getTaskId();
		workType=taskVo.getTaskType();
		String titleName=taskVo.getTaskName();
		setTitleContent("小任务"+"("+titleName+")");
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
		String paintType="";
		String paintName;
		// Example: workType "1" with task name "Twinkle" shows "Twinkle (歌曲)"; any other workType
		// value adds no suffix.
		if(!TextUtils.isEmpty(workType)){
			if(workType.equals("0")){
				 paintType=" (绘本)";
			}else if(workType.equals("1")){
				paintType=" (歌曲)";
			}
		}else{
			paintType="";
		}
		if (!TextUtils.isEmpty(taskVo.getTaskName())) {
			paintName=taskVo.getTaskName();
		}else{
			paintName="";
		}
		name_song.setText(paintName+paintType);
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

		// Exceptions are only printed, leaving the record lists null so nothing is marked as
		// downloaded below.
		try {
			DBManager db = new DBManager(this);
			db.openDB();
			userList = db.queryDownLoadTask(1, 0);
			songList=db.queryDownLoadTask(1, 1);
			db.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(workType.equals("0")){
			String idString=taskVo.getId();
			// Each record's data_id is compared with the task id. A match sets isDown to 2 and
			// stops; each miss before it sets 0. Example: records [a, b] with id b: j=0 sets 0,
			// j=1 sets 2 and breaks. With no records, or id "0", isDown keeps the value from the
			// intent.
			if (userList != null && userList.size() > 0 && !"0".equals(idString)) {// 本地已经下载
				for (int j = 0; j < userList.size(); j++) {
					if (idString.equals(userList.get(j).getData_id())) {
						taskVo.setIsDown(2);
						break;
					}
					taskVo.setIsDown(0);
				}
			}
		}else if(workType.equals("1")){
			String idString=taskVo.getId();
			if (songList != null && songList.size() > 0 && !"0".equals(idString)) {// 本地已经下载
				for (int j = 0; j < songList.size(); j++) {
					if (idString.equals(songList.get(j).getData_id())) {
						taskVo.setIsDown(2);
						break;
					}
					taskVo.setIsDown(0);
				}
			}
		}
		
		// 0 shows the download button, 1 shows the progress frame with the stored progress, and
		// any other value shows the play button.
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
		adapter=new WorkAdapter();
		task_listview.setAdapter(adapter);
		// Called after the adapter is attached, so the first request goes out with offset 0.
		task_listview.startLoadMore();
	}
	/**
	 * startRecord is the zero-based offset of the first wanted row; it and pageSize are sent as
	 * strings.
	 */
	public void getWorkList(int startRecord){
		api.GetHomeWorkListAction(this, userId, id,searchVal,startRecord+"",pageSize+"", new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Stopped before the response is checked, so the footer resets even for error or
				// empty responses.
				task_listview.stopLoadMore();
				if (!ErrorCode.isError(HomeWorkActivity.this, t)) {
					final String data = ErrorCode.getData(null, t);
					if (!TextUtils.isEmpty(data)) {
						list=JSON.parseArray(data, WorkVo.class);
						// Example: with pageSize 6, a page of 4 turns further loading off; a full
						// page of 6 keeps it on, so the next attempt may bring back an empty page.
						// Empty data leaves loading enabled.
						if(list.size()<pageSize){
							task_listview.setPullLoadEnable(false);
						}
						for (int i = 0; i < list.size(); i++) {
							if(workType.equals("0")){
								// Same matching as the header, using the work's id against the
								// record list that workType selects.
								String idString=list.get(i).getId()+"";
								if(userList != null && userList.size() > 0 && !"0".equals(idString)){//本地已经下载
									for(int j=0;j<userList.size();j++){
										if(idString.equals(userList.get(j).getData_id())){
											list.get(i).setIsDown(2);
											break;
										}
										list.get(i).setIsDown(0);
									}
								}
							}else if(workType.equals("1")){
								String idString=list.get(i).getId()+"";
								if(songList != null && songList.size() > 0 && !"0".equals(idString)){//本地已经下载
									for(int j=0;j<songList.size();j++){
										if(idString.equals(songList.get(j).getData_id())){
											list.get(i).setIsDown(2);
											break;
										}
										list.get(i).setIsDown(0);
									}
								}
							}
						}
						// addList appends to the adapter's rows and already notifies; the list
						// field is not kept as the full data set.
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
		// The header button acts on taskVo's download state: start a download, warn that one is
		// running, or open the player with local file paths.
		teach_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ori_path = taskVo.getVideoUrl();
				String lyc_path = taskVo.getLyricsUrl();
				String acc_path = taskVo.getPureMusicUrl();
				Logger.v("xdyLog.KG", "点击了下载" + "IsDown:" + taskVo.getIsDown());
				// 0:没有下载 1：下载中 2：已经下载
				if (taskVo.getIsDown() == 0) {
					// Slots: 0 pure music, 1 video, 2 lyrics. An empty URL or the literal text
					// "null" leaves its slot null.
					String[] downloadAddress = new String[3];
					if (TextUtils.isEmpty(acc_path) || acc_path.equals("null")) {
					} else {
						downloadAddress[0] = acc_path;
					}
					if (TextUtils.isEmpty(ori_path) || ori_path.equals("null")) {
					} else {
						downloadAddress[1] = ori_path;
					}
					if (TextUtils.isEmpty(lyc_path) || lyc_path.equals("null")) {
					} else {
						downloadAddress[2] = lyc_path;
					}
					// The helper gets mHandler and this same taskVo instance; mHandler redraws
					// from taskVo's progress fields, so progress only shows if it is written to
					// this object.
					new TaskUploadUtilsPicBook(getBaseContext(),mHandler, taskVo, "mp3", downloadAddress,Integer.parseInt(workType));

					// Marking 1 right away makes further taps show the waiting toast instead of
					// starting another download; updateCount then reports one download for the
					// task id.
					taskVo.setIsDown(1);
					updateCount(taskVo.getId()+"");
				} else if (taskVo.getIsDown() == 1) {
					showToast("努力下载中,请稍等");
				} else {
					// Local paths are the mp3 folder plus the URL's last segment, e.g.
					// "a/b/song.mp3" becomes "<storage>/youqusong/mp3/song.mp3". Without a mounted
					// card getPatch returns "", leaving just "song.mp3".
					if (TextUtils.isEmpty(acc_path) || acc_path.equals("null")) {
					} else {
						String[] temp = acc_path.split("/");
						acc_path = getPatch("mp3") + temp[temp.length - 1];
					}
					if (TextUtils.isEmpty(ori_path) || ori_path.equals("null")) {
					} else {
						String[] temp = ori_path.split("/");
						ori_path = getPatch("mp3") + temp[temp.length - 1];
					}
					if (TextUtils.isEmpty(lyc_path) || lyc_path.equals("null")) {
					} else {
						String[] temp = lyc_path.split("/");
						lyc_path = getPatch("mp3") + temp[temp.length - 1];
					}
					
					Intent i = new Intent(HomeWorkActivity.this,
							PlayMediaActivity.class);
					TaskVo ntask=taskVo;
					i.putExtra("paintId", ntask.getTaskId());
					i.putExtra("stuName", ntask.getTeacherName());
					i.putExtra("coverUrl", ntask.getCoverUrl());
					i.putExtra("paintName", ntask.getTaskName());
					i.putExtra("videoUrl", ntask.getVideoUrl());
					i.putExtra("videoType", ntask.getVideoType());
					i.putExtra("workType", workType);
					i.putExtra("recordFilepath", ori_path);
					// "0" marks a launch from the task header; rows pass "1" and a shorter set of
					// extras.
					i.putExtra("type", "0");
					i.putExtra("memo", ntask.getMemo());
					i.putExtra("H5", ntask.getImgUrl());
					i.putExtra("pureMusicUrl", ntask.getPureMusicUrl());
					i.putExtra("lyricsUrl", ntask.getLyricsUrl());
					i.putExtra("listenFilepath", acc_path);
					i.putExtra("wordFilepath", lyc_path);
					i.putExtra("stuId", stuId);
					// Request code 1; onActivityResult reloads whatever the code or result is.
					startActivityForResult(i,1);
				}
			}
		});
	}

	/**
	 * Updates only the header: what 1 shows the progress frame using taskVo's progress and point
	 * text, what 2 swaps in the play button, other values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				teach_progress.setProgress(taskVo.getProgressLength());
				teach_point.setText(taskVo.getDownpoint());
				teach_fram.setVisibility(View.VISIBLE);
				teach_down.setVisibility(View.GONE);
				break;
			case 2:
				teach_down.setVisibility(View.VISIBLE);
				teach_fram.setVisibility(View.GONE);
				teach_down.setBackgroundResource(R.drawable.pic_book_play);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 重新读取本地下载记录并重新加载列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
			try {
				DBManager db = new DBManager(this);
				db.openDB();
				userList = db.queryDownLoadTask(1, 0);
				songList=db.queryDownLoadTask(1, 1);
				db.closeDB();
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter.removeAll();
			task_listview.setPullLoadEnable(true);
			task_listview.startLoadMore();
		
	}

	/**
	 * 获取保存文件在手机SDcard中的路径
	 * 
	 * @return
	 */
	@SuppressLint("ShowToast")
	protected String getPatch(String localPath) {
		String path = "";
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(HomeWorkActivity.this, "SD卡不存在，请插入SD卡",
					5000).show();
			return path;
		} else {
			try {
				path = Environment.getExternalStorageDirectory()
						.getCanonicalFile()
						+ "/" + "youqusong" + "/" + localPath + "/";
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
	 * 上报一次下载次数
	 */
	private void updateCount(String dataId) {
		TimerTaskHelper tt = new TimerTaskHelper(
				new TimerTaskHelper.HandleResponse() {

					@Override
					public boolean HandleResult(HashMap<String, Object> map) {
						return true;
					}
				});
		String userId = getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString("userId", "");
		Logger.v("xdyLog.Send", "新增下载次数" + "platform:" + workType + "  userId:"
				+ userId + "  dataId:" + dataId);
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("data_id", dataId);
		hm.put("userId", userId);

		tt.startTaskImmediatly("updateCount", hm);

	}
	@Override
	protected void titleBtnRight() {
		Intent intent=new Intent(this,SearchFragmentActivity.class);
		Bundle bundle=new Bundle();
		bundle.putInt("tag", 3);
		bundle.putInt("type", Integer.parseInt(workType));
		bundle.putString("stuId", stuId);
		bundle.putSerializable("taskVo", taskVo);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		getWorkList(adapter.getCount());
	}
	/**
	 * Created once per inflated row and stored as the row's tag, so recycled rows skip the view
	 * lookups. progress is the download/play image; fl, pbBar and point form the progress frame.
	 */
	static class ViewHolder {
		private TextView name_teacher; // 老师
		private TextView time; // 时间
		private TextView tv_praise; // 赞次数
		private TextView tv_comment; // 评论次数
		private TextView tv_share; // 分享次数
		private TextView name_song; // 歌曲名称
		private TextView content; // 内容
		private TextView point;
		private ImageView img_head; // 头像
		private FrameLayout fl;
		private ImageView progress;
		private ProgressBar pbBar;

		public ViewHolder() {

		}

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
			viewHolder.point = (TextView) view.findViewById(R.id.songItem_point);
			viewHolder.fl = (FrameLayout) view.findViewById(R.id.songItem_fram);
			return viewHolder;
		}
	}

	/**
	 * Rows live in the inherited lists field; getLists returns that same list, which is handed
	 * with a position to WorkUploadUtilsPicBook so it works on the rows the adapter draws.
	 */
	class WorkAdapter extends ObjectBaseAdapter<WorkVo> {
		@Override
		public void addList(List<WorkVo> lists) {
			if(lists!=null){
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(WorkVo t) {
			lists.add(t);
		}

		@Override
		public WorkVo getItem(int position) {
			return super.getItem(position);
		}

		public List<WorkVo> getLists() {
			return lists;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled view already carries its ViewHolder as a tag; only new views are inflated
			// and tagged.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.teach_listview_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// A failure while binding one row is printed and the view is still returned, so the
			// list keeps drawing.
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, final int position,
				View convertView) {
			final WorkVo workVo = lists.get(position);

			String pName;
			if (!TextUtils.isEmpty(workVo.getPaintName())) {
				pName = workVo.getPaintName();
			} else {
				pName = "";
			}
			String paintType="";
			if(!TextUtils.isEmpty(workType)){
				if(workType.equals("0")){
					 paintType=" (绘本)";
				}else if(workType.equals("1")){
					paintType=" (歌曲)";
				}
			}else{
				paintType="";
			}
			viewHolder.name_song.setText(pName+paintType);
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
			// Rows blank the time and hide the content text that the shared item layout contains.
			viewHolder.time.setText("");
			viewHolder.content.setVisibility(View.GONE);
			
			// Missing counts show "0" instead of an empty label.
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

			// Same 0/1/2 mapping as the header, applied to this row's views.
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
			// The listener is set again on every bind so it captures the current row's workVo and
			// position, since recycled views would otherwise keep an old row's listener.
			viewHolder.progress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String ori_path = workVo.getVideoUrl();
					Logger.v("xdyLog.KG", "点击了下载" + "IsDown:"
							+ workVo.getIsDown() + "~~" + position);
					// 0:没有下载 1：下载中 2：已经下载
					if (workVo.getIsDown() == 0) {

						// Works download only their video URL, in a single slot that stays null
						// when the URL is empty or "null".
						String[] downloadAddress = new String[1];
						if (TextUtils.isEmpty(ori_path) || ori_path.equals("null")) {
						} else {
							downloadAddress[0] = ori_path;
						}
						new WorkUploadUtilsPicBook(
								getBaseContext(),WorkAdapter.this, getLists(), position,"mp3",downloadAddress,Integer.parseInt(workType));

						// Setting 1 and notifying redraws the row with the progress frame at once,
						// before the helper reports progress.
						workVo.setIsDown(1);
						notifyDataSetChanged();
						updateCount(workVo.getId()+"");
					} else if (workVo.getIsDown() == 1) {
						showToast("努力下载中,请稍等");
					} else {
						if (TextUtils.isEmpty(ori_path) || ori_path.equals("null")) {
						} else {
							String[] temp = ori_path.split("/");
							ori_path = getPatch("mp3") + temp[temp.length - 1];
						}
						Intent i = new Intent(HomeWorkActivity.this,
								PlayMediaActivity.class);
						WorkVo work = lists.get(position);
						i.putExtra("paintId", work.getId());
						i.putExtra("stuName", work.getStuName());
						i.putExtra("coverUrl", work.getCoverUrl());
						i.putExtra("paintName", work.getPaintName());
						i.putExtra("videoUrl", work.getVideoUrl());
						i.putExtra("videoType", work.getVideoType());
						i.putExtra("workType", workType);
						i.putExtra("recordFilepath", ori_path);
						i.putExtra("type", "1");
						i.putExtra("H5", work.getH5());
						startActivityForResult(i,1);
					}
				}
			});
		}
	}
}
