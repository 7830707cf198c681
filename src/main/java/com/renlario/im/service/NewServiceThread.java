/*
 * Polls the server in the background for new friend-circle posts. After a three-second start delay
 * it checks every five minutes and broadcasts an intent when new posts exist. Each round rereads
 * the uid and the last-seen markers from shared preferences, keyed per user, so values saved
 * elsewhere between rounds are picked up. The loop runs until runState is set false. The
 * class-show query follows the same pattern, URL-decoding its reply before broadcasting a refresh
 * intent.
 */
package com.renlario.im.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renlario.im.SharedStorage;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class NewServiceThread implements Runnable {

	/**
	 * 5 × 60 × 1000 = 300,000 ms between polling rounds.
	 */
	public static final long TIME = 5 * 60 * 1000;// 5分钟
	private static final String FRIENDGETMAXSHOWID_KEY = "friend_getmaxshowid";
	private static final String CLASS_SHOW_TIME_KEY = "class_show_gettime";
	/**
	 * Checked only at the top of each round, so clearing it ends the thread after the current
	 * sleep, which can be up to five minutes later.
	 */
	public boolean runState = true;

	private Context context;
	private UserInfoVo userInfoVo;
	private String uid;
	private String type;
	private String maxshowid;
	private String classShowTime;
	private List<ClassVo> classVoList = new ArrayList<ClassVo>();
	private List<StudentVo> studentsList = new ArrayList<StudentVo>();
	private SharedPreferences sharedPreferences;

	public NewServiceThread(Context context, UserInfoVo userInfoVo, String type) {
		this.userInfoVo = userInfoVo;
		this.context = context;
		this.type = type;
	}

	public void run() {
		// Loaded here rather than in the constructor, so the lookup happens in whichever thread
		// runs this Runnable.
		sharedPreferences = SharedStorage.getConfigSharedPreferences(context);
		try {
			Thread.sleep(3 * 1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		while (runState) {
			// 获取uid
			uid = userInfoVo.getUid();
			// 获取maxshowid(本地存储的)
			maxshowid = sharedPreferences.getString(FRIENDGETMAXSHOWID_KEY + uid, null);
			// 获取班级秀时间(本地存储的)
			classShowTime = sharedPreferences.getString(CLASS_SHOW_TIME_KEY + uid, null);
			classVoList = new ArrayList<ClassVo>();
			classVoList = userInfoVo.getClassList();
			studentsList = userInfoVo.getStudentList();
			if (type.equals("1")) {
				if (classVoList != null) {
					for (int j = 0; j < classVoList.size(); j++) {
					}
				}
			} else if (type.equals("2")) {
				if (studentsList != null) {
					for (int j = 0; j < studentsList.size(); j++) {
					}
				}
			}

			GetFriendCircleRecord();
			try {
				Thread.sleep(TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 获取圈子信息
	 */
	private void GetFriendCircleRecord() {
		PaintApi ptApi = new PaintApi();
		Logger.v("xdyLog.NewMessage", "后台查询,圈子信息uid:" + uid + " maxshowid:" + maxshowid);
		ptApi.GetDynamicisExsistNewAction(uid, maxshowid, "2", new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Logger.v("xdyLog.NewMessage", "后台查询,获取圈子信息t:" + t);
				String data = ErrorCode.getData(null, t);
				// 如果查询到数据
				if (!TextUtils.isEmpty(data) && !data.equals("0") && !data.equals("[]")) {
					Logger.v("xdyLog.NewMessage", "后台查询,有新圈子信息");
					Intent intent = new Intent("intent.action.ACTION_NEWMESSAGE_FRIEND");
					// Receivers learn only that something new exists through the tip flag; no post
					// data is sent with the broadcast.
					intent.putExtra("tip", true);
					context.sendBroadcast(intent);
				} else {
					Logger.v("xdyLog.Rev", "后台查询,圈子data为空");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Logger.v("xdyLog.Rev", "后台查询,获取圈子信息失败");
			}
		});
	}

	/*
	 * 获取班级秀信息
	 */
	@SuppressLint("SimpleDateFormat")
	private void getGrowthShow(String clsId) {
		BusinessApi busA = new BusinessApi();
		Logger.v("xdyLog.NewMessage", "后台查询,班级秀信息uid:" + uid + " clsId:" + clsId + " classShowTime:" + classShowTime);
		busA.growShowListAction(uid, null, clsId, null, null, null, "2", classShowTime, null, "0", "1", null, null,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String data = ErrorCode.getData(null, t);
						if (TextUtils.isEmpty(data)) { // data为空
							Logger.v("xdyLog.Rev", "后台查询,班级秀data为空");
						} else {
							// 解码
							String revString = null;
							try {
								// If decoding fails, revString stays null and the empty check
								// below skips the broadcast.
								revString = URLDecoder.decode(data, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Logger.v("xdyLog.Rev", "后台查询,班级秀信息:" + revString);
							if (!TextUtils.isEmpty(revString) && !revString.equals("[]")) {
								// A decoded reply of "0" is logged as a server error, apart from
								// the empty-list case that is skipped above.
								if (revString.equals("0")) {
									Logger.v("xdyLog.Rev", "后台查询,获取班级秀信息错误");
								} else {
									Logger.v("xdyLog.NewMessage", "后台查询,有班级秀信息");
									Intent intent = new Intent("intent.action.ACTION_REFRESH_CLASS_SHOW");
									intent.putExtra("data", true);
									context.sendBroadcast(intent);
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Logger.v("xdyLog.Rev", "后台查询,获取班级秀信息失败");
					}
				});
	}

}
