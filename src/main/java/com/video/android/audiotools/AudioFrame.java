package com.video.android.audiotools;

/**
 * A block of decoded 16-bit samples with its presentation time.
 */
public class AudioFrame extends MediaFrame {
	public short[] samples;
	public int length;
	long pts;

	@Override
	void recycle() { }

	@Override
	long getPTS() { return pts; }

	@Override
	void dispose() { samples = null; }

	@Override
	void enqueue() throws InterruptedException { }
}
