/*
 * A plain holder of public fields for a contact or group entry, where the three int flags start at
 * 0 and isOnline starts false.
 */
package com.renlario.im.app.ui.group;

/**
 * 联系人
 */
public class ContactPersion {
	public String mid;
	public String gid;
	public String groupName;
	public String state;
	public String nickname;
	public String usericon;
	public String avatar;		//新的头像标识符
	public String sig;
	public String last_msg;
	public String group_count;
	public String update_time;
	public int newUser = 0; // 是否有 新申请
	public int systemMsg = 0;  // 是否有系统消息
	public int meeting = 0;
	public boolean isOnline = false; // 是否在线
}
