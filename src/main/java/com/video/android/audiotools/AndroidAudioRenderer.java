/*
 * Wraps one Android AudioTrack in streaming mode. setAudioFormat builds the track, the transport
 * methods pass through to it once it exists, and getPosition turns its playback head into
 * milliseconds. Frames are handed out from a blocking queue that getFrame waits on.
 */
package com.video.android.audiotools;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import au.notzed.jjmpeg.SampleFormat;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plays decoded frames through an AudioTrack; the player pulls the frames to mix from getFrame.
 */
public class AndroidAudioRenderer {
	private AudioTrack track;
	private int sampleRate;
	private Handler callBack;
	private final LinkedBlockingQueue<AudioFrame> frames = new LinkedBlockingQueue<AudioFrame>();

	public void setAudioFormat(int sampleRate, int channels, SampleFormat format, Handler callBack) {
		this.sampleRate = sampleRate;
		this.callBack = callBack;
		int config = channels < 2 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		// The buffer is the platform minimum for 16-bit PCM, but never under 4096 bytes.
		int size = Math.max(AudioTrack.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT), 4096);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, config, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
	}

	public void setVolume(float vol) {
		if (track != null) track.setVolume(vol);
	}

	/** Milliseconds played. */
	public long getPosition() {
		// The head position counts frames, so 88200 frames at 44100 Hz gives 2000 ms. The 1000L
		// keeps the product in long arithmetic, and a missing track or a zero rate gives 0.
		return track == null || sampleRate == 0 ? 0 : track.getPlaybackHeadPosition() * 1000L / sampleRate;
	}

	/** The next decoded frame; waits for one. */
	public AudioFrame getFrame() throws InterruptedException {
		return frames.take();
	}

	public void play() {
		if (track != null) track.play();
	}

	public void pause() {
		if (track != null) track.pause();
	}

	public void stop() {
		if (track != null) track.stop();
	}

	public void release() {
		if (track != null) track.release();
		track = null;
	}
}
