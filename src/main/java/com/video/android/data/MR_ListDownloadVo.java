/*
 * Plain serializable holder for one entry of the accompaniment list. Each of the three files
 * (lyrics, original and accompaniment) has a name field and a path field. The remaining server
 * fields stay text, while isLetter, isDown and progressLength are local ints.
 */
package com.video.android.data;

import java.io.Serializable;

/**
 * A song or story of the accompaniment list, its three files and its download state on this device.
 */
public class MR_ListDownloadVo implements Serializable {
	/**
	 * A fixed version id, so serialized copies read back for as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String pinYinName;
	private String name;
	private String isNew;
	private String uploader;
	/**
	 * The date is kept as the server's text, with no parsing or time zone handling here.
	 */
	private String uploadDate;
	/**
	 * A count held as text, just as the server sends it.
	 */
	private String downloadTimes;
	/**
	 * Each path is independent of its name, and nothing here checks that a path exists.
	 */
	private String lyricsName;
	private String lyricsPath;
	private String originalName;
	private String originalPath;
	private String accompanyName;
	private String accompanyPath;
	private String singer;
	private String type;
	private String category;
	private String downpoint;
	/**
	 * These int flags default to 0 until a caller sets them; this class gives their values no
	 * meaning.
	 */
	private int isLetter;
	private int isDown;
	/**
	 * Progress is an int with no unit or range enforced here.
	 */
	private int progressLength;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getPinYinName() { return pinYinName; }
	public void setPinYinName(String pinYinName) { this.pinYinName = pinYinName; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getIsNew() { return isNew; }
	public void setIsNew(String isNew) { this.isNew = isNew; }
	public String getUploader() { return uploader; }
	public void setUploader(String uploader) { this.uploader = uploader; }
	public String getUploadDate() { return uploadDate; }
	public void setUploadDate(String uploadDate) { this.uploadDate = uploadDate; }
	public String getDownloadTimes() { return downloadTimes; }
	public void setDownloadTimes(String downloadTimes) { this.downloadTimes = downloadTimes; }
	public String getLyricsName() { return lyricsName; }
	public void setLyricsName(String lyricsName) { this.lyricsName = lyricsName; }
	public String getLyricsPath() { return lyricsPath; }
	public void setLyricsPath(String lyricsPath) { this.lyricsPath = lyricsPath; }
	public String getOriginalName() { return originalName; }
	public void setOriginalName(String originalName) { this.originalName = originalName; }
	public String getOriginalPath() { return originalPath; }
	public void setOriginalPath(String originalPath) { this.originalPath = originalPath; }
	public String getAccompanyName() { return accompanyName; }
	public void setAccompanyName(String accompanyName) { this.accompanyName = accompanyName; }
	public String getAccompanyPath() { return accompanyPath; }
	public void setAccompanyPath(String accompanyPath) { this.accompanyPath = accompanyPath; }
	public String getSinger() { return singer; }
	public void setSinger(String singer) { this.singer = singer; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getDownpoint() { return downpoint; }
	public void setDownpoint(String downpoint) { this.downpoint = downpoint; }
	public int getIsLetter() { return isLetter; }
	public void setIsLetter(int isLetter) { this.isLetter = isLetter; }
	public int getIsDown() { return isDown; }
	public void setIsDown(int isDown) { this.isDown = isDown; }
	public int getProgressLength() { return progressLength; }
	public void setProgressLength(int progressLength) { this.progressLength = progressLength; }
}
