package com.zaldatra.android.exception;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the error report cache.
 */
public class FileUtil {

	/** True when the folder exists afterwards. */
	public static boolean mkdir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean save(byte[] data, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The file's bytes, empty when it can't be read. */
	public static byte[] read(String path) {
		try (InputStream in = new FileInputStream(path)) {
			byte[] data = StreamTool.readStream(in);
			return data == null ? new byte[0] : data;
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}
}
