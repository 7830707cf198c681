/*
 * Shows a paged list of teaching tasks for one class and opens a task's homework screen when a row
 * is tapped. onCreate reads the logged-in user and calls initData, which takes the class id from
 * the launching intent (and also the student id for type "2" users) before putting the XListView
 * into its load-more state. Each load-more callback calls getTaskList with the adapter's current
 * row count as the start offset. The JSON array the server returns is appended to TaskAdapter,
 * which renders each row through ViewHolder, and paging stops once a page comes back shorter than
 * pageSize.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.ui.teach.picbook.SearchFragmentActivity;
import com.renlario.im.MyApplication;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.TaskVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 教学任务
 */
public class TeachingTaskActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView task_listview;
	private PaintApi api;
	private TaskAdapter adapter;
	private FinalBitmap finalBitmap;
	private UserInfoVo userInfoVo;
	private MyApplication application;
	private String type;
	private StudentVo studentVo;
	private ClassVo classVo;
	private String searchVal;
	private String clsId;//班级Id
	private String userId;
	private String stuId;
	/**
	 * Holds only the most recently fetched page; the full set of loaded tasks lives in the
	 * adapter.
	 */
	private List<TaskVo> list = new ArrayList<TaskVo>();
	/**
	 * Number of tasks requested per page; a reply with fewer than this is treated as the last
	 * page.
	 */
	private int pageSize =6;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_listview);
		application=(MyApplication) getApplication();
		userInfoVo=application.getUserInfoVo();
		// The user's ecode is sent as userId on every task request.
		userId = userInfoVo.getEcode();
		super.baseInit();
		// BindView must run before initData, because initData attaches the adapter to
		// task_listview and starts loading.
		BindView();
		initData();
		addLisener();
	}

	@Override	
	protected void initTitle() {
		super.setBtnBack();
		setTitleContent("小任务");
	}
	
	/**
	 * 绑定控件
	 */
	private void BindView(){
		task_listview =(XListView) findViewById(R.id.task_listview);
		task_listview.setXListViewListener(this);
		task_listview.setPullLoadEnable(true);
		// Only load-more paging is used; pull-to-refresh is off, which matches the empty
		// onRefresh.
		task_listview.setPullRefreshEnable(false);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		api = new PaintApi();
      setTitleRightBackgound(R.drawable.search_title);
	  finalBitmap = FinalFactory.createFinalAlbumBitmap(this);	
	  
	  type= userInfoVo.getType();	
	  searchVal = getIntent().getStringExtra("searchVal");
		// For type "2" users both the class id and the student id come from the StudentVo extra;
		// for any other type only the class id is read from the ClassVo extra, and stuId stays
		// null.
		if(type.equals("2")){
			studentVo = (StudentVo) getIntent().getSerializableExtra("studentVo");
			clsId = studentVo.getClsId();
			stuId = studentVo.getSid();
		}else{
			classVo = (ClassVo) getIntent().getSerializableExtra("classVo");
			clsId = classVo.getClsId();
		}
	  adapter = new TaskAdapter();
	  task_listview.setAdapter(adapter);
      // Puts the list into its loading state; the pages themselves are fetched from onLoadMore.
      task_listview.startLoadMore();
      
	}

	/**
	 * Requests pageSize tasks starting at startRecord, both sent as strings, filtered by user,
	 * class and the optional search text. For example, with 12 rows already loaded, startRecord is
	 * 12 and up to 6 more are asked for.
	 */
	public void getTaskList(int startRecord){
		api.GetTaskListAction(TeachingTaskActivity.this, userId, clsId, searchVal,startRecord+"", pageSize+"", new PanLvApi.ClientAjaxCallback() {	
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(!ErrorCode.isError(TeachingTaskActivity.this, t)){
					String data = ErrorCode.getData(null, t);
					// Loading is ended once the reply is not an error, even if it carries no data;
					// an empty data string appends nothing and leaves paging enabled.
					task_listview.stopLoadMore();
					if(!TextUtils.isEmpty(data)){
						list = JSON.parseArray(data, TaskVo.class);
						// A short page, such as 4 tasks when 6 were asked for, means no rows
						// remain, so further load-more is switched off.
						if(list.size() < pageSize){
							task_listview.setPullLoadEnable(false);
						}
						// The page is appended rather than replacing the list, so pages accumulate
						// in request order.
						adapter.addList(list);
						adapter.notifyDataSetChanged();
					}
			      }
			};
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// A failure only ends the loading state; the row count is unchanged, so the
					// next load-more asks for the same offset again.
					task_listview.stopLoadMore();
				}
		});

	}
	private void addLisener(){
		task_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(TeachingTaskActivity.this, HomeWorkActivity.class);
				// Row positions from the list run one ahead of adapter indices, so position 1 maps
				// to item 0. stuId is null unless the user is type "2".
				intent.putExtra("taskVo", adapter.getItem(position - 1));
				intent.putExtra("stuId", stuId);
				startActivity(intent);				
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	//搜索跳转
	@Override
	protected void titleBtnRight() {
		// Opens the search screen with both the student and the class extras; whichever one
		// initData did not read is null.
		Intent intent = new Intent(this,SearchFragmentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("tag", 2);
		bundle.putInt("type", 2);
		bundle.putSerializable("studentVo", studentVo);
		bundle.putSerializable("classVo", classVo);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
	
	/**
	 * Stores the accumulated tasks in the inherited lists collection. addList appends whole pages,
	 * and getView binds each TaskVo through a recycled ViewHolder.
	 */
	class TaskAdapter extends ObjectBaseAdapter<TaskVo>{
		@Override
		public void addList(List<TaskVo> lists) {
			// A null page is ignored.
			if (lists != null) {
				this.getLists().addAll(lists);
				this.notifyDataSetChanged();
			}
		}
		@Override
		public void addObject(TaskVo t) {	
			this.lists.add(t);
		}
		
		@Override
		public TaskVo getItem(int position) {
			return super.getItem(position);
		}
		public List<TaskVo> getLists() {
			return lists;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			ViewHolder viewHolder = null;
			// A recycled row reuses the ViewHolder kept in its tag, so the child views are looked
			// up only once per inflated row.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.teach_listview_item,null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// If binding one row throws, the error is printed and the row is returned partly
			// filled, so the list itself does not crash.
			try {
				this.bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		private void bindView(ViewHolder viewHolder,final int position,View convertView) {
			// Every field is either set or cleared, so a recycled row never keeps the previous
			// task's text or picture. The progress icon and layout_show are always hidden.
			TaskVo taskVo = lists.get(position);
			viewHolder.progress.setVisibility(View.GONE);
			viewHolder.layout_show.setVisibility(View.GONE);
			String taskName = "";
			if(!TextUtils.isEmpty(taskVo.getTaskName())){
				taskName = taskVo.getTaskName();
			}
			String taskType = "";
			// Type "0" adds " (绘本)" and type "1" adds " (歌曲)"; any other value adds nothing. For
			// example, a task named "Spring" of type "1" shows "Spring (歌曲)".
			if(!TextUtils.isEmpty(taskVo.getTaskType())){
				if(taskVo.getTaskType().equals("0")){
					taskType = " (绘本)";
				}else if(taskVo.getTaskType().equals("1")){
					taskType = " (歌曲)";
				}
			}
			viewHolder.name_song.setText(taskName + taskType);
			if(!TextUtils.isEmpty(taskVo.getTeacherName())){
				viewHolder.name_teacher.setText(taskVo.getTeacherName());
			}else{
				viewHolder.name_teacher.setText("");
			}
			if(!TextUtils.isEmpty(taskVo.getMemo())){
				viewHolder.content.setText(taskVo.getMemo());
			}else{
				viewHolder.content.setText("");
			}
			if(!TextUtils.isEmpty(taskVo.getTime())){
				viewHolder.time.setText(taskVo.getTime());
			}else{
				viewHolder.time.setText("");
			}
			// When there is no cover URL, the default avatar drawable is shown instead.
			if(!TextUtils.isEmpty(taskVo.getCoverUrl())){
				finalBitmap.display(viewHolder.img_head, taskVo.getCoverUrl());
			}else{
				viewHolder.img_head.setImageResource(R.drawable.default_avatar);
			}
		}
	}
	
	
	
	
	/**
	 * Caches a row's child views so that binding does not search the view tree again.
	 */
	static class ViewHolder {
		private TextView name_teacher;
		private TextView time;
		private TextView name_song;
		private TextView content;
		private ImageView img_head;
		private ImageView progress;
		private LinearLayout layout_show;
		/**
		 * 静态初始化
		 * 
		 * @param view
		 * @return
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name_teacher = (TextView) view.findViewById(R.id.name_teacher);
			viewHolder.time = (TextView) view.findViewById(R.id.time);
			viewHolder.name_song = (TextView) view.findViewById(R.id.name_song);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.img_head = (ImageView) view.findViewById(R.id.img_head);
			viewHolder.progress = (ImageView) view.findViewById(R.id.progress);
			viewHolder.layout_show = (LinearLayout) view.findViewById(R.id.layout_show);
			return viewHolder;
		}

	}
	
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		// The adapter's row count is the offset of the next page: 0 the first time, then 6, 12 and
		// so on while full pages keep arriving.
		getTaskList(adapter.getCount());
	}
}
