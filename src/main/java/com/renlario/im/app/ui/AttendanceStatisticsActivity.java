/*
 * Fetches attendance totals for a 30-day range and fills six counters for teachers and students.
 * onCreate reads the uid from the application's user info, takes the NSDateGet instance and starts
 * the request. getStatisticsAction checks connectivity, sets the interval on d, and posts uid with
 * start and end dates through NewBusinessApi. The callback URL-decodes the data, parses it as a
 * JSON array of AttendanceVo, and uses the first element, computing each absent count as expected
 * minus present.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.NSDateGet;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.AttendanceVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class AttendanceStatisticsActivity extends BaseActivity {

	/**
	 * Shared date helper; the interval is set on it before getStartDate and getEndDate are read
	 * for the request.
	 */
	private NSDateGet d;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private String uid;
	@ViewInject(id = R.id.teacher_count)
	private TextView viewTeacherCount;
	@ViewInject(id = R.id.atten_count)
	private TextView viewAttenCount;
	@ViewInject(id = R.id.no_atten_count)
	private TextView viewNoAttenCount;
	@ViewInject(id = R.id.student_count)
	private TextView viewStudentCount;
	@ViewInject(id = R.id.atten_stu_count)
	private TextView viewAttenStuCount;
	@ViewInject(id = R.id.no_attent_stu_count)
	private TextView viewNoAttentStucount;

	private String TAG = "AttendanceStatisticsActivity";

	@Override
	protected void initTitle() {
		setTitleContent("考勤统计");
		setBtnBack();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_statistics);

		application = (MyApplication) this.getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		d = NSDateGet.getInstance();
		getStatisticsAction();
		baseInit();
	}

	public void getStatisticsAction() {
		// When offline only a toast is shown and no request is made.
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else {
			NewBusinessApi busA = new NewBusinessApi();
			d.getDateInterval(30);//获取30天前的时间戳
			Logger.v(TAG, "uid =" + uid);
			Logger.v(TAG, "starTime=" + d.getStartDate());
			Logger.v(TAG, "endTime=" + d.getEndDate());
			busA.getAttStatisticsAction(uid, d.getStartDate(), d.getEndDate(),
					new PanLvApi.ClientAjaxCallback() {

						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("正在获取数据......");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							String data = ErrorCode.getData(getBaseContext(),
									t);
							String desc = ErrorCode.getDesc(t);
							Logger.v(TAG, t);
							getWaitDialog().cancel();
							// When data is null the counters keep their layout values and only a
							// log line is written.
							if (data != null) {
								try {
									data = URLDecoder.decode(data, "utf-8");
									Logger.v(TAG, data);
									// "0", an empty string and "[]" all mean no data, and the
									// counters are left unchanged.
									if (data.equals("0")
											|| TextUtils.isEmpty(data)
											|| data.equals("[]")) {
									} else {// 数据不能为空
										List<AttendanceVo> attenVos = JSON
												.parseArray(data,
														AttendanceVo.class);
										// Only the first element of the array is shown; any
										// further elements are ignored.
										if (attenVos.size() > 0) {
											AttendanceVo attenVo = attenVos
													.get(0);
											//应到老师
											viewTeacherCount.setText(attenVo.getTeacherCount());
											viewAttenCount.setText(attenVo.getTeacount());//实到教师  
											// Both counts must be integer strings for parseInt;
											// for example teacherCount "40" and teacount "37" show
											// 3 absent.
											int absentTeachers = Integer.parseInt(attenVo.getTeacherCount())-Integer.parseInt(attenVo.getTeacount());//未到教师
											viewNoAttenCount.setText(String.valueOf(absentTeachers));
											//应到学生
											viewStudentCount.setText(attenVo.getStudentCount());
											viewAttenStuCount.setText(attenVo.getStucount());//实到学生
											// Same rule for students: studentCount "500" and
											// stucount "488" show 12 absent.
											int absentStudents = Integer.parseInt(attenVo.getStudentCount())-Integer.parseInt(attenVo.getStucount());//未到学生
											viewNoAttentStucount.setText(String.valueOf(absentStudents));
										}
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							} else {
								Logger.v(TAG, "data为空");
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
							Logger.v("发布 通知请求失败", strMsg);
						}

					});
		}
	}

}
