package com.renlario.im.vo;

import java.io.Serializable;

/** An album of the growth record (GrowthVideoActivity hands it to UpdateAlbumActivity as "albumVo"). */
public class AlbumVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String albumId;
	private String albumName;

	public String getAlbumId() { return albumId; }
	public void setAlbumId(String albumId) { this.albumId = albumId; }
	public String getAlbumName() { return albumName; }
	public void setAlbumName(String albumName) { this.albumName = albumName; }
}
