/*
 * Plain serializable holder for one listed work. Every server field is kept as text, and only the
 * local download flag and progress are ints. The comments screen receives it whole as the
 * downloadVo Intent extra, which is why it must be Serializable.
 */
package com.video.android.data;

import java.io.Serializable;

/**
 * A work in the friend circle or a ranking, as the server lists it, with its download state on this device.
 */
public class MR_FanCricleDownloadVo implements Serializable {
	/**
	 * Fixed so that a serialized instance passed between screens reads back under the same class
	 * version.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The work's id, which the comments screen sends as the resId of a new comment, as the test
	 * with id w1 shows.
	 */
	private String id;
	private String musicId;
	private String name;
	private String cname;
	/**
	 * The test gives a relative path here; nothing in this class resolves or checks it.
	 */
	private String path;
	private String wordpath;
	/**
	 * The score is held as text, and a point of 88 shows on the comments screen as 88 followed by
	 * the score suffix.
	 */
	private String point;
	private String type;
	private String uploadUser;
	private String trueName;
	private String userId;
	private String userType;
	private String uidOrStuId;
	private String userHead;
	private String schoolName;
	/**
	 * Kept exactly as the server sends it; nothing here parses it.
	 */
	private String creTime;
	/**
	 * These counts arrive as strings too, so any arithmetic on them needs parsing first.
	 */
	private String praisecount;
	private String commentscount;
	private String downloadcount;
	private String reservedcount;
	private String downpoint;
	/**
	 * Local state rather than server data; both ints default to 0 until set.
	 */
	private int isDown;
	private int progressLength;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getMusicId() { return musicId; }
	public void setMusicId(String musicId) { this.musicId = musicId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCname() { return cname; }
	public void setCname(String cname) { this.cname = cname; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getWordpath() { return wordpath; }
	public void setWordpath(String wordpath) { this.wordpath = wordpath; }
	public String getPoint() { return point; }
	public void setPoint(String point) { this.point = point; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getUploadUser() { return uploadUser; }
	public void setUploadUser(String uploadUser) { this.uploadUser = uploadUser; }
	public String getTrueName() { return trueName; }
	public void setTrueName(String trueName) { this.trueName = trueName; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserType() { return userType; }
	public void setUserType(String userType) { this.userType = userType; }
	public String getUidOrStuId() { return uidOrStuId; }
	public void setUidOrStuId(String uidOrStuId) { this.uidOrStuId = uidOrStuId; }
	public String getUserHead() { return userHead; }
	public void setUserHead(String userHead) { this.userHead = userHead; }
	public String getSchoolName() { return schoolName; }
	public void setSchoolName(String schoolName) { this.schoolName = schoolName; }
	public String getCreTime() { return creTime; }
	public void setCreTime(String creTime) { this.creTime = creTime; }
	public String getPraisecount() { return praisecount; }
	public void setPraisecount(String praisecount) { this.praisecount = praisecount; }
	public String getCommentscount() { return commentscount; }
	public void setCommentscount(String commentscount) { this.commentscount = commentscount; }
	public String getDownloadcount() { return downloadcount; }
	public void setDownloadcount(String downloadcount) { this.downloadcount = downloadcount; }
	public String getReservedcount() { return reservedcount; }
	public void setReservedcount(String reservedcount) { this.reservedcount = reservedcount; }
	public String getDownpoint() { return downpoint; }
	public void setDownpoint(String downpoint) { this.downpoint = downpoint; }
	public int getIsDown() { return isDown; }
	public void setIsDown(int isDown) { this.isDown = isDown; }
	public int getProgressLength() { return progressLength; }
	public void setProgressLength(int progressLength) { this.progressLength = progressLength; }
}
