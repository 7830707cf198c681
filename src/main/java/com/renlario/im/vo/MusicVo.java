/*
 * Holds a single music name string, returned exactly as last set.
 */
package com.renlario.im.vo;

public class MusicVo {
	private String music_name;

	public String getMusic_name() {
		return music_name;
	}

	public void setMusic_name(String music_name) {
		this.music_name = music_name;
	}

}
