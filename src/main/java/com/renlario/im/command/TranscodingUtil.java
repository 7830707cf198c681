/*
 * Both methods turn null into an empty string and return the input unchanged when conversion
 * fails, so callers never get null.
 */
package com.renlario.im.command;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 服务器数据的编码转换: 显示前做 URL 解码, 提交前做 URL 编码 (UTF-8)
 */
public class TranscodingUtil {
	private TranscodingUtil() {
	}

	/** URL 解码后的文字; null 时是空串, 解不了时原样返回 */
	public static String showData(String data) {
		if (data == null) {
			return "";
		}
		try {
			// Malformed escapes such as a lone % throw IllegalArgumentException, so the raw text
			// comes back; a + decodes to a space.
			return URLDecoder.decode(data, "utf-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return data;
		}
	}

	public static String encodeData(String data) {
		if (data == null) {
			return "";
		}
		try {
			// Spaces become +, so "a b" is sent as a+b.
			return URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return data;
		}
	}
}
