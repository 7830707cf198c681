/*
 * Shows the students of one class, taken from a serialized ClassVo extra, in a pull-to-refresh
 * list, and lets the teacher open or write remarks for each student. onCreate reads the class id
 * and name, sends the roster request through getClassStuInfo, and then baseInit creates the
 * adapter; the success callback replaces the adapter contents with the parsed rows. The isReving
 * flag is shared by the fetch and onRefresh, so a pull during a running request does not send a
 * second one. A row's remark icon stores its position in remarkedit_index before launching
 * RemarkEditActivity for a result, and onActivityResult uses that index to stamp today's date as
 * the row's last remark time.
 */
package com.renlario.im.ui.home.remark;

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
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.XListView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.home.remark.ClassStudentVo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.class_studentlist_layout)
public class ClassStudentListActivity extends BaseActivity implements XListView.IXListViewListener
{
	private XListView listView;

	MyAdapter listAdapter;
	/**
	 * Set to true when a request is sent and back to false in its success or failure callback.
	 * onRefresh checks it to skip overlapping fetches.
	 */
	private boolean isReving = false;

	/*
	 * 存储班级信息
	 */
	private ClassVo classVo;

	private String clsId;

	private String clsName;

	/*
	 * 编辑返回的Index
	 */
	private int remarkedit_index = 0;
	
	/**
	 * Image options shared by every row's avatar display call.
	 */
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

	/**
	 * Request code given to startActivityForResult for RemarkEditActivity; onActivityResult only
	 * reacts to results that carry it.
	 */
	public static final int REMARKEDITREQUEST_CODE = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		listView = (XListView) findViewById(R.id.classstudentlistView);
		// The caller must supply a ClassVo under the key "classVo", because the next lines
		// dereference it straight away.
		classVo = (ClassVo) this.getIntent().getSerializableExtra("classVo");

		clsId = classVo.getClsId();
		clsName = classVo.getClsName();

		listView.setXListViewListener(this);
		// Only pull-to-refresh is enabled: the roster request carries no page arguments, so
		// load-more has nothing to fetch.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setRefreshDateTime();

		getClassStuInfo();
		baseInit();
	}

	/**
	 * stuInfo:getClsStuList 获取班级学生列表信息
	 */
	private void getClassStuInfo()
	{
		// When offline, this clears the busy flag and ends any running pull animation so the list
		// is not left stuck refreshing.
		if (!checkNetWork())
		{
			isReving = false;
			listView.stopRefresh();

			return;
		}

		isReving = true;

		// Both the success and failure paths dismiss the loading dialog shown in onStart, stop the
		// refresh header and reset isReving.
		new PaintApi().getClsStuList(ClassStudentListActivity.this, getUserInfoVo().getUserId(), clsId, new PanLvApi.ClientAjaxCallback()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				getLoadingDialog().setMessage("正在获取班级学生信息...");
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				listView.stopRefresh();
				isReving = false;

				// Responses that ErrorCode flags as errors end here without touching the list.
				if (ErrorCode.isError(ClassStudentListActivity.this, t))
				{
					return;
				}

				String data = ErrorCode.getObjectData(t);

				// An empty payload or the literal "0" is treated as a server problem, and the rows
				// already shown stay as they are.
				if (TextUtils.isEmpty(data) || data.equals("0"))
				{
					Logger.v("xdyLog.Rev", "data为空");
					showToast("服务器繁忙,请稍候再试!");
					return;
				}

				// An empty JSON array means the class has no students; the toast is shown, but
				// earlier rows are not cleared.
				if (data.equals("[]"))
				{
					showToast("无学生信息");
					return;
				}

				try
				{
					List<ClassStudentVo> lists = JSON.parseArray(data, ClassStudentVo.class);
					// Clearing before adding makes each refresh replace the list instead of
					// appending a second copy of the same students.
					listAdapter.removeAll();
					listAdapter.addList(lists);
				}

				catch (Exception e)
				{
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				listView.stopRefresh();
				isReving = false;

				showToast(strMsg);
			}
		});

	}

	/**
	 * Caches a row's child views so each inflated row looks them up only once; getView fetches the
	 * holder back from the view's tag.
	 */
	static class ViewHolder
	{
		// 座位号，头像，学生姓名，性别
		public TextView seatNum;
		public ImageView picUrl;
		public TextView studentname;
		public TextView stusex;
		/*
		 * 和时间一行布局，并且点击布局跳转到remarklistActivity
		 */
		public TextView lasttime;
		public LinearLayout layout;
		public Button showremark;
		public ImageView remark;

		public static ViewHolder getInstance(View view)
		{
			ViewHolder holder = new ViewHolder();
			holder.seatNum = (TextView) view.findViewById(R.id.seatNum);
			holder.picUrl = (ImageView) view.findViewById(R.id.picUrl);
			holder.studentname = (TextView) view.findViewById(R.id.stu_name);
			holder.stusex = (TextView) view.findViewById(R.id.stu_sex);
			holder.lasttime = (TextView) view.findViewById(R.id.lasttime);
			holder.layout = (LinearLayout) view.findViewById(R.id.layout);
			holder.showremark = (Button) view.findViewById(R.id.showremark_button);
			holder.remark = (ImageView) view.findViewById(R.id.remark_button);

			return holder;
		}
	}

	/**
	 * Binds seat number, avatar, name and last remark time for each ClassStudentVo and wires three
	 * click targets per row.
	 */
	class MyAdapter extends ObjectBaseAdapter<ClassStudentVo>
	{

		public void addList(List<ClassStudentVo> lists)
		{
			if (lists == null)
			{
				return;
			}

			getLists().addAll(lists);
			this.notifyDataSetChanged();
		}

		/**
		 * Unlike addList, this does not call notifyDataSetChanged, so the caller has to trigger
		 * the redraw.
		 */
		public void addObject(ClassStudentVo object)
		{
			this.lists.add(object);
		}

		public ClassStudentVo getItem(int position)
		{
			return super.getItem(position);
		}

		@Override
		public List<ClassStudentVo> getLists()
		{
			return lists;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			final ClassStudentVo studentVo = getItem(position);

			ViewHolder holder;

			if (view != null)
			{
				holder = (ViewHolder) view.getTag();
			}
			else
			{
				view = LayoutInflater.from(getBaseContext()).inflate(R.layout.class_student_item, null);
				holder = ViewHolder.getInstance(view);

				view.setTag(holder);
			}

			String seatNum = studentVo.getSeatNum();

			// Empty values are written out as "" on purpose, since a recycled row would otherwise
			// keep the previous student's text.
			if (!TextUtils.isEmpty(seatNum))
			{
				holder.seatNum.setText(seatNum);
			}

			else
			{
				holder.seatNum.setText("");
			}

			String sex = studentVo.getSex();
			String picUrl = studentVo.getStudentPic();

			// Sex "1" picks the female placeholder, any other non-empty value the male one, and an
			// empty value the generic avatar.
			if (!TextUtils.isEmpty(sex))
			{
				if (sex.equals("1"))
				{
					XUtilsBitmapFactory.display(holder.picUrl, picUrl, R.drawable.default_user_female, options);
				}
				else
				{
					XUtilsBitmapFactory.display(holder.picUrl, picUrl, R.drawable.default_user_male, options);
				}
			}
			else
			{
				XUtilsBitmapFactory.display(holder.picUrl, picUrl, R.drawable.default_avatar, options);
			}

			String studentName = studentVo.getStudentName();

			if (!TextUtils.isEmpty(studentName))
			{
				holder.studentname.setText(studentName);
			}

			else
			{
				holder.studentname.setText("");
			}

			String lastComTime = studentVo.getLastComTime();

			if (!TextUtils.isEmpty(lastComTime))
			{
				holder.lasttime.setText("最后点评时间 " + lastComTime);
			}

			else
			{
				holder.lasttime.setText("");
			}

			// The row layout and the show-remark button both open RemarkListActivity with the same
			// "sid" and "stuName" extras, which that screen reads in InitData.
			holder.layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(ClassStudentListActivity.this, RemarkListActivity.class);
					intent.putExtra("sid", studentVo.getStudentId());
					intent.putExtra("stuName", studentVo.getStudentName());
					startActivity(intent);
				}
			});

			holder.showremark.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(ClassStudentListActivity.this, RemarkListActivity.class);
					intent.putExtra("sid", studentVo.getStudentId());
					intent.putExtra("stuName", studentVo.getStudentName());
					startActivity(intent);
				}
			});

			holder.remark.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(ClassStudentListActivity.this, RemarkEditActivity.class);
					// The position is stored before launching so onActivityResult knows which row
					// to update; a later click overwrites it, so only the last edit started is
					// tracked.
					remarkedit_index = position;
					intent.putExtra("stuInfo", studentVo);
					intent.putExtra("clsName", clsName);
					startActivityForResult(intent, REMARKEDITREQUEST_CODE);
				}
			});

			return view;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply with the edit request code updates a row.
		if (RESULT_OK == resultCode)
		{
			if (requestCode == REMARKEDITREQUEST_CODE)
			{
				// Skips the update if the list has shrunk since the edit started, for example
				// after a refresh; updating index 3 needs at least 4 rows.
				if (listAdapter.getCount() > remarkedit_index)
				{
					Date date = new Date();
					Calendar cal = Calendar.getInstance();
					date = cal.getTime();

					// Keeps only the local year-month-day, with no time of day.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String timeStr = sdf.format(date);

					// 设置为现在时间
					listAdapter.getItem(remarkedit_index).setLastComTime(timeStr);
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void initTitle()
	{
		// Falls back to a generic title when the class has no name.
		if (TextUtils.isEmpty(clsName))
		{
			setTitleContent("学生列表");
		}
		else
		{
			setTitleContent(clsName);
		}

		setBtnBack();
	}

	@Override
	protected void baseInit()
	{
		super.baseInit();

		// The adapter is created here, after onCreate has already sent the request; the success
		// callback relies on it existing by then.
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			// Back reports RESULT_OK to the starting screen, then the default key handling still
			// runs.
			this.setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh()
	{
		// A pull while a request is in flight only logs, so refreshes never overlap a running
		// fetch.
		if (!isReving)
		{
			listView.setRefreshDateTime();
			getClassStuInfo();
		}
		else
		{
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	/**
	 * Load-more is turned off in onCreate, so this listener callback has nothing to do.
	 */
	@Override
	public void onLoadMore()
	{

	}

}
