/*
 * Serializable row for one recording, holding paths to the sung file and its lyrics, its score,
 * its owner and int flags. The free-singing save stores the take's file path as song_path and its
 * score as text.
 */
package com.video.android.entity;

import java.io.Serializable;

/**
 * One row of the record tables (userrecord*): a recording with its lyric file, score, user, and
 * whether it is shared and uploaded.
 */
public class UserRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String song_path;
	private String word_path;
	/**
	 * The score is held as text, so a take scored 71 is stored as 71.
	 */
	private String point;
	private String user;
	/**
	 * These int flags default to 0; the class gives their values no meaning.
	 */
	private int isShare;
	private int isLoad;
	private int type;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSong_path() { return song_path; }
	public void setSong_path(String song_path) { this.song_path = song_path; }
	public String getWord_path() { return word_path; }
	public void setWord_path(String word_path) { this.word_path = word_path; }
	public String getPoint() { return point; }
	public void setPoint(String point) { this.point = point; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public int getIsShare() { return isShare; }
	public void setIsShare(int isShare) { this.isShare = isShare; }
	public int getIsLoad() { return isLoad; }
	public void setIsLoad(int isLoad) { this.isLoad = isLoad; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
}
