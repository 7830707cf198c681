/*
 * Holds a time value, an info string and a list of WordInfo entries; the setters store the given
 * references directly, with no copying or null checks.
 */
package com.video.android.entity;

import com.renlario.im.vo.teach.song.WordInfo;

import java.util.List;

public class LrcInfo {
	private Integer Lrc_time;
	private String info;
	private List<WordInfo> Lrc;

	public Integer getLrc_time() {
		return Lrc_time;
	}

	public void setLrc_time(Integer lrc_time) {
		Lrc_time = lrc_time;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public List<WordInfo> getLrc() {
		return Lrc;
	}

	public void setLrc(List<WordInfo> lrc) {
		Lrc = lrc;
	}

}
