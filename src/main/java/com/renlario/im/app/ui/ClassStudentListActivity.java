/*
 * Shows the students of one class, given as a ClassVo in the "classVo" extra, in a pull-to-refresh
 * list, and lets the user open each student's remarks or write a new one. onCreate reads the user
 * id and class identifiers, starts an asynchronous fetch through BusinessApi, and baseInit creates
 * the adapter that the fetch callbacks fill. Opening the remark editor records the row position in
 * remarkedit_index; a successful return stamps today's date on that student as the last remark
 * time. The isReving flag keeps pull-to-refresh from starting a second request while one is
 * running.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ClassStudentListActivity extends BaseActivity implements XListView.IXListViewListener {

	private MyApplication application;

	private UserInfoVo userInfoVo;
	private String uid;

	private String clsId;
	private String clsName;
	private ClassVo classVo;
	private String gradeId;
	private XListView listView;
	MyAdapter listAdapter;
	private FinalBitmap finalBitmap;

	/**
	 * True while a student-list request is in flight; onRefresh starts no new request while it is
	 * set, and every early return and callback of getClassStuInfo except onStart clears it.
	 */
	private boolean isReving = false;
	/**
	 * Row position of the student whose remark editor was opened last, read back in
	 * onActivityResult to update that row.
	 */
	private int remarkedit_index = 0;

	public static final int REMARKEDITREQUEST_CODE = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.class_studentlist_layout);

		listView = (XListView) findViewById(R.id.classstudentlistView);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();

		// The activity needs a ClassVo under "classVo"; its id, name and grade feed the request
		// and the title.
		classVo = (ClassVo) this.getIntent().getSerializableExtra("classVo");
		clsId = classVo.getClsId();
		clsName = classVo.getClsName();
		gradeId = classVo.getGrade();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);

		Logger.v("xdyLog.Show", "当前uid:" + uid + "  gradeId:" + gradeId + "  clsId:" + clsId);

		listView.setXListViewListener(this);
		// Only pull-down refresh is enabled, so onLoadMore is never asked for more rows.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setRefreshDateTime();

		// The request's callbacks use listAdapter, which baseInit creates on the next line.
		getClassStuInfo();
		baseInit();
	}

	// 根据班级ID获取班级学生信息
	private void getClassStuInfo() {
		// Each failed guard also ends the refresh animation and clears isReving, so a later pull
		// can retry.
		if (!checkNetWork()) {
			isReving = false;
			getWaitDialog().dismiss();
			listView.stopRefresh();
			return;
		}
		if (!NetworkUtils.isConnected(ClassStudentListActivity.this)) {
			showToast(getResources().getString(R.string.toast_network));
			isReving = false;
			getWaitDialog().dismiss();
			listView.stopRefresh();
			return;
		}
		BusinessApi busA = new BusinessApi();
		isReving = true;
		busA.childrenListAction(uid, gradeId, clsId, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("正在获取班级学生信息......");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				getWaitDialog().dismiss();
				listView.stopRefresh();
				isReving = false;
				// ErrorCode.getData takes the payload out of the raw response; an empty payload is
				// reported as a busy server.
				String data = ErrorCode.getData(getBaseContext(), response);
				if (TextUtils.isEmpty(data)) {
					Logger.v("xdyLog.Rev", "data为空");
					showToast("服务器繁忙,请稍候再试!");
					return;
				} else {
					String revString = null;
					try {
						// The payload is URL-encoded; if decoding throws, revString stays null and
						// the empty check below reports an error.
						revString = URLDecoder.decode(data, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					Logger.v("xdyLog.Rev", "获取学生信息" + revString);
					// A reply of "0" means failure and "[]" an empty class; any other text is
					// parsed as a JSON array of StudentVo.
					if (TextUtils.isEmpty(revString) || revString.equals("0")) {
						showToast("获取学生信息出错,请稍候再试");
					} else if (revString.equals("[]")) {
						showToast("无学生信息");
					} else {
						List<StudentVo> studentVosList = JSON.parseArray(revString, StudentVo.class);
						// Clearing first makes a refresh replace the rows instead of appending
						// duplicates.
						listAdapter.removeAll();
						listAdapter.addList(studentVosList);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
				listView.stopRefresh();
				isReving = false;
				showToast("服务器繁忙,请稍候再试!");
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REMARKEDITREQUEST_CODE:
				// The position is checked against the current count because a refresh may have
				// shrunk the list while the editor was open.
				if (listAdapter.getCount() > remarkedit_index) {
					Date TodayDate = new Date();
					Calendar calendar = Calendar.getInstance();
					TodayDate = calendar.getTime(); // 获得今天时间

					// Stored as yyyyMMdd, the same form getView parses and then shows as
					// yyyy-MM-dd.
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd"); // 年月日
					String lastTime = format.format(TodayDate);
					listAdapter.getItem(remarkedit_index).setLastTime(lastTime);
					listAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void initTitle() {
		// Falls back to a generic title when the class has no name.
		if (TextUtils.isEmpty(clsName)) {
			setTitleContent("学生列表");
		} else {
			setTitleContent(clsName);
		}
		setBtnBack();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
	}

	/***
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Returns RESULT_OK to the caller whenever the user leaves with the back key.
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
		// Pulls that arrive while a request is running are only logged, so overlapping responses
		// cannot both rewrite the list.
		if (!isReving) {
			listView.setRefreshDateTime();
			getClassStuInfo();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Adapter over StudentVo rows; addList ignores null and refreshes the view, while addObject
	 * adds without notifying.
	 */
	class MyAdapter extends ObjectBaseAdapter<StudentVo> {

		@Override
		public void addList(List<StudentVo> lists) {
			if (null != lists) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(StudentVo t) {
			this.lists.add(t);
		}

		@Override
		public StudentVo getItem(int position) {
			return super.getItem(position);
		}

		public List<StudentVo> getLists() {
			return this.lists;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are recycled: a new view is inflated and tagged with its ViewHolder only
			// when convertView is null.
			final StudentVo studentVo = getItem(position);
			ViewHolder viewHolder = null;
			if (null != convertView) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.class_student_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			Logger.v("xdyLog.Show", "------------position:" + position + "------------");

			String seatNum = studentVo.getSeatNum();
			Logger.v("xdyLog.Show", "学生座位号:" + seatNum);
			// Every field is reset to an empty value when missing, because a recycled view still
			// shows the previous student's data.
			if (!TextUtils.isEmpty(seatNum)) {
				viewHolder.seatNum.setText(seatNum);
			} else {
				viewHolder.seatNum.setText("");
			}

			String picUrl = studentVo.getPicUrl();
			if (TextUtils.isEmpty(picUrl)) {
				Logger.v("xdyLog.Show", "学生头像为空,加载默认");
				// Rows without a photo URL show the default avatar; otherwise FinalBitmap loads
				// the image into the view.
				viewHolder.picUrl.setImageResource(R.drawable.default_avatar);
			} else {
				Logger.v("xdyLog.Show", "学生头像:" + picUrl);
				finalBitmap.display(viewHolder.picUrl, picUrl);
			}

			String stuName = studentVo.getStuName();
			Logger.v("xdyLog.Show", "学生姓名:" + stuName);
			if (!TextUtils.isEmpty(stuName)) {
				viewHolder.studentname.setText(stuName);
			} else {
				viewHolder.studentname.setText("");
			}

			String stuSex = studentVo.getSex();
			Logger.v("xdyLog.Show", "学生性别:" + stuSex);
			if (!TextUtils.isEmpty(stuSex)) {
				// "1" shows the female label; any other non-empty value shows the male label.
				if (stuSex.equals("1")) {
					viewHolder.stusex.setText("(女)");
				} else {
					viewHolder.stusex.setText("(男)");
				}
			} else {
				viewHolder.stusex.setText("");
			}

			String lasttime = studentVo.getLastTime();
			Logger.v("xdyLog.Show", "最后点评时间:" + lasttime);
			// A value that fails to parse as yyyyMMdd leaves curDate null, so the row shows no
			// date.
			if (!TextUtils.isEmpty(lasttime)) {
				Date curDate = null;
				try {
					curDate = new SimpleDateFormat("yyyyMMdd").parse(lasttime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// 日期解析失败时不显示
				String curDateString = curDate == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(curDate);
				if (!TextUtils.isEmpty(curDateString)) {
					viewHolder.lasttime.setText("最后点评时间 " + curDateString);
				} else {
					viewHolder.lasttime.setText("");
				}
			} else {
				viewHolder.lasttime.setText("");
			}

			// Tapping the row and the show-remarks button both open RemarkListActivity with this
			// student.
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassStudentListActivity.this, RemarkListActivity.class);
					intent.putExtra("stuInfo", studentVo);
					startActivity(intent);
				}
			});

			viewHolder.showremark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassStudentListActivity.this, RemarkListActivity.class);
					intent.putExtra("stuInfo", studentVo);
					startActivity(intent);
				}
			});

			viewHolder.remark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassStudentListActivity.this, RemarkEditActivity.class);
					// Recorded before starting the editor so onActivityResult knows which row to
					// stamp.
					remarkedit_index = position;
					intent.putExtra("stuInfo", studentVo);
					startActivityForResult(intent, REMARKEDITREQUEST_CODE);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the row's child views so getView looks them up once per inflated view.
	 */
	static class ViewHolder {
		public TextView seatNum;
		public ImageView picUrl;
		public TextView studentname;
		public TextView stusex;
		public TextView lasttime;
		public LinearLayout layout;
		public Button showremark;
		public ImageView remark;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.seatNum = (TextView) view.findViewById(R.id.seatNum);
			viewHolder.picUrl = (ImageView) view.findViewById(R.id.picUrl);
			viewHolder.studentname = (TextView) view.findViewById(R.id.stu_name);
			viewHolder.stusex = (TextView) view.findViewById(R.id.stu_sex);
			viewHolder.lasttime = (TextView) view.findViewById(R.id.lasttime);
			viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
			viewHolder.showremark = (Button) view.findViewById(R.id.showremark_button);
			viewHolder.remark = (ImageView) view.findViewById(R.id.remark_button);
			return viewHolder;
		}
	}
}
