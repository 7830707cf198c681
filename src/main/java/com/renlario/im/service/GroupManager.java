/*
 * Keeps the current user's chat groups and drives join and leave requests for them. allGroupVos
 * maps each group name to its GroupVo for every known group, and loginGroupVos is a queue of
 * groups waiting to be joined, which Login() drains by broadcasting one join per entry.
 * updateGroupList downloads the group list, reconciles it with allGroupVos by dropping vanished
 * groups and queueing new ones, rewrites the user's GroupVo rows, and loads each group's members
 * through LoginAjaxCallBack. Loginout sends leave requests and re-queues every known group, so the
 * next Login() rejoins them.
 */
package com.renlario.im.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.group.groupuseritem;
import com.renlario.im.MyApplication;
import com.renlario.im.command.ChatUtil;
import com.renlario.im.command.GroupComparator;
import com.renlario.im.service.type.XmppTypeManager;
import com.renlario.im.vo.GroupVo;
import com.renlario.im.vo.MessageInfo;
import com.renlario.im.vo.SessionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class GroupManager {

	private static final String TAG = "GroupManager";

	/**
	 * volatile plus the double-checked lock in getInstance yields one instance, and the Context
	 * from the first call is kept for all later broadcasts and database handles.
	 */
	private static volatile GroupManager instance;

	/**
	 * Allows only one group-list request in flight; both callbacks reset it.
	 */
	private boolean isRun = false;

	private MyApplication app;

	private FinalDb finalDb;
	// 群组
	private HashMap<String, GroupVo> allGroupVos;

	private List<GroupVo> loginGroupVos;

	private FinalHttp finalHttp;

	/**
	 * Starting from 0, a failing list download is retried twice, three attempts in all, before the
	 * count goes back to 0.
	 */
	private int retryCount;

	private Context ctx;

	private GroupComparator groupComparator;

	private GroupManager(Context ctx) {
		this.app = (MyApplication) ctx.getApplicationContext();
		allGroupVos = new HashMap<String, GroupVo>();
		loginGroupVos = new ArrayList<GroupVo>();
		retryCount = 0;
		this.ctx = ctx;
		groupComparator = new GroupComparator();
		finalHttp = new FinalHttp();
		finalDb = FinalFactory.createFinalDb(
				ctx, app.getUserInfoVo());
	}

	public static GroupManager getInstance(Context ctx) {
		if (instance == null) {
			synchronized (GroupManager.class) {
				if (instance == null) {
					instance = new GroupManager(ctx);
				}
			}
		}
		return instance;
	}

	public void Login() {
		Logger.v(TAG, "登录群组：" + loginGroupVos.size());
		synchronized (loginGroupVos) {
			int len = loginGroupVos.size();
			// Walks from the end so that removing by index does not shift entries still to be
			// visited; the queue ends up empty and each removed group gets one join broadcast.
			for (int i = (len - 1); i >= 0; i--) {
				GroupVo groupVo = loginGroupVos.remove(i);
				LoginGroup(groupVo.getGroupname());
			}
		}
	}

	public void Loginout() {
		Logger.v(TAG, "退出群组：" + allGroupVos.size());
		synchronized (allGroupVos) {
			Collection<GroupVo> groupVos = allGroupVos.values();
			for (GroupVo groupVo : groupVos) {
				LoginoutGroup(groupVo.getGroupname());
			}
			// Every known group is re-queued after its leave request, so reconnecting through
			// Login() rejoins all of them.
			loginGroupVos.addAll(allGroupVos.values());
		}
	}

	public void LoginGroup(String RoomName) {
		Logger.d(TAG, "LoginGroup(" + RoomName + ")");
		// Only a broadcast is sent here; ChatService listens for a separate login-status broadcast
		// that carries the outcome.
		Intent intent = new Intent("com.sns.push.yixun.ACTION_ADD_GROUPCAHT");
		intent.putExtra("group_name", RoomName);
		ctx.sendBroadcast(intent);
	}

	public void LoginoutGroup(String RoomName) {
		Logger.d(TAG, "LoginoutGroup(" + RoomName + ")");
		Intent intent = new Intent("com.sns.push.yixun.ACTION_REMOVE_GROUPCAHT");
		intent.putExtra("group_name", RoomName);
		ctx.sendBroadcast(intent);
	}

	private boolean isConnect() {
		XmppTypeManager typeManager = new XmppTypeManager(ctx);
		return ChatUtil.getType(typeManager.getXmppType());
	}

	/**
	 * 更新群列表
	 */
	public void updateGroupList() {
		if (!isRun) {
			isRun = true;
			Logger.i(TAG, "http://www.edu-server.example:6091/chatting/group/getmygrouplist.php?username="
					+ app.getUserInfoVo().getUid());
			finalHttp.get("http://www.edu-server.example:6091/chatting/group/getmygrouplist.php?username="
					+ app.getUserInfoVo().getUid(),
					new PanLvApi.ClientAjaxCallback() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							FinalDb db = FinalFactory.createFinalDb(
									ctx,app.getUserInfoVo());
							try {

								if (!TextUtils.isEmpty(t)) {
									Logger.v(TAG, t);
									String ChatUserList = t;
									HashMap<String, GroupVo> localGroupVos = new HashMap<String, GroupVo>();
									// Records are split on '$' and fields on '|' as groupid,
									// groupname, groupdes, role. A short record throws inside the
									// inner try and is skipped, and each good record starts its
									// own member-list request.
									for (int i = 0; i < ChatUserList
											.split("\\$").length; i++) {
										GroupVo gvo = new GroupVo();
										try {
											String c1 = ChatUserList
													.split("\\$")[i];
											if (!TextUtils.isEmpty(c1)) {
												String[] c1Arr = c1.split("\\|");
												gvo.setGroupid(c1Arr[0]);
												gvo.setGroupname(c1Arr[1]);
												gvo.setGroupdes(c1Arr[2]);
												gvo.setRole(c1Arr[3]);
												gvo.setUid(app.getUserInfoVo()
														.getUid());
												localGroupVos.put(
														gvo.getGroupname(), gvo);
												finalHttp
														.get("http://www.edu-server.example:6091/chatting/group/getgroupuser.php?username="
																+ gvo.getGroupname(),
																new LoginAjaxCallBack(
																		gvo.getGroupid(),
																		db));
											}

										} catch (Exception e) {

										}

									}
									// Reconciliation runs before the rows are rewritten, so
									// allGroupVos holds exactly the downloaded groups when it is
									// saved below.
									isUpdate(localGroupVos);
									// All of this user's GroupVo rows are deleted and replaced
									// from allGroupVos, so the table mirrors the server list.
									db.deleteByWhere(
											GroupVo.class,
											" uid='" + app.getUserInfoVo().getUid()
													+ "'");
									List<GroupVo> groupVos = new ArrayList<GroupVo>();
									groupVos.addAll(allGroupVos.values());
									for (GroupVo groupVo : groupVos) {
										db.save(groupVo);
									}
									Logger.i(TAG, JSON.toJSONString(groupVos));
									notifyGroup(true);
								} else {
									// An empty response deletes the user's rows and broadcasts a
									// refresh, but leaves the in-memory map unchanged.
									db.deleteByWhere(
											GroupVo.class,
											" uid='" + app.getUserInfoVo().getUid()
													+ "'");
									notifyGroup(true);
								}
							} catch (Exception ee) {

							}
							// Any parse or save exception is swallowed; isRun is still reset so
							// later updates can run.
							isRun = false;
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							isRun = false;
							if (retryCount < 2) {
								retryCount++;
								updateGroupList();
							} else {
								retryCount = 0;
							}
						}

					});
		}
	}

	/**
	 * 数据判断
	 */
	private boolean isUpdate(HashMap<String, GroupVo> localGroupVos) {
		// Groups found in both maps move to updateGroupVo. Known groups missing from the download
		// are removed through removeGroup, which also deletes their messages, sessions and rows,
		// and then the downloaded map becomes the new contents. For example, with known {A,B} and
		// downloaded {B,C}: B matches, A is removed, the map becomes {B,C}, and C is queued and
		// joined when connected. The method returns true when anything was removed or added.
		boolean isSame = false;
		HashMap<String, GroupVo> updateGroupVo = new HashMap<String, GroupVo>();
		for (Map.Entry<String, GroupVo> entry : localGroupVos.entrySet()) {
			if (allGroupVos.containsKey(entry.getKey())) {
				allGroupVos.remove(entry.getKey());
				updateGroupVo.put(entry.getKey(), entry.getValue());
			}
		}
		boolean result = false;
		int size = allGroupVos.size();
		if (size > 0) {
			for (String key : new ArrayList<String>(allGroupVos.keySet())) {
				removeGroup(key, false);
			}
			allGroupVos.clear();
			result = true;
		}
		if (updateGroupVo.size() == localGroupVos.size()) {
			isSame = true;
		}
		allGroupVos.putAll(localGroupVos);
		if (!isSame) {
			for (Map.Entry<String, GroupVo> entry : updateGroupVo.entrySet()) {
				// localGroupVos is trimmed only after putAll has copied it, so allGroupVos keeps
				// every downloaded group while the trimmed map holds just the new ones to queue.
				localGroupVos.remove(entry.getKey());
			}
			synchronized (loginGroupVos) {
				loginGroupVos.addAll(localGroupVos.values());
			}
			if (isConnect()) {
				Login();
			}
			return true;
		}
		return result;
	}

	private void notifyGroup(boolean isUpdate) {
		Logger.i(TAG, "notifyGroup()" + isUpdate);
		Intent intent = new Intent("intent.action.ACTION_REFRESH_GROUP");
		intent.putExtra("extra_group_update", isUpdate);
		ctx.sendBroadcast(intent);
	}

	/**
	 * 删除某一个群
	 * 
	 * @param groupname
	 */
	public void removeGroup(String groupname, boolean isSend) {
		// Single quotes are doubled because the name is spliced into SQL conditions; for example,
		// it's becomes it''s. Messages, sessions and the group row are deleted before the group is
		// dropped from memory and a leave broadcast is sent. When isSend is true, a refresh is
		// broadcast even for an unknown name.
		synchronized (allGroupVos) {
			FinalDb db = FinalFactory.createFinalDb(
					ctx, app.getUserInfoVo());
			if (allGroupVos.containsKey(groupname)) {
				// 转义单引号，避免拼接的条件被改写
				String safeName = groupname == null ? null : groupname.replace("'", "''");
				// 删除聊天信息
				db.deleteByWhere(MessageInfo.class,
						String.format("toId='%s'", safeName));
				db.deleteByWhere(SessionList.class,
						String.format("fuid='%s@conference'", safeName));
				// 群组数据库删除
				db.deleteByWhere(GroupVo.class,
						String.format("groupname='%s'", safeName));
				GroupVo groupVo = allGroupVos.remove(groupname);
				// List.remove(Object) matches with equals, so the queued entry for this group is
				// dropped if present.
				loginGroupVos.remove(groupVo);
				LoginoutGroup(groupname);
			}
			if (isSend) {
				Intent intent = new Intent("intent.action.ACTION_REFRESH_GROUP");
				intent.putExtra("extra_group_update", true);
				ctx.sendBroadcast(intent);
			}
		}
	}

	/**
	 * 提高聊天群优先级
	 * 
	 * @param groupname
	 */
	public boolean improveGroup(String groupname) {
		// Only a group still waiting in the queue gets priority 3, after which the queue is
		// re-sorted with GroupComparator; in every other case the method returns false.
		synchronized (allGroupVos) {
			if (allGroupVos.containsKey(groupname)) {
				GroupVo groupVo = allGroupVos.get(groupname);
				if (loginGroupVos.contains(groupVo)) {
					groupVo.setPriority(3);
					Collections.sort(loginGroupVos, groupComparator);
					return true;
				}
			}
			return false;
		}
	}

	public void reminderGroup(String groupname) {
		synchronized (allGroupVos) {
			if (allGroupVos.containsKey(groupname)) {
				LoginGroup(groupname);
			}
		}
	}

	/**
	 * Used on a failed login status: the group is queued again and Login() drains the whole queue
	 * at once. Login() takes the loginGroupVos lock while this method holds the allGroupVos lock.
	 */
	public void addLoginGroup(String groupName) {
		synchronized (allGroupVos) {
			if (allGroupVos.containsKey(groupName)) {
				GroupVo groupVo = allGroupVos.get(groupName);
				loginGroupVos.add(groupVo);
				Login();
			}
		}
	}

	/**
	 * Stores one group's member list. RoomName receives the group id from updateGroupList and is
	 * used both in the delete condition and on each saved row, so existing members of that group
	 * are replaced.
	 */
	class LoginAjaxCallBack extends PanLvApi.ClientAjaxCallback {

		String RoomName;

		FinalDb db;

		public LoginAjaxCallBack(String roomName, FinalDb db) {
			this.RoomName = roomName;
			this.db = db;
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Logger.v(TAG, t + ":" + t.getBytes().length);
			try {
				if (!t.isEmpty() && !t.trim().isEmpty()) {
					db.deleteByWhere(groupuseritem.class, "groupid='"
							+ (RoomName == null ? null : RoomName.replace("'", "''")) + "'");
					String ChatUserList;
					// The first three bytes of the body, counted in the default charset, are
					// dropped before parsing; a body shorter than that is decoded whole.
					int len = t.getBytes().length;
					// 去掉开头的 3 个字节
					if (len >= 3) {
						ChatUserList = new String(t.getBytes(), 3, len - 3);
					} else {
						ChatUserList = new String(t.getBytes(), "utf-8");
					}
					// Member records are split on '$', with fields userjid|username|userface|role
					// and role parsed as an int; a malformed record is skipped.
					for (int i = 0; i < ChatUserList.split("\\$").length; i++) {
						try {
							String c1 = ChatUserList.split("\\$")[i];
							if (!c1.isEmpty()) {
								groupuseritem ritem = new groupuseritem();
								ritem.setUserjid(c1.split("\\|")[0]);
								ritem.setUsername(c1.split("\\|")[1]);
								ritem.setUserface(c1.split("\\|")[2]);
								ritem.setRole(Integer.parseInt(c1.split("\\|")[3]));
								ritem.setGroupid(RoomName);
								db.saveBindId(ritem);
							}
						} catch (Exception e) {

						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

	public void clear() {
		// Leave requests go out first; emptying both collections afterwards discards the re-queue
		// that Loginout has just done.
		Loginout();
		allGroupVos.clear();
		synchronized (loginGroupVos) {
			loginGroupVos.clear();
		}
	}
}
