package com.video.android.audiotools;

/**
 * A decoder of one stream of a MediaReader.
 */
public abstract class MediaDecoder {
	public final int streamIndex;

	protected MediaDecoder(int streamIndex) {
		this.streamIndex = streamIndex;
	}
}
