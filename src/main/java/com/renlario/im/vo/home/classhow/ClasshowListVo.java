/*
 * Album list entry with an id, name, cover URL, creator and photo count, all held as strings. The
 * name, creator and count are replaced when null, both on write and on read, so their getters
 * never return null.
 */
package com.renlario.im.vo.home.classhow;

/** 
 * 此类描述的是：班级秀相册列表
 */
public class ClasshowListVo {
	private String albumId;
	private String albumName;
	private String coverUrl;
	private String creater;
	private String photoNum;
	
	public String getAlbumId() {
		return albumId;
	}
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	public String getAlbumName() {
		return albumName == null ? "" : albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName == null ? "" : albumName;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public String getCreater() {
		// A missing creator becomes the literal text "null", while a missing name or photo count
		// becomes an empty string.
		return creater == null ? "null" : creater;
	}
	public void setCreater(String creater) {
		this.creater = creater == null ? "null" : creater;
	}
	public String getPhotoNum() {
		return photoNum == null ? "" : photoNum;
	}
	public void setPhotoNum(String photoNum) {
		this.photoNum = photoNum == null ? "" : photoNum;
	}
	
}
