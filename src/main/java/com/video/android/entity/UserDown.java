/*
 * Carries one row of the download table layout in memory, with one field per column including the
 * autoincrement id. It implements Serializable so instances can be written and read back with
 * standard Java serialization.
 */
package com.video.android.entity;

import java.io.Serializable;

public class UserDown implements Serializable{

	/** 类的唯一序列号，当类升级时，需要自行设定这个序列号，保证升级前后两个版本的序列化ID一致，这样才能保证其能反序列化 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Mirrors the table's autoincrement key; it stays 0 until a caller sets it from a stored row.
	 */
	private int id;
	private String name;
	private String songer;// 演唱者
	private String data_id;// ID
	private String original_path;// 原唱文件路径
	private String accompany_path;// 伴奏文件路径
	private String lyrics_path;// 词文件路径
	/**
	 * An int in memory to match the ismusic int column.
	 */
	private int isMusic;
	/**
	 * Kept as a string to match the point text column.
	 */
	private String point;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSonger() {
		return songer;
	}

	public void setSonger(String songer) {
		this.songer = songer;
	}

	public String getData_id() {
		return data_id;
	}

	public void setData_id(String data_id) {
		this.data_id = data_id;
	}

	public String getOriginal_path() {
		return original_path;
	}

	public void setOriginal_path(String original_path) {
		this.original_path = original_path;
	}

	public String getAccompany_path() {
		return accompany_path;
	}

	public void setAccompany_path(String accompany_path) {
		this.accompany_path = accompany_path;
	}

	public String getLyrics_path() {
		return lyrics_path;
	}

	public void setLyrics_path(String lyrics_path) {
		this.lyrics_path = lyrics_path;
	}

	/**
	 * Static accessor that returns the fixed serialization id, 1L.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getIsMusic() {
		return isMusic;
	}

	public void setIsMusic(int isMusic) {
		this.isMusic = isMusic;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

}
