/*
 * Plain holder for one emoji: an event type, an icon reference kept as a string, and the text
 * content, with constructors for each subset of these fields.
 */
package com.renlario.im.vo.emoji;

/**
 * 表情实体
 */
public class EmojiEntity {
	private long mEventType;
	private String mIconUri;
	private String mContent;

	public long getEventType() {
		return mEventType;
	}

	public void setEventType(long eventType) {
		mEventType = eventType;
	}

	//获取表情对应的资源id，可以置为url、resId、或者本地存储的资源该文件的绝对路径
	public String getIconUri() {
		return mIconUri;
	}

	public void setIconUri(String iconUri) {
		mIconUri = iconUri;
	}

	/**
	 * The int overload stores the number as decimal text, so 42 is kept as "42" and read back
	 * through getIconUri as a String.
	 */
	public void setIconUri(int iconUri) {
		mIconUri = iconUri + "";
	}

	//获取表情对应的文本内容
	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public EmojiEntity(long eventType, String iconUri, String content) {
		mEventType = eventType;
		mIconUri = iconUri;
		mContent = content;
	}

	public EmojiEntity(String iconUri, String content) {
		mIconUri = iconUri;
		mContent = content;
	}

	public EmojiEntity(String content) {
		mContent = content;
	}

	public EmojiEntity() {
	}
}
