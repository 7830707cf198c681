/*
 * Round-trips text through GZIP: compress writes the UTF-8 bytes, and unCompress reads them back
 * in 1 KiB chunks.
 */
package com.video.android.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP of the UTF-8 text of the data service's packets.
 */
public class ZipUtils {

	public static byte[] compress(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(text.getBytes("UTF-8"));
			// close writes the GZIP trailer; on an IOException, the bytes written so far are
			// returned.
			gzip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	public static String unCompress(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
			byte[] buffer = new byte[1024];
			int n;
			while ((n = gzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// Any read failure, such as input that is not GZIP, yields an empty string.
			return "";
		}
	}
}
