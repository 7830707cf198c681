/*
 * Plain bean for one karaoke friend-circle user, holding identity fields and counts, all as
 * strings. Unlike ExpertVo and FamilyVo it is not Serializable, so it cannot go into an Intent as
 * a Serializable extra.
 */
package com.renlario.im.vo;

/**
 * A follower or followed user of the karaoke friend circle, with their counts.
 */
public class FansVo {
	private String userId;
	private String userType;
	private String uidOrStuId;
	private String userName;
	private String userHead;
	private String userSchool;
	/**
	 * The counts stay the strings they were set as; parse them before any arithmetic, since
	 * non-numeric text makes Integer.parseInt throw.
	 */
	private String fansNum;
	private String followsNum;
	private String songNum;
	/**
	 * Also text, with no range or order checked here.
	 */
	private String lastWeekLevel;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserType() { return userType; }
	public void setUserType(String userType) { this.userType = userType; }
	public String getUidOrStuId() { return uidOrStuId; }
	public void setUidOrStuId(String uidOrStuId) { this.uidOrStuId = uidOrStuId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getUserHead() { return userHead; }
	public void setUserHead(String userHead) { this.userHead = userHead; }
	public String getUserSchool() { return userSchool; }
	public void setUserSchool(String userSchool) { this.userSchool = userSchool; }
	public String getFansNum() { return fansNum; }
	public void setFansNum(String fansNum) { this.fansNum = fansNum; }
	public String getFollowsNum() { return followsNum; }
	public void setFollowsNum(String followsNum) { this.followsNum = followsNum; }
	public String getSongNum() { return songNum; }
	public void setSongNum(String songNum) { this.songNum = songNum; }
	public String getLastWeekLevel() { return lastWeekLevel; }
	public void setLastWeekLevel(String lastWeekLevel) { this.lastWeekLevel = lastWeekLevel; }
}
