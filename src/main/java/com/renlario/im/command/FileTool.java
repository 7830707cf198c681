/*
 * File-system helpers: renaming a file within its folder, measuring free external storage,
 * checking the mount state, and ordering strings by hash code.
 */
package com.renlario.im.command;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileTool {
	public static boolean reNameFile(File file, String name) {
		return file.renameTo(new File(file.getParentFile(), name));
	}

	/**
	 * Free bytes are block size times available blocks, widened to long so large cards do not
	 * overflow int. Returns -1 if StatFs throws.
	 */
	public static long SDCardAvailable() {
		long bytes = -1;
		try {
			StatFs statFs = new StatFs(getExternalDirectory());

			bytes = (long) statFs.getBlockSize()
					* (long) statFs.getAvailableBlocks();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public static boolean isSDCardAvailable() {
		// True only when more than 40 MB (41,943,040 bytes) is free; a -1 failure result counts as
		// unavailable.
		long sizeOfSDMB = 40L * 1024L * 1024L;
		if (SDCardAvailable() > sizeOfSDMB) {
			return true;
		} else {
			return false;
		}
	}

	public static String getExternalDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Compares hash codes, not characters, so the order is not alphabetical: "b" against "a" gives
	 * 98 <= 97, which is false.
	 */
	public static boolean isSort(String str1, String str2) {
		return str1.hashCode() <= str2.hashCode();
	}

}
