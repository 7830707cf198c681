/*
 * Fixes the codes 1 to 4 for message kinds. timeUid returns the millisecond clock as text, so
 * calls within the same millisecond return the same value.
 */
package com.renlario.im.vo;

/**
 * 定义消息类型
 */
public final class MessageType {
	public static final int PICTURE = 1;
	public static final int VOICE = 2;
	public static final int TEXT = 3;
	public static final int MAP = 4;

	public static String timeUid() {
		return System.currentTimeMillis() + "";
	}
}
