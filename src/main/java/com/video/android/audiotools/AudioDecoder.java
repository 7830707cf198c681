package com.video.android.audiotools;

import au.notzed.jjmpeg.AVCodecContext;
import au.notzed.jjmpeg.SampleFormat;

/**
 * The decoder of an audio stream: its format (cc) and the format it is to put out.
 */
public class AudioDecoder extends MediaDecoder {
	public final AVCodecContext cc;
	long outLayout;
	int outChannels;
	SampleFormat outFormat;
	int outRate;

	public AudioDecoder(int streamIndex, AVCodecContext cc) {
		super(streamIndex);
		this.cc = cc;
	}

	public void setOutputFormat(long layout, int channels, SampleFormat format, int sampleRate) {
		outLayout = layout;
		outChannels = channels;
		outFormat = format;
		outRate = sampleRate;
	}
}
