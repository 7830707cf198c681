package com.video.android.utils;

import java.io.File;

/**
 * A file to post: the file, the name it is sent under and its length.
 */
public class FileInfo {
	private File file;
	private String name;
	private int length;

	public FileInfo(File file, String name, int length) {
		this.file = file;
		this.name = name;
		this.length = length;
	}

	public File getFile() { return file; }
	public String getName() { return name; }
	public int getLength() { return length; }
}
