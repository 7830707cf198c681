package com.video.android.entity;

/**
 * A work in the upload list: its record id, name, file and upload state.
 */
public class UploadInfo {
	private int dataId;
	private String name;
	private String path;
	private int upLoad;

	public int getDataId() { return dataId; }
	public void setDataId(int dataId) { this.dataId = dataId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public int getUpLoad() { return upLoad; }
	public void setUpLoad(int upLoad) { this.upLoad = upLoad; }
}
