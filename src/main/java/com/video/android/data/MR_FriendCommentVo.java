package com.video.android.data;

/**
 * A comment on a work: who wrote it (login name and shown name), what and when.
 */
public class MR_FriendCommentVo {
	private String id;
	private String userName;
	private String cname;
	private String com_contents;
	private String com_time;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getCname() { return cname; }
	public void setCname(String cname) { this.cname = cname; }
	public String getCom_contents() { return com_contents; }
	public void setCom_contents(String com_contents) { this.com_contents = com_contents; }
	public String getCom_time() { return com_time; }
	public void setCom_time(String com_time) { this.com_time = com_time; }
}
